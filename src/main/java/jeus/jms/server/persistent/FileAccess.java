/*
 * Declares positioned reads and writes, appends of one or several ByteBuffers, whole or offset
 * syncs, and length and position queries; every call returns a long and may throw IOException.
 */
package jeus.jms.server.persistent;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface FileAccess {
	
	public long read(long position, ByteBuffer buffer) throws IOException;
	
	public long write(long position, ByteBuffer buffer) throws IOException;
	
	public long write(long position, ByteBuffer[] buffers) throws IOException;
	
	public long append(ByteBuffer buffer) throws IOException;
	
	public long append(ByteBuffer[] buffers) throws IOException;
	
	public long sync(long offset) throws IOException;
	
	public long sync() throws IOException;
	
	public long length() throws IOException;

	public long position() throws IOException;
}
