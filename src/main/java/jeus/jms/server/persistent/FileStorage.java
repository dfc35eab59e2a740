/*
 * Keeps stored records in one random-access file as a chain of blocks, and reuses freed space
 * before it grows the file. prepareBlock sizes and places each new block: it takes the smallest
 * fitting block from a size-ordered free set and splits off any usable remainder. Blocks that
 * become empty are merged with free neighbours and put back in that set. Reads and writes go
 * through one FileChannel under the instance lock, and positional calls leave the channel's own
 * position alone so that it stays at the append point. On start, recover scans the file header by
 * header, rebuilds the chain and the free set, and replays blocks with content in sequence order.
 */
package jeus.jms.server.persistent;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import jeus.jms.common.util.BufferInputStream;
import jeus.jms.server.util.FileBufferInputStream;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedLong;
import jeus.util.logging.JeusLevel;

/**
 * nio provision..
 */
class FileStorage extends AbstractStorage implements FileAccess {
	/**
	 * The smallest remainder, in bytes, that setupBlock will split off a reused free block; the
	 * other sizes are derived from it.
	 */
	public static final int HDD_BLOCK_SIZE = 512;

	public static final int MIN_BLOCK_SIZE = HDD_BLOCK_SIZE;

	/**
	 * 524288 bytes; createBlock never allocates less than this.
	 */
	public static final int MAX_BLOCK_SIZE = HDD_BLOCK_SIZE << 10;

	/**
	 * 8192 bytes, the buffer used when readBlocks and validateP stream through the whole file.
	 */
	public static final int RECOVERY_BUFFER_SIZE = MAX_BLOCK_SIZE >> 6;

	/**
	 * True only when the system property named after this class plus ".validate" is set to "true"
	 * (case ignored); otherwise validate returns at once.
	 */
	public static final boolean VALIDATE = Boolean.getBoolean(FileStorage.class.getName() + ".validate");

	/**
	 * Source of block sequence numbers: prepareBlock takes the next value, and readBlocks raises
	 * it to the highest sequence found on disk so that new blocks sort after recovered ones.
	 */
	private final SynchronizedLong sequencer = new SynchronizedLong(0);

	/**
	 * Shared by every read and write; its own position is the append point, which the positional
	 * reads and writes leave unchanged.
	 */
	private final FileChannel channel;

	private final RandomAccessFile file;

	/**
	 * Free blocks ordered by allocated size, then by position; guarded by synchronizing on the set
	 * itself rather than on this storage.
	 */
	private final TreeSet emptySet;

	public FileStorage(File storage, int initial) throws IOException {
		file = new RandomAccessFile(storage, "rw");
		channel = file.getChannel();
		// Distinct blocks never compare equal, even with the same size and position, so remove
		// only matches the very same instance.
		emptySet = new TreeSet(new Comparator() {
			public int compare(Object o1, Object o2) {
				if (o1 == o2)
					return 0;
				FileBlock block1 = (FileBlock) o1;
				FileBlock block2 = (FileBlock) o2;
				return block1.allocated() > block2.allocated() ? 1 : block1.allocated() < block2.allocated() ? -1 : block1.position() > block2.position() ? 1 : -1;
			}
		});
		// Grows the file to the initial size but never shrinks it: an existing 10000-byte file
		// with an initial size of 8192 stays at 10000 bytes.
		file.setLength(Math.max(file.length(), initial));
	}

	/**
	 * Builds a block with status 118 whose allocation is at least MAX_BLOCK_SIZE: a 1000-byte
	 * request gives max(1512, 524288) = 524288, and only requests over 523776 bytes get length +
	 * 512.
	 */
	Block createBlock(int length) throws IOException {
		BlockHeader header = new BlockHeader((byte) 118, Math.max(length + HDD_BLOCK_SIZE, MAX_BLOCK_SIZE));
		Block block = new FileBlock(this, header);
		block.begin(new FileIOAction(this));
		block.registable(length);
		return block;
	}

