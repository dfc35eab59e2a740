/*
 * Session variant that coordinates migration with local request handling under one lock, the
 * attribute table. accessed marks the session in use and postProcessSession clears the mark. A
 * migrate request that arrives in between is parked in waitingList, and postProcessSession later
 * answers it and hands the replies to the container to send. Only the first destination gets the
 * serialized data; later requesters get a reply flagged as already migrated that carries the
 * chosen destination's id. After migration, accessed refuses local use and localValidationCheck
 * drops the session once MIG_TIMEOUT has passed.
 */
package jeus.servlet.session.p2p;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpSessionEvent;

import jeus.servlet.engine.Context;
import jeus.servlet.engine.RequestProcessor;
import jeus.servlet.session.SessionContainer;
import jeus.servlet.util.JSVByteArrayOutputStream;

public final class SCHttpSessionSync extends SCHttpSession implements SCConstants {
    /**
     * After 20000 ms past migratedTime, the next sweep removes the session.
     */
    private static final long MIG_TIMEOUT = 20000; // milisecond
    /**
     * Zero means not migrated; any positive value starts the MIG_TIMEOUT clock.
     */
    private long migratedTime = 0l;
    /**
     * True between accessed and postProcessSession; while it is true, migrate queues requests
     * instead of answering them.
     */
    private boolean locallyUsed;
    /**
     * Set to the same object as values in all three constructors, so migration state changes and
     * attribute reads and writes exclude one another.
     */
    private Object migLock;
    private SCAddress migratedTo;
    /**
     * Maps each destination to its pending reply packet; a second request from the same
     * destination replaces the first packet.
     */
    private HashMap waitingList = new HashMap();

    SCHttpSessionSync(String id, Context context, SessionContainer sc) {
        super(id, context, sc);

        migLock = values;
        locallyUsed = false;
        migratedTo = null;
    }

    SCHttpSessionSync(String id, Context ctx, SCPacket rcvpkt, SessionContainer sc) {
        super(id, ctx, rcvpkt, sc);
        migLock = values;
        locallyUsed = false;
        migratedTo = null;
    }

    SCHttpSessionSync(final SCSessionContainer container, final SCSerializedSession backupSession) {
        super(container, backupSession);
        migLock = values;
        locallyUsed = false;
        migratedTo = null;
    }

    public SCAddress getMigratedDest() {
        return migratedTo;
    }

    public SCPacket migrate(SCAddress dest, SCPacket pkt, JSVByteArrayOutputStream jbaos) {
        boolean alreadyMigrated = false;

        synchronized (migLock) {
            // Returning null tells the caller no reply is ready yet; postProcessSession answers
            // this packet later.
            if (locallyUsed) {
                waitingList.put(dest, pkt);
                return null;
            }
            // An invalid session is removed from the container and gets an empty-bodied reply.
            if (!validate()) {
                pkt.header.setOpcode(MIGRATE_SESSION + REPLY);
                pkt.header.setBodyLength(0);
                sessionContainer.removeSession(context, internalId);
                return pkt;
            }

            // Only the first successful migrate sets migratedTo and the timestamp; later calls get
            // the already-migrated reply.
            if (migratedTo != null) {
                // tell the other has already been migrated.
                alreadyMigrated = true;
            } else {
                // first request: record this destination
                migratedTo = dest;
                migratedTime = System.currentTimeMillis();
            }
        }

        // This reply is built outside the lock and carries no session data, only the
        // SESSION_MIGRATED flag and the recorded destination's id.
        if (alreadyMigrated) {
            pkt.header.setOpcode(MIGRATE_SESSION + REPLY);
            pkt.header.setFlag(SESSION_MIGRATED);
            pkt.resetBody();
            pkt.addBodyString(migratedTo.getId());
            return pkt;
        }

        // serialize takes the values lock itself; the session data goes only to the first
        // requester.
        jbaos.reset();
        serialize(jbaos, false);

        pkt.header.setOpcode(MIGRATE_SESSION + REPLY);
        pkt.setBody(jbaos.getByteArray(), 0, jbaos.getCount());

        fireWillPassivated(context);

        return pkt;
    }

