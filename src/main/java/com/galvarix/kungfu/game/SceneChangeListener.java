package com.galvarix.kungfu.game;

import com.galvarix.util.GameScene;

/**
 * Told by a scene that hands over (the loading scene) which scene is to show next.
 */
public interface SceneChangeListener {
	
	void onSceneChange(GameScene source, GameScene target);
}
