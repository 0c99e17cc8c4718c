package com.galvarix.engine.util;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {
	/** Reads a four-byte int, high byte first, as the mesh file stores its depth values. */
	public static int readInt(InputStream input) throws IOException {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			int b = input.read();
			if (b < 0) {
				throw new EOFException();
			}
			value = (value << 8) | b;
		}
		return value;
	}

	/** Closes a stream or descriptor that may be null; a close that fails is ignored. */
	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null)
				closeable.close();
		} catch (Exception ignored) {
		}
	}
}
