/*
 * Runs pooled hit markers and sparks, plus three particle systems. Spawning takes an item from the
 * idle list or creates one, resets its fields and adds it to the active list. Each update advances
 * marker frames and spark countdowns on a copied array, then moves finished items back to the idle
 * lists. Draw advances the particle systems and renders copies of both active lists. Each active
 * list's monitor guards both that list and its idle list, and items are read and drawn outside the
 * lock.
 */
package com.galvarix.kungfu.ex.effects;

import com.galvarix.util.ObjectList;
import com.galvarix.engine.particle.FireworkSystem;
import com.galvarix.engine.particle.ParticleBurst;
import com.galvarix.engine.particle.ParticleSystem;
import com.galvarix.engine.scene.Component;
import com.galvarix.engine.graphics.Event;
import com.galvarix.render.sprite.BufferedSprite;
import com.galvarix.render.sprite.SizedSprite;
import com.galvarix.kungfu.game.GameWorld;
import com.galvarix.kungfu.game.KungfuActivity;
import com.galvarix.kungfu.ex.sprite.IndexedSprite;
import com.galvarix.kungfu.ex.sprite.Sprite;

import java.util.Iterator;

/**
 * Manages game-wide effect sprites such as hit markers,
 * sparks, and particle effects.
 */
public final class EffectManager extends Component {
    /**
     * These three arrays are handed unchanged to every new IndexedSprite, so all hit markers share
     * the same frames, intervals and scales.
     */
    private int[] intervals = null;
    private float[] scales = null;
    private BufferedSprite[] sprites;

    /**
     * Live markers. idleHits is only touched inside synchronized (activeHits), so this one monitor
     * guards both lists.
     */
    private ObjectList<IndexedSprite> activeHits = null;
    /**
     * Draw copies into hitSnapshot and update copies into hitBuffer, so the two never share a copy
     * array.
     */
    private IndexedSprite[] hitSnapshot = null;
    private IndexedSprite[] hitBuffer = null;
    private ObjectList<IndexedSprite> idleHits = null;

    /**
     * Live sparks. As with the markers, idleSparks is only touched while holding this list's
     * monitor.
     */
    private ObjectList<SizedSprite> activeSparks = null;
    private SizedSprite[] sparkSnapshot = null;
    private SizedSprite[] sparkBuffer = null;
    private ObjectList<SizedSprite> idleSparks = null;

    private FireworkSystem backdrop = null;
    private ParticleSystem ribbon = null;
    private ParticleBurst glow = null;

    public EffectManager(GameWorld w, KungfuActivity e) {
        super(w);

        // Hit markers.
        activeHits = new ObjectList<IndexedSprite>(20);
        idleHits = new ObjectList<IndexedSprite>(20);
        hitSnapshot = new IndexedSprite[20];
        hitBuffer = new IndexedSprite[20];
        // Sparks.
        activeSparks = new ObjectList<SizedSprite>(8);
        idleSparks = new ObjectList<SizedSprite>(8);
        sparkSnapshot = new SizedSprite[8];
        sparkBuffer = new SizedSprite[8];

        // Misc.
        intervals = new int[]{1, 1, 1};
        scales = new float[]{1, 1.2f, 1.5f, 1.6f, 3.3f, 3.4f,
                3.2f, 3.1f, 1.4f, 1.3f};
        sprites = new BufferedSprite[]{new BufferedSprite(game.getImage(31)),
                new BufferedSprite(game.getImage(30))};

        backdrop = new FireworkSystem(w, e);
        ribbon = new ParticleSystem();
        glow = new ParticleBurst(w);
    }

    /**
     * Copies the active hit markers into dst, clearing the
     * remaining slots, and returns how many were copied.
     */
    private int collectActive(final IndexedSprite[] dst) {
        int size;
        synchronized (activeHits) {
            size = activeHits.size();
            // Get elements.
            if (size > 0) {
                activeHits.copyTo(dst);
                final int length = dst.length;
                // Nulls the slots past size, so references left from a longer earlier copy are
                // dropped.
                for (int i = size; i < length; i++) {
                    dst[i] = null;
                }
            } else {
                size = 0;
            }
        }
        return size;
    }

    /**
     * Moves every active marker and spark to its idle list. Flipped and a size of 0 are the same
     * done states that update recycles on.
     */
    public final void clear() {
        synchronized (activeHits) {
            // Hit markers.
            IndexedSprite is;
            for (Iterator<IndexedSprite> itr = activeHits.iterator(); itr.hasNext();) {
                is = itr.next();
                is.flipped = true;
                is.visible = false;
                itr.remove();
                idleHits.add(is);
            }
        }
        synchronized (activeSparks) {
            SizedSprite is;
            for (Iterator<SizedSprite> itr = activeSparks.iterator(); itr.hasNext();) {
                is = itr.next();
                is.size = 0;
                itr.remove();
                idleSparks.add(is);
            }
        }
    }

    public final void updateBackdrop(float f) {
        backdrop.spawnWave(f);
    }

