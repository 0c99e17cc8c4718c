/*
 * Draws the in-game HUD: score digits, combo and bonus counters, a banner, a backdrop, a rank
 * badge and a two-label rank-up popup. The rank model is seeded from the saved "count_score"
 * value, so the badge shows the stored rank at start. updateScore only ever raises the rank; when
 * it does, it swaps the badge texture, starts the popup countdown at 20 and plays sound 18. update
 * counts that countdown down once per call and turns it into a popup scale, hiding both labels
 * when it drops below 0. draw renders the counters inside a matrix translated to the top-left, and
 * the backdrop only while the world is running.
 */
package com.galvarix.kungfu.ex.effects;

import com.galvarix.util.TextResources;
import com.galvarix.engine.render.Sprite;
import com.galvarix.engine.graphics.Event;
import com.galvarix.engine.scene.Component;
import com.galvarix.render.sprite.BufferedSprite;
import com.galvarix.render.sprite.PulsingSprite;
import com.galvarix.render.sprite.ResourceSprite;
import com.galvarix.render.sprite.TexturedSprite;
import com.galvarix.render.sprite.group.IndexedSprite;
import com.galvarix.kungfu.game.GameConfig;
import com.galvarix.kungfu.game.GameWorld;
import com.galvarix.kungfu.game.RankTable;

public final class ScoreDisplay extends Component {
	private BufferedSprite bannerSprite = null;
	private IndexedSprite comboLabel = null;
	private PulsingSprite scoreDigits = null;
	private float startX;
	private float labelY = -15f;
	private float bannerY = -40;
	private BufferedSprite backdrop = null;
	private IndexedSprite bonusLabel = null;
	private float hudY = (float) (GameConfig.viewHeight/2) - 6;
	private boolean paused;
    public RankTable scoreModel = null;
    private TexturedSprite scoreCounter = null;
    private Sprite scoreTexture = null;
    private ResourceSprite hitLabel = null;
    private Sprite hitTexture = null;
    private ResourceSprite hitLabelSecond = null;
	private Sprite multiTexture = null;

	public ScoreDisplay(GameWorld gameWorld) {
		super(gameWorld);
		// The left edge of the view moved 2 units further left; draw translates the counter group
		// to (startX, hudY).
		this.startX = (float) (-(GameConfig.viewWidth /2)) - 2;
		this.scoreDigits = new PulsingSprite(gameWorld.resources2);
        this.scoreDigits.setTranslation(5.0f + scoreDigits.getHeight() / 2.0f, labelY);
		this.scoreDigits.scale = 0.9f;
		this.scoreDigits.uploadVertices();
		// Counters take the digit image from sprite 48 and sprite 49, and are changed later only
		// by setAlternateCount and setHitIndex.
		this.bonusLabel = new IndexedSprite(gameWorld.resources2.getSprite(48),
				-1.5F, 10);
		this.bonusLabel.setTranslation(this.scoreDigits.getHeight(), this.labelY);
		this.bonusLabel.setOffset(0.0f, -0.5f);
		this.bannerSprite = new BufferedSprite(gameWorld.resources2, 76);
		this.bannerSprite.setTranslation(3.0f, this.bannerY);
		this.bannerSprite.setAnchor(0.0f, -0.5f);
		this.comboLabel = new IndexedSprite(gameWorld.resources2.getSprite(49),
				-1.0f, 10);
		this.comboLabel.setTranslation(this.bannerSprite.getHeight(), this.bannerY);
		this.comboLabel.setOffset(0.0f, -0.5f);
		this.backdrop = new BufferedSprite(gameWorld.resources2.getSprite(50));
		this.backdrop.setAnchor(0.0f, 0.0f);
		this.backdrop.setSize(this.backdrop.getHeight() / 2.0f, this.backdrop.getWidth() / 2.0f);
		this.backdrop.setTranslation(-GameConfig.viewWidth / 2.0f, -GameConfig.viewHeight / 2.0f);
		this.scoreModel = new RankTable();
        // The stored score picks the starting rank, which sets both the badge image and the
        // popup's initial second image (rankIndex + 1).
        int savedScore = TextResources.getInt(gameWorld.getContext(), "count_score");
        this.scoreModel.update(savedScore);
        this.scoreTexture = GameWorld.getRankImage(this.scoreModel.rankIndex);
        this.scoreCounter = new TexturedSprite(scoreTexture, gameWorld.context.getResources());
        this.scoreCounter.setSize(this.scoreCounter.getHeight() / 2, this.scoreCounter.getWidth() / 2);
        this.scoreCounter.setTranslation(0, GameConfig.viewHeight / 2.0f - this.scoreCounter.getWidth() / 2.0f);
        this.scoreCounter.uploadVertices();
        this.hitTexture = GameWorld.getRankImage(24);
        this.hitLabel = new ResourceSprite(hitTexture, gameWorld.context.getResources());
        this.hitLabel.setTranslation(0.0F, GameConfig.viewHeight / 4.0F);
        this.hitLabel.visible = false;
        this.multiTexture = GameWorld.getRankImage(this.scoreModel.rankIndex + 1);
        this.hitLabelSecond = new ResourceSprite(multiTexture, gameWorld.context.getResources());
        // The second popup label sits below the first, offset by the first label's width.
        this.hitLabelSecond.setTranslation(0.0F, GameConfig.viewHeight / 4.0F - hitLabel.getWidth());
        this.hitLabelSecond.visible = false;
	}

