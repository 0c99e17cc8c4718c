/*
 * Draws a sprite's frame mesh with OpenGL ES 1.x and steps its motion each update. draw takes a
 * plain path built from position, rotation and scale, with an optional local offset and linked
 * mesh. When customMatrix is set it takes a split path instead, drawing frame.buffers[0] and [1]
 * as two halves under matrixDouble. update counts delay down, then moves the sprite and drives the
 * angles and offsets the split path reads. onRecycled restores defaults for reuse, and subclasses
 * replace computeBounds and collide.
 */
package com.galvarix.kungfu.ex.sprite;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import com.galvarix.collision.CollisionChecker;
import com.galvarix.collision.Matrix4;
import com.galvarix.collision.Transform;
import com.galvarix.collision.Vec3;
import com.galvarix.engine.graphics.Event;
import com.galvarix.engine.particle.MatrixStack;
import com.galvarix.engine.render.SpriteTransform;
import com.galvarix.kungfu.ex.effects.CollisionInfo;

/**
 * Location is held in x/y/z and is what draw translates by. speedX/Y/Z act as per-step
 * rates that update adds to it.
 */
public class Sprite extends SpriteTransform {
	/**
	 * Extra offset and scale applied inside the frame's scale on the plain draw path. The extra
	 * matrix push is skipped when they are 0, 0, 0 and 1.
	 */
	public float localX;
	public float localY;
	public float localZ;
	public float localScale = 1.0f;
	public Sprite parent;
	/**
	 * Must be set before draw runs on a drawable, unhidden sprite, because draw reads it with no
	 * null check.
	 */
	public SpriteFrame frame;
	public boolean visible;
	public boolean reversed;
	/**
	 * While positive, update only subtracts the step from it. Example: delay 5 with steps of 2
	 * reaches -1 on the third call, and the sprite first moves on the fourth.
	 */
	public float delay;
	public float elapsed;
	public Sprite linked;
	public SpriteBounds bounds;
	public int spriteIndex;
	/** Marks a hidden companion (the overlay of another sprite's frame). */
	public boolean companion;
	public boolean halfBDrawable;
	public boolean halfADrawable;
	public boolean passCEnabled;

	/**
	 * Each autoMove step multiplies localScale by this value. update switches it between 0.98 and
	 * 1.02 as localScale leaves the range 1.5 to 3.2.
	 */
	public float scaleStep = 1.01f;
	public float lifetime = 5000;

	public boolean autoMove;

	public int mode;

	private float autoTimer = 0;

	private Random random = new Random();

	public float velocityX, velocityY;

	public boolean drawable;
	public float offsetX;
	public float offsetY;
	public float scale;
	/**
	 * Sixteen values in column order, with indices 0 to 3 forming the first column, that the split
	 * path loads into the matrix stack. matrix is the float copy handed to GL, and draw and
	 * copyMatrix overwrite it.
	 */
	public double[] matrixDouble;
	public float[] matrix;
	public boolean moving;
	public boolean integrating;
	public boolean customMatrix;
	public int state;
	public float cutAngle;
	public Vec3 upVector;
	public Vec3 rotationAxis;
	public Vec3 axisA, axisB;
	public int counter;
	public float rotation;
	/**
	 * Added to the Y speed on each update step, multiplied by the step length.
	 */
	public float friction;
	public float angleA;
	public float angleB;
	public float angularVelocity;
	public float angleRateA, angleRateB;
	public float baseScale;
	public int frameIndex;
	public boolean hidden;

