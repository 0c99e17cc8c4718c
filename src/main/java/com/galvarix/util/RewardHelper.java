/*
 * Reads the reward_date0 integer through TextResources, adds one and writes it back.
 */
package com.galvarix.util;

import android.content.Context;

public final class RewardHelper
{
	public static void addRewardDay(Context context) 
	{
		int rewardDay = TextResources.getInt(context, "reward_date0");
		rewardDay ++;
		TextResources.putInt(context, "reward_date0",rewardDay);
	}
}
