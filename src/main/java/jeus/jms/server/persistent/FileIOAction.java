/*
 * Commits blocks to file storage: commit writes each block, appending it or overwriting it in
 * place, then marks it completed, and sync delegates to the storage channel; start, enlist and
 * completed do nothing.
 */
package jeus.jms.server.persistent;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class FileIOAction implements IOAction {
	private final FileStorage storage;

	public FileIOAction(FileStorage storage) {
		this.storage = storage;
	}

	public void start() throws IOException {}

	public synchronized void enlist(Record record) throws IOException {}
	
	public void prepare(Block block) throws IOException {
		storage.prepareBlock(block);
	}
	
	public long commit(Block block) throws IOException {
		try {
			return writeBlock(block);
		} finally {
			// Runs even when the write throws, so the block is marked completed whether or not the
			// write succeeded.
			block.completed();
		}
	}
	
	public void completed(Block block) {}
	
	public long sync() throws IOException {
		return storage.syncChannel();
	}

	// a block without a position yet is appended, otherwise overwritten in place
	private long writeBlock(Block block) throws IOException {
		return block.position() == -1L ?
				append(block) : overwrite(block);
	}

	private long append(Block block) throws IOException {
		try {
			return storage.append(block, getBufferArray(block));
		} catch (IllegalArgumentException exception) {
			// Dumps the storage state to standard output before rethrowing, so an invalid argument
			// to the write leaves a trace.
			storage.dump(System.out);
			throw exception;
		} finally {
			// Called whether or not the append succeeded.
			block.appended();
		}
	}

	private long overwrite(Block block) throws IOException {
		try {
			return storage.overwrite(block, getBufferArray(block));
		} catch (IllegalArgumentException exception) {
			storage.dump(System.out);
			throw exception;
		} finally {
			block.overwritten();
		}
	}

	/*
	 * Collects header, the non-empty buffers of every record and tail of the
	 * block in write order.
	 */
	private ByteBuffer[] getBufferArray(Block block) throws IOException {
		List buffers = new ArrayList();

		buffers.add(block.serializedHeader());
		for (Iterator iterator = block.iterator(); iterator.hasNext();) {
			ByteBuffer[] storable = ((Record) iterator.next()).getFileStorable();
			for (int i = 0; i < storable.length; i++) {
				// Empty buffers are skipped, so the gathered array holds only buffers that have
				// bytes to write.
				if (storable[i].remaining() != 0) {
					buffers.add(storable[i]);
				}
			}
		}
		buffers.add(block.serializedTail());

		return (ByteBuffer[]) buffers.toArray(new ByteBuffer[buffers.size()]);
	}
}
