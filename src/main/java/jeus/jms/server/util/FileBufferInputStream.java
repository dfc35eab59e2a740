/*
 * Reads a window of a file, from start up to limit, through a FileAccess channel, keeping bytes
 * already fetched in the inherited ByteBuffer. position is the file offset of the next byte to
 * fetch, so the logical read offset is position minus the bytes still unread in the buffer
 * (current()). reserve refills the buffer on demand. skip, mark and reset work on file offsets and
 * empty the buffer when they move outside what it holds.
 */
package jeus.jms.server.util;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;

import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.util.BufferInputStream;
import jeus.jms.server.persistent.FileAccess;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;

public class FileBufferInputStream extends BufferInputStream 
{
	/**
	 * File offset where the window begins; parsed and resetAll measure from it.
	 */
	private long start;
	private long limit;
	/**
	 * Offset of the next byte to fetch from the channel, ahead of the read offset by
	 * buffer.remaining().
	 */
	private long position;
	private long mark;
	
	private FileAccess channel;

	private JeusLogger logger = JMSLogger.getLogger(FileBufferInputStream.class);

	/**
	 * Leaves start, limit, position and mark at 0; duplicate fills them in afterwards.
	 */
	public FileBufferInputStream(FileAccess channel, ByteBuffer buffer) {
		super(buffer);
		this.channel = channel;
	}
	
	public FileBufferInputStream(FileAccess channel, long position, long length, int bufferSize) {
		super(bufferSize);
		this.channel = channel;
		this.mark = position;
		this.start = position;
		this.position = position;
		this.limit = start + length;
		if (logger.isLoggable(JeusLevel.DEV))
		logger.dev(" ------ [FileBufferInputStream/<init>] "+ this);
	}

	/**
	 * A skip within the buffered bytes only moves the buffer. Otherwise the fetch offset jumps and
	 * the buffer is emptied: with current 0x100, 8 bytes buffered and a skip of 20, position
	 * becomes 0x114. The limit is not checked.
	 */
	public int skipBytes(int skip) throws IOException {
		if (logger.isLoggable(JeusLevel.DEV))
		logger.dev(" ------ [FileBufferInputStream/skipBytes] from "+ this+ " "+Integer.toHexString(skip));
		if (buffer.remaining() >= skip) {
			buffer.position(buffer.position()+skip);
		}
		else {
			position = current() + skip;
			buffer.position(0).limit(0);
		}
		if (logger.isLoggable(JeusLevel.DEV))
		logger.dev(" ------ [FileBufferInputStream/skipBytes] result "+ this);
		return skip;
	}
	
	protected void reserve(int size) throws IOException {
		if (buffer.remaining() >= size) {
			return;
		}
		// Checks current()+size against limit before reading: with limit 0x200, current 0x1FC and
		// size 8, 0x204 exceeds 0x200 and EOFException is thrown.
		if (position-buffer.remaining()+size > limit) {
			throw new EOFException();
		}

		// Moves the unread bytes to the front and leaves the buffer in write mode, with its
		// position equal to their count.
		buffer.compact();
		if (buffer.position()+size > buffer.capacity()) {
			reserveBuffer(buffer.position()+size);
		}
		
		// Caps the fill at the bytes left in the window, so no read goes past limit.
		buffer.limit((int) Math.min(buffer.capacity(), buffer.position()+limit-position));

		// Reads until at least size bytes are held or the channel returns 0 or less; each read
		// advances the fetch offset.
		while (buffer.position() < size) {
			long read = channel.read(position, buffer);
			if (read <= 0) {
				break;
			}
			position += read;
		}
		buffer.flip();
		// Still short after the loop means the channel ran out before limit.
		if (buffer.remaining() < size) {
			throw new EOFException();
		}
		if (logger.isLoggable(JeusLevel.DEV))
		logger.dev(" ------ [FileBufferInputStream/reserve] "+ this+ ":"+ buffer.toString());
	}
	
	public void limit(long limit) {
		this.limit = limit;
		if (logger.isLoggable(JeusLevel.DEV))
		logger.dev(" ------ [FileBufferInputStream/limit] "+ this+ ":"+ buffer.toString());
	}

	/**
	 * Unlike reset, keeps the buffered bytes, so current() becomes the new value minus what is
	 * still buffered.
	 */
	public void position(long postion) {
		this.position = postion;
		if (logger.isLoggable(JeusLevel.DEV))
		logger.dev(" ------ [FileBufferInputStream/position] "+ this+ ":"+ buffer.toString());
	}

	public long limit() {
		return limit;
	}
	
	public long position() {
		return position;
	}

	/**
	 * With position 0x180 and 0x20 bytes unread, the read offset is 0x160.
	 */
	public long current() {
		return position-buffer.remaining();
	}
	
	public long remaining() {
		return limit-current();
	}
	
	public long parsed() {
		return current()-start;
	}
	
	public long mark() throws IOException {
		return mark = current();
	}
	
	public void mark(long mark) throws IOException {
		this.mark = mark;
	}
	
	/**
	 * Zeroes mark, limit and position but leaves start unchanged.
	 */
	public void clear() {
		if (logger.isLoggable(JeusLevel.DEV))
		logger.dev(" ------ [FileBufferInputStream/clear] "+ this);
		this.mark = 0L;
		this.limit = 0L;
		this.position = 0L;
		buffer.clear();
	}
	
	public void reset() throws IOException {
		reset(mark);
	}
	
	/**
	 * Emptying the buffer makes the next reserve fetch from the given offset.
	 */
	public void reset(long position) throws IOException {
		if (logger.isLoggable(JeusLevel.DEV))
		logger.dev(" ------ [FileBufferInputStream/reset] "+ this+ " to "+ position);
		this.position = position;
		buffer.position(0).limit(0);
		if (logger.isLoggable(JeusLevel.DEV))
		logger.dev(" ------ [FileBufferInputStream/reset] "+ this);
	}

	public void resetAll() throws IOException {
		reset(start);
	}

	public void skipToLimit() throws IOException {
		skipBytes((int) remaining());
	}
	
	/**
	 * The copy shares buffer contents with this stream. start is copied along with the window.
	 */
	public FileBufferInputStream duplicate() {
		// The channel is shared too, so both streams read the same file with their own offsets.
		FileBufferInputStream duplicate = new FileBufferInputStream(channel, buffer.duplicate());
		duplicate.start = start;
		duplicate.position = position;
		duplicate.limit = limit;
		duplicate.mark = mark;
		return duplicate;
	}
	
	public String toString() {
		return "[C"+Long.toHexString(current())+":P"+Long.toHexString(position())+":L"+Long.toHexString(limit())+"]";
	}
}
