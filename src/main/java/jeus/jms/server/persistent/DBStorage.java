/*
 * Keeps persistent records in one database table. Writes and enqueues stamp each record with a
 * rising sequence and pass it to the inherited storage logic. Blocks insert their rows through a
 * DBInsertAction, and records with status 88, or passed to removed, are batched as DELETEs keyed
 * by the relation's subject and object. That batch is flushed before each block insert, after
 * sync, on shutdown and by a timer every minute. packet reads one row's content back, and recover
 * replays the table in sequence order, routing each row by target to a RecoveryListener callback.
 */
package jeus.jms.server.persistent;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.TimerTask;

import javax.sql.DataSource;

import jeus.jms.common.util.BufferInputStream;
import jeus.jms.common.util.MemoryBufferInputStream;
import jeus.jms.server.manager.Scheduler;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedLong;
import jeus.util.logging.JeusLevel;

import oracle.jdbc.OracleConnection;

class DBStorage extends AbstractStorage implements PersistentAccess {

	public static final int HDD_BLOCK_SIZE=0x400;
	public static final int MIN_BLOCK_SIZE=0x400;
	public static final int MAX_BLOCK_SIZE=0x4000000; // 64MB
	/**
	 * Source of the sequence column. Each write or enqueue increments it once per record, and
	 * recover raises it to the largest sequence read, so new rows sort after replayed ones under
	 * SELECT_ALL's ORDER BY sequence.
	 */
	private SynchronizedLong sequencer=new SynchronizedLong(0);

	private final String DELETE;
	private final String INSERT;
	private final String SELECT;
	private final String SELECT_ALL;

	private DataSource factory;
	private Connection connection;
	private DeleteAction delete;

	/**
	 * The four SQL strings are built from tableName before prepareConnection runs, because
	 * DeleteAction's constructor prepares DELETE and would see null if they came later. The INSERT
	 * column order matches DBStorageCreator.COLUMNS.
	 */
	public DBStorage(DataSource factory, String tableName) throws SQLException {
		super();
		this.factory=factory;

		DELETE=new StringBuffer("DELETE FROM ").append(tableName).
				append(" WHERE entityID = ? AND objectID = ?").toString();

		INSERT=new StringBuffer("INSERT INTO ").append(tableName).
				append(" (status, target, sequence, relation, contextID, entityID, ObjectID, content) values (?, ?, ?, ?, ?, ?, ?, ?)").toString();

		// Only rows with status 86 and target 67 or 69 can be read through packet; the two
		// placeholders are entityID and objectID.
		SELECT=new StringBuffer("SELECT content FROM ").append(tableName).
				append(" WHERE status=").append(86).
				append(" AND (target=").append(67).append(" OR target=").append(69).append(")").
				append(" AND entityID = ? AND objectID = ?").toString();

		SELECT_ALL=new StringBuffer("SELECT * FROM ").append(tableName).append(" ORDER BY sequence").toString();

		prepareConnection();
	}

	private void prepareConnection() throws SQLException {
		// An open connection is reused; the rest runs only when there is none or it was closed.
		if(connection!=null && !connection.isClosed()) return;

		connection=factory.getConnection();
		// With auto-commit on, each executed statement commits on its own, and nothing here issues
		// an explicit commit.
		connection.setAutoCommit(true);
		// The new DeleteAction prepares its statement on this connection; deletes enlisted on an
		// earlier DeleteAction are not carried over.
		delete=new DeleteAction();

		// enable Oracle statement caching when the driver supports it
		try {
			((OracleConnection)connection).setStatementCacheSize(10);
			((OracleConnection)connection).setImplicitCachingEnabled(true);
		}
		catch(Throwable t) {
			// ignore..
		}

		// Flushes pending deletes every minute, starting one minute after setup, so deletes with
		// no later block insert, sync or shutdown still reach the table. A failed flush is
		// dropped, and the next run starts from an empty batch.
		Scheduler.scheduleTask(new TimerTask() {
			public void run() {
				try {
					delete.commit(); // ignore errors
				}
				catch(IOException ex) {
					// ignore... it's delete operation.. :)
				}
			}
		}, 60000L, 60000L);
	}

	Block createBlock(int length) throws IOException {
		// Capacity is the larger of length plus 1024 and 64MB: with length 100 that is max(1124,
		// 67108864) = 67108864.
		BlockHeader header=new BlockHeader((byte)118, Math.max(length+MIN_BLOCK_SIZE, MAX_BLOCK_SIZE));
		Block block=new DBBlock(this, header);
		// The block inserts through the shared connection with the INSERT built in the
		// constructor. The deletes enlisted so far run first: as in the file store, a removal
		// reaches only the rows written before it, never a row of the same relation written after.
		block.begin(new DBInsertAction(connection, INSERT) {
			public long commit(Block block) throws IOException {
				delete.commit();
				return super.commit(block);
			}
		});
		block.registable(length);
		return block;
	}

