/*
 * Tests ScoresActivity's phone and world rankings. open() builds the screen from fixed extras.
 * openFromGame() builds KungfuActivity, posts message 20, waits for its score submission, and
 * builds the screen from the intent the game started. Phone rows are written through
 * ScoreDatabase. World rows come from a GameServerStub or from serve(), an HttpServer that gives
 * one fixed reply on the port named by server_url. Each click helper waits for the screen's query
 * thread and idles the looper before the test reads the list.
 */
package com.galvarix.kungfu.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.galvarix.model.Frame;
import com.galvarix.server.GameServerStub;
import com.galvarix.util.ScoreDatabase;
import com.galvarix.util.TextResources;
import com.sun.net.httpserver.HttpServer;

import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The scores screen as message 20 opens it, with the server's address taken from the server_url setting. */
@RunWith(RobolectricTestRunner.class)
public class ScoresActivityTest {
	private HttpServer server;
	private GameServerStub stub;
	/**
	 * Kept so a test can hand the scores screen's result back to the game.
	 */
	private KungfuActivity game;
	/**
	 * The intent the game started for a result, reused by receiveResult.
	 */
	private Intent started;

	@After
	public void stopServer() {
		// Each is null unless the test started it.
		if (server != null) server.stop(0);
		if (stub != null) stub.stop();
	}

	private static int port() {
		// Port taken from the configured server address; a URL without one gives -1.
		return URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
	}

	/** The game posts message 20 as its menu does; the submission it starts is waited for and the scores screen opened. */
	private ScoresActivity openFromGame() throws InterruptedException {
		// Gives Robolectric's MediaPlayer shadow empty info for any source while the game starts.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		game = Robolectric.buildActivity(KungfuActivity.class).setup().get();
		game.handleMessage(Message.obtain(null, 20));
		// The thread may be null, and the wait is capped at 20 seconds.
		Thread submission = game.scoreSubmitThread;
		if (submission != null) submission.join(20000);
		started = shadowOf(game).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(ScoresActivity.class, started).setup().get();
	}

