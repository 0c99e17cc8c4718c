/*
 * Draws a frame's mesh and then a SpriteGroup animation above it. Depth testing is off while the
 * animation draws, so the mesh never hides it. update advances elapsed, which picks the group's
 * current frame.
 */
package com.galvarix.kungfu.ex.sprite;

import javax.microedition.khronos.opengles.GL10;

import com.galvarix.engine.graphics.Event;
import com.galvarix.engine.particle.MatrixStack;
import com.galvarix.render.sprite.group.SpriteGroup;

public final class AnimatedSprite extends Sprite {
	private SpriteGroup animation;

	@Override
	public boolean isAnimated() {
		return true;
	}

	public AnimatedSprite(SpriteGroup anim) {
		animation = anim;
	}

	@Override
	public final void draw(Event event, MatrixStack matrixstack) {
		GL10 gl = event.gl;
		if (drawable) {
			float scale1 = frame.scale * scale;

			SpriteFrame frame = this.frame;
			gl.glPushMatrix();
			gl.glTranslatef(getX(), getY(), getZ());
			gl.glScalef(scale1, scale1, scale1);
			gl.glRotatef(rotation, (float) rotationAxis.x, (float) rotationAxis.y, (float) rotationAxis.z);
			{
				gl.glPushMatrix();
				drawMesh(frame.textureIndex, frame.buffer, event);
				gl.glPopMatrix();
			}

			gl.glDisable(GL10.GL_DEPTH_TEST);

			{
				gl.glPushMatrix();
				gl.glTranslatef(0.0f, frame.depth, 0.0f);
				// Frames advance one per two units of elapsed time and wrap at the group's total
				// count. Example: elapsed 7 rounds 3.5 to 4, and with 3 frames index 1 is drawn.
				int index = Math.round(0.5f * elapsed);
				animation.currentIndex = index % animation.getTotalCount();
				animation.draw(event);
				gl.glPopMatrix();
			}

			gl.glEnable(GL10.GL_DEPTH_TEST);
			gl.glPopMatrix();
		}
	}

	@Override
	public final void update(float f) {
		super.update(f);
		elapsed += f;
	}
}