	/**
	 * Computes the allocation and marks the block unplaced with position -1; if a free block fits,
	 * the request takes over its space. It always gets a new sequence number and timestamp, even
	 * when no free space was found.
	 */
	void prepareBlock(Block block) {
		block.calculateAllocation();
		block.position(-1L);
		synchronized (emptySet) {
			if (logger.isLoggable(JeusLevel.DEV)) {
				logger.debug(" ---- [FileStorage/prepareBlock] try to find block " + block.dump());
			}
			// With the request at position -1, a free block of equal size compares greater, so the
			// tail set holds exactly the free blocks whose allocation is at least the request's,
			// smallest first.
			SortedSet sorted = emptySet.isEmpty() ? null : emptySet.tailSet(block);
			if (sorted != null && !sorted.isEmpty()) {
				FileBlock allocated = getAppropriate(block, sorted);
				if (allocated != null) {
					setupBlock(allocated, block);
				}
			}
		}
		block.sequence(sequencer.increment());
		block.stamp(System.currentTimeMillis());
	}

	/**
	 * Takes the first candidate that isPlentyFor accepts; removing through the iterator also
	 * removes it from emptySet, because tailSet is a view backed by it. Returns null if none fits.
	 */
	private FileBlock getAppropriate(Block block, SortedSet sorted) {
		Iterator it = sorted.iterator();
		while (it.hasNext()) {
			FileBlock allocated = (FileBlock) it.next();
			if (allocated.isPlentyFor(block)) {
				it.remove();
				return allocated;
			}
		}
		return null;
	}

	/**
	 * Merges with free neighbours before inserting, so the set holds the combined block and not
	 * the parts it absorbed; merging runs outside the emptySet lock, and each removeEmptyBlock
	 * takes that lock on its own.
	 */
	void addEmptyBlock(Block block) {
		mergeBlocks(block);
		try {
			synchronized (emptySet) {
				if (logger.isLoggable(JeusLevel.DEV)) {
					logger.debug(" ---- [FileStorage/addEmptyBlock] " + block.dump() + " --> " + emptySet);
				}
				emptySet.add(block);
			}
		} catch (NullPointerException e) {
			System.out.println(" ---- [FileStorage/addEmptyBlock] failed to add block " + block.dump());
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Returns true only if the block was in the free set; the merge loops use this as their test
	 * for whether a neighbour is free.
	 */
	boolean removeEmptyBlock(Block block) {
		try {
			synchronized (emptySet) {
				boolean removed = emptySet.remove(block);
				if (removed && logger.isLoggable(JeusLevel.DEV)) {
					logger.debug(" ---- [FileStorage/removeEmptyBlock] " + block.dump() + " <-- " + emptySet);
				}
				return removed;
			}
		} catch (NullPointerException e) {
			System.out.println(" ---- [FileStorage/removeEmptyBlock] failed to remove block " + block.dump());
			throw e;
		}
	}

	/**
	 * Hands a free block's file space to the target. Example: a 4096-byte free block for a target
	 * estimated at 1024 leaves 3072 >= 512, so it is clipped; with an estimate of 3800, the 296
	 * spare bytes stay inside the allocation.
	 */
	private void setupBlock(Block allocated, Block target) {
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.debug(" ---- [FileStorage/setupBlock] acquired " + allocated.dump());
		}

		if (allocated.allocated() - allocated.estimateAllocation(target) >= HDD_BLOCK_SIZE) {
			clipBlock(allocated, allocated.estimateAllocation(target));
		}
		// Size is copied after the optional clip, so the target takes whatever allocation the free
		// block reports once clipping is done.
		target.allocated(allocated.allocated());
		target.position(allocated.position());
		allocated.swap(target);
		allocated.clear();
	}

	/**
	 * The remainder from clip joins the free set only when the allocated block's completion
	 * callback runs, so prepareBlock cannot hand it out before then.
	 */
	private void clipBlock(Block allocated, final int length) {
		final FileBlock clipped = (FileBlock) allocated.clip(length);
		allocated.completion(new Runnable() {
			public void run() {
				addEmptyBlock(clipped);
			}
		});
		allocated.clipped = true;
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.debug(" ---- [FileStorage/clipBlock] clipped " + allocated + " + " + clipped);
		}
	}

	/**
	 * Merges backward first and then forward, absorbing every consecutive free neighbour on each
	 * side.
	 */
	private void mergeBlocks(Block block) {
		prevMerge(block);
		nextMerge(block);
	}

