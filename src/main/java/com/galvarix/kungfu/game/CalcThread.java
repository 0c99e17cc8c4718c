package com.galvarix.kungfu.game;

/**
 * Runs submitScore on its own thread, so the caller does not block on it.
 */
final class CalcThread
extends Thread {
    final KungfuActivity activity;
    int duration;
    int endX;
    int endY;
    int startX;
    int startY;

    CalcThread(KungfuActivity kungfuActivity, int startX, int startY, int endX, int endY, int duration) {
        this.activity = kungfuActivity;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.duration = duration;
    }

    @Override
    public final void run() {
        int result = this.activity.submitScore(this.startX, this.startY, this.endX, this.endY, this.duration);
        // Cleared after submitScore returns and before the result is posted, so the next scores visit submits again.
        this.activity.runnable = null;
        // sendEmptyMessage carries only the what code, so the int result from submitScore is the
        // entire payload.
        this.activity.messageHandler.sendEmptyMessage(result);
    }
}