	private ScoresActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScoresActivity.class);
		// Fixed user, per-mode scores and total, so open() needs no game or server.
		intent.putExtra("username", "Ann").putExtra("userid", "460001").putExtra("score1", 120).putExtra("score2", 90)
				.putExtra("score3", 0).putExtra("score4", 0).putExtra("total", 1700);
		return Robolectric.buildActivity(ScoresActivity.class, intent).setup().get();
	}

	/** Clicks a view and, when that starts a query, waits for the thread and runs the handler it posts to. */
	static void click(ScoresActivity activity, int id) throws InterruptedException {
		activity.findViewById(id).performClick();
		// Null when the click started no query.
		Thread query = activity.queryThread;
		if (query != null) query.join(20000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View row(ScoresActivity activity, int position) {
		assertNotNull(activity.listView.getAdapter());
		// A null convertView makes the adapter build a fresh row for the position.
		return activity.listView.getAdapter().getView(position, null, activity.listView);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Holds the setting's port with a server that answers every request with the status and body given. */
	private void serve(int status, String body) throws Exception {
		int port = port();
		// Retries the bind every 200 ms while the port is taken, and rethrows on the 901st failure
		// (tries 0 to 900).
		for (int tries = 0; server == null; tries++) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			} catch (BindException e) {
				if (tries == 900) throw e;
				Thread.sleep(200);
			}
		}
		server.createContext("/", exchange -> {
			// The length sent is the UTF-8 byte count. For the empty body that is 0, which
			// HttpServer treats as a chunked reply ended by close().
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
	}

	private void playTime(double score, String date) {
		// as KungfuActivity.finishGame stores a finished Time game (type 1)
		ScoreDatabase database = new ScoreDatabase(RuntimeEnvironment.getApplication());
		// Row fields are user id, score, mode type 1, name and date.
		database.insertRecord(new Frame("460001", score, 1, "Ann", date));
		database.close();
	}

	@Test
	public void aPlayedScoreIsListedUnderItsModeBestFirst() throws Exception {
		playTime(40, "2024-05-01");
		playTime(90, "2024-05-02");
		ScoresActivity activity = open();
		// No rows are shown before a mode is chosen. After mode_2, the two Time rows are listed
		// best first: 90, then 40.
		assertEquals(0, activity.listView.getAdapter().getCount());
		click(activity, R.id.mode_2);
		assertEquals(2, activity.listView.getAdapter().getCount());
		View first = row(activity, 0);
		assertEquals("90", text(first, R.id.score_info));
		assertEquals("Ann", text(first, R.id.player_name));
		assertEquals("2024-05-02", text(first, R.id.play_time));
		assertEquals(View.VISIBLE, first.findViewById(R.id.mmm_me).getVisibility());
		assertEquals("40", text(row(activity, 1), R.id.score_info));
	}

	@Test
	public void aSubmissionIsSeenInTheWorldTab() throws Exception {
		GameServerStub running = new GameServerStub();
		running.start(port());
		stub = running;
		// Stored before the game starts so the submission carries them. The world row must then
		// show 150 and the rank name for 1700.
		TextResources.putInt(RuntimeEnvironment.getApplication(), "class_highscore", 150);
		TextResources.putInt(RuntimeEnvironment.getApplication(), "count_score", 1700);
		ScoresActivity activity = openFromGame();
		click(activity, R.id.world_scores);
		assertEquals(1, activity.listView.getAdapter().getCount());
		View first = row(activity, 0);
		assertEquals(started.getStringExtra("username"), text(first, R.id.player_name));
		assertEquals("150", text(first, R.id.score_info));
		assertEquals(RankTable.getRankName(1700), text(first, R.id.player_rank));
	}

	@Test
	public void anEditedNameIsKeptByTheGame() throws Exception {
		TextResources.putInt(RuntimeEnvironment.getApplication(), "count_score", 1700);
		ScoresActivity activity = openFromGame();
		// mode_5 shows the total of 1700 and its rank name.
		click(activity, R.id.mode_5);
		assertEquals("1700", text(activity.getWindow().getDecorView(), R.id.textView3));
		assertEquals(RankTable.getRankName(1700), text(activity.getWindow().getDecorView(), R.id.user_rank_name));
		// button1 is clicked before and after the edit. The result is then handed to the game,
		// which must store the name trimmed as "Bob".
		click(activity, R.id.button1);
		((TextView) activity.findViewById(R.id.user_info_name)).setText(" Bob ");
		click(activity, R.id.button1);
		shadowOf(game).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		assertEquals("Bob", TextResources.getString(game, "my_username", ""));
	}

	@Test
	public void withoutNetworkTheWorldTabSaysSo() throws Exception {
		ScoresActivity activity = open();
		ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
		// No active network before the world tab is clicked, so it must toast and list nothing.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		click(activity, R.id.world_scores);
		assertEquals(activity.getString(R.string.dialog_failfor_get_more), ShadowToast.getTextOfLatestToast());
		assertEquals(0, activity.listView.getAdapter().getCount());
	}

	@Test
	public void aFailedDownloadFallsBackToThePhoneRows() throws Exception {
		playTime(70, "2024-05-03");
		// A 500 reply must bring back the phone rows: scope returns to 0 and the 70 row stays
		// listed.
		serve(500, "");
		ScoresActivity activity = open();
		click(activity, R.id.mode_2);
		click(activity, R.id.world_scores);
		assertEquals(activity.getString(R.string.dialog_failfor_get_more), ShadowToast.getTextOfLatestToast());
		assertEquals(0, activity.scope);
		assertEquals("70", text(row(activity, 0), R.id.score_info));
	}

	@Test
	public void theWorldRowsReplaceThePhoneRowsOnTheUiThread() throws Exception {
		playTime(70, "2024-05-03");
		serve(200, "<scoreinfo><score><username>Eve</username><userscore>5</userscore><countscore>5</countscore></score>"
				+ "<score><username>Bob</username><userscore>4</userscore><countscore>4</countscore></score></scoreinfo>");
		ScoresActivity activity = open();
		click(activity, R.id.mode_2);
		// Clicked without the helper so the looper is not idled, and the join alone can be seen to
		// leave the list unchanged.
		activity.findViewById(R.id.world_scores).performClick();
		Thread query = activity.queryThread;
		if (query != null) query.join(20000);
		// the query is done, but the list view still shows the phone row until the UI thread runs
		assertEquals(1, activity.listView.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, activity.listView.getAdapter().getCount());
		assertEquals("Eve", text(row(activity, 0), R.id.player_name));
	}

	@Test
	public void aMalformedRankingListsNothing() throws Exception {
		// The XML is cut off mid-element. scope must still become 1, with no rows and the progress
		// bar hidden.
		serve(200, "<scoreinfo><score><username>Eve</username><userscore>5");
		ScoresActivity activity = open();
		click(activity, R.id.world_scores);
		assertEquals(1, activity.scope);
		assertEquals(0, activity.listView.getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.network_progress).getVisibility());
	}

	@Test
	public void everyRankCanBeReached() {
		// THRESHOLDS[i] must map to index i for every rank, so each rank has a score that reaches
		// it.
		for (int i = 0; i < RankTable.ENGLISH_RANKS.length; i++)
			assertEquals(i, RankTable.rankIndex(RankTable.THRESHOLDS[i]));
	}
}
