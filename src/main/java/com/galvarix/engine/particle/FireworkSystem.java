/*
 * Animates a fixed pool of 64 particles in two launch patterns, resetting the same objects in
 * place instead of allocating new ones. spawnWave fires every particle from two points at random
 * velocities, and spawnBurst fires them toward +x from -centerX with staggered start delays.
 * update is called once per frame. For each active particle it draws it, then moves it, applies
 * gravity and decays its life and size until the particle deactivates. Two counters gate when
 * particles start moving: spawnTimer, reset by spawnBurst, and frameCounter, reset by spawnWave.
 */
package com.galvarix.engine.particle;

import com.galvarix.engine.graphics.Event;
import com.galvarix.kungfu.game.GameWorld;
import com.galvarix.kungfu.game.KungfuActivity;

import java.util.Random;

public final class FireworkSystem {

	/**
	 * All 64 particles share sprite 9 and start inactive, so update draws nothing until a spawn
	 * method runs.
	 */
	public FireworkSystem(GameWorld gw, KungfuActivity sa) {
		this.game = gw;
		this.centerX = sa.centerX;
		this.centerY = sa.centerY;

		particles[0] = new Particle(game.resources2.getSprite(9));
		particles[0].active = false;

		for (int i = 1; i < 64; ++i) {
			particles[i] = new Particle(game.resources2.getSprite(9));
			particles[i].active = false;
		}
	}

	Particle[] particles = new Particle[64];
	private Random random = new Random();
	private int frameCounter = 0;
	/**
	 * Set by spawnWave. While it is true, update holds particles above index 32 in place and
	 * advances frameCounter instead of moving them.
	 */
	private Boolean active = false;
	/**
	 * Counts visits to active particles in update, not frames. spawnBurst resets it to 0, and each
	 * particle's delay is compared against it.
	 */
	private int spawnTimer = -1;
	private GameWorld game;
	private float centerX;
	private float centerY;

	private int nextRandom() {
		return random.nextInt(1000);
	}

	public final void spawnWave(float fc) {

		// A call with fc under 80 spawns nothing and leaves the current particles as they are.
		if (fc < 80) {
			return;
		}

		for (int i = 0; i < particles.length; ++i) {
			particles[i].active = true;
			particles[i].alpha = 1.0f;
			particles[i].life = 1.0f;
			particles[i].size = random.nextInt(20) + 30;
			particles[i].red = 1.0f;
			particles[i].green = 1.0f;
			particles[i].blue = 1.0f;
			particles[i].z = 0.0f;

			// The first 32 start at x = 0 and the rest at 3/4 of centerX, all at 3/4 of
			// centerY.
			if (i < 32) {
				particles[i].x = 0;
				particles[i].y = this.centerY * 3.0f / 4.0f;
			} else {
				particles[i].x = this.centerX * 3.0f / 4.0f;
				particles[i].y = this.centerY * 3.0f / 4.0f;
			}

			// Each modulo term is 0 to 14, so each velocity component is -14 to 14 per update.
			particles[i].vx = nextRandom() % 15 - nextRandom() % 15;
			particles[i].vy = nextRandom() % 15 - nextRandom() % 15;
			particles[i].vz = 0;
			particles[i].rotationSpeed = 0;
			particles[i].gravity = -0.3f;
			particles[i].drag = 0.0f;
			// lifeDecay is 0.03 to 0.229, so a life of 1 runs out after 5 to 34 updates.
			particles[i].lifeDecay = nextRandom() % 200 / 1000.0f + 0.03f;
			particles[i].applySize();
			particles[i].syncPosition();
			active = true;
		}
		// Restarts the count that frees the held upper particles.
		frameCounter = 0;
	}

	public final void spawnBurst(int pts) {
		// A call with pts under 4 spawns nothing.
		if( pts < 4 )
		{
			return;
		}

		for (int i = 0; i < particles.length; ++i) {
			particles[i].active = true;
			particles[i].alpha = 1.0f;
			particles[i].life = 1.0f;
			particles[i].size = random.nextInt(20) + 50;
			particles[i].red = 1.0f;
			particles[i].green = 1.0f;
			particles[i].blue = 1.0f;
			particles[i].z = 0.0f;

			particles[i].x = -centerX;
			particles[i].y = 0;

			// vx is 1 to 10, so every burst particle drifts toward +x. vy is -9 to 14.
			particles[i].vx = nextRandom() % 10.0f + 1;
			particles[i].vy = nextRandom() % 15.0f - nextRandom() % 10.0f;
			particles[i].vz = 0;
			particles[i].rotationSpeed = 0;
			particles[i].gravity = -0.1f;
			particles[i].drag = 0.0f;
			particles[i].lifeDecay = nextRandom() % 200 / 1000.0f + 0.03f;
			// delay is 0 to 499 and is checked against spawnTimer, which rises once per active
			// particle per update. With all 64 active, even 499 passes within about 8 updates.
			particles[i].delay = nextRandom() % 500;
			particles[i].applySize();
			particles[i].syncPosition();
		}
		spawnTimer = 0;
	}

	public final void update(Event argEvent) {
		for (int i = 0; i < particles.length; ++i) {
			if (particles[i].active) {
				// Because this runs once per active particle, spawnTimer rises each update by the
				// number of active particles.
				spawnTimer++;

				// Particles 33 to 63 stay frozen while the wave flag is set, and frameCounter
				// rises once per frozen particle. With 31 of them it is 279 after nine updates and
				// passes 300 during the tenth, which clears the flag and releases them.
				if (i > 32 && active) {
					if (frameCounter > 300) {
						active = false;
					}
					frameCounter++;
					continue;
				} else if (spawnTimer < particles[i].delay) {
					continue;
				}
				// The draw comes before the step, so each frame shows the position from the
				// previous update.
				particles[i].draw(argEvent);

				//-- update position with velocity
				particles[i].x += particles[i].vx;
				particles[i].y += particles[i].vy;
				particles[i].z += particles[i].vz;

				//-- update velocity with gravity
				particles[i].vy += particles[i].gravity;

				//-- decay size and life
				particles[i].life -= particles[i].lifeDecay;

				// From 40, size is about 13.9 after 10 updates.
				particles[i].size *= 0.90f;
				particles[i].size -= 0.01f;

				//-- deactivate particles whose life has run out
				if (particles[i].life <= 0) {
					particles[i].active = false;
				}

				particles[i].applySize();
				particles[i].syncPosition();
			}
		}
	}
}
