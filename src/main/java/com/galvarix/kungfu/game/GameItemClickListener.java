package com.galvarix.kungfu.game;

import android.view.View;
import android.widget.AdapterView;

import com.galvarix.model.MediaInfo;

/**
 * A click on a game downloads its file and hands it to the installer.
 */
final class GameItemClickListener implements AdapterView.OnItemClickListener {
	final MoreGamesActivity activity;
	GameItemClickListener(MoreGamesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		MediaInfo game = (MediaInfo) activity.gameList.get(position);
		activity.loader.downloadApk(game.getFile());
	}
}
