package jeus.sessionserver.central.network;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.sessionserver.central.CentralSessionServer;
import jeus.sessionserver.central.Entry;
import jeus.sessionserver.central.SessionManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session1;

/**
 * Server side of the session packet protocol. Every packet names a session manager of the central
 * session server; the handler runs the operation its opcode asks for on that manager and answers
 * with the request packet itself, its value replaced by the result. Backup data that does not fit
 * in one reply is paged: the reply carries BACKUP_DATA_MORE (or BACKUP_DATA_DB_MORE) and the
 * client repeats the request, so the remaining entries are kept per connection until then.
 */
public class ServiceHandler implements SMCode {
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.session");

    /**
     * Initial size of a reply that carries backup entries; it doubles for an entry that does not
     * fit in an empty reply.
     */
    private static final int DUMP_BUFFER_SIZE = 256 * 1024;

    private SessionServerAcceptor acceptor;

    /**
     * Per connection, the backup lists still being paged, keyed by manager name and opcode.
     */
    private final Map dataPerSocketId = new ConcurrentHashMap();

    public ServiceHandler(SessionServerAcceptor acceptor) {
        this.acceptor = acceptor;
    }

    public void makeDataPerSocketId(SocketID socketId) {
        dataPerSocketId.put(socketId, new Hashtable());
    }

    public void clearDataPerSocketId(SocketID socketId) {
        dataPerSocketId.remove(socketId);
    }

    public void destroy() {
        dataPerSocketId.clear();
        acceptor = null;
    }

