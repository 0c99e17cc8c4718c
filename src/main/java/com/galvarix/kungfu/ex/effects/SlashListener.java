/*
 * Callbacks from SlashManager: onHit for each struck sprite, onUpdate after every update, and
 * isSkipped to exclude a sprite from hit tests.
 */
package com.galvarix.kungfu.ex.effects;

import com.galvarix.kungfu.game.GameWorld;
import com.galvarix.kungfu.ex.sprite.Sprite;

public interface SlashListener {
    void onHit(Sprite sprite, CollisionInfo collisionInfo);

    void onUpdate(GameWorld gameWorld);

    boolean isSkipped(Sprite sprite);
}