	public Sprite() {
		rotation = 0.0f;
		angleA = 1.0f;
		angleB = 2.0f;
		angularVelocity = 0.0f;
		angleRateA = angleRateB = 0.0f;
		baseScale = 1.0f;
		friction = 0.5f;
		moving = false;
		integrating = false;
		customMatrix = false;
		state = 0;
		reversed = false;
		visible = true;
		drawable = true;
		halfADrawable = halfBDrawable = true;
		cutAngle = 0;

		matrixDouble = null;
		matrix = null;
		upVector = null;
		rotationAxis = axisA = axisB = null;
		frame = null;
		delay = 0.0f;
		elapsed = 0.0f;
		bounds = null;
		counter = 0;
		scale = 1.0f;

		upVector = new Vec3(0.0, 1.0, 0.0);
		rotationAxis = new Vec3(0.0, 1.0, 0.0);
		axisA = new Vec3(0.0, 0.0, 1.0);
		axisB = new Vec3(0.0, 0.0, 1.0);

		matrixDouble = new double[16];
		matrix = new float[16];

		bounds = new SpriteBounds(this);
		{
			state = 0;
			scale = 1.0f;
			linked = null;
			parent = null;
			hidden = false;
			passCEnabled = false;
			autoMove = false;
			lifetime = 5000;
			mode = 0;
			autoTimer = 0;
		}
	}

	/**
	 * Draws indexCount vertices as triangles, taking 2 floats per texture coordinate from
	 * texCoordBuffer and 3 floats per vertex from vertexBuffer. A count of 36 draws 12 triangles.
	 */
	protected static void drawMesh(int textureIndex, MeshData buffer, Event event) {
		GL10 drawContext = event.gl;
		event.bindTexture(textureIndex);
		drawContext.glTexCoordPointer(2, GL10.GL_FLOAT, 0, buffer.texCoordBuffer);
		drawContext.glVertexPointer(3, GL10.GL_FLOAT, 0, buffer.vertexBuffer);
		drawContext.glDrawArrays(GL10.GL_TRIANGLES, 0, buffer.indexCount);
	}

	private static void drawSecondPass(SpriteFrame frame, Event event) {
		drawMesh(frame.textureIndex, frame.buffers[1], event);
	}

	private static void drawFirstPass(SpriteFrame frame, Event event) {
		drawMesh(frame.textureIndex, frame.buffers[0], event);
	}

	/**
	 * Resets state so a pooled sprite can be reused, and marks bounds dirty so they are computed
	 * again. rotation, the pass angles and their rates, angularVelocity, friction, localX/Y/Z, z
	 * and the Z speed keep their old values.
	 */
	@Override
	public final void onRecycled() {
		reversed = false;
		visible = true;
		drawable = true;
		halfADrawable = halfBDrawable = true;
		customMatrix = false;
		delay = 0.0f;
		frame = null;
		frameIndex = -1;
		elapsed = 0.0f;
		{
			bounds.dirty = true;
			scale = 1.0f;
			state = 0;
			moving = false;
			integrating = false;
			hidden = false;
			linked = null;
			autoMove = false;
			lifetime = 5000;
			mode = 0;
			localScale = 1.0f;
			setX(0.0f);
			setY(0.0f);
			setSpeedX(0.0f);
			setSpeedY(0.0f);
		}
		velocityX = velocityY = 0.0f;
		offsetX = offsetY = 0.0f;
		autoTimer = 0;
	}

	/**
	 * Sets the speeds and friction and turns moving on so update integrates them; this variant
	 * zeroes the Z speed.
	 */
	public final void setPositionSpeed(float speedX, float speedY, float friction2) {
		setSpeedX(speedX);
		setSpeedY(speedY);
		setSpeedZ(0.0F);
		friction = friction2;
		this.moving = true;
	}

	public final void setPositionSpeedZ(float speedX, float speedY, float speedZ,
			float friction2) {
		setSpeedX(speedX);
		setSpeedY(speedY);
		setSpeedZ(speedZ);
		friction = friction2;
		this.moving = true;
	}

	public void computeBounds(MatrixStack matrixstack, Vec3 vec3, Vec3 projected) {
		bounds.dirty = false;
	}

