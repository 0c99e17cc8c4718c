package com.galvarix.engine.graphics;

import com.galvarix.engine.render.GameClock;
import com.galvarix.engine.render.Sprite;
import com.galvarix.kungfu.game.GameTextures;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * The render context handed to every drawer each frame: the GL10 of the current surface, the
 * projection of the world with its origin at the screen centre, screen shake, crazy mode (a
 * perspective view, so that depth shows) and texture binding through the texture bank.
 */
public final class Event {
	public GL10 gl;
	private final GameTextures textures;
	private final Random random = new Random();
	private boolean crazyMode;
	private boolean handled;
	private int shake;

	public Event(GameTextures textures) {
		this.textures = textures;
	}

	/** One-time state of a new GL context; its textures are gone, so each uploads again. */
	public void init(GL10 gl) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glShadeModel(GL10.GL_SMOOTH);
		textures.reloadAll(gl);
	}

	public static void resize(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
	}

	/**
	 * Maps a world of width by height units onto the screen with the origin at its centre. In crazy
	 * mode the plane z = 0 keeps that size and deeper sprites (down to z = -1200) shrink.
	 */
	public void setupProjection(float width, float height) {
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		if (crazyMode) {
			float eye = height * 2, near = 10;
			gl.glFrustumf(-width / 2 * near / eye, width / 2 * near / eye, -height / 2 * near / eye,
					height / 2 * near / eye, near, eye + 2000);
			gl.glTranslatef(0, 0, -eye);
		} else {
			gl.glOrthof(-width / 2, width / 2, -height / 2, height / 2, -2000, 2000);
		}
		if (shake > 0) {
			gl.glTranslatef((random.nextFloat() - 0.5f) * shake / 8, (random.nextFloat() - 0.5f) * shake / 8, 0);
		}
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	/** Called before each frame that updates the world: a shake counts down while the game plays. */
	public void prepare(GameClock world) {
		if (shake > 0) {
			shake--;
		}
	}

	public void setCrazyMode(boolean crazyMode) {
		this.crazyMode = crazyMode;
	}

	public boolean isCrazyMode() {
		return crazyMode;
	}

	/** Shakes the view for the given number of frames, fading out; 0 stops it. */
	public void setShake(int frames) {
		shake = frames;
	}

	public void setHandled(boolean handled) {
		this.handled = handled;
	}

	public void bindTexture(int slot) {
		textures.bindTexture(slot, gl);
	}

	public void bindTexture(Sprite sprite) {
		textures.bindTexture(sprite, gl);
	}

	public void bindSprite(Sprite sprite) {
		bindTexture(sprite);
	}

	public void setData(Sprite sprite) {
		bindTexture(sprite);
	}
}
