/*
 * Base for a choice scene built from a ring of growing, spinning links, each paired with a
 * collision sprite, where hitting a target picks the next scene. Play runs in phases. Phase 0
 * grows every visible link to full size. Phase 1 launches the cursor and lets touches relaunch it
 * from a link. Phase 2 releases all targets after a matching hit, and phase -1 follows once the
 * chosen scene's message has been posted. attach advances scale, rotation, layers and phase each
 * frame; onHit picks the link, and onParticleExpired waits for the released targets to leave. A
 * subclass must fill links and attach a target to each visible link before attach runs.
 */
package com.galvarix.kungfu.game;

import com.galvarix.util.GameScene;
import com.galvarix.engine.graphics.Event;
import com.galvarix.render.sprite.Actor;
import com.galvarix.kungfu.ex.effects.CollisionInfo;
import com.galvarix.kungfu.ex.effects.DriftingSprite;
import com.galvarix.kungfu.ex.effects.EffectManager;
import com.galvarix.kungfu.ex.effects.Missile;
import com.galvarix.kungfu.ex.effects.ParticleListener;
import com.galvarix.kungfu.ex.effects.ParticleManager;
import com.galvarix.kungfu.ex.effects.ParticleSystem;
import com.galvarix.kungfu.ex.effects.SlashListener;
import com.galvarix.kungfu.ex.effects.SlashManager;
import com.galvarix.kungfu.ex.sprite.Sprite;

