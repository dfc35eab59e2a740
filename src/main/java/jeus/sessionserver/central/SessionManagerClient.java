/*
 * Talks to one session manager through a session server connection. It resolves the manager's
 * address in JNDI, connects a SessionTransceiver, and turns each call into a Packet carrying the
 * manager name. Session writes go out without waiting when Constants.ASYNC_MODE is set and
 * otherwise wait for a reply; queries always wait through request, which turns an ERROR_REPLY into
 * an IOException. The transceiver is created once, by initialize or by the first request, and
 * destroy stops it and blocks reconnecting. dumpBackup splits backup entries over several packets,
 * and collect joins the replies back into one list.
 */
package jeus.sessionserver.central;

import java.io.IOException;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import jeus.net.helper.MsgSync;
import jeus.net.impl.NodeInfo;
import jeus.sessionserver.central.network.Packet;
import jeus.sessionserver.central.network.SMCode;
import jeus.sessionserver.central.network.SessionTransceiver;

/**
 * Client of one session manager of a central session server. The manager's name is bound in JNDI
 * to "host:baseport" of the node it runs on (see SessionManagerImpl.export0); the session server
 * listens there under the virtual port base + 9. The connection is made by initialize, or by the
 * first request when initialize was not called.
 */
public class SessionManagerClient implements SMCode
{
    /**
     * Offset of the session server's port from the base port the manager name is bound to.
     */
    private static final int SESSION_SERVER_PORT_OFFSET = 9;

    public final static int INVALID_ID = -1;
    public final static int DEFAULT_ID = 0;

    private String smName;
    private int connectionTimeout;
    private int replyWaitTimeout;
    /**
     * DEFAULT_ID unless the caller gives one; destroy sets it to INVALID_ID.
     */
    private int id;

    private NodeInfo nodeInfo;
    private SessionTransceiver transceiver;
    /**
     * Once true, initialize always throws, so a destroyed client cannot reconnect through a later
     * request.
     */
    private boolean destroyed = false;

    public SessionManagerClient(String smName, int connectionTimeout, int replyWaitTimeout)
    {
        this(DEFAULT_ID, smName, connectionTimeout, replyWaitTimeout);
    }

    public SessionManagerClient(int id, String smName, int connectionTimeout, int replyWaitTimeout)
    {
        this.id = id;
        this.smName = smName;
        this.connectionTimeout = connectionTimeout;
        this.replyWaitTimeout = replyWaitTimeout;
    }

    /**
     * Looks the manager up and connects to its session server.
     */
    public synchronized void initialize() throws IOException
    {
        if (destroyed)
            throw new IOException("<SessionManagerClient> already shutdowned");
        // Already connected, so repeated calls do nothing.
        if (transceiver != null)
            return;

        String address;
        try {
            address = (String) new InitialContext().lookup(smName);
        }
        catch (NamingException e) {
            IOException ioe = new IOException("couldn't find the session manager " + smName);
            ioe.initCause(e);
            throw ioe;
        }
        if (address == null)
            throw new IOException("couldn't find the session manager " + smName);

        // Splitting at the last colon keeps any colons inside the host part; for "host:9000" the
        // base port is 9000 and the session server port 9009.
        int idx = address.lastIndexOf(':');
        String host = address.substring(0, idx);
        // A non-numeric port makes parseInt throw NumberFormatException, and an address without a
        // colon makes substring throw.
        int basePort = Integer.parseInt(address.substring(idx + 1).trim());
        int port = basePort + SESSION_SERVER_PORT_OFFSET;
        // With SSL only host and port are given; otherwise the base port and the port as a string
        // are passed as well.
        if (SessionTransceiver.isSSL)
            nodeInfo = new NodeInfo(host, port);
        else
            nodeInfo = new NodeInfo(host, basePort, port, String.valueOf(port));

        transceiver = SessionTransceiver.getTransceiver(nodeInfo, connectionTimeout, replyWaitTimeout);
    }

    public synchronized void destroy()
    {
        destroyed = true;
        // The id is set to INVALID_ID only when a connection had been made.
        if (transceiver != null) {
            transceiver.stop();
            transceiver = null;
            id = INVALID_ID;
        }
    }

    public int getId()
    {
        return id;
    }

    public int getCurrentConnections()
    {
        // Read once into a local so a concurrent destroy cannot null it between the check and the
        // call.
        SessionTransceiver t = transceiver;
        return (t == null) ? 0 : t.getCurrentConnections();
    }

    // ---------------------------------------------------------------- sessions

    public void addSession(String key, byte[] data) throws IOException
    {
        // In ASYNC_MODE the packet goes out through sendAsync without awaiting a reply; otherwise
        // write waits through request.
        write(Packet.makePacket(Constants.ASYNC_MODE ? ADD_SESSION_ASYNC : ADD_SESSION, 0, smName, key, data));
    }

    public void addSession(String key, byte[] data, int len) throws IOException
    {
        write(Packet.makePacket(Constants.ASYNC_MODE ? ADD_SESSION_ASYNC : ADD_SESSION, 0, smName, key, data, len));
    }

    public void addNewSession(String key, byte[] data) throws IOException
    {
        write(Packet.makePacket(Constants.ASYNC_MODE ? ADD_NEW_SESSION_ASYNC : ADD_NEW_SESSION, 0, smName, key, data));
    }

    public void addNewSession(String key, byte[] data, int len) throws IOException
    {
        write(Packet.makePacket(Constants.ASYNC_MODE ? ADD_NEW_SESSION_ASYNC : ADD_NEW_SESSION, 0, smName, key, data, len));
    }

    /**
     * The session data; its first eight bytes carry the previous access time.
     */
    public byte[] getSession(String key) throws IOException
    {
        return request(Packet.makePacket(GET_SESSION, 0, smName, key, null)).getValue();
    }

