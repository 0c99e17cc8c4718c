package com.galvarix.kungfu.ex.effects;

import com.galvarix.util.ObjectPool;
import com.galvarix.kungfu.ex.sprite.AnimatedSprite;

/**
 * Supplies AnimatedSprite instances for animated specs, all sharing the owner's renderer group.
 */
final class RipplePool extends ObjectPool {
	final ParticleManager owner;

	RipplePool(ParticleManager manager) {
		super(8);
		this.owner = manager;
	}

	@Override
    protected final Object create() {
    	return new AnimatedSprite(this.owner.renderer);
    }
}
