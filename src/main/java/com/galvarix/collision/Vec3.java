/*
 * A mutable double 3D vector. add, scaled, normalized and cross return vectors from ObjectPool,
 * which callers hand back with releaseVector. set, copyFrom and the static normalizeInPlace and
 * scaleInPlace change an existing vector. The static constants are shared instances with public
 * fields, so callers must not modify them.
 */
package com.galvarix.collision;

import com.galvarix.engine.particle.ObjectPool;

public final class Vec3 {
    public double x;
    public double y;
    public double z;

    private static final double[] EPSILON_VALUES = {9.999999717180685e-10D, 9.999999717180685e-10D, 9.999999717180685e-10D};
    /**
     * Built through the private array constructor, with the same value in all three components.
     */
    public static final Vec3 EPSILON = new Vec3(EPSILON_VALUES);
    public static final Vec3 ZERO =  new Vec3(0.0D, 0.0D, 0.0D);
    public static final Vec3 UNIT_X =  new Vec3(1.0D, 0.0D, 0.0D);
    public static final Vec3 UNIT_Y =  new Vec3(0.0D, 1.0D, 0.0D);
    public static final Vec3 UNIT_Z =  new Vec3(0.0D, 0.0D, 1.0D);

    public Vec3() {
        this.x = 0.0D;
        this.y = 0.0D;
        this.z = 0.0D;
    }

    public Vec3(final double x, final double y, final double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    private Vec3(final double[] dbArr) {
        this.x = dbArr[0];
        this.y = dbArr[1];
        this.z = dbArr[2];
    }

    /**
     * A zero-length vector becomes (1, 0, 0) instead of dividing by zero; otherwise each component
     * is divided by the length.
     */
    public static final void normalizeInPlace(final Vec3 vec) {
        double d = vec.length();
        if(d == 0.0D) {
            vec.x = 1.0D;
            vec.y = 0.0D;
            vec.z = 0.0D;
        } else {
            vec.x /= d;
            vec.y /= d;
            vec.z /= d;
        }
    }

    public static final void scaleInPlace(final Vec3 vec, final double scale) {
        vec.x *= scale;
        vec.y *= scale;
        vec.z *= scale;
    }

    /**
     * Avoids the square root, which is why SegmentSolver compares it against a squared threshold.
     */
    public final double lengthSquared() {
        return this.x * this.x + this.y * this.y + this.z * this.z;
    }

    public final Vec3 scaled(final double scale) {
        return ObjectPool.instance.obtainVector(this.x * scale, this.y * scale, this.z * scale);
    }

    public final void set(final double x, final double y, final double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final double length() {
        return Math.sqrt(this.lengthSquared());
    }

    public final Vec3 add(final Vec3 rhs) {
        return ObjectPool.instance.obtainVector(this.x + rhs.x, this.y + rhs.y, this.z + rhs.z);
    }

    /**
     * Uses the same zero rule as normalizeInPlace, but leaves this vector unchanged and returns a
     * pooled result.
     */
    public final Vec3 normalized() {
        double d0 = Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
        return d0 == 0.0D ? ObjectPool.instance.obtainVector(1.0D, 0.0D, 0.0D) : ObjectPool.instance.obtainVector(this.x / d0, this.y / d0, this.z / d0);
    }

    /**
     * Right-handed cross product: UNIT_X × UNIT_Y gives (0, 0, 1). The result is pooled.
     */
    public final Vec3 cross(final Vec3 rhs) {
        return ObjectPool.instance.obtainVector(this.y * rhs.z - this.z * rhs.y, this.z * rhs.x - this.x * rhs.z, this.x * rhs.y - this.y * rhs.x);
    }

    public final double dot(final Vec3 rhs) {
        return this.x * rhs.x + this.y * rhs.y + this.z * rhs.z;
    }

    public final void copyFrom(final Vec3 rhs) {
        this.x = rhs.x;
        this.y = rhs.y;
        this.z = rhs.z;
    }

    @Override
    public final String toString() {
        return "[" + this.x + "," + this.y + "," + this.z + "]";
    }
}
