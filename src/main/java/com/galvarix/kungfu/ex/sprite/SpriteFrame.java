/*
 * Holds what one sprite frame draws and collides with: its meshes, texture, scale, and the hit
 * sizes the sprite classes read.
 */
package com.galvarix.kungfu.ex.sprite;

import com.galvarix.collision.Vec3;

public final class SpriteFrame {
	public boolean circular;
	public boolean disabled;
	public float width;
	public int height;
	public int count;
	public int[] indices;
	public float depth;
	public MeshData buffer;
	/**
	 * Two meshes read by Sprite's split draw path; buffer serves the plain path.
	 */
	public MeshData[] buffers;
	public Vec3 normal;
	public float scale;
	public int points;
	public int soundId;
	public int textureIndex;
	public int nextIndex;
	public SpriteFrame next;
	public float sizeFactor;
	public float offsetX;
	public float offsetY;
	public float offsetZ;
	/**
	 * The sprite classes rotate this length with the sprite to size their hit shapes.
	 */
	public float hitRadius;

	public SpriteFrame() {
		circular = false;
		disabled = false;
		count = 0;
		indices = null;
		depth = 0.0f;
		buffer = null;
		buffers = null;
		normal = new Vec3(1.0, 0.0, 0.0);
		scale = 1.0f;
		points = 0;
		soundId = 0;
		textureIndex = -1;
		nextIndex = -1;
		next = null;
		sizeFactor = 1.0f;
		offsetX = 0.0f;
		offsetY = 0.0f;
		offsetZ = 0.0f;
	}
}
