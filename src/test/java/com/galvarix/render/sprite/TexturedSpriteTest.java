package com.galvarix.render.sprite;

import static org.junit.Assert.assertEquals;

import com.galvarix.engine.graphics.Event;
import com.galvarix.engine.render.Sprite;
import com.galvarix.gl.StandInGL;
import com.galvarix.kungfu.game.GameWorld;

import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class TexturedSpriteTest {
	@Test
	public void newFramesAndFailedLoadsKeepOneTextureName() {
		// Undecodable image data then gives no bitmap, so the last frame really fails to load.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		GL10 standIn = StandInGL.create();
		Set<Integer> live = new HashSet<>();
		Event event = new Event(null);
		event.gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					Object result = method.invoke(standIn, args);
					// In both glGenTextures and glDeleteTextures the names array is the second
					// argument.
					int[] names = method.getName().endsWith("Textures") ? (int[]) args[1] : new int[0];
					for (int i = 0; i < names.length; i++)
						if (method.getName().equals("glGenTextures"))
							live.add(names[i]);
						else
							live.remove(names[i]);
					return result;
				});
		// as ScoreDisplay shows the rank: one image, then the next rank's, then one that does not load
		TexturedSprite rank = new TexturedSprite(GameWorld.getRankImage(0), RuntimeEnvironment.getApplication().getResources());
		rank.draw(event);
		rank.setFrame(GameWorld.getRankImage(1));
		rank.draw(event);
		rank.setFrame(new Sprite("none.png", 256f, 64f, 256f, 64f));
		rank.draw(event);
		rank.draw(event);
		// Two live names would mean a replaced or failed frame left its old texture undeleted or
		// generated an extra one.
		assertEquals(1, live.size());
	}
}
