/*
 * Runs MoreGamesActivity under Robolectric against a GameServerStub listening on port 8080,
 * started before each test and stopped after. open() builds the screen, waits for its fetch thread
 * and idles the looper so the list is in place. One test checks the rows, the icons that arrive on
 * other threads, and the install intent from a row click. One swaps in a recording HttpServer to
 * see how the channel extra is encoded in the query. The last covers an empty list and a device
 * without a network.
 */
package com.galvarix.kungfu.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvarix.server.GameServerStub;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreGamesActivityTest {
	/**
	 * JUnit makes a new instance for each test method, so each test gets its own stub.
	 */
	private final GameServerStub server = new GameServerStub();

	@Before
	public void startServer() throws Exception {
		server.start(8080);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Opens the screen as message 22 does and waits for the list thread's answer. */
	private MoreGamesActivity open(ActivityController<MoreGamesActivity> controller) throws Exception {
		// setup() takes the activity through create, start and resume. The join waits for the list
		// request, and the idle runs the UI update that thread posts.
		MoreGamesActivity activity = controller.setup().get();
		activity.fetchThread.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, activity.findViewById(R.id.network_progress).getVisibility());
		return activity;
	}

	private static ActivityController<MoreGamesActivity> screen() {
		// The channel travels as the "chn" extra.
		return Robolectric.buildActivity(MoreGamesActivity.class, new Intent().putExtra("chn", "0000109520121226"));
	}

	@Test
	public void theListShowsTheServersGamesAndAClickHandsTheGameToTheInstaller() throws Exception {
		MoreGamesActivity activity = open(screen());
		ListView list = activity.listView;
		assertEquals(3, list.getChildCount());
		View row = list.getChildAt(1);
		assertEquals("Game 2", ((TextView) row.findViewById(R.id.game_title)).getText().toString());
		assertEquals("A game from the server stand-in", ((TextView) row.findViewById(R.id.game_description)).getText().toString());
		assertEquals("200", ((TextView) row.findViewById(R.id.game_count)).getText().toString());

		HashSet<Integer> icons = new HashSet<>();
		// Icons load off the main thread, so this polls every 10 ms, up to 500 times, idling the
		// looper each time. It gathers pixel (0, 0) of each row's bitmap, and three distinct
		// values mean each row shows its own image.
		for (int wait = 0; wait < 500 && icons.size() < 3; wait++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			icons.clear();
			for (int n = 0; n < 3; n++) {
				BitmapDrawable icon = (BitmapDrawable) ((ImageView) list.getChildAt(n).findViewById(R.id.game_icon)).getDrawable();
				if (icon != null && icon.getBitmap() != null) icons.add(icon.getBitmap().getPixel(0, 0));
			}
		}
		assertEquals(3, icons.size());
		// a cached icon is not refused by the retry limit on repeated requests
		for (int again = 0; again < 5; again++) {
			assertNotNull(activity.appState.loadImage("http://127.0.0.1:8080/kungfu/icons/game1.png", 0, list, null));
		}

		// Clicks position 1, the row checked above.
		list.performItemClick(row, 1, 1);
		Intent install = null;
		// The installer intent is started from another thread, so this polls up to 500 times at 10
		// ms intervals until one appears.
		for (int wait = 0; wait < 500 && install == null; wait++) {
			Thread.sleep(10);
			install = shadowOf(activity).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The file name is the failure message, so a mismatch shows what was downloaded.
		assertTrue(apk.getName(), apk.getName().startsWith("game2") && apk.getName().endsWith(".apk") && apk.length() > 0);

		activity.findViewById(R.id.tx_view).performClick();
		assertEquals("App wall", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theChannelReachesTheServerAsItIs() throws Exception {
		// The stub is stopped so the recorder can bind the same port. The finally block stops the
		// recorder at once and restarts the stub so @After can stop it.
		server.stop();
		HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		String[] query = new String[1];
		recorder.createContext("/", exchange -> {
			// Keeps the query as sent, before any decoding. The reply is a 404 with a length of
			// -1, which HttpServer sends without a body.
			query[0] = exchange.getRequestURI().getRawQuery();
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		recorder.start();
		try {
			open(Robolectric.buildActivity(MoreGamesActivity.class, new Intent().putExtra("chn", "market & more")));
		} finally {
			recorder.stop(0);
			server.start(8080);
		}
		// each parameter as the server splits the query
		HashSet<String> values = new HashSet<>();
		// The query is split on & before decoding. "market & more" survives whole only if its &
		// arrived percent-encoded; sent raw, the split would cut the value in two.
		for (String pair : query[0].split("&"))
			values.add(URLDecoder.decode(pair, "utf-8"));
		assertTrue(query[0], values.contains("market=market & more"));
	}

	@Test
	public void anEmptyListShowsNoGamesAndAFailedOneSaysSo() throws Exception {
		// With no games served, the list is empty and no toast may appear.
		server.gameCount = 0;
		assertEquals(0, open(screen()).listView.getAdapter().getCount());
		assertNull(ShadowToast.getLatestToast());

		ActivityController<MoreGamesActivity> offline = screen();
		// get() gives the activity before setup, so the network is already gone when the screen
		// starts its request.
		ConnectivityManager network = (ConnectivityManager) offline.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(null);
		assertEquals(0, open(offline).listView.getAdapter().getCount());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_failfor_get_more), ShadowToast.getTextOfLatestToast());
	}
}
