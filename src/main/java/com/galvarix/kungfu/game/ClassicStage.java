/*
 * Runs one classic-mode round as a state machine kept in the inherited state field. attach
 * advances it by the game speed on each call, onInput draws the layers that the current state
 * needs, and the particle and slash callbacks move play out of state 0. Each escaped sprite costs
 * a hit and takes a marker effect from a pool that moves between activeEffects and idleEffects,
 * always under the activeEffects lock that drawing also holds. During normal play a timer picks a
 * random emission pattern every 40 speed units. A reward round, rolled in init, moves the shared
 * GameWorld state through 1 and 2 while the boss music plays.
 */
package com.galvarix.kungfu.game;

import com.galvarix.util.ObjectList;
import com.galvarix.util.TextResources;
import com.galvarix.engine.graphics.Event;
import com.galvarix.engine.particle.FlameEffect;
import com.galvarix.render.sprite.ChainSprite;
import com.galvarix.render.sprite.DigitSprite;
import com.galvarix.render.sprite.FadeSprite;
import com.galvarix.render.sprite.FixedSprite;
import com.galvarix.kungfu.ex.effects.CollisionInfo;
import com.galvarix.kungfu.ex.effects.ParticleListener;
import com.galvarix.kungfu.ex.effects.SlashListener;
import com.galvarix.kungfu.ex.effects.SlashManager;
import com.galvarix.kungfu.ex.sprite.Sprite;

import java.util.Iterator;

/**
 * Classic mode stage. A digit sprite shows a three-hit counter. A slash on an animated sprite starts a
 * finishing sequence: state 1 holds the trail, state 2 fades the flash in and clears the field,
 * and state 3 fades it out. State 4 runs the progress bar.
 */
public final class ClassicStage extends BaseStage implements ParticleListener, SlashListener {
    /**
     * Copied into trail.angle in the constructor, so later changes to this field do not reach the
     * trail.
     */
    private float baseRadius;
    private ChainSprite trail;
    private int pointCount;
    /**
     * Holds pointCount points written as pairs by onTrailStart; the same array is refilled on
     * every slash rather than reallocated.
     */
    private float[] angles;
    private float maxStep;
    /**
     * State 1 ends once trail.baseY, which grows by the game speed on each call, reaches this
     * value.
     */
    private float holdDuration;
    private float trailLength;

    /**
     * Starts at 3 and drops by one for each counted escape; at zero, play moves to state 4 and the
     * digit counter shows 0.
     */
    private int hitsLeft;
    private DigitSprite bossSprite;
    private FadeSprite flash;
    private float fadeSpeed;

    /**
     * Markers currently on screen; shares one lock with idleEffects so drawing, spawning and
     * recycling never run at the same time.
     */
    private ObjectList activeEffects;
    private ObjectList idleEffects;
    /**
     * Set by init and cleared in the cluster branch once the clock passes 60000 elapsed ms; it
     * chooses between the early and late cluster rules.
     */
    protected boolean bonusAvailable;
    /**
     * Accumulates game speed; each time it passes 40, one emission pattern fires and 40 is
     * subtracted.
     */
    protected float bonusTimer;

    private float drag;
    private float damping;

    private FlameEffect hud;
    /**
     * Read from the stored integer "reward_date0"; init uses it to set the chance that the reward
     * round is offered.
     */
    public int rewardLevel;
    private boolean rewarded;
    private boolean rewardActive;
    /**
     * Score at which the reward round starts; init sets it to two thirds of level.
     */
    private int rewardThreshold;

