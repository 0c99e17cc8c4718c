/*
 * Turns each Frame in the activity's scores list into one row: a position number, the Frame's path
 * as the name, its duration as the score, and either its texture text or a rank title from its
 * width. Which of those two shows, the stripe colour and the medal icon all depend on
 * ScoresActivity state read at bind time: scope, showRank, rankBase and rankOffset.
 */
package com.galvarix.kungfu.game;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvarix.model.Frame;

import java.util.List;

final class ScoreListAdapter extends ArrayAdapter {
	final ScoresActivity activity;
	private int grayColor;
	private int whiteColor;
	public ScoreListAdapter(ScoresActivity activity,Context context, List objects) {
		super(context, R.layout.score_list, objects);
		this.activity = activity;
		Resources res = activity.getResources();
		grayColor = res.getColor(R.color.gray);
		whiteColor = res.getColor(R.color.white);
	}
	/**
	 * Counts activity.scores rather than the adapter's own list, and gives 0 while it is null; the
	 * activity builds each adapter over that same list.
	 */
	public final int getCount() {
		if(activity.scores == null)
			return 0;
		return activity.scores.size();
	}
	public final View getView(int position, View convertView, ViewGroup parent) {
        View xpView;
        // A recycled row is reused only when its view id equals the item layout's resource id;
        // otherwise a fresh row is inflated.
        if (convertView != null && convertView.getId() == R.layout.score_list_item) {
        	xpView = convertView;
        } else {
        	xpView = activity.getLayoutInflater().inflate(R.layout.score_list_item, null);
        }
        
        Frame score = (Frame) this.getItem(position);
        TextView rankView = (TextView) xpView.findViewById(R.id.mm_socre);
        TextView nameView = (TextView) xpView.findViewById(R.id.player_name);
        TextView rangView = (TextView) xpView.findViewById(R.id.score_info);
        TextView dateView = (TextView) xpView.findViewById(R.id.play_time);
        TextView overView = (TextView) xpView.findViewById(R.id.player_rank);
        ImageView meView = (ImageView) xpView.findViewById(R.id.mmm_me);

        // Positions are zero-based, so the first row shows 1.
        rankView.setText(String.valueOf (position+1), null);
        nameView.setText(score.getPath(), null);
        rangView.setText(String.valueOf((int)score.getDuration()),null);
        
        // Only the local scope (0) outside rank mode shows the texture text. Every other case
        // shows the rank title for the width, e.g. a width of 500 gives the second title.
        if (activity.scope == 0 && !activity.showRank) {
        	dateView.setText(score.getTexture());
        	dateView.setVisibility(View.VISIBLE);
        	overView.setVisibility(View.GONE);
        } else {
        	dateView.setVisibility(View.GONE);
        	overView.setText(RankTable.getRankName((int)score.getWidth()));
        	overView.setVisibility(View.VISIBLE);
        }
       
        // Stripes count from rankBase: with rankBase 0, rows 0 and 2 are gray and row 1 is white.
        if((position-activity.rankBase) % 2 != 0)
        	xpView.setBackgroundColor(whiteColor);
        else
        	xpView.setBackgroundColor(grayColor);
    	// Medals are hidden when a remote scope has a non-zero rankOffset. Otherwise the rows at
    	// rankBase, rankBase+1 and rankBase+2 get gold, silver and bronze.
    	if(activity.scope != 0 && activity.rankOffset != 0)
        	meView.setVisibility(View.GONE);
        else
            switch (position - activity.rankBase) {
                case 0:
                    meView.setImageResource(R.drawable.gold);
                    meView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                	meView.setImageResource(R.drawable.silver);
                	meView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                	meView.setImageResource(R.drawable.bronze);
                	meView.setVisibility(View.VISIBLE);
                	break;
                default:
                	meView.setVisibility(View.GONE);
                    break;
            }
 
        return xpView;
        
	}
}
