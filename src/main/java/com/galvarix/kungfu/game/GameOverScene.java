package com.galvarix.kungfu.game;

import com.galvarix.engine.graphics.Event;
import com.galvarix.render.sprite.Actor;
import com.galvarix.render.sprite.Group;
import com.galvarix.kungfu.ex.effects.CollisionInfo;
import com.galvarix.kungfu.ex.sprite.Sprite;

/**
 * Game over: links to the mode select (leftArm), a retry (torso) and more games (rightArm, weapon).
 * Once no visible link's target is left on screen in phase 2, it posts its result through the game.
 */
public final class GameOverScene extends ChainStage {
	private Actor leftArm = null;
	/**
	 * armAngle and headAngle are read only by the constructor, as the second translation
	 * coordinate. Changing them later does not move the links.
	 */
	protected float armAngle = -70f;
	protected float headAngle = -100f;
	private Actor rightArm = null;
	protected boolean enabled = false;
	protected int phase2 = -1;
	private Actor torso = null;
	private Group pose = null;
	private Actor weapon = null;
	private int state = 0;
	private volatile long startTime;
	private int count2 = 0;

	private boolean paused;

	public GameOverScene(GameWorld world) {
		super(world, 17);
		this.weapon = createLink(29, 68); // second more-games link
		this.weapon.scale2 = (6f / 5f);
		this.weapon.setTranslation(-180f, 45f);
		this.weapon.setCenter(3.5f, 18f, -2.2f);
		this.weapon.lifetime = 2f;
		this.leftArm = createLink(26, 71); // mode select link
		this.leftArm.scale2 = (6f / 5f);
		this.leftArm.setTranslation(-140f, armAngle);
		this.leftArm.setCenter(-3f, 20f, -2.2f);
		this.leftArm.lifetime = 2f;
		this.torso = createLink(27, 69); // retry link
		this.torso.setTranslation(0f, headAngle);
		this.torso.setCenter(4f, 25f, -2.2f);
		this.torso.lifetime = -2f;
		this.rightArm = createLink(28, 68); // more-games link
		this.rightArm.scale2 = (6f / 5f);
		this.rightArm.setTranslation(150f, armAngle);
		this.rightArm.setCenter(3.5f, 18f, -2.2f);
		this.rightArm.lifetime = 2f;
		// 1 is the torso's slot in the links array set below.
		this.currentIndex = 1;
		this.links = new Actor[] { leftArm, torso, rightArm, weapon };
	}

	public final void setStartTime(long time) {
		startTime = time;
	}

	@Override
	public final void onInput(Event event) {
		// The backdrop is drawn before the chain.
		backdrop.draw(event);
		super.onInput(event);
	}

	@Override
	public final void onParticleExpired(Sprite pose) {
		int j = 0;
		// Setting phase to -1 below makes the report fire only once, until init sets phase back to
		// 0.
		if (phase == 2) {
			int i = links.length;
			for (int k = 0; k < i; k++) {
				Actor link = links[k];
				if (link.visible && link.frameData.visible)
					j++;
			}
			// report the chain once no visible link's target is left on screen
			if (j == 0) {
				if (lastChainId != 26) {
					game.postMessage(lastChainId);
				} else {
					// Chain 26 also carries the count and phase2 values.
					game.postMessage(lastChainId, count2, phase2);
				}
				phase = -1;
			}
		}
	}

	@Override
	public final void onTrailStart(Sprite pose,
			CollisionInfo collisionInfo) {
		super.onTrailStart(pose, collisionInfo);
		game.postMessage(7);
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final void setState(int state) {
		this.state = state;
	}

	public final void setPhase(int phase2) {
		this.phase2 = phase2;
	}

	@Override
	public final void init() {
		super.init();
		cursor.setOrigin(torso.translateX, torso.translateY);
		// A phase2 of 12 or a paused scene leaves the weapon unattached, hidden and finished.
		if (phase2 != 12 && !paused) {
			attachTarget(leftArm, 0);
			attachTarget(torso, 5);
			attachTarget(rightArm, 3);
			attachTarget(weapon, 2);
			weapon.visible = true;
			weapon.finished = false;
		} else {
			attachTarget(leftArm, 0);
			attachTarget(torso, 5);
			attachTarget(rightArm, 3);
			weapon.visible = false;
			weapon.finished = true;
		}
		// Links are reset only after every target is attached.
		resetLinks();
		phase = 0;
	}

	public final void setCount(int count) {
		count2 = count;
	}

	public final int getPhase() {
		return phase2;
	}

	public final int getCount() {
		return count2;
	}

	public final synchronized void resume2() {
		paused = false;
	}
}
