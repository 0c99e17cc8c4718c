/*
 * Reads mesh sections from a stream into direct buffers in the device's byte order, ready for use
 * as GL vertex arrays. loadMesh pulls each section through one scratch array via readFully, and
 * toNativeBuffer copies the float sections into buffers. toNativeBuffer swaps bytes when the
 * platform is not little-endian. Constructing any subclass stores it in the static instance.
 */
package com.galvarix.kungfu.ex.sprite;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.galvarix.engine.util.StreamUtils;

public abstract class MeshLoader {
	public static ByteOrder littleEndian = ByteOrder.LITTLE_ENDIAN;
	public static ByteOrder nativeOrder = ByteOrder.nativeOrder();
	public static MeshLoader instance = null;

	public MeshLoader() {
		instance = this;
	}

	/**
	 * Returns how many bytes were actually read. This is less than length when the stream ends, or
	 * after 100 read calls that each returned only part of the data.
	 */
	public static int readFully(InputStream input, int length,
			byte[] buffer) throws IOException {
		int total = 0;
		int attempts = 100;
		while (total < length) {
			int count = input.read(buffer, total, length - total);
			if (count == -1)
				break;
			total += count;
			if (total == length || --attempts == 0)
				break;
		}
		return total;
	}
	
	private static ByteBuffer toNativeBuffer(byte[] buf, int count) {
		ByteBuffer bb = ByteBuffer.allocateDirect(count);
		bb.order(nativeOrder);
		// source data is little-endian
		if (littleEndian != nativeOrder) {
			// Each 4-byte group is reversed in place, so the caller's array is changed as well.
			// Example: bytes 01 02 03 04 become 04 03 02 01.
			byte b = 0, b1 = 0;
			// swap 4-byte words
			for (int i = 0; i < count; i += 4) {
				b = buf[i];
				buf[i] = buf[i + 3];
				buf[i + 3] = b;
				b1 = buf[i + 1];
				buf[i + 1] = buf[i + 2];
				buf[i + 2] = b1;
			}
		}
		bb.put(buf, 0, count);
		bb.position(0);
		return bb;
	}

	protected static void loadMesh(MeshData output, InputStream is, byte[] buffer)
			throws IOException {
		// a zero flag marks an empty mesh
		if (StreamUtils.readInt(is) != 0) {
			output.visible = true;
			// read index count
			int indexCount = StreamUtils.readInt(is);
			// load indices
			readFully(is, indexCount * 2, buffer);
			// convert to native endianness
			ByteBuffer bb = ByteBuffer.allocateDirect(indexCount * 2);
			bb.order(nativeOrder);
			if (littleEndian != nativeOrder) {
				byte b = 0;
				// swap short bytes
				for (int i = 0; i < (indexCount * 2); i += 2) {
					b = buffer[i];
					buffer[i] = buffer[i + 1];
					buffer[i + 1] = b;
				}
			}
			// store in buffer
			bb.put(buffer, 0, indexCount * 2);
			bb.position(0);
			output.indexBuffer = bb;
			output.indexCount = indexCount;
			// load new vertices
			int vertexCount = StreamUtils.readInt(is);
			// Vertex, texture and normal counts are numbers of 4-byte floats, so 9 vertex floats
			// read 36 bytes. buffer must be large enough for the largest section.
			readFully(is, vertexCount * 4, buffer);
			// .. convert
			output.vertexBuffer = toNativeBuffer(buffer, vertexCount * 4);
			// load texture coordinates
			int texCoordCount = StreamUtils.readInt(is);
			readFully(is, texCoordCount * 4, buffer);
			output.texCoordBuffer = toNativeBuffer(buffer, texCoordCount * 4);
			// load new normals
			int normalCount = StreamUtils.readInt(is);
			readFully(is, normalCount * 4, buffer);
			output.normalBuffer = toNativeBuffer(buffer, normalCount * 4);
		} else {
			output.visible = false;
		}
	}
}
