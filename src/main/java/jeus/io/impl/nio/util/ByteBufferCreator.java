package jeus.io.impl.nio.util;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Makes the byte buffers of the I/O layer. A pooled buffer (allocateByteBuffer with pooled true)
 * has a power-of-two capacity of at least the size asked for, and goes back to the pool with
 * freeByteBuffer; a pool keeps at most MAX_POOLED buffers of each capacity.
 */
public class ByteBufferCreator {

	public static final int DEFAULT_BUFFER_SIZE = 8192;

	/** No bytes: what an SSL engine is given to wrap when it only has handshake data to send. */
	public static final ByteBuffer[] dummyBuffers = new ByteBuffer[] { ByteBuffer.allocate(0) };

	private static final int MIN_POOLED = 1024;
	private static final int MAX_POOLED = 64;
	private static final Map<String, List<ByteBuffer>> pool = new HashMap<String, List<ByteBuffer>>();

	protected ByteBufferCreator() {
	}

	public static ByteBuffer allocateByteBuffer(boolean direct, int size) {
		return direct ? ByteBuffer.allocateDirect(size) : ByteBuffer.allocate(size);
	}

	public static ByteBuffer allocateByteBuffer(boolean direct, int size, boolean pooled) {
		if (!pooled)
			return allocateByteBuffer(direct, size);
		int capacity = MIN_POOLED;
		while (capacity < size)
			capacity <<= 1;
		synchronized (pool) {
			List<ByteBuffer> free = pool.get(key(direct, capacity));
			if (free != null && !free.isEmpty()) {
				ByteBuffer b = free.remove(free.size() - 1);
				b.clear();
				return b;
			}
		}
		return allocateByteBuffer(direct, capacity);
	}

	/**
	 * Gives a buffer back to the pool; one whose capacity is not a pool size is left to the
	 * garbage collector.
	 */
	public static void freeByteBuffer(ByteBuffer buffer) {
		int capacity = buffer.capacity();
		if (capacity < MIN_POOLED || Integer.bitCount(capacity) != 1)
			return;
		synchronized (pool) {
			String key = key(buffer.isDirect(), capacity);
			List<ByteBuffer> free = pool.get(key);
			if (free == null) {
				free = new ArrayList<ByteBuffer>();
				pool.put(key, free);
			}
			for (ByteBuffer b : free) {
				if (b == buffer)
					return;
			}
			if (free.size() < MAX_POOLED)
				free.add(buffer);
		}
	}

	private static String key(boolean direct, int capacity) {
		return (direct ? "d" : "h") + capacity;
	}
}