import javax.microedition.khronos.opengles.GL10;

 public abstract class ChainStage extends GameScene implements ParticleListener, SlashListener {
	protected int phase = 0;
	/**
	 * The constructor overwrites this with 0.1, so links start at and shrink to 0.1 unless a
	 * subclass changes it.
	 */
	public float minScale = 0.3F;
	public float maxScale = 1.0F;
	/**
	 * Scale change per unit of world speed, for both growing and shrinking links.
	 */
	public float speed = 1.0F;
	protected ParticleSystem obstacles = null;
	protected Missile cursor = null;
	protected SlashManager effects = null;
	/**
	 * Set by a press and consumed by the next attach in phase 1, so one press relaunches the
	 * cursor once. A press made in phase 0 stays pending and fires on the first frame of phase 1.
	 */
	protected boolean touchPending = false;
	protected DriftingSprite backdrop = null;
	/**
	 * Frame index of the hit target, posted as the message once the released targets are gone; -1
	 * until a hit.
	 */
	protected int lastChainId = -1;
	/**
	 * Link the cursor launches from when the touch is not near any link. It must be a valid index
	 * by the time a touch is handled in phase 1.
	 */
	protected int currentIndex = -1;
	/**
	 * Each link's frameData is its collision sprite. attachTarget sets it, and init and destroy
	 * clear it.
	 */
	protected Actor[] links = null;
	protected EffectManager spriteLayer = null;
	protected ParticleManager collisionLayer = null;
	protected float touchX = 0.0F;
	protected float touchY = 0.0F;

	public ChainStage(GameWorld gameWorld, int sceneId) {
		super(gameWorld, sceneId);
		this.backdrop = gameWorld.backdrop;
		this.obstacles = gameWorld.screenController;
		this.collisionLayer = gameWorld.targets;
		this.spriteLayer = gameWorld.hitEffects;
		this.effects = gameWorld.particles;
		this.cursor = gameWorld.cursor;
		this.phase = 0;
		this.minScale = 0.1F;
		this.maxScale = 1.0F;
		this.speed = 1.0F;
	}

	/**
	 * New links start at minScale, so phase 0 grows them from the smallest size.
	 */
	protected final Actor createLink(int index, int textureId) {
		Actor actor = new Actor(index,
				this.game.resources2, textureId);
		actor.scale = this.minScale;
		return actor;
	}

	@Override
	public final void onTouch(float x, float y, int action) {
		this.touchX = x;
		this.touchY = y;
		if (action == 0)
			this.touchPending = true;
	}

	@Override
	public final void onSegmentClosed(int index, float x, float y) {
	}

	protected final void attachTarget(Actor target, int index) {
		// The collision sprite copies the link's frame index, which onHit uses to match a hit back
		// to a link. It sits still at the link's position and scale.
		Sprite sprite = this.collisionLayer.spawnParticle(index);
		sprite.setSpeedX(0.0F);
		sprite.setSpeedY(0.0F);
		sprite.friction = 0.0F;
		sprite.frameIndex = target.frameIndex;
		target.frameData = sprite;
		sprite.setX(target.translateX);
		sprite.setY(target.translateY);
		sprite.scale = target.scale;
	}

	@Override
	public void onInput(Event event) {
		// Links in state 2 have shrunk away and are not drawn. The others are drawn at the product
		// of their two scales and rotated about z, then the shared layers are drawn, and the
		// cursor last.
		int count = this.links.length;
		Actor actor;
		int index = 0;
		for( index = 0; index < count; index++ ) {
			actor = this.links[index];
			if (actor.state != 2 && actor.visible) {
				GL10 gl = event.gl;
				gl.glPushMatrix();
				gl.glTranslatef(actor.translateX,
						actor.translateY, 0.0F);
				float scale = actor.scale
						* actor.scale2;
				if (scale != 1f)
					gl.glScalef(scale, scale, scale);
				if (actor.rotation != 0f)
					gl.glRotatef(actor.rotation, 0f, 0f, 1f);
				actor.sprite.draw(event);
				gl.glPopMatrix();
			}
		}

		this.obstacles.draw(event);
		this.collisionLayer.draw(event);
		this.spriteLayer.draw(event);
		this.effects.draw(event);
		this.cursor.draw(event);
	}

	@Override
	public void onParticleExpired(Sprite sprite) {
		if (this.phase == 2) {
			int count = this.links.length;
			int activeCount = 0;
			int i = 0;
			Actor actor;
			while (i < count) {
				actor = links[i++];
				// A link counts as active while both it and its collision sprite are visible.
				if (actor.visible && actor.frameData.visible)
					activeCount++;
			}
			// All released targets are gone: move on to the chosen scene
			if (activeCount == 0) {
				this.game.postMessage(this.lastChainId);
				this.phase = -1;
			}
		}
	}

	@Override
	public void onHit(Sprite sprite, CollisionInfo hitResult) {
		super.onHit(sprite, hitResult);
		if (this.phase == 1) {
			sprite.delay = 1.5F;
			this.obstacles.spawn(sprite, hitResult);
			this.spriteLayer.spawnHit(sprite, hitResult);
			int frameIndex = sprite.frameIndex;
			// Linear search for the first link with the hit sprite's frame index. A hit on a
			// sprite that matches no link leaves the phase unchanged.
			int count = this.links.length;
			int index = 0;
			while (true) {
				if (index >= count) {
					index = -1;
					break;
				}
				if (this.links[index].frameIndex == frameIndex)
					break;
				index++;
			}
			if (index != -1) {
				this.cursor.pause();
				// The matched frame index is used later as the message passed to postMessage.
				this.lastChainId = frameIndex;
				// Effects stay suspended while the targets fly out; destroy lifts this again.
				this.effects.suspended = true;
				count = this.links.length;
				index = 0;
				while (index < count) {
					Actor l = this.links[index];
					if (l.visible) {
						// Each visible link's target is given the link's centre and depth. Any
						// item it carries is detached with 1.2 times the centre and 1.1 times the
						// depth, then unhidden.
						l.frameData.setPositionSpeed(
								l.centerX,
								l.centerY,
								l.depth);
						if (l.frameData.linked != null) {
							l.frameData.linked.setPositionSpeed(
									1.2F * l.centerX,
									1.2F * l.centerY,
									l.depth * 1.1F);
							l.frameData.linked.hidden = false;
							l.frameData.linked.friction = -2.2F;
							l.frameData.linked.parent = null;
							l.frameData.linked = null;
						}
						l.setIdle();
					}
					index++;
				}
				this.phase = 2;
			}
		}
	}

	/**
	 * Hook called once when phase 0 ends, just before the cursor is launched; empty by default.
	 */
	protected void onChainComplete() {
	}

	@Override
	public void attach(GameWorld gameWorld) {
		int count;
		if (this.touchPending && this.phase == 1) {
			// Launch from the link under the touch, else from the current one
			int startIdx = this.currentIndex;
			count = this.links.length;
			int index = 0;
			while (index < count) {
				Actor cur = this.links[index];
				// A link counts as under the touch when it is within 70 units on both axes and not
				// finished. The first such link in array order wins.
				if (!cur.finished
						&& (Math.abs(this.touchX - cur.translateX) < 70F && Math
								.abs(this.touchY - cur.translateY) < 70F)) {
					startIdx = index;
					break;
				}
				index++;
			}
			this.touchPending = false;
			this.cursor.setOrigin(this.links[startIdx].translateX,
					this.links[startIdx].translateY);
			this.cursor.launch();
		}
		count = this.links.length;
		int index = 0;
		float delta = gameWorld.getSpeed();
		while (index < count) {
			Actor cur = this.links[index];
			if (cur.visible) {
				float newScale;
				switch (cur.state) {
				default:
					break;

				case 0:
					// Example: with minScale 0.1, speed 1 and a world speed of 0.05 per frame, a
					// link takes about 18 frames to reach maxScale 1.0. It then enters state 3,
					// which phase 0 waits for.
					newScale = cur.scale + speed * delta;
					if (newScale < this.maxScale)
						cur.scale = newScale;
					else {
						cur.state = 3;
						cur.scale = this.maxScale;
					}
					// The collision sprite and any carried item are kept at the link's scale.
					cur.frameData.scale = cur.scale;
					if (cur.frameData.linked != null)
						cur.frameData.linked.scale = cur.scale;
					break;

				case 1:
					// Shrinking ends in state 2 at minScale, after which onInput no longer draws
					// the link.
					newScale = cur.scale - speed * delta;
					if (newScale > this.minScale)
						cur.scale = newScale;
					else {
						cur.state = 2;
						cur.scale = this.minScale;
					}
					if (cur.frameData.linked != null)
						cur.frameData.linked.scale = cur.scale;
					break;
				}
				// lifetime serves as the spin rate per unit of world speed, and rotation is kept
				// within -360 to 360 degrees.
				cur.rotation += cur.lifetime * delta;
				if (cur.rotation > 360F)
					cur.rotation -= 360F;
				if (cur.rotation < -360F)
					cur.rotation += 360F;
			}
			index++;
		}
		this.obstacles.update(gameWorld);
		this.collisionLayer.update(gameWorld);
		this.spriteLayer.update(gameWorld);
		this.effects.update(gameWorld);
		switch (this.phase) {
		case 0:
			// Wait until every visible link has finished growing
			count = this.links.length;
			index = 0;
			while (index < count) {
				if (this.links[index].visible
						&& this.links[index].state != 3) {
					// Returning early skips the phase switch but keeps the cursor updating while
					// links grow.
					cursor.update(gameWorld);
					return;
				}
				index++;
			}
			this.phase = 1;
			onChainComplete();
			this.cursor.launch();
			// Effects suspended by init are released only here.
			this.effects.suspended = false;
			break;

		case 1:
		// Phases 2 and -1 need no per-frame work here; phase 2 advances in onParticleExpired.
		case -1:
			break;
		}
		this.cursor.update(gameWorld);
	}

	@Override
	public final void pause() {
		super.pause();
		this.collisionLayer.setListener(this);
		this.effects.setListener(this);
	}

	@Override
	public void init() {
		// Undoes the cursor pause made by onHit and keeps effects suspended until phase 0
		// completes. Every link's collision sprite is hidden and detached, so targets must be
		// attached again before the next attach.
		this.cursor.resume();
		this.effects.suspended = true;
		this.effects.stopped = false;
		this.collisionLayer.setListener(this);
		this.effects.setListener(this);
		this.obstacles.releaseAll();
		this.spriteLayer.clear();
		if (this.links != null) {
			int count = this.links.length;
			for (int index = 0; index < count; index++) {
				Sprite sprite = this.links[index].frameData;
				if (sprite != null)
					sprite.visible = false;
				this.links[index].frameData = null;
			}
		}
	}

	@Override
	public final boolean isSkipped(Sprite sprite) {
		boolean found = false;
		int count = this.links.length;
		for (int i = 0; i < count; i++) {
			Actor actor = this.links[i];
			// A sprite is skipped only when it is the collision sprite of a finished link.
			if (actor.finished && actor.frameData == sprite) {
				found = true;
				break;
			}
		}
		return found;
	}

	@Override
	public final void destroy() {
		if (this.links != null) {
			int linksCount = this.links.length;
			for (int i = 0; i < linksCount; i++) {
				Actor actor = this.links[i];
				Sprite frame = actor.frameData;
				if (frame != null)
					frame.visible = false;
				actor.frameData = null;
			}
		}
		// Unlike init, this leaves effects unsuspended.
		this.collisionLayer.removeDead();
		this.effects.suspended = false;
		this.effects.stopped = false;
	}

	/**
	 * Puts every link, visible or not, back at minScale in the growing state; phase is left as it
	 * is.
	 */
	public final void resetLinks() {
		int count = this.links.length;
		for (int i = 0; i < count; i++) {
			this.links[i].scale = this.minScale;
			this.links[i].state = 0;
		}
	}
}
