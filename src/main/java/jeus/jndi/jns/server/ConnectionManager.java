/*
 * Keeps static tables of open connections, one for other JNS servers and one for local clients,
 * each keyed by a socket ID, plus the notification listeners registered per socket ID. Acceptor
 * adds entries during the handshake, the broadcast handlers enumerate them, and remove closes a
 * stream and detaches its listeners together. destroy sends CLOSE to every connection and removes
 * it.
 */
package jeus.jndi.jns.server;

import java.io.IOException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

import jeus.jndi.jns.common.Environment;
import jeus.jndi.jns.common.Message;
import jeus.jndi.jns.server.repository.ListenerProxy;
import jeus.jndi.jns.util.SocketStream;
import jeus.util.JeusPort;
import jeus.util.JeusProperties;
import jeus.util.Logger;

public class ConnectionManager {
    private static long socketCount = 0;

    /**
     * Both tables map socket ID to SocketStream; getSocketStream and remove look in localTable
     * first.
     */
    public static Hashtable serverTable = new Hashtable(10);
    private static Hashtable localTable = new Hashtable(10);

    // SocketID, Hashtable
    static Hashtable listenerTable = new Hashtable(10);

    public static void init() {
        // nothing to do
    }

    /**
     * Each connection gets a best-effort CLOSE; remove runs in finally, so the stream is closed
     * and its listeners dropped even when the send fails.
     */
    public static void destroy() {
        Enumeration e = null;

        // Closing the all connections to server
        e = serverTable.keys();
        while (e.hasMoreElements()) {
            String socketID = (String) e.nextElement();
            try {
                MessageSender.sendMessage(getSocketStream(socketID).getOutputStream(),
                        new Message(0, Message.CLOSE, new Environment(), "OP_CLOSE", null));
            } catch (Exception ee) {
                // the connection is removed below anyway
            } finally {
                try {
                    remove(socketID);
                } catch (Exception eee) {
                }
            }
        }

        // Closing the all connections to local
        e = localTable.keys();
        while (e.hasMoreElements()) {
            String socketID = (String) e.nextElement();
            try {
                MessageSender.sendMessage(getSocketStream(socketID).getOutputStream(),
                        new Message(0, Message.CLOSE, new Environment(), "OP_CLOSE", null));
            } catch (Exception ee) {
                // the connection is removed below anyway
            } finally {
                try {
                    remove(socketID);
                } catch (Exception eee) {
                }
            }
        }

    }

    /**
     * Returns successive values starting at 1; the add methods in this class key by ip:port
     * instead.
     */
    public static Long newSocketID() {
        socketCount++;
        return new Long(socketCount);
    }

    /**
     * A second server from the same ip:port replaces the first: the old stream is sent a CLOSE and
     * loses its table entry, but it is not closed here.
     */
    public static String addServer(SocketStream sockStream) {
        String socketID = new StringBuffer().append(sockStream.getIP()).append(":").append(sockStream.getPort())
                .toString();
        SocketStream oldSockStream = (SocketStream) serverTable.get(socketID);

        if (oldSockStream != null) {
            try {
                // message notice - replacing old connection
                MessageSender.sendMessage(oldSockStream.getOutputStream(), new Message(0, Message.CLOSE,
                        0, null, null));
            } catch (Exception e) {
                // nothing to do.
            }
        }

        serverTable.put(socketID, sockStream);
        sockStream.setSocketID(socketID);

        return socketID;
    }

    public static String addServer(Socket socket) throws IOException {
        return addServer(new SocketStream(socket));
    }

    /**
     * Unlike addServer, this overwrites an entry under the same ip:port without notice.
     */
    public static String addLocal(SocketStream sockStream) {
        String socketID = new StringBuffer().append(sockStream.getIP()).append(":").append(sockStream.getPort())
                .toString();
        localTable.put(socketID, sockStream);
        sockStream.setSocketID(socketID);
        return socketID;
    }

    /**
     * Keeps the caller's ID instead of deriving one, so a reconnecting client keeps the listeners
     * filed under that ID in listenerTable.
     */
    public static String replaceLocal(String socketID, SocketStream sockStream) {
        localTable.put(socketID, sockStream);
        sockStream.setSocketID(socketID);
        return socketID;
    }

    public static String addLocal(Socket socket) throws IOException {
        return addLocal(new SocketStream(socket));
    }

