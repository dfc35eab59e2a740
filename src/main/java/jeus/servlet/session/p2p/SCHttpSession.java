/*
 * Peer-to-peer HTTP session base that can be built from three sources: a fresh id, a packet body
 * received from another member, or a backup record. A backup record is kept as a serialized
 * session until activateSession unpacks it into the attribute table. serialize writes the layout
 * that the packet constructor's deserialize reads back, and copy and the subclasses' migrate wrap
 * that layout in reply packets. getAttribute and attribute changes set flags that needBackup reads
 * and clears, so each backup decision reflects only the accesses since the previous check. The
 * attribute table values also serves as the lock for state changes.
 */
package jeus.servlet.session.p2p;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Iterator;

import javax.servlet.http.HttpSessionEvent;

import jeus.servlet.deployment.descriptor.P2PSessionServerDescriptor;
import jeus.servlet.engine.Context;
import jeus.servlet.engine.RequestProcessor;
import jeus.servlet.session.HttpSessionBase;
import jeus.servlet.session.SessionContainer;
import jeus.servlet.util.JSVByteArrayOutputStream;
import jeus.servlet.util.SerializedObjectTable;

public abstract class SCHttpSession extends HttpSessionBase implements SCConstants {
    /**
     * Set when getAttribute finds a value and cleared by needBackup; being transient, it is never
     * written with the session.
     */
    protected transient boolean getAttributed;
    /**
     * Non-null only for a session built from a backup record that has not been activated yet;
     * while it is set, serialize delegates to it and activateSession consumes it.
     */
    protected SCSerializedSession serializedSession;

    protected SCHttpSession() {
        getAttributed = false;
    }

    protected SCHttpSession(String id, Context context, SessionContainer sc) {
        super(id, context, sc);
        getAttributed = false;
    }

    protected SCHttpSession(String id, Context ctx, SCPacket rcvpkt, SessionContainer sc) {
        super(id, ctx, sc);
        getAttributed = false;
        byte[] robj = rcvpkt.getBody();
        // A body means the sender included session data. deserialize fires the did-activate event
        // itself, so the else branch fires it only when there is no body, and listeners hear
        // exactly one activation either way.
        if (robj != null) {
            deserialize(new ByteArrayInputStream(robj));
        } else {
            fireDidActivated(ctx);
        }
    }

    protected SCHttpSession(final SCSessionContainer container,
                            final SCSerializedSession backupSession) {
        sessionContainer = container;
        serializedSession = backupSession;
        // Only the id is taken now; times, interval, validity and attributes stay in the backup
        // record until activateSession runs with a context.
        internalId = externalId = serializedSession.getId();
        getAttributed = false;
        modified = false;
    }

    public final SCHttpSession activateSession(Context ctx) {
        // Holding the values lock keeps a concurrent serialize from seeing half-restored fields.
        synchronized (values) {
            context = ctx;
            // serValues comes from the context's context group and must be set before
            // serializedSession.deserialize below uses it.
            serValues = SerializedObjectTable.getSerializedObjectTable(context.getVirtualHost()
                    .getContextGroup());
            if (serializedSession != null) {
                valid = serializedSession.isValid();
                if (valid) {
                    internalId = serializedSession.getId();
                    externalId = serializedSession.getId();

                    creationTime = serializedSession.getCreationTime();
                    thisAccessTime = serializedSession.getThisAccessTime();
                    // lastAccessed starts equal to the stored this-access time, as it does in the
                    // packet path.
                    lastAccessed = serializedSession.getThisAccessTime();
                    inactiveInterval = serializedSession.getInactiveInterval();

                    serializedSession.deserialize(context, values, serValues);
                }
                // Dropped even when the record was invalid, so a second activation does nothing
                // and serialize from then on writes the live fields.
                serializedSession = null;
            }
        }
        return this;
    }

    boolean isValid() {
        return valid;
    }

    private void deserialize(ByteArrayInputStream bis) {
        try {
            DataInputStream dis = new DataInputStream(bis);
            synchronized (values) {
                // The read order must match the non-backup layout written by serialize: attribute
                // count, this access time, creation time, inactive interval, then the attributes.
                int attrCount = dis.readInt();
                thisAccessTime = dis.readLong();
                creationTime = dis.readLong();
                lastAccessed = thisAccessTime;
                inactiveInterval = dis.readInt();
                serValues.deserialize(bis, attrCount, values);
            }
        } catch (Exception e) {
            // On any read failure the session keeps whatever times were already read but no
            // attributes, and the activation event below is still fired.
            synchronized (values) {
                values.clear();
            }
            logger.log(2653, e, 1);
        }
        HttpSessionEvent e = new HttpSessionEvent(this);
        context.getListenerManager().fireSessionDidActivateEvent(e);
    }

