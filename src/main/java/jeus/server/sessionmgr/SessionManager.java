/*
 * Client side of a named session manager. Each operation either calls the in-process
 * SessionManagerImpl registered under smName, or builds a Packet from an opcode, a fresh
 * transceiver sequence number, smName and the arguments. On the remote path it wraps that packet
 * in a Session, sends it and waits up to soTimeout for the reply. The constructors choose the mode
 * once: when local is true, transceiver stays null, and when it is false, sessionManager may be
 * null, so the operations branch on local. Remote IOExceptions, including timeouts, are rethrown
 * as RemoteException.
 */
package jeus.server.sessionmgr;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Vector;

import jeus.descriptor.tool.MultiSessionInfo;
import jeus.util.JeusPort;

public class SessionManager implements jeus.server.session.SessionManager {

    /**
     * Set by the static initializer from jeus.sessionserver.async; when true, addSession and
     * removeSession use opcodes 31 and 33 and call sendAsync without calling waitResponse.
     */
    public static boolean ASYNC_MODE = false;

    private String smName;
    private String hostname;
    private int port;
    private SessionTransceiver transceiver;
    private SessionManagerImpl sessionManager;
    /**
     * True when operations go straight to the in-process SessionManagerImpl instead of over the
     * transceiver.
     */
    private boolean local = false;
    /**
     * Values are in milliseconds; every constructor overwrites connectTimeout and soTimeout, so
     * these defaults never reach a call.
     */
    private int connectTimeout = 60 * 1000;
    /**
     * Passed to ConnectionFactory only by the name-based constructor.
     */
    private int bufferSize = 65535;
    private int soTimeout = 5*60*1000;
    
    private static final int DEFAULT_BACKUP_SESSION_SIZE = 30;
    /**
     * Set in the static block from jeus.sessionserver.backupSize, falling back to 30 when the
     * property is absent or is not an integer.
     */
    private static int BACKUP_SESSION_SIZE;

    static {
        // Only a case-insensitive "true" enables async mode; any other value, or no property,
        // leaves it off.
        String v = System.getProperty("jeus.sessionserver.async");
        if (v != null && v.equalsIgnoreCase("true")) {
            ASYNC_MODE = true;
        } else {
            ASYNC_MODE = false;
        }
        
        BACKUP_SESSION_SIZE = DEFAULT_BACKUP_SESSION_SIZE;
        String backupsize = System.getProperty("jeus.sessionserver.backupSize");
        if (backupsize != null) {
            try {
                // A value such as "abc" makes parseInt throw, and the catch restores the default
                // of 30.
                BACKUP_SESSION_SIZE = Integer.parseInt(backupsize);
            } catch (Exception e) {
                BACKUP_SESSION_SIZE = DEFAULT_BACKUP_SESSION_SIZE;
            }
        }
    }
    
    /**
     * Looks smName up among the managers registered in SessionServerImpl. The call goes local only
     * when that lookup finds one and no jeus.sessionmgr.<smName> property is set; otherwise a
     * connection is obtained from ConnectionFactory, whose exceptions propagate to the caller.
     */
    public SessionManager(String smName, int connectTimeout, int soTimeout) throws Exception {
        this.smName = smName;
        this.connectTimeout = connectTimeout;
        this.soTimeout = soTimeout;

        sessionManager = (SessionManagerImpl)SessionServerImpl.getSessionMans().get(smName);
        // The mere presence of this property forces the remote path even when a local manager
        // exists; its value is not read here.
        String host = System.getProperty("jeus.sessionmgr." + smName);
        if (host == null && sessionManager != null) {
            local = true;
        } else {
            transceiver = ConnectionFactory.getConnection(smName, connectTimeout, soTimeout, bufferSize);
            local = false;
        }
    }

    /**
     * Delegates with a 60 s read timeout.
     */
    public SessionManager(String smName, int connectTimeout) throws Exception {
        this(smName, connectTimeout, 60*1000);
    }

    /**
     * Delegates with 60 s for both the connect and read timeouts.
     */
    public SessionManager(String smName) throws Exception {
        this(smName, 60*1000, 60*1000);
    }

