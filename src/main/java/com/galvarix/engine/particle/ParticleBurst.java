/*
 * Scatters 100 particles of sprite 84 outward from a sprite's position. spawn gives each particle
 * a random size, velocity and life decay, then sets active. While active, update draws each live
 * particle, moves it by a hundredth of its velocity and shrinks it. Once every particle has run
 * out of life or size, the burst switches itself off. Calling spawn earlier restarts all
 * particles.
 */
package com.galvarix.engine.particle;

import com.galvarix.engine.graphics.Event;
import com.galvarix.kungfu.game.GameWorld;
import com.galvarix.kungfu.ex.sprite.Sprite;

import java.util.Random;

public final class ParticleBurst {

	/**
	 * Fresh particles have life and size 0, so update would count them all dead. Nothing runs
	 * until spawn sets active.
	 */
	public ParticleBurst(GameWorld gw) {
		for (int i = 0; i < maxEffects; ++i) {
			particles[i] = new Particle(gw.resources2.getSprite(84));
		}
		active = false;
	}

	/**
	 * Static fields initialise before instance fields, so maxEffects is already 100 here even
	 * though it is declared below.
	 */
	Particle[] particles = new Particle[maxEffects];
	private static int maxEffects = 100;
	private Random random = new Random();
	public Boolean active;

	private int nextRandom() {
		// nextInt(1000) is already 0 to 999, so abs leaves it unchanged.
		return Math.abs(random.nextInt(1000));
	}

	public final void update(Event argEvent) {
		if (active) {
			int numDead = 0;

			for (int i = 0; i < particles.length; ++i) {
				if ((particles[i].life <= 0) || (particles[i].size <= 0)) {
					numDead++;
				} else {
					particles[i].draw(argEvent);
					// Velocities are divided by 100, so a vx of 320 moves 3.2 per update.
					particles[i].x += particles[i].vx / 100;
					particles[i].y += particles[i].vy / 100;
					particles[i].z += particles[i].vz / 100;
					particles[i].life -= particles[i].lifeDecay;
					particles[i].size *= 0.992f;
					particles[i].applySize();
					particles[i].syncPosition();
				}
			}
			// True only when all 100 particles are dead.
			if (numDead > particles.length - 1) {
				active = false;
			}
		}
	}

	public final void spawn(Sprite outTo) {
		int i = 0;
		while (i < particles.length) {
			float size = random.nextInt(20) + 20;
			// Each component starts as a multiple of 10 from -500 to 490.
			float vx = 10 * ((float) (nextRandom() % 100) - 50);
			float vy = 10 * ((float) (nextRandom() % 100) - 50);


			//randomize velocity
			if ((vx < 0) && (vx > -100)) {
				vx = 2 * (vx - 50);

				vy = 2 * vy;
			} else if ((vx >= 0) && (vx < 100)) {
				vx = 2 * (vx + 50);

				vy = 2 * vy;
			}

			if ((vy < 0) && (vy > -100)) {
				vy = 2 * (vy - 50);

				vx = 2 * vx;
			} else if ((vy >= 0) && (vy < 100)) {
				vy = 2 * (vy + 50);

				vx = 2 * vx;
			}
			// lifeDecay is 0.0003 to 0.0102, so a life of 1 lasts about 98 to 3334 updates.
			float lifeDecay = (float) (nextRandom() % 100) / 1000.0f / 10.0f + 0.0003f;
			//-- spawn particle at position with initial size and given velocity
			particles[i].x = outTo.getX();
			particles[i].y = outTo.getY();
			particles[i].z = outTo.getZ();

			particles[i].life = 1.0f;
			particles[i].alpha = 1.0f;
			particles[i].size = size;
			particles[i].lifeDecay = lifeDecay;
			particles[i].vx = vx;
			particles[i].vy = vy;
			particles[i].vz = 0.0f;
			particles[i].applySize();
			particles[i].syncPosition();
			i++;
		}
		this.active = true;
	}
}
