package com.galvarix.util;

public class ScreenMetrics
{
	public static void setSurfaceSize(int width, int height)
	{
		surfaceWidth = width;
		surfaceHeight = height;
		resized = false;
		// True only when the new surface size differs from displayWidth/displayHeight; the display
		// fields are not updated here.
		if (((surfaceHeight - displayHeight != 0) || (surfaceWidth - displayWidth != 0))) {
			resized = true;
		}
	}
	public static boolean surfaceResized()
	{
		return resized;
	}
	private static boolean resized = false;
	public static int alpha = 255;
	public static int surfaceWidth = 0;
	public static int surfaceHeight = 0;
	public static int displayWidth = 0;
	public static int displayHeight = 0;
	public static int viewHeight = 0;
	public static int viewWidth = 0;
	public static float aspectRatio = 1.0F;
	public static float pixelScale = 1.0F;

}
