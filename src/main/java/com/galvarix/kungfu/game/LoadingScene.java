/*
 * Draws the loading screen while the activity loads textures, then switches to the fallback scene.
 * The constructor chooses seven image paths by language and by the boolean flag, which selects
 * imgs_hdpi or imgs_ldpi for the background and logo. It then lays out one DirectTextureSprite per
 * image. loadTextures must run with a current GL context before drawing; it creates the textures
 * and sets resetPending, so the next onInput restarts the animation clock. Each later onInput
 * advances that clock, draws the scene and asks the activity for more textures.
 */
package com.galvarix.kungfu.game;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.galvarix.util.ScreenMetrics;
import com.galvarix.engine.graphics.Event;
import com.galvarix.engine.render.Sprite;
import com.galvarix.render.sprite.DirectTextureSprite;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

public final class LoadingScene extends KungfuScene {

    private float rotation = 0.0f;
    /**
     * Animation clock: grows by 0.15 for every 50 ms elapsed, so the rounded frame index changes
     * about every 333 ms.
     */
    private float frameTime = 0.0f;
    /**
     * Reset to the current time when resetPending is handled, so elapsed time is measured from
     * that point.
     */
    private long lastFrameTime = 0L;
    private long startTime = 0L;
    /**
     * Set by loadTextures and cleared by the next onInput, which zeroes the clock instead of
     * advancing it.
     */
    private boolean resetPending;
    /**
     * Chooses the imgs_zh images, which give three animation frames plus a slogan in slot 3,
     * instead of four English frames.
     */
    boolean isChinese;
    /**
     * GL texture names in the same order as images, filled by loadTextures.
     */
    private int[] textureIds;
    private DirectTextureSprite[] sprites;
    private static Sprite[] images;

