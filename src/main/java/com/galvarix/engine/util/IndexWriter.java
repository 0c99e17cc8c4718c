package com.galvarix.engine.util;

/**
 * Writes numbers as frame indices, one decimal digit a slot.
 */
public final class IndexWriter {
	/**
	 * Writes the digits of value right-aligned so that the last one lands at end - 1, and returns
	 * the slot of the first; 0 is written as a single 0.
	 */
	public static int writeValue(int value, int[] indices, int end) {
		do {
			indices[--end] = value % 10;
			value /= 10;
		} while (value > 0);
		return end;
	}
}
