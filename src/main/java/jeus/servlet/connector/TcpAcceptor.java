/*
 * Screens each accepted TCP socket before it is handled. When a licensed client limit is set, the
 * remote address must first pass the container manager's client statistics check. After that, the
 * connector's handshaker, if present, must complete its handshake. A socket failing either check
 * is closed and the hook returns false; true lets the socket proceed.
 */
package jeus.servlet.connector;

import java.io.IOException;
import java.net.Socket;

import jeus.io.Selector;
import jeus.servlet.tcp.ConnectionHandshaker;
import jeus.util.message.JeusMessage_WebContainer10;
import jeus.util.message.JeusMessage_WebContainer2;

public class TcpAcceptor extends Acceptor {
    /**
     * Decided once at construction: the license check runs only when a positive licensed client
     * number is configured.
     */
    boolean isLicensedClientCheckNeeded = false;

    public TcpAcceptor(WebConnector connector, Selector selector, boolean isSSL) {
        super(connector, selector, isSSL);

        if (connector.contextGroup.getContainerManager().getLicensedClientNum() > 0) {
            isLicensedClientCheckNeeded = true;
        }
    }

    /**
     * {@inheritDoc}
     */
    protected boolean onSocketHook(Socket socket) {
        if (isLicensedClientCheckNeeded) {
            String remoteAddr = socket.getInetAddress().getHostAddress();
            // A refused address is logged and its socket closed; a close failure is only logged,
            // and the socket is still rejected.
            if (!connector.contextGroup.getContainerManager().updateClientStats(remoteAddr)) {
                try {
                    logger.log(JeusMessage_WebContainer2._3487_LEVEL, JeusMessage_WebContainer2._3487, remoteAddr);
                    socket.close();
                } catch (IOException e) {
                    if (logger.isLoggable(JeusMessage_WebContainer10._10232_LEVEL)) {
                        logger.log(JeusMessage_WebContainer10._10232_LEVEL, JeusMessage_WebContainer10._10232, socket, e);
                    }
                }
                return false;
            }
        }

        ConnectionHandshaker handshaker = connector.getHandshaker();
        // The handshake is skipped when there is no handshaker, and it runs after the license
        // check, so refused clients never reach it.
        if ((handshaker != null) && (!handshaker.doHandshake(socket))) {
            if (logger.isLoggable(JeusMessage_WebContainer10._10231_LEVEL)) {
                logger.log(JeusMessage_WebContainer10._10231_LEVEL, JeusMessage_WebContainer10._10231, socket);
            }

            try {
                socket.close();
            } catch (IOException ioe) {
                if (logger.isLoggable(JeusMessage_WebContainer10._10232_LEVEL)) {
                    logger.log(JeusMessage_WebContainer10._10232_LEVEL, JeusMessage_WebContainer10._10232, socket, ioe);
                }
            }

            return false;
        }

        return true;
    }
}
