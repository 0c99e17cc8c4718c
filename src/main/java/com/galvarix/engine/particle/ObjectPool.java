/*
 * Recycles Vec3 and Matrix4 objects through two free lists held by one shared instance, which init
 * must create before use. Obtain methods pop the most recently released object, or allocate one if
 * the list is empty, and hand it out reset: a zero vector or an identity matrix. Release methods
 * push the object back. Each list is locked separately, and the active counters track obtains
 * minus releases.
 */
package com.galvarix.engine.particle;

import com.galvarix.collision.Matrix4;
import com.galvarix.collision.Vec3;

import java.util.ArrayList;

public final class ObjectPool {
	protected ArrayList freeVectors = null;
	/**
	 * Rises on obtain and falls on release. Releasing the same object twice adds it to the free
	 * list twice.
	 */
	protected int activeVectors = 0;
	protected ArrayList freeEntries = null;
	protected int activeEntries = 0;

	/**
	 * Null until init runs. A later init replaces the pool and drops its free objects.
	 */
	static public ObjectPool instance = null;


	public static void init() {
		instance = new ObjectPool();
	}

	private ObjectPool() {

		// 64 only sizes the backing arrays, and the lists grow as needed.
		freeVectors = new ArrayList(64);
		freeEntries = new ArrayList(64);

	}

	public final Vec3 obtainVector(double x, double y, double z) {
		Vec3 vec = obtainZeroVector();
		vec.x = x;
		vec.y = y;
		vec.z = z;
		return vec;
	}

	public final void releaseEntry(Matrix4 r) {

		synchronized (freeEntries) {
			activeEntries--;

			freeEntries.add(r);
		}
	}

	public final void releaseVector(Vec3 r) {
		synchronized (freeVectors) {
			activeVectors--;
			freeVectors.add(r);
		}
	}

	public final Matrix4 obtainEntry() {
		Matrix4 res = null;

		synchronized (freeEntries) {
			activeEntries++;

			if (freeEntries.size() > 0) {
				// Taking from the end avoids shifting the list.
				res = (Matrix4) freeEntries.remove(freeEntries.size() - 1);
			} else {
				res = new Matrix4();
			}
			// Both reused and new matrices are reset inside the lock, so callers always get an
			// identity matrix.
			Matrix4.setIdentity(res);
		}
		return res;
	}
	
	public final Matrix4 copyEntry(Matrix4 source)
	{
		// The identity reset is overwritten by all 16 copied elements. The copy is a pooled entry
		// and is released like any other.
		Matrix4 target = obtainEntry();
		target.m00 = source.m00;
		target.m01 = source.m01;
		target.m02 = source.m02;
		target.m03 = source.m03;
		target.m10 = source.m10;
		target.m11 = source.m11;
		target.m12 = source.m12;
		target.m13 = source.m13;
		target.m20 = source.m20;
		target.m21 = source.m21;
		target.m22 = source.m22;
		target.m23 = source.m23;
		target.m30 = source.m30;
		target.m31 = source.m31;
		target.m32 = source.m32;
		target.m33 = source.m33;
		return target;
	}

	public final Vec3 obtainZeroVector() {
		Vec3 res = null;
		synchronized (freeVectors) {
			activeVectors++;
			// Reused vectors are zeroed here, while new ones come from the no-argument
			// constructor.
			if (freeVectors.size() > 0) {
				res = (Vec3) freeVectors.remove(freeVectors.size() - 1);
				res.x = 0;
				res.y  = 0;
				res.z  = 0;
			}
			if (res == null) {
				res = new Vec3();
			}
		}
		return res;
	}

}
