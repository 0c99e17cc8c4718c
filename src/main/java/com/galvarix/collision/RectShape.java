/*
 * A rectangle held as a four-vertex polygon whose vertices are permanent vectors. A build method
 * rewrites them from width and height and must be called after construction or after setSize.
 */
package com.galvarix.collision;

public final class RectShape extends PolygonShape {
    protected float width;
    protected float height;

    public RectShape() {
        this(0.0f, 0.0f);
    }

    public RectShape(final float width, final float height) {
        super();
        this.vertices = new Vec2[4];
        for(int i = 0; i<4; ++i) {
            this.vertices[i] = Vec2Pool.createPermanent();
        }
        this.width = width;
        this.height = height;
    }

    public final void setSize(final float width, final float height) {
        this.width = width;
        this.height = height;
        center.set(0.0f, 0.0f);
    }

    /**
     * Centered on the origin: width 4 and height 2 give (-2,1), (-2,-1), (2,-1), (2,1).
     */
    public final void buildVerticesCentered() {
        final float hw = width / 2.0f;
        final float hh = height / 2.0f;

        vertices[0].set(-hw, hh);
        vertices[1].set(-hw, -hh);
        vertices[2].set(hw, -hh);
        vertices[3].set(hw, hh);
    }

    /**
     * The top edge lies on y = 0 with the body below it, so height 2 spans y from 0 to -2.
     */
    public final void buildVerticesFromBase() {
        final float hw = width / 2.0f;

        vertices[0].set(-hw, 0);
        vertices[1].set(-hw, -height);
        vertices[2].set(hw, -height);
        vertices[3].set(hw, 0);
    }
}
