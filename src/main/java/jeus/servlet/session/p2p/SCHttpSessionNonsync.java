/*
 * Session variant that hands its data away in one step. migrate removes it from the local
 * container, serializes it into the reply and marks it migrated, after which postProcessSession no
 * longer backs it up. localValidationCheck is called with an iterator from the caller's sweep. It
 * expires the session, passivates it or keeps it, and in the first two cases removes it through
 * that iterator.
 */
package jeus.servlet.session.p2p;

import java.util.Enumeration;
import java.util.Iterator;

import javax.servlet.http.HttpSessionEvent;

import jeus.servlet.engine.Context;
import jeus.servlet.engine.RequestProcessor;
import jeus.servlet.session.SessionContainer;
import jeus.servlet.util.JSVByteArrayOutputStream;

public class SCHttpSessionNonsync extends SCHttpSession implements SCConstants {
    /**
     * Once true, postProcessSession skips the backup for the rest of this object's life; nothing
     * resets it.
     */
    private boolean migrated = false;

    SCHttpSessionNonsync(String id, Context context, SessionContainer sc) {
        super(id, context, sc);
    }

    SCHttpSessionNonsync(String id, Context ctx, SCPacket rcvpkt, SessionContainer sc) {
        super(id, ctx, rcvpkt, sc);
    }

    SCHttpSessionNonsync(SCSessionContainer container, SCSerializedSession backupSession) {
        super(container, backupSession);
    }

    /**
     * Always null: this variant records no destination.
     */
    public SCAddress getMigratedDest() {
        return null;
    }

    /* (non-Javadoc)
     * @see jeus.servlet.session.p2p.SCHttpSession#migrate(jeus.servlet.session.p2p.SCAddress, jeus.servlet.session.p2p.SCPacket, jeus.servlet.util.JSVByteArrayOutputStream)
     */
    public SCPacket migrate(SCAddress dest, SCPacket pkt, JSVByteArrayOutputStream jbaos) {
        ((SCSessionContainer) sessionContainer).removeSession(context, internalId);
        // The session is already out of the container before validity is checked, so even an
        // invalid session is removed; an invalid one then gets an empty-bodied reply.
        if (!validate()) {
            pkt.header.setOpcode(MIGRATE_SESSION + REPLY);
            pkt.header.setBodyLength(0);
            return pkt;
        }

        jbaos.reset();
        serialize(jbaos, false);

        pkt.header.setOpcode(MIGRATE_SESSION + REPLY);
        pkt.setBody(jbaos.getByteArray(), 0, jbaos.getCount());
        // Set only after serialization, so the reply carries the data even though the session is
        // now marked as gone.
        migrated = true;
        fireWillPassivated(context);
        return pkt;
    }

    /**
     * Returns 1 if the session is expired, 2 if it is passivated, 0 otherwise.
     * On a non-zero result the session has been removed through the iterator.
     */
    int localValidationCheck(Iterator it, int passivationTO) {
        if (context == null)
            return 0;
        if (inactiveInterval >= 0) {
            // Counts whole seconds since the last access, truncated, so 1800.9 s counts as 1800
            // and does not exceed an interval of 1800. A negative interval skips both expiry and
            // passivation.
            int thisInterval = (int) ((System.currentTimeMillis() - thisAccessTime) / 1000);
            if (thisInterval > inactiveInterval) {
                // invalidate session and fireSessionDestroyedEvent session
                it.remove();
                // expiring is raised around the destroy event and the attribute removal, then
                // lowered again before returning 1.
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
                // Passivation is checked only when the session has not expired and passivationTO
                // is positive. It fires only the will-passivate event and leaves attributes and
                // validity as they are; the result 2 tells the caller which case applied.
                HttpSessionEvent e = new HttpSessionEvent(this);
                context.getListenerManager().fireSessionWillPassivateEvent(e);
                return 2;
            }
        }
        return 0;
    }

    /* (non-Javadoc)
     * @see jeus.servlet.session.p2p.SCHttpSession#postProcessSession(boolean, jeus.servlet.engine.RequestProcessor)
     */
    public void postProcessSession(boolean success, RequestProcessor worker) {
        // Invalid or migrated sessions are not backed up; the success argument is not consulted.
        if (!migrated && valid) {
            // backup
            ((SCSessionContainer) sessionContainer).backupSession(this);
        }
    }
}
