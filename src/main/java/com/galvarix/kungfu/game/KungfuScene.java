/*
 * A game scene whose constructor passes the activity's game and the scene id to GameScene and
 * keeps the activity and a change listener. Every lifecycle override here has an empty body, and
 * isRunning reports true in all cases. Of the overrides shown, only attach and onInput stay open
 * to subclasses; the rest are final.
 */
package com.galvarix.kungfu.game;

import com.galvarix.engine.graphics.Event;
import com.galvarix.util.GameScene;

public class KungfuScene extends GameScene {
	protected KungfuActivity activity;
	protected GameScene fallback;
	protected SceneChangeListener listener;
	
	public KungfuScene(KungfuActivity activity, int sceneId, SceneChangeListener listener) {
		super(activity.getGame(), sceneId);
		this.activity = activity;
		this.listener = listener;
	}
	
	
	@Override
	public void attach(GameWorld world) {
		
	}

	@Override
	public final void destroy() {
		
	}

	@Override
	public void onInput(Event event) {
		
	}

	@Override
	public final void init() {

	}
	
	@Override
	public final void pause() {
		
	}
	
	@Override
	public final void resume() {
		
	}
	
	public final void setFallback(GameScene fallback) {
		this.fallback = fallback;
	}
	
	public final GameScene getFallback() {
		return this.fallback;
	}

	@Override
	public final boolean isRunning() {
		return true;
	}
	
}
