/*
 * Shared base for timed play scenes. It borrows the world's backdrop, effect, particle, score and
 * spawner objects. It turns touch, hit and segment callbacks into points and effects, and it draws
 * those layers each frame. All points pass through addScore, which updates three counters at once.
 * A subclass calls updateStageSpeed each frame to step the spawner's speed along a fixed schedule,
 * and calls updateProgress once play is over to run the end-of-stage bar and post the exit
 * message. init must run before play starts, because it re-registers listeners and clears the
 * counters, the clock and the speed schedule.
 */
package com.galvarix.kungfu.game;

import com.galvarix.util.GameScene;
import com.galvarix.engine.graphics.Event;
import com.galvarix.engine.render.Stopwatch;
import com.galvarix.render.sprite.AnimSprite;
import com.galvarix.kungfu.ex.effects.CollisionInfo;
import com.galvarix.kungfu.ex.effects.DriftingSprite;
import com.galvarix.kungfu.ex.effects.EffectManager;
import com.galvarix.kungfu.ex.effects.ParticleListener;
import com.galvarix.kungfu.ex.effects.ParticleManager;
import com.galvarix.kungfu.ex.effects.ParticleSystem;
import com.galvarix.kungfu.ex.effects.ScoreDisplay;
import com.galvarix.kungfu.ex.effects.SlashListener;
import com.galvarix.kungfu.ex.effects.SlashManager;
import com.galvarix.kungfu.ex.sprite.Sprite;

import java.util.Random;

public abstract class BaseStage extends GameScene implements ParticleListener, SlashListener {

	/**
	 * Stage phase. init sets it to 0 and updateProgress sets it to 5 when the stage is finished;
	 * subclasses use further values such as 4.
	 */
	protected int state = 0;

	protected Stopwatch clock = null;

	protected SlashManager stageEffects = null;

	/**
	 * Grows only after the progress bar animation has played out, and is compared with
	 * thresholdLow and thresholdHigh to decide when the stage ends.
	 */
	protected float distance = 0.0F;

	/**
	 * This is 50 units in from the edge at -viewWidth/2, and topBound is the same for height.
	 */
	private float leftBound = -GameConfig.viewWidth / 2.0F + 50.0F;

	private float topBound = -GameConfig.viewHeight / 2.0F + 50.0F;

	/**
	 * Corner-gesture counter for onTouch: 10 after a press in the corner, above 10 once the
	 * gesture completes, and reset to 0 by init and pause.
	 */
	private int hitCount;

	protected DriftingSprite backdrop = null;

	protected EffectManager sprites = null;

	protected ParticleManager collisions = null;

	protected AnimSprite progressBar = null;

	protected int level = 0;

	/**
	 * Once distance reaches this value the stage ends, even if collision targets are still active.
	 */
	protected float thresholdHigh = 71.0F;

	/**
	 * From this distance on, the stage ends as soon as no collision targets are active.
	 */
	protected float thresholdLow = 49.0F;

	/**
	 * Elapsed clock time at which updateStageSpeed next looks up the speed table. A value of 0
	 * forces a lookup on the first call, and Long.MAX_VALUE stops lookups after the last step.
	 */
	protected long nextStepTime = 0L;

	protected Random random = new Random();

	protected int score = 0;

	protected int totalScore = 0;

	protected ScoreDisplay scoreDisplay = null;

	protected ParticleEmitter player = null;

	protected ParticleSystem enemies = null;

	/**
	 * Sends the sprite's linked sprite off faster than its carrier: x and z speed times 1.3, y
	 * speed times 1.8, with a 5.0 delay and friction -2.2, and then unhides it. The caller must
	 * make sure sprite.linked is not null. The link is cleared in both directions.
	 */
	public static void releaseBall(Sprite sprite) {
		sprite.linked.delay = 5.0F;
		sprite.linked.friction = -2.2F;
		sprite.linked
				.setSpeedX(sprite.getSpeedX()
						* 1.3F);
		sprite.linked.setSpeedY(sprite.getSpeedY() * 1.8F);
		sprite
				.linked
				.setSpeedZ(sprite.getSpeedZ()
						* 1.3F);
		sprite.linked.hidden = false;
		sprite.linked.parent = null;
		sprite.linked = null;
	}

	/**
	 * Applies one scroll speed to the spawner. The anchors are laid out 150 and 20 units below
	 * half the view height, with a 300 span and a quarter of the view width, and the same value is
	 * used as gravity. updateStageSpeed calls this on each schedule step.
	 */
	protected void scrollBackground(float speed) {

		float leftX = GameConfig.viewHeight / 2.0F;
		this.player.layoutAnchors(speed, leftX - 150.0F, leftX - 20.0F, 300.0F, GameConfig.viewWidth * 0.25F);
		this.player.setGravity(speed);
	}

