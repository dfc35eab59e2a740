/*
 * Base for a blocking exchange of admin messages over a socket channel, done before normal
 * messaging. The constructor wraps the socket's input stream in a DataInput and sets socket
 * options. Subclasses then call writeMessage, readMessage or writeAndRead, and closeSocket on
 * failure. Each read decodes a MetaHeader first and then builds the message body from the same
 * stream.
 */
package jeus.jms.common.comm;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;

import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.message.MessageFactory;
import jeus.jms.common.message.MetaHeader;
import jeus.jms.common.message.admin.AdminMessage;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;

public abstract class Negotiator {

    protected SocketChannel socket;

    protected DataInput in;

    protected JeusLogger logger = JMSLogger.getLogger(Negotiator.class.getName());

    protected Negotiator(SocketChannel socket) throws SocketException {
            this.socket = socket;

            try {
                in = new DataInputStream(socket.socket().getInputStream());
            } catch (SocketException e) {
                throw e;
            } catch (IOException e) {
                // Callers see only SocketException. Other IOExceptions are rewrapped with the same
                // message and the original kept as the cause.
                throw (SocketException) new SocketException(e.getMessage()).initCause(e);
            }

            socket.socket().setTcpNoDelay(true);

            // Linger is turned on, so closing waits for unsent data up to this timeout.
            // ChannelSelector.prepareShutdown turns it off again. Reads through the input stream
            // give up after 30000 ms instead of blocking forever.
            socket.socket().setSoLinger(true, 0xffff);
            socket.socket().setSoTimeout(30000);
    }

    protected final AdminMessage readMessage() throws IOException {
        MetaHeader header = new MetaHeader(in);
        AdminMessage message = MessageFactory.createAdminMessage(header, in);

        if (logger.isLoggable(JeusLevel.DEV)) {
            logger.debug(" ------ [Negotiator/readMessage] " + message);
        }

        return message;
    }

    protected final void writeMessage(AdminMessage message) throws IOException {
        if (logger.isLoggable(JeusLevel.DEV)) {
            logger.debug(" ------ [Negotiator/writeMessage] " + message);
        }

        ByteBuffer packet = MessageFactory.chunkedSerializeForWrite(message);
        socket.write(packet);
    }

    /**
     * The request is written fully before the blocking read starts, so the peer has something to
     * answer within the read timeout.
     */
    protected final AdminMessage writeAndRead(AdminMessage message) throws IOException {
        writeMessage(message);
        return readMessage();
    }

    protected final void closeSocket() {
        try {
            socket.close();
        } catch (IOException exception) {
        }
    }
}
