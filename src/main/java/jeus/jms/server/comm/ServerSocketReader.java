/*
 * Base reader for server sockets. It turns the bytes gathered in the inherited buffer into a
 * message through ServerMessageFactory, and it can dump the received bytes to a separate logger.
 */
package jeus.jms.server.comm;

import java.io.IOException;

import jeus.jms.common.comm.ChannelHandler;
import jeus.jms.common.comm.SocketReader;
import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.message.MessageContainer;
import jeus.jms.server.message.ServerMessageFactory;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.Utility;

public abstract class ServerSocketReader extends SocketReader {

    protected final JeusLogger dumper;
    
    public ServerSocketReader(ChannelHandler dispatcher) {
        super(dispatcher);
        // Replaces the logger set up by the superclass with one named for this class.
        this.logger = JMSLogger.getLogger(ServerSocketReader.class);
        dumper = JMSLogger.getLogger(ServerSocketReader.class.getName() + ".dump");

    }

    protected MessageContainer createMessage() throws IOException {
        if (dumper.isLoggable(JeusLevel.DEV)) {
            dumper.debug("------------------ recv buffer ----------------------");
            // The position is taken before the flip, so it equals the number of bytes received.
            dumper.debug(Utility.getDump(buffer, buffer.position()));
        }
        
        // The flip sets limit to the bytes received and position to zero. Without it, the factory
        // would start reading at the end of the data.
        buffer.flip();
        return ServerMessageFactory.createMessage(buffer);						
    }
}