    public ClassicStage(GameWorld game) {
        super(game, 14);
        this.baseRadius = 60.0f;
        this.trail = null;
        this.pointCount = 10;
        this.angles = null;
        this.maxStep = 6.0f;
        this.holdDuration = 12.0f;
        this.trailLength = 200.0f;
        this.hitsLeft = 3;
        this.bossSprite = null;
        this.flash = null;
        this.fadeSpeed = 0.1f;
        this.activeEffects = null;
        this.idleEffects = null;
        this.bonusAvailable = true;
        this.bonusTimer = 0.0f;
        this.drag = 0.004f;
        this.damping = 0.06f;
        this.hud = null;
        this.rewardLevel = 0;
        this.rewarded = false;
        this.rewardActive = false;
        this.rewardThreshold = 300;
        this.bossSprite = new DigitSprite(game.resources2.getSprite(47));
        this.bossSprite.setOffset(-1.0f, -1.0f);
        this.bossSprite.setTranslation((-5.0f) + (GameConfig.viewWidth / 2.0f), ((-10.0f) + (GameConfig.viewHeight / 2.0f)));
        // The array is sized for pointCount points and handed to the trail, which reads the same
        // buffer that onTrailStart later refills.
        this.angles = ChainSprite.newFloatArray(this.pointCount);
        this.trail = new ChainSprite(this.angles);
        this.trail.angle = this.baseRadius;
        this.trail.slope = this.drag;
        this.trail.ratio = this.damping;
        this.trail.lengthScale = this.trailLength;
        this.flash = new FadeSprite(GameConfig.viewWidth, GameConfig.viewHeight);
        this.activeEffects = new ObjectList(10);
        this.idleEffects = new ObjectList(10);
        this.hitsLeft = 3;
        this.rewarded = false;
        this.rewardLevel = TextResources.getInt(this.game.context, "reward_date0");
        this.hud = new FlameEffect(game);
        // Starts the shared state at normal play, because the hit counting in onParticleExpired
        // and the bonus emission in attach both require state 0.
        game.setState(0);
    }

    /**
     * Returns every active marker to the idle pool hidden and with zero offset; it is called when
     * the field is cleared at the end of state 2 and in destroy.
     */
    private void recycleEffects() {
        synchronized (this.activeEffects) {
            Iterator iterator = this.activeEffects.iterator();
            while (iterator.hasNext()) {
                FixedSprite fixedSprite = (FixedSprite) iterator.next();
                fixedSprite.visible = false;
                this.idleEffects.add(fixedSprite);
                iterator.remove();
                fixedSprite.offset = 0.0f;
            }
        }
    }

    @Override
    public final void onInput(Event event) {
        super.onInput(event);
        this.bossSprite.draw(event);
        synchronized (this.activeEffects) {
            int size = this.activeEffects.size();
            for (int i2 = 0; i2 < size; i2++) {
                FixedSprite fixedSprite = (FixedSprite) this.activeEffects.get(i2);
                fixedSprite.draw(event);
                // A marker whose offset ran out is flagged culled by attach; it is hidden here
                // after its final draw, and a later attach call moves it to the idle pool.
                if (fixedSprite.visible && fixedSprite.culled) {
                    fixedSprite.visible = false;
                }
            }
        }
        this.hud.render(event);
        // States 2 and 3 add only the flash; states 4 and 5 draw the progress bar under the flash;
        // states 0 and 1 add nothing.
        switch (this.state) {
            case 2:
            case 3:
                this.flash.draw(event);
                return;
            case 4:
            case 5:
                this.progressBar.draw(event);
                this.flash.draw(event);
                return;
            default:
        }
    }

    @Override
    public final void onParticleExpired(Sprite sprite) {
        // Only a sprite that is neither animated nor a companion counts, and only while the shared
        // state is 0, so escapes during the reward round are not counted; a customMatrix sprite
        // that otherwise qualifies is ignored without changes, and every other case resets
        // sprite.state to 0.
        if (!sprite.isAnimated() && !sprite.companion && this.game.getState() == 0) {
            if (!sprite.customMatrix) {
                this.hitsLeft--;
                // A marker is spawned only during normal play; in later states the hit is still
                // subtracted and the counter still updates.
                if (this.state == 0) {
                    this.collisions.releaseFirst();
                    this.game.soundPlayer.play(15);
                    float x = sprite.getX();
                    synchronized (this.activeEffects) {
                        FixedSprite fixedSprite = (FixedSprite) this.idleEffects.removeLast();
                        if (this.idleEffects.size() <= 0) {
                            fixedSprite = null;
                        }
                        // A freshly built marker gets its half scale and a fixed Y 16 units above
                        // minus half the view height, for example -224 when viewHeight is 480;
                        // reused markers keep the Y they were built with.
                        if (fixedSprite == null) {
                            fixedSprite = new FixedSprite(this.game.resources2);
                            fixedSprite.scale = 0.5f;
                            fixedSprite.translateY = (-GameConfig.viewHeight / 2.0f) + 16.0f;
                        }
                        fixedSprite.translateX = x;
                        fixedSprite.culled = false;
                        fixedSprite.visible = true;
                        // Lifetime in speed units: attach subtracts the speed on each call, so at
                        // speed 1 the marker is culled after 10 calls.
                        fixedSprite.offset = 10.0f;
                        this.activeEffects.add(fixedSprite);
                    }
                }
                // While hits remain, the counter shows the count left, for example 2 after the
                // first escape.
                if (this.hitsLeft > 0) {
                    this.bossSprite.setSelected(this.hitsLeft);
                    return;
                }
                // The flash alpha is reset so that the fade in state 4 starts from transparent,
                // and hitsLeft is clamped at 0 so that repeated escapes keep it there.
                this.flash.alpha = 0.0f;
                this.hitsLeft = 0;
                this.bossSprite.setSelected(0);
                if (this.state == 0) {
                    this.game.soundPlayer.play(16);
                }
                // Losing the last hit goes straight to state 4, skipping the flash sequence; sound
                // 16 plays only if play was still in state 0.
                this.state = 4;
                return;
            }
            return;
        }
        KungfuActivity.noop();
        sprite.state = 0;
    }