	public void draw(Event event, MatrixStack matrixstack) {
		GL10 gl = event.gl;

		if (drawable && hidden == false) {
			SpriteFrame frame = this.frame;
			if (frame.disabled == false) {

				// The plain path translates, then rotates, then scales by frame.scale * scale, so
				// localX/Y/Z are in scaled, rotated units. Example: frame scale 2, scale 1.5 and
				// localX 1 move the mesh 3 units along the rotated X axis.
				if (customMatrix == false) {
					// Push current ModelView state
					gl.glPushMatrix();
					{
						// Set position and orientation
						gl.glTranslatef(getX(), getY(), getZ());
						gl.glRotatef(rotation, (float) rotationAxis.x, (float) rotationAxis.y, (float) rotationAxis.z);

						float scale1 = frame.scale * scale;
						gl.glScalef(scale1, scale1, scale1);

						if (localX != 0 || localY != 0 || localZ != 0
								|| localScale != 1.0f) {
							gl.glPushMatrix();
							{
								gl.glTranslatef(localX, localY, localZ);
								gl.glScalef(localScale, localScale, localScale);
								drawMesh(frame.textureIndex, frame.buffer, event);
							}
							gl.glPopMatrix();
						} else {
							drawMesh(frame.textureIndex, frame.buffer, event);
						}

						// Draw linked model, if any
						if (linked != null) {
							gl.glPushMatrix();
							// The linked sprite's mesh is placed by this frame's offset and
							// sizeFactor, inside the same scale, and drawn with its own texture.
							gl.glTranslatef(frame.offsetX, frame.offsetY, frame.offsetZ);
							gl.glScalef(frame.sizeFactor, frame.sizeFactor, frame.sizeFactor);
							drawMesh(linked.frame.textureIndex, linked.frame.buffer, event);
							gl.glPopMatrix();
						}
					}
					gl.glPopMatrix();
				} else {
					// The split path uses position and matrixDouble and leaves rotation, the local
					// offset and linked unused. Each half adds its own rotation on top of
					// matrixDouble.
					float offX = this.offsetX;
					float offY = this.offsetY;

					MatrixStack stack = matrixstack;
					stack.loadIdentity();
					Matrix4 matrix = stack.getMatrix();

					double[] fourceA = matrixDouble;

					// Copies matrixDouble into the stack's current matrix, with index 4 * column +
					// row.
					matrix.m00 = fourceA[0x0];
					matrix.m10 = fourceA[0x1];
					matrix.m20 = fourceA[0x2];
					matrix.m30 = fourceA[0x3];

					matrix.m01 = fourceA[0x4];
					matrix.m11 = fourceA[0x5];
					matrix.m21 = fourceA[0x6];
					matrix.m31 = fourceA[0x7];

					matrix.m02 = fourceA[0x8];
					matrix.m12 = fourceA[0x9];
					matrix.m22 = fourceA[0xa];
					matrix.m32 = fourceA[0xb];

					matrix.m03 = fourceA[0xc];
					matrix.m13 = fourceA[0xd];
					matrix.m23 = fourceA[0xe];
					matrix.m33 = fourceA[0xf];

					gl.glPushMatrix();
					gl.glTranslatef(getX(), getY(), getZ());
					float scale1 = frame.scale * scale;

					// The offsets grow with scale but not with frame.scale. Example: offsetX 4 and
					// scale 2 put half B at +8 and half A at -8 along X. The shift is applied
					// before the matrix, so it is not rotated.
					offX = offX * scale;
					offY = offY * scale;

					// The passes mirror each other. Half B shifts by +offset and rotates angleB
					// about axisB, half A by -offset and rotates angleA about axisA. reversed
					// swaps which of frame.buffers[0] and [1] each pass draws, so buffers needs
					// two entries. push and pop keep one pass's rotation out of the other.
					if (halfBDrawable) {
						stack = matrixstack;
						stack.push();
						stack.rotate(angleB, axisB);
						matrix = stack.getMatrix();

						float target[] = this.matrix;

						Matrix4.toFloatArray(matrix, target);
						gl.glPushMatrix();

						gl.glTranslatef(+offX, +offY, 0);
						gl.glMultMatrixf(this.matrix, 0);

						gl.glScalef(scale1, scale1, scale1);

						if (reversed == false) {
							drawFirstPass(frame, event);
						} else {
							drawSecondPass(frame, event);
						}
						gl.glPopMatrix();
						stack.pop();
					}

					if (halfADrawable) {
						stack = matrixstack;
						stack.push();
						stack.rotate(angleA, axisA);
						matrix = stack.getMatrix();
						Matrix4.toFloatArray(matrix, this.matrix);
						gl.glPushMatrix();
						gl.glTranslatef(-offX, -offY, 0);
						gl.glMultMatrixf(this.matrix, 0);
						gl.glScalef(scale1, scale1, scale1);

						if (reversed == false) {
							drawSecondPass(frame, event);
						} else {
							drawFirstPass(frame, event);
						}
						gl.glPopMatrix();
						stack.pop();
					}
					gl.glPopMatrix();
				}
			}
		}
	}

