/*
 * Draws a single background sprite built from resource sprite 57, sized once in the constructor
 * from the view metrics and drawn unchanged each frame.
 */
package com.galvarix.kungfu.ex.effects;

import com.galvarix.util.ScreenMetrics;
import com.galvarix.engine.render.Sprite;
import com.galvarix.engine.scene.Component;
import com.galvarix.engine.graphics.Event;
import com.galvarix.render.sprite.BufferedSprite;
import com.galvarix.kungfu.game.GameWorld;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public final class QuadRenderer extends Component {
    static float depth = 2200.0f;
    static float halfWidth = ScreenMetrics.viewWidth;
    static float halfHeight = ScreenMetrics.viewHeight;
    protected static float[] texCoords = new float[]{0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
    /**
     * Two triangles covering a rectangle from -2 × halfWidth to 2 × halfWidth and from -2 ×
     * halfHeight to 2 × halfHeight at z = -depth; halfWidth and halfHeight hold the full view
     * width and height, and texCoords lists the matching corner UVs.
     */
    protected static float[] vertices = new float[]{(-halfWidth) * 2.0f * 1.0f, (-halfHeight) * 2.0f * 1.0f, (-depth) * 1.0f, halfWidth * 2.0f * 1.0f, (-halfHeight) * 2.0f * 1.0f, (-depth) * 1.0f, halfWidth * 2.0f * 1.0f, halfHeight * 2.0f * 1.0f, (-depth) * 1.0f, halfWidth * 2.0f * 1.0f, halfHeight * 2.0f * 1.0f, (-depth) * 1.0f, (-halfWidth) * 2.0f * 1.0f, halfHeight * 2.0f * 1.0f, (-depth) * 1.0f, (-halfWidth) * 2.0f * 1.0f, (-halfHeight) * 2.0f * 1.0f, (-depth) * 1.0f};
    private BufferedSprite sprite = null;

    protected FloatBuffer vertexBuffer = null;
    protected ShortBuffer indexBuffer = null;
    protected FloatBuffer texBuffer = null;
    protected FloatBuffer colorBuffer = null;
    protected FloatBuffer normalBuffer = null;

    /**
     * Initialised after super(gameWorld) returns and before the constructor body runs, so the
     * width calculation below can read it.
     */
    Sprite textureInfo = game.resources2.getSprite(57);

    public QuadRenderer(GameWorld gameWorld) {
        super(gameWorld);
        // Scale the texture to the screen height, but never narrower than the screen
        float scaledWidth = (ScreenMetrics.viewHeight / textureInfo.width) * textureInfo.height;
        // Example: view height 480, texture width 512 and height 256 give 480 / 512 × 256 = 240,
        // which is raised to the view width if that is larger.
        if (scaledWidth < ScreenMetrics.viewWidth) {
            scaledWidth = ScreenMetrics.viewWidth;
        }
        this.sprite = new BufferedSprite(textureInfo, scaledWidth, ScreenMetrics.viewHeight);
    }

    public final void draw(Event event) {
        this.sprite.draw(event);
    }
}
