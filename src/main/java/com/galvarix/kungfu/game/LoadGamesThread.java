package com.galvarix.kungfu.game;

/**
 * Fetches the more-games list off the UI thread and posts fetchGames' code (0 done, 1 failed) to the
 * activity's handler.
 */
final class LoadGamesThread extends Thread {
	final MoreGamesActivity activity;
	LoadGamesThread(MoreGamesActivity activity) {
		this.activity = activity;
	}
	public final void run() {
		int message = activity.fetchGames(activity.context, activity.imsi);
		activity.handler.sendEmptyMessage(message);
	}
}
