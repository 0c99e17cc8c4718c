/*
 * Describes a textured quad as four vertices in a 12-float array and four texture pairs, drawn as
 * two triangles. applyFrame and setSize rewrite those arrays and mark them dirty, setAnchor
 * offsets the quad, and draw calls uploadVertices before drawing so subclasses can first copy the
 * arrays into the GL buffers.
 */
package com.galvarix.render.sprite;

import com.galvarix.engine.graphics.Event;
import com.galvarix.engine.render.Sprite;
import com.galvarix.engine.util.BufferUtil;

import javax.microedition.khronos.opengles.GL10;

/**
 * Shape
 * 
 * Base class for basic, non-collidable shapes.
 */
public abstract class Shape extends Drawable {

	// Shared
	protected static float[] defaultTexCoords 
	= { 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f };
	
	/**
	 * Two triangles over the four corners, 0-1-3 and 1-2-3, sharing the 1-3 diagonal.
	 */
	protected static short[] defaultIndices = {0, 1, 3, 1, 2, 3};

	protected static float[] defaultColors =
	{ 1.0f, 1.0f, 1.0f, 1.0f,	1.0f, 1.0f, 1.0f, 1.0f,	
	  1.0f, 1.0f, 1.0f, 1.0f,	1.0f, 1.0f, 1.0f, 1.0f, } ;

	
	// Instance
	public float[] vertices		= null;
	public float[] texCoords   	= null;
	
	protected float frameWidth	= 0;
	protected float frameHeight	= 0;
	
	public Shape() {
		vertices		= null;
		texCoords   	= null;
		
		frameWidth	= 0;
		frameHeight	= 0;
		
		vertices     = new float[12];
		texCoords    = new float[8];
	
		indexCount = 6;
	}
	
	/**
	 * Sizes the buffers for count quads, at 32, 48 and 12 bytes per quad.
	 */
	public final void allocate(int count) {
		texCoordBuffer = BufferUtil.allocate( 32 * count );
		vertexBuffer = BufferUtil.allocate( 48 * count );
		indexBuffer = BufferUtil.allocate( 12 * count );
	}
	
	@Override
	public void draw( Event event ) 
	{
		if( !visible ) return;
		
		uploadVertices();
		
		GL10 gl = event.gl;

		boolean lighted = false;
		if( brightness != 1.0f ) {
			lighted = true;
			gl.glColor4f( brightness, brightness, brightness, brightness );
		}
	
		event.bindSprite( data );

		gl.glPushMatrix();

		gl.glTranslatef(translateX, translateY, translateZ);
		if( scale != 1.0f )
			gl.glScalef( scale, scale, scale );
		if( rotation != 0.0f )
			gl.glRotatef( rotation, 0.0f, 0.0f, 1.0f );
		gl.glTranslatef(posX, posY, 0.0f);

		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer); 

		gl.glDrawElements(GL10.GL_TRIANGLES, indexCount, 
				GL10.GL_UNSIGNED_SHORT, indexBuffer);

		gl.glPopMatrix();
		
		if( lighted ) {
			gl.glColor4f(1f, 1f, 1f, 1f);	
		}

	}

	public final void applyFrame(Sprite sprite) {
		this.data = sprite;
		this.frameWidth = sprite.uScale;
		this.frameHeight = sprite.vScale;
		float scaleU = this.frameWidth;
		// Corner texture pairs run (0,0), (0,V), (U,V), (U,0) for vertices 0 to 3, where U and V
		// are the sprite's uScale and vScale.
		this.texCoords[2] = 0.0f;
		this.texCoords[0] = 0.0f;
		this.texCoords[6] = scaleU;
		this.texCoords[4] = scaleU;
		float scaleV = this.frameHeight;
		this.texCoords[7] = 0.0f;
		this.texCoords[1] = 0.0f;
		this.texCoords[5] = scaleV;
		this.texCoords[3] = scaleV;
		this.dirty = true;
	}

	@Override
	public final float getWidth() {
		return this.width;
	}

	// Offsets the quad by the given fractions of its size.
	public void setAnchor(float x, float y) {
		// posX scales height and posY scales width, matching setSize, where x spans height; with
		// height 64, width 32 and alignCenter, the offset is (-32,-16), which centers the quad on
		// its origin.
		this.posX = this.height * x;
		this.posY = this.width * y;
	}

	@Override
	public final float getHeight() {
		return this.height;
	}

	protected final void setRangeX(float from, float to) {
		this.vertices[3] = from;
		this.vertices[0] = from;
		this.vertices[9] = to;
		this.vertices[6] = to;
	}

	public final void alignCenter() {
		this.setAnchor(-0.5F, -0.5F);
	}

	protected final void setRangeY(float from, float to) {
		this.vertices[10] = from;
		this.vertices[1] = from;
		this.vertices[7] = to;
		this.vertices[4] = to;
	}

	public final void alignOrigin() {
		this.setAnchor(0.0F, 0.0F);
	}

	public final void allocateBuffers() {
		this.texCoordBuffer = BufferUtil.allocate(32);
		this.vertexBuffer = BufferUtil.allocate(48);
		this.indexBuffer = BufferUtil.allocate(12);
	}

	public final void setSize(float height, float width) {
		this.height = height;
		this.width = width;
		// Vertex 0 lands at (0,width), 1 at (0,0), 2 at (height,0) and 3 at (height,width), with z
		// left at 0.
		this.setRangeX(0.0F, height);
		this.setRangeY(width, 0.0F);
		this.dirty = true;
	}

	/**
	 * Does nothing here; BufferedSprite overrides it to copy the vertex array into its buffer.
	 */
	public void uploadVertices() {

	}
}