    @Override
    public final void onTrailStart(Sprite sprite, CollisionInfo collisionInfo) {
        // Slashes on non-animated sprites keep the base behaviour; only an animated sprite starts
        // the finishing sequence.
        if (!sprite.isAnimated()) {
            super.onTrailStart(sprite, collisionInfo);
            return;
        }
        float x = sprite.getX();
        this.trail.setTranslation(x, sprite.getY());
        this.stageEffects.suspended = true;
        this.stageEffects.stopped = true;
        SlashManager.prepare();
        int writeIndex = 0;
        float offset = 0.0f;
        int i2 = 0;
        // Each of the pointCount points gets a random angle from 0 to 360 and an offset that grows
        // by a random step below maxStep; with a 30% chance the step is limited to 0.3 of maxStep,
        // so with maxStep 6 a step is below 6 or, when short, below 1.8.
        while (i2 < this.pointCount) {
            int writePair = ChainSprite.writePair(this.angles, writeIndex, offset, this.random.nextFloat() * 360.0f);
            float nextFloat = this.random.nextFloat() * this.maxStep;
            if (this.random.nextFloat() < 0.3f) {
                nextFloat = this.random.nextFloat() * this.maxStep * 0.3f;
            }
            i2++;
            offset += nextFloat;
            writeIndex = writePair;
        }
        // writeIndex now points just past the last pair that was written, and it is passed with
        // the buffer to the trail.
        this.trail.setPoints(this.angles, writeIndex);
        this.collisions.releaseFirst();
        // State 1 makes attach advance trail.baseY until holdDuration is reached and the flash
        // begins.
        this.state = 1;
        this.game.postMessage(25);
        this.game.soundPlayer.play(17);
        this.hud.start(sprite);
    }

    @Override
    public final void resume() {
        super.resume();
        this.collisions.releaseFirst();
    }

