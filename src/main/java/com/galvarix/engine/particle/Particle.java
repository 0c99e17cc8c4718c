/*
 * A BufferedSprite that carries simulation state for the particle classes in this package:
 * position, velocity, size, colour, life and its decay rate. Those classes write the fields
 * directly, then call applySize and syncPosition to push size and (x, y) into the sprite. draw
 * renders the textured quad at (x, y) and tints it only when alpha is below 1.
 */
package com.galvarix.engine.particle;

import com.galvarix.engine.graphics.Event;
import com.galvarix.engine.render.Sprite;
import com.galvarix.render.sprite.BufferedSprite;

import javax.microedition.khronos.opengles.GL10;

public final class Particle extends BufferedSprite {

	public Particle(Sprite image) {
		super(image);
	}

	public Particle() {
	}

	public final void syncPosition() {
		this.setTranslation(x, y);
	}
	
	@Override
	final public void draw(Event event) {
		// Vertices are uploaded even when alpha is 0 and nothing is drawn.
		uploadVertices();

		if (alpha > 0) {

			GL10 gl = event.gl;

			gl.glPushMatrix();

			boolean colorChanged = false;
			gl.glTranslatef(x, y, 0);

			if (alpha != 1) {
				// The tint scales red, green and blue by 0.7, 0.8 and 0.9. At alpha 1 no colour is
				// set, so the current GL colour applies.
				gl.glColor4f(red * 7.0f / 10.0f, green * 8.0f / 10.0f, blue * 9.0f / 10.0f, alpha);
				colorChanged = true;
			}

			event.bindTexture(this.data);

			gl.glPushMatrix();

			// The inner matrix adds the sprite offset posX, posY on top of the particle position.
			gl.glTranslatef(posX, posY, 0);

			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer2);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer2);
			gl.glDrawElements(GL10.GL_TRIANGLES, indexBuffer2.capacity(),
					GL10.GL_UNSIGNED_SHORT, indexBuffer2);

			gl.glPopMatrix();

			// Restores opaque white so later draws are not tinted.
			if (colorChanged) {
				gl.glColor4f(1, 1, 1, 1);
			}

			gl.glPopMatrix();

		}

	}

	final public void applySize() {
		this.setSize(size, size);
	}

	float x;
	float y;
	float z;
	float size;
	float vx;
	float vy;
	float vz;
	float rotationSpeed;
	float life;
	float lifeDecay;
	float red;
	float blue;
	float green;
	float alpha;
	float delay;
	float drag;
	float gravity;
	/**
	 * Null until assigned. FireworkSystem sets and reads it, while ParticleBurst judges liveness
	 * by life and size instead.
	 */
	Boolean active;
}
