package jeus.jms.server.persistent;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.SQLException;

import jeus.jms.common.util.BufferInputStream;

/**
 * Provides an interface to read the contents in the provider storage.
 */
public interface StorageCursor {

	/**
	 * This cursor reads the content from persistent storage or not.
	 */
	boolean isPersistent();

	/**
	 * Read this cursor as a stream.
	 */
	BufferInputStream getStreamPacket(int buffsz) throws IOException, SQLException;

	/**
	 * Read this cursor as a collective reader.
	 */
	ByteBuffer getBulkPacket() throws IOException, SQLException;

	/**
	 * Clear for this cursor.
	 */
	void clear();
}
