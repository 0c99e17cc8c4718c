/*
 * Builds a stage of four placed actors, a counter sprite and a rank image, and draws the sprites
 * on each input event before handing the event to the parent stage. The constructor reads a stored
 * score, turns it into a rank index and loads the matching image. init raises that rank if the
 * live score ranks at least as high, parks the cursor on the first slot, attaches each slot with
 * its own number, then resets the links and phase.
 */
package com.galvarix.kungfu.game;

import com.galvarix.util.TextResources;
import com.galvarix.engine.graphics.Event;
import com.galvarix.engine.render.Sprite;
import com.galvarix.render.sprite.Actor;
import com.galvarix.render.sprite.BufferedSprite;
import com.galvarix.render.sprite.Shape;
import com.galvarix.render.sprite.TexturedSprite;

public final class ModeSelectScene extends ChainStage
{
	private float				baseX			= -89.0F;
	private float				baseY			= 0.0F;
	private Actor				slotOne			= null;
	private BufferedSprite		counterSprite	= null;
	private Shape				backdrop2		= null;
	private Actor				slotThree		= null;
	private Actor				slotFour		= null;
	private Actor				slotTwo			= null;
	private TexturedSprite		scoreDisplay	= null;
	private Sprite				scoreImage		= null;
	private int					bestScore		= 0;														// highest score

	public ModeSelectScene(GameWorld world)
	{
		super(world, 18);
		this.counterSprite = new BufferedSprite(world.resources2, 52);
		this.counterSprite.setAnchor(0.0F, 0.0F);
		this.counterSprite.setSize(this.counterSprite.getWidth() * 0.7F, this.counterSprite.getHeight() * 0.7F);
		this.counterSprite.setTranslation(-5.0F + -GameConfig.viewWidth / 2, -GameConfig.viewHeight / 2);
		// The value stored under count_score is mapped to a rank index, so bestScore holds a rank,
		// not a raw score.
		this.bestScore = RankTable.rankIndex(TextResources.getInt(world.getContext(), "count_score"));
		this.scoreImage = GameWorld.getRankImage(this.bestScore);
		this.scoreDisplay = new TexturedSprite(this.scoreImage, world.context.getResources());
		this.scoreDisplay.setTranslation(0.0F, 90.0F);
		// slot one
		this.slotOne = createLink(14, 71);
		this.slotOne.scale2 = 0.92F;
		// Slots are placed relative to baseX and baseY; with baseX at -89 this gives slot one
		// (-79, 0), slot two (19, -93), slot three (77, 20) and slot four (161, -75).
		this.slotOne.setTranslation(10.0F + this.baseX, this.baseY);
		this.slotOne.setCenter(-3.3F, 25.0F, -2.3F);
		this.slotOne.lifetime = 1.5F;
		// slot two
		this.slotTwo = createLink(15, 78);
		this.slotTwo.setTranslation(108.0F + this.baseX, this.baseY - 93.0F);
		this.slotTwo.setCenter(4.0F, 25.0F, -2.3F);
		this.slotTwo.lifetime = -1.6F;
		// slot three
		this.slotThree = createLink(16, 72);
		this.slotThree.scale2 = 0.83F;
		this.slotThree.setTranslation(166.0F + this.baseX, 20.0F + this.baseY);
		this.slotThree.setCenter(3.5F, 20.0F, -2.3F);
		this.slotThree.lifetime = 1.5F;
		this.slotThree.finished = false;
		// slot four
		this.slotFour = createLink(12, 73);
		this.slotFour.scale2 = 0.88F;
		this.slotFour.setTranslation(250.0F + this.baseX, this.baseY - 75.0F);
		this.slotFour.setCenter(3.5F, 21.0F, -2.3F);
		this.slotFour.lifetime = 1.5F;
		this.slotFour.finished = false;
		this.currentIndex = 0;
		// The array order matches currentIndex 0 pointing at slotOne.
		this.links = new Actor[] {slotOne, slotTwo, slotThree, slotFour};
	}

	@Override
	public final void onInput(Event event)
	{
		this.backdrop.draw(event);
		this.counterSprite.draw(event);
		this.scoreDisplay.draw(event);
		super.onInput(event);
	}

	@Override
	public final void init()
	{
		super.init();
		int i = RankTable.rankIndex((int) ((KungfuActivity) this.game.context).score);
		// Using >= means an equal rank also reloads the image; a lower live rank leaves the stored
		// best untouched.
		if (i >= this.bestScore)
		{
			this.bestScore = i;
			// reset image
			this.scoreDisplay.setFrame(GameWorld.getRankImage(this.bestScore));
		}
		this.cursor.setOrigin(this.slotOne.translateX, this.slotOne.translateY);
		attachTarget(this.slotOne, 3);
		attachTarget(this.slotTwo, 5);
		attachTarget(this.slotThree, 1);
		attachTarget(this.slotFour, 2);
		resetLinks();
		this.phase = 0;
	}
}