    /**
     * Unlike the name-based constructor, this ignores the jeus.sessionmgr property, so a
     * registered local manager always wins. Otherwise it connects to info's node name and port,
     * passing poolsize.
     */
    public SessionManager(MultiSessionInfo info, int connectTimeout, int readTimeout, int poolsize) throws Exception {
        this.smName = info.getManagerName();
        this.connectTimeout = connectTimeout;
        this.soTimeout = readTimeout;

        int port = JeusPort.SessionServer;
        try {
            port = info.getPort();
        } catch (Exception e) {
            // keep the default session server port
        }
        sessionManager = (SessionManagerImpl)SessionServerImpl.getSessionMans().get(smName);
        if (sessionManager == null) {
            transceiver = ConnectionFactory.getConnection(smName, info.getNodeName(), port, connectTimeout, poolsize);
            local = false;
        } else {
            local = true;
        }
    }

    /**
     * Delegates with a 60 s connect timeout and a 2 minute read timeout.
     */
    public SessionManager(MultiSessionInfo info, int poolsize) throws Exception {
        this(info, 60*1000, 2*60*1000, poolsize);
    }

    /**
     * Locally, stores the value directly. Remotely, sends opcode 1, or 31 in async mode, and only
     * in synchronous mode blocks until a reply arrives or soTimeout expires.
     */
    public void addSession(Object key, byte[] value) throws RemoteException {
        try {
            if (local) {
                sessionManager.addSession(key, value);
            } else {
                int opcode = 1;
                if (ASYNC_MODE) {
                    opcode = 31;
                }
                Packet sndpkt  = Packet.makePacket(opcode, transceiver.getSequenceNumber(),
                        smName, key, value);
                Session session = new Session(transceiver, sndpkt);
                if (ASYNC_MODE) {
                    transceiver.sendAsync(session);
                } else {
                    transceiver.send(session);
                    // The reply packet is discarded; the call only confirms that a reply came back
                    // without an error.
                    session.waitResponse(soTimeout);
                }
            }
        } catch (IOException ioe) {
            throw new RemoteException("[SessionManager] fail to add session", ioe);
        }
    }

    /**
     * Stores only the first len bytes of value. A null value makes the call a no-op, and a len
     * larger than the array is clamped, so len 100 with a 40-byte array stores 40 bytes.
     */
    public void addSession(Object key, byte[] value, int len) throws RemoteException {
        if (value == null)
            return;
        if (len > value.length)
            len = value.length;
        try {
            if (local) {
                // The local manager takes a whole array, so a shorter prefix is copied into a new
                // array of exactly len bytes. The remote path instead hands len to makePacket.
                if (len != value.length) {
                    byte[] tmp = new byte[len];
                    System.arraycopy(value, 0, tmp, 0, len);
                    value = tmp;
                }
                sessionManager.addSession(key, value);
            } else {
                int opcode = 1;
                if (ASYNC_MODE) {
                    opcode = 31;
                }
                Packet sndpkt  = Packet.makePacket(opcode, transceiver.getSequenceNumber(),
                        smName, key, value, len);
                Session session = new Session(transceiver, sndpkt);
                if (ASYNC_MODE) {
                    transceiver.sendAsync(session);
                } else {
                    transceiver.send(session);
                    session.waitResponse(soTimeout);
                }
            }
        } catch (IOException ioe) {
            throw new RemoteException("[SessionManager] fail to add session", ioe);
        }
    }
    
    /**
     * Remotely, sends opcode 2 and returns the reply's value. This is always synchronous, whatever
     * ASYNC_MODE says.
     */
    public byte[] getSession(Object key) throws RemoteException {
        try {
            byte[] response;
            if (local) {
                response = sessionManager.getSession(key);
            } else {
                Packet sndpkt  = Packet.makePacket(2, transceiver.getSequenceNumber(),
                        smName, key, null);
                Session session = new Session(transceiver, sndpkt);
                transceiver.send(session);
                Packet rcvpkt = session.waitResponse(soTimeout);
                response = rcvpkt.getValue();
            }
            return response;
        } catch (IOException ioe) {
            throw new RemoteException("[SessionManager] fail to get session", ioe);
        }
    }

    /**
     * Follows addSession: opcode 3, or 33 with sendAsync and no wait when ASYNC_MODE is on.
     */
    public void removeSession(Object key) throws RemoteException {
        try {
            if (local) {
                sessionManager.removeSession(key);
            } else {
                int opcode = 3;
                if (ASYNC_MODE) {
                    opcode = 33;
                }
                Packet sndpkt  = Packet.makePacket(opcode, transceiver.getSequenceNumber(),
                        smName, key, null);
                Session session = new Session(transceiver, sndpkt);
                if (ASYNC_MODE) {
                    transceiver.sendAsync(session);
                } else {
                    transceiver.send(session);
                    session.waitResponse(soTimeout);
                }
            }
        } catch (IOException ioe) {
            throw new RemoteException("[SessionManager] fail to remove session", ioe);
        }
    }

