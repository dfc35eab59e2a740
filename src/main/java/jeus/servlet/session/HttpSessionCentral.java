/*
 * Keeps a user session whose state lives on a central session server, packing access time,
 * creation time, timeout and attributes into a byte record sent through the session manager. A new
 * local session is pushed by updateRemoteSession after each successful request, while a session
 * built from remote bytes restores its fields through deserialize. The record is two longs and two
 * ints, with the int at offset 20 holding the attribute count, followed by the attributes written
 * by serValues. When the manager has a staleSession, a clone is handed over instead, and
 * needUpdate on that clone writes the last sent bytes back to its original through orgSession.
 */
package jeus.servlet.session;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpSessionEvent;

import jeus.servlet.common.EngineProperties;
import jeus.servlet.engine.Context;
import jeus.servlet.engine.RequestProcessor;
import jeus.servlet.util.JSVByteArrayOutputStream;

/**
 * A singe user's session in the server
 */

public class HttpSessionCentral extends HttpSessionBase {
    private boolean isLocal;
    private transient SessionManagerCentral sessionManager;
    private int remoteValidation = 0;
    /**
     * Last record received or sent; with SESSION_CHECK_MODIFIED, fresh bytes are compared against
     * it so that an unchanged session is not sent again.
     */
    private byte[] robj;
    private transient JSVByteArrayOutputStream jbaos;
    private transient boolean serializeFailed;
    private HttpSessionCentral orgSession;

    /**
     * Used only by getClone; it skips the superclass setup and listener events, so getClone must
     * copy every other field itself.
     */
    private HttpSessionCentral(boolean l, SessionManagerCentral m, byte[] b) {
        isLocal = l;
        sessionManager = m;
        robj = b;
    }

    HttpSessionCentral(String id, Context context, SessionContainer sc) {
        super(id, context, sc);
        isLocal = true;
        sessionManager = ((SessionContainerCentral) sc).getSessionManager();
        HttpSessionEvent e = new HttpSessionEvent(this);
        context.getListenerManager().fireSessionCreatedEvent(e);
        // Set to true so the first updateRemoteSession pushes even a session that has no
        // attributes.
        modified = true;
    }

    HttpSessionCentral(String id, Context context, SessionContainer sc, byte[] robj) {
        super(id, context, sc);
        isLocal = false;
        this.robj = robj;
        sessionManager = ((SessionContainerCentral) sc).getSessionManager();
        // Overwrites the times and timeout that the superclass constructor set from the clock with
        // the values stored in the record.
        deserialize(robj);
    }

    public void updateRemoteSession() {
        if (valid) {
            // When SESSION_CHECK_MODIFIED is on, this check is skipped and the byte comparison
            // below decides whether anything is sent.
            if (!modified && !EngineProperties.SESSION_CHECK_MODIFIED) return;
            // With a stale session handler, a snapshot is queued and nothing is serialized on this
            // thread.
            if (sessionManager.staleSession != null) {
                sessionManager.staleSession.updateSession(getClone());
                modified = false;
                return;
            }

            if (!sessionContainer.isSessionRouting()) {
                HttpSessionEvent e = new HttpSessionEvent(this);
                context.getListenerManager().fireSessionWillPassivateEvent(e);
            }
            
            serialize();
            // The activate event balances the passivate event fired above; modified stays true, so
            // the next call tries again.
            if (serializeFailed) {
                if (!sessionContainer.isSessionRouting())
                    context.getListenerManager().fireSessionDidActivateEvent(new HttpSessionEvent(this));
                return;
            }
            if (!EngineProperties.SESSION_CHECK_MODIFIED) {
                sessionManager.updateSessionToServer(externalId, internalId, jbaos, true);
            } else {
                if (!jbaos.isEqualTo(robj)) {
                    sessionManager.updateSessionToServer(externalId, internalId, jbaos, true);
                    robj = jbaos.toByteArray();
                }
            }
            modified = false;
            
            // Once pushed, a non-routed session is dropped from the local container.
            if (!sessionContainer.isSessionRouting())
                ((SessionContainerCentral) sessionContainer).removeLocalSession(this);
        }
    }

    /**
     * Meant for clones from getClone, because orgSession must be non-null when the bytes differ;
     * the fresh record is written into the caller's buffer.
     */
    final boolean needUpdate(JSVByteArrayOutputStream bas) {
        if (valid) {
            serialize2(bas);
            if (!EngineProperties.SESSION_CHECK_MODIFIED) {
                return true;
            } else {
                boolean isEqual = bas.isEqualTo(robj);
                if (isEqual)
                    return false;

                robj = bas.toByteArray();
                // Keeps the original in step so its own updateRemoteSession sees these bytes as
                // already sent.
                orgSession.robj = robj;
                return true;
            }
        } else {
            return false;
        }
    }

    final void passivate() {
        HttpSessionEvent e = new HttpSessionEvent(this);
        context.getListenerManager().fireSessionWillPassivateEvent(e);
    }

    public void updateLastAccessTime() {
        lastAccessed = System.currentTimeMillis();
    }