	/**
	 * Each createRecord overload delegates to the inherited factory and sets this storage as the
	 * record's parent.
	 */
	Record createRecord(byte target, RelationID relation) {
		Record record=super.createRecord(target, relation);
		record.setParent(this);
		return record;
	}

	Record createRecord(byte target, RelationID relation, ByteBuffer content) {
		// convert turns a direct content buffer into a heap copy before the record keeps it.
		Record record=super.createRecord(target, relation, convert(content));
		record.setParent(this);
		return record;
	}

	Record createRecord(DataInput in) throws IOException {
		Record record=super.createRecord(in);
		record.setParent(this);
		return record;
	}

	Record createRecord(ResultSet source) throws SQLException, IOException {
		Record record=super.createRecord(source);
		record.setParent(this);
		return record;
	}

	BufferInputStream bufferedStream(RelationID relation) throws IOException {
		// Reads the whole content row through packet and serves it from memory.
		byte[] data=packet(relation);
		return new MemoryBufferInputStream(ByteBuffer.wrap(data));
	}

	ByteBuffer bulkPacket(RelationID relation) throws IOException { // FIXME: handle buffer size and offset
		byte[] data=packet(relation);
		return ByteBuffer.wrap(data);
	}

	public long write(Record[] records, boolean writeRequired) throws IOException {
		for(int idx=0; idx<records.length;idx++) {
			// Sequences are stamped before the write, so rows replay in call order: with the
			// sequencer at 5, a three-record batch gets 6, 7 and 8.
			records[idx].sequence(sequencer.increment());
		}

		// removed records are queued for deletion whatever the outcome
		try {
			return super.write(records, writeRequired);
		}
		finally {
			// Runs even when super.write throws, so removed records still get a DELETE queued; it
			// queues only and does not flush the batch.
			for(int idx=0; idx<records.length; idx++) {
				if(records[idx].status()==88) addRemoved(records[idx]);
			}
		}
	}

	public long write(Record record, boolean writeRequired) throws IOException {
		record.sequence(sequencer.increment());

		// removed records are queued for deletion whatever the outcome
		try {
			return super.write(record, writeRequired);
		}
		finally {
			if(record.status()==88) addRemoved(record);
		}
	}

	/**
	 * Same sequence stamping and delete queueing as write, wrapped around the inherited enqueue.
	 */
	public long enqueue(Record[] records, boolean writeRequired) throws IOException {
		for(int idx=0; idx<records.length;idx++) {
			records[idx].sequence(sequencer.increment());
		}

		// removed records are queued for deletion whatever the outcome
		try {
			return super.enqueue(records, writeRequired);
		}
		finally {
			for(int idx=0; idx<records.length; idx++) {
				if(records[idx].status()==88) addRemoved(records[idx]);
			}
		}
	}

	public long enqueue(Record record, boolean writeRequired) throws IOException {
		record.sequence(sequencer.increment());

		// removed records are queued for deletion whatever the outcome
		try {
			return super.enqueue(record, writeRequired);
		}
		finally {
			if(record.status()==88) addRemoved(record);
		}
	}

	public void validate() throws Exception {
		// no-op
	}

	/**
	 * Returns the content of the first row matching the relation. An empty result raises an
	 * IOException naming the relation, and SQL errors are rethrown as IOException.
	 */
	public byte[] packet(RelationID relation) throws IOException {
		DBSelectAction selector=new DBSelectAction(connection, relation);
		selector.start(SELECT);
		try {
			ResultSet results=selector.select();
			if(results.next()==false) throw new IOException("invalid relationID "+relation);

			ResultSetMetaData meta=results.getMetaData();

			byte[] result=null;

			// content is the only column SELECT returns, so column 1's JDBC type decides how it is
			// read.
			switch(meta.getColumnType(1)) {
			case Types.LONGVARBINARY:
				ByteArrayOutputStream bos=new ByteArrayOutputStream();
				// Streamed binaries are copied 1024 bytes at a time until read returns -1; 2500
				// bytes take reads of 1024, 1024 and 452.
				byte[] temp=new byte[HDD_BLOCK_SIZE];
				InputStream in=results.getBinaryStream("content");
				for(;;) {
					int amount=in.read(temp);
					if(amount<0) break; // meet end of stream
					bos.write(temp, 0, amount);
				}
				result=bos.toByteArray();
				break;
			case Types.VARBINARY:
			case Types.BINARY:
				result=results.getBytes("content");
				break;
			default:
				throw new IOException("invalid data type "+meta.getColumnType(1));
			}

			return result;
		}
		catch(SQLException ex) {
			throw new IOException(ex.toString());
		}
		finally {
			// Releases the selector whether the read worked or not.
			selector.completed();
		}
	}

