/*
 * Shows high-score lists for five modes in three scopes. Scope 0 reads local scores from
 * ScoreDatabase on the UI thread. Scopes 1 and 2 start a QueryThread, which downloads an XML file,
 * parses it into the shared scores list and posts a result code to ScoreMessageHandler; that
 * handler rebuilds the adapter. Mode 4 swaps the list for a user panel with name, total and rank
 * title. While a query runs, every click is ignored after the panels are reset. The edited name
 * goes back to the caller once, with result code 80.
 */
package com.galvarix.kungfu.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvarix.model.Frame;
import com.galvarix.update.ConfigDownloader;
import com.galvarix.update.FileStore;
import com.galvarix.util.ScoreDatabase;
import com.umeng.analytics.MobclickAgent;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ScoresActivity extends Activity implements View.OnClickListener {
    private String url;//download, set from the server_url setting in onCreate
    /**
     * Indexed by mode: 0 to 3 are the game modes behind mode_1 to mode_4, and 4 is the rank panel
     * behind mode_5. MODE_NAMES_CN follows the same order.
     */
    public static final String[] MODE_NAMES = { "Classic", "Time", "Queue", "Crazy", "Rank" };
    public static final String[] MODE_NAMES_CN = { "鬼子进村", "大刀连", "鬼子排队", "疯狂死","军衔" };
    private Button[] modeButtons;
    private int modeCount;
    private Button[] scopeButtons;
    /**
     * 0 for phone_scores (the local database), 1 for world_scores and 2 for sum_scores (both
     * remote); it is also the selected tab's index in scopeButtons.
     */
    int scope;
    int mode;
    Context context;
    /**
     * These come from the launching intent. score1 to score4 are shown for modes 0 to 3 in remote
     * scopes; totalScore is shown in the user panel with its rank title.
     */
    private int score1,score2,score3,score4,totalScore;
    private boolean busy;
    private Boolean chinese;
    /**
     * Shared with ScoreListAdapter (getCount reads its size), ScoreMessageHandler and the query
     * thread, which hands its refill to the UI thread.
     */
    ArrayList scores;
    ScoreListAdapter adapter;
    ListView listView;
    private LinearLayout highscoresLayout;
    private LinearLayout userInfoLayout;
    private String userId = "";
    private String userName = "";
    private Button confirmButton;
    private EditText nameEdit;
    private Boolean editing = false;
    private Boolean nameSubmitted = false;
    Boolean showRank = false;
    /**
     * ScoreListAdapter reads both when binding rows. rankBase is the position treated as first
     * place for stripes and medals, and a non-zero rankOffset hides medals in remote scopes.
     */
    int rankOffset;
    int rankBase;
    Toast toast;
    private LinearLayout showeeLayout;
    /**
     * Created while the activity is constructed on the UI thread, so it is bound to that thread's
     * looper, and QueryThread's result codes are handled there.
     */
    Handler handler = new ScoreMessageHandler(this);
    /**
     * Non-null exactly while a remote query runs: startQuery sets it, and QueryThread clears it
     * just before posting its result.
     */
    QueryThread queryThread = null;
    private ScoreDatabase database;
  
    /**
     * Example: scope 1 starts a query with time 1 and type 0, and scope 2 with time 2 and type 1.
     * Scope 0 reads the local database at once.
     */
    private void reloadScores() {
        if (scope != 0) {
        	rankOffset = 0;
        	if (scope == 1)
        		startQuery(mode,1,0);
        	else
        		startQuery(mode,2,1);
        }
        else showScores(mode);       	
    }
    /** 切换Tab*/
    void selectTab(int i) {
        updateScoreText();
        // There are three tabs, left, middle and right. The selected tab gets the selected
        // background for its position; the others get the plain selector.
        for (int n = 0; n < 3; n++){
        	if(i != n){
        		if(n == 0)
        			scopeButtons[n].setBackgroundResource(R.drawable.tab_left_selector);
            	else if(n == 2)
            		scopeButtons[n].setBackgroundResource(R.drawable.tab_right_selector);
            	else
            		scopeButtons[n].setBackgroundResource(R.drawable.tab_middle_selector);
            }else{
            	if(i == 0)
        			scopeButtons[n].setBackgroundResource(R.drawable.tab_selected_left);
            	else if(i == 2)
            		scopeButtons[n].setBackgroundResource(R.drawable.tab_selected_right);
            	else
            		scopeButtons[n].setBackgroundResource(R.drawable.tab_selected_middle);
            }
        }
    }
    /** 读xml*/
    private void loadScores(ArrayList list, String uri){
    	// Replaces the contents of list with the parsed Frames, on the UI thread, where the list view
    	// reads it. The clear happens after parsing, so a parse that yields nothing leaves the list empty.
    	ScoreXmlParser xmlParse = new ScoreXmlParser(this);
		InputStream stream = null;
		if(uri != null){
			try {
				// A missing file leaves stream null; parse then returns null, and the list is
				// simply cleared.
				stream = new FileInputStream(uri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			list = null;
		}
		// Parsing runs on the calling thread, which is the query thread in fetchRemoteScores; only
		// the change to the shared list is posted to the UI thread.
		final List l = xmlParse.parse(stream);
		final ArrayList target = list;
		runOnUiThread(new Runnable() {
			public void run() {
				if(target != null)
					target.clear();
				if(l != null && ! l.isEmpty()){
					Iterator iter = l.iterator();
					while(iter.hasNext()){
						Frame frame = (Frame)iter.next();
						target.add(frame);
					}
				}
			}
		});
		return;
    }
    
    /**
     * Only one query runs at a time: while queryThread is non-null this call does nothing. The
     * progress bar stays visible until ScoreMessageHandler hides it. The arguments are passed on
     * to QueryThread as game mode, time and type.
     */
    private void startQuery(int mode,int time,int type){
    	if(queryThread == null){
    		setProgressVisible(true);
    		queryThread = new QueryThread(this,mode,time,type);
    		queryThread.start();
    	}   	
    }
    /** 显示或隐藏网络进度条*/
    void setProgressVisible(boolean visible) {
        ProgressBar progress = ((ProgressBar)findViewById(R.id.network_progress));
        if (!visible) {
        	progress.setVisibility(View.GONE);
            return;
        }
        progress.setVisibility(View.VISIBLE);
    }
    /** 是否有网络*/
    public static boolean isNetworkAvailable(Context mContext){   
    	try
        {
                ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null && info.isConnected())
                {
                    return true;
                }
        } catch (Exception e) {
                e.printStackTrace();
        }
        return false;
    } 

	private void updateScoreText() {
    	TextView score = (TextView) this.findViewById(R.id.oh_my_score);
        // The local scope leaves the text as it is, and mode 4 has no branch, so the previous text
        // stays in the rank panel too.
        if(scope == 0)  return;
        if(mode == 0)
        score.setText(score1+"");
        else if(mode == 1)
        score.setText(score2+"");
        else if(mode == 2)
        score.setText(score3+"");
        else if(mode == 3)
        score.setText(score4+"");

	}
	/** 选择模式*/
    private void selectMode(int i) {
        Resources res = this.getResources();
        int white = res.getColor(R.color.white);
        int black = res.getColor(R.color.black);
        int wtShadow = res.getColor(R.color.white_text_shadow);
        int bkShadow = res.getColor(R.color.black_text_shadow);
        updateScoreText();
        for (int n = 0; n < modeCount; n++) {
            if (n != i) {
                modeButtons[n].setBackgroundResource(R.drawable.mode_btn_bg);
                modeButtons[n].setTextColor(black);
                modeButtons[n].setShadowLayer(1, 1, 1, bkShadow);
            } else {
                modeButtons[n].setBackgroundResource(R.drawable.mode_btn_bg_selected);
                modeButtons[n].setTextColor(white);
                modeButtons[n].setShadowLayer(1, 1, 1, wtShadow);
            }
        }
    }

    private void updateNameEditor() {
        // In edit mode the button offers to confirm and the field takes focus; outside edit mode
        // the field is disabled and the button offers to modify.
        if (editing) {
            if (chinese) confirmButton.setText("确定");
            else confirmButton.setText("Update");
            nameEdit.setEnabled(true);
            nameEdit.setFocusable(true);
	     	nameEdit.requestFocus();
        } else {
        	if (chinese) confirmButton.setText("修改");
            else confirmButton.setText("Modify");
            nameEdit.setEnabled(false);
        }
    }
    /** 列表更新 */
    final void showScores(int i) {
    	// The synchronous local path: rankBase resets, the refresh bar is hidden,
    	// database.queryTopScores receives the mode and the shared list, and a new adapter is
    	// bound over that list.
    	this.rankBase = 0;
    	showeeLayout.setVisibility(View.GONE);
    	database.queryTopScores(i, scores);
    	adapter = new ScoreListAdapter(this, this, scores); 
    	listView.setAdapter(adapter);    
    }
    
    /** 下载并读取网络排行；返回 0 成功，1 下载失败，2 无网络 */
    public final int fetchRemoteScores(Context context, int gameMode, int time){
    	FileStore fs = new FileStore();
    	ConfigDownloader downloader;
    	// The network is checked first, so code 2 is returned before any download. A null url
    	// skips everything and returns 0 with the list unchanged.
    	if(!isNetworkAvailable(context)){
    		return 2;
    	}
    	if(this.url != null){
    		downloader = new ConfigDownloader();
        	downloader.setParams(String.valueOf(4), userId,"", "", String.valueOf(6));
    		// The folder "mgyyplayer" and the file "socre.xml" must match the fileExists, path and
    		// deleteFile calls below.
    		String subscriber = "";
    		try {
    			// String.valueOf turns a null userId, as when the intent lacked the extra, into
    			// the text null before encoding.
    			subscriber = URLEncoder.encode(String.valueOf(userId), "utf-8");
    		} catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    		}
    		// Example: with gameMode 2 and time 1, the request is the configured url followed by
    		// &imsi=, the encoded id, and &gamemode=2&time=1.
    		int result = downloader.download(url+"&imsi="+subscriber+"&gamemode="+gameMode+"&time="+time, "mgyyplayer", "socre.xml");
    		if(result != 0)
    			return 1;
    		// A successful download with no file on disk still returns 0 and leaves the list as it
    		// was.
    		if(fs.fileExists("socre.xml", "mgyyplayer")){
				String uri = fs.getRootPath()+"mgyyplayer/socre.xml";
				this.loadScores(scores, uri);
				// The file can be deleted at once because parsing has already finished; only the
				// list refill is still pending on the UI thread.
				fs.deleteFile("socre.xml", "mgyyplayer");
			}
    	}
    	return 0; 	
    }
	@Override
	public void onClick(View v) {
		// These resets run for every click, even one that is ignored below because a query is
		// running.
		highscoresLayout.setVisibility(View.VISIBLE);
		userInfoLayout.setVisibility(View.GONE);
		showeeLayout.setVisibility(View.VISIBLE);
		showRank = false;
		// While a query runs every button is ignored, so mode and scope cannot change under it.
		if(queryThread != null){
			return;
		}
		if (v.getId() == R.id.mode_1) {
            // Clicking the mode already shown does nothing; a change reloads the list for the
            // current scope.
            if ( mode != 0) {
                mode = 0;
                selectMode(mode);
                this.reloadScores();
            }
            return;
        } else if (v.getId() == R.id.mode_2) {
            if (mode != 1) {
                mode = 1;
                selectMode(mode);
                this.reloadScores();
            }
            return;
        } else if (v.getId() == R.id.mode_3){
        	 if (mode != 2) {
                 mode = 2;
                 selectMode(mode);
                 this.reloadScores();
             }
        	 return;
        } else if(v.getId() == R.id.mode_4){
        	 if (mode != 3) {
                 mode = 3;
                 selectMode(mode);
                 this.reloadScores();
             }
        	 return;
        } else if (v.getId() == R.id.mode_5) {
        	// The rank panel replaces the score list. The rank query (time 2, type 1) starts only
        	// when switching into mode 4, not on repeated clicks.
        	highscoresLayout.setVisibility(View.GONE);
            userInfoLayout.setVisibility(View.VISIBLE);
            showeeLayout.setVisibility(View.GONE);
            editing = false;
            if (mode != 4) {
                mode = 4;
                showRank = true;
                selectMode(mode);
                this.updateNameEditor();
                this.startQuery(mode,2,1);
            } 
            return;
        } else if (v.getId() == R.id.phone_scores) {
        	// The refresh bar is hidden for the local tab. Switching to that tab rebuilds the list
        	// from the database; clicking it again does nothing.
        	showeeLayout.setVisibility(View.GONE);
        	if(scope != 0) {
                scope = 0;
                selectTab(scope);
                this.showScores(mode);
            }
        	return;
        } else if(v.getId() == R.id.world_scores) {
        	if (scope != 1) {
                scope = 1;
                selectTab(scope);
                // rankOffset is zeroed before each remote tab query, so the adapter can show
                // medals.
                rankOffset = 0;
                this.startQuery(mode,1,0);
            }
        	return;
        } else if (v.getId() == R.id.sum_scores) {
        	if (scope != 2) {
                scope = 2;
                selectTab(scope);
                rankOffset = 0;
                this.startQuery(mode,2,1);
            }
            return;
        } else if (v.getId() == R.id.button1) {
        	// Each click toggles edit mode. On leaving edit mode the trimmed name is kept, and the
        	// first such name goes back to the caller as result code 80 under name_edit_text.
        	// Later edits are not returned, because nameSubmitted stays true.
        	showRank = true;
        	highscoresLayout.setVisibility(View.GONE);
            userInfoLayout.setVisibility(View.VISIBLE);
            editing = !editing;
            updateNameEditor();
            if (!editing) {
              userName = nameEdit.getText().toString().trim();
              if (!nameSubmitted) {
            	   nameSubmitted = true;
            	   Bundle bundle = new Bundle();
                   bundle.putString("name_edit_text",userName.toString());
                   // putExtras adds the bundle to the launching intent itself, which is then
                   // passed as the result data.
                   setResult(80, this.getIntent().putExtras(bundle));
              }
            }
            return;
        } else if(v.getId() == R.id.showee){
        	if (busy) {
                return;
            }
        	// Refresh repeats the query for the current tab; any scope except 2 queries the way
        	// the world tab does.
        	if(scope == 2)
        		this.startQuery(mode,2,1);
        	else
        		this.startQuery(mode,1,0);
        	return;
        	
        }
		
	}
    /** 初始化*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        url = getString(R.string.server_url) + "info?type=1";
        setContentView(R.layout.score_list);
        // check Locale
        Locale local = Locale.getDefault();
        String language = local.getLanguage();
        // This uses the same language test as RankTable, so labels and rank titles switch
        // together.
        if (language.equals("zh")){
        	chinese = true;
        }
        else{
        	chinese = false;
        }
        highscoresLayout = (LinearLayout) findViewById(R. id.hs_layout);
        userInfoLayout = (LinearLayout) findViewById(R. id.user_info);
        userInfoLayout.setVisibility(View.GONE);

        database = new ScoreDatabase(this);
        
        modeButtons = new Button[5]; 
        modeButtons[0] = (Button) findViewById(R.id.mode_1);
        modeButtons[1] = (Button) findViewById(R.id.mode_2);
        modeButtons[2] = (Button) findViewById(R.id.mode_3);
        modeButtons[3] = (Button) findViewById(R.id.mode_4);
        modeButtons[4] = (Button) findViewById(R.id.mode_5);
        
        modeCount = MODE_NAMES.length;
        
        listView = (ListView)findViewById(R.id.highscores_list);
        
        scopeButtons=new Button[3];
        scopeButtons[0] = (Button) findViewById(R.id.phone_scores);
        scopeButtons[1] = (Button) findViewById(R.id.world_scores);
        scopeButtons[2] = (Button) findViewById(R.id.sum_scores);
        
        showeeLayout = (LinearLayout) findViewById(R. id.showee);
        
        confirmButton = (Button) findViewById(R.id.button1);
        nameEdit = (EditText) findViewById(R.id.user_info_name);

        confirmButton.setOnClickListener(this);
          
        Intent intent = getIntent();
        
        // Missing int extras default to 0; missing string extras come back null.
        if(intent != null)
        {
        	userId = intent.getStringExtra("userid");
        	userName = intent.getStringExtra("username");
        	score1 = intent.getIntExtra("score1", 0);
        	score2 = intent.getIntExtra("score2", 0);
        	score3 = intent.getIntExtra("score3", 0);
        	score4 = intent.getIntExtra("score4", 0);
        	totalScore = intent.getIntExtra("total", 0);
        }
        TextView coreView = (TextView) this.findViewById(R.id.sss_core);
    	TextView totalView = (TextView) this.findViewById(R.id.textView3);
    	TextView rankNameView = (TextView) this.findViewById(R.id.user_rank_name);
    	nameEdit.setText(userName);
    	totalView.setText(totalScore+"");
    	rankNameView.setText(RankTable.getRankName(totalScore));
    	coreView.setText(chinese? "我":"Me");
    	 for (int n = 0; n < MODE_NAMES.length; n++) {
             if (modeButtons[n] == null) continue;
             if(chinese){
            	modeButtons[n].setText(MODE_NAMES_CN[n]); 
             }
             else modeButtons[n].setText(MODE_NAMES[n]);
             modeButtons[n].setOnClickListener(this);
         }
    	// mode and scope start at 0, so the first screen shows the first mode with local scores.
    	selectMode(0);
    	for (int n = 0; n < scopeButtons.length; n++) 
        {
            scopeButtons[n].setOnClickListener(this);
        }
        // The list must exist before showScores, the adapter or any query uses it. This one list
        // is kept for the activity's life and refilled in place.
        scores = new ArrayList();
        showScores(0);
   
    }
    
    @Override
    protected void onDestroy() {
        database.close();
        super.onDestroy();
    }
	@Override
	protected void onPause() {
		super.onPause();
		// Analytics session call, paired with the one in onResume.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}   
}
