/*
 * Sends one request Message to every registered server connection, with no exclusion; a send that
 * throws IOException or IllegalStateException is skipped and the loop moves on to the next server.
 */
package jeus.jndi.jns.server;

import java.io.IOException;
import java.util.Enumeration;

import jeus.jndi.jns.common.Message;
import jeus.jndi.jns.util.SocketStream;
import jeus.util.RMISerializer;

class BroadcastServerHandler extends Handler {

    public BroadcastServerHandler(Message _request) {
        super(_request, null);
    }

    public void handle() {
        // Broadcasting Message to Servers
        boolean flag;
        flag = false;

        Enumeration e = ConnectionManager.getServerSocketStreams();
        while (e.hasMoreElements()) {
            SocketStream tempSockStream = (SocketStream) e.nextElement();
            RMISerializer os = tempSockStream.getOutputStream();

            try {
                MessageSender.sendMessage(os, request);
                flag = true;
            } catch (IOException ex) {
            } catch (IllegalStateException iex) {
            }
        }
    }
}
