/*
 * Sends five scores through KungfuActivity.submitScore on its own thread, then posts the returned
 * code to the activity's messageHandler as an empty message, so the handler's thread acts on it.
 */
package com.galvarix.kungfu.game;

final class ScoreSubmitThread
extends Thread {
    final KungfuActivity activity;
    int totalScore;
    int queueScore;
    int crazyScore;
    int classicScore;
    int timeScore;

    /**
     * The arguments come in the same order that run passes them to submitScore: classic, time,
     * queue, crazy, total.
     */
    ScoreSubmitThread(KungfuActivity kungfuActivity, int classicScore, int timeScore, int queueScore, int crazyScore, int totalScore) {
        this.activity = kungfuActivity;
        this.classicScore = classicScore;
        this.timeScore = timeScore;
        this.queueScore = queueScore;
        this.crazyScore = crazyScore;
        this.totalScore = totalScore;
    }

    @Override
    public final void run() {
        int result = this.activity.submitScore(this.classicScore, this.timeScore, this.queueScore, this.crazyScore, this.totalScore);
        // Cleared after submitScore returns and before the result is posted, so the next scores visit submits again.
        this.activity.scoreSubmitThread = null;
        // The code from submitScore becomes the message's what value.
        this.activity.messageHandler.sendEmptyMessage(result);
    }
}
