/*
 * Reads and writes single values in the private "kungfu" SharedPreferences file, opening it
 * through the given Context on every call instead of holding it. Each put runs its own one-key
 * edit and commits it; getString alone lets the caller choose the value returned for an absent
 * key.
 */
package com.galvarix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game's stored settings and scores, kept in one preferences file. A missing int reads 0 and a
 * missing boolean false.
 */
public final class TextResources
{
	private static SharedPreferences prefs(Context context)
	{
		return context.getSharedPreferences("kungfu", Context.MODE_PRIVATE);
	}

	public static int getInt(Context context, String key)
	{
		return prefs(context).getInt(key, 0);
	}

	public static void putInt(Context context, String key, int value)
	{
		// commit() writes the change to storage before returning, on the calling thread, so a
		// value read right after the put sees it.
		prefs(context).edit().putInt(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key)
	{
		return prefs(context).getBoolean(key, false);
	}

	public static void putBoolean(Context context, String key, boolean value)
	{
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static String getString(Context context, String key, String defaultValue)
	{
		return prefs(context).getString(key, defaultValue);
	}

	public static void putString(Context context, String key, String value)
	{
		prefs(context).edit().putString(key, value).commit();
	}
}
