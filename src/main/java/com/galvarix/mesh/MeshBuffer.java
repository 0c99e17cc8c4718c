/*
 * Holds geometry arrays and native buffers for an indexed, textured triangle mesh; subclasses fill
 * them. draw binds the texture, points GL at two-component texture coordinates and three-component
 * vertices, and draws triangles from every index in indexBuffer.
 */
package com.galvarix.mesh;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

import com.galvarix.engine.graphics.Event;

public class MeshBuffer {
	protected boolean enabled = true;
	protected short[] indices = null;
	protected int indexCount = 0;
	protected int drawCount = 0;
	protected ShortBuffer indexBuffer = null;
	protected FloatBuffer normalBuffer = null;
	protected int texture = 0;
	protected float[] texCoords = null;
	protected FloatBuffer texCoordBuffer = null;
	protected int vertexCount = 0;
	protected float[] vertices = null;
	protected short nextVertex = 0;
	protected FloatBuffer vertexBuffer = null;
	

	public void draw( Event event ) {
		GL10 gl = event.gl;
		event.bindTexture(texture);
		gl.glPushMatrix();

		gl.glTexCoordPointer( 2, GL10.GL_FLOAT, 0, texCoordBuffer );

		gl.glVertexPointer( 3, GL10.GL_FLOAT, 0, vertexBuffer );
		// The count comes from capacity, not indexCount, so the whole index buffer is drawn.
		gl.glDrawElements( GL10.GL_TRIANGLES, indexBuffer.capacity(),GL10.GL_UNSIGNED_SHORT, indexBuffer );

		gl.glPopMatrix();
	}
}