    /**
     * Ships the given entries to the remote server in one or more opcode-4 packets, waiting on
     * each reply before building the next. It is a no-op in local mode or for a null or empty
     * list. Each packet's value starts with a 4-byte entry count, written as 0 at first and
     * patched just before sending.
     */
    public void dumpBackup(java.util.Vector list) throws RemoteException {
        if (local) {
            return;
        }
        if (list == null || list.size() <= 0) {
            return;
        }

        try {
            // A 128 KiB starting buffer; the same array is handed to each later packet and
            // replaced by a larger one when needed.
            byte[] dumpBuffer = new byte[131072];

            int size = list.size();
            int count = 0;
            Packet packet = Packet.makePacket(4, transceiver.getSequenceNumber(), smName, null, dumpBuffer);
            int acceptcnt = 0;
            packet.writeValueInt(0, 0);
            // A value length of 4 covers just the count slot before any entry is added.
            packet.setValueLength(4);

            while (true) {
                // dumpEntry reports whether the entry fit. count advances only on acceptance, so a
                // rejected entry is tried again on the next pass.
                boolean accepted = packet.dumpEntry((Entry)list.get(count));

                // an entry that does not fit an empty packet needs a bigger buffer
                if (!accepted && acceptcnt == 0) {
                    // Doubling goes 131072, 262144, 524288 and so on until the entry fits; the
                    // count slot is written afresh in the new array.
                    dumpBuffer = new byte[dumpBuffer.length * 2];
                    packet.setValue(dumpBuffer);
                    packet.writeValueInt(0, 0);
                    packet.setValueLength(4);
                } else if (accepted) {
                    count ++;
                    acceptcnt ++;
                }
                // Flushes when an entry was rejected from a non-empty packet, or when every entry
                // has been accepted. Example: with 3 entries where the third does not fit after
                // two, the first packet goes out with count 2, a new packet is built, and the
                // third goes out with count 1.
                if ((!accepted && acceptcnt > 0) || count == size) {
                    packet.writeValueInt(0, acceptcnt);
                    Session session = new Session(transceiver, packet);
                    transceiver.send(session);
                    session.waitResponse(soTimeout);

                    if (count == size) {
                        break;
                    }

                    // The new packet gets a new sequence number but is given the same, possibly
                    // enlarged, dumpBuffer array; acceptcnt restarts at 0.
                    packet = Packet.makePacket(4, 
                            transceiver.getSequenceNumber(), smName,
                            null, dumpBuffer);
                    acceptcnt = 0;
                    packet.writeValueInt(0, 0);
                    packet.setValueLength(4);
                }
            }
        } catch (IOException ioe) {
            throw new RemoteException("[SessionManager] fail to backup sessions", ioe);
        }
    }

    /**
     * The remote reply carries the count as an int at offset 0 of its value. The -1 is only an
     * initial value: the local call replaces it, and the remote path either replaces it or throws.
     */
    public int getAllSessionsSize() throws RemoteException {
        int size = -1;
        if (local) {
            size = sessionManager.getAllSessionsSize();
        } else {
            try {
                Packet sndpkt  = Packet.makePacket(7, transceiver.getSequenceNumber(),
                        smName, null, null);
                Session session = new Session(transceiver, sndpkt);
                transceiver.send(session);
                Packet rcvpkt = session.waitResponse(soTimeout);
                size = rcvpkt.readValueInt(0);
            } catch (IOException ie) {
                throw new RemoteException("[SessionManager] fail to get sessions size", ie);
            }
        }
        return size;
    }

    /**
     * Same request and reply shape as getAllSessionsSize, with opcode 8.
     */
    public int getActiveSessionsSize() throws RemoteException {
        int size = -1;
        if (local) {
            size = sessionManager.getActiveSessionsSize();
        } else {
            try {
                Packet sndpkt  = Packet.makePacket(8, transceiver.getSequenceNumber(),
                        smName, null, null);
                Session session = new Session(transceiver, sndpkt);
                transceiver.send(session);
                Packet rcvpkt = session.waitResponse(soTimeout);
                size = rcvpkt.readValueInt(0);
            } catch (IOException ie) {
                throw new RemoteException("[SessionManager] fail to get active sessions size", ie);
            }
        }
        return size;
    }

