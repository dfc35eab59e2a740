package jeus.transaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.transaction.logging.XAResourceFactory;

/**
 * An XA resource manager for the tests: it records the calls it gets, keeps its prepared branches
 * until they are completed (so recover finds them after a restart of the transaction manager),
 * and can be told to fail prepare or commit.
 */
public final class TestResourceManager implements XAResource {
    private static final Map<String, TestResourceManager> managers = new HashMap<String, TestResourceManager>();

    final String name;
    public final List<String> calls = new ArrayList<String>();
    final List<Xid> prepared = new ArrayList<Xid>();
    public final List<Xid> committed = new ArrayList<Xid>();
    /** XAException error code prepare throws, 0 for none. */
    int prepareError;
    /** XAException error code commit throws, 0 for none. */
    int commitError;

    private TestResourceManager(String name) {
        this.name = name;
    }

    public static synchronized TestResourceManager get(String name) {
        TestResourceManager rm = managers.get(name);
        if (rm == null) {
            rm = new TestResourceManager(name);
            managers.put(name, rm);
        }
        return rm;
    }

    public synchronized void start(Xid xid, int flags) {
        calls.add("start");
    }

    public synchronized void end(Xid xid, int flags) {
        calls.add("end");
    }

    public synchronized int prepare(Xid xid) throws XAException {
        calls.add("prepare");
        if (prepareError != 0)
            throw new XAException(prepareError);
        prepared.add(xid);
        return XA_OK;
    }

    public synchronized void commit(Xid xid, boolean onePhase) throws XAException {
        calls.add(onePhase ? "commit1" : "commit");
        if (commitError != 0)
            throw new XAException(commitError);
        prepared.remove(xid);
        committed.add(xid);
    }

    public synchronized void rollback(Xid xid) {
        calls.add("rollback");
        prepared.remove(xid);
    }

    public synchronized Xid[] recover(int flag) {
        return prepared.toArray(new Xid[prepared.size()]);
    }

    public void forget(Xid xid) {
    }

    public int getTransactionTimeout() {
        return 0;
    }

    public boolean setTransactionTimeout(int seconds) {
        return true;
    }

    public boolean isSameRM(XAResource xares) {
        return xares == this;
    }

    public String toString() {
        return "rm-" + name;
    }

    /**
     * Reconnects to the resource manager of the given name, as the transaction log keeps it.
     */
    static final class Factory implements XAResourceFactory {
        private final String name;
        private transient XAResource xaResource;

        Factory(String name) {
            this.name = name;
        }

        public void openConnection() {
            xaResource = get(name);
        }

        public XAResource getXAResource() {
            return xaResource;
        }

        public void closeConnection() {
            xaResource = null;
        }
    }
}
