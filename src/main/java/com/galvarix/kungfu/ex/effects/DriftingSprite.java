/*
 * Draws one resource sprite, stretched to the view height, that wanders and wobbles about its
 * origin while the game state is positive. Each such draw applies the current offset, scale and
 * angle, then moves and rotates the sprite and picks new random speeds. Those speeds steer it back
 * once it passes ±15 units in x or y or ±10 degrees of rotation. In any other state the sprite is
 * drawn without the transform.
 */
package com.galvarix.kungfu.ex.effects;

import com.galvarix.util.ScreenMetrics;
import com.galvarix.engine.render.Sprite;
import com.galvarix.engine.scene.Component;
import com.galvarix.engine.graphics.Event;
import com.galvarix.render.sprite.BufferedSprite;
import com.galvarix.kungfu.game.GameWorld;

import java.util.Random;

/**
 * Sprite that drifts around the screen at a slight angle.
 */
public final class DriftingSprite extends Component {
    private BufferedSprite sprite1 = null;
    private float x = 0;
    private float y = 0;
    /**
     * These starting speeds are used only for the first move. Their positive signs also set the
     * first drift direction, since later speeds keep the current sign while inside the band.
     */
    private float vx = 1;
    private float vy = 1;
    private float ang = 0;
    /**
     * Degrees added to ang on each moving draw. It starts at 5, and later values come from
     * nextInt(d), so with d = 3 they range from -2 to 2.
     */
    private float rv = 5f;
    private Random r = null;
    /**
     * Smallest speed magnitude. New x and y speeds range from d to d+4, and rotation speeds from 0
     * to d-1.
     */
    private int d = 3;

    public DriftingSprite(GameWorld w) {
        super(w);

        Sprite s = game.resources2.getSprite(11);
        // Sets the width so the height maps to viewHeight and the aspect ratio is kept. For
        // example, a 40x20 sprite with viewHeight 20 gives 40 * (20 / 20) = 40.
        float sf = (s.width * (ScreenMetrics.viewHeight / s.height));

        // Never smaller than the configured minimum.
        if (sf < ScreenMetrics.viewWidth) {
            sf = ScreenMetrics.viewWidth;
        }

        sprite1 = new BufferedSprite(s, sf, ScreenMetrics.viewHeight);

        r = new Random();
    }

    public final void draw(Event e) {
        // Only a positive state animates; any other state takes the plain draw at the end.
        if (game.getState() > 0) {
            e.gl.glPushMatrix();
            e.gl.glTranslatef(x, y, 0);
            e.gl.glScalef(1.3f, 1.3f, 1);
            // The rotation is about the (0.5, 0.5, 1) axis rather than the screen normal, so the
            // sprite tilts as it turns.
            e.gl.glRotatef(ang, 0.5f, 0.5f, 1f);

            // Integrate.
            x += vx;
            y += vy;
            ang += rv;

            sprite1.draw(e);
            e.gl.glPopMatrix();

            // Horizontal change.
            if (x > 15) {
                vx = (-1 * (r.nextInt(5))) - d;
            } else {
                if (x < -15) {
                    vx = (r.nextInt(5)) + d;
                } else {
                    // Just change.
                    if (vx < 0) {
                        vx = (-1 * (r.nextInt(5))) - d;
                    } else if (vx >= 0) {
                        vx = (r.nextInt(5)) + d;
                    }
                }
            }
            // Vertical change.
            if (y > 15) {
                vy = (-1 * (r.nextInt(5))) - d;
            } else {
                if (y < -15) {
                    vy = (r.nextInt(5)) + d;
                } else {
                    // Just change.
                    if (vy < 0) {
                        vy = (-1 * (r.nextInt(5))) - d;
                    } else {
                        vy = (r.nextInt(5)) + d;
                    }
                }
            }

            // Random.nextInt throws for a bound of zero or less, so d has to be positive before
            // the rotation rolls below.
            if (d <= 0) {
                d = 3;
            }

            // Rotation is steered the same way. With d = 3 and ang at 12, rv becomes 0, -1 or -2.
            if (ang > 10) {
                rv = (-1 * (r.nextInt(d)));
            } else if (ang < -10) {
                rv = (r.nextInt(d));
            } else {
                // Inside the band, n below 5 out of 0..9 gives an even chance of turning either
                // way.
                int n = r.nextInt(10);
                if (n < 5) {
                    rv = (r.nextInt(d));
                } else if (n >= 5) {
                    rv = (-1 * (r.nextInt(d)));
                }
            }
        }
        // Drawn without movement.
        else {
            sprite1.draw(e);
        }
    }
}
