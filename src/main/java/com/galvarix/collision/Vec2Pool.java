/*
 * A shared free list of Vec2 objects behind static methods. initialize must run first, since
 * instance is null until then; it creates the list and preloads 40 vectors. Acquiring pops the
 * most recently released vector, or allocates one when the list is empty, and release pushes a
 * vector back.
 */
package com.galvarix.collision;

import java.util.ArrayList;

public final class Vec2Pool {
    private ArrayList pool;
    private static boolean initialized = false;
    private static Vec2Pool instance = null;

    private Vec2Pool() {
        pool = null;
        pool = new ArrayList(50);
    }

    public static Vec2 obtainZero() {
        final Vec2 vec = acquire();

        vec.set(0.0f, 0.0f);
        return vec;
    }

    public static Vec2 obtain(final float x, final float y) {
        final Vec2 vec = acquire();

        vec.x = x;
        vec.y = y;

        return vec;
    }

    /**
     * Synchronized on the class like acquire, so pops and pushes do not interleave.
     */
    public static synchronized void release(final Vec2 vec) {
        vec.pooled = false;
        instance.pool.add(vec);
    }

    public static Vec2 createPermanent() {
        final Vec2 vec = Vec2.create();
        vec.pooled = true;
        return vec;
    }

    public static void initialize() {
        // The 40 vectors are obtained while the fresh list is empty, so each is newly allocated,
        // and then all are released into it.
        int e = 80/2;
        Vec2[] vecs = new Vec2[e];
        initialized = false;
        instance = new Vec2Pool();

        for(int i = 0; i < e; ++i) {
            vecs[i] = Vec2Pool.obtainZero();
        }

        for(int i = 0; i < e; ++i) {
            Vec2Pool.release(vecs[i]);
        }
    }

    private static synchronized Vec2 acquire() {
        if(instance.pool.size() > 0) {
            final Vec2 vec = (Vec2)instance.pool.remove(instance.pool.size() - 1);
            vec.pooled = true;
            return vec;
        }

        final Vec2 vec = Vec2.create();
        vec.pooled = true;
        return vec;
    }
}
