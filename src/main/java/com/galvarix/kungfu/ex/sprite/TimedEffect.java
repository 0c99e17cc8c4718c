/*
 * Fades a textured sprite's brightness after a delay and draws it tinted by that brightness.
 * update runs once per game frame as a small state machine on phase, and draw uses the brightness
 * it leaves behind.
 */
package com.galvarix.kungfu.ex.sprite;

import com.galvarix.kungfu.game.GameTextures;
import com.galvarix.kungfu.game.GameWorld;
import com.galvarix.engine.render.Sprite;
import com.galvarix.engine.graphics.Event;
import com.galvarix.render.sprite.BufferedSprite;

import javax.microedition.khronos.opengles.GL10;

public final class TimedEffect extends BufferedSprite {

    /**
     * Brightness change per second; a negative value fades the sprite out.
     */
    public float accel = 0.0f;
    public float delay = 0.0f;
    public int phase = 0;

    public TimedEffect(Sprite sprite) {
        super(sprite);
    }

    public TimedEffect(GameTextures textures, int index) {
        super(textures, index);
    }

    /**
     * Phase 0 counts delay down; when it expires, the first step is applied at once and phase
     * becomes 1. Phase 1 adds accel × seconds, so 1.0 with accel -0.5 over 0.1 s gives 0.95. A
     * result of 0 or below culls the sprite and clamps brightness to 0. Phase 2 changes nothing.
     */
    public final void update(GameWorld gs) {
        float brightness;
        float nextBrightness;

        float elapsedSeconds = gs.getFrameSeconds();

        switch (phase) {
            case 0:
                delay -= elapsedSeconds;
                if (delay <= 0.0f) {
                    phase = 1;
                    brightness = this.brightness;
                    nextBrightness = accel * elapsedSeconds + brightness;
                    delay = 0.0f;
                    if (nextBrightness > 0) {
                        this.brightness = nextBrightness;
                    } else {
                        this.culled = true;
                        this.brightness = 0;
                    }
                }
                break;
            case 1:
                brightness = this.brightness;
                nextBrightness = accel * elapsedSeconds + brightness;
                if (nextBrightness > 0) {
                    this.brightness = nextBrightness;
                } else {
                    this.culled = true;
                    phase = 2;
                    this.brightness = 0;
                }
                break;
        }
    }

    @Override
    public final void draw(Event event) {

        uploadVertices();

        GL10 gl = event.gl;
        event.setData(data);
        gl.glPushMatrix();
        gl.glTranslatef(translateX, translateY, translateZ);
        if (rotation != 0.0f) {
            gl.glRotatef(rotation, 0.0f, 0, 1.0f);
        }
        if (scale != 1.0f) {
            gl.glScalef(scale, scale, scale);
        }
        // posX and posY are applied after the scale, so they are in scaled units.
        gl.glTranslatef(posX, posY, translateZ);

        // Brightness goes into all four channels, so it also scales alpha. The colour is reset to
        // opaque white afterwards so later draws are not tinted.
        if (brightness != 1) {
            gl.glColor4f(brightness, brightness, brightness, brightness);
        }

        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoordBuffer2);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertexBuffer2);
        // The index buffer's capacity serves as the count of unsigned-short indices, so the whole
        // buffer is drawn as triangles.
        gl.glDrawElements(GL10.GL_TRIANGLES, this.indexBuffer2.capacity(), GL10.GL_UNSIGNED_SHORT, this.indexBuffer2);

        if (brightness != 1) {
            gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        }

        gl.glPopMatrix();
    }
}
