package jeus.io.impl.nio.handler;

/**
 * A connection watched by a NIO selector: the operations (java.nio.channels.SelectionKey.OP_*)
 * the selector watches it for can be added and taken away.
 */
public interface NIOStreamHandler {

	/** The events a NIO connection tells its reader of. */
	enum SELECTION_KEY_EVENT {
		READ, WRITE, CLOSE
	}

	void addEventOp(int op);

	void removeEventOp(int op);
}
