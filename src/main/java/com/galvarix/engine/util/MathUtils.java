package com.galvarix.engine.util;

public final class MathUtils {
	/** The direction in radians of the vector (x, y), whose length the caller has measured as length. */
	public static float angle(float length, float x, float y) {
		return (float) Math.atan2(y, x);
	}
}
