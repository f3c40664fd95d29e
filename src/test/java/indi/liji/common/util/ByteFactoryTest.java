/*
 * Checks that ByteFactory takes only the given count from each chunk, in order, returns an array
 * of exactly the bytes appended even when they outgrow an initial capacity, and refuses a capacity
 * under one.
 */
package indi.liji.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteFactoryTest {

	@Test
	public void joinsChunksInOrderPastItsCapacity() {
		// The 9 lies beyond the count of 2 and must be left out.
		byte[] built = new ByteFactory()
				.append(new byte[] { 1, 2, 3 }, 3)
				.append(new byte[] { 4, 5, 9 }, 2)
				.append(new byte[] { 6 }, 1)
				.append(new byte[] { 7, 8 }, 2)
				.build();
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, built);
		assertEquals(0, new ByteFactory(4).build().length);
	}

	@Test(expected = IllegalArgumentException.class)
	public void capacityBelowOneIsRefused() {
		new ByteFactory(0);
	}
}
