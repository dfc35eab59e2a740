/*
 * Operations of a record store: recovery with a listener, single or batched writes and enqueues
 * with an optional sync, explicit syncs, validation, shutdown, and queries of sync time, position
 * and length.
 */
package jeus.jms.server.persistent;

import java.io.IOException;

import jeus.jms.common.util.PropertyUtil;

interface JMSStorage {
	/**
	 * Read through PropertyUtil from jeus.jms.server.persistent.sync.delay, with 20 as the
	 * default.
	 */
	public static final int MIN_SYNC_DELAY = PropertyUtil.getIntProperty("jeus.jms.server.persistent.sync.delay", 20);

	void recover(RecoveryListener listener) throws Exception;

	long write(Record[] records, boolean sync) throws IOException;

	long write(Record record, boolean sync) throws IOException;

	long enqueue(Record[] records, boolean sync) throws IOException;

	long enqueue(Record record, boolean sync) throws IOException;

	long sync(long accessTime) throws IOException;

	long sync() throws IOException;

	void validate() throws Exception;

	void shutdown();

	long lastSyncTime();

	long position() throws IOException;

	long length() throws IOException;
}