    @Override
    public final void attach(GameWorld gameWorld) {
        updateStageSpeed();
        // Once the score exceeds level, the display's hit index follows the score on every call.
        if (this.score > this.level) {
            this.scoreDisplay.setHitIndex(this.score);
        }
        switch (this.state) {
            case 0:
                this.scoreDisplay.setAlternateCount(this.score);
                this.stageEffects.update(gameWorld);
                this.enemies.update(gameWorld);
                this.player.tick(gameWorld);
                this.collisions.update(gameWorld);
                this.sprites.update(gameWorld);
                this.scoreDisplay.update(gameWorld);
                // Random emission runs only while the shared state is 0, so it pauses during the
                // reward round while the subsystems keep updating.
                if (gameWorld.getState() == 0) {
                    // Subtracting 40 keeps the remainder, so timer 39 plus speed 3 gives 42 and
                    // leaves 2.
                    this.bonusTimer += gameWorld.getSpeed();
                    if (this.bonusTimer > 40.0f) {
                        this.bonusTimer -= 40.0f;
                        // Yields 4 to 6; only the mixed pattern uses it.
                        int nextInt = this.random.nextInt(3) + 4;
                        // The four patterns are equally likely: mixed with 4 to 6, a wave of 1 to
                        // 4, a chain of 1 or 2, or the time-based cluster rules below.
                        switch (this.random.nextInt(4)) {
                            case 0:
                                this.player.emitMixed(nextInt);
                                break;
                            case 1:
                                this.player.emitWave(this.random.nextInt(4) + 1);
                                break;
                            case 2:
                                this.player.emitChain(this.random.nextInt(2) + 1);
                                break;
                            case 3:
                                if (this.game.getState() == 0) {
                                    long elapsed = this.clock.getElapsedMillis();
                                    // In the first 30000 elapsed ms a single cluster is emitted
                                    // only while fewer than 4 collisions are active; otherwise
                                    // nothing is emitted this time. From 30000 to 60000 ms one
                                    // cluster is always emitted, and past 60000 ms bonusAvailable
                                    // is cleared and the late rules apply.
                                    if (this.bonusAvailable) {
                                        if (elapsed <= 60000) {
                                            if (elapsed <= 30000) {
                                                if (this.collisions.getActiveCount() < 4) {
                                                    this.player.emitCluster(1);
                                                    break;
                                                }
                                            } else {
                                                this.player.emitCluster(1);
                                                break;
                                            }
                                        } else {
                                            this.bonusAvailable = false;
                                        }
                                    }
                                    if (!this.bonusAvailable) {
                                        // With probability min(0.7, elapsed/150000), for example
                                        // 0.6 at 90000 ms, a double cluster is emitted, plus a
                                        // single one if fewer than 4 collisions are active;
                                        // otherwise 1 to min(2, whole minutes elapsed) clusters
                                        // are emitted.
                                        if (this.random.nextFloat() >= Math.min(0.7f, ((float) elapsed) / 150000.0f)) {
                                            int min = Math.min(2, (int) (elapsed / 60000));
                                            // Random.nextInt needs a positive bound; this floor
                                            // covers elapsed times under 60000 ms, which occur
                                            // after the reward round restarts the clock while
                                            // bonusAvailable stays false.
                                            if (min <= 0) {
                                                min = 1;
                                            }
                                            this.player.emitCluster(this.random.nextInt(min) + 1);
                                            break;
                                        } else {
                                            this.player.emitCluster(2);
                                            if (this.collisions.getActiveCount() < 4) {
                                                this.player.emitCluster(1);
                                                break;
                                            }
                                        }
                                    }
                                }
                            default:
                                break;
                        }
                    }
                }
                // Markers hidden by onInput go back to the idle pool, and the offset of each
                // listed marker counts down by the speed until it reaches zero and is flagged
                // culled.
                synchronized (this.activeEffects) {
                    Iterator iterator = this.activeEffects.iterator();
                    while (iterator.hasNext()) {
                        FixedSprite fixedSprite = (FixedSprite) iterator.next();
                        if (!fixedSprite.visible) {
                            this.idleEffects.add(fixedSprite);
                            iterator.remove();
                        }
                        fixedSprite.offset -= gameWorld.getSpeed();
                        if (fixedSprite.offset <= 0.0f) {
                            fixedSprite.culled = true;
                        }
                    }
                }
                // Starts at most once per init, when the round was rolled and the score reaches
                // the threshold: the shared state goes to 1, the clock is restarted with duration
                // 7, a burst is emitted and the boss music plays from the start.
                if (this.rewardActive && !this.rewarded && this.score >= this.rewardThreshold) {
                    this.rewarded = true;
                    gameWorld.setState(1);
                    this.clock.setDuration(7);
                    this.clock.restart();
                    this.player.emitBurst();
                    this.game.bossMusic.seekTo(0);
                    this.game.bossMusic.start();
                }
                if (this.rewardActive) {
                    // The remaining time is rounded up to whole seconds, so it is below zero only
                    // a full second after the clock runs out; for example -1500 ms gives
                    // ceil(-1.5) = -1, while -500 ms gives 0.
                    int ceil = (int) Math.ceil(((float) this.clock.getRemainingMillis()) / 1000.0f);
                    // Phase 1 ends by restarting the clock with duration 1 and moving the shared
                    // state to 2.
                    if (gameWorld.getState() == 1 && ceil < 0) {
                        this.clock.setDuration(1);
                        this.clock.restart();
                        gameWorld.setState(2);
                    }
                    // Any nonzero shared state returns to normal play once the current clock is a
                    // second past zero.
                    if (((int) Math.ceil(((float) this.clock.getRemainingMillis()) / 1000.0f)) < 0 && gameWorld.getState() > 0) {
                        gameWorld.setState(0);
                    }
                }
                // Also catches an empty hit counter from inside state 0, with the same
                // progress-bar reset and suspension as the end of state 3.
                if (this.hitsLeft <= 0) {
                    this.progressBar.resetFrame();
                    this.state = 4;
                    this.stageEffects.suspended = true;
                    return;
                }
                return;
            case 1:
                // The trail holds for holdDuration speed units; at speed 2 it takes 6 calls to
                // reach 12.
                this.trail.baseY += gameWorld.getSpeed();
                if (this.trail.baseY >= this.holdDuration) {
                    this.state = 2;
                    this.flash.alpha = 0.0f;
                    return;
                }
                return;
            case 2:
                this.trail.baseY += gameWorld.getSpeed();
                // The alpha rises by fadeSpeed times speed, so at speed 1 it reaches full after 10
                // calls.
                float speed = this.flash.alpha + (this.fadeSpeed * gameWorld.getSpeed());
                if (speed < 1.0f) {
                    this.flash.setAlpha(speed);
                    return;
                }
                // The field is cleared only once the flash fully covers the screen: collisions,
                // enemies, sprites, stage effects and markers are all emptied before the fade-out.
                this.flash.setAlpha(1.0f);
                this.collisions.clear();
                this.enemies.releaseAll();
                this.sprites.clear();
                this.stageEffects.clear();
                recycleEffects();
                this.game.postMessage(24);
                this.state = 3;
                return;
            case 3:
                float speed2 = this.flash.alpha - (this.fadeSpeed * gameWorld.getSpeed());
                this.flash.setAlpha(speed2);
                // The fade-out stops at an alpha below 0.3, roughly 8 calls from full at speed 1,
                // and state 4 keeps lowering it from there.
                if (((double) speed2) < 0.3d) {
                    this.progressBar.resetFrame();
                    this.state = 4;
                    this.stageEffects.suspended = true;
                    return;
                }
                return;
            case 4:
                // The same subsystems as in state 0 are updated except player.tick, and no random
                // emission or marker ageing runs.
                this.scoreDisplay.setAlternateCount(this.score);
                this.stageEffects.update(gameWorld);
                this.enemies.update(gameWorld);
                this.collisions.update(gameWorld);
                this.sprites.update(gameWorld);
                this.scoreDisplay.update(gameWorld);
                float speed3 = this.flash.alpha - (this.fadeSpeed * gameWorld.getSpeed());
                this.flash.setAlpha(speed3);
                updateProgress(gameWorld, 23);
                return;
            default:
                return;
        }
    }

