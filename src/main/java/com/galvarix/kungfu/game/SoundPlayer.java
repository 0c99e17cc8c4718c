/*
 * Keeps one lazily created sound controller that loads nineteen raw sound resources, guarded by
 * synchronized static methods and a volatile field.
 */
package com.galvarix.kungfu.game;

import android.app.Activity;
import android.content.Context;
import com.galvarix.util.SoundController;

public final class SoundPlayer extends com.galvarix.util.SoundPlayer
{
	private static volatile SoundController	instance2	= null;

	private SoundPlayer(Context paramActivity)
	{
		// Each sound's place in this array is the order handed to load, along with the extra file
		// name.
		int[] arrayOfInt = new int[19];
		arrayOfInt[0] = R.raw.bossslice;
		arrayOfInt[1] = R.raw.pear;
		arrayOfInt[2] = R.raw.kiwifriut;
		arrayOfInt[3] = R.raw.apple;
		arrayOfInt[4] = R.raw.banana;
		arrayOfInt[5] = R.raw.watermelon;
		arrayOfInt[6] = R.raw.tomato;
		arrayOfInt[7] = R.raw.knife_1;
		arrayOfInt[8] = R.raw.knife_2;
		arrayOfInt[9] = R.raw.knife_3;
		arrayOfInt[10] = R.raw.knife_4;
		arrayOfInt[11] = R.raw.shoot;
		arrayOfInt[12] = R.raw.buring;
		arrayOfInt[13] = R.raw.combo;
		arrayOfInt[14] = R.raw.super_combo;
		arrayOfInt[15] = R.raw.gzmiss;
		arrayOfInt[16] = R.raw.end;
		arrayOfInt[17] = R.raw.bomb;
		arrayOfInt[18] = R.raw.update;
		load(paramActivity, arrayOfInt, "dd.ogg");
	}

	public static synchronized SoundController getInstance(Activity paramActivity, boolean paramBoolean)
	{
		SoundController localSoundController;
		// With the flag false the shared default controller is returned, and instance2 is neither
		// built nor touched.
		if (paramBoolean)
		{
			if (instance2 == null)
				instance2 = new SoundPlayer(paramActivity);
			localSoundController = instance2;
		}
		else
			localSoundController = SoundController.getInstance();
		return (localSoundController);
	}

	public static synchronized void joinThread()
	{
		SoundController localSoundController = instance2;
		if (localSoundController != null)
			localSoundController.release();
		// Cleared even when already null, so the next getInstance call with true builds and
		// reloads a fresh controller.
		instance2 = null;
	}
}
