/*
 * Callback fired once when a block's contents are overwritten or appended.
 */
package jeus.jms.server.persistent;

interface BlockEventListener {
	void overwritten();
	void appended();
}
