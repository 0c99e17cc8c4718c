/*
 * Gives a sprite a rotated rectangular hit box sized from its frame. computeBounds builds the box
 * and an axis-aligned bounds around the sprite's x/y. collide tests that box, placed by the stored
 * angle and position, against the other body. computeBounds must run before collide, since collide
 * reads the box and the bounds.angle it leaves.
 */
package com.galvarix.kungfu.ex.sprite;

import android.util.FloatMath;

import com.galvarix.collision.CollisionChecker;
import com.galvarix.collision.RectShape;
import com.galvarix.collision.Transform;
import com.galvarix.collision.Vec3;
import com.galvarix.engine.particle.MatrixStack;
import com.galvarix.engine.util.MathUtils;
import com.galvarix.kungfu.ex.effects.CollisionInfo;

public final class BoxSprite extends Sprite {

	public RectShape box;

	public BoxSprite() {
		box = new RectShape(40.0F, 40.0F);
	}

	@Override
	public final void computeBounds(MatrixStack matrixstack, Vec3 vec3,
			Vec3 projected) {
		matrixstack.loadIdentity();
		matrixstack.rotate(rotation, rotationAxis);
		float width = frame.width;
		float size = 2.0F * frame.width;
		vec3.set(frame.hitRadius, 0.0D, 0.0D);
		matrixstack.projectVector(vec3, projected);

		float length = FloatMath.sqrt((float) (projected.x * projected.x + projected.y * projected.y));

		float angle = MathUtils.angle(length, (float) projected.x, (float) projected.y);

		// The box spans the rotated hit vector end to end and is never shorter than its 2 * width
		// thickness. Example: projected (30, 40) gives length 50, and with width 10 the box is 100
		// by 20.
		if (length >= width)
			box.setSize(2.0F * length, size);
		else
			box.setSize(size, size);
		box.buildVerticesCentered();

		bounds.angle = angle;
		bounds.minX = (float) (-Math.abs(projected.x) - width);
		// maxX is taken from the unshifted minX, so it must be set before minX is offset. Example:
		// projected.x 20, width 10, x 100 give 70 to 130.
		bounds.maxX = -bounds.minX + x;
		bounds.minX = bounds.minX + x;
		bounds.maxY = (float) (Math.abs(projected.y) + width);
		bounds.minY = -bounds.maxY + y;
		bounds.maxY = bounds.maxY + y;
		bounds.dirty = false;
	}

	@Override
	public final boolean collide(CollisionChecker collisionchecker,
			Transform transform, CollisionInfo collisioninfo,
			Transform other) {
		transform.setIdentity();
		transform.rotate(bounds.angle);
		transform.translate(x, y);

		other.setIdentity();
		return collisionchecker.intersects(box, transform, collisioninfo.bounds,
				other);
	}
}
