package com.galvarix.kungfu.game;

import com.galvarix.util.GameScene;

/**
 * Callback that receives the two scenes whenever their pairing changes.
 */
public interface PairListener {
	
	void onPairChanged(GameScene scene1, GameScene scene2);
}
