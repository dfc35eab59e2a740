/*
 * Tracks one transactional resource factory together with the Xids that were still pending when
 * the resource was recovered. setPendingXids replaces that set and stamps the recovery time.
 * removePendingXid drops one Xid and, once none remain, unregisters this object through TMServer.
 * Equality and hashing rest only on an id taken from a static counter, and only the five-argument
 * constructor assigns it.
 */
package jeus.management.j2ee.transaction;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.transaction.xa.Xid;

import jeus.transaction.TMServer;
import jeus.transaction.logging.XAResourceFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * XAResource informations that are resources holding XAResource of jeus.
 */
public class ReferenceInfo implements Serializable {

    /**
     * XAResource or XAResourceFactory being managed.
     */
    private XAResourceFactory ref;
    /**
     * XAResource handback
     */
    private transient Object handback;
    /**
     * registered pending Xid Map
     */
    private Map pendingXids = new HashMap();
    /**
     * Time when Xid is recovered.
     */
    private long recoverTime;
    /**
     * Checks when XAResource was obtained.
     */
    private long startTime;
    /**
     * Used to determine Hashcode.
     */
    private static final AtomicInteger idGen = new AtomicInteger(0);
    /**
     * Hashcode for ReferenceInfo
     */
    private int id;
    /**
     * XAResource will later mark whether it's recovered.
     */
    private boolean isRecovered;
    private String exportName;

    /**
     * Leaves id at 0, as does the one-argument constructor, so all such instances are equal to
     * each other and share one hash code.
     */
    public ReferenceInfo() {
    }

    public ReferenceInfo(XAResourceFactory ref) {
        this.ref = ref;
    }

    public ReferenceInfo(XAResourceFactory ref, String exportName, Object handback,
                         long startTime, boolean isRecovered) {
        this(ref);
        this.exportName = exportName;
        // Counter starts at 0 and increments before use, so the first fully built instance gets id
        // 1.
        this.id = idGen.incrementAndGet();
        this.handback = handback;
        this.startTime = startTime;
        this.isRecovered = isRecovered;
    }

    /**
     * Clears before refilling, so the result is exactly the given collection. An empty collection
     * leaves no pending Xids but still updates recoverTime. Elements must be Xid or the cast
     * fails.
     */
    public void setPendingXids(Collection pendingXidArray) {
        pendingXids.clear();
        for (Iterator iterator = pendingXidArray.iterator(); iterator.hasNext();) {
            Xid xid = (Xid) iterator.next();
            pendingXids.put(xid, xid);
        }
        recoverTime = System.currentTimeMillis();
    }

    public Object getHandback() {
        return handback;
    }

    public boolean isRecovered() {
        return isRecovered;
    }

    /**
     * Returns the start time given at construction, not an elapsed duration.
     */
    public long getUsedTime() {
        return startTime;
    }

    public Xid[] getPendingXids() {
        Set set = pendingXids.keySet();
        return (Xid[]) set.toArray(new Xid[set.size()]);
    }

    public long getRecoverTime() {
        return recoverTime;
    }

    public XAResourceFactory getResourceReference() {
        return ref;
    }

    /**
     * The size check runs even if the Xid was absent, so removing from an already empty map also
     * unregisters this info.
     */
    public void removePendingXid(Xid xid) {
        pendingXids.remove(xid);
        if (pendingXids.size() == 0) {
            TMServer.removeXAResourceInfo(this);
        }
    }

    public int hashCode() {
        return id;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof ReferenceInfo) {
            return id == ((ReferenceInfo) obj).id;
        } else {
            return false;
        }
    }

    public String getExportName() {
        return exportName;
    }
}