    /**
     * Same request and reply shape again, with opcode 9.
     */
    public int getPassivateSessionsSize() throws RemoteException {
        int size = -1;
        if (local) {
            size = sessionManager.getPassivateSessionsSize();
        } else {
            try {
                Packet sndpkt  = Packet.makePacket(9, transceiver.getSequenceNumber(),
                        smName, null, null);
                Session session = new Session(transceiver, sndpkt);
                transceiver.send(session);
                Packet rcvpkt = session.waitResponse(soTimeout);
                size = rcvpkt.readValueInt(0);
            } catch (IOException ie) {
                throw new RemoteException("[SessionManager] fail to get passive sessions size", ie);
            }
        }
        return size;
    }

    /**
     * Acts as a liveness probe: remotely, any reply within soTimeout counts as alive, and a
     * timeout or remote error surfaces as a RemoteException naming smName.
     */
    public void alive() throws RemoteException {
        if (local) {
            sessionManager.alive();
        } else {
            try {
                Packet sndpkt  = Packet.makePacket(5, transceiver.getSequenceNumber(),
                        smName, null, null);
                Session session = new Session(transceiver, sndpkt);
                transceiver.send(session);
                session.waitResponse(soTimeout);
            } catch (IOException ie) {
                throw new RemoteException("[SessionManager] server is not alive : " + smName, ie);
            }
        }
    }

    /**
     * Does not branch on local: it always asks ConnectionFactory to destroy whatever is registered
     * under smName.
     */
    public void close() throws RemoteException {
        try {
            ConnectionFactory.destroy(smName);
        } catch (IOException ioe) {
            throw new RemoteException("[SessionManager] fail to close connection", ioe);
        }
    }

    /**
     * This and the next three setters share one shape. Locally, they call the matching
     * SessionManagerImpl setter. Remotely, they send the int through the makePacket overload that
     * takes a value, with opcodes 11 to 14, and wait for the acknowledgement.
     */
    public void setPassivationTO(int value) throws RemoteException {
        if (local) {
            sessionManager.setPassivationTO(value);
        } else {
            try {
                Packet sndpkt  = Packet.makePacket(11, transceiver.getSequenceNumber(),
                        smName, value);
                Session session = new Session(transceiver, sndpkt);
                transceiver.send(session);
                session.waitResponse(soTimeout);
            } catch (IOException ie) {
                throw new RemoteException("[SessionManager] fail to set passivationTO", ie);
            }
        }
    }

    public void setRemovalTO(int value) throws RemoteException {
        if (local) {
            sessionManager.setRemovalTO(value);
        } else {
            try {
                Packet sndpkt  = Packet.makePacket(12, transceiver.getSequenceNumber(),
                        smName, value);
                Session session = new Session(transceiver, sndpkt);
                transceiver.send(session);
                session.waitResponse(soTimeout);
            } catch (IOException ie) {
                throw new RemoteException("[SessionManager] fail to set removalTO", ie);
            }
        }
    }

    public void setBackupTrigger(int value) throws RemoteException {
        if (local) {
            sessionManager.setBackupTrigger(value);
        } else {
            try {
                Packet sndpkt  = Packet.makePacket(13, transceiver.getSequenceNumber(),
                        smName, value);
                Session session = new Session(transceiver, sndpkt);
                transceiver.send(session);
                session.waitResponse(soTimeout);
            } catch (IOException ie) {
                throw new RemoteException("[SessionManager] fail to set backup trigger", ie);
            }
        }
    }

    public void setCheckTO(int value) throws RemoteException {
        if (local) {
            sessionManager.setCheckTO(value);
        } else {
            try {
                Packet sndpkt  = Packet.makePacket(14, transceiver.getSequenceNumber(),
                        smName, value);
                Session session = new Session(transceiver, sndpkt);
                transceiver.send(session);
                session.waitResponse(soTimeout);
            } catch (IOException ie) {
                throw new RemoteException("[SessionManager] fail to set checkTO", ie);
            }
        }
    }

    /**
     * Remotely, only an int value of 1 at offset 0 of the reply means recovery; any other value,
     * such as 0 or 2, gives false.
     */
    public boolean isRecovery() throws RemoteException {
        boolean recovery_flag = false;
        if (local) {
            recovery_flag = sessionManager.isRecovery();
        } else {
            try {
                Packet sndpkt  = Packet.makePacket(15, transceiver.getSequenceNumber(), smName, null, null);
                Session session = new Session(transceiver, sndpkt);
                transceiver.send(session);
                Packet rcvpkt = session.waitResponse(soTimeout);
                int recovered = rcvpkt.readValueInt(0);
                if (recovered == 1) {
                    recovery_flag = true;
                } else {
                    recovery_flag = false;
                }
            } catch (IOException ie) {
                throw new RemoteException("[SessionManager] fail to check recovery", ie);
            }
        }
        return recovery_flag;
    }
    

/**
 * Works like getSession, but uses opcode 16 remotely and the local getServletSession.
 */
public byte[] getServletSession(Object key) throws RemoteException {
    try {
        byte[] response;
        if (local) {
            response = sessionManager.getServletSession(key);
        } else {
            Packet sndpkt  = Packet.makePacket(16, transceiver.getSequenceNumber(),
                    smName, key, null);
            Session session = new Session(transceiver, sndpkt);
            transceiver.send(session);
            Packet rcvpkt = session.waitResponse(soTimeout);
            response = rcvpkt.getValue();
        }
        return response;
    } catch (IOException ioe) {
        throw new RemoteException("[SessionManager] fail to get session", ioe);
    }
}



