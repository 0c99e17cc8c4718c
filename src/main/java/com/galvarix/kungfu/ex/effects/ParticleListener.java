/*
 * Callback that ParticleManager.update calls once for each sprite that became invisible during
 * that update.
 */
package com.galvarix.kungfu.ex.effects;

import com.galvarix.kungfu.ex.sprite.Sprite;

public interface ParticleListener {
	void onParticleExpired(Sprite sprite);
}
