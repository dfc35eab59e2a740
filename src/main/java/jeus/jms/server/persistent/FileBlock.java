package jeus.jms.server.persistent;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;

import jeus.jms.common.util.BufferInputStream;
import jeus.jms.server.util.FileBufferInputStream;
import jeus.util.logging.JeusLevel;

class FileBlock extends Block {
	private final FileStorage storage;

	FileBlock(FileStorage parent, BlockHeader header) {
		super(parent, header);
		storage = parent;
	}

	AbstractBlock duplicate(BlockHeader header) {
		return new FileBlock(storage, header);
	}

	void completed() {
		super.completed();
		// A block left with no counted entities is handed to the storage as empty once it is
		// completed.
		if (counter.get() == 0) {
			storage.addEmptyBlock(this);
		}
	}

	public void removed(NodeAccess child) {
		final Record record = (Record) child;
		if (record.isEntity()) {
			// Only entity records are counted; the listener marks this record invalid when the
			// block is overwritten.
			addListener(new EmptyBlockEventListener() {
				public void overwritten() {
					record.invalid = true;
				}
				public String toString() {
					return record.toString();
				}
			});
			// Removing the last counted entity hands the block to the storage as empty.
			if (counter.decrement() == 0) {
				storage.addEmptyBlock(this);
			}
		}
	}	

	/**
	 * Reads the records of this block from the stream and adds them to the
	 * block. Stops at an empty record or at the end of the stream, leaving the
	 * stream at the start of the unread record.
	 */
	void recover(FileBufferInputStream stream) throws Exception {
		while (true) {
			// Marking each record start lets an empty or truncated record be rewound and left
			// unread.
			stream.mark();
			try {
				Record record = storage.createRecord(stream);
				// Record offsets are relative to the block's start position.
				record.offset(stream.current() - header.position());
				record.setParent(this);

				byte state = (byte) record.status();

				switch (state) {

				/*
				 * empty record: no more records in this block.
				 */
				case 0:
					stream.reset();
					return;

				case 86:
				case 88:
					if (recover.isLoggable(JeusLevel.DEV)) {
						recover.dev(" ------ [FileBlock/recover] " + record);
					}
					// Skipping the record's length moves the stream to the next record.
					stream.skipBytes(record.length());
					addLast(record);
					continue;
	
				default:
					// Any status other than 0, 86 or 88 aborts with an exception.
					throw new IOException(
							"storage is contaminated.. invalid state value 0x"
									+ Integer.toHexString(state & 0xFF));
				}
			} catch (EOFException exception) {
				// A record cut off by the end of the stream ends the block; the partial record is
				// rewound.
				stream.reset();
				return;
			}
		}
	}

	/*
	 * Reads the records of this block from the stream and replays each one to
	 * the listener without adding it to the block.
	 */
	void validate(FileBufferInputStream stream, RecoveryListener listener) throws Exception {
		while (true) {
			stream.mark();

			try {
				Record record = storage.createRecord(stream);
				record.offset(stream.current() - header.position());
				record.setParent(this);

				byte state = (byte) record.status();

				switch (state) {

				case 0:
					stream.reset();
					return;

				case 86:
				case 88:
					if (recover.isLoggable(JeusLevel.DEV)) {
						recover.dev(" ------ [FileBlock/recover] " + record);
					}
					// Unlike recover, the record is replayed but never added to this block.
					replayRecord(record, listener);
					stream.skipBytes(record.length());
					continue;
	
				default:
					throw new IOException("storage is contaminated.. invalid state value 0x" + Integer.toHexString(state & 0xFF));
				}
			} catch (EOFException exception) {
				stream.reset();
				return;
			}
		}
	}

	/**
	 * Replays every record held by this block to the listener.
	 */
	void replay(RecoveryListener listener) throws Exception {
		if (recover.isLoggable(JeusLevel.DEV)) {
			recover.dev(" -- [FileBlock/replay] start replay for block " + this);
		}
		for (Iterator iterator = iterator(); iterator.hasNext();) {
			Record record = (Record) iterator.next();
			replayRecord(record, listener);
		}
	}

	private void replayRecord(Record record, RecoveryListener listener) throws Exception {
		if (recover.isLoggable(JeusLevel.DEV)) {
			recover.dev(" ------ [FileBlock/replay] start replay for record " + record);
		}
		if (record.isRelation()) {
			// Relation records are prepared before any listener sees them.
			record.prepare();
		}
		byte target = (byte) record.target();
		// status 88 marks a removal, anything else an addition
		switch (target) {
		case 67:
			if (record.status() == 88) {
				listener.compositeRemoved(record);
			} else {
				listener.compositeAdded(record);
			}
			break;
			
		case 69:
			if (record.status() == 88) {
				listener.entityRemoved(record);
			} else {
				listener.entityAdded(record);
			}
			break;

		case 82:
			if (record.status() == 88) {
				listener.relationRemoved(record);
			} else {
				listener.relationAdded(record);
			}
			break;

		default:
			recover.dev(" ------ [FileBlock/replay] invalid record " + record);
			throw new IOException("storage is contaminated.. invalid target value 0x" + Integer.toHexString(target & 0xFF));
		}
	}

	/**
	 * Returns the block size needed for the given payload, rounded up to a
	 * multiple of 512 bytes.
	 */
	static int estimateAllocation(int payload) {
		// Adds 32 and 8 bytes to the payload; payload 100 gives 140, rounded up to 512, while
		// payload 472 gives exactly 512 and is returned as is.
		int boundary = 32 + payload + 8;

		if (boundary % 512 == 0) {
			return boundary;
		}

		return (boundary / 512 + 1) * 512;
	}
	
	public BufferInputStream bufferedStream(RelationID sender, long position, int length, int packetSize) throws IOException {
		// The position is relative to the block, so the block's own position is added.
		return storage.bufferedStream(packetSize, position() + position, length);
	}
	
	public ByteBuffer bulkPacket(RelationID sender, long position, int length) throws IOException {
		return storage.bulkPacket(position() + position, length);
	}
}
