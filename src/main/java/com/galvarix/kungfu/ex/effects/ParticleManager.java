/*
 * Runs the particle sprites of the game: it spawns them from four object pools, moves and culls
 * them each update, draws them with depth and alpha testing, and returns dead ones to their pools.
 * Each spawn can add a hidden companion sprite (index 11) that follows the main sprite through
 * parent and linked. All sprites live in particleList, and every access to it is synchronized on
 * that list. update and draw each copy the list into their own array through addParticles and then
 * work on the copy. update marks sprites invisible, reports each one to the listener and ends with
 * removeDead, so setListener must run before any sprite expires.
 */
package com.galvarix.kungfu.ex.effects;

import com.galvarix.util.ObjectList;
import com.galvarix.util.ObjectPool;
import com.galvarix.engine.particle.MatrixStack;
import com.galvarix.engine.graphics.Event;
import com.galvarix.engine.scene.Component;
import com.galvarix.render.sprite.BufferedSprite;
import com.galvarix.render.sprite.group.SpriteGroup;
import com.galvarix.kungfu.game.GameConfig;
import com.galvarix.kungfu.game.GameTextures;
import com.galvarix.kungfu.game.GameWorld;
import com.galvarix.kungfu.game.KungfuActivity;
import com.galvarix.kungfu.game.SpriteState;
import com.galvarix.kungfu.ex.sprite.AnimationData;
import com.galvarix.kungfu.ex.sprite.Sprite;

