/*
 * Keeps a current 4x4 transform and a stack of saved ones, and every matrix is taken from and
 * returned to ObjectPool.instance. Callers push before a local change and pop to restore, rotate
 * or reset the current matrix, and map vectors through it. A rotation replaces the current matrix
 * with the product and returns the old one to the pool.
 */
package com.galvarix.engine.particle;

import com.galvarix.collision.Matrix4;
import com.galvarix.collision.Vec3;

import java.util.ArrayList;

public final class MatrixStack {

	private Matrix4 current;
	/**
	 * Saved matrices, oldest first; its size equals depth, and the capacity of 32 matches the
	 * limit push enforces.
	 */
	private ArrayList stack;
	private int depth;
	
	public MatrixStack() 
	{
		stack = null;
		current = null;
		depth = 0;
		stack = new ArrayList(32);
		current = ObjectPool.instance.obtainEntry();
		Matrix4.setIdentity(current);
	}
	
	// Builds a rotation matrix from the quaternion of the given angle and axis.
	private static Matrix4 rotationMatrix(double angle, Vec3 axis) {
		Matrix4 m = ObjectPool.instance.obtainEntry();
		// Quaternion with vector part axis·sin(angle/2) and scalar cos(angle/2); a quarter turn
		// about unit z gives m01=-1, m10=1 and m00=m11=0, which maps x onto y.
		Vec3 v = axis.scaled(Math.sin(angle / 2));
		double cos = Math.cos(angle / 2);
		m.m00 = 1.0 - 2.0 * (v.y * v.y + v.z * v.z);
		m.m01 = 2.0 * v.x * v.y - 2.0 * cos * v.z;
		m.m02 = 2.0 * cos * v.y + 2.0 * v.x * v.z;
		m.m10 = 2.0 * v.x * v.y + 2.0 * cos * v.z;
		m.m11 = 1.0 - 2.0 * (v.x * v.x + v.z * v.z);
		m.m12 = -2.0 * cos * v.x + 2.0 * v.y * v.z;
		m.m20 = -2.0 * cos * v.y + 2.0 * v.x * v.z;
		m.m21 = 2.0 * cos * v.x + 2.0 * v.y * v.z;
		m.m22 = 1.0 - 2.0 * (v.x * v.x + v.y * v.y);
		m.m33 = 1.0;
		ObjectPool.instance.releaseVector(v);
		return m;
	}
	
	public final Matrix4 getMatrix() 
	{
		return current;
	}
	
	public final Vec3 transform(Vec3 vector) 
	{
		return Matrix4.transform(current, vector, ObjectPool.instance.obtainZeroVector());
	}
	
	public final void rotate(double angle, Vec3 axis) 
	{
		Vec3 normalized = axis.normalized();
		Matrix4 rotation = rotationMatrix(angle, normalized);
		Matrix4 previous = current;
		current = rotation.multiply(current);
		ObjectPool.instance.releaseEntry(previous);
		ObjectPool.instance.releaseEntry(rotation);
		ObjectPool.instance.releaseVector(normalized);
	}
	
	/**
	 * A float argument selects this degrees overload and a double selects the radians one, so the
	 * literals 90f and 90.0 turn by different amounts.
	 */
	public final void rotate(float degrees, Vec3 axis) 
	{
		Vec3 normalized = axis.normalized();
		Matrix4 rotation = rotationMatrix(Math.toRadians(degrees), normalized);
		Matrix4 previous = current;
		current = rotation.multiply(current);
		ObjectPool.instance.releaseEntry(previous);
		ObjectPool.instance.releaseEntry(rotation);
		ObjectPool.instance.releaseVector(normalized);
	}
	
	public final void projectVector(Vec3 source, Vec3 target) 
	{
		Matrix4.transform(current, source, target);
	}
	
	public final void loadIdentity() 
	{
		Matrix4.setIdentity(current);
	}
	
	public final void pop() 
	{
		if( depth > 0 ) {
			--depth;
			// The working copy goes back to the pool before the saved matrix becomes current; at
			// depth 0 pop does nothing.
			ObjectPool.instance.releaseEntry(current);
			current = (Matrix4)stack.remove(depth);
		}
	} 
	
	public final void push() 
	{
		// Saves the current matrix and carries on with a copy, so later changes leave the saved
		// one intact; a 33rd nested push throws.
		++depth;
		if( depth > 32 ) {
			throw new RuntimeException("matirx stack overflow");
		} else {
			stack.add(current);
			current = ObjectPool.instance.copyEntry(current);
		}
	}

}
