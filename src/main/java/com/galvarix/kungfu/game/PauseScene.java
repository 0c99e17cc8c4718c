package com.galvarix.kungfu.game;

import com.galvarix.engine.graphics.Event;

/**
 * Pause overlay: it keeps drawing the frozen scene it was given, without updating it, under the
 * activity's pause view.
 */
public final class PauseScene extends KungfuScene {

	public PauseScene(KungfuActivity activity) {
		super(activity, 10, activity);
	}

	/**
	 * Asks for one more frame, for a surface that only draws on request.
	 */
	public final void requestRefresh() {
		activity.glView.requestRender();
	}

	@Override
	public final void onInput(Event event) {
		fallback.onInput(event);
	}
}
