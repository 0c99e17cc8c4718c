package com.galvarix.collision;

/**
 * @brief A geometric shape to collide.
 */
public abstract class Shape {
    public int cacheIndexA = -1;
    public int cacheIndexB = -1;

    /**
     * Returns a pooled world-space point farthest along direction. The caller releases it.
     */
    public abstract Vec2 support(final Vec2 direction, final Transform transform);

    public abstract Vec2 getCenter();
}