    /**
     * Closes the stream in whichever table holds the ID, local first, then detaches every listener
     * filed under it; an unknown ID closes nothing but still clears its listeners.
     */
    public static void remove(String socketID) throws IOException {
        if (localTable.containsKey(socketID)) {
            SocketStream sockStream = (SocketStream) localTable.remove(socketID);
            sockStream.close();
        } else if (serverTable.containsKey(socketID)) {
            SocketStream sockStream = (SocketStream) serverTable.remove(socketID);
            sockStream.close();
        }

        Hashtable listeners = (Hashtable) listenerTable.get(socketID);
        if (listeners != null) {
            Enumeration e = listeners.elements();
            while (e.hasMoreElements()) {
                ListenerProxy listener = (ListenerProxy) e.nextElement();
                listener.remove(); // remove listener from container
            }
        }
        listenerTable.remove(socketID);
    }

    /**
     * Removes only if ss is, by identity, the stream now registered under the ID. Example: a
     * client reconnects with ID A, and replaceLocal files its new stream under A; a later
     * remove(A, old) finds old != new and returns. An ID in neither table falls through to remove.
     */
    public static void remove(String socketID, SocketStream ss) throws IOException {
        SocketStream sockStream;
        if (localTable.containsKey(socketID)) {
            sockStream = (SocketStream) localTable.get(socketID);
            if (ss != sockStream)
                return;
        } else if (serverTable.containsKey(socketID)) {
            sockStream = (SocketStream) serverTable.get(socketID);
            if (ss != sockStream)
                return;
        }

        remove(socketID);
    }

    protected static SocketStream getSocketStream(String socketID) {
        if (localTable.containsKey(socketID)) {
            return (SocketStream) localTable.get(socketID);
        }

        if (serverTable.containsKey(socketID)) {
            return (SocketStream) serverTable.get(socketID);
        }

        return null;
    }

    public static Enumeration getServerSocketStreams() {
        return serverTable.elements();
    }

    public static Enumeration getLocalSocketStreams() {
        return localTable.elements();
    }

    // NotificationListener Control Handling

    public static void addListener(ListenerProxy listener) {

        // Listeners are grouped by their connection's socket ID so remove can drop them all at
        // once; a second listener with the same ID replaces the first without calling its remove.
        Object socketID = listener.getSocketID();

        if (listenerTable.get(socketID) == null) {
            listenerTable.put(socketID, new Hashtable());
        }
        Hashtable listeners = (Hashtable) listenerTable.get(socketID);

        listeners.put(listener.getID(), listener);
    }

    /**
     * Does nothing when the socket ID or listener ID is unknown; otherwise the listener is also
     * told to remove itself.
     */
    public static void removeListener(String socketID, String ID) {

        if (listenerTable.get(socketID) == null) {
            return;
        }

        Hashtable listeners = (Hashtable) listenerTable.get(socketID);
        ListenerProxy listener = (ListenerProxy) listeners.remove(ID);
        if (listener != null) {
            listener.remove();
        }
    }

    /**
     * Built from the local host address and JeusPort.JNDI; the literal assigned first is always
     * overwritten.
     */
    public static String getServerID() {
        String id = "jeusbase9212045";
        id = new String(new StringBuffer().append(JeusProperties.LOCAL_HOSTADDRESS).append(":").append(JeusPort.JNDI)
                .toString());
        return id;
    }

    public static boolean isAcceptable(Object firstObject) {
        if (((String) firstObject).compareTo(getServerID()) > 0)
            return false;
        else
            return true;
    }

    /**
     * Logs every server and local connection using each stream's toString; a failure on one entry
     * is skipped.
     */
    public static void print() {

        if (serverTable != null) {
            Logger.log("[JNSServer] ----- [Connections List - Server] -----", 3);

            Enumeration e = serverTable.keys();
            while (e.hasMoreElements()) {
                Object key = e.nextElement();
                try {
                    Logger.log(new StringBuffer().append("[JNSServer] >>> ").append(serverTable.get(key)).toString(), 3);
                } catch (Exception ee) {
                }
            }
            Logger.log("[JNSServer] ---------------------------------------", 3);
        }

        if (localTable != null) {
            Logger.log("[JNSServer] ----- [Connection List  -  Local] -----", 3);
            Enumeration e = localTable.keys();
            while (e.hasMoreElements()) {
                Object key = e.nextElement();
                try {
                    Logger.log(new StringBuffer().append("[JNSServer] >>> ").append(localTable.get(key)).toString(), 3);
                } catch (Exception ee) {
                }
            }
            Logger.log("[JNSServer] =======================================", 3);
        }
    }
}
