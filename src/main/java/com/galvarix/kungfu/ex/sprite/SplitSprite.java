/*
 * Gives a sprite a capsule-like hit shape that shrinks to one circle when the hit vector is short.
 * computeBounds either places two end circles joined by a rectangle along the rotated hit vector,
 * or a single centred circle, and records which case applies in collapsed. collide then tests only
 * the shapes for that case, so computeBounds must run first.
 */
package com.galvarix.kungfu.ex.sprite;

import android.util.FloatMath;

import com.galvarix.collision.CircleShape;
import com.galvarix.collision.CollisionChecker;
import com.galvarix.collision.RectShape;
import com.galvarix.collision.Transform;
import com.galvarix.collision.Vec3;
import com.galvarix.engine.particle.MatrixStack;
import com.galvarix.engine.util.MathUtils;
import com.galvarix.kungfu.ex.effects.CollisionInfo;

public final class SplitSprite extends Sprite {

	public CircleShape shapeA = new CircleShape((byte) 0);
	public CircleShape shapeB = new CircleShape((byte) 0);
	public RectShape shapeC = new RectShape(40.0F, 40.0F);

	private float radiusScale = 1.25f;

	public SplitSprite() {
		super();
	}

	boolean collapsed = false;

	@Override
	public final void computeBounds(MatrixStack matrixstack, Vec3 vec3,
			Vec3 projected) {
		collapsed = false;
		matrixstack.loadIdentity();
		matrixstack.rotate(rotation, rotationAxis);
		vec3.set(frame.hitRadius, 0, 0);
		matrixstack.projectVector(vec3, projected);
		float distance = FloatMath.sqrt((float) (projected.x * projected.x + projected.y * projected.y));

		// invoke split
		if (distance >= 7) {
			shapeA.setRadius(frame.width);
			shapeA.setCenter(distance, 0.0F);
			shapeB.setRadius(frame.width);
			shapeB.setCenter(-distance, 0.0F);
			float angle = MathUtils.angle(distance, (float) projected.x, (float) projected.y);
			shapeC.setSize(2.0f * distance, frame.width * 2);
			shapeC.buildVerticesCentered();
			bounds.angle = angle;
			bounds.minX = (float) (-Math.abs(projected.x) - frame.width);
			bounds.maxX = -bounds.minX + x;
			bounds.minX = bounds.minX + x;
			bounds.maxY = (float) (Math.abs(projected.y) + frame.width);
			bounds.minY = -bounds.maxY + y;
			bounds.maxY = bounds.maxY + y;
			bounds.dirty = false;
		} else {
			// Below 7 only shapeA is used, made 1.25 times wider. bounds and its dirty flag are
			// left as they were. Example: width 8 gives radius 10.
			shapeA.setCenter(0.0f, 0.0f);
			shapeA.setRadius(frame.width * radiusScale);
			collapsed = true;
		}
	}

	@Override
	public final boolean collide(CollisionChecker collisionchecker,
			Transform transform, CollisionInfo collisioninfo, Transform child) {
		boolean myVar = false;
		if (collapsed == false) {
			transform.setIdentity();
			transform.rotate(bounds.angle);
			transform.translate(x, y);
			child.setIdentity();
			myVar = collisionchecker.intersects(shapeA, transform, collisioninfo.bounds, child)
					|| collisionchecker.intersects(shapeB, transform, collisioninfo.bounds, child)
					|| collisionchecker.intersects(shapeC, transform, collisioninfo.bounds, child);
		} else {
			// A centred circle looks the same at any angle, so only the position is applied.
			transform.setIdentity();
			transform.translate(x, y);
			child.setIdentity();
			myVar = collisionchecker.intersects(shapeA, transform, collisioninfo.bounds, child);
		}
		return myVar;
	}

}
