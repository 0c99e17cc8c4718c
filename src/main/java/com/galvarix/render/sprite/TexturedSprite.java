/*
 * Draws its quad with a GL texture of its own, decoded from the asset file named by the data
 * sprite's name, instead of binding through the event. The texture is loaded inside draw, where
 * the GL object is available, on the first draw and again after each setFrame, and that texture
 * name is then bound on every draw.
 */
package com.galvarix.render.sprite;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;

import com.galvarix.engine.graphics.Event;
import com.galvarix.engine.render.Sprite;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * TexturedSprite
 * 
 * Loads a texture and draws it directly.
 */
public class TexturedSprite extends BufferedSprite {

	private int[] textureIds = null;
	private boolean textureLoaded = false;
	private Resources resources;

	public TexturedSprite(Sprite sprite, Resources res) {
		super(sprite);
		textureIds = new int[1];
		resources = res;
		textureLoaded = false;
	}

	/**
	 * Returns null when opening or decoding fails, and logs any exception along with the path.
	 */
	private static Bitmap loadBitmap(AssetManager assets, String path) {
		Bitmap bitmap = null;
		try {
			InputStream sm = assets.open(path);
			bitmap = BitmapFactory.decodeStream(new BufferedInputStream(sm, 8192));
			sm.close();
		} catch(Exception e) {
			e.printStackTrace();
			Log.d("error", path+"\r\n");
		}
		return bitmap;
	}

	@Override
	public final void setFrame(Sprite sprite) {
		// Only swaps the sprite and forces a reload; unlike BufferedSprite.setFrame it leaves the
		// texture coordinates and size unchanged.
		data = sprite;
		if( textureLoaded )
			textureLoaded = false;
	}

	@Override
	public void draw(Event event) {
		if( !visible ) return;
		
		uploadVertices();

		GL10 gl = event.gl;

		boolean lighted = false;
		if( brightness != 1.0f ) {
			lighted = true;
			gl.glColor4f( brightness, brightness, brightness, brightness );
		}


		if( textureLoaded == false ) {
			Resources res = resources;
			AssetManager assets = res.getAssets();

			gl.glEnable(GL10.GL_TEXTURE_2D);
			// The name of the previous frame or failed try is freed first; GL ignores the 0 that
			// the first load finds.
			gl.glDeleteTextures(1, textureIds, 0);
			gl.glGenTextures(1, textureIds, 0);

			Bitmap bitmap = loadBitmap(assets, data.name);
			// On failure textureLoaded stays false, so the next draw deletes and regenerates the
			// name and retries the load.
			if( bitmap == null ) {
				Log.d("error", data.name+"\r\n");
			} else {

				gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
				// Linear filtering for both minification and magnification, with no mipmaps, since
				// only level 0 is uploaded.
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, 
						GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, 
						GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

				// The pixels now live in GL, so the bitmap's memory is freed at once.
				bitmap.recycle();

				textureLoaded = true;
			}

		}

		gl.glBindTexture( GL10.GL_TEXTURE_2D, textureIds[0] );

		gl.glPushMatrix();

		gl.glTranslatef(translateX, translateY, translateZ);
		if( scale != 1.0f )
			gl.glScalef( scale, scale, scale );
		if( rotation != 0.0f )
			gl.glRotatef( rotation, 0.0f, 0.0f, 1.0f );
		gl.glTranslatef(posX, posY, 0.0f);

		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer); 
		gl.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_SHORT, indexBuffer);

		gl.glPopMatrix();

		if( lighted ) {
			gl.glColor4f(1f, 1f, 1f, 1f);	
		}

	}

}