import java.nio.FloatBuffer;
import java.util.Iterator;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public final class ParticleManager extends Component {
	public ObjectPool animatedSpritePool;
	/**
	 * Field initializers run after super(gameWorld) returns, so game is already set when renderer
	 * below reads game.resources2, and each pool gets this before the constructor body runs.
	 */
	public ObjectPool boxSpritePool = new BoxSpritePool(this);
	public ObjectPool particlePool = new SpritePool(this);
	public ObjectPool splitSpritePool = new SplitSpritePool(this);
	/**
	 * AnimatedSpritePool hands this group to every AnimatedSprite it creates, so all share one
	 * sprite group.
	 */
	SpriteGroup renderer = new SpriteGroup(game.resources2, GameTextures.fireFrames);
	private Sprite[] drawList = null;
	/**
	 * Margin added to each half view size to form the clip bounds: with a view 480 wide,
	 * clipHalfWidth is 240 + 80 = 320.
	 */
	private float spawnRadius = 80.0f;
	/**
	 * Holds every live sprite, including companions, in spawn order, with a companion always added
	 * right after its parent.
	 */
	private ObjectList particleList = null;
	/**
	 * Stays null until setListener is called, and update dereferences it for every expiring
	 * sprite.
	 */
	private ParticleListener listener = null;
	private Random random = new Random();
	private float halfHeight = 0.0f;
	private float halfWidth = 0.0f;
	private float clipHalfHeight = 0.0f;
	private float clipHalfWidth = 0.0f;
	private int activeCount = 0;
	/**
	 * update and draw use separate snapshot arrays, so neither overwrites the other's copy of the
	 * list.
	 */
	private Sprite[] updateList = null;
	/**
	 * spawnFromSpec sets both fields to the latest sprite spawned with mode 1.
	 */
	private Sprite primaryParticle = null;
	private Sprite secondaryParticle = null;
	protected FloatBuffer vertexBuffer = null;
	protected FloatBuffer colorBuffer = null;
	protected FloatBuffer texCoordBuffer = null;
	private int drawCounter = 0;
	/**
	 * Set the first time update sees a visible autoMove sprite, and never cleared again in this
	 * class.
	 */
	private boolean hasBurst = false;
    private int maxParticles = 300;
	private BufferedSprite sparkleSprite = null;
	/**
	 * Passed to every sprite's draw call as its transform stack.
	 */
	private MatrixStack camera;

	public ParticleManager(GameWorld gameWorld) {
		super(gameWorld);
		renderer.layoutChildren();
		renderer.scale = 0.17f;
		// Assigned here, after renderer has been laid out and scaled, because each AnimatedSprite
		// this pool creates takes that renderer.
		this.animatedSpritePool = new AnimatedSpritePool(this);
		this.particleList = new ObjectList(32);
		this.updateList = new Sprite[32];
		this.drawList = new Sprite[32];
		this.clipHalfWidth = ((float) (GameConfig.viewWidth / 2)) + this.spawnRadius;
		this.clipHalfHeight = ((float) (GameConfig.viewHeight / 2)) + this.spawnRadius;
		this.halfWidth = (float) (GameConfig.viewWidth / 2);
		this.halfHeight = (float) (GameConfig.viewHeight / 2);
		this.camera = new MatrixStack();
        hasBurst = false;
		sparkleSprite = new BufferedSprite(game.resources2, 83);
		// Placed away from the origin until draw moves it over a sprite.
		sparkleSprite.setTranslation(-1000, -500);
	}

    /**
     * Despite its name, this adds nothing: it copies the list into target under the lock and
     * returns the size. Callers read only the first count entries, so stale entries further along
     * in the array are ignored.
     */
    public final int addParticles(Sprite[] target) {
        int count1 = 0;
        synchronized (particleList) {
            count1 = particleList.size();
            particleList.copyTo(target);
        }
        return count1;
    }

    /**
     * Index 4 comes from boxSpritePool, 5 from splitSpritePool, any other from particlePool. Pooled
     * sprites keep old field values, so every field used later is reset here.
     */
    public final Sprite spawnParticle(int spriteIndex) {
        Sprite sprite;
        switch (spriteIndex) {
            default:
                sprite = (Sprite) particlePool.obtain();
                break;
            case 4:
                sprite = (Sprite) boxSpritePool.obtain();
                break;
            case 5:
                sprite = (Sprite) splitSpritePool.obtain();
                break;
        }
        sprite.autoMove = false;
        sprite.mode = 0;
        sprite.scale = 1.0f;
        sprite.spriteIndex = spriteIndex;
        sprite.companion = false;
        sprite.frame = AnimationData.instance.getFrame(spriteIndex);
        sprite.setZ(0.0f);
        sprite.setSpeedZ(0.0f);
        sprite.localX = 0.0f;
        sprite.localY = 0.0f;
        sprite.localZ = 0.0f;
        sprite.localScale = 1.0f;
        // Each component lies in [0.1, 1.0), so the axis length is never zero and the division
        // below is defined.
        double randAxisX = 0.1 + random.nextDouble() * 0.9;
        double randAxisY = 0.1 + random.nextDouble() * 0.9;
        double randAxisZ = 0.1 + random.nextDouble() * 0.9;
        // Integer.MIN_VALUE stays negative after negation, and its % 3 is -2, which reaches
        // default and flips no component.
        int axisType = random.nextInt();
        if (axisType < 0) {
            axisType = -axisType;
        }
        double length = Math.sqrt(Math.pow(randAxisX, 2) + Math.pow(randAxisY, 2) + Math.pow(randAxisZ, 2));
        // Spins at 6, half the rate used by spawnFromSpec; the start angle falls in [0, 90).
        sprite.angularVelocity = 6.0f;
        sprite.rotation = random.nextFloat() * 90.0f;
        // The axis is normalized, for example (0.5, 0.5, 0.5) has length about 0.866 and becomes
        // about (0.577, 0.577, 0.577).
        sprite.rotationAxis.set(randAxisX / length, randAxisY / length, randAxisZ / length);
        // flip one randomly chosen axis component
        switch(axisType % 3) {
            case 0:
                sprite.rotationAxis.x = -sprite.rotationAxis.x;
                break;
            case 1:
                sprite.rotationAxis.y = -sprite.rotationAxis.y;
                break;
            case 2:
                sprite.rotationAxis.z = -sprite.rotationAxis.z;
            default:
                break;
        }
        sprite.moving = true;
        synchronized(this.particleList) {
            this.particleList.add(sprite);
        }
        // A companion is made only when the frame has a next frame. It uses frame 11, starts
        // hidden, takes its local offset and size from the parent's frame, and is tied both ways
        // through parent and linked, so removeDead can drop it with the parent.
        if(sprite.frame.next != null) {
            Sprite trail = (Sprite) this.particlePool.obtain();
            trail.spriteIndex = 11;
			trail.setX(sprite.getX());
			trail.setY(sprite.getY());
            trail.setZ(sprite.getZ());
            trail.setSpeedZ(0.0f);
            trail.frame = AnimationData.instance.getFrame(11);
            trail.rotation = sprite.rotation;
            trail.rotationAxis.copyFrom(sprite.rotationAxis);
            trail.scale = 1.0f;
            trail.hidden = true;
            trail.companion = true;
            trail.parent = sprite;
            trail.localX = sprite.frame.offsetX;
            trail.localY = sprite.frame.offsetY;
            trail.localZ = sprite.frame.offsetZ;
            trail.localScale = sprite.frame.sizeFactor;
            sprite.linked = trail;
            synchronized(this.particleList) {
                this.particleList.add(trail);
            }
        }
        return sprite;
    }

	/**
	 * Animated specs come from animatedSpritePool; others use the same pool mapping as spawnParticle.
	 */
	public final Sprite spawnFromSpec(SpriteState spec) {
		Sprite sprite;
		// These values are copied so that crazy mode can override them without changing spec.
		float speedX = spec.speedX;
		float speedY = spec.speedY;
		float posY = spec.y;
		float gravity = spec.gravity;
		synchronized (this.particleList) {
			// A flipped spec always takes an animated sprite, whatever its frame number.
			if (spec.flipped) {
				sprite = (Sprite) this.animatedSpritePool.obtain();
			} else {
				switch (spec.frame) {
					default:
						sprite = (Sprite) this.particlePool.obtain();
						break;
					case 4:
						sprite = (Sprite) this.boxSpritePool.obtain();
						break;
					case 5:
						sprite = (Sprite) this.splitSpritePool.obtain();
						break;
				}
			}
			// autoMove comes from spec.dead and mode from spec.hitCount; update hides autoMove
			// sprites whenever the world state is 0.
			sprite.autoMove = spec.dead;
			sprite.mode = spec.hitCount;
			if (sprite.mode == 1) {
				this.secondaryParticle = sprite;
			}

			if (sprite.mode == 1) {
				this.primaryParticle = sprite;
			}
			if (sprite.autoMove) {
				sprite.scaleStep = 1.01f;
			}
		}

		sprite.spriteIndex = spec.frame;
		sprite.setX(spec.x);
		sprite.setY(spec.y);
		sprite.companion = false;
		// scene 12 with crazy mode spawns particles far back and lets them fly towards the camera
		boolean crazyMode = ((KungfuActivity) game.getContext()).currentScene.sceneId == 12 && ((KungfuActivity) game.getContext()).crazyModeActive;
		float speedZ;
		if (crazyMode) {
			sprite.setZ(-1200.0f);
			// The difference of two uniform values keeps y inside ±(halfHeight - 20), clustered
			// near 0: with halfHeight 160 it lies within ±140. Sideways speeds likewise fall in
			// (-3, 3).
			posY = (this.halfHeight - 20.0f) * this.random.nextFloat() - (this.halfHeight - 20.0f)
					* this.random.nextFloat();
			sprite.setY(posY);
			speedY = 3.0f * (this.random.nextFloat() - this.random.nextFloat());
			speedX = 3.0f * (this.random.nextFloat() - this.random.nextFloat());
			gravity = 0.0f;
			// A positive z speed brings the sprite forward from -1200, and update hides it once z
			// passes 230.
			speedZ = 10.0f;
		} else {
			sprite.setZ(0.0f);
			speedZ = 0.0f;
		}
		sprite.localX = 0.0f;
		sprite.localY = 0.0f;
		sprite.localZ = 0.0f;
		sprite.localScale = 1.0f;
		sprite.setPositionSpeedZ(speedX, speedY, speedZ, gravity);
		sprite.frame = AnimationData.instance.getFrame(spec.frame);
		if (spec.flipped) {
			sprite.state = KungfuActivity.zero();
		}
		sprite.angularVelocity = 12.0f;
		// This angle is kept so that the companion starts at the same rotation as its parent.
		float angle = 90.0f * this.random.nextFloat();
		sprite.rotation = angle;
		// Unlike spawnParticle, the axis is taken as given from the first three vertices and is
		// not normalized, so spec.vertices needs at least three entries.
		sprite.rotationAxis.set(spec.vertices[0], spec.vertices[1], spec.vertices[2]);
		synchronized (this.particleList) {
			this.particleList.add(sprite);
		}

		if (AnimationData.instance.getFrame(spec.frame).next != null) {
			Sprite trail = (Sprite) this.particlePool.obtain();
			trail.spriteIndex = 11;
			trail.setX(spec.x);
			trail.setY(spec.y);
			if (crazyMode) {
				// In crazy mode the companion's z comes from spec.depth while its parent starts at
				// -1200, and it shares the parent's random y.
				trail.setZ(spec.depth);
				trail.setY(posY);
			} else {
				trail.setZ(0.0f);
				speedZ = 0.0f;
			}
			trail.localX = sprite.frame.offsetX;
			trail.localY = sprite.frame.offsetY;
			trail.localZ = sprite.frame.offsetZ;
			trail.localScale = sprite.frame.sizeFactor;
			// The companion gets the same speeds and gravity as its parent, so both move alike.
			trail.setPositionSpeedZ(speedX, speedY, speedZ, gravity);
			trail.frame = AnimationData.instance.getFrame(11);
			trail.angularVelocity = 12.0f;
			trail.rotation = angle;
			trail.rotationAxis.set(spec.vertices[0], spec.vertices[1], spec.vertices[2]);
			trail.hidden = true;
			trail.companion = true;
			trail.parent = sprite;
			// autoMove is copied so that the world-state-0 rule in update hides the companion
			// along with its parent.
			trail.autoMove = sprite.autoMove;
			sprite.linked = trail;
			synchronized (this.particleList) {
				this.particleList.add(trail);
			}
		}

		return sprite;
	}

	/**
	 * Drops every invisible sprite, with its attached companion, and hands it back to its pool.
	 * Holding the lock keeps this from interleaving with spawns or snapshots.
	 */
	public final void removeDead() {
		synchronized (this.particleList) {
			Iterator iterator = this.particleList.iterator();

			while (iterator.hasNext()) {
				Sprite sprite = (Sprite) iterator.next();
				if (!sprite.visible) {
					// A companion still attached is drawn through this sprite alone; it sits
					// later in the list, so it goes in this same pass.
					if (sprite.linked != null)
						sprite.linked.visible = false;
					iterator.remove();
					sprite.recycle();
				}
			}
		}

	}

	/**
	 * Draws from a snapshot of the list, with GL state switched on before the loop and off after
	 * it. In world state 1, sprites whose frame has count > 0 also get a sparkle drawn on top.
	 */
	public final void draw(Event drawTarget) {
		// Works on a snapshot, so the lock is not held during the GL calls.
		int count = addParticles(drawList);
		GL10 gl10 = drawTarget.gl;
		gl10.glEnable(GL10.GL_DEPTH_TEST);
		// LEQUAL lets a sprite drawn later at equal depth still pass the depth test.
		gl10.glDepthFunc(GL10.GL_LEQUAL);
		gl10.glEnable(GL10.GL_ALPHA_TEST);
		// Fragments with alpha of 0.1 or less are discarded, so transparent texels do not write
		// depth.
		gl10.glAlphaFunc(GL10.GL_GREATER, 0.1f);
		for (int i = 0; i < count; i++) {
			Sprite sprite = drawList[i];
			if (sprite.visible) {
				if (game.getState() == 1) {
					sprite.draw(drawTarget, camera);
					if (sprite.frame.count > 0) {
						sparkleSprite.setTranslation(sprite.getX(), sprite.getY());
						// The sparkle is half the sprite's size: localScale 1, scale 1 and frame
						// scale 0.6 give 0.3.
						sparkleSprite.scale = sprite.localScale * (sprite.scale * sprite.frame.scale) / 2.0F;
						// Brightness in [0.5, 1.0) and rotation in [0, 5) are drawn fresh on every
						// draw, so the sparkle flickers from frame to frame.
						sparkleSprite.brightness = 0.5f + random.nextFloat() / 2.0f;
						sparkleSprite.rotation = random.nextFloat() * 5.0f;
						sparkleSprite.draw(drawTarget);
					}
				} else {
					sprite.draw(drawTarget, camera);
				}
			}
		}
		gl10.glDisable(GL10.GL_ALPHA_TEST);
		gl10.glDisable(GL10.GL_DEPTH_TEST);
	}

	public final void setListener(ParticleListener listener) {
		// A null argument is replaced by TrailPath.EMPTY, so the field is non-null after any call.
		if (listener != null) {
			this.listener = listener;
		}
		else {
			this.listener = TrailPath.EMPTY;
		}
	}

	public final void update(GameWorld world) {
        int count = 0;
		// Sprites spawned during this loop are not in the snapshot and get their first update next
		// time.
		int n = this.addParticles(this.updateList);
		for (int i = 0; i < n; i++) {
			Sprite sprite = this.updateList[i];
			if (sprite.visible) {
				sprite.update(world.getSpeed());
				if (sprite.autoMove && !hasBurst)
					hasBurst = true;
            	if (sprite.autoMove && world.getState() == 0) {
					sprite.visible = false;
				}

				if (sprite.visible) {
					// Sprites with a custom matrix are tested at two opposite points; all other
					// sprites use their bounds or their centre.
					if (sprite.customMatrix) {
						float spriteX = sprite.getX();
		                float spriteY = sprite.getY();
		                float offsetX = sprite.offsetX;
		                float offsetY = sprite.offsetY;
		                // Checks two points, position + offset and position - offset, against the
		                // clip bounds. Each point sets its own half's flag. The sprite is removed
		                // only when both points are beyond the bounds and moving further out.
		                float maxX = spriteX + offsetX;
		                float maxY = spriteY + offsetY;
			            boolean visible = true;
			            boolean xOut = false;
			            if (maxX <= this.clipHalfWidth) {
			                if (maxX < -this.clipHalfWidth) {
			                	visible = false;
			                    if (sprite.getSpeedX() + sprite.velocityX < 0.0f) {
			                    	xOut = true;
			                    }
			                }
			            } else {
			            	visible = false;
			                if (sprite.getSpeedX() + sprite.velocityX > 0.0f) {
			                    xOut = true;
			                }
			            }
			            if (visible) {
			            	if (maxY <= this.clipHalfHeight) {
			                    if (maxY < -this.clipHalfHeight) {
			                    	visible = false;
				                    if (sprite.getSpeedY() + sprite.velocityY < 0.0f) {
				                    	xOut = true;
				                    }
			                    }
			            	} else {
			            		// A point above the top bound hides only that half and never sets
			            		// an out flag, so leaving upward alone never removes the sprite.
			            		visible = false;
			            	}
			            }
			            sprite.halfBDrawable = visible;

		                visible = true;
		                maxX = spriteX - offsetX;
		                maxY = spriteY - offsetY;
		                boolean yOut = false;
			            if (maxX <= this.clipHalfWidth) {
			                if (maxX < -this.clipHalfWidth) {
			                	visible = false;
			                    if (sprite.getSpeedX() - sprite.velocityX < 0.0f) {
			                    	yOut = true;
			                    }
			                }
			            } else {
			            	visible = false;
			                if (sprite.getSpeedX() - sprite.velocityX > 0.0f) {
			                    yOut = true;
			                }
			            }
			            if (visible) {
			            	if (maxY <= this.clipHalfHeight) {
			                    if (maxY < -this.clipHalfHeight) {
			                    	visible = false;
				                    if (!yOut && sprite.getSpeedY() - sprite.velocityY < 0.0f) {
				                    	yOut = true;
				                    }
			                    }
			            	} else {
			            		visible = false;
			            	}
			            }
			            sprite.halfADrawable = visible;
				        if (xOut && yOut) {
				            sprite.visible = false;
				        }
					}
					else
					{
						// In crazy mode, a sprite that has flown past z 230 is removed at once.
						if ((((KungfuActivity) this.game.getContext()).currentScene.sceneId == 12
								&& ((KungfuActivity) this.game.getContext()).crazyModeActive == true)
						&& sprite.getZ() > 230.0f) {
							sprite.drawable = false;
							sprite.visible = false;
						}
						else if (sprite.bounds.dirty == false) {
							if (sprite.bounds.minY < -this.halfHeight && sprite.getSpeedY() < 0.0f) {
								sprite.drawable = false;
								sprite.visible = false;
							} else if (sprite.bounds.maxX > this.halfWidth && sprite.getSpeedX() > 0.0f) {
								sprite.drawable = false;
								sprite.visible = false;
							} else if (sprite.bounds.minX < -this.halfWidth
									&& sprite.getSpeedX() < 0.0f) {
								sprite.drawable = false;
								sprite.visible = false;
							}
						} else {
							// With stale bounds, the centre is checked against the clip bounds
							// with margin instead: beyond a side or the bottom it stops drawing
							// and is removed only when moving further out, and above the top it
							// only stops drawing.
							float spriteX = sprite.getX();
							if (spriteX > this.clipHalfWidth) {
								sprite.drawable = false;
								if (sprite.getSpeedX() > 0.0f) {
									sprite.visible = false;
								}
							} else if (spriteX < -this.clipHalfWidth) {
								sprite.drawable = false;
								if (sprite.getSpeedX() < 0.0f) {
									sprite.visible = false;
								}
							} else {
								float spriteY = sprite.getY();
								if (spriteY < -this.clipHalfHeight) {
									sprite.drawable = false;
									if (sprite.getSpeedY() < 0.0f) {
										sprite.visible = false;
									}
								} else if (spriteY > this.clipHalfHeight) {
									sprite.drawable = false;
								} else {
									// Back inside the bounds, the sprite draws again.
									sprite.drawable = true;
									sprite.visible = true;
								}
							}
						}
					}
				}

				if (sprite.visible) {
					++count;
				} else {
					// The listener is told before removeDead recycles the sprite, so the sprite
					// still holds its fields during the callback.
					this.listener.onParticleExpired(sprite);
				}
			}
		}
		// Runs after the whole loop, so sprites hidden in this pass, and the companions of expired
		// parents, go back to their pools only once all listener calls are done.
		this.removeDead();
		this.activeCount = count;
	}

	public final int getActiveCount() {
		return this.activeCount;
	}

	/**
	 * Only the first sprite in the list, if there is one, has its state set to 0; all other
	 * sprites are untouched.
	 */
	public final void releaseFirst() {
		synchronized (this.particleList) {
			Iterator iterator = this.particleList.iterator();
			if (iterator.hasNext()) {
				Sprite sprite = (Sprite) iterator.next();
				int previousState = sprite.state;
				KungfuActivity.noop();
				sprite.state = 0;
			}

		}
	}

	/**
	 * Removes and recycles every sprite, companions included, while holding the lock, so no spawn
	 * or snapshot runs in between.
	 */
	public final void clear() {
		synchronized (this.particleList) {
			Iterator iterator = this.particleList.iterator();

			while (iterator.hasNext()) {
				Sprite sprite = (Sprite) iterator.next();
				sprite.visible = false;
				iterator.remove();
				sprite.recycle();
			}

		}
	}

}
