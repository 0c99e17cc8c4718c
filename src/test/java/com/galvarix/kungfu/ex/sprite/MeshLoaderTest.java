/*
 * Checks that MeshLoader.readFully keeps reading until the asked count has arrived from a stream
 * that gives short reads, and that it reads nothing past that count.
 */
package com.galvarix.kungfu.ex.sprite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;

public class MeshLoaderTest {
	@Test
	public void readFullyGathersAStreamThatGivesAFewBytesARead() throws IOException {
		byte[] data = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
		InputStream trickle = new ByteArrayInputStream(data) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				// Each bulk read returns at most 3 bytes, so 8 bytes take reads of 3, 3 and 2,
				// even though the 16-byte buffer has room for more.
				return super.read(b, off, Math.min(len, 3));
			}
		};
		byte[] buffer = new byte[16];
		assertEquals(8, MeshLoader.readFully(trickle, 8, buffer));
		assertArrayEquals(Arrays.copyOf(data, 8), Arrays.copyOf(buffer, 8));
		assertEquals(9, trickle.read()); // the next read starts where the block ended
	}
}
