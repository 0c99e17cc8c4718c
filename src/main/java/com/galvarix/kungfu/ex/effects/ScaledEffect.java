/*
 * A component that carries only a public scale factor, defaulting to 1.
 */
package com.galvarix.kungfu.ex.effects;

import com.galvarix.engine.scene.Component;
import com.galvarix.kungfu.game.GameWorld;

public final class ScaledEffect extends Component {
    public float scale = 1;

    public ScaledEffect(GameWorld w) {
        super(w);
    }
}
