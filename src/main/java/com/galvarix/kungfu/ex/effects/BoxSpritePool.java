/*
 * Supplies new BoxSprite objects to ParticleManager's box pool, used for sprite index 4; the pool
 * is constructed with 16, and create() never reads owner.
 */
package com.galvarix.kungfu.ex.effects;

import com.galvarix.util.ObjectPool;
import com.galvarix.kungfu.ex.sprite.BoxSprite;

final class BoxSpritePool extends ObjectPool {
	final ParticleManager owner;

	BoxSpritePool(ParticleManager manager) {
		super(16);
		this.owner = manager;
	}

	@Override
	protected final Object create() {
		return new BoxSprite();
	}
}