    @Override
    public final void init() {
        int nextInt;
        super.init();
        this.rewardLevel = TextResources.getInt(this.game.context, "reward_date0");
        // Reward round chance grows with the stored reward level, capped at 100%.
        int i2 = (this.rewardLevel * 30) + 10;
        if (i2 > 100) {
            i2 = 100;
        }
        // nextInt(100) yields 0 to 99, so the test passes with exactly i2 percent chance: 10% at
        // reward level 0, 40% at level 1, and 100% from level 3 on.
        nextInt = this.random.nextInt(100);
        if (nextInt < i2) {
            this.rewardActive = true;
        } else {
            this.rewardActive = false;
        }
        // Integer division, so a level of 300 gives a threshold of 200.
        this.rewardThreshold = (this.level * 2) / 3;
        this.rewarded = false;
        this.hitsLeft = 3;
        this.bossSprite.setSelected(this.hitsLeft);
        this.bonusAvailable = true;
        // Resets the shared state so that a reward-round phase left from an earlier round does not
        // carry into this one.
        this.game.setState(0);
    }

    @Override
    public final void destroy() {
        // The boss music is paused only if playing, and the shared state returns to 0 before the
        // field is emptied and the markers are pooled.
        if (this.game.bossMusic.isPlaying()) {
            this.game.bossMusic.pause();
        }
        this.collisions.releaseFirst();
        super.destroy();
        this.game.setState(0);
        this.enemies.releaseAll();
        this.sprites.clear();
        recycleEffects();
    }
}
