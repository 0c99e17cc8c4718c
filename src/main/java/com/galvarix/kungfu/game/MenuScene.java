package com.galvarix.kungfu.game;

import com.galvarix.engine.graphics.Event;
import com.galvarix.render.sprite.Actor;
import com.galvarix.render.sprite.BouncingSprite;
import com.galvarix.render.sprite.BufferedSprite;

/**
 * Main menu: the logo over three links, new game (21), scores (20) and more games (22). Cutting a
 * link's target posts its number once the targets have flown off.
 */
public final class MenuScene extends ChainStage {
	private BufferedSprite logo = null;
	private Actor newGame = null;
	private Actor scores = null;
	private BouncingSprite moreGames = null;

	/**
	 * highDensity picks the logo's size and place as the loading scene does for the same image.
	 */
	public MenuScene(GameWorld world, KungfuActivity activity, boolean highDensity) {
		super(world, 13);
		this.logo = new BufferedSprite(world.resources2, 77);
		if (highDensity) {
			this.logo.setSize(this.logo.getHeight() * 2.0f / 3.0f, this.logo.getWidth() * 2.0f / 3.0f);
			this.logo.setTranslation(activity.centerX - this.logo.getHeight() / 3.0f - 25.0f, 20.0f + this.logo.getWidth() / 3.0f);
		} else {
			this.logo.setTranslation(-2.0f, 43.0f);
		}
		this.newGame = createLink(21, 69);
		this.newGame.setTranslation(-130.0f, -60.0f);
		this.newGame.setCenter(-3.3f, 25.0f, -2.3f);
		this.newGame.lifetime = 1.5f;
		this.scores = createLink(20, 70);
		this.scores.setTranslation(0.0f, -95.0f);
		this.scores.setCenter(4.0f, 25.0f, -2.3f);
		this.scores.lifetime = -1.6f;
		this.moreGames = new BouncingSprite(world.resources2);
		this.moreGames.setTranslation(130.0f, -60.0f);
		this.moreGames.setCenter(3.5f, 21.0f, -2.3f);
		this.moreGames.lifetime = 1.5f;
		this.currentIndex = 0;
		this.links = new Actor[] { newGame, scores, moreGames };
	}

	@Override
	public final void onInput(Event event) {
		this.backdrop.draw(event);
		this.logo.draw(event);
		super.onInput(event);
	}

	@Override
	public final void attach(GameWorld gameWorld) {
		super.attach(gameWorld);
		this.moreGames.update(gameWorld);
	}

	@Override
	public final void init() {
		super.init();
		this.cursor.setOrigin(this.newGame.translateX, this.newGame.translateY);
		attachTarget(this.newGame, 3);
		attachTarget(this.scores, 5);
		attachTarget(this.moreGames, 1);
		resetLinks();
		this.phase = 0;
	}
}
