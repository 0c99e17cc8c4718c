/*
 * Checks that setting up the activity installs the crash reporter as the default
 * uncaught-exception handler. An exception should become a mail intent holding device and version
 * details and the stack trace. The same throwable should then go to the handler that was default
 * before the install.
 */
package com.galvarix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.galvarix.kungfu.game.KungfuActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
	@Test
	public void anUncaughtExceptionBecomesAMailAndGoesOnToThePreviousHandler() throws Exception {
		// another test's activity may have installed it already: only the first install takes effect
		Field installed = CrashReporter.class.getDeclaredField("installed");
		installed.setAccessible(true);
		// Clearing the private static flag makes this test's setup install the reporter again.
		installed.setBoolean(null, false);
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		final Throwable[] handedOn = new Throwable[1];
		// A recording handler stands in as the previous one, so handing on can be checked without
		// ending the test thread.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
		try {
			// Without media info, Robolectric's MediaPlayer shadow would reject the music the
			// activity loads during setup.
			ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
			Application app = Robolectric.buildActivity(KungfuActivity.class).setup().get().getApplication();
			RuntimeException crash = new RuntimeException("boom");
			// Calling the handler directly on this thread puts this test class at the top of the
			// recorded stack trace.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

			Intent mail = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_SENDTO, mail.getAction());
			assertEquals("mailto:support@studio.example", mail.getDataString());
			assertEquals("Kungfu Bug Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
			String body = mail.getStringExtra(Intent.EXTRA_TEXT);
			assertTrue(body, body.startsWith("version: 15\nBrand: "));
			assertTrue(body, body.contains("\nkung Ver:1.0\njava.lang.RuntimeException: boom\n\tat com.galvarix.util.CrashReporterTest"));
			assertSame(crash, handedOn[0]);
		} finally {
			// Restores the real default handler for the tests that follow.
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}
}