    /**
     * Remotely, issues opcode-10 requests one after another, each with a new sequence number, and
     * appends every entry of each reply until a reply reports no more backup data. A failure on
     * any round throws, and entries gathered so far are not returned.
     */
    public java.util.Vector getBackupData() throws RemoteException {
        java.util.Vector list = null;

        try {
            if (local) {
                list = sessionManager.getBackupData();
            } else {
                list = new java.util.Vector();
                do {
                    Packet sndpkt  = Packet.makePacket(10, transceiver.getSequenceNumber(), smName, null, null);
                    Session session = new Session(transceiver, sndpkt);
                    transceiver.send(session);
                    Packet rcvpkt = session.waitResponse(soTimeout);
                    java.util.Vector v = rcvpkt.getEntryList();
                    Enumeration enumeration = v.elements();
                    while (enumeration.hasMoreElements()) {
                        Entry ent = (Entry)enumeration.nextElement();
                        list.add(ent);
                    }
                    if (!rcvpkt.hasMoreBackupData()){
                        break;
                    }
                } while (true);
            }
        } catch (IOException ioe) {
            throw new RemoteException("[SessionManager] fail to get backup sessions", ioe);
        }
        return list;
    }
    
    

    /**
     * The remote path differs from getBackupData only in opcode 23, while the local path calls the
     * same sessionManager.getBackupData.
     */
    public java.util.Vector getBackupDataDB() throws RemoteException {
        java.util.Vector list = null;

        try {
            if (local) {
                list = sessionManager.getBackupData();
            } else {
                list = new java.util.Vector();
                do {
                    Packet sndpkt  = Packet.makePacket(23, transceiver.getSequenceNumber(), smName, null, null);
                    Session session = new Session(transceiver, sndpkt);
                    transceiver.send(session);
                    Packet rcvpkt = session.waitResponse(soTimeout);
                    java.util.Vector v = rcvpkt.getEntryList();
                    Enumeration enumeration = v.elements();
                    while (enumeration.hasMoreElements()) {
                        Entry ent = (Entry)enumeration.nextElement();
                        list.add(ent);
                    }
                    if (!rcvpkt.hasMoreBackupData()){
                        break;
                    }
                } while (true);
            }
        } catch (IOException ioe) {
            throw new RemoteException("[SessionManager] fail to get backup(file-db) sessions", ioe);
        }
        return list;
    }

    /**
     * Pages through entries like getBackupData, but with opcode 21 and with hashkey carried in
     * each request.
     */
    public java.util.Vector getNewData(int hashkey) throws RemoteException {
        java.util.Vector list = null;

        try {
            if (local) {
                list = sessionManager.getNewData(hashkey);
            } else {
                list = new java.util.Vector();
                // One 4-byte buffer is shared by every request; hashkey is rewritten into it each
                // round with a value length of 4, so every page asks for the same key.
                byte[] hashBuf = new byte[4];
                do {
                    Packet sndpkt  = Packet.makePacket(21, transceiver.getSequenceNumber(), smName, null, hashBuf);
                    sndpkt.writeValueInt(0, hashkey);
                    sndpkt.setValueLength(4);
                    Session session = new Session(transceiver, sndpkt);
                    transceiver.send(session);
                    Packet rcvpkt = session.waitResponse(soTimeout);
                    java.util.Vector v = rcvpkt.getEntryList();
                    Enumeration enumeration = v.elements();
                    while (enumeration.hasMoreElements()) {
                        Entry ent = (Entry)enumeration.nextElement();
                        list.add(ent);
                    }
                    if (!rcvpkt.hasMoreBackupData()){
                        break;
                    }
                } while (true);
            }
        } catch (IOException ioe) {
            throw new RemoteException("[SessionManager] fail to get new sessions", ioe);
        }
        return list;
    }
}
