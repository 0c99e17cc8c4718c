/*
 * Runs one crazy-mode round with the same state machine as the classic stage: attach advances it
 * by the game speed, onInput draws every layer, and the particle and slash callbacks end normal
 * play by exhausting hits or by a slash on an animated sprite. Escape markers come from an idle
 * pool, appear where the escaping sprite was, and age out through attach and onInput under the
 * activeEffects lock. The random emission schedule runs on every state-0 call, and the elapsed
 * time on the inherited clock steers how many clusters appear. init resets the hit counter and the
 * bonus flag for each new round.
 */
package com.galvarix.kungfu.game;

import com.galvarix.util.ObjectList;
import com.galvarix.engine.graphics.Event;
import com.galvarix.engine.particle.FlameEffect;
import com.galvarix.render.sprite.ChainSprite;
import com.galvarix.render.sprite.DigitSprite;
import com.galvarix.render.sprite.FadeSprite;
import com.galvarix.render.sprite.FixedSprite;
import com.galvarix.kungfu.ex.effects.CollisionInfo;
import com.galvarix.kungfu.ex.effects.ParticleListener;
import com.galvarix.kungfu.ex.effects.QuadRenderer;
import com.galvarix.kungfu.ex.effects.SlashListener;
import com.galvarix.kungfu.ex.effects.SlashManager;
import com.galvarix.kungfu.ex.sprite.Sprite;

import java.util.Iterator;

/**
 * Crazy mode stage with the same hit counter and finishing sequence as ClassicStage. It has no reward
 * round and does not check the shared game state. It draws all of its own layers, and state 5
 * leaves the input event unhandled.
 */
public final class CrazyStage extends BaseStage implements ParticleListener, SlashListener {
    /**
     * Starts at 3 and drops by one for each counted escape; at zero, play moves to state 4.
     */
    private int hitsLeft = 3;
    private DigitSprite sprite = null;
    private FadeSprite flash = null;
    private float fadeSpeed = 0.1f;

    private ObjectList activeEffects = null;
    private ObjectList idleEffects = null;
    /**
     * Cleared in the cluster branch once 60000 elapsed ms pass, and set again by init.
     */
    protected boolean bonusAvailable = true;
    /**
     * Accumulates game speed; every 40 units one emission pattern fires.
     */
    protected float bonusTimer = 0.0f;
    private float drag = 0.004f;
    private float damping = 0.06f;
    private QuadRenderer backdrop3 = null;
    private FlameEffect hud = null;

    private float trailRadius = 58.0f;
    private ChainSprite trail = null;
    private int pointCount = 10;
    private float[] angles = null;
    private float maxStep = 6.0f;
    /**
     * State 1 lasts until trail.baseY, which grows by the speed, reaches this value.
     */
    private float holdDuration = 12.0f;
    private float trailLength = 220.0f;

    public CrazyStage(GameWorld game) {
        super(game, 12);
        this.backdrop3 = new QuadRenderer(game);
        this.sprite = new DigitSprite(game.resources2.getSprite(47));
        this.sprite.setOffset(-1.0f, -1.0f);
        this.sprite.setTranslation((-5.0f) + (GameConfig.viewWidth / 2.0f), ((-10.0f) + (GameConfig.viewHeight / 2.0f)));
        // The trail keeps this buffer, and onTrailStart refills it in place for each slash.
        this.angles = ChainSprite.newFloatArray(this.pointCount);
        this.trail = new ChainSprite(this.angles);
        this.trail.angle = this.trailRadius;
        this.trail.slope = this.drag;
        this.trail.ratio = this.damping;
        this.trail.lengthScale = this.trailLength;
        this.flash = new FadeSprite(GameConfig.viewWidth, GameConfig.viewHeight);
        this.activeEffects = new ObjectList(10);
        this.idleEffects = new ObjectList(10);
        this.hitsLeft = 3;
        this.hud = new FlameEffect(game);
    }

