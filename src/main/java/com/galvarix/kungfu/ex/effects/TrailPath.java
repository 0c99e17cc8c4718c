/*
 * Tracks a trail as a run of hit points, storing one growing length per point in a 64-slot array.
 * Each hit appends an entry, and each update ages the newest entry by the world speed. When that
 * entry passes 3, or the array is full, the segment is closed: the onSegmentClosed hook fires for
 * two or more points, and the count resets. Subclasses fill in the empty hooks.
 */
package com.galvarix.kungfu.ex.effects;

import com.galvarix.kungfu.game.GameWorld;
import com.galvarix.kungfu.ex.sprite.Sprite;

/**
 * Base particle trail object.
 */
public class TrailPath implements ParticleListener, SlashListener {
    /**
     * A shared instance with the base, empty hooks.
     */
    public static final TrailPath EMPTY = new TrailPath();

    // Last x and y values.
    protected float lastX = 0;
    protected float lastY = 0;
    protected int capacity = 64;
    protected int count = 0;
    // Lengths of each cached trail segment.
    protected float[] segmentLengths = null;

    public TrailPath() {
        super();
        lastX = 0;
        lastY = 0;
        segmentLengths = null;
        count = 0;
        capacity = 64;
        segmentLengths = new float[capacity];
    }

    /**
     * Handles the end of a particle segment.
     */
    protected void closeSegment(final int count) {
        // A single point has no span, so the hook fires only for two or more points.
        if (count > 1) {
            onSegmentClosed(count, lastX, lastY);
        }
        this.count = 0;
        segmentLengths[0] = 0;
    }

    protected void onSegmentClosed(int count, float x, float y) {
    }

    // Particle events..
    @Override
    public void onParticleExpired(final Sprite s) {
    }

    protected void onTrailStart(final Sprite s, final CollisionInfo d) {
    }

    @Override
    public void onHit(final Sprite s, final CollisionInfo d) {
        onTrailStart(s, d);
        lastX = s.getX();
        lastY = s.getY();
        // When all 64 slots are used, the segment is closed first. Count restarts at 0, so the
        // write below stays in bounds.
        if (count >= capacity) {
            closeSegment(count);
        }
        segmentLengths[count] = 0;
        count++;
    }

    @Override
    public void onUpdate(final GameWorld w) {
        try {
            if (count > 0) {
                // Only the newest entry ages. At speed 1 it closes on the fourth update (4 > 3),
                // taking all earlier points with it.
                segmentLengths[count - 1] += w.getSpeed();
                // .. Length
                if (segmentLengths[count - 1] > 3) {
                    closeSegment(count);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isSkipped(final Sprite s) {
        return false;
    }

    /**
     * Unlike closeSegment, reset drops the points without calling onSegmentClosed.
     */
    public final void reset() {
        this.count = 0;
        segmentLengths[0] = 0;
    }
}
