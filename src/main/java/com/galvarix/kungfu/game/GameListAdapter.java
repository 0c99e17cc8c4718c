/*
 * Each row is filled from a MediaInfo in the activity's game list, and icons arrive later through
 * the image loader. getView reuses a recycled row when given one, writes the three text fields and
 * tags the icon view with the game's icon address. It then sets whatever bitmap loadImage returns
 * right away. onImageLoaded later finds the view in activity.listView by that same tag.
 */
package com.galvarix.kungfu.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvarix.model.MediaInfo;
import com.galvarix.util.ImageLoadListener;

import java.util.List;

/**
 * One row a game: icon, title, description and count. An icon that is not cached yet arrives later
 * through onImageLoaded and goes to the icon view tagged with its address.
 */
final class GameListAdapter extends ArrayAdapter implements ImageLoadListener {
	final MoreGamesActivity activity;
	public GameListAdapter(MoreGamesActivity activity, Context context, List objects) {
		super(context, R.layout.moregame_list_item, objects);
		this.activity = activity;
	}
	public final View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// A row is inflated only when there is no recycled row to reuse.
			row = activity.getLayoutInflater().inflate(R.layout.moregame_list_item, null);
		}
		MediaInfo game = (MediaInfo) getItem(position);
		((TextView) row.findViewById(R.id.game_title)).setText(game.getTitle());
		((TextView) row.findViewById(R.id.game_description)).setText(game.getDescription());
		((TextView) row.findViewById(R.id.game_count)).setText(String.valueOf(game.getCount()));
		ImageView iconView = (ImageView) row.findViewById(R.id.game_icon);
		// The tag is set before loadImage because onImageLoaded finds the view by this tag. A
		// recycled row's old tag is replaced, so a late bitmap for the previous game finds no view
		// unless another row still shows that game.
		iconView.setTag(game.getTag());
		iconView.setImageBitmap(activity.appState.loadImage(game.getTag(), position, activity.listView, this));
		return row;
	}
	public final void onImageLoaded(Bitmap bitmap, String url) {
		ImageView iconView = (ImageView) activity.listView.findViewWithTag(url);
		// findViewWithTag gives null when no visible row holds that address, and the bitmap is
		// then dropped.
		if (iconView != null) {
			iconView.setImageBitmap(bitmap);
		}
	}
}
