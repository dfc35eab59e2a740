/*
 * Server channel for blocking mode: start() launches the inherited acceptor, and each dispatcher
 * is given a blocking reader and writer. Shutdown stops the acceptor before the parent channel.
 */
package jeus.jms.server.comm;

import java.io.IOException;

import jeus.jms.common.comm.ChannelHandler;
import jeus.jms.server.mbean.JMSResource;
import jeus.xml.binding.jeusDD.ServiceConfig;

/**
 * Blocking mode server channel
 *
 */
public class BlockingServerChannel extends JMSServerChannel {

    public BlockingServerChannel(JMSResource config, ServiceConfig serviceConfig) throws Exception {
    	super(config, serviceConfig);
    }

    public void start() throws IOException {
    	startAcceptor();
    }
    
    /**
     * Proceeds only when shutdown.commit(false, true) returns true; otherwise it returns without
     * touching the acceptor or the parent.
     */
    public void shutdown() {
        if (! shutdown.commit(false, true)) {
            return;
        }
        
        // The acceptor is stopped first so no new sockets arrive while the parent shuts down.
        acceptor.shutdown();
        super.shutdown();
    }

    /**
     * Acceptor calls this before swapping a recovered entry's socket; in blocking mode it only
     * logs.
     */
    public void cancelClientChannel(ChannelHandler handler) {
    	logger.debug(" ---- [BlockingServerChannel/updatedClientChannel] " + handler);
    }
    
    public ServerSocketReader createReader(ChannelHandler dispatcher) {
    	logger.debug( " ---- [BlockingServerChannel/createReader] ");
        return new BlockingServerSocketReader(dispatcher);
    }

    public ServerSocketWriter createWriter(ChannelHandler dispatcher) {
    	logger.debug(" ---- [BlockingServerChannel/createWriter] ");
        return new BlockingServerSocketWriter(dispatcher);
    }
}