	public final void reset() {
        this.scoreDigits.resetPulse();
	}

	public final void setHitIndex(int index) {
		this.comboLabel.setPos(index);
	}

	public final void draw(Event target) {
		// The four counter sprites are drawn relative to the translated origin, and the matrix is
		// popped so the sprites drawn later keep view coordinates.
		target.gl.glPushMatrix();
		target.gl.glTranslatef(this.startX, this.hudY, 0.0f);
		this.bannerSprite.draw(target);
		this.comboLabel.draw(target);
		this.bonusLabel.draw(target);
		this.scoreDigits.draw(target);
		target.gl.glPopMatrix();
		// paused is refreshed only in update, so before the first update it is false and the
		// backdrop is drawn.
		if (this.paused == false) {
			this.backdrop.draw(target);
		}

        this.scoreCounter.draw(target);
        // Both popup labels depend on the first label's visibility, which updateScore and update
        // always set together.
        if(this.hitLabel.visible)
        {
        	this.hitLabel.draw(target);
            this.hitLabelSecond.draw(target);
        }
	}

	public final void update(GameWorld gameWorld) {
		float labelScale = 1.0F;
		PulsingSprite digits = this.scoreDigits;
		float delta = gameWorld.getSpeed();
		// The digit pulse is decremented by the world speed each update; reset restarts it through
		// resetPulse.
		digits.pulse -= delta;
		this.paused = !gameWorld.isRunning();
        if(this.hitLabel.visible)
        {
        	ResourceSprite label;
        	label = this.hitLabel;
        	label.speed -= 1.0F;
            label = this.hitLabelSecond;
        	label.speed -= 1.0F;
            // The countdown is checked before the switch, so on the tick it reaches -1 both labels
            // are hidden and still get a scale written.
            if(this.hitLabel.speed < 0) {
            	this.hitLabel.visible = false;
                this.hitLabelSecond.visible = false;
            }

            // the countdown value drives the pop-in / pop-out scale of the rank labels
            switch((int)this.hitLabel.speed)
            {
            case 1:
            	labelScale = 0.5F;
            	break;
            case 2:
            	break;
            default:
                label = this.hitLabel;
                // elapsed grows only in the default case, so in practice it measures the hold time
                // at 17.
                label.elapsed += delta;
                if(this.hitLabel.elapsed > 60.0F && this.hitLabel.speed == 17)
                {
                	this.hitLabel.speed = 4.0F;
                    this.hitLabelSecond.speed = 4.0F;
                }
                else if(this.hitLabel.speed > 3)
                {
                	label = this.hitLabel;
                	label.speed += 1.0F;
                    label = this.hitLabelSecond;
                	label.speed += 1.0F;
                }
            	break;
            case 3:
            	labelScale = 1.5F;
            	break;
            case 18:
            	labelScale = 0.8F;
            	break;
            case 19:
            	labelScale = 0.6F;
            	break;
            }
            
            this.hitLabel.scale = labelScale;
            this.hitLabelSecond.scale = labelScale;
        }

	}

	public final void setAlternateCount(int index) {
		this.bonusLabel.setPos(index);
	}
	
    public final void updateScore(int score)
    {
        boolean improved = false;
        // A score whose rank is the same as or lower than the current one changes nothing, so the
        // displayed rank never goes down.
        int rank = RankTable.rankIndex(score);
        if(rank > this.scoreModel.rankIndex)
        {
            RankTable model = this.scoreModel;
            model.update(score);
            improved = true;
            this.scoreTexture = GameWorld.getRankImage(rank);
            this.scoreCounter.setFrame(this.scoreTexture);
        }
        if(improved == true)
        {
            this.multiTexture = GameWorld.getRankImage(RankTable.rankIndex(score));
            this.hitLabelSecond.setFrame(this.multiTexture);
            this.hitLabelSecond.scale = 0.4F;
            this.hitLabel.scale = 0.4F;
            // Starts the countdown that update turns into the pop-in, hold and pop-out scales; 0.4
            // is the scale drawn until the first update.
            this.hitLabel.speed = 20.0F;
            this.hitLabelSecond.speed = 20.0F;
            this.hitLabel.visible = true;
            this.hitLabelSecond.visible = true;
            this.hitLabel.elapsed = 0.0f;
            this.hitLabelSecond.elapsed = 0.0f;
            this.game.soundPlayer.play(18);
        }
    }
}
