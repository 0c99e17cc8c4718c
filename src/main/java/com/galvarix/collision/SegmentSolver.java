/*
 * Derives a unit axis and a scalar offset from two directions with radii, branching on whether the
 * directions are nearly parallel. Its temporaries come from ObjectPool and are released before the
 * method returns.
 */
package com.galvarix.collision;

import com.galvarix.engine.particle.ObjectPool;

public final class SegmentSolver {

    /**
     * Writes a direction derived from dirA and dirB into dest and returns
     * the offset combined from the two radii.
     */
    public static float computeContactOffset(final Vec3 dirA, final float radiusA, final Vec3 dirB, final float radiusB, final Vec3 dest) {
        // A zero input normalizes to (1,0,0) rather than dividing by zero.
        final Vec3 nomDirA = dirA.normalized();
        final Vec3 nomDirB = dirB.normalized();
        final Vec3 nomNormal = nomDirA.cross(nomDirB);
        float offset;

        // For unit inputs the cross length is the sine of their angle, so this branch needs a sine
        // of at least 0.01.
        if (nomNormal.lengthSquared() >= 0.0001) {
            // Each side vector lies in the plane of the two directions, perpendicular to its own
            // direction, and is then scaled by its radius.
            final Vec3 sideA = nomDirA.cross(nomNormal);
            final Vec3 nomSideA = sideA.normalized();
            final Vec3 offsetA = nomSideA.scaled(radiusA);
            ObjectPool.instance.releaseVector(sideA);
            final Vec3 sideB = nomDirB.cross(nomNormal);
            final Vec3 nomSideB = sideB.normalized();
            final Vec3 offsetB = nomSideB.scaled(radiusB);
            ObjectPool.instance.releaseVector(sideB);
            ObjectPool.instance.releaseVector(nomNormal);
            ObjectPool.instance.releaseVector(nomDirA);
            ObjectPool.instance.releaseVector(nomDirB);
            Vec3 sum = offsetA.add(offsetB);
            offset = (float) sum.length();
            // If the scaled sides nearly cancel, the unit sides are summed instead so that the
            // axis below stays defined. offset keeps the small length.
            if (offset < 0.01) {
                ObjectPool.instance.releaseVector(sum);
                sum = nomSideA.add(nomSideB);
            }
            ObjectPool.instance.releaseVector(nomSideA);
            ObjectPool.instance.releaseVector(nomSideB);
            final Vec3 axis = nomNormal.cross(sum);
            final Vec3 nomAxis = axis.normalized();
            ObjectPool.instance.releaseVector(offsetA);
            ObjectPool.instance.releaseVector(offsetB);
            ObjectPool.instance.releaseVector(sum);
            ObjectPool.instance.releaseVector(axis);
            dest.x = nomAxis.x;
            dest.y = nomAxis.y;
            dest.z = nomAxis.z;
            ObjectPool.instance.releaseVector(nomAxis);
        } else {
            dest.x = nomDirA.x;
            dest.y = nomDirA.y;
            dest.z = nomDirA.z;
            // Near-parallel case: dest takes dirA. Opposite directions subtract the radii and
            // matching ones add them, so radii 3 and 1 give 2 or 4.
            offset = nomDirA.dot(nomDirB) <= 0? (radiusA - radiusB) : radiusA + radiusB;
            ObjectPool.instance.releaseVector(nomDirA);
            ObjectPool.instance.releaseVector(nomDirB);
            ObjectPool.instance.releaseVector(nomNormal);
        }
        return offset;
    }

}