    /**
     * bl true selects the hdpi background and logo, and false the ldpi ones. The constructor only
     * computes geometry; no texture exists until loadTextures runs.
     */
    public LoadingScene(KungfuActivity kungfuActivity, Boolean bl) {
        super(kungfuActivity, 11, kungfuActivity);
        this.isChinese = false;
        if (Locale.getDefault().getLanguage().equals("zh")) {
            this.isChinese = true;
        }
        Sprite[] arrsprite = new Sprite[7];
        if (this.isChinese) {
            arrsprite[0] = new Sprite("imgs/imgs_zh/loading_1.png", 64.0f, 32.0f, 64.0f, 32.0f);
            arrsprite[1] = new Sprite("imgs/imgs_zh/loading_2.png", 64.0f, 32.0f, 64.0f, 32.0f);
            arrsprite[2] = new Sprite("imgs/imgs_zh/loading_3.png", 64.0f, 32.0f, 64.0f, 32.0f);
            arrsprite[3] = new Sprite("imgs/imgs_zh/slogan.png", 512.0f, 128.0f, 512.0f, 128.0f);
        } else {
            arrsprite[0] = new Sprite("imgs/imgs_en/loading_0.png", 512.0f, 128.0f, 512.0f, 128.0f);
            arrsprite[1] = new Sprite("imgs/imgs_en/loading_1.png", 512.0f, 128.0f, 512.0f, 128.0f);
            arrsprite[2] = new Sprite("imgs/imgs_en/loading_2.png", 512.0f, 128.0f, 512.0f, 128.0f);
            arrsprite[3] = new Sprite("imgs/imgs_en/loading_3.png", 512.0f, 128.0f, 512.0f, 128.0f);
        }
        if (bl.booleanValue()) {
            arrsprite[4] = new Sprite("imgs_hdpi/game_loading.jpg", 533.33276f, 319.99966f, 682.66595f, 341.33298f);
            if (this.isChinese) {
                arrsprite[5] = new Sprite("imgs_hdpi/imgs_zh/logo.png", 512.0f, 256.0f, 512.0f, 256.0f);
            } else {
                arrsprite[5] = new Sprite("imgs_hdpi/imgs_en/logo.png", 512.0f, 256.0f, 512.0f, 256.0f);
            }
        } else {
            arrsprite[4] = new Sprite("imgs_ldpi/game_loading.jpg", 480.0f, 320.0f, 512.0f, 512.0f);
            if (this.isChinese) {
                arrsprite[5] = new Sprite("imgs_ldpi/imgs_zh/logo.png", 252.0f, 150.0f, 256.0f, 256.0f);
            } else {
                arrsprite[5] = new Sprite("imgs_ldpi/imgs_en/logo.png", 252.0f, 150.0f, 256.0f, 256.0f);
            }
        }
        arrsprite[6] = new Sprite("imgs/copyright.png", 512.0f, 32.0f, 512.0f, 32.0f);
        LoadingScene.images = arrsprite;
        this.activity = kungfuActivity;
        this.textureIds = new int[LoadingScene.images.length];
        this.sprites = new DirectTextureSprite[LoadingScene.images.length];
        for (int i = 0; i < LoadingScene.images.length; ++i) {
            this.sprites[i] = new DirectTextureSprite(LoadingScene.images[i]);
        }
        // With bl true, the logo is scaled to two thirds and placed relative to the activity's
        // centerX. With bl false, it keeps its size at the fixed offset (-2, 43).
        if (bl.booleanValue()) {
            this.sprites[5].setSize(this.sprites[5].getHeight() * 2.0f / 3.0f, this.sprites[5].getWidth() * 2.0f / 3.0f);
            this.sprites[5].setTranslation(kungfuActivity.centerX - this.sprites[5].getHeight() / 3.0f - 25.0f, 20.0f + this.sprites[5].getWidth() / 3.0f);
        } else {
            this.sprites[5].setTranslation(-2.0f, 43.0f);
        }
        float f = ScreenMetrics.viewWidth < this.sprites[6].getHeight() ? ScreenMetrics.viewWidth : this.sprites[6].getHeight();
        this.sprites[6].setSize(f, this.sprites[6].getWidth());
        this.sprites[6].setTranslation(5.0f, - kungfuActivity.centerY + this.sprites[6].getWidth());
        this.sprites[6].alignCenter();
        this.sprites[6].uploadVertices();
        // Keeps the background's aspect ratio against viewHeight. For example, viewHeight 800 with an image
        // 480 wide and 320 tall gives 800 / 480 * 320 ≈ 533.3. The result is then raised to at
        // least viewWidth.
        f = ScreenMetrics.viewHeight / LoadingScene.images[4].width * LoadingScene.images[4].height;
        f = f < ScreenMetrics.viewWidth ? ScreenMetrics.viewWidth : f;
        this.sprites[4].setSize(f, this.sprites[4].getWidth());
        this.sprites[4].uploadVertices();
        this.sprites[4].alignCenter();
        float f2;
        float f3;
        float f4;
        // f4 and f2 are the translation and f3 the scale factor applied to frames 0 to 2 by the
        // loop below. Chinese uses 60, 1.3 and a position derived from centerX; English uses 0,
        // 0.8 and a quarter of the frame's getHeight value to the left.
        if (this.isChinese) {
            f4 = 60.0f;
            f3 = 1.3f;
            f2 = kungfuActivity.centerX - this.sprites[0].getHeight() - 100.0f;
            if (ScreenMetrics.viewWidth < this.sprites[3].getHeight()) {
                f = ScreenMetrics.viewWidth;
            } else {
                f = this.sprites[3].getHeight();
            }
            this.sprites[3].setSize(f, this.sprites[3].getWidth());
            this.sprites[3].setTranslation(- this.sprites[3].getHeight() / 2.0f + 50.0f, 30.0f);
            this.sprites[3].setAnchor(0.0f, -0.5f);
            this.sprites[3].uploadVertices();
        } else {
            f4 = 0.0f;
            f3 = 0.8f;
            f2 = - this.sprites[0].getHeight() / 4.0f;
            this.sprites[3].setTranslation(f2, 0.0f);
            // In English, slot 3 is a fourth frame, and the loop below only reaches 0 to 2, so the
            // same 0.8 scale is applied here.
            this.sprites[3].setSize(this.sprites[3].getHeight() * 0.8f, this.sprites[3].getWidth() * 0.8f);
            this.sprites[3].setAnchor(0.0f, -0.5f);
        }
        for (int i = 0; i < 3; ++i) {
            this.sprites[i].setTranslation(f2, f4);
            this.sprites[i].setSize(this.sprites[i].getHeight() * f3, this.sprites[i].getWidth() * f3);
            this.sprites[i].setAnchor(0.0f, -0.5f);
        }
    }

