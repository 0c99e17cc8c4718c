package com.galvarix.util;

import com.galvarix.engine.graphics.Event;
import com.galvarix.kungfu.game.GameWorld;
import com.galvarix.kungfu.ex.effects.TrailPath;

/**
 * Base for a scene bound to one GameWorld; pause and resume keep the running flag in step with the
 * world. The activity plays a scene after pause (running false: each frame updates it) and freezes
 * it with resume (running true), so resume stops the world's clock and pause restarts it.
 */
public abstract class GameScene extends TrailPath
{
	public boolean isRunning()
	{
		return running;
	}
	
	public void resume()
	{
		running = true;
		game.pause();
	}
	
	public abstract void init();
	public abstract void destroy();
	public abstract void attach(GameWorld world);
	public abstract void onInput(Event e);
	
	public void pause()
	{
		running = false;
		game.reset();
	}


	public static void advanceClock(GameWorld world)
	{
		world.update();
	}
	
	public void onTouch(float x, float y, int event) {};
	
	public GameScene(GameWorld world, int sceneID)
	{
		sceneId = sceneID;
		game = world;
	}
	
	@Override
	protected void closeSegment(int segment)
	{
		super.closeSegment(segment);
		// Runs after the base class closes the segment. Segments up to 2 play nothing, segment 3
		// plays 13, anything above 3 plays 14.
		if (segment <= 3) {
			if (segment == 3) {
				game.soundPlayer.play(13);
			}
		} else {
			game.soundPlayer.play(14);
		}
	}

	protected boolean running;
	public int sceneId = -1;
	public GameWorld game = null;
}