    /**
     * Hides every active marker, zeroes its offset and moves it to the idle pool; it is used when
     * the field is cleared and in destroy.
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
        // Every layer is drawn here in a fixed order, with no call to the base class, and the
        // counter and markers are drawn after the hud.
        this.backdrop3.draw(event);
        this.enemies.draw(event);
        this.collisions.draw(event);
        this.sprites.draw(event);
        this.stageEffects.draw(event);
        this.scoreDisplay.draw(event);
        this.hud.render(event);
        this.sprite.draw(event);
        synchronized (this.activeEffects) {
            int size = this.activeEffects.size();
            for (int i2 = 0; i2 < size; i2++) {
                FixedSprite fixedSprite = (FixedSprite) this.activeEffects.get(i2);
                fixedSprite.draw(event);
                // A marker flagged culled by attach is hidden after this draw, and the next attach
                // call returns it to the idle pool.
                if (fixedSprite.visible && fixedSprite.culled) {
                    fixedSprite.visible = false;
                }
            }
        }
        // States 2 and 3 add the flash; states 4 and 5 add the progress bar and then the flash.
        switch (this.state) {
            case 2:
            case 3:
                this.flash.draw(event);
                return;
            case 4:
                this.progressBar.draw(event);
                this.flash.draw(event);
                return;
            case 5:
                this.progressBar.draw(event);
                this.flash.draw(event);
                event.setHandled(false);
                return;
            default:
        }
    }

    @Override
    public final void onParticleExpired(Sprite sprite) {
        // Unlike the classic stage, the shared game state is not checked, so every non-animated,
        // non-companion sprite without customMatrix costs a hit; customMatrix sprites are ignored
        // without changes, and animated or companion sprites get state 0.
        if (!sprite.isAnimated() && !sprite.companion) {
            if (!sprite.customMatrix) {
                this.hitsLeft--;
                // Markers spawn only during normal play, but the hit is subtracted in any state.
                if (this.state == 0) {
                    this.collisions.releaseFirst();
                    this.game.soundPlayer.play(15);
                    float x = sprite.getX();
                    float y = sprite.getY();
                    synchronized (this.activeEffects) {
                        FixedSprite fixedSprite = (FixedSprite) this.idleEffects.removeLast();
                        if (this.idleEffects.size() <= 0) {
                            fixedSprite = null;
                        }
                        if (fixedSprite == null) {
                            fixedSprite = new FixedSprite(this.game.resources2);
                            fixedSprite.scale = 0.5f;
                        }
                        // New and reused effects appear where the sprite escaped.
                        fixedSprite.translateX = x;
                        fixedSprite.translateY = y;
                        fixedSprite.culled = false;
                        fixedSprite.visible = true;
                        fixedSprite.offset = 10.0f;
                        this.activeEffects.add(fixedSprite);
                    }
                }
                // The counter shows the hits left, or 0 with the flash reset to transparent and
                // state 4 once they run out; sound 16 plays only if play was in state 0.
                if (this.hitsLeft > 0) {
                    this.sprite.setSelected(this.hitsLeft);
                } else {
                    this.flash.alpha = 0.0f;
                    this.hitsLeft = 0;
                    this.sprite.setSelected(0);
                    if (this.state == 0) {
                        this.game.soundPlayer.play(16);
                    }
                    this.state = 4;
                }
            }
        } else {
            KungfuActivity.noop();
            sprite.state = 0;
        }
    }

    @Override
    public final void onTrailStart(Sprite sprite, CollisionInfo collisionInfo) {
        // Only an animated sprite starts the finishing sequence; any other sprite gets the base
        // slash handling.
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
        // Builds pointCount points with random angles from 0 to 360 at offsets that grow by steps
        // below maxStep, with 30% of the steps limited to 0.3 of maxStep, for example below 1.8
        // when maxStep is 6.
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
        // writeIndex is the position after the last pair written, and it is passed with the
        // buffer.
        this.trail.setPoints(this.angles, writeIndex);
        this.collisions.releaseFirst();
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
        // Once the score exceeds level, the display's hit index tracks the score.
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
                // Unlike the classic stage, the timer runs whatever the shared state is;
                // subtracting 40 keeps the remainder.
                this.bonusTimer += gameWorld.getSpeed();
                if (this.bonusTimer > 40.0f) {
                    this.bonusTimer -= 40.0f;
                    int nextInt = this.random.nextInt(3) + 4;
                    // Mixed with 4 to 6, a wave of 1 to 4, a chain of 1 or 2, or clusters by
                    // elapsed time, each picked with equal chance.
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
                            long elapsed = this.clock.getElapsedMillis();
                            // Up to 30000 ms a single cluster is emitted only while fewer than 4
                            // collisions are active; from 30000 to 60000 ms one is always emitted;
                            // past 60000 ms the late rules take over for the rest of the round.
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
                                // With probability min(0.7, elapsed/150000) a double cluster is
                                // emitted, plus a single one under 4 active collisions; otherwise
                                // the count is random up to min(2, whole minutes elapsed), so
                                // 130000 ms gives 1 or 2.
                                if (this.random.nextFloat() >= Math.min(0.7f, ((float) elapsed) / 150000.0f)) {
                                    int min = Math.min(2, (int) (elapsed / 60000));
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
                            break;
                    }
                }
                // Hidden markers return to the pool, and the offset of each listed marker counts
                // down until it is flagged culled at zero.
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
                // Runs out of hits inside state 0: the progress bar is reset and the game goes to
                // state 4.
                if (this.hitsLeft <= 0) {
                    this.progressBar.resetFrame();
                    this.state = 4;
                    this.stageEffects.suspended = true;
                    return;
                }
                return;
            case 1:
                this.trail.baseY += gameWorld.getSpeed();
                if (this.trail.baseY >= this.holdDuration) {
                    this.state = 2;
                    this.flash.alpha = 0.0f;
                    return;
                }
                return;
            case 2:
                this.trail.baseY += gameWorld.getSpeed();
                // The alpha rises by fadeSpeed times speed; on reaching 1 the flash is pinned at
                // full, and the field and markers are cleared behind it before state 3.
                float speed = this.flash.alpha + (this.fadeSpeed * gameWorld.getSpeed());
                if (speed < 1.0f) {
                    this.flash.setAlpha(speed);
                    return;
                }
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
                // The alpha falls by the same rate, and below 0.3 play moves to state 4, which
                // keeps fading.
                float speed2 = this.flash.alpha - (this.fadeSpeed * gameWorld.getSpeed());
                this.flash.setAlpha(speed2);
                if (((double) speed2) < 0.3d) {
                    this.progressBar.resetFrame();
                    this.state = 4;
                    this.stageEffects.suspended = true;
                    return;
                }
                return;
            case 4:
                // Updates everything but player.tick, with no emission or marker ageing, while
                // updateProgress runs with 32.
                this.scoreDisplay.setAlternateCount(this.score);
                this.stageEffects.update(gameWorld);
                this.enemies.update(gameWorld);
                this.collisions.update(gameWorld);
                this.sprites.update(gameWorld);
                this.scoreDisplay.update(gameWorld);
                float speed3 = this.flash.alpha - (this.fadeSpeed * gameWorld.getSpeed());
                this.flash.setAlpha(speed3);
                updateProgress(gameWorld, 32);
                return;
            default:
                return;
        }
    }

    @Override
    public final void init() {
        super.init();
        // Resets the counter to 3 and re-enables the early cluster rules; the bonus timer is not
        // reset.
        this.hitsLeft = 3;
        this.sprite.setSelected(this.hitsLeft);
        this.bonusAvailable = true;
    }

    @Override
    public final void destroy() {
        // Releases, clears and recycles the stage's own pools after the base teardown; the shared
        // state and the music are left alone.
        this.collisions.releaseFirst();
        super.destroy();
        this.enemies.releaseAll();
        this.sprites.clear();
        recycleEffects();
    }
}