	/**
	 * The layer and effect objects are references to the world's own objects, not new ones, so
	 * every stage built on the same world works on the same layers. Only the progress bar and the
	 * clock are created per stage.
	 */
	public BaseStage(GameWorld gameWorld, int sceneId) {
		super(gameWorld, sceneId);
		this.backdrop = gameWorld.backdrop;
		this.enemies = gameWorld.screenController;
		this.collisions = gameWorld.targets;
		this.sprites = gameWorld.hitEffects;
		this.stageEffects = gameWorld.particles;
		this.scoreDisplay = gameWorld.scoreDisplay;
		this.player = gameWorld.spawner;

		this.score = 0;
		this.totalScore = 0;
		this.distance = 0.0F;
		this.progressBar = new AnimSprite(gameWorld.resources2
				.getSprite(53),
				GameConfig.waveScale);
		this.clock = gameWorld.newTimer();
	}

	// A press and drag inside the top-left corner posts message 6, which shows the pause scene
	@Override
	public final void onTouch(float x, float y, int type) {
		// Once the gesture has fired, further touches are ignored until init or pause clears the
		// counter.
		if (this.hitCount > 10)
			return;
		switch (type) {
		// A press in the corner jumps straight to 10. A second press there, without a cancelling
		// touch outside in between, makes 20 and fires at once.
		case 0:
			if (x < this.leftBound && y < this.topBound)
				this.hitCount += 10;
			break;

		case 1:
		// Types 1 and 3 inside the corner after that press push the count to 11, which completes
		// the gesture.
		case 3:
			if (this.hitCount > 9 && x < this.leftBound && y < this.topBound)
				this.hitCount += 1;
			break;

		case 2:
			// Type 2 outside the corner after a corner press cancels the gesture.
			if (this.hitCount > 9 && (x > this.leftBound || y > this.topBound))
				this.hitCount = 0;
			break;
		}
		if (this.hitCount > 10)
			this.game.postMessage(6);

	}

	@Override
	public void onSegmentClosed(int index, float x, float y) {
		// Index 3 gives a type-74 spark and 10 points, and any index above 3 gives a type-75 spark
		// and 20 points. Index 2 or lower does nothing.
		if (index <= 3) {
			if (index > 2) {
				this.sprites.spawnSpark(index, x, y,
						74);
				addScore(10);
			}
		} else {
			this.sprites.spawnSpark(index, x, y,
					75);
			addScore(20);
		}

	}

	@Override
	public void onInput(Event event) {
		this.backdrop.draw(event);
		this.enemies.draw(event);
		this.collisions.draw(event);
		this.sprites.draw(event);
		this.stageEffects.draw(event);
		this.scoreDisplay.draw(event);
	}

	@Override
	public void onHit(Sprite sprite, CollisionInfo hitResult) {
		super.onHit(sprite, hitResult);
		// Mode 0 sprites score their frame's points and get the full hit effects; every other mode
		// scores a flat 1 point.
		if (sprite.mode == 0) {
			int sc = sprite.frame.points;
			addScore(sc);
			this.scoreDisplay.setAlternateCount(this.score);
			this.scoreDisplay.updateScore(this.totalScore);
			this.enemies.spawn(sprite, hitResult);
			this.sprites.spawnHit(sprite, hitResult);
			sprite.friction = -2.2F;
			if (sprite.linked != null) {
				// The linked sprite is shrunk to 80% before releaseBall runs, because releaseBall
				// clears sprite.linked.
				Sprite itemSprite = sprite.linked;
				itemSprite.localScale = (float) (itemSprite.localScale * 0.8);
				releaseBall(sprite);
			}
		} else {
			addScore(1);
			this.sprites.spawnHit(sprite, hitResult);
			this.scoreDisplay.setAlternateCount(this.score);
			this.scoreDisplay.updateScore(this.totalScore);
		}
	}

	protected final void updateProgress(GameWorld gameWorld, int sfx) {

		int high = 300;
		int low = 300;

		// framePosition is fractional and 1-based, so values 1.0 to 1.99 pick frames[0].
		float value = this.progressBar.framePosition
				+ gameWorld.getSpeed()
				* this.progressBar.speed;

		// Example: a framePosition of 2.5 selects frames[1] as the scale. Once the next step would
		// pass count, the animation stops advancing.
		if (value <= this.progressBar.count) {
			this.progressBar.framePosition = value;
			this.progressBar.scale = this.progressBar.frames[(int) (value - 1.0F)];
		} else {
			// After the animation the stage ends once enough time has passed
			if ((this.distance < this.thresholdHigh) && (this.distance < this.thresholdLow || this.collisions.getActiveCount() != 0)) {
			} else {
				// Reached when distance is at least thresholdHigh, or at least thresholdLow with
				// no active collision targets. The stage then moves to state 5 and posts the
				// message that was passed in.
				this.state = 5;
				this.game.postMessage(sfx);
			}
			// distance grows only here, so the thresholds measure time spent after the bar
			// animation has finished.
			this.distance += gameWorld.getSpeed();
		}

		// These are score cut-offs for the bar's frame: 100 and 300 for message 33, otherwise 300
		// and 700.
		if (sfx == 33) {
			high = 100;
		} else {
			high = 300;
			low = 700;
		}

		// Checked highest first. With message 31, a score of 750 picks sprite 86, 500 picks 85,
		// and 300 or less keeps 53.
		if (this.score > low) {
			this.progressBar.setFrame(this.game.resources2.getSprite(86));
		} else if (this.score > high) {
			this.progressBar.setFrame(this.game.resources2.getSprite(85));
		} else {
			this.progressBar.setFrame(this.game.resources2.getSprite(53));
		}
	}

