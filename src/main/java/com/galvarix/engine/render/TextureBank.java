package com.galvarix.engine.render;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds sprites and their GL texture names. A sprite's texture is uploaded the first time it is
 * bound, not at load.
 */
public abstract class TextureBank {
	protected int[] textureIds;
	protected Sprite[] sprites;
	protected String assetDir;
	protected Resources resources;

	public TextureBank(Resources res, String assetDir){
		textureIds = null;
		sprites = null;
		
		this.resources = res;
		this.assetDir = assetDir;
		// Fixed at 87 names, so sprite arrays must hold at most 87 entries.
		textureIds = new int[87];
	}
	
	private Bitmap loadBitmap(AssetManager assets, Sprite sprite) throws IOException
	{
		InputStream input = null;
		Bitmap bitmap = null;

		try
		{
			// Try the configured asset folder first, then fall back to imgs/
			try{ 
				input = assets.open(assetDir + sprite.name);
			} catch (IOException e) {
				input = assets.open("imgs/" + sprite.name);
			}
			
			BufferedInputStream buffered = new BufferedInputStream(input, 8192);
			bitmap = BitmapFactory.decodeStream(buffered);
			buffered.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (input != null)
				input.close();
		}
		// A file in neither folder, or one that does not decode, reaches loadTexture as an
		// IOException, which leaves the sprite unloaded.
		if (bitmap == null)
			throw new IOException("cannot load " + sprite.name);
		return bitmap;
	}

	private boolean loadTexture(int index, GL10 gl){
		Sprite sprite;
		try{
			// An index outside the sprite array logs and returns false instead of throwing.
			sprite = sprites[index];
		} catch( Exception e) {
			e.printStackTrace();
			Log.d("error", "assureLoaded\r\n");
			return false;
		}
		// Each sprite uploads once; reloadAll clears the flag so the next bind uploads again.
		if (!sprite.loaded) {
			try {
				Bitmap bitmap = loadBitmap(resources.getAssets(), sprite);
				TextureParams params = sprite.texCoords;
				// The texture must be bound first, because the parameters and the image apply to
				// the bound texture.
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[index]);

				gl.glTexParameterx(GL10.GL_TEXTURE_2D,
						GL10.GL_TEXTURE_MIN_FILTER,
						params.minFilter);

				gl.glTexParameterx(GL10.GL_TEXTURE_2D,
						GL10.GL_TEXTURE_MAG_FILTER,
						params.magFilter);

				gl.glTexParameterx(GL10.GL_TEXTURE_2D,
						GL10.GL_TEXTURE_WRAP_S,
						params.wrapS);

				gl.glTexParameterx(GL10.GL_TEXTURE_2D,
						GL10.GL_TEXTURE_WRAP_T,
						params.wrapT);
				
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
				// Clears any pending GL error flag; the value is not checked.
				gl.glGetError();
				// texImage2D has copied the pixels into GL by now, so the bitmap can be freed.
				bitmap.recycle();
				sprite.loaded = true;

			} catch (IOException e) {
				e.printStackTrace();
				Log.d("error", sprite.name + "\r\n");
				return false;

			}
		}
		return true;
	}

	
	public final Sprite getSprite(int spriteId){
		return sprites[spriteId];
	}
	
	public final void bindTexture(int spriteId, GL10 gl){
		if (loadTexture(spriteId, gl)) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[spriteId]);
		}
	}
	
	public final void bindTexture(Sprite sprite, GL10 gl){
		if (loadTexture(sprite.index, gl)) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[sprite.index]);
		}
	}
	

	
	public final void reloadAll(GL10 gl) {
		int i = 0, n = sprites.length;
		
		while (i < n) {
			sprites[i].loaded = false;
			i++;
		}
		n = sprites.length;
		gl.glEnable(GL10.GL_TEXTURE_2D);
		// Frees all texture names and makes new ones; every sprite uploads again on its next bind.
		gl.glDeleteTextures(n, textureIds, 0);
		gl.glGenTextures(n, textureIds, 0);
	}

	protected final void setSprites(Sprite[] data) {
		int i = 0;
		int n = data.length;
		sprites = data;
		while (i < n) {
			// A sprite's index must equal its array position, because bindTexture(Sprite) finds
			// its texture name by it.
			data[i].index = i;
			i++;
		}
	}
	
	/**
	 * Returns false when the time budget runs out; a later call starts again at index 0 but skips
	 * sprites already uploaded. A sprite whose file fails to load is logged and stays unloaded,
	 * so true means every sprite was tried, not that every one was uploaded.
	 */
	public final boolean loadAll(GL10 gl){
		int index = 0, n = sprites.length;
		long startTime = System.nanoTime();
		
		while (index < n) {
			loadTexture(index, gl);
			
			// Budget is 1342177280 ns, about 1.34 s per call.
			if((System.nanoTime() - startTime) > 1342177280L){
				return false;
			}
			
			index++;
		}
		return true;
	}
}
