/*
 * Runs on the UI thread with the result code from QueryThread. It hides the progress bar, reports
 * a failure, and then rebuilds the list adapter in every case, success included.
 */
package com.galvarix.kungfu.game;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

final class ScoreMessageHandler extends Handler
{
    final ScoresActivity activity;
    ScoreMessageHandler(ScoresActivity a)
    {
        activity = a;
    }

	@Override
	public final void handleMessage(Message msg)
	{
		activity.setProgressVisible(false);
		
        switch (msg.what) {
            // Code 1, a failed download: a single long toast is kept and reused. Outside rank mode
            // the screen falls back to the local scope and reloads the local scores.
            case 1:
                if (activity.toast == null) {
                	activity.toast = Toast.makeText(activity.getApplicationContext(), R.string.dialog_failfor_get_more,Toast.LENGTH_LONG);
            		activity.toast.setGravity(Gravity.CENTER, 0, 0);
                }
                activity.toast.show();
                if(activity.mode != 4){
                	activity.scope = 0;
                	activity.selectTab(activity.scope);
                	activity.showScores(activity.mode);
                }
                break;
            // Code 2, no network: the adapter is detached before the shared list is emptied.
            case 2:
                Toast.makeText(activity.getApplicationContext(), R.string.dialog_failfor_get_more,Toast.LENGTH_SHORT).show();
                if(activity.scores != null){
                    activity.listView.setAdapter(null);
                	activity.scores.clear();
                }
                break;
        }
        // For code 0, the refill posted by loadScores was queued on the UI thread ahead of this
        // message, so the new adapter sees the downloaded rows.
        activity.rankBase = 0;
        activity.adapter = new ScoreListAdapter(activity,activity,activity.scores);  
        activity.listView.setAdapter(activity.adapter);
	   
	}
	
	
}
