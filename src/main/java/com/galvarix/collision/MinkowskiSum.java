package com.galvarix.collision;

/**
 * @brief A class representing the mathematical Minkowski sum of
 * two shapes.
 */
public final class MinkowskiSum {
    protected Shape shapeA;
    protected Shape shapeB;
    protected Transform transformA;
    protected Transform transformB;

    public MinkowskiSum() {
    }

    public MinkowskiSum(final Shape sa,
                        final Transform t0,
                        final Shape sb,
                        final Transform t1) {
        shapeA = sa;
        shapeB = sb;
        transformA = t0;
        transformB = t1;
    }

    /**
     * @brief Retrieves the point that is farthest in the argument direction of the sum.
     */
    public final Vec2 support(final Vec2 direction) {
        final Vec2 v0 = shapeA.support(direction, transformA);
        final Vec2 v1;

        direction.negate();
        v1 = shapeB.support(direction, transformB);
        direction.negate();
        // v0 is reused as the result, and the caller releases it.
        v0.subtract(v1);
        Vec2Pool.release(v1);

        return v0;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();

        sb.append("MINKOWSKI_SUM[");
        sb.append(shapeA);
        sb.append("|").append(transformA);
        sb.append("|").append(shapeB);
        sb.append("|").append(transformB);
        sb.append("]");

        return sb.toString();

    }
}
