/*
 * Acquires a block for a given length and waits on a block.
 */
package jeus.jms.server.persistent;

import java.io.IOException;

interface InitiatorLock {
	Block acquire(int length) throws IOException;

	void waitLock(Block block, boolean isOpen);
}