    public byte[] getServletSession(String key) throws IOException
    {
        return request(Packet.makePacket(GET_SERVLET_SESSION, 0, smName, key, null)).getValue();
    }

    public void removeSession(String key) throws IOException
    {
        write(Packet.makePacket(Constants.ASYNC_MODE ? REMOVE_SESSION_ASYNC : REMOVE_SESSION, 0, smName, key, null));
    }

    // ---------------------------------------------------------------- manager state

    public void alive() throws IOException
    {
        request(Packet.makePacket(ALIVE, 0, smName, null, null));
    }

    public boolean isRecovery() throws IOException
    {
        // Any nonzero value index means the manager is recovering.
        return request(Packet.makePacket(IS_RECOVERY, 0, smName, null, null)).getValueIndex() != 0;
    }

    public int getAllSessionsSize() throws IOException
    {
        return request(Packet.makePacket(ALL_LIST_COUNT, 0, smName, null, null)).getValueIndex();
    }

    public int getActiveSessionsSize() throws IOException
    {
        return request(Packet.makePacket(ACTIVE_LIST_COUNT, 0, smName, null, null)).getValueIndex();
    }

    public int getPassivateSessionsSize() throws IOException
    {
        return request(Packet.makePacket(PASSIVATE_LIST_COUNT, 0, smName, null, null)).getValueIndex();
    }

    public void setPassivationTO(int timeout) throws IOException
    {
        request(Packet.makePacket(SET_PASSIVATIONTO, 0, smName, timeout));
    }

    public void setRemovalTO(int timeout) throws IOException
    {
        request(Packet.makePacket(SET_REMOVETO, 0, smName, timeout));
    }

    public void setBackupTrigger(int trigger) throws IOException
    {
        request(Packet.makePacket(SET_BACKUPTRIGGER, 0, smName, trigger));
    }

    public void setCheckTO(int timeout) throws IOException
    {
        request(Packet.makePacket(SET_CHECKTO, 0, smName, timeout));
    }

    // ---------------------------------------------------------------- backup

    /**
     * Sends the entries to the manager, as many per packet as fit in the buffer. An entry with
     * lastAccessTime 0 removes the session there.
     */
    public void dumpBackup(Vector list) throws IOException
    {
        if (list == null || list.size() == 0)
            return;

        // Starts at 128 KB; it only ever grows, and every later packet reuses it.
        byte[] buffer = new byte[128 * 1024];
        Packet packet = Packet.makePacket(DUMP_BACKUP, 0, smName, null, buffer);
        packet.setEmptyValue();
        int count = 0;
        int index = 0;
        while (index < list.size()) {
            boolean accepted = packet.dumpEntry((Entry) list.get(index));
            if (accepted) {
                index++;
                count++;
            }
            else if (count == 0) {
                buffer = new byte[buffer.length * 2];
                packet.setEmptyValue(buffer);
                continue;
            }
            // A rejected entry or the last entry sends the packet with its entry count as value
            // index; the rejected entry keeps its index and goes into the next packet. For three
            // entries of which only two fit, the first packet carries 2 and the second 1.
            if (!accepted || index == list.size()) {
                packet.setValueIndex(count);
                // request returns only with the reply, before the shared buffer is filled again
                // for the next packet.
                request(packet);
                packet = Packet.makePacket(DUMP_BACKUP, 0, smName, null, buffer);
                packet.setEmptyValue();
                count = 0;
            }
        }
    }

    /**
     * All sessions the manager keeps in memory.
     */
    public Vector getBackupData() throws IOException
    {
        return collect(BACKUP_DATA);
    }

    /**
     * All sessions the manager has passivated to its storage.
     */
    public Vector getBackupDataDB() throws IOException
    {
        return collect(BACKUP_DATA_DB);
    }

    private Vector collect(int opcode) throws IOException
    {
        Vector list = new Vector();
        Packet rcvpkt;
        do {
            rcvpkt = request(Packet.makePacket(opcode, 0, smName, null, null));
            // Each reply adds its entries, and another request goes out while the reply flags more
            // in-memory or stored data.
            list.addAll(rcvpkt.getEntryList());
        } while (rcvpkt.hasMoreBackupData() || rcvpkt.hasMoreBackupDataDB());
        return list;
    }

    // ---------------------------------------------------------------- transport

    private SessionTransceiver transceiver() throws IOException
    {
        SessionTransceiver t = transceiver;
        if (t == null) {
            // Connects on first use; initialize is synchronized and returns at once if another
            // thread connected meanwhile.
            initialize();
            t = transceiver;
        }
        return t;
    }

    /**
     * Sends without waiting when the opcode is an asynchronous one, else waits for the reply.
     */
    private void write(Packet packet) throws IOException
    {
        int opcode = packet.getOpcode();
        // Only these three opcodes skip the reply, so the ASYNC_MODE choice made by the callers
        // decides the path.
        if (opcode == ADD_SESSION_ASYNC || opcode == ADD_NEW_SESSION_ASYNC || opcode == REMOVE_SESSION_ASYNC)
            transceiver().sendAsync(packet);
        else
            request(packet);
    }

    private Packet request(Packet packet) throws IOException
    {
        // Each request waits for its reply through a new MsgSync built from replyWaitTimeout.
        Packet reply = transceiver().send(packet, new MsgSync(replyWaitTimeout));
        // An ERROR_REPLY becomes an IOException naming the opcode of the request.
        if (reply.getOpcode() == ERROR_REPLY)
            throw new IOException("the session manager " + smName + " refused the request (opcode "
                                  + packet.getOpcode() + ")");
        return reply;
    }
}
