/*
 * Forwards an intersection test between two shapes, each placed by its transform, to the GJK
 * detector and returns its answer.
 */
package com.galvarix.collision;

public final class CollisionChecker {
    private GjkDetector detector;

    public CollisionChecker() {
        detector = new GjkDetector();
    }

    public final boolean intersects(Shape shape1, Transform transform1,
                                    Shape shape2, Transform transform2) {
        return detector.gjkIntersects(shape1, transform1, shape2, transform2);
    }
}
