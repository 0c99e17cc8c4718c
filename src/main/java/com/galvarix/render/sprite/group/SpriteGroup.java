/*
 * Holds a set of buffered sprites but draws only one of them, children[currentIndex + startIndex],
 * under the group's own translation, scale and rotation. Both constructors start with startIndex 0
 * and set totalCount and visibleCount to the child count; the second builds each child from an int
 * passed through GameTextures.getSprite.
 */
package com.galvarix.render.sprite.group;

import com.galvarix.engine.graphics.Event;
import com.galvarix.render.sprite.BufferedSprite;
import com.galvarix.render.sprite.Transformable;
import com.galvarix.kungfu.game.GameTextures;

import javax.microedition.khronos.opengles.GL10;

public class SpriteGroup extends Transformable
{
    public BufferedSprite[] children = null;
    public int currentIndex = 0;
    protected int totalCount = 0;
    public int startIndex = 0;
    public int visibleCount = 0;

    public SpriteGroup(BufferedSprite[] sprites)
    {
	children = sprites;
	startIndex = 0;
	int i = children.length;
	totalCount = i;
	visibleCount = i;
    }
    
    public SpriteGroup(GameTextures gt, int[] textures)
    {
	BufferedSprite[] children2 = new BufferedSprite[textures.length];
	for (int i = 0; i < children2.length; i++)
		children2[i] = new BufferedSprite(gt.getSprite(textures[i]));
	children = children2;
	startIndex = 0;
	int i = children.length;
	totalCount = i;
	visibleCount = i;
    }

    public final void layoutChildren()
    {
	// visibleCount works here as an exclusive end index, not as a count past startIndex.
	for (int i = startIndex; i < visibleCount; i++) 
		children[i].setAnchor(-0.5f, -0.55F);
    }

    public void draw(Event evt)
    {
      int k = currentIndex;
      GL10 gl = evt.gl;
      gl.glPushMatrix();
      gl.glTranslatef(translateX, translateY, 0.0F);
      if (scale != 1.0F)
      	gl.glScalef(scale, scale, scale);
      if (rotation != 0.0F) 
      	gl.glRotatef(rotation, 0.0F, 0.0F, 1.0F);
      // currentIndex counts from startIndex, and the sum must stay below children.length.
      children[(k + startIndex)].draw(evt);
      gl.glPopMatrix();
    }

    public final int getTotalCount()
    {
      return totalCount;
    }

    @Override
    public final void setTranslation(float x, float y)
    {
      translateX = x;
      translateY = y;
    }
}
