/*
 * Bursts a fixed set of 50 particles out of a sprite's position: spawn resets each one with a
 * random size, velocity and fade rate, gives each the texture of the sprite's frame, and then sets
 * initialized.
 */
package com.galvarix.engine.particle;

import com.galvarix.kungfu.game.GameWorld;
import com.galvarix.kungfu.ex.sprite.Sprite;

import java.util.Random;

public final class ParticleGroup {

	Particle[] particles = new Particle[50];
	private Random random = new Random();
	
	public Boolean initialized;
	
	public ParticleGroup() {
		 
		for( int i=0; i<particles.length; i++ ) {
			particles[i] = new Particle();
		}
		initialized = false;
	}
	
	private int randomAbs() {
		return Math.abs(random.nextInt(1000));
	}
	
	public final void spawn(GameWorld world, Sprite sprite) {
		for( int i=0; i<particles.length; i++ ) {
			float r;
			float dx,dy;
			float decay;
			
			// The first 40 are small (size 13 to 17) and fade fast; the last 10 are large (30 to
			// 34) and fade at about a tenth of that rate.
			if( i<40 ) {
				r = 13 + random.nextInt(5);
				// randomAbs yields 0 to 999, so each component starts between -750 and 740 in
				// steps of 10.
				dx = 10 * ((randomAbs()%150)-75);
				dy = 10 * ((randomAbs()%150)-75);
				decay = 0.003f + (float)(randomAbs()%100) / 1000.0f;
				
				// moves velocities close to zero further out
				if( dx<0 && dx>-100 ) {
					// A dx of -50 becomes -200 and 0 becomes 100, and dy doubles as well; the dy
					// check below can then double dx again.
					dx = 2 * (dx-50);
					dy *= 2;
				} else if( dx>=0 && dx<100 ) {
					dx = 2 * (dx+50);
					dy *= 2;
				}
				
				if( dy<0 && dy>-100 ) {
					dy = 2 * (dy-50);
					dx *= 2;
				} else if( dy>=0 && dy<100 ) {
					dy = 2 * (dy+50);
					dx *= 2;
				}
				
			} else {
				r = 30 + random.nextInt(5);
				// Here each component starts between -500 and 490.
				dx = 10 * ((randomAbs()%100)-50);
				dy = 10 * ((randomAbs()%100)-50);
				
				if( dx<0 && dx>-100 ) {
					dx = 2 * (dx-50);
					dy *= 2;
				} else if( dx>=0 && dx<100 ) {
					dx = 2 * (dx+50);
					dy *= 2;
				}
				
				if( dy<0 && dy>-100 ) {
					dy = 2 * (dy-50);
					dx *= 2;
				} else if( dy>=0 && dy<100 ) {
					dy = 2 * (dy+50);
					dx *= 2;
				}
				decay = 0.0003f + (float)(randomAbs()%100) / 1000.0f / 10.0f;
			}
			
			particles[i].x = sprite.getX();
			particles[i].y = sprite.getY();
			particles[i].z = sprite.getZ();
			particles[i].life = 1.0f;
			particles[i].alpha = 1.0f;
			
			particles[i].size = r;
			particles[i].lifeDecay = decay;
			particles[i].vx = dx;
			particles[i].vy = dy;
			particles[i].vz = 0.0f;
			particles[i].applySize();
			particles[i].syncPosition();
			particles[i].applyFrame(world.resources2.getSprite( 
					sprite.frame.textureIndex));
				
		}
		
		initialized = true;
	}
}