    /**
     * Returns whether the session is valid. The backup layout is: int total length, int id length,
     * id bytes, then, only when valid, the same body copy uses (int attribute count, long this
     * access time, long creation time, int inactive interval, attributes). Both counts are first
     * written as 0 and patched once known.
     */
    boolean serialize(JSVByteArrayOutputStream jbaos, boolean forBackup) {
        DataOutputStream das = null;
        int attrCount = 0;
        int start = jbaos.getCount();

        synchronized (values) {
            if (serializedSession != null) {
                serializedSession.serialize(jbaos, forBackup);
                return serializedSession.isValid();
            }
            try {
                das = new DataOutputStream(jbaos);

                if (forBackup) {
                    // Placeholder for the total length, counted from start so it includes itself.
                    // Example: an invalid session with a 10-byte id gets 4 + 4 + 10 = 18 patched
                    // here.
                    das.writeInt(0);
                    byte[] idbytes = getInternalId().getBytes();
                    int len = idbytes.length;
                    das.writeInt(len);
                    das.write(idbytes);
                    if (!valid) {
                        int end = jbaos.getCount();
                        jbaos.writeInt(start, (end - start));
                        return false;
                    }
                }

                // attrPos points back at this placeholder so the count returned by serValues can
                // be patched in afterwards.
                das.writeInt(0);
                int attrPos = jbaos.getCount() - 4;

                das.writeLong(thisAccessTime);
                das.writeLong(creationTime);
                das.writeInt(inactiveInterval);

                attrCount = serValues.serialize(jbaos, values);

                if (forBackup) {
                    int end = jbaos.getCount();
                    jbaos.writeInt(start, (end - start));
                }
                jbaos.writeInt(attrPos, attrCount);
            } catch (Exception e) {
                // The bytes already written stay in jbaos with an attribute count of 0, so the
                // reader takes no attributes; a backup still gets its total length, so the reader
                // steps over them to the next record. valid is still returned.
                if (forBackup)
                    jbaos.writeInt(start, (jbaos.getCount() - start));
                logger.log(2652, e, 1);
            }
        }
        return valid;
    }

    public SCPacket copy(SCPacket pkt, JSVByteArrayOutputStream jbaos) {
        // An invalid session answers the find request with an empty body instead of its data.
        if (!validate()) {
            pkt.header.setOpcode(FIND_SESSION + REPLY);
            pkt.header.setBodyLength(0);
            return pkt;
        }

        // The buffer is reused, so it is reset before writing; the body then runs from offset 0 up
        // to its count.
        jbaos.reset();
        serialize(jbaos, false);

        pkt.header.setOpcode(FIND_SESSION + REPLY);
        pkt.setBody(jbaos.getByteArray(), 0, jbaos.getCount());

        return pkt;
    }

    public void setContext(Context ctx) {
        context = ctx;
    }

    public void invalidate() {
        // Without a context the listener manager cannot be reached, so invalidation is skipped
        // entirely.
        if (context != null) {
            super.invalidate();
        }
    }

    public Object getAttribute(String name) {
        Object found = super.getAttribute(name);
        // A missing attribute does not count as an access for backup purposes.
        if (found != null) {
            getAttributed = true;
        }

        return found;
    }

    /**
     * Reads both flags and clears them in one call, so each access is reported to at most one
     * check. When backup is not ready, the flags are dropped and false is returned. Otherwise an
     * invalid session always returns true. For a valid session, level ALL always returns true, GET
     * returns true on a read or a write, SET only on a write, and any other level returns false.
     */
    public boolean needBackup(int checkLevel, boolean backupNotReady) {
        if (backupNotReady) {
            getAttributed = false;
            modified = false;
            return false;
        }

        boolean getAttributed2 = getAttributed;
        boolean modified2 = modified;
        getAttributed = false;
        modified = false;

        if (!valid)
            return true;

        if (checkLevel == P2PSessionServerDescriptor.BACKUP_CHECK_LEVEL_ALL)
            return true;

        if (checkLevel == P2PSessionServerDescriptor.BACKUP_CHECK_LEVEL_GET && (getAttributed2 || modified2))
            return true;

        if (checkLevel == P2PSessionServerDescriptor.BACKUP_CHECK_LEVEL_SET && modified2)
            return true;

        return false;
    }

    abstract int localValidationCheck(Iterator it, int passivationTO);

    protected final void fireWillPassivated(Context ctx) {
        // With a null context no event is fired.
        if (ctx != null) {
            HttpSessionEvent e = new HttpSessionEvent(this);
            ctx.getListenerManager().fireSessionWillPassivateEvent(e);
        }
    }

    private void fireDidActivated(Context ctx) {
        HttpSessionEvent e = new HttpSessionEvent(this);
        ctx.getListenerManager().fireSessionDidActivateEvent(e);
    }

    public abstract void postProcessSession(boolean success, RequestProcessor worker);

    public abstract SCAddress getMigratedDest();

    public abstract SCPacket migrate(SCAddress dest, SCPacket pkt, JSVByteArrayOutputStream jbaos);
}
