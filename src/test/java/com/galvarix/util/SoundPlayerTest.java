/*
 * Checks that SoundPlayer's music plays again on resume after a stop, with the shadow player
 * enforcing a device's state rules.
 */
package com.galvarix.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {
	@Test
	public void musicStoppedAsAGameStartsPlaysAgainOnResume() {
		// Robolectric's MediaPlayer shadow needs this provider before it accepts a data source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		SoundPlayer player = new SoundPlayer();
		player.load(RuntimeEnvironment.getApplication(), new int[0], "dd.ogg");
		// a call in the wrong state puts the player in its error state, as a device does
		shadowOf(player.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		player.resume();
		assertTrue(player.mediaPlayer.isPlaying());
		// A stopped MediaPlayer must be prepared again before it can start, so resume has to
		// handle that state.
		player.stop();
		player.resume();
		assertTrue(player.mediaPlayer.isPlaying());
		player.release();
	}
}
