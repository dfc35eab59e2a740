/*
 * Blocking socket writer that adds nothing to ServerSocketWriter beyond its constructor.
 */
package jeus.jms.server.comm;

import jeus.jms.common.comm.ChannelHandler;

/**
 * Blocking mode socket writer
 *
 */
public class BlockingServerSocketWriter extends ServerSocketWriter {

	public BlockingServerSocketWriter(ChannelHandler entry) {
		super(entry);
	}
}
