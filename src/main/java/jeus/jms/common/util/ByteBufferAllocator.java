/*
 * Wraps the inherited ByteBufferCreator allocate and free calls, logs direct buffers at developer
 * level, and trims each acquired buffer to exactly the requested size.
 */
package jeus.jms.common.util;

import java.nio.ByteBuffer;

import jeus.io.impl.nio.util.ByteBufferCreator;
import jeus.jms.common.logger.JMSLogger;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;

public class ByteBufferAllocator extends ByteBufferCreator {
	private static final JeusLogger logger = JMSLogger.getLogger(ByteBufferAllocator.class);

	public static ByteBuffer acquireByteBuffer(boolean direct, int size) {
		// Only direct buffers are logged; heap buffers pass through silently.
		if (direct)
			if (logger.isLoggable(JeusLevel.DEV))
				logger.debug(" ---- [ByteBufferAllocator/acquireByteBuffer] " + size);
		// The limit is set to size, so only the requested bytes are usable whatever capacity comes
		// back.
		return (ByteBuffer)allocateByteBuffer(direct, size, true).limit(size);
	}

	public static void releaseByteBuffer(ByteBuffer buffer) {
		if (buffer.isDirect())
			if (logger.isLoggable(JeusLevel.DEV))
				logger.debug(" ---- [ByteBufferAllocator/releaseByteBuffer] " + buffer.capacity());
		freeByteBuffer(buffer);
	}
}
