package com.galvarix.engine.graphics;

import static org.junit.Assert.assertEquals;

import com.galvarix.gl.StandInGL;
import com.galvarix.kungfu.ex.sprite.MeshData;
import com.galvarix.kungfu.ex.sprite.Sprite;
import com.galvarix.kungfu.ex.sprite.SpriteFrame;
import com.galvarix.kungfu.game.GameTextures;
import com.galvarix.render.sprite.BufferedSprite;
import com.galvarix.render.sprite.group.IndexedSprite;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;

public class EventTest {
	@Test
	public void frameDrawnThroughEventBindsEachSpritesTexture() {
		GL10 standIn = StandInGL.create();
		int[][] names = new int[1][];
		List<Integer> bound = new ArrayList<>();
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class }, (p, m, a) -> {
			Object result = m.invoke(standIn, a);
			if (m.getName().equals("glGenTextures")) names[0] = (int[]) a[1];
			if (m.getName().equals("glBindTexture")) bound.add((Integer) a[1]);
			return result;
		});
		GameTextures textures = new GameTextures(null, "imgs_ldpi/");
		textures.loadTextures();
		Event event = new Event(textures);
		event.gl = gl;
		event.init(gl);
		for (int i = 0; i < 87; i++) {
			textures.getSprite(i).loaded = true; // no image files here: count them uploaded
		}

		event.setupProjection(480, 320);
		new BufferedSprite(textures, 27).draw(event);
		IndexedSprite digits = new IndexedSprite(textures.getSprite(48), -1.5f, 10);
		digits.setPos(7);
		digits.draw(event);
		Sprite fruit = new Sprite();
		fruit.frame = new SpriteFrame();
		fruit.frame.textureIndex = 29;
		fruit.frame.buffer = new MeshData();
		fruit.draw(event, null);

		// names[0][i] is the GL name of texture i, so the draws must bind textures 27, 48 and 29
		// in that order.
		assertEquals(Arrays.asList(names[0][27], names[0][48], names[0][29]), bound);
		// Three different names prove the list match did not come from one name repeated.
		assertEquals(3, new HashSet<>(bound).size());
	}
}
