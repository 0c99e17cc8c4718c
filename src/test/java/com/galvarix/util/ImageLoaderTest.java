package com.galvarix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.galvarix.server.GameServerStub;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
	@Test
	public void iconsLoadedTogetherEachGetTheirOwnImageAndStayCached() throws Exception {
		GameServerStub server = new GameServerStub();
		server.start(8080);
		try {
			ImageLoader loader = new ImageLoader();
			final Map<String, Bitmap> loaded = new HashMap<>();
			for (int n = 1; n <= 3; n++) {
				loader.loadImage("http://127.0.0.1:8080/kungfu/icons/game" + n + ".png", n, null, (bitmap, url) -> loaded.put(url, bitmap));
			}
			for (int wait = 0; wait < 500 && loaded.size() < 3; wait++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			HashSet<Integer> colours = new HashSet<>();
			for (Map.Entry<String, Bitmap> icon : loaded.entrySet()) {
				colours.add(icon.getValue().getPixel(0, 0));
			}
			assertEquals(3, colours.size());
			String first = "http://127.0.0.1:8080/kungfu/icons/game1.png";
			for (int again = 0; again < 5; again++) {
				assertEquals(loaded.get(first), loader.loadImage(first, 1, null, null));
			}
		} finally {
			server.stop();
		}
	}
}