	public boolean collide(CollisionChecker collisionchecker,
			Transform transform, CollisionInfo collisioninfo,
			Transform other) {
		return false;
	}

	public void update(float f) {

		if (delay <= 0.0f) {
			if (moving) {
				{
					// autoMove changes textureIndex on the frame object itself, cycling through 79
					// to 82 each time autoTimer passes 10. This branch never changes x.
					if (autoMove) {
						autoTimer += f;
						if (autoTimer > 10) {
							autoTimer = 0;
							frame.textureIndex++;
							if (frame.textureIndex > 82)
								frame.textureIndex = 79;
						}
						float oldY = getSpeedY();
						float newY = oldY + friction * f;
						// Inside -50 to 100 the vertical speed and friction are zeroed, so the
						// sprite holds that height. Outside that range y moves as in the plain
						// branch.
						if (getY() > -50 && getY() < 100) {
							setSpeedY(0);
							friction = 0;
						} else {
							setY(getY() + (oldY + newY) / 2 * f);
							setSpeedY(newY);
						}
						// change flight altitude
						setZ(getZ() + getSpeedZ() * f);
						// localScale grows or shrinks by scaleStep on every step and turns round
						// after passing 3.2 or dropping below 1.5.
						localScale *= scaleStep;
						if (localScale > 3.2f) {
							// keep within some bounds
							scaleStep = 0.98f;
						} else if (localScale < 1.5)
							scaleStep = 1.02f;

						lifetime -= f;

						// Past plus or minus 18, a new random angular speed of magnitude 1 to 5
						// points back toward zero, so rotation swings within about that range.
						if (rotation > 18) {
							angularVelocity = -1 - random.nextFloat() * 1 * 4;
						}
						if (rotation < -18) {
							angularVelocity = 1 + random.nextFloat() * 4;
						}

						rotation += angularVelocity * f;
					} else {
						// update position
						setX(getX() + getSpeedX() * f);
						rotation += angularVelocity * f;
						// y moves by the mean of the old and new Y speeds. Example: speed 0,
						// friction 0.5 and step 2 give a new speed of 1 and move y by 1.
						float oldY = getSpeedY();
						float newY = oldY + friction * f;
						setY(getY() + (oldY + newY) / 2 * f);
						setSpeedY(newY);
						// change flight altitude
						setZ(getZ() + getSpeedZ() * f);
					}
				}
			}
			// angleA and angleB are the pass rotation angles in draw, and offsetX/Y set the pass
			// separation.
			if (integrating) {
				angleA += angleRateA * f;
				angleB += angleRateB * f;
				// update position
				offsetX += velocityX * f;
				offsetY += velocityY * f;
			}
		} else {
			delay -= f;
		}
	}

	public boolean isAnimated() {
		return false;
	}

	/**
	 * Fills matrix with matrixDouble converted to floats; the constructor creates both arrays with
	 * 16 entries.
	 */
	public final void copyMatrix() {
		for (int i = 0, count = matrixDouble.length; i < count; ++i)
			matrix[i] = (float) matrixDouble[i];
	}

}