    /**
     * Unlike the no-argument overload, this sets thisAccessTime and leaves lastAccessed alone.
     */
    public void updateLastAccessTime(long lastAccessTime) {
        thisAccessTime = lastAccessTime;
        remoteValidation++;
    }

    public long getReallyLastAccessTime() {
        return thisAccessTime;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    /**
     * Returns 0 while not expired, otherwise the manager's result. Example: with a timeout of 1800
     * and a margin of 60, an idle time of 1861 seconds expires the session. Cleanup runs only when
     * the result is 1.
     */
    public int localValidationCheck(int marginSec) {
        if (inactiveInterval >= 0) {
            int thisInterval = (int) ((System.currentTimeMillis() - thisAccessTime) / 1000);
            if (thisInterval > (inactiveInterval + marginSec)) {
                int r = sessionManager.removeLocalSession(this);

                if (r == 1) {
                    Thread curTh = Thread.currentThread();
                    ClassLoader prev = curTh.getContextClassLoader();
                    try {
                        Enumeration attributeNames = getAttributeNames();
                        while (attributeNames.hasMoreElements()) {
                            String name = (String) attributeNames.nextElement();
                            removeAttribute(name);
                        }
                        // Must follow the loop, because removeAttribute throws once valid is
                        // false.
                        values = null;
                        valid = false;
                        HttpSessionEvent e = new HttpSessionEvent(this);
                        context.getListenerManager().fireSessionDestroyedEvent(e);
                    } finally {
                        curTh.setContextClassLoader(prev);
                    }
                }
                return r;
            }
        }
        return 0;
    }

    private void serialize() {
        DataOutputStream das = null;
        int attrCount = 0;
        serializeFailed = false;
        synchronized (values) {
            try {
                if (jbaos == null)
                    jbaos = new JSVByteArrayOutputStream(1024);
                else
                    jbaos.reset();

                das = new DataOutputStream(jbaos);

                // The header is 8+8+4+4 bytes; the zero int at offset 20 reserves room for the
                // attribute count.
                das.writeLong(thisAccessTime);
                das.writeLong(creationTime);
                das.writeInt(inactiveInterval);
                das.writeInt(0);

                attrCount = serValues.serialize(jbaos, values);
            } catch (Exception e) {
                serializeFailed = true;
                logger.log(2652, e, 1);
            }
        }
        // Patches the real count into offset 20; after an exception the count stays 0.
        jbaos.writeInt(20, attrCount);
    }

    private void serialize2(JSVByteArrayOutputStream bas) {
        DataOutputStream das = null;
        int attrCount = 0;

        try {
            das = new DataOutputStream(bas);

            das.writeLong(thisAccessTime);
            das.writeLong(creationTime);
            das.writeInt(inactiveInterval);
            das.writeInt(0);

            attrCount = serValues.serialize(bas, values);
        } catch (Exception e) {
            logger.log(2652, e, 1);
        }
        bas.writeInt(20, attrCount);
    }

    private void deserialize(byte[] robj) {
        this.robj = robj;

        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(robj);
            DataInputStream dis = new DataInputStream(bis);

            synchronized (values) {
                thisAccessTime = dis.readLong();
                creationTime = dis.readLong(); 
                lastAccessed = thisAccessTime;
                inactiveInterval = dis.readInt();
                int attrCount = dis.readInt();
                // A count of zero returns here, so the did-activate event below is not fired for
                // an empty session.
                if (attrCount <= 0)
                    return;
                if (values == null)
                    values = new Hashtable();

                serValues.deserialize(bis, attrCount, values);
            }
        } catch (Exception e) {
            // On a corrupt record, the attributes are dropped and robj is cleared, so earlier
            // bytes are not reused for comparison.
            robj = null;
            if (values != null) {
                synchronized (values) {
                    values.clear();
                }
            }
            logger.log(2653, e, 1);
        }

        HttpSessionEvent e = new HttpSessionEvent(this);
        context.getListenerManager().fireSessionDidActivateEvent(e);
    }

    public boolean isNew() {
        // A session rebuilt from remote bytes is never reported as new.
        if (!isLocal) return false;

        if (thisAccessTime == creationTime) return true;
        else return false;
    }

    public HttpSessionCentral getClone() {
        HttpSessionCentral c = new HttpSessionCentral(isLocal, sessionManager, robj);
        // must be reference
        c.sessionContainer = sessionContainer;
        c.context = context;

        // Hashtable.clone copies the table but not the values, so the clone shares attribute
        // objects with this session.
        c.values = (Hashtable) values.clone();
        c.serValues = serValues.getClone();
        c.internalId = internalId;
        c.externalId = externalId;

        c.creationTime = creationTime;
        c.thisAccessTime = thisAccessTime;
        c.lastAccessed = lastAccessed;
        c.inactiveInterval = inactiveInterval;

        c.valid = valid;
        c.modified = modified;
        c.logger = logger;
        c.orgSession = this;
        return c;
    }

    public void postProcessSession(boolean success, RequestProcessor worker) {
        // A failed request leaves the central copy untouched.
        if (!success) return;

        updateRemoteSession();
    }
}
