/*
 * Keeps 32 reusable ParticleGroup slots. spawn starts the first slot whose initialized flag is
 * clear, and does nothing when all 32 are busy. update, called once per frame, draws, moves and
 * decays the particles of each initialized group. It clears a group's flag once every particle in
 * that group is dead.
 */
package com.galvarix.engine.particle;

import com.galvarix.engine.graphics.Event;
import com.galvarix.kungfu.game.GameWorld;
import com.galvarix.kungfu.ex.sprite.Sprite;

public final class ParticleSystem {

	public ParticleSystem() {
		for (int i = 0; i < 32; ++i) {
			groups[i] = new ParticleGroup();
		}
	}

	private ParticleGroup[] groups = new ParticleGroup[32];

	public final void update(Event argEvent) {
		for (int i = 0; i < 32; ++i) {
			if (groups[i].initialized) {
				ParticleGroup group = groups[i];
				int numDead = 0;

				for (int j = 0; j < group.particles.length; ++j) {
					// A particle is live only while both life and size are positive. It is drawn
					// before it steps.
					if (group.particles[j].life > 0 && group.particles[j].size > 0) {
						group.particles[j].draw(argEvent);
						Particle p = group.particles[j];
						p.x += p.vx / 100;
						p.y += p.vy / 100;
						p.z += p.vz / 100;
						p.life -= p.lifeDecay;
						// For example, size 30 becomes 26.9, then about 24.1. Subtracting 0.1 lets
						// the size reach 0 rather than only approach it.
						p.size = p.size * 0.9f - 0.1f;
						p.applySize();
						p.syncPosition();
					} else {
						numDead++;
					}
				}
				if (numDead > group.particles.length - 1) {
					group.initialized = false;
				}
			}
		}
	}

	public final void spawn(GameWorld gw, Sprite outTo) {
		for (int i = 0; i < 32; ++i) {
			if (!groups[i].initialized) {
				groups[i].spawn(gw, outTo);
				return;
			}
		}
	}
}
