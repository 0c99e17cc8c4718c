/*
 * Holds a minimum, remaining and maximum time; construction sets the maximum to 100000 and fills
 * the remaining time.
 */
package com.galvarix.kungfu.game;

public final class TimeTracker {
    private long minTime;
    private long remainingTime;
    private long maxTime;

    public TimeTracker() {
        this.minTime = 0;
        this.remainingTime = 0;
        this.maxTime = 0;
        this.maxTime = 100000;
        this.remainingTime = this.maxTime;
    }
}
