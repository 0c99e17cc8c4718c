/*
 * Draws the sprite with a GL texture name supplied by the caller instead of through Event.
 * Translation is applied first, then rotation if it is nonzero, then posX and posY, so the
 * position offset turns with the sprite.
 */
package com.galvarix.render.sprite;

import com.galvarix.engine.render.Sprite;

import javax.microedition.khronos.opengles.GL10;

public final class DirectTextureSprite extends BufferedSprite
{
  public DirectTextureSprite(Sprite sprite)
  {
    super(sprite);
  }

  public final void draw(GL10 gl, int texture) {
    uploadVertices();
    gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
    gl.glPushMatrix();

    gl.glTranslatef(translateX, translateY, translateZ);
    if (rotation != 0.0F) {
      gl.glRotatef(rotation, 0.0F, 0.0F, 1.0F);
    }
    gl.glTranslatef(posX, posY, 0.0F);
    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
    gl.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_SHORT, indexBuffer);
    gl.glPopMatrix();
  }
}