    public final void spawnSpark(int num, float x, float y, int type) {
        SizedSprite test = null;
        synchronized (activeSparks) {
            // Try to fetch..
            if (idleSparks.size() > 0) {
                test = idleSparks.removeLast();
                test.setFrame(game.getImage(type));
                // The size of 20 starts a countdown that update walks down to 0, as traced at the
                // switch there.
                test.size = 20;
            }
            // Have to make a new one..
            if (test == null) {
                test = new SizedSprite(game.getImage(type));
                test.size = 20;
            }
            test.angle = 0;
            test.scale = 0.4f;
            test.setTranslation(x, y);
            activeSparks.add(test);
        }
        // The firework burst is started after the lock on activeSparks is released.
        backdrop.spawnBurst(num);
    }

    public final void draw(Event e) {
        // The particle systems advance here in draw, not in update.
        backdrop.update(e);
        ribbon.update(e);
        glow.update(e);
        int i, size;
        // Get the markers.
        size = collectActive(hitSnapshot);
        final IndexedSprite[] markers = hitSnapshot;
        for (i = 0; i < size; i++) {
            markers[i].draw(e);
        }
        // Get the sparks.
        SizedSprite[] sparks = sparkSnapshot;
        // Sparks are copied into the draw-only array and then drawn without holding the lock.
        size = ObjectList.snapshot(activeSparks, sparks);
        for (i = 0; i < size; i++) {
            sparks[i].draw(e);
        }
    }

    public final void touchGlow(final Sprite s) {
        glow.spawn(s);
    }

    public final void spawnHit(final Sprite s, final CollisionInfo d) {
        ribbon.spawn(game, s);
        synchronized (activeHits) {
            IndexedSprite is;
            if (idleHits.size() <= 0) {
                is = new IndexedSprite(sprites, intervals, scales);
            } else {
                is = idleHits.removeLast();
            }
            // A reused marker keeps its old field values, so every animation field is reset before
            // it goes live.
            is.currentIndex = 0;
            is.progress = 0;
            is.duration = 1;
            is.flipped = false;
            is.visible = true;
            // The marker is turned to the collision heading and placed at the hit sprite's
            // position.
            is.rotation = d.heading;
            is.setTranslation(s.getX(), s.getY());
            activeHits.add(is);
        }
    }

    public final void update(final GameWorld w) {
        int i, j;
        // For collecting the elements based on
        // flip resolution.
        Object[] e;
        // .. Actives.
        j = collectActive(hitBuffer);
        IndexedSprite is;
        e = hitBuffer;
        for (i = 0; i < j; i++) {
            is = (IndexedSprite) e[i];
            if (!is.flipped) {
                // progress adds up the frame steps. For example, with duration 1 and speed 0.5 the
                // frame advances every second update.
                is.progress += is.duration * w.getSpeed();
                final int frame = Math.round(is.progress);
                final int c = is.getTotalCount();
                // Once the rounded progress reaches the frame count, the marker is hidden on its
                // last frame and flagged flipped, which the recycle pass below treats as done.
                if (frame >= c) {
                    is.flipped = true;
                    is.visible = false;
                    is.currentIndex = c - 1;
                } else {
                    is.currentIndex = frame;
                }
            }
        }
        // Update sparks.
        j = ObjectList.snapshot(activeSparks, sparkBuffer);
        SizedSprite is2;
        e = sparkBuffer;
        final float speed = w.getSpeed();
        for (i = 0; i < j; i++) {
            is2 = (SizedSprite) e[i];
            final float as = is2.size;
            if (as > 0) {
                is2.size -= 1;
                // Size counts down by one per update. From 20 it becomes 19 (scale 0.6), then 18
                // (scale 0.8), then 17, which falls into default.
                switch ((int) is2.size) {
                    case 1:
                        is2.scale = 0.5f;
                        break;
                    case 2:
                        is2.scale = 1;
                        break;
                    case 3:
                        is2.scale = 1.5f;
                        break;
                    case 18:
                        is2.scale = 0.8f;
                        break;
                    case 19:
                        is2.scale = 0.6f;
                        break;
                    default:
                        is2.scale = 1;
                        is2.angle += speed;
                        // Into small.
                        if (is2.angle > 28 && is2.size == 17) {
                            is2.size = 4;
                        }
                        else if (is2.size > 3) {
                            is2.size += 1;
                        }
                        break;
                }
            }
        }
        // Recycle finished markers and sparks.
        synchronized (activeHits) {
            // Hit markers.
            for (Iterator<IndexedSprite> itr = activeHits.iterator(); itr.hasNext();) {
                is = itr.next();
                if (is.flipped) {
                    itr.remove();
                    idleHits.add(is);
                }
            }
        }
        // Sparks.
        synchronized (activeSparks) {
            for (Iterator<SizedSprite> itr = activeSparks.iterator(); itr.hasNext();) {
                is2 = itr.next();
                // A size of 0 is the end of the countdown above; clear also sets it.
                if (is2.size <= 0) {
                    itr.remove();
                    idleSparks.add(is2);
                }
            }
        }
    }
}
