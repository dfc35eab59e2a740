/*
 * Hooks for writing a block: start, enlist records, prepare, commit, sync and a completion notice.
 */
package jeus.jms.server.persistent;

import java.io.IOException;

interface IOAction {
	void start() throws IOException;

	void enlist(Record record) throws IOException;

	void prepare(Block block) throws IOException;

	long commit(Block block) throws IOException;

	long sync() throws IOException;

	void completed(Block block);
}