	private void prevMerge(Block block) {
		try {
			// Re-reads block.prev() after each merge because the next block back is now the
			// neighbour; stops at the anchor or at the first neighbour that is not in the free
			// set.
			for (NodeAccess prev = block.prev(); prev != anchor; prev = block.prev()) {
				if (removeEmptyBlock((Block) prev)) {
					if (logger.isLoggable(JeusLevel.DEV)) {
						logger.debug(" ---- [FileStorage/prevMerge] " + prev + " --> " + block);
					}
					block.prevMerge((AbstractBlock) prev);
				} else {
					break;
				}
			}
		} catch (NullPointerException e) {
			System.out.println(" ---- [FileStorage/prevMerge] failed to merge block " + block);
			e.printStackTrace();
			throw e;
		}
	}

	private void nextMerge(Block block) {
		try {
			// Same as prevMerge, in the forward direction.
			for (NodeAccess next = block.next(); next != anchor; next = block.next()) {
				if (removeEmptyBlock((Block) next)) {
					if (logger.isLoggable(JeusLevel.DEV)) {
						logger.debug(" ---- [FileStorage/nextMerge] " + next + " --> " + block);
					}
					block.nextMerge((AbstractBlock) next);
				} else {
					break;
				}
			}
		} catch (NullPointerException e) {
			System.out.println(" ---- [FileStorage/nextMerge] failed to merge block " + block);
			e.printStackTrace();
			throw e;
		}
	}

	/*
	 * FileAccess..
	 */

	public BufferInputStream bufferedStream(int bufferSize, long offset, int size) throws IOException {
		return new FileBufferInputStream(this, offset, size, bufferSize);
	}

	/**
	 * Reads into a new heap buffer of exactly size bytes and flips it, so the result can be read
	 * from position 0.
	 */
	public ByteBuffer bulkPacket(long offset, int size) throws IOException {
		ByteBuffer content = ByteBuffer.allocate(size);
		read(offset, content);
		return (ByteBuffer) content.flip();
	}

	/**
	 * Positional read; it does not move the channel position, so appends are unaffected.
	 */
	public synchronized long read(long position, ByteBuffer buffer) throws IOException {
		return channel.read(buffer, position);
	}

	public synchronized long write(long position, ByteBuffer buffer) throws IOException {
		return channel.write(buffer, position);
	}

