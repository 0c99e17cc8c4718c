package com.galvarix.engine.scene;

import com.galvarix.kungfu.game.GameWorld;

/**
 * Base of the parts of a GameWorld. The world is kept before the subclass's field initialisers
 * run, so they may read it.
 */
public abstract class Component {
	public GameWorld game;

	public Component(GameWorld game) {
		this.game = game;
	}
}
