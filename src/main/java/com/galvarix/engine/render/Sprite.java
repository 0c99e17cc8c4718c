/*
 * Describes one texture image: its name, frame size, texture size and the UV scale of a frame
 * within the texture. It also holds the index, load flag and texture parameters that TextureBank
 * assigns and uses. The six-argument constructor additionally builds texture coordinates for a
 * strip of animRows frames and stores them as bytes in vertexData.
 */
package com.galvarix.engine.render;

public final class Sprite {

	/**
	 * For example, a 32x32 frame in a 128x64 texture gives uScale 0.25 and vScale 0.5.
	 */
	public Sprite(String name, float frameWidth, float frameHeight, float texWidth, float texHeight) {
		this.name = name;
		this.width = frameWidth;
		this.height = frameHeight;
		this.textureWidth = texWidth;
		this.textureHeight = texHeight;
		this.uScale = frameWidth / texWidth;
		this.vScale = frameHeight / texHeight;

	}

	public Sprite(String imageName, float texWidth, float texHeight, float imgWidth, float imgHeight, int animRows) {
		// The arguments fill the other constructor's frame and texture slots, so width and height
		// here take texWidth and texHeight.
		this(imageName, texWidth, texHeight, imgWidth, imgHeight);
		this.cols = 1;
		this.rows = animRows;

		float framesPlusHandles[] = new float[(this.cols * this.rows) * 8];

		// For example, with width 64, height 256, imgWidth 64, imgHeight 256 and 4 rows,
		// frameWidthUV is 256 / 256 = 1 and frameHeightUV is 64 / 4 / 64 = 0.25.
		float frameWidthUV = getFrameWidth() / imgHeight;
		float frameHeightUV = getFrameHeight() / imgWidth;
		float accumWidthUV = 0;
		float accumHeightUV = 0;

		// Four (u, v) pairs per frame
		int x = 0;
		// Each frame's corners run (a, h), (a, nh), (a+, nh), (a+, h), where a is accumWidthUV and
		// h, nh bound the column. With the numbers above, the third frame spans 0.5 to 0.75 on the
		// first coordinate and 0 to 1 on the second.
		for (int y = 0; y < this.cols; ++y) {

			float nextHeightUV = accumHeightUV + frameWidthUV;
			accumWidthUV = 0;

			for (int z = 0; z < this.rows; ++z) {
				framesPlusHandles[x + 2] = accumWidthUV;
				framesPlusHandles[x] = accumWidthUV;
				framesPlusHandles[x + 7] = accumHeightUV;
				framesPlusHandles[x + 1] = accumHeightUV;

				accumWidthUV += frameHeightUV;
				framesPlusHandles[x + 6] = accumWidthUV;
				framesPlusHandles[x + 4] = accumWidthUV;
				framesPlusHandles[x + 5] = nextHeightUV;
				framesPlusHandles[x + 3] = nextHeightUV;

				x += 8;
			}
			accumHeightUV = nextHeightUV;
		}
		this.vertexData = com.galvarix.engine.util.BufferUtil.toBytes(framesPlusHandles);

	}


	public final float getFrameWidth() {
		return height / cols;
	}

	public final float getFrameHeight() {
		return width / rows;
	}

	public String name;
	/**
	 * TextureBank.setSprites sets this to the sprite's array position, which selects its texture
	 * id.
	 */
	public int index;
	public byte[] vertexData;
	public float width;
	public float height;
	public float textureWidth;
	public float textureHeight;
	public int cols = 1;
	public int rows = 1;
	/**
	 * TextureBank reads this on upload, so it must be set before the sprite is first bound.
	 */
	public TextureParams texCoords;
	public float uScale;
	public float vScale;
	/**
	 * reloadAll clears it, and a successful upload sets it.
	 */
	public boolean loaded;
}
