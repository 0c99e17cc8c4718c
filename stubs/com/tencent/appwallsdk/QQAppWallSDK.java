// Stand-in for the app-wall SDK (com.tencent.appwallsdk): a click on the trigger view shows a plain placeholder
// notice in place of the app wall; nothing goes to a network and nothing is installed.
package com.tencent.appwallsdk;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

public class QQAppWallSDK {
	private static Activity activity;

	public static void init(long appId, Activity owner) {
		activity = owner;
	}

	public static void setTriggerView(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (activity != null) {
					Toast.makeText(activity, "App wall", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static void setAutoInstall(boolean autoInstall) {
	}

	public static void destory() {
		activity = null;
	}
}
