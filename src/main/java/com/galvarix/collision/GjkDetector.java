/*
 * Decides whether two shapes, each placed by a Transform, overlap. Two circles are compared by
 * center distance against the radius sum. Any other pair runs GJK on the Minkowski difference from
 * MinkowskiSum, growing a simplex of at most three support points until it encloses the origin or
 * a new point fails to get past it.
 */
package com.galvarix.collision;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief A Gilbert-Johnson-Keerthi (GJK) based collision detection implementation.
 */
public final class GjkDetector
        extends Algorithm  {
    protected final static Vec2 zeroVector = Vec2Pool.createPermanent();
    protected double tolerance = 1e-9;
    protected int maxIterations = 100;
    protected MinkowskiSum sum = null;
    protected List simplex = null;

    public static boolean gjkIntersects(final Shape shape1, final Transform transform1,
                                             final Shape shape2, final Transform transform2) {
        if(shape1 instanceof CircleShape && shape2 instanceof CircleShape) {
            final CircleShape shape1Circle;
            final CircleShape shape2Circle;
            final double radiusSum;
            final Vec2 shape1Center;
            final Vec2 shape2Center;
            final Vec2 direction;

            shape1Circle = (CircleShape)shape1;
            shape2Circle = (CircleShape)shape2;
            // transformPoint returns pooled vectors, so both centers are released once the
            // direction between them is known.
            shape1Center = transform1.transformPoint(shape1Circle.getCenter());
            shape2Center = transform2.transformPoint(shape2Circle.getCenter());
            direction = shape1Center.vectorTo(shape2Center);
            Vec2Pool.release(shape1Center);
            Vec2Pool.release(shape2Center);

            radiusSum = shape1Circle.getRadius() + shape2Circle.getRadius();

            // The comparison is strict, so touching circles do not count. Example: centers (0,0)
            // and (5,0) with radii 2 and 3 give 5 < 5, which is false.
            return direction.length() < radiusSum;
        } else {
            final List simplex = new ArrayList(3);
            final MinkowskiSum sum = new MinkowskiSum(shape1, transform1, shape2, transform2);
            final Vec2 shape1Center = transform1.transformPoint(shape1.getCenter());
            final Vec2 shape2Center = transform2.transformPoint(shape2.getCenter());
            final Vec2 direction = shape1Center.vectorTo(shape2Center);
            Vec2Pool.release(shape1Center);
            Vec2Pool.release(shape2Center);
            Vec2 ao;
            Vec2 a;
            Vec2 b;
            Vec2 c;

            // Coincident centers give no usable direction, so the search starts along +x.
            if (direction.isNearZero())
                direction.set(1.0f, 0.0f);

            simplex.add(sum.support(direction));

            // If even the farthest point along direction does not pass the origin, the whole
            // difference lies on one side and the shapes are reported apart. Otherwise the next
            // search goes the opposite way.
            if (((Vec2) simplex.get(0)).dot(direction) <= 0.0)
                return release(simplex, direction, false);
            else direction.negate();

            while (true) {
                Vec2 ab;
                Vec2 ac;
                Vec2 abp;
                Vec2 acp;

                simplex.add(sum.support(direction));

                // The same separation test is applied to each new point: if it cannot get past the
                // origin along the search direction, no point of the difference can.
                if (((Vec2) simplex.get(simplex.size() - 1)).dot(direction) <= 0.0) {
                    return release(simplex, direction, false);
                }

                // a is the newest point A, and ao is the vector from A to the origin.
                a = (Vec2) simplex.get(simplex.size() - 1);
                ao = a.negated();

                // Triangle case: A is the newest point, B the middle one and C the oldest, because
                // points are appended and removal keeps list order.
                if(simplex.size() == 3) {
                    b = (Vec2) simplex.get(1);
                    c = (Vec2) simplex.get(0);

                    ab = a.vectorTo(b);
                    ac = a.vectorTo(c);
                    // tripleProduct(ac, ab, ab) equals ab(ac·ab) − ac(ab·ab), which is
                    // perpendicular to AB and points away from C. acp is the same construction for
                    // AC, pointing away from B.
                    abp = Vec2.tripleProduct(ac, ab, ab);
                    acp = Vec2.tripleProduct(ab, ac, ac);
                    Vec2Pool.release(ab);
                    Vec2Pool.release(ac);

                    // Removing index 1 keeps [C, A] in age order, so the next appended point sees
                    // them as C and B.
                    if (acp.dot(ao) >= 0.0) { // origin lies beyond edge AC: drop B
                        Vec2Pool.release((Vec2) simplex.remove(1));
                        direction.copyFrom(acp);
                        release(ao, abp, acp);
                        continue;
                    }

                    if(abp.dot(ao) >= 0.0) { // origin lies beyond edge AB: drop C
                        Vec2Pool.release((Vec2) simplex.remove(0));
                        direction.copyFrom(abp);
                        release(ao, abp, acp);
                        continue;
                    }

                    // Neither edge region holds the origin, so the triangle encloses it and the
                    // loop exits to return true.
                    release(ao, abp, acp);
                    break;
                } else {
                    // Segment case: tripleProduct(ab, ao, ab) gives ao(ab·ab) − ab(ao·ab), the
                    // part of ao perpendicular to AB, so the next search points from the segment
                    // toward the origin.
                    ab = a.vectorTo((Vec2) simplex.get(0));
                    abp = Vec2.tripleProduct(ab, ao, ab);
                    direction.copyFrom(abp);

                    // A zero result means the origin lies on line AB, where either perpendicular
                    // works. perpendicular() rotates ab in place before ab is released.
                    if (direction.isNearZero()) {
                        direction.copyFrom(ab.perpendicular());
                    }
                    release(ao, ab, abp);
                }
            }

            // Reached only through the triangle-containment break.
            return release(simplex, direction, true);
        }
    }

    /**
     * Returns the three temporaries of one loop pass to Vec2Pool.
     */
    private static void release(final Vec2 a, final Vec2 b, final Vec2 c) {
        Vec2Pool.release(a);
        Vec2Pool.release(b);
        Vec2Pool.release(c);
    }

    /**
     * Hands the simplex points (each from MinkowskiSum.support) and the search direction back to
     * the pool, and returns result.
     */
    private static boolean release(final List simplex, final Vec2 direction, final boolean result) {
        for (int i = 0; i < simplex.size(); i++)
            Vec2Pool.release((Vec2) simplex.get(i));
        Vec2Pool.release(direction);
        return result;
    }
}
