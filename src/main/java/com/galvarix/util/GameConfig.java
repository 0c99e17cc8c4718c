package com.galvarix.util;

public class GameConfig
{
	public static void setPosition(int x, int y)
	{
		posX = x;
		posY = y;
		moved = false;
		// True only when the new position differs from lastPosX/lastPosY; the last-position fields
		// are not updated here.
		if (((posY - lastPosY != 0) || (posX - lastPosX != 0))) {
			moved = true;
		}
	}
	public static boolean hasMoved()
	{
		return moved;
	}
	private static boolean moved = false;
	public static int alpha = 255;
	public static int posX = 0;
	public static int posY = 0;
	public static int lastPosX = 0;
	public static int lastPosY = 0;
	public static int baseX = 0;
	public static int baseY = 0;
	public static float scaleX = 1.0F;
	public static float scaleY = 1.0F;

}
