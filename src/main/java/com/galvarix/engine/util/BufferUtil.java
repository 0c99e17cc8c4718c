package com.galvarix.engine.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Direct buffers in native byte order, as GL reads them, and float and short views of them.
 */
public final class BufferUtil {
	public static ByteBuffer allocate(int bytes) {
		return ByteBuffer.allocateDirect(bytes).order(ByteOrder.nativeOrder());
	}

	public static FloatBuffer allocateFloatBuffer(int floats) {
		return allocate(floats * 4).asFloatBuffer();
	}

	public static FloatBuffer floatView(ByteBuffer buffer) {
		return buffer.asFloatBuffer();
	}

	public static ShortBuffer shortView(ByteBuffer buffer) {
		return buffer.asShortBuffer();
	}

	/** The floats' bytes in native order, ready to be put into a buffer from allocate. */
	public static byte[] toBytes(float[] values) {
		ByteBuffer buffer = ByteBuffer.allocate(values.length * 4).order(ByteOrder.nativeOrder());
		buffer.asFloatBuffer().put(values);
		return buffer.array();
	}
}
