/*
 * Maps a score to a rank index by finding the pair of neighbouring THRESHOLDS entries that bracket
 * it. It then maps the index to a title from CHINESE_RANKS when the default locale's language is
 * zh, otherwise from ENGLISH_RANKS. The static helpers keep no state; update stores the score,
 * index and title together on an instance.
 */
package com.galvarix.kungfu.game;

import java.util.Locale;

public final class RankTable {
	public int score = 0;
	public int rankIndex = 0;
	public String rankTitle = "";	
    public static final String[] CHINESE_RANKS = { 
    	"列兵", "三等兵", "二等兵", "一等兵", "上等兵", 
    	"下士", "中士", "上士",
    	"准尉", "少尉", "中尉", "上尉", "大尉", "少校",
    	"中校", "上校", "大校",
    	"准将", "少将", "中将", "上将", "大将",
    	"元帅", "踏平D京大将官" 
    };
    
    public static final String[] ENGLISH_RANKS = {
        "Pvt", "Inferior", "Private", "PFC", "Lance Corporal", 
        "Corporal", "Sergeant", "Sergeant", 
        "Warrant Officer", "Second Lieutenant", "Lieutenant",
        "Captain", "Senior Captain", "Major", "Lieutenant Colonel", "Colonel", "Senior Colonel",
        "Brigadier General", "Major General", "Lieutenant General", "General", "Senior General",
        "Marshal", "Super Marshal" };
    
	public static final int[] THRESHOLDS = {
		0, 400, 1600, 3200, 6400, 12800, 25600, 51200, 
		102400, 204800, 409600, 819200, 1638400, 3200000, 
		6400000, 7360000, 8320000, 9280000, 10240000,
		20480000, 36800000, 65500000, 114000000, 192000000, 288000000 
	};
	
	private static String localizedName(int i) {		
		String language = Locale.getDefault().getLanguage();
		// rankIndex can return 24, the last THRESHOLDS index, while each name array holds 24
		// titles. The index is therefore capped at 23, and the top two bands share the last title.
		if (i > CHINESE_RANKS.length - 1) i = CHINESE_RANKS.length - 1;
		return language.equals("zh") ? CHINESE_RANKS[i] : ENGLISH_RANKS[i];
	}
	
	public static String getRankName(int score) {
		return localizedName(rankIndex(score));
	}
	
	/**
	 * Example: 500 lies in [400, 1600) and yields 1. A score of 288000000 or more matches no band,
	 * the loop ends with i at 24, and 24 is returned. A negative score also matches no band and
	 * returns 24.
	 */
	public static int rankIndex(int score) {
		int i = 0;
		for(; i < THRESHOLDS.length - 1; i += 1) {
			if(score >= THRESHOLDS[i] && score < THRESHOLDS[i + 1])
				return i;
		}
		if (i >= THRESHOLDS.length - 1) i = THRESHOLDS.length - 1;
		
		return i;
	}	
	
	public final void update(int score) {
		this.rankIndex = rankIndex(score);
		this.score = score;
		this.rankTitle = localizedName(this.rankIndex);
	}
}
