package com.galvarix.render.sprite;

import com.galvarix.util.ObjectPool;

/**
 * create supplies fresh Particle instances to the base pool.
 */
public final class ParticlePool extends ObjectPool {
	
	public ParticlePool() {
		super(8);
	}

    @Override
    protected final Object create() {
    	return new Particle();
    }

}
