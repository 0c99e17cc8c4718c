/*
 * Runs one remote score fetch off the UI thread and hands the resulting code to the activity's
 * handler.
 */
package com.galvarix.kungfu.game;

final class QueryThread extends Thread{
	final ScoresActivity activity;
	int type;
	int gameMode;
	int time;
	QueryThread(ScoresActivity activity,int gameMode,int time,int type) {
		this.activity = activity;
		this.gameMode = gameMode;
		this.time = time;
		this.type = type;
	}
	public final void run() {
        int message = activity.fetchRemoteScores(activity.context, gameMode,time);
        // This field is cleared before the message is sent, because startQuery starts a new thread
        // only while the field is null.
        activity.queryThread = null;
        activity.handler.sendEmptyMessage(message);
    }

}
