/*
 * Writes messages on a non-blocking channel. When a write leaves the message's wire packet
 * incomplete, the message is recovered and this channel is registered with the broker again as a
 * writer. Completed messages take the normal path.
 */
package jeus.jms.server.comm;

import jeus.jms.common.comm.ChannelHandler;
import jeus.jms.common.message.MessageContainer;
import jeus.util.logging.JeusLevel;

public class NBIOServerSocketWriter extends ServerSocketWriter {

    private JMSServerManager broker = JMSServerManager.getBroker();

    public NBIOServerSocketWriter(ChannelHandler entry) {
        super(entry);
    }

    public boolean postExecution(MessageContainer message) {
        if (!message.getWireHandler().isCompleted()) {
            if (logger.isLoggable(JeusLevel.DEV))
                logger.debug(" ------ [NBIOServerSocketWriter/postExecution] not completed " + message);
            // Requeue the partly written message before asking the broker to resume writing.
            recover(message);
            return broker.registerWriter(entry);
        } else
            return super.postExecution(message);
    }

    public void executionReleased() {
        broker.unregisterWriter(entry);
    }
}