    /**
     * Called once per frame with the GL context in event.gl. It advances or resets the clock,
     * draws, and then lets the activity load another batch of textures.
     */
    @Override
    public final void onInput(Event event) {
        if (!this.resetPending) {
            // Adding l back to lastFrameTime, rather than reading nanoTime again, leaves no time
            // uncounted between frames. For example, l of 100,000,000 ns adds 0.3 to frameTime.
            long l = System.nanoTime() - this.lastFrameTime;
            this.frameTime = this.frameTime + 0.15f * ((float)l / 5.0E7f);
            this.rotation = this.rotation + 15.0f * ((float)l / 5.0E7f);
            this.lastFrameTime += l;
        } else {
            // First frame after loadTextures: restarting the clock here keeps the upload time out
            // of the animation.
            this.frameTime = 0.0f;
            this.rotation = 0.0f;
            this.lastFrameTime = System.nanoTime();
            this.resetPending = false;
            this.startTime = System.nanoTime();
        }
        this.sprites[4].draw(event.gl, this.textureIds[4]);
        this.sprites[5].draw(event.gl, this.textureIds[5]);
        this.sprites[6].draw(event.gl, this.textureIds[6]);
        GL10 gL10 = event.gl;
        gL10.glPushMatrix();
        gL10.glTranslatef(0.0f, -80.0f, 0.0f);
        // Rounded and clamped at zero, then wrapped. frameTime 4.6 rounds to 5, which gives frame
        // 2 in Chinese (5 % 3) and frame 1 in English (5 % 4).
        int n = Math.round(this.frameTime);
        if (n < 0) {
            n = 0;
        }
        if (this.isChinese) {
            n %= 3;
            this.sprites[3].draw(event.gl, this.textureIds[3]);
        } else {
            n %= 4;
        }
        this.sprites[n].draw(event.gl, this.textureIds[n]);
        gL10.glPopMatrix();
        // The listener is told to switch to the fallback scene once the activity reports every
        // texture loaded (loadNextTextures loads them a time slice each frame). Until then this scene
        // keeps drawing.
        if (this.activity.loadNextTextures()) {
            this.listener.onSceneChange(this, this.fallback);
        }
    }

    /**
     * Generates one texture name per image, then decodes and uploads each image from the assets.
     * If a bitmap fails to load, its texture name is left without an image and the loop goes on.
     * Each bitmap is recycled straight after upload, since texImage2D has already copied its
     * pixels.
     */
    public final void loadTextures(GL10 gl, Resources resources) {
        AssetManager assetManager = resources.getAssets();
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glGenTextures(LoadingScene.images.length, this.textureIds, 0);
        for (int i = 0; i < LoadingScene.images.length; ++i) {
            Bitmap bitmap = LoadingScene.loadBitmap(assetManager, LoadingScene.images[i].name);
            if (bitmap != null) {
                gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureIds[i]);
                gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
                gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
                bitmap.recycle();
            }
        }
        // Reads and discards any pending GL error flag, so a later error check does not report it.
        gl.glGetError();
        this.frameTime = 0.0f;
        // Makes the next onInput restart the animation clock.
        this.resetPending = true;
    }

    /**
     * Returns null when the asset cannot be opened or decoded; exceptions are printed, not
     * rethrown. The stream is read through an 8192-byte buffer.
     */
    private static Bitmap loadBitmap(AssetManager assetManager, String path) {
        Bitmap bitmap = null;
        try {
            InputStream inputStream = assetManager.open(path);
            bitmap = BitmapFactory.decodeStream(new BufferedInputStream(inputStream, 8192));
            inputStream.close();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        return bitmap;
    }
}
