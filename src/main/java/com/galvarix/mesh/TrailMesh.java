/*
 * Builds a textured ribbon for a moving trail. addWedge starts it at an apex, each addSegment adds
 * a left and right edge vertex plus two triangles joining them to the previous pair, and addTip
 * closes it with a point. Vertices, texture coordinates and indices collect in arrays; upload
 * copies them into the native buffers, and draw renders only indexCount indices. reset empties the
 * arrays for reuse, after which addWedge must come first, because the other two methods join to
 * leftVertex and rightVertex.
 */
package com.galvarix.mesh;

import android.util.FloatMath;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

import com.galvarix.engine.util.BufferUtil;
import com.galvarix.engine.graphics.Event;

public final class TrailMesh extends MeshBuffer {
	protected float lastAngle = 0.f;
	protected short leftVertex = -1;
	protected short rightVertex = -1;
	protected int indexLimit = -1;

	public TrailMesh() {
		texture = 103;
		vertexBuffer = BufferUtil.allocateFloatBuffer(414);
		vertexBuffer.position(0);
		
		texCoordBuffer = BufferUtil.allocateFloatBuffer(276);
		texCoordBuffer.position(0);

		// 828 bytes hold 414 shorts, matching the size of the indices array.
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(828);
		byteBuf.order(ByteOrder.nativeOrder());
		indexBuffer = byteBuf.asShortBuffer();
		indexBuffer.position(0);
		
		vertices = new float[414];
		texCoords = new float[276]/* 138 ---2*/;
		indices = new short[414];
		indexLimit = 138;
	}


	private short addVertex( float x, float y, float u, float v ) {
		// Positions are indexed by nextVertex and texture coordinates by vertexCount. Both rise
		// together and are reset together, so they stay equal.
		int c = nextVertex * 3;
		vertices[c++] = x;
		vertices[c++] = y;
		vertices[c++] = 0;

		c = vertexCount * 2;
		texCoords[c++] = u;
		texCoords[c] = v;
		vertexCount++;
		return nextVertex++;
	}

	private void addTriangle( short vA, short vB, short vC ) {
		int c = indexCount;
		indices[c++] = vA;
		indices[c++] = vB;
		indices[c] = vC;
		indexCount += 3;
	}


	public final void reset() {
		leftVertex = rightVertex = -1;
		lastAngle = 0.f;
		vertexCount = nextVertex = 0;
		indexCount = 0;
	}

	public final void addTip( float x, float y, float dist ) {
		short top = addVertex( x, y, 0.5f, dist );
		addTriangle( rightVertex, top, leftVertex );
	}


	public final void addSegment( float x, float y, float angle, float segmentWidth, float dist ) {
		float cosAngle = FloatMath.cos( angle );
		float sinAngle = FloatMath.sin( angle );
		float hX = segmentWidth * cosAngle;
		float hY = segmentWidth * sinAngle;
		short newL = addVertex( x + hX, y + hY, 1.f, dist );
		short newR = addVertex( x - hX, y - hY, 0.f, dist );

		// wrap the turn angle into (-PI, PI]
		float delta = angle - lastAngle;
		if( delta > Math.PI )
			delta -= 2 * Math.PI;
		else if( delta <= -Math.PI )
			delta += 2 * Math.PI;

		// A turn sharper than PI/2 joins the previous pair in the opposite order, changing which
		// old vertex each new triangle uses.
		if( Math.abs( delta ) > Math.PI / 2 ) {
			addTriangle( leftVertex, newL, rightVertex );
			addTriangle( rightVertex, newL, newR );
		} else {
			addTriangle( rightVertex, newL, leftVertex );
			addTriangle( leftVertex, newL, newR );
		}

		//update history
		leftVertex = newR;
		rightVertex = newL;
		lastAngle = angle;
	}


	public final void addWedge( float x, float y, float angle, float dist, float offset, float vDist ) {
		float cosA = FloatMath.cos( angle );
		float sinA = FloatMath.sin( angle );
		// The apex is offset sideways from (x, y), perpendicular to the angle direction, with v =
		// 0. The two base vertices sit dist along that direction, with v = vDist.
		short vA = addVertex( x + sinA * offset, y - cosA * offset, 0.5f, 0.f );
		float hx = dist * cosA;
		float hy = dist * sinA;
		rightVertex = addVertex( x + hx, y + hy, 1.f, vDist );
		leftVertex = addVertex( x - hx, y - hy, 0.f, vDist );
		addTriangle( vA, rightVertex, leftVertex );
		lastAngle = angle;
	}

	public final void setTexture( int textureId ){
		texture = textureId;
	}


	@Override
	public final void draw( Event event ) {
		GL10 gl = event.gl;
		event.bindTexture(texture);
		gl.glPushMatrix();
		gl.glTexCoordPointer( 2, GL10.GL_FLOAT, 0, texCoordBuffer );
		gl.glVertexPointer( 3, GL10.GL_FLOAT, 0, vertexBuffer );
		gl.glDrawElements( GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_SHORT, indexBuffer );

		gl.glPopMatrix();
	}


	public final void upload() {
		// Each buffer is rewound to 0 after its put so that GL reads from the start.
		vertexBuffer.put( vertices, 0, nextVertex * 3 );
		vertexBuffer.position( 0 );
		
		
		texCoordBuffer.put( texCoords, 0, vertexCount * 2 );
		texCoordBuffer.position( 0 );
		
		indexBuffer.put( indices, 0, indexCount );
		indexBuffer.position( 0 );
	}
}