	/**
	 * FileChannel has no gathering write at an offset, so this moves the channel to the offset,
	 * writes, and restores the append position in finally even if the write throws.
	 */
	public synchronized long write(long position, ByteBuffer[] buffers) throws IOException {
		long written = 0;
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.dev(" ---- [FileStorage/write] write at 0x" + Long.toHexString(position));
		}
		long prev = channel.position();
		try {
			channel.position(position);
			do {
				// A gathering write may stop early; repeat until the last buffer is drained, since
				// buffers are written in order.
				written += channel.write(buffers);
			} while (buffers[buffers.length - 1].hasRemaining());
		} finally {
			channel.position(prev);
		}
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.dev(" ---- [FileStorage/write] written 0x" + Long.toHexString(written) + " bytes");
		}
		return written;
	}

	/**
	 * Writes at the channel's current position, which then moves past the written bytes.
	 */
	public synchronized long append(ByteBuffer buffer) throws IOException {
		return channel.write(buffer);
	}

	public synchronized long append(ByteBuffer[] buffers) throws IOException {
		// write=append
		long written = 0;
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.dev(" ---- [FileStorage/append] append at 0x" + Long.toHexString(channel.position()));
		}
		do {
			written += channel.write(buffers);
		} while (buffers[buffers.length - 1].hasRemaining());
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.dev(" ---- [FileStorage/append] written 0x" + Long.toHexString(written) + " bytes");
		}
		return written;
	}

	/**
	 * Rewrites a block in place at its recorded position; the chain and the append position are
	 * left unchanged.
	 */
	public synchronized long overwrite(Block block, ByteBuffer buffer) throws IOException {
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.debug(" ---- [FileStorage/overwrite] " + block.dump());
		}
		return write(block.position(), buffer);
	}

	public synchronized long overwrite(Block block, ByteBuffer[] buffers) throws IOException {
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.debug(" ---- [FileStorage/overwrite] " + block.dump());
		}
		return write(block.position(), buffers);
	}

	/**
	 * Records the current append position as the block's start before writing; addLast in finally
	 * links the block at the tail of the chain even when the write throws.
	 */
	public synchronized long append(Block block, ByteBuffer buffer) throws IOException {
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.debug(" ---- [FileStorage/append] " + block.dump());
		}
		try {
			block.position(channel.position());
			return append(buffer);
		} finally {
			addLast(block);
		}
	}

	public synchronized long append(Block block, ByteBuffer[] buffers) throws IOException {
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.debug(" ---- [FileStorage/append] " + block.dump());
		}
		try {
			block.position(position());
			return append(buffers);
		} finally {
			addLast(block);
		}
	}

	/**
	 * force(false) flushes file content but not metadata; the time is kept in lastSyncTime for
	 * syncChannel(long).
	 */
	public long syncChannel() throws IOException {
		channel.force(false);
		return lastSyncTime = System.currentTimeMillis();
	}

	/**
	 * Example: with the last sync at 1000, an access at 990 returns 1000 without touching the
	 * disk, while an access at 1010 falls through to sync().
	 */
	public long syncChannel(long accessTime) throws IOException {
		// already synced?
		if (accessTime <= lastSyncTime) {
			return lastSyncTime;
		}
		return sync();
	}

	public long length() throws IOException {
		return channel.size();
	}

	public long position() throws IOException {
		return channel.position();
	}

	/**
	 * A single gathering write at the current channel position, which moves that position; unlike
	 * append, it neither loops nor returns a count.
	 */
	void writeDirect(ByteBuffer[] buffers) throws IOException {
		channel.write(buffers);
	}

	/**
	 * These helpers store values in big-endian order, ByteBuffer's default, at an absolute offset
	 * without moving the append position.
	 */
	void writeByte(long offset, byte controlKey) throws IOException {
		ByteBuffer buffer = ByteBuffer.allocate(1);
		buffer.put(controlKey);
		buffer.flip();
		write(offset, buffer);
	}

	void writeShort(long offset, short controlKey) throws IOException {
		ByteBuffer buffer = ByteBuffer.allocate(2);
		buffer.putShort(controlKey);
		buffer.flip();
		write(offset, buffer);
	}

	void writeInt(long offset, int controlKey) throws IOException {
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.putInt(controlKey);
		buffer.flip();
		write(offset, buffer);
	}

	void writeLong(long offset, long controlKey) throws IOException {
		ByteBuffer buffer = ByteBuffer.allocate(8);
		buffer.putLong(controlKey);
		buffer.flip();
		write(offset, buffer);
	}

	/**
	 * Reads back what the write helpers store, in the same big-endian order; a read at or past the
	 * end of the file throws EOFException.
	 */
	byte readByte(long offset) throws IOException {
		ByteBuffer buffer = getReadBuffer(offset, 1);
		return buffer.get();
	}

	short readShort(long offset) throws IOException {
		ByteBuffer buffer = getReadBuffer(offset, 2);
		return buffer.getShort();
	}

	int readInt(long offset) throws IOException {
		ByteBuffer buffer = getReadBuffer(offset, 4);
		return buffer.getInt();
	}

	long readLong(long offset) throws IOException {
		ByteBuffer buffer = getReadBuffer(offset, 8);
		return buffer.getLong();
	}

	private ByteBuffer getReadBuffer(long offset, int length) throws IOException {
		ByteBuffer buffer = ByteBuffer.allocateDirect(length);
		long read = read(offset, buffer);
		if (read < 0) {
			throw new EOFException();
		}
		buffer.flip();
		return buffer;
	}

	/**
	 * Flushes and then closes, ignoring I/O failures in both steps, and always calls clear() last.
	 */
	public synchronized void shutdown() {
		try {
			channel.force(false);
		} catch (IOException e) {
		} finally {
			try {
				channel.close();
			} catch (IOException e) {
			}
			clear();
		}
	}

	/**
	 * Rebuilds the chain and free set, checks that placed blocks are contiguous, then replays
	 * content blocks in sequence order; a block left empty by its own replay also goes to the free
	 * set.
	 */
	public void recover(RecoveryListener listener) throws Exception {
		Set blocks = readBlocks();
		validateL();
		if (recover.isLoggable(JeusLevel.DEV)) {
			recover.dev(" -- [FileStorage/recover] start replay of blocks (sorted)");
			recover.dev(blocks.toString());
		}
		for (Iterator it = blocks.iterator(); it.hasNext();) {
			FileBlock block = (FileBlock) it.next();
			block.replay(listener);
			if (block.isEmpty()) {
				addEmptyBlock(block);
			}
		}
		if (recover.isLoggable(JeusLevel.DEV)) {
			recover.dev(" -- [FileStorage/recover] end replay of blocks.. dump storage status");
			recover.dev(emptySet.toString());
			recover.dev(dump());
		}
	}

	/**
	 * Each pass begins with the channel at the next block's start, which becomes the header's
	 * position. The scan ends on a bad magic, a zero status or end of file, and returns the
	 * content blocks found so far.
	 */
	private synchronized Set readBlocks() throws Exception {
		channel.position(0);
		FileBufferInputStream stream = new FileBufferInputStream(this, channel.position(), length(), RECOVERY_BUFFER_SIZE);
		// Orders by sequence and never returns 0, so two blocks with the same sequence are both
		// kept.
		Set blocks = new TreeSet(new Comparator() {
			public int compare(Object o1, Object o2) {
				FileBlock block1 = (FileBlock) o1;
				FileBlock block2 = (FileBlock) o2;
				return block1.sequence() > block2.sequence() ? 1 : -1;
			}
		});
		for (;;) {
			try {
				long pointer = channel.position();
				stream.mark();
				BlockHeader header = new BlockHeader(stream);
				header.position(channel.position());
				FileBlock block = new FileBlock(this, header);

				/*
				 * EOF Block is valid..
				 */
				if (header.magic() != 1296648789) {
					// Rewinds the stream to the mark set before the header, so the append point
					// lands there; only a non-zero magic is logged, and a zero magic counts as the
					// end of the data.
					stream.reset();
					channel.position(stream.position());
					if (header.magic() != 0) {
						logger.severe("storage might be contaminated.. invalid block magic " + "0x" //$NON-NLS-1$
								+ Integer.toHexString(header.magic()) + " at 0x" + Long.toHexString(header.position())); //$NON-NLS-1$
					}
					return blocks;
				}
				// Keeps the sequencer at or above every stored sequence.
				sequencer.set(Math.max(sequencer.get(), header.sequence()));
				if (recover.isLoggable(JeusLevel.DEV)) {
					recover.dev(" -- [FileStorage/recover] " + block);
				}
				switch (block.status()) {
				case 114:
					// Status 114 skips the rest of the allocation after the 32 header bytes, e.g.
					// allocated 4096 skips 4064; the block is linked and goes straight to the free
					// set.
					stream.skipBytes(header.allocated() - 32);
					channel.position(stream.current());
					addLast(block);
					addEmptyBlock(block);
					continue;

				case 118:
					// Status 118 confines the stream to this block's bytes while its records are
					// recovered, then jumps to the block's end and widens the limit back to the
					// file length.
					stream.limit(pointer + header.allocated());
					block.recover(stream);
					stream.skipToLimit();
					stream.limit(length());
					channel.position(stream.current());
					addLast(block);
					// A block with nothing left after recovery becomes free space instead of being
					// replayed.
					if (block.isEmpty()) {
						addEmptyBlock(block);
					} else {
						blocks.add(block);
					}
					continue;
				case 0:
					// Status 0 ends the scan through the EOFException handler below, with the
					// channel still at this block's start.
					stream.reset();
					throw new EOFException();

				default:
					throw new IOException("storage is contaminated.. invalid state value " //$NON-NLS-1$
							+ "0x" + Integer.toHexString(header.status() & 0xFF) + " in " + Long.toHexString(header.position())); //$NON-NLS-1$
				}
			} catch (java.io.EOFException e) {
				return blocks;
			}
		}
	}

	/*
	 * Debug
	 */

	public synchronized void validate() throws Exception {
		if (!VALIDATE) {
			return;
		}
		try {
			validateL();
			validateP();
		} catch (Exception e) {
			// On any failure, both the chain and the free set are logged before the exception is
			// rethrown.
			logger.directLog(" -- [FileStorage/validate] failed.. dump \n" + dump());
			logger.directLog(" -- [FileStorage/validate] empties.. \n" + emptySet);
			throw e;
		}
	}

	/**
	 * Checks that each placed block starts where the previous one ends, e.g. a block at 0 with
	 * 4096 allocated must be followed by one at 4096; a current block with a negative position is
	 * not checked.
	 */
	private void validateL() throws Exception {
		FileBlock prev = null;
		for (NodeAccess cur = anchor.next; cur != anchor; cur = cur.next()) {
			FileBlock block = (FileBlock) cur;
			if (prev != null && block.position() >= 0 && prev.position() + prev.allocated() != block.position()) {
				logger.directLog(" -- [FileStorage/validateL] prev " + prev + " and current " + block + " is not continuous");
				throw new IOException();
			}
			prev = block;
		}
	}

	/**
	 * Re-reads the whole file and restores the channel position on every exit. Magic 0 marks the
	 * end of the data; any other magic mismatch is an error.
	 */
	private void validateP() throws Exception {
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.dev(" -- [FileStorage/validateP] ");
		}
		RecoveryListenerLog listener = new RecoveryListenerLog();
		long position = channel.position();
		try {
			channel.position(0);
			// Reads every header from disk, independently of the chain held in memory.
			FileBufferInputStream stream = new FileBufferInputStream(this, channel.position(), length(), RECOVERY_BUFFER_SIZE);
			BlockHeader prev = null;
			for (;;) {
				long pointer = channel.position();
				BlockHeader header = new BlockHeader(stream);
				header.position(channel.position());

				if (header.magic() == 0) {
					channel.position(position);
					return;
				}
				if (header.magic() != 1296648789) {
					throw new IOException("storage is contaminated.. invalid block magic " //$NON-NLS-1$
							+ Integer.toHexString(header.magic()) + " in " + Long.toHexString(header.position())); //$NON-NLS-1$
				}
				switch (header.status()) {
				case 0:
					channel.position(position);
					return;

				case 114:
					// A free block is skipped but still becomes prev, so the next content block
					// must start where it ends.
					stream.skipBytes(header.allocated() - 32);
					channel.position(stream.current());
					prev = header;
					continue;

				case 118:
					FileBlock block = new FileBlock(this, header);
					if (prev != null && prev.position() + prev.allocated() != block.position()) {
						throw new IOException("prev " + prev + " and current " + block + " is not continuous");
					}
					stream.limit(pointer + header.allocated());
					// Checks the block's records against a logging listener within the block's
					// bounds.
					block.validate(stream, listener);
					stream.skipToLimit();
					stream.limit(length());
					channel.position(stream.current());
					prev = header;
					continue;

				default:
					throw new IOException("storage is contaminated.. invalid state value " //$NON-NLS-1$
							+ "0x" + Integer.toHexString(header.status() & 0xFF) + " in " + Long.toHexString(header.position())); //$NON-NLS-1$
				}
			}
		} catch (EOFException e) {
			channel.position(position);
			return;
		} catch (Throwable e) {
			channel.position(position);
			throw e;
		}
	}

	/*
	 * manage file..
	 */
	synchronized void setLength(long length) throws IOException {
		file.setLength(length);
	}

	/**
	 * Lists the chain one block per line, followed by the free set.
	 */
	synchronized String dump() {
		StringBuffer buf = new StringBuffer();
		buf.append("[");
		for (NodeAccess cur = anchor.next; cur != anchor; cur = cur.next()) {
			FileBlock block = (FileBlock) cur;
			buf.append(block.dump());
			if (cur.next() != anchor) {
				buf.append("\n");
			}
		}
		buf.append("]\n");
		buf.append(emptySet.toString());
		return buf.toString();
	}

	synchronized void dump(PrintStream out) {
		for (NodeAccess cur = anchor.next; cur != anchor; cur = cur.next()) {
			FileBlock block = (FileBlock) cur;
			block.dump(out);
		}
		out.println(emptySet.toString());
	}
}
