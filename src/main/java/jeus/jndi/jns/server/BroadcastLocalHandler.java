/*
 * Sends one request Message to every registered local client, skipping the connection whose socket
 * ID equals that of sockStream when sockStream is non-null, so a sender does not get its own
 * message back.
 */
package jeus.jndi.jns.server;

import java.io.IOException;
import java.util.Enumeration;

import jeus.jndi.jns.common.Message;
import jeus.jndi.jns.util.SocketStream;
import jeus.util.RMISerializer;

class BroadcastLocalHandler extends Handler {
    public BroadcastLocalHandler(Message _request) {
        super(_request, null);
    }

    public BroadcastLocalHandler(Message _request, SocketStream _excludingSockStream) {
        super(_request, _excludingSockStream);
    }

    public void handle() {
        // Broadcasting Message to Local
        boolean flag = false;

        Enumeration e = ConnectionManager.getLocalSocketStreams();
        while (e.hasMoreElements()) {
            SocketStream tempSockStream = (SocketStream) e.nextElement();
            RMISerializer os = tempSockStream.getOutputStream();
            // To prevent loopback, do not broadcast to original sender
            if (sockStream != null) {
                if (sockStream.getSocketID().equals(tempSockStream.getSocketID())) {
                    continue;
                }
            }

            // A send that throws is ignored, so one broken client does not stop the rest from
            // receiving the message.
            try {
                MessageSender.sendMessage(os, request);
                flag = true;
            } catch (IOException ex) {
            } catch (IllegalStateException iex) {
            }
        }
    }

}
