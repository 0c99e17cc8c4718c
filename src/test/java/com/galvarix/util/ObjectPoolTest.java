/*
 * Checks that the particle pool hands a recycled particle out again with active cleared, and that
 * recycling one twice throws IllegalStateException.
 */
package com.galvarix.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.galvarix.render.sprite.Particle;
import com.galvarix.render.sprite.ParticlePool;

import org.junit.Test;

public class ObjectPoolTest {
	@Test
	public void recycledItemIsHandedOutAgainReset() {
		ParticlePool pool = new ParticlePool();
		Particle particle = (Particle) pool.obtain();
		particle.active = true;
		particle.recycle();
		// Pool reuse is shown by identity, and the reset by the flag set before recycling.
		assertSame(particle, pool.obtain());
		assertFalse(particle.active);
	}

	@Test(expected = IllegalStateException.class)
	public void itemRecycledTwiceIsRefused() {
		Particle particle = (Particle) new ParticlePool().obtain();
		particle.recycle();
		particle.recycle();
	}
}
