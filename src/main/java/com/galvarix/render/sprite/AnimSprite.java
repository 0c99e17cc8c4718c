/*
 * Keeps per-frame scale values for a buffered sprite and starts it on the first one.
 */
package com.galvarix.render.sprite;

import com.galvarix.engine.render.Sprite;

public final class AnimSprite extends BufferedSprite
{
    public float[] frames;
    public float framePosition = 1.0F;
    public int count = 0;
    public int index = 0;
    public float speed = 0.0F;

    public AnimSprite(Sprite sprite, float[] frames)
    {
        super(sprite);
	this.frames = frames;
	count = frames.length;
	speed = 1.0F;
	resetFrame();
    }

    public final void resetFrame()
    {
	// Needs a non-empty frames array; the constructor calls this, so an empty array fails at
	// construction.
	this.scale = frames[0];
	framePosition = 1.0F;
    }
}
