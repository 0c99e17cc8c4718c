/*
 * Actor that swings a private offset between 0 and range, moving by world speed times speed on
 * each update; setIdle also clears animating.
 */
package com.galvarix.render.sprite;

import com.galvarix.kungfu.game.GameTextures;
import com.galvarix.kungfu.game.GameWorld;

public final class BouncingSprite extends Actor
{
    private boolean animating;
    private boolean forward;
    private float offset;
    private float range;
    private float speed;

    public BouncingSprite(GameTextures textures)
    {
        super(22, textures, 68);
	offset = 0.0F;
	forward = true;
	animating = false;
	range = 4.0F;
	speed = 0.66F;
    }

    @Override
    public final void setIdle()
    {
      super.setIdle();
      animating = false;
    }

    // moves offset back and forth between 0 and range, reflecting at the ends
    public final void update(GameWorld world)
    {
      if (!forward) {
        float f1 = offset - world.getSpeed() * speed;
        if (f1 < 0.0F) {
          f1 = -f1;
          forward = true;
        }
          offset = f1;
      } else {
          float f2 = offset + world.getSpeed() * speed;
          if (f2 > range) {
            // The overshoot is folded back inside the range: with range 4, offset 3.5 and a step
            // of 1, f2 = 4.5 becomes 8 - 4.5 = 3.5 and the direction flips.
            f2 = 2.0F * range - f2;
            forward = false;
          }
          offset = f2;
      }
    }
}
