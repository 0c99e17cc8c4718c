package com.galvarix.kungfu.game;

/**
 * The Queue mode while its best score is under 100; the activity moves to a plain QueueStage
 * once the best reaches 100.
 */
public final class StarterQueueStage extends QueueStage {

	public StarterQueueStage(GameWorld world) {
		super(world);
	}
}
