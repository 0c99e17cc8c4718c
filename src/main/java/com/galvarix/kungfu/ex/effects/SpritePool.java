/*
 * Supplies plain Sprite objects to ParticleManager's general pool, used for most sprite indices
 * and for every companion; it is constructed with 32.
 */
package com.galvarix.kungfu.ex.effects;

import com.galvarix.util.ObjectPool;
import com.galvarix.kungfu.ex.sprite.Sprite;

final class SpritePool extends ObjectPool {
	final ParticleManager owner;

	SpritePool(ParticleManager manager) {
		super(32);
		this.owner = manager;
	}

	@Override
	protected final Object create() {
		return new Sprite();
	}
}
