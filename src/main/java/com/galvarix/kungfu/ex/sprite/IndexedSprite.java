/*
 * Draws one child sprite chosen through a frame index table, adding per-frame x and y scaling on
 * top of the group's transform.
 */
package com.galvarix.kungfu.ex.sprite;

import com.galvarix.engine.graphics.Event;
import com.galvarix.render.sprite.BufferedSprite;
import com.galvarix.render.sprite.group.SpriteGroup;

import javax.microedition.khronos.opengles.GL10;

public final class IndexedSprite extends SpriteGroup {
    public float progress;
    public boolean flipped = false;
    protected int[] frameIndices = null;
    protected float[] frameScales = null;
    public float duration;

    /**
     * sx_sy needs one x,y scale pair per entry of indices, so twice as many values.
     */
    public IndexedSprite(BufferedSprite[] frames, int[] indices, float[] sx_sy) {
        super(frames);
        frameIndices = indices;
        frameScales = sx_sy;
        totalCount = indices.length;
    }

    @Override
    public final void draw(Event event) {
        GL10 gl = event.gl;
        int index = currentIndex + startIndex;

        // Position 3 draws child frameIndices[3] scaled by frameScales[6] and frameScales[7]; z
        // gets only the group scale.
        BufferedSprite sprite = this.children[frameIndices[index]];
        gl.glPushMatrix();
        gl.glTranslatef(translateX, translateY, translateZ);
        if (rotation != 0.0f) {
            gl.glRotatef(rotation, 0, 0, 1.0f);
        }
        float s = scale;
        gl.glScalef(frameScales[index * 2] * s, frameScales[index * 2 + 1] * s, s);
        sprite.draw(event);
        gl.glPopMatrix();
    }
}
