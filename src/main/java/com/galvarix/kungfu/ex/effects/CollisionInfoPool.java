/*
 * Pool owned by a SlashManager; its create method supplies a new CollisionInfo each time the base
 * pool calls it.
 */
package com.galvarix.kungfu.ex.effects;

import com.galvarix.util.ObjectPool;

final class CollisionInfoPool extends ObjectPool {
    final SlashManager owner;

    CollisionInfoPool(SlashManager owner) {
        super(32);
        this.owner = owner;
    }

    @Override
    protected final Object create() {
        return new CollisionInfo();
    }
}
