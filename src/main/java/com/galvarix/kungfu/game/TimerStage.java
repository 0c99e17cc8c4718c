/*
 * Timed play scene: a countdown clock drives random spawns, then an optional bonus round, then the
 * end-of-stage progress bar. attach first updates the speed schedule and the score display, then
 * acts by stage state. State 0 plays and counts down; state 4 runs the bar until updateProgress
 * moves to state 5 and posts message 31. The world's state tracks the bonus: 0 for normal play, 1
 * for the bonus, 2 for a one-unit wind-down.
 */
package com.galvarix.kungfu.game;

import com.galvarix.util.TextResources;
import com.galvarix.engine.graphics.Event;
import com.galvarix.render.sprite.group.CounterSprite;
import com.galvarix.kungfu.ex.sprite.Sprite;

public final class TimerStage extends BaseStage {
	/**
	 * Accumulates world speed between spawn waves.
	 */
	protected float frameTimer = 0.0F;
	private CounterSprite timerLabel = null;
	private int remainingTime = 0;
	/**
	 * Countdown length, passed to the clock's setDuration and shown on the label at the start.
	 */
	private int initialTime = 120;

	public TimerStage(GameWorld gameWorld) {
		super(gameWorld, 15);
		this.timerLabel = null;
		this.remainingTime = 0;
		this.frameTimer = 0.0F;
		this.timerLabel = new CounterSprite(this.game.resources2.getSprite(48));
		this.timerLabel.reset();
		// The label sits 5 and 10 units in from the positive x and y view edges.
		this.timerLabel.setTranslation(GameConfig.viewWidth / 2 - 5,
				GameConfig.viewHeight / 2 - 10);
		this.timerLabel.setOffset(-1.0F, -1.0F);
		this.remainingTime = this.initialTime;
		this.timerLabel.setValue(this.remainingTime);
		gameWorld.setState(0);
	}

	@Override
	public final void onInput(Event event) {
		super.onInput(event);
		this.timerLabel.draw(event);
		if (this.state == 4 || this.state == 5)
			this.progressBar.draw(event);
	}

	@Override
	public final void onParticleExpired(Sprite sprite) {
	}

	@Override
	public final void attach(GameWorld gameWorld) {
		int spawnCount;
		long cTime;
		this.updateStageSpeed();
		// Once the score passes level, the display shows the score instead of the level as its hit
		// index.
		if (this.score > this.level)
			this.scoreDisplay.setHitIndex(this.score);
		switch (this.state) {
		default:
			return;
		case 0:

			this.scoreDisplay.setAlternateCount(this.score);
			this.stageEffects.update(gameWorld);
			this.enemies.update(gameWorld);
			this.player.tick(gameWorld);
			this.collisions.update(gameWorld);
			this.sprites.update(gameWorld);
			this.scoreDisplay.update(gameWorld);
			cTime = this.clock.getRemainingMillis();
			int timeInt;
			// Rounding up keeps the label at 1 until the clock reaches 0: 1500 ms left shows 2,
			// and 1 ms shows 1.
			if (cTime > 0L)
				timeInt = (int) Math.ceil(cTime / 1000.0F);
			else
				timeInt = 0;
			this.timerLabel.setValue(timeInt);
			if (timeInt > 0) {
				this.frameTimer = this.frameTimer
						+ gameWorld.getSpeed();
				// Every 40 time units a new random wave is spawned
				if (this.frameTimer > 40.0F) {
					// Subtracting 40 keeps the overshoot, so spawns stay on a steady 40-unit
					// rhythm.
					this.frameTimer = this.frameTimer - 40F;
					// New waves come only in normal play (world state 0 or below), not during the
					// bonus round.
					if (gameWorld.getState() <= 0) {
						// One of three kinds is chosen with equal odds: 4 to 6 mixed emits, 1 to 4
						// waves, or 1 to 2 chains.
						spawnCount = this.random.nextInt(3) + 4;
						switch (this.random.nextInt(3)) {
						case 0:
							this.player.emitMixed(spawnCount);
							break;

						case 1:
							this.player
									.emitWave(this.random.nextInt(4) + 1);
							break;

						case 2:
							this.player.emitChain(this.random
									.nextInt(2) + 1);
							break;
						}
					}
				}
			}

			if (timeInt <= 0) {

				this.random.nextInt(100);
				// Chance in percent of a bonus round, capped at 100
				int prop = 10 + TextResources.getInt(this.game.context, "reward_date0") * 30;
				// Example: a stored value of 1 gives a 40% chance, and 3 or more reaches the 100%
				// cap.
				int rndIdx = prop > 100 ? 100 : prop;

				if (gameWorld.getState() == 0
						&& this.random.nextInt(100) < rndIdx) {
					gameWorld.setState(1);
					this.timerLabel.setValue(8);
					this.clock.setDuration(8);
					this.clock.restart();
					this.player.emitBurst();
					this.game.bossMusic
							.seekTo(0);
					this.game.bossMusic.start();
				} else if (gameWorld.getState() == 1) {
					// When the bonus timer runs out, a short one-unit state 2 follows before the
					// stage ends.
					this.clock.setDuration(1);
					this.clock.restart();
					gameWorld.setState(2);
				} else {
					// Reached from world state 2, or from state 0 when the bonus roll fails. The
					// music stops, the bar restarts and the stage moves to state 4.
					if (this.game.bossMusic.isPlaying())
						this.game.bossMusic.pause();
					gameWorld.setState(0);
					this.progressBar.resetFrame();
					this.state = 4;
					this.stageEffects.suspended = true;
					this.game.soundPlayer.play(16);
				}

			}
			break;

		case 4:
			// State 4 keeps the shared layers moving but no longer ticks the spawner.
			gameWorld.setState(0);
			this.scoreDisplay
					.setAlternateCount(this.score);
			this.stageEffects.update(gameWorld);
			this.enemies.update(gameWorld);
			this.collisions.update(gameWorld);
			this.sprites.update(gameWorld);
			this.scoreDisplay.update(gameWorld);
			updateProgress(gameWorld,
					31);
			break;
		}
		return;
	}

	@Override
	public final void init() {
		super.init();
		this.remainingTime = this.initialTime;
		this.progressBar.resetFrame();
		this.timerLabel.setValue(this.remainingTime);
		this.clock.setDuration(this.remainingTime);
		this.game.setState(0);
		// Each round opens with a wave of 2.
		this.player.emitWave(2);
	}

	@Override
	public final void destroy() {
		// Pauses any boss music still playing from a bonus round and returns the world to its
		// normal state.
		super.destroy();
		if (this.game.bossMusic.isPlaying())
			this.game.bossMusic.pause();
		this.game.setState(0);
		this.enemies.releaseAll();
		this.sprites.clear();
	}
}