	/**
	 * Runs the inherited sync, then flushes pending deletes even if that sync failed; the time
	 * returned comes from the inherited sync.
	 */
	public long sync() throws IOException {
		try {
			return super.sync();
		}
		finally {
			delete.commit();
		}
	}

	/**
	 * Replays every row in sequence order and appends each as a record to this storage. The target
	 * picks the callback family, and status 88 picks the removed variant over the added one.
	 */
	public void recover(RecoveryListener recovery) throws Exception {
		DBSelectAllAction selection=new DBSelectAllAction(connection);
		selection.start(SELECT_ALL);

		try {
		ResultSet result=selection.select();
		while(result.next()) {
			Record record=createRecord(result);
			addLast(record);
			// Keeps the sequencer at the highest sequence seen, so later writes continue past it.
			sequencer.set(Math.max(sequencer.get(), record.sequence()));
			switch(record.target()) {
			case 67:
				if(record.status()==88) recovery.compositeRemoved(record);
				else recovery.compositeAdded(record);
				break;
			case 69:
				if(record.status()==88) recovery.entityRemoved(record);
				else recovery.entityAdded(record);
				break;
			case 82:
				if(record.status()==88) recovery.relationRemoved(record);
				else recovery.relationAdded(record);
				break;
			default:
				recover.dev(" ------ [FileBlock/replay] invalid record "+record);
				// Any other target stops recovery with an IOException that shows the target as an
				// unsigned hex byte.
				throw new IOException("storage is contaminated.. invalid target value 0x"+Integer.toHexString(record.target() & 0xFF));
			}
		}
		}
		finally {
			selection.completed();
		}
	}

	/**
	 * Flushes deletes and closes the connection, swallowing any error; if the flush throws, close
	 * is skipped, and clear runs in every case.
	 */
	public void shutdown() {
		try {
			delete.commit(); // for safe.. :)
			connection.close();
		}
		catch(Throwable ignore) {
		}
		finally {
			clear();
		}
	}

	/**
	 * A direct buffer is copied from its position to its limit into a new array-backed buffer,
	 * which also moves the source's position to its limit; a heap buffer is returned as is.
	 */
	protected ByteBuffer convert(ByteBuffer buffer) {
		if(buffer.isDirect()) {
			byte[] data=new byte[buffer.remaining()];
			buffer.get(data);
			return ByteBuffer.wrap(data);
		}
		else {
			return buffer;
		}
	}

	private void addRemoved(Record record) throws IOException {
		if(logger.isLoggable(JeusLevel.DEV)) {
			logger.dev(" ---- [DBStorage/addRemoved] "+record);
		}
		delete.enlist(record);
	}

	public boolean isPersistent() {
		return true;
	}

	public BufferInputStream bufferedStream(RelationID relation, long offset, int size, int estimated) throws IOException {
		return bufferedStream(relation); // FIXME: handle offset for DBStorage..
	}

	public ByteBuffer bulkPacket(RelationID relation, long offset, int size) throws IOException {
		return bulkPacket(relation); // FIXME: handle size for DBStorage..
	}

	/**
	 * State change callback; an enlist failure is logged.
	 */
	public void removed(NodeAccess record) { // state change callback..
		// Throws ClassCastException for any NodeAccess that is not a Record.
		Record holder=(Record)record;
		try {
			addRemoved(holder);
		}
		catch(IOException exception) {
			logger.directLog(" ---- [DBStorage/removed] failed to enlist "+holder, exception);
		}
	}

	/**
	 * Owns one prepared DELETE on the shared connection and gathers removals into a JDBC batch.
	 * Both methods are synchronized, so timer flushes and writer threads never bind or execute the
	 * statement at the same time.
	 */
	private class DeleteAction {

		private int counter;
		private PreparedStatement statement;

		public DeleteAction() throws SQLException {
			statement=connection.prepareStatement(DELETE);
		}

		public synchronized void enlist(Record record) throws IOException  {
			RelationID relation=record.relationID();
			try {
				// A row is deleted when its entityID equals the relation's subject string and its
				// objectID equals the object string.
				statement.setString(1, relation.getSubject().asString());
				statement.setString(2, relation.getObject().asString());
				statement.addBatch();
			}
			catch(SQLException ex) {
				throw new IOException(ex.toString());
			}
			// counter only feeds the log line in commit.
			counter++;
		}

		public synchronized long commit() throws IOException {
			logger.dev(" ---- [DBStorage$DeleteAction/commit] delete "+counter+" row(s)");

			try {
				statement.executeBatch();
			}
			catch(SQLException ex) {
				throw new IOException(ex.toString());
			}
			finally {
				try {
					// The batch is cleared and counter reset even when execution fails, so failed
					// deletes are not retried.
					statement.clearBatch();
				}
				catch(SQLException ingore) {
				}
				counter=0;
			}

			// Stores the flush time in the inherited lastSyncTime and returns it.
			return lastSyncTime=System.currentTimeMillis();
		}
	}
}
