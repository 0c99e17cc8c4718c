/*
 * Pool of SplitSprite objects for a ParticleManager, whose create override builds each new
 * instance.
 */
package com.galvarix.kungfu.ex.effects;

import com.galvarix.util.ObjectPool;
import com.galvarix.kungfu.ex.sprite.SplitSprite;

/**
 * Supplies SplitSprite instances for sprite index 5 in ParticleManager.
 */
final class SplitSpritePool extends ObjectPool {
	final ParticleManager owner;

	SplitSpritePool(ParticleManager manager) {
		// create reads no field here, so it does not matter that owner is assigned after this
		// call.
		super(16);
		this.owner = manager;
	}

	@Override
	protected final Object create() {
		return new SplitSprite();
	}
}
