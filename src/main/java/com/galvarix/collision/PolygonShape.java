/*
 * Polygon stored as local-space vertices around a local center. It answers GJK support queries in
 * world space and can cache local axis-aligned bounds in minX, maxX, minY and maxY.
 */
package com.galvarix.collision;

public class PolygonShape extends Shape {
    protected Vec2[] vertices;
    public float minX, maxX, minY, maxY;
    protected Vec2 center;

    public PolygonShape() {
        minX = minY = maxX = maxY = 0.0f;
        center = Vec2Pool.createPermanent();
    }

    @Override
    public final Vec2 support(final Vec2 direction, final Transform transform) {
        // rotateVector applies the transpose of the matrix that transformPoint uses. For the
        // rotation matrices Transform builds, that transpose is the inverse, so the world
        // direction is taken into local space. The vertex array must be non-empty.
        Vec2 tmp = transform.rotateVector(direction);
        Vec2 max = Vec2Pool.obtainZero();
        Vec2 tmp2;
        double d1;
        double d2;

        max.copyFrom(vertices[0]);
        tmp2 = center.vectorTo(max);
        d2 = tmp.dot(tmp2);
        Vec2Pool.release(tmp2);

        for(int i = 1, j = vertices.length; i<j; ++i) {
            tmp2 = center.vectorTo(vertices[i]);
            d1 = tmp.dot(tmp2);
            Vec2Pool.release(tmp2);

            // This is true only when d1 is strictly larger or a value is NaN, so on a tie the
            // earliest vertex is kept.
            if(!(d1 <= d2)) {
                d2 = d1;
                max.copyFrom(vertices[i]);
            }
        }

        Vec2Pool.release(tmp);
        // The chosen vertex is moved to world space in place, and the pooled result belongs to the
        // caller.
        transform.transformPointInPlace(max);
        return max;
    }

    @Override
    public final Vec2 getCenter() {
        return center;
    }

    public final void setVertices(final Vec2[] vertices) {
        this.vertices = vertices;
    }

    public final Vec2[] getVertices() {
        return vertices;
    }

    /**
     * Bounds are in local space and must be recomputed after the vertices change. An empty array
     * leaves min at Float.MAX_VALUE and max at -Float.MAX_VALUE.
     */
    public final void computeBounds() {
        final int  l = vertices.length;

        minX = minY = Float.MAX_VALUE;
        maxX = maxY = -Float.MAX_VALUE;

        for(int i = 0; i<l; ++i) {
            if(vertices[i].x < minX) {
                minX = vertices[i].x;
            }

            if(vertices[i].x > maxX) {
                maxX = vertices[i].x;
            }

            if(vertices[i].y < minY) {
                minY = vertices[i].y;
            }

            if(vertices[i].y > maxY) {
                maxY = vertices[i].y;
            }
        }

    }

}
