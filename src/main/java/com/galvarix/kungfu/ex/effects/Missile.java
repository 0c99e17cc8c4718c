/*
 * Runs a repeating sprite effect that moves in a straight line at a fixed angle. update adds
 * gameWorld.getSpeed() to elapsed and calls launch each time elapsed passes interval, and launch
 * only starts a run when phase is 3. The phase field is read both by update, which steps the fade
 * and the movement, and by draw, which shows the sprite only outside phase 3. pause stops update
 * entirely, and pause and resume both drop any run in progress back to phase 3.
 */
package com.galvarix.kungfu.ex.effects;

import android.util.FloatMath;

import com.galvarix.engine.scene.Component;
import com.galvarix.engine.graphics.Event;
import com.galvarix.render.sprite.ScaledSprite;
import com.galvarix.kungfu.game.GameWorld;

public final class Missile extends Component {
    public int mode = 1;
    public int count = 0;
    public float originX = 0.0f;
    public float originY = -100.0f;
    protected boolean paused = false;
    private float stepTime = 0.0f;
    protected ScaledSprite sprite = null;
    private float frameLength = 0.0f;
    public float phaseOneLength = 0.0f;
    public float travelDistance = 0.0f;
    public float speed = 0.0f;
    public float phaseTime = 0.0f;
    public float elapsed = 0.0f;
    public float interval = 300.0f;
    public float dirX = 0.0f;
    public float dirY = 0.0f;
    public int phase = 3;
    /**
     * Starts equal to mode; launch repositions and re-aims the sprite only while the two match,
     * otherwise it just restarts the fade at the previous position.
     */
    public int launchMode = this.mode;

    public Missile(GameWorld gameWorld) {
        super(gameWorld);
        this.sprite = new ScaledSprite(gameWorld.resources2);
        this.sprite.setPosition(-66.0f, 5.0f - this.sprite.getWidth());
        this.frameLength = 7.0f;
        this.phaseOneLength = 15.0f;
        this.travelDistance = 150.0f;
        this.interval = 200.0f;
        // Chosen so the travel phase covers exactly travelDistance: 150 / 15 = 10 units per unit
        // of game speed, and 15 units of phase time at that rate move the sprite 150.
        this.speed = this.travelDistance / this.phaseOneLength;
        // Brightness step per update, 1/7, so a fade takes about seven updates; unlike movement,
        // this step is not scaled by game speed.
        this.stepTime = 1.0f / this.frameLength;
        this.phaseTime = 0.0f;
        this.phase = 3;
    }

    public final void pause() {
        this.paused = true;
        this.phase = 3;
    }

    public final void setOrigin(float x, float y) {
        this.originX = x;
        this.originY = y;
    }

    public final void draw(Event event) {
        if (this.phase != 3) {
            this.sprite.draw(event);
        }
    }

    public final void update(GameWorld gameWorld) {
        if (!this.paused) {
            float delta = gameWorld.getSpeed();
            this.elapsed += delta;
            // The remainder is kept (interval 200 and elapsed 205 leave 5), but launch zeroes
            // elapsed whenever it actually starts a run.
            if (this.elapsed > this.interval) {
                this.elapsed -= this.interval;
                launch();
            }

            // Phases: 0 fade in, 1 travel, 2 fade out, 3 idle
            switch (this.phase) {
                case 0: {
                    if (this.sprite.brightness >= 1.0f) {
                        break;
                    }
                    this.sprite.brightness += this.stepTime;
                    if (this.sprite.brightness < 1.0f) {
                        break;
                    }
                    this.sprite.brightness = 1.0f;
                    this.phase = 1;
                    break;
                }
                case 1: {
                    float remaining = this.phaseTime;
                    float consumed;
                    // Clips the last step so total phase time never exceeds phaseOneLength: with
                    // phaseTime 12 and delta 5 only 3 is consumed and the phase ends, keeping the
                    // distance at speed × 15.
                    if (remaining + delta <= this.phaseOneLength) {
                        this.phaseTime += delta;
                        consumed = delta;
                    } else {
                        consumed = this.phaseOneLength - this.phaseTime;
                        this.phase = 2;
                    }
                    this.sprite.translateX += this.dirX * consumed;
                    this.sprite.translateY += this.dirY * consumed;
                    break;
                }
                case 2: {
                    this.sprite.brightness -= this.stepTime;
                    if (this.sprite.brightness >= 0.0f) {
                        break;
                    }
                    this.sprite.brightness = 0.0f;
                    this.phase = 3;
                    break;
                }
            }
        }
    }

    public final void resume() {
        this.paused = false;
        this.phase = 3;
    }

    public final synchronized void launch() {
        if (this.phase == 3) {
            if (this.launchMode == this.mode) {
                float angle = 3.2463124f;
                float sin = FloatMath.sin(angle);
                float cos = FloatMath.cos(angle);
                float len = this.travelDistance;
                float originX = this.originX;
                // Starting half the travel distance behind the origin along the heading centres
                // the path on the origin, running from 75 before it to 75 past it.
                this.sprite.translateX = (-len * cos) / 2.0f + originX;
                float originY = this.originY;
                this.sprite.translateY = (-len * sin) / 2.0f + originY;
                this.dirX = this.speed * cos;
                this.dirY = this.speed * sin;
                this.sprite.scale = 1.0f;
                this.sprite.scaleY = 1.0f;
            }
            // These resets run whether or not the position was reset, so every launch from idle
            // restarts the fade-in at zero brightness and the travel clock at zero.
            this.sprite.brightness = 0.0f;
            this.phaseTime = 0.0f;
            this.elapsed = 0.0f;
            this.phase = 0;
        }
    }
}
