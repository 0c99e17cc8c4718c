package com.galvarix.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.galvarix.kungfu.game.KungfuActivity;
import com.galvarix.server.GameServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
	@Test
	public void aSameVersionAnswerKeepsTheLinkAndNoticeAndDownloadsNothing() throws Exception {
		GameServerStub server = new GameServerStub();
		server.start(8080);
		// The finally block frees port 8080 for later tests even when an assertion fails.
		try {
			KungfuActivity activity = Robolectric.buildActivity(KungfuActivity.class).get();
			UpdateChecker checker = new UpdateChecker(activity, "");
			checker.checkForUpdate("460001234567890");
			assertEquals("Slash with me! Get the game: http://127.0.0.1:8080/kungfu/kungfu.apk", checker.getDialogMessage());
			// the download would have been set up before its thread starts
			assertEquals("", checker.fileBaseName);
			assertNull(shadowOf(activity).getNextStartedActivity());
		} finally {
			server.stop();
		}
	}
}