    /**
     * Returns false once a destination is recorded, so a migrated session is not used locally.
     * Otherwise the in-use mark is set under the same lock that migrate checks, before the base
     * bookkeeping runs.
     */
    public boolean accessed() {
        synchronized (migLock) {
            if (migratedTo != null) {
                return false;
            }
            locallyUsed = true;
            return super.accessed();
        }
    }

    int localValidationCheck(Iterator it, int passivationTO) {
        if (context == null)
            return 0;
        long currentTime = System.currentTimeMillis();

        // Checked before inactivity: a migrated session is removed after MIG_TIMEOUT with result
        // 1, but without the destroy event or attribute removal.
        if (migratedTime > 0 && (currentTime - migratedTime) > MIG_TIMEOUT) {
            it.remove();
            return 1; // remove from activesession
        }

        if (inactiveInterval >= 0) {
            // Same rules as the unsynchronized variant: truncated seconds, a negative interval
            // never expires, and passivation applies only when a positive passivationTO is
            // exceeded and the session has not expired.
            int thisInterval = (int) ((currentTime - thisAccessTime) / 1000);
            if (thisInterval > inactiveInterval) {
                // invalidate session and fireSessionDestroyedEvent session
                it.remove();
                expiring = true;
                HttpSessionEvent e = new HttpSessionEvent(this);
                context.getListenerManager().fireSessionDestroyedEvent(e);
                Enumeration attributeNames = getAttributeNames();
                while (attributeNames.hasMoreElements()) {
                    String name = (String) attributeNames.nextElement();
                    removeAttribute(name);
                }
                valid = false;
                expiring = false;
                values.clear();
                return 1;
            } else if (passivationTO > 0 && thisInterval > passivationTO) {
                // fire session to be passivated
                it.remove();
                HttpSessionEvent e = new HttpSessionEvent(this);
                context.getListenerManager().fireSessionWillPassivateEvent(e);
                return 2;
            }
        }
        return 0;
    }

    public void postProcessSession(boolean success, RequestProcessor worker) {
        JSVByteArrayOutputStream jbaos = worker.getJbaos();
        HashMap list = new HashMap();
        // Validity captured before taking the lock decides how the queue is answered; the backup
        // branch at the end reads valid again.
        final boolean localValid = valid;

        synchronized (migLock) {
            locallyUsed = false;
            boolean first = true;
            if (waitingList.size() > 0) {
                Iterator it = waitingList.keySet().iterator();
                // The first entry the map's iterator yields gets the serialized body and becomes
                // migratedTo if none is set yet; every later entry gets a flagged reply naming
                // migratedTo. Example: with members A, B and C iterated in that order, A receives
                // the data and B and C receive A's id.
                if (localValid) {
                    while (it.hasNext()) {
                        SCAddress dest = (SCAddress) it.next();
                        SCPacket pkt = (SCPacket) waitingList.get(dest);
                        if (migratedTo == null) {
                            migratedTo = dest; // first come first served
                            migratedTime = System.currentTimeMillis();
                        }

                        if (first) {
                            first = false;
                            jbaos.reset();
                            serialize(jbaos, false);

                            pkt.header.setOpcode(MIGRATE_SESSION + REPLY);
                            pkt.setBody(jbaos.getByteArray(), 0, jbaos.getCount());
                            list.put(dest, pkt);
                        } else {
                            pkt.header.setOpcode(MIGRATE_SESSION + REPLY);
                            pkt.header.setFlag(SESSION_MIGRATED);
                            pkt.resetBody();
                            pkt.addBodyString(migratedTo.getId());
                            list.put(dest, pkt);
                        }
                    }
                } else {
                    // An invalid session answers every waiting member with an empty body.
                    while (it.hasNext()) {
                        SCAddress dest = (SCAddress) it.next();
                        SCPacket pkt = (SCPacket) waitingList.get(dest);
                        pkt.header.setOpcode(MIGRATE_SESSION + REPLY);
                        pkt.header.setBodyLength(0);
                        list.put(dest, pkt);
                    }
                }
                // Cleared inside the lock so each queued request is answered only once.
                waitingList.clear();
            }
        }
        // send packets to wating member if exists
        if (list.size() > 0) {
            ((SCSessionContainer) sessionContainer).sendSession(this, list);
        } else if (valid) {
            // backup
            ((SCSessionContainer) sessionContainer).backupSession(this);
        }
    }

}
