/*
 * A mutable float 2D vector. negated, normalized, vectorTo and tripleProduct return new vectors
 * from Vec2Pool that the caller must release. translate, set, copyFrom, subtract, perpendicular
 * and negate change this vector and return it for chaining.
 */
package com.galvarix.collision;

import android.util.FloatMath;

public final class Vec2 {
    public float x;
    public float y;
    /**
     * Vec2Pool sets this true when a vector is handed out or created permanent, and false on
     * release.
     */
    public boolean pooled = false;
    public static final double EPSILON;

    static {
        double e = 0.5;
        while((1.0 + e)>1.0) {
            e *= 0.5;
        }

        EPSILON = e;
    }

    public Vec2() {
    }

    private Vec2(final byte unused) {
    }

    public static Vec2 create() {
        return new Vec2((byte) 0);
    }

    /**
     * Computes B(A·C) − A(B·C), the planar form of (A × B) × C, which gives a vector perpendicular
     * to C.
     */
    public static Vec2 tripleProduct(final Vec2 vecA, final Vec2 vecB, final Vec2 vecC) {
        final Vec2 tmp = Vec2Pool.obtainZero();
        final float dAC = vecA.x * vecC.x + vecA.y * vecC.y;
        final float dBC = vecB.x * vecC.x + vecB.y * vecC.y;

        tmp.x = vecB.x * dAC - dBC * vecA.x;
        tmp.y = dAC * vecB.y - dBC * vecA.y;

        return tmp;
    }

    public final float dot(final Vec2 vec) {
        return x * vec.x + y * vec.y;
    }

    public final Vec2 translate(final double dx, final double dy) {
        x = (float)(x + dx);
        y = (float)(y + dy);
        return this;
    }

    public final Vec2 set(final float x, final float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public final float length() {
        return FloatMath.sqrt(x*x+y*y);
    }

    public final Vec2 copyFrom(final Vec2 vec) {
        x = vec.x;
        y = vec.y;
        return this;
    }

    public final Vec2 negated() {
        return Vec2Pool.obtain(-x, -y);
    }

    public final Vec2 subtract(final Vec2 vec) {
        x -= vec.x;
        y -= vec.y;
        return this;
    }

    public final Vec2 normalized() {
        final float l = length();

        // A zero-length vector yields a pooled zero vector instead of dividing by zero.
        if(l == 0.0) {
            return Vec2Pool.obtainZero();
        }

        final float oo = 1.0f / l;
        return Vec2Pool.obtain(x * oo, y * oo);
    }

    public final Vec2 vectorTo(final Vec2 vec) {
        return Vec2Pool.obtain(vec.x - x, vec.y - y);
    }

    /**
     * With EPSILON that small, only components within about 1.1e-16 of zero pass.
     */
    public final boolean isNearZero() {
        return (Math.abs(x) <= EPSILON && Math.abs(y) <= EPSILON);
    }

    /**
     * Rotates this vector a quarter turn clockwise in place, so (1, 0) becomes (0, -1).
     */
    public final Vec2 perpendicular() {
        final float tmp = x;
        x = y;
        y = -tmp;
        return this;
    }

    public final Vec2 negate() {
        x = (float)(x * -1.0);
        y = (float)(y * -1.0);
        return this;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();

        sb.append("(").append(x).append(", ").append(y).append(")");

        return sb.toString();
    }
}
