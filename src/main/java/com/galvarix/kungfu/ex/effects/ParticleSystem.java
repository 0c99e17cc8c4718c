/*
 * Keeps a pool of short-lived TimedEffect particles spawned at a source sprite's position. spawn
 * reuses a particle from freeParticles when one is there, otherwise builds one, then sets its
 * frame, scale, rotation and timing and adds it to activeParticles. draw and update each copy the
 * active list into their own 128-slot array under the activeParticles lock, then work on the copy
 * without holding it. draw hides particles that become culled, and update moves any particle no
 * longer visible back to freeParticles.
 */
package com.galvarix.kungfu.ex.effects;

import com.galvarix.util.ObjectList;
import com.galvarix.engine.scene.Component;
import com.galvarix.engine.graphics.Event;
import com.galvarix.render.sprite.BufferedSprite;
import com.galvarix.kungfu.game.GameWorld;
import com.galvarix.kungfu.ex.sprite.AnimationData;
import com.galvarix.kungfu.ex.sprite.Sprite;
import com.galvarix.kungfu.ex.sprite.TimedEffect;

import java.util.Iterator;
import java.util.Random;

public final class ParticleSystem extends Component {
    private Random random = null;
    private ObjectList activeParticles = null;
    private TimedEffect[] activeArray = null;
    private TimedEffect[] updateArray = null;
    private ObjectList freeParticles = null;

    public ParticleSystem(GameWorld gameWorld) {
        super(gameWorld);
        this.activeParticles = null;
        this.freeParticles = null;
        this.updateArray = null;
        this.activeArray = null;
        this.random = null;

        this.activeParticles = new ObjectList(128);
        this.freeParticles = new ObjectList(128);
        this.updateArray = new TimedEffect[128];
        this.activeArray = new TimedEffect[128];
        this.random = new Random();
    }

    /**
     * Returns the number of active particles copied; slots after them are nulled so the array
     * holds no stale particles, while an empty list leaves the array untouched and returns 0.
     */
    private int fillActiveArray(TimedEffect[] array) {
        synchronized (this.activeParticles) {
            int count = this.activeParticles.size();
            if (count > 0) {
                this.activeParticles.copyTo(array);
                int length = array.length;
                for (int i = count; i < length; i++) {
                    array[i] = null;
                }
                return count;
            }
            return 0;
        }
    }

    /**
     * Hides every active particle and returns it to the free list, emptying activeParticles in one
     * locked pass.
     */
    public final void releaseAll() {
        synchronized (this.activeParticles) {
            Iterator it = this.activeParticles.iterator();
            while (it.hasNext()) {
                TimedEffect effect = (TimedEffect) it.next();
                it.remove();
                effect.visible = false;
                this.freeParticles.add(effect);
            }
        }
    }

    public final void draw(Event event) {
        // Uses activeArray rather than updateArray, so a draw snapshot cannot overwrite the array
        // an update loop is reading.
        int count = fillActiveArray(this.activeArray);
        TimedEffect[] effects = this.activeArray;
        for (int y = 0; y < count; y++) {
            BufferedSprite sprite = effects[y];
            if (sprite.visible) {
                sprite.draw(event);
                if (sprite.culled) {
                    sprite.visible = false;
                }
            }
        }
    }

    public final void spawn(Sprite source, CollisionInfo collision) {
        TimedEffect particle;
        // frameIndex is 0 to 2, choosing one of the first three image indices of the source frame;
        // jitter lies in [-15, 15) and is added to the collision heading.
        int frameIndex = this.random.nextInt(3);
        float jitter = 30.0f * this.random.nextFloat() - 15.0f;

        synchronized (this.activeParticles) {
            if (this.freeParticles.size() > 0) {
                particle = (TimedEffect) this.freeParticles.removeLast();
                particle.setFrame(game.getImage(source.frame.indices[frameIndex]));
            } else {
                particle = new TimedEffect(game.getImage(source.frame.indices[frameIndex]));
            }

            float speed = AnimationData.speedFor(source.spriteIndex);
            // The factor lies in [0.925, 1.075), so particle size varies by up to 7.5% around the
            // per-sprite speed value.
            float scale = 0.15f * this.random.nextFloat() - 0.075f + 1.0f;
            particle.scale = speed * scale;

            // Every field a recycled particle could carry over is reset here; delay lies in [20,
            // 40).
            particle.phase = 0;
            particle.culled = false;
            particle.visible = true;
            particle.brightness = 1.0f;
            particle.accel = -0.04f;
            particle.delay = 20.0f * (1.0f + this.random.nextFloat());
            particle.rotation = collision.heading + jitter;

            float x = source.getX();
            float y = source.getY();
            particle.setTranslation(x, y);

            this.activeParticles.add(particle);
        }
    }

    public final void update(GameWorld gameWorld) {
        int count = fillActiveArray(this.updateArray);
        TimedEffect[] effects = this.updateArray;

        for (int i = 0; i < count; i++) {
            TimedEffect effect = effects[i];
            // Culled particles are not advanced; draw clears their visible flag, and the sweep
            // below then reclaims them.
            if (!effect.culled) {
                effect.update(gameWorld);
            }
        }

        // Return finished particles to the free list
        synchronized (this.activeParticles) {
            // The sweep runs after the updates, so a particle that turned invisible during this
            // update is reclaimed in the same call.
            Iterator it = this.activeParticles.iterator();
            while (it.hasNext()) {
                TimedEffect effect = (TimedEffect) it.next();
                if (!effect.visible) {
                    it.remove();
                    this.freeParticles.add(effect);
                }
            }
        }
    }
}
