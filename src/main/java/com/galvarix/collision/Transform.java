/*
 * A 2D affine transform made of a 2x2 linear part and an offset. transformPoint maps (x, y) to
 * (m00 x + m10 y + offsetX, m01 x + m11 y + offsetY), so (m00, m01) is where the local x axis
 * goes. rotateVector uses the transposed linear part and no offset. rotate and translate act after
 * the current transform, about the world origin.
 */
package com.galvarix.collision;

import android.util.FloatMath;

/**
 * @brief A class to represent 2x3 affine transforms
 * to position and orient shapes in a modeling space.
 */
public final class Transform {
    protected float m00 = 1.0f;
    protected float m10 = 0.0f;
    protected float m01 = 0.0f;
    protected float m11 = 1.0f;
    protected float offsetX = 0.0f;
    protected float offsetY = 0.0f;

    /**
     * For the rotations this class builds, the transpose is the inverse, so a world direction is
     * taken into local space. The result is pooled.
     */
    public final Vec2 rotateVector(final Vec2 vec) {
        final Vec2 tmp = Vec2Pool.obtainZero();
        final float x = vec.x;
        final float y = vec.y;

        tmp.x = m00 * x + m01 * y;
        tmp.y = m10 * x + m11 * y;
        return tmp;
    }

    public final void setIdentity() {
        m00 = 1.0f;
        m01 = 0.0f;
        offsetX = 0.0f;
        m10 = 0.0f;
        m11 = 1.0f;
        offsetY = 0.0f;
    }

    /**
     * Example: translate(10, 0) followed by rotate(π/2) moves the local origin to about (0, 10),
     * because the offset is rotated too.
     */
    public final void rotate(final float angle) {
        final float cos = FloatMath.cos(angle);
        final float sin = FloatMath.sin(angle);
        final float nm00 = cos * m00 - sin * m01;
        final float nm10 = cos * m10 - sin * m11;
        final float nm01 = sin * m00 + cos * m01;
        final float nm11 = sin * m10 + cos * m11;
        final float nx = cos * offsetX - sin * offsetY;
        final float ny = sin * offsetX + cos * offsetY;

        m00 = nm00;
        m10 = nm10;
        m01 = nm01;
        m11 = nm11;
        offsetX = nx;
        offsetY = ny;
    }

    public final void translate(final float x, final float y) {
        offsetX = offsetX + x;
        offsetY = offsetY + y;
    }

    /**
     * Returns a pooled vector that the caller must release. transformPointInPlace avoids the pool
     * by overwriting its argument.
     */
    public final Vec2 transformPoint(final Vec2 point) {
        final Vec2 tmp = Vec2Pool.obtainZero();
        final float x = point.x;
        final float y = point.y;

        tmp.x = m00 * x + m10 * y + offsetX;
        tmp.y = m01 * x + m11 * y + offsetY;

        return tmp;
    }

    public final void transformPointInPlace(final Vec2 point) {
        final float x = point.x;
        final float y = point.y;

        point.x = m00 * x + m10 * y + offsetX;
        point.y = m01 * x + m11 * y + offsetY;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();

        // Prints the two rows of the point equation used in transformPoint.
        sb
                .append("[")
                .append(m00)
                .append(" ")
                .append(m10)
                .append(" | ")
                .append(offsetX)
                .append("]")
                .append("[")
                .append(m01)
                .append(" ")
                .append(m11)
                .append(" | ")
                .append(offsetY)
                .append("]");


        return sb.toString();
    }
}
