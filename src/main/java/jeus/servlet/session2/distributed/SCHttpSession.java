package jeus.servlet.session2.distributed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import javax.servlet.http.HttpSessionEvent;

import jeus.servlet.deployment.descriptor.P2PSessionServerDescriptor;
import jeus.servlet.engine.Context;
import jeus.servlet.engine.RequestProcessor;
import jeus.servlet.session2.HttpSessionBase;
import jeus.servlet.util.JSVByteArrayOutputStream;
import jeus.servlet.util.SerializedObjectTable;

/**
 * A session of the distributed session container. It is serialized into records that go to the
 * backup server and to the file DB:
 * total length (int, the record itself included), id length (int), id bytes, and for a valid
 * session the attribute count (int), last access time (long), creation time (long), inactive
 * interval in seconds (int) and the serialized attributes. A session read from a record keeps its
 * attribute bytes until activate() binds it to a context and deserializes them with that
 * context's class loader.
 */
public class SCHttpSession extends HttpSessionBase {
    private transient boolean getAttributed;
    private transient boolean migrated;

    /** attribute bytes of a session read from a record and not yet activated */
    private transient byte[] pendingAttributes;
    private transient int pendingCount;

    SCHttpSession(String id, Context ctx, SCSessionContainer sc) {
        super(id, ctx, sc);
    }

