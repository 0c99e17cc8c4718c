package com.galvarix.kungfu.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galvarix.server.GameServerStub;
import com.galvarix.util.TextResources;

import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The update check at the loading scene's hand-over, and the option bar's share that uses what it brings back. */
@RunWith(RobolectricTestRunner.class)
public class UpdateShareTest {
	private static final String NOTICE = "Slash with me! Get the game: http://127.0.0.1:8080/kungfu/kungfu.apk";
	private final GameServerStub server = new GameServerStub();
	/** Launches and drives the game as GameFlowTest does. */
	private final GameFlowTest game = new GameFlowTest();

	@Before
	public void startServer() throws Exception {
		server.start(8080);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Shares until the text carries the notice that the hand-over's check brought back. */
	private Intent share() throws InterruptedException {
		Intent send = null;
		// Up to 500 tries 10 ms apart, about five seconds; on timeout the last intent, possibly
		// null, is returned and the caller's assertions fail.
		for (int wait = 0; wait < 500 && (send == null || !send.getStringExtra(Intent.EXTRA_TEXT).endsWith(NOTICE)); wait++) {
			Thread.sleep(10);
			game.activity.findViewById(R.id.bnt_share).performClick();
			send = shadowOf(game.activity).getNextStartedActivity();
		}
		return send;
	}

	@Test
	public void aNewerVersionAtTheHandOverIsDownloadedAndHandedToTheInstaller() throws Exception {
		// Version code 2 is above the manifest's 1, so the check should download and hand over the
		// apk.
		server.versionCode = 2;
		game.start();
		Intent install = null;
		for (int wait = 0; wait < 500 && install == null; wait++) {
			Thread.sleep(10);
			install = shadowOf(game.activity).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith(".apk"));
	}

	@Test
	public void shareSendsRankLinkAndNoticeThenAFinishedGamesModeAndScoreAndAnOkAddsARewardDay() throws Exception {
		game.start();
		Intent send = share();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Before any finished game the rank is rank 0's name, and the notice follows the link.
		assertEquals("Playing KungFu, My rank is " + RankTable.getRankName(0) + ",Download here:http://127.0.0.1:8080/kungfu/kungfu.apk ." + NOTICE,
				send.getStringExtra(Intent.EXTRA_TEXT));

		// a seeded roll: no reward round, in which misses don't count
		game.activity.classScene.random = new Random(0);
		game.post(14);
		ClassicStage stage = game.activity.classScene;
		stage.score = 120;
		// Three expired particles count as misses in the seeded non-reward round, which should end
		// the game with the score of 120 set above.
		for (int miss = 0; miss < 3; miss++)
			stage.onParticleExpired(game.activity.getGame().targets.spawnParticle(1));
		assertEquals(17, game.sceneAfter(14, 200));
		send = share();
		assertEquals("Classic Mode", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("120", send.getStringExtra(Intent.EXTRA_TITLE));

		int days = TextResources.getInt(game.activity, "reward_date0");
		// Only the share intent's OK result is expected to raise reward_date0 by one.
		shadowOf(game.activity).receiveResult(send, Activity.RESULT_OK, null);
		assertEquals(days + 1, TextResources.getInt(game.activity, "reward_date0"));
	}
}
