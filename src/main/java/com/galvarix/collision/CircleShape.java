/*
 * Models a circle as a local center and radius and answers GJK support queries with it. The center
 * is a permanent Vec2 that the shape owns and that setCenter changes in place.
 */
package com.galvarix.collision;

/**
 * @brief A geometric shape to collide, defined by a circular radius and a center point
 */
public final class CircleShape extends Shape {
    protected float radius;
    protected Vec2 center;

    public CircleShape() {
        center = Vec2Pool.createPermanent();
    }

    /**
     * The byte argument is ignored; it only selects the constructor that presets radius 40.
     */
    public CircleShape(byte placeholder) {
        center = Vec2Pool.createPermanent();
        radius = 40.0f;
    }

    @Override
    public final Vec2 support(final Vec2 direction, final Transform transform) {
        // normalized() returns a pooled unit vector, which is released below. A zero direction
        // gives a zero vector, so the support point is then just the transformed center.
        final Vec2 unit = direction.normalized();
        final Vec2 supportPoint = transform.transformPoint(center);
        supportPoint.translate(radius * unit.x, radius * unit.y);
        Vec2Pool.release(unit);
        return supportPoint;
    }

    @Override
    public final Vec2 getCenter() {
        return center;
    }

    public final void setCenter(final float x, final float y) {
        center.set(x, y);
    }

    public final void setRadius(final float rad) {
        radius = rad;
    }

    public final double getRadius() {
        return radius;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();

        sb.append("CIRCLE[");
        sb.append(super.toString());
        sb.append("|").append(radius);
        sb.append("]");

        return sb.toString();
    }
}