    /**
     * Reads one record of buf starting at off. A record holding only the id is an invalid
     * (removed) session.
     */
    SCHttpSession(SCSessionContainer sc, byte[] buf, int off) throws IOException {
        super();
        sessionContainer = sc;
        serValues = SerializedObjectTable.getSerializedObjectTable(sc.getContextGroup().isPersistentSession());
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf, off, buf.length - off));
        int total = in.readInt();
        int idlen = in.readInt();
        if (total < 8 || idlen <= 0 || idlen > total - 8 || off + total > buf.length) {
            throw new IOException("invalid session record: length " + total + ", id length " + idlen);
        }
        byte[] idbytes = new byte[idlen];
        in.readFully(idbytes);
        internalId = externalId = new String(idbytes);
        if (total == 8 + idlen) {
            valid = false;
            return;
        }
        pendingCount = in.readInt();
        thisAccessTime = in.readLong();
        lastAccessed = thisAccessTime;
        creationTime = in.readLong();
        inactiveInterval = in.readInt();
        pendingAttributes = new byte[total - 8 - idlen - 24];
        in.readFully(pendingAttributes);
    }

    /** The length of the record at off of buf. */
    static int recordLength(byte[] buf, int off) {
        return ((buf[off] & 0xff) << 24) | ((buf[off + 1] & 0xff) << 16) | ((buf[off + 2] & 0xff) << 8) | (buf[off + 3] & 0xff);
    }

    /**
     * Binds a session read from a record to ctx and deserializes its attributes with the context's
     * class loader; the session listeners are told it was activated. Does nothing for a session
     * already bound.
     */
    void activate(Context ctx) {
        setContext(ctx);
        byte[] attrs;
        synchronized (values) {
            attrs = pendingAttributes;
            if (attrs == null) {
                return;
            }
            pendingAttributes = null;
            Thread t = Thread.currentThread();
            ClassLoader prev = t.getContextClassLoader();
            try {
                t.setContextClassLoader(ctx.getContextLoader());
                serValues.deserialize(new ByteArrayInputStream(attrs), pendingCount, values);
            } catch (Exception e) {
                values.clear();
                logger.log(Level.WARNING, "fail to deserialize the attributes of the session " + internalId, e);
            } finally {
                t.setContextClassLoader(prev);
            }
        }
        if (ctx.getListenerManager() != null) {
            ctx.getListenerManager().fireSessionDidActivateEvent(new HttpSessionEvent(this));
        }
    }

    /**
     * Writes this session as a record into jbaos and adds the bytes written to checkLength. With
     * forBackup an invalid session is written as its id alone, which removes it on the other side.
     * Returns whether the session is valid.
     */
    boolean serialize(JSVByteArrayOutputStream jbaos, boolean forBackup, AtomicInteger checkLength) {
        int start = jbaos.getCount();
        DataOutputStream out = new DataOutputStream(jbaos);
        synchronized (values) {
            try {
                byte[] idbytes = internalId.getBytes();
                out.writeInt(0);
                out.writeInt(idbytes.length);
                out.write(idbytes);
                if (valid || !forBackup) {
                    out.writeInt(0);
                    int countPos = jbaos.getCount() - 4;
                    out.writeLong(thisAccessTime);
                    out.writeLong(creationTime);
                    out.writeInt(inactiveInterval);
                    int count;
                    if (pendingAttributes != null) {
                        out.write(pendingAttributes);
                        count = pendingCount;
                    } else {
                        count = serValues.serialize(jbaos, values);
                    }
                    jbaos.writeInt(countPos, count);
                }
                out.flush();
            } catch (Exception e) {
                logger.log(Level.WARNING, "fail to serialize the session " + internalId, e);
            }
            jbaos.writeInt(start, jbaos.getCount() - start);
        }
        if (checkLength != null) {
            checkLength.addAndGet(jbaos.getCount() - start);
        }
        return valid;
    }

    /**
     * Hands the session to another server: it leaves this container and is no longer backed up
     * from here. Returns false for a session no longer valid.
     */
    boolean migrate(JSVByteArrayOutputStream jbaos) {
        ((SCSessionContainer) sessionContainer).removeSession(null, internalId);
        if (pendingAttributes == null && !validate()) {
            return false;
        }
        jbaos.reset();
        serialize(jbaos, false, null);
        migrated = true;
        Context ctx = getContext();
        if (ctx != null && ctx.getListenerManager() != null) {
            ctx.getListenerManager().fireSessionWillPassivateEvent(new HttpSessionEvent(this));
        }
        return true;
    }

    /**
     * A found attribute counts as a use, so check level 2 backs the session up.
     */
    public Object getAttribute(String name) {
        Object found = super.getAttribute(name);
        if (found != null) {
            getAttributed = true;
        }
        return found;
    }

    /**
     * Both flags are reset on every call, so each read or change causes at most one backup.
     * backupNotReady drops them without a backup. Levels: 3 always, 2 on read or change, 1 on
     * change. An invalid session is always backed up.
     */
    public boolean needBackup(int checkLevel, boolean backupNotReady) {
        boolean read = getAttributed;
        boolean changed = modified;
        getAttributed = false;
        modified = false;
        if (backupNotReady) {
            return false;
        }
        if (!valid || checkLevel == P2PSessionServerDescriptor.BACKUP_CHECK_LEVEL_ALL) {
            return true;
        }
        if (checkLevel == P2PSessionServerDescriptor.BACKUP_CHECK_LEVEL_GET) {
            return read || changed;
        }
        return checkLevel == P2PSessionServerDescriptor.BACKUP_CHECK_LEVEL_SET && changed;
    }

    /**
     * Called for each entry of a session table while it is iterated: an expired session is
     * removed through it and invalidated (BackupManager.INVALID_SESSION); one idle longer than a
     * positive passivationTO is removed and left to the file DB (PASSIVATE_SESSION).
     */
    int localValidationCheck(Iterator it, int passivationTO) {
        if (inactiveInterval < 0 || accessCount > 0) {
            return BackupManager.VALID_SESSION;
        }
        int idle = (int) ((System.currentTimeMillis() - thisAccessTime) / 1000);
        if (idle > inactiveInterval) {
            it.remove();
            if (valid && getContext() != null) {
                try {
                    invalidate();
                } catch (IllegalStateException e) {
                }
            }
            valid = false;
            return BackupManager.INVALID_SESSION;
        }
        if (passivationTO > 0 && idle > passivationTO) {
            it.remove();
            Context ctx = getContext();
            if (ctx != null && ctx.getListenerManager() != null) {
                ctx.getListenerManager().fireSessionWillPassivateEvent(new HttpSessionEvent(this));
            }
            return BackupManager.PASSIVATE_SESSION;
        }
        return BackupManager.VALID_SESSION;
    }

    /**
     * After a request the session is backed up, unless it was handed to another server.
     */
    public void postProcessSession(boolean success, RequestProcessor worker) {
        postProcessSession(null);
    }

    public void postProcessSession(JSVByteArrayOutputStream jbaos) {
        if (!migrated) {
            ((SCSessionContainer) sessionContainer).backupSession(this);
        }
    }
}
