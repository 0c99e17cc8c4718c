package com.galvarix.render.sprite;

import com.galvarix.engine.Pool;

/**
 * newItem supplies fresh Particle instances to the base pool.
 */
public final class ParticlePool extends Pool {
	
	public ParticlePool() {
		super(8);
	}

    @Override
    protected final Object newItem() {
    	return new Particle();
    }

}