	/**
	 * The stage score, the running total and the activity's double score move together. setScore
	 * instead overwrites the total and the activity score but leaves the stage score alone.
	 */
	protected final void addScore(int scorePlus) {
		this.score += scorePlus;
		this.scoreDisplay.reset();
		this.totalScore += scorePlus;
		KungfuActivity kungfuActivity = (KungfuActivity) this.game.context;
		kungfuActivity.score = kungfuActivity.score + (double) scorePlus;
	}

	@Override
	public final void pause() {
		super.pause();
		// Listeners are re-registered and the gesture counter is cleared, so a half-done corner
		// gesture does not carry over.
		this.stageEffects.setListener(this);
		this.collisions.setListener(this);
		this.hitCount = 0;
	}

	public final void setLevel(int level) {
		this.level = level;
	}

	@Override
	public void init() {
		this.hitCount = 0;
		// Effects start neither suspended nor stopped; TimerStage suspends them when time runs
		// out.
		this.stageEffects.suspended = false;
		this.stageEffects.stopped = false;
		this.collisions.setListener(this);
		this.stageEffects.setListener(this);
		reset();
		this.progressBar.resetFrame();
		// Starting scroll speed, used until the first schedule step after 37500 ms of elapsed
		// clock time.
		float speed = -0.8F;
		float edgeTop = GameConfig.viewHeight / 2.0F;
		this.player.layoutAnchors(speed,
				edgeTop - 150.0F, edgeTop - 20.0F,
				300.0F,
				0.25F
						* GameConfig.viewWidth);
		this.player.setGravity(speed);
		this.player.rightEdge = edgeTop;
		this.player.deactivateAll();
		this.score = 0;
		this.scoreDisplay.setAlternateCount(this.score);
		this.scoreDisplay.setHitIndex(this.level);
		this.distance = 0.0F;
		this.state = 0;
		this.clock.restart();
		scrollBackground(speed);
		this.nextStepTime = 0L;
	}

	public final void setScore(int newScore) {
		this.totalScore = newScore;
		((KungfuActivity) (this.game.context)).score = newScore;
	}

	@Override
	public final boolean isSkipped(Sprite sprite) {
		// No sprite is ever skipped in these stages.
		return false;
	}

	@Override
	public void destroy() {
		this.distance = 0.0F;
		this.collisions.clear();
	}

	public final int getLevel() {
		return this.level;
	}

	public final int getScore() {
		return this.score;
	}

	protected final void updateStageSpeed() {
		// Example: at 80000 ms the loop stops at index 1 (75000), so speed -1.0 is applied and the
		// next check waits until 150000. The comparison is strict, so exactly 75000 still picks
		// index 0. Before 37500 ms no step matches and nextStepTime stays 0, so the lookup repeats
		// on every call.
		long elapsed = this.clock.getElapsedMillis();
		if (elapsed >= this.nextStepTime) {
			int lastIdx = stageTimes.length - 1;
			// Last speed step whose start time has already passed
			int foundIdx = lastIdx;
			while (foundIdx >= 0 && elapsed <= stageTimes[foundIdx])
				foundIdx--;
			if (foundIdx >= 0) {
				float startValue = stageSpeeds[foundIdx];
				scrollBackground(startValue);
				if (foundIdx == lastIdx) {
					this.nextStepTime = Long.MAX_VALUE;
				} else {
					this.nextStepTime = stageTimes[foundIdx + 1];
				}
			}
		}
	}

	/**
	 * Parallel arrays: stageSpeeds[i] applies once the elapsed time passes stageTimes[i]
	 * milliseconds. Both arrays must keep the same length, and the times must stay in ascending
	 * order for the backward search.
	 */
	protected static long stageTimes[] = { 37500L, 75000L, 150000L, 225000L,
			300000L, 375000L, 450000L };

	protected static float stageSpeeds[] = { -0.9F, -1F, -1.1F, -1.2F, -1.3F,
			-1.4F, -1.5F };

}
