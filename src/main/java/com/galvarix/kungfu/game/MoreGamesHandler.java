package com.galvarix.kungfu.game;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Created as a field of MoreGamesActivity, so it handles LoadGamesThread's result on the UI thread:
 * 0 shows the fetched list, 1 (no network or a failed download) also shows the failure message.
 */
final class MoreGamesHandler extends Handler {
	final MoreGamesActivity activity;
	MoreGamesHandler(MoreGamesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		activity.showProgress(false);
		if (msg.what == 1) {
			if (activity.toast == null) {
				activity.toast = Toast.makeText(activity.getApplicationContext(), R.string.dialog_failfor_get_more, Toast.LENGTH_LONG);
				activity.toast.setGravity(Gravity.CENTER, 0, 0);
			}
			activity.toast.show();
		}
		activity.showGameList();
	}
}
