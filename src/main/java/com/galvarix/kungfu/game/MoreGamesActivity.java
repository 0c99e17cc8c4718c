/*
 * Shows a list of other games fetched from a server, with a progress bar while loading and an
 * app-wall view. onCreate reads the market code extra and the subscriber id, builds the base info
 * URL and starts a LoadGamesThread once. fetchGames downloads moregame.xml into the kungfu folder,
 * parses it into gameList through loadGamesFromFile, deletes the file and returns 0 or 1.
 * showProgress and showGameList toggle the spinner and bind gameList to a new GameListAdapter.
 * Analytics sessions are paired in onPause and onResume, and the app-wall SDK is torn down in
 * onDestroy.
 */
package com.galvarix.kungfu.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galvarix.util.ImageLoader;
import com.galvarix.model.MediaInfo;
import com.galvarix.update.ConfigDownloader;
import com.galvarix.update.FileStore;
import com.galvarix.update.UpdateChecker;
import com.tencent.appwallsdk.QQAppWallSDK;
import com.umeng.analytics.MobclickAgent;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MoreGamesActivity extends Activity implements OnClickListener {
	private ImageView titleImage;
    /**
     * Base query URL made of R.string.server_url followed by info?. fetchGames appends the
     * parameters, and it skips the download while this is null.
     */
    private String serverUrl=null;

	ListView listView;
	ArrayList gameList;
	GameListAdapter adapter;
	UpdateChecker loader;
	Context context = null;
	String imsi = null;
	ImageLoader appState =null;

	View txView = null;
	
	/**
	 * Market code from the launching intent's chn extra; it is null if the extra is absent.
	 */
	private String marketCode;

	// 弹出的toast
	Toast toast;

	// 游戏列表获取线程
	LoadGamesThread fetchThread;
	// 线程的消息上下文
	Handler handler = new MoreGamesHandler(this);

	/**
	 * fetchThread starts as null so that onCreate starts a loader for this instance.
	 */
	public MoreGamesActivity() {
		fetchThread = null;
	}

	@Override
	public void onClick(View arg0) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		marketCode = intent.getStringExtra("chn");
		serverUrl = getString(R.string.server_url) + "info?";
		
		appState = new ImageLoader();
		this.setContentView(R.layout.moregame_list);
		listView = (ListView) this.findViewById(R.id.highscores_list);
		 titleImage = (ImageView) this.findViewById(R.id.titlemore);
		 if(Locale.getDefault().getLanguage().equals("zh")) {
			 titleImage.setBackgroundResource(R.drawable.title_zh);
		 } else {
			 titleImage.setBackgroundResource(R.drawable.title);
		 }
		gameList = new ArrayList();
		context = this;
		// Subscriber id is read once here and sent by fetchGames as the imsi parameter.
		imsi = ((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).getSubscriberId();
		loader = new UpdateChecker(this, "");
		listView.setOnItemClickListener(new GameItemClickListener(this));
		// This guard keeps a second loader thread from starting while one is already assigned to
		// this instance.
		if (fetchThread == null) {
			showProgress(true);

			fetchThread = new LoadGamesThread(this);
			fetchThread.start();
		}
		// 腾讯应用墙 (app id placeholder)
		QQAppWallSDK.init(0L, this);
		txView =  findViewById(R.id.tx_view);
		QQAppWallSDK.setTriggerView(txView);
		QQAppWallSDK.setAutoInstall(true);
	}

	/**
	 * 显示下载等待框
	 * 
	 * @param show
	 *            显示或隐藏
	 */
	final void showProgress(boolean show) {
		ProgressBar view = (ProgressBar) findViewById(R.id.network_progress);

		if (!show) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}

	}

	// 用已获取的游戏列表刷新列表视图
	final void showGameList() {
		adapter = new GameListAdapter(this, this, gameList);
		listView.setAdapter(adapter);
	}
	
	  /**
	   * Appends each MediaInfo from the parsed file to gameList1 in parser order. Existing entries
	   * stay, so the caller clears the list first. If the file cannot be opened, the exception is
	   * printed and parse receives a null stream.
	   */
	  private void loadGamesFromFile(ArrayList gameList1, String path) {
    		GameListParser parser = new GameListParser(this);
    		FileInputStream stream1 = null;
    		List games = null;
    		if(path != null) {
    			try {
    				stream1 = new FileInputStream(path);
    			} catch (FileNotFoundException e) {
    				e.printStackTrace();
    			}
    		} else {
        		gameList1 = null;
    		}
    		games = parser.parse(stream1);
    		if(games != null && !games.isEmpty()) {
    			Iterator iterator = games.iterator();
    			while (iterator.hasNext()) {
					MediaInfo element = (MediaInfo) iterator.next();
					gameList1.add(element);
    			}
    		}
	  }

	/**
	 * 从服务器获得moregame.xml文件，并保存在本地的kungfu目录下； 从xml文件中获得游戏的相关信息，
	 * 将游戏信息制作成 MediaInfo对象，并保存到列表中；
	 */
	public final int fetchGames(Context context, String imsi) {
		FileStore fileStore = new FileStore();

		// Returns 1 before touching gameList when there is no network, so an earlier list
		// survives.
		if (!ScoresActivity.isNetworkAvailable(context)) {
			return 1;
		}
		if (gameList != null)
			gameList.clear();
		if (serverUrl != null) {
			// 获得游戏的xml信息，保存到本地
			String language = Locale.getDefault().getLanguage();
			ConfigDownloader downloader = new ConfigDownloader();
			downloader.setParams(String.valueOf(4), imsi, "", "", String.valueOf(6));
			String market = "", subscriber = "";
			try {
				// String.valueOf turns a null marketCode or imsi into the text null, so the query
				// then carries market=null or imsi=null.
				market = URLEncoder.encode(String.valueOf(marketCode), "utf-8");
				subscriber = URLEncoder.encode(String.valueOf(imsi), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Only a zero result from download counts as success; any other value makes fetchGames
			// return 1.
			int ret = downloader.download(serverUrl + "type=6&market=" + market + "&imsi=" + subscriber+"&local="+language, "kungfu",
					"moregame.xml");
			if (ret != 0) {
				return 1;
			}
			// fetchGames returns 0 even when no file was written, leaving gameList empty. The file
			// is deleted after parsing, so every fetch downloads a fresh copy.
			if (fileStore.fileExists("moregame.xml", "kungfu")) {
				String name = fileStore.getRootPath() + "kungfu/moregame.xml";
				loadGamesFromFile(gameList, name);
				fileStore.deleteFile("moregame.xml", "kungfu");
			}
		}
		return 0;
	}
	  @Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}

		@Override
		protected void onResume() {
			super.onResume();
			MobclickAgent.onResume(this);
		}

		@Override
		protected void onDestroy() {
			// Shuts down the app-wall SDK before the activity's own teardown.
			QQAppWallSDK.destory();
			super.onDestroy();
		}
}