    /**
     * Handles one received packet on the calling thread, which the reply must be written from.
     */
    public void receivePacket(byte[] message, SocketStream sockStream, String handlerId) {
        try {
            Packet rcvpkt = new Packet();
            rcvpkt.receive(message);
            service(rcvpkt, sockStream);
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_Session1._2081_LEVEL)) {
                logger.log(JeusMessage_Session1._2081_LEVEL, JeusMessage_Session1._2081, t);
            }
        } finally {
            removeHandler(handlerId);
        }
    }

    /**
     * Tells the acceptor that the request is handled.
     */
    protected void removeHandler(String handlerId) {
        SessionServerAcceptor a = acceptor;
        if (a != null) {
            a.removeHandler(handlerId);
        }
    }

    private void service(Packet pkt, SocketStream out) throws IOException {
        int opcode = pkt.getOpcode();

        if (opcode == SHUTDOWN_REQUEST || opcode == SHUTDOWN_REPLY) {
            clearDataPerSocketId(out.getSocketID());
            return;
        }

        String name = pkt.getName();
        SessionManager manager = (name == null) ? null
                : (SessionManager) CentralSessionServer.getSessionMans().get(name);
        if (manager == null) {
            if (logger.isLoggable(JeusMessage_Session1._2081_LEVEL)) {
                logger.log(JeusMessage_Session1._2081_LEVEL, JeusMessage_Session1._2081,
                        new IOException("no session manager named " + name));
            }
            returnError(pkt, out);
            return;
        }

        Object key = pkt.getKey();
        switch (opcode) {
        case ADD_SESSION:
        case ADD_SESSION_ASYNC:
        case ADD_NEW_SESSION:
        case ADD_NEW_SESSION_ASYNC:
            if (key == null || pkt.getValue() == null) {
                returnError(pkt, out);
                return;
            }
            if (opcode == ADD_SESSION || opcode == ADD_SESSION_ASYNC) {
                manager.addSession(key, pkt.getValue());
            } else {
                manager.addNewSession(key, pkt.getValue());
            }
            if (opcode == ADD_SESSION || opcode == ADD_NEW_SESSION) {
                reply(pkt, null, out);
            }
            break;
        case GET_SESSION:
        case GET_SERVLET_SESSION:
            if (key == null) {
                returnError(pkt, out);
                return;
            }
            reply(pkt, opcode == GET_SESSION ? manager.getSession(key) : manager.getServletSession(key), out);
            break;
        case REMOVE_SESSION:
        case REMOVE_SESSION_ASYNC:
            if (key == null) {
                returnError(pkt, out);
                return;
            }
            manager.removeSession(key);
            if (opcode == REMOVE_SESSION) {
                reply(pkt, null, out);
            }
            break;
        case DUMP_BACKUP:
            manager.dumpBackup(pkt.getEntryList());
            reply(pkt, null, out);
            break;
        case ALIVE:
            manager.alive();
            reply(pkt, null, out);
            break;
        case ALL_LIST_COUNT:
            replyInt(pkt, manager.getAllSessionsSize(), out);
            break;
        case ACTIVE_LIST_COUNT:
            replyInt(pkt, manager.getActiveSessionsSize(), out);
            break;
        case PASSIVATE_LIST_COUNT:
            replyInt(pkt, manager.getPassivateSessionsSize(), out);
            break;
        case SET_PASSIVATIONTO:
            manager.setPassivationTO(pkt.getValueIndex());
            reply(pkt, null, out);
            break;
        case SET_REMOVETO:
            manager.setRemovalTO(pkt.getValueIndex());
            reply(pkt, null, out);
            break;
        case SET_BACKUPTRIGGER:
            manager.setBackupTrigger(pkt.getValueIndex());
            reply(pkt, null, out);
            break;
        case SET_CHECKTO:
            manager.setCheckTO(pkt.getValueIndex());
            reply(pkt, null, out);
            break;
        case IS_RECOVERY:
            replyInt(pkt, manager.isRecovery() ? 1 : 0, out);
            break;
        case BACKUP_DATA:
        case BACKUP_DATA_DB:
            sendBackupData(manager, name, pkt, out);
            break;
        default:
            returnError(pkt, out);
        }
    }

    /**
     * Sends the next page of the manager's in-memory sessions (BACKUP_DATA) or of its passivated
     * sessions read back from storage (BACKUP_DATA_DB). The first request of a round takes the
     * list; later requests of the same connection continue where the previous reply stopped.
     */
    private void sendBackupData(SessionManager manager, String name, Packet pkt, SocketStream out)
            throws IOException {
        int opcode = pkt.getOpcode();
        Map pending = (Map) dataPerSocketId.get(out.getSocketID());
        String stateKey = name + ":" + opcode;
        Object[] state = (pending == null) ? null : (Object[]) pending.get(stateKey);

        Vector list;
        int index;
        if (state == null) {
            list = (opcode == BACKUP_DATA) ? manager.getBackupData() : manager.getBackupDataDB();
            if (list == null) {
                list = new Vector();
            }
            index = 0;
        } else {
            list = (Vector) state[0];
            index = ((Integer) state[1]).intValue();
        }

        byte[] buffer = new byte[DUMP_BUFFER_SIZE];
        pkt.setEmptyValue(buffer);
        int count = 0;
        while (index < list.size()) {
            Entry entry = (Entry) list.get(index);
            if (opcode == BACKUP_DATA_DB) {
                entry = new Entry(entry.key, manager.getDBData(entry), entry.lastAccessTime);
            }
            if (pkt.dumpEntry(entry)) {
                index++;
                count++;
            } else if (count == 0) {
                // a single entry larger than the buffer: grow it and try again
                buffer = new byte[buffer.length * 2];
                pkt.setEmptyValue(buffer);
            } else {
                break;
            }
        }
        pkt.setValueIndex(count);

        if (index < list.size()) {
            pkt.setOpcode(opcode == BACKUP_DATA ? BACKUP_DATA_MORE : BACKUP_DATA_DB_MORE);
            if (pending != null) {
                pending.put(stateKey, new Object[] { list, Integer.valueOf(index) });
            }
        } else if (pending != null) {
            pending.remove(stateKey);
        }
        pkt.sendReply(out);
    }

    private void reply(Packet pkt, byte[] value, SocketStream out) throws IOException {
        pkt.setValue(value);
        pkt.sendReply(out);
    }

    private void replyInt(Packet pkt, int value, SocketStream out) throws IOException {
        pkt.setValue(value);
        pkt.sendReply(out);
    }

    private void returnError(Packet pkt, SocketStream out) throws IOException {
        pkt.setOpcode(ERROR_REPLY);
        pkt.setKey(null);
        pkt.setValue(null);
        pkt.sendReply(out);
    }
}
