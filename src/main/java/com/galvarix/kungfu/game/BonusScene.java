package com.galvarix.kungfu.game;

/**
 * The Queue mode while its best score is under 100; the activity moves to a plain TrainingStage
 * once the best reaches 100.
 */
public final class BonusScene extends TrainingStage {

	public BonusScene(GameWorld world) {
		super(world);
	}
}
