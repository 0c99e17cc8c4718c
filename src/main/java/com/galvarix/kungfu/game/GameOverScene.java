package com.galvarix.kungfu.game;

import com.galvarix.engine.graphics.Event;
import com.galvarix.render.sprite.Actor;
import com.galvarix.render.sprite.Group;
import com.galvarix.kungfu.ex.effects.CollisionInfo;
import com.galvarix.kungfu.ex.sprite.Sprite;

/**
 * Game over: links to the mode select, a retry and more games (two links).
 * Once no visible link's target is left on screen in phase 2, it posts its result through the game.
 */
public final class GameOverScene extends ChainStage {
	private Actor modeSelectLink = null;
	/**
	 * sideLinkY and retryLinkY are read only by the constructor, as the second translation
	 * coordinate. Changing them later does not move the links.
	 */
	protected float sideLinkY = -70f;
	protected float retryLinkY = -100f;
	private Actor moreGamesLink = null;
	protected boolean enabled = false;
	protected int mode = -1;
	private Actor retryLink = null;
	private Group pose = null;
	private Actor secondMoreGamesLink = null;
	private int state = 0;
	private volatile long startTime;
	private int score = 0;

	private boolean paused;

	public GameOverScene(GameWorld world) {
		super(world, 17);
		this.secondMoreGamesLink = createLink(29, 68); // second more-games link
		this.secondMoreGamesLink.scale2 = (6f / 5f);
		this.secondMoreGamesLink.setTranslation(-180f, 45f);
		this.secondMoreGamesLink.setCenter(3.5f, 18f, -2.2f);
		this.secondMoreGamesLink.lifetime = 2f;
		this.modeSelectLink = createLink(26, 71); // mode select link
		this.modeSelectLink.scale2 = (6f / 5f);
		this.modeSelectLink.setTranslation(-140f, sideLinkY);
		this.modeSelectLink.setCenter(-3f, 20f, -2.2f);
		this.modeSelectLink.lifetime = 2f;
		this.retryLink = createLink(27, 69); // retry link
		this.retryLink.setTranslation(0f, retryLinkY);
		this.retryLink.setCenter(4f, 25f, -2.2f);
		this.retryLink.lifetime = -2f;
		this.moreGamesLink = createLink(28, 68); // more-games link
		this.moreGamesLink.scale2 = (6f / 5f);
		this.moreGamesLink.setTranslation(150f, sideLinkY);
		this.moreGamesLink.setCenter(3.5f, 18f, -2.2f);
		this.moreGamesLink.lifetime = 2f;
		// 1 is the retry link's slot in the links array set below.
		this.currentIndex = 1;
		this.links = new Actor[] { modeSelectLink, retryLink, moreGamesLink, secondMoreGamesLink };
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
					// Chain 26 also carries the score and mode values.
					game.postMessage(lastChainId, score, mode);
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

	public final void setPhase(int mode) {
		this.mode = mode;
	}

	@Override
	public final void init() {
		super.init();
		cursor.setOrigin(retryLink.translateX, retryLink.translateY);
		// Mode 12 or a paused scene leaves the second more-games link unattached, hidden, finished.
		if (mode != 12 && !paused) {
			attachTarget(modeSelectLink, 0);
			attachTarget(retryLink, 5);
			attachTarget(moreGamesLink, 3);
			attachTarget(secondMoreGamesLink, 2);
			secondMoreGamesLink.visible = true;
			secondMoreGamesLink.finished = false;
		} else {
			attachTarget(modeSelectLink, 0);
			attachTarget(retryLink, 5);
			attachTarget(moreGamesLink, 3);
			secondMoreGamesLink.visible = false;
			secondMoreGamesLink.finished = true;
		}
		// Links are reset only after every target is attached.
		resetLinks();
		phase = 0;
	}

	public final void setCount(int count) {
		score = count;
	}

	public final int getPhase() {
		return mode;
	}

	public final int getCount() {
		return score;
	}

	public final synchronized void resume2() {
		paused = false;
	}
}
