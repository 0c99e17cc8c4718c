package com.galvarix.kungfu.ex.effects;

import com.galvarix.util.ObjectPool;
import com.galvarix.kungfu.ex.sprite.AnimatedSprite;

/**
 * Supplies AnimatedSprite instances for animated specs, all sharing the owner's renderer group.
 */
final class AnimatedSpritePool extends ObjectPool {
	final ParticleManager owner;

	AnimatedSpritePool(ParticleManager manager) {
		// Nothing is made in advance: create() reads owner, which is set only after this call.
		super(0);
		this.owner = manager;
	}

	@Override
    protected final Object create() {
    	return new AnimatedSprite(this.owner.renderer);
    }
}
