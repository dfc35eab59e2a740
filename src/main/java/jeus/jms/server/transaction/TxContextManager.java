/*
 * Keeps a process-wide registry of transaction contexts keyed by XidImpl and hands out sequential
 * internal ids. initialize loads contexts restored from persistent storage. start_globalTx
 * registers new global transactions. prepare, rollback and gettxContext look contexts up by xid,
 * and gerRecoveredXids lists every registered xid. Every read and write of the map and of the id
 * counter happens while holding the txContexts monitor.
 */
package jeus.jms.server.transaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.jms.JMSException;
import javax.transaction.xa.XAException;

import jeus.jms.common.jms.session.tx.XidImpl;
import jeus.jms.server.JMSServer;
import jeus.jms.server.persistent.PersistentTx;

public class TxContextManager {
    /**
     * Shared singleton that callers use instead of creating their own manager, so all of them see
     * one registry.
     */
    public static TxContextManager instance = new TxContextManager();

    /**
     * Changed only inside synchronized(txContexts), so each registered context gets a distinct
     * number starting at 0; if initialize runs first, restored contexts take the lowest numbers.
     */
    private int nextTxId_Internal = 0;
    /**
     * Raw HashMap, so lookups depend on XidImpl's equals and hashCode; it is guarded by its own
     * monitor rather than by synchronized methods.
     */
    private HashMap txContexts = new HashMap(); // xid : txContext

    public void initialize() throws JMSException {
        // A null store means persistence is not configured; the method then returns without
        // registering anything.
        PersistentTx persistent = JMSServer.createPersistentTx();
        if (persistent == null) {
            JMSServer.log("[JMS] TxContextManager no persistent storage is set, so nothing to initialize");
            return;
        }
        ArrayList restoredtxCxts = persistent.getRestoredtxContext();
        for (int i = 0; i < restoredtxCxts.size(); ++i) {
            txContext txCxt = (txContext) restoredtxCxts.get(i);
            synchronized (txContexts) {
                txCxt.setTxIdNum(nextTxId_Internal++);
                txContexts.put(txCxt.getXid(), txCxt);
                // Restored contexts are marked end-done so that prepare accepts them without a new
                // start_globalTx.
                txCxt.setEndDone();
            }
        }
        // Reached only after every restored context has been registered.
        persistent.close();
    }

    public txContext start_localTx() throws JMSException, XAException {
        // Local transactions are not put into txContexts, so gettxContext, prepare, rollback and
        // gerRecoveredXids never see them.
        txContext tpContext = new txContext(null);
        return tpContext;
    }

    public txContext start_globalTx(XidImpl xid, ArrayList acknowledgeList, Vector producedMessages)
            throws JMSException {
        txContext tpContext = new txContext(xid);
        synchronized (txContexts) {
            tpContext.setTxIdNum(nextTxId_Internal++);
            // The key combines the engine name with the current time in milliseconds, for example
            // "engine1_1700000000000"; two starts in the same millisecond get the same key.
            tpContext.setTxKeyID(JMSServer.getEngineIdName() + "_" + String.valueOf(System.currentTimeMillis()));
            // put replaces any context already registered under an equal xid.
            txContexts.put(xid, tpContext);
        }
        // end runs outside the lock, after the context is already visible in the map to other
        // threads.
        tpContext.end(acknowledgeList, producedMessages);
        return tpContext;
    }

    /**
     * Only validates; it changes no state and succeeds only for a registered, end-done context.
     */
    public void prepare(XidImpl xid) throws JMSException {
        txContext tpContext;
        synchronized (txContexts) {
            tpContext = (txContext) txContexts.get(xid);
        }

        if (tpContext == null) {
            throw new JMSException("[JMS] TxContextManager cannot find transaction doing 'prepare' for xid " + xid);
        }
        if (!tpContext.isEndDone()) {
            throw new JMSException("[JMS] TxContextManager the transaction (" + tpContext + " ) for xid " + xid
                    + " is not end yet");
        }
    }

    public txContext rollback(XidImpl xid) throws JMSException {
        // The context is removed before it is rolled back, so an exception from rolllback leaves
        // it out of the registry; an unknown xid throws here, before anything is logged.
        txContext tpContext = removetxContext(xid);
        JMSServer.log("[TxContextManager] rolling back transaction of xid " + xid);
        tpContext.rolllback();
        JMSServer.log("[TxContextManager] success in rolling transaction of " + xid);
        return tpContext;
    }

    protected txContext removetxContext(XidImpl xid) throws JMSException {
        txContext tpContext;
        synchronized (txContexts) {
            tpContext = (txContext) txContexts.remove(xid);
            // The logged size is the count left after removal.
            JMSServer.log("[JMS] TxContextManager removetxContext total :" + txContexts.size());
        }
        if (tpContext == null) {
            throw new JMSException("[JMS] TxContextManager cannot find transaction for xid " + xid);
        }
        return tpContext;
    }

    public txContext gettxContext(XidImpl xid) throws JMSException {
        txContext tpContext;
        synchronized (txContexts) {
            tpContext = (txContext) txContexts.get(xid);
        }
        if (tpContext == null) {
            throw new JMSException("[JMS] TxContextManager cannot find transaction for xid " + xid);
        }
        return tpContext;
    }

    /**
     * Returns a snapshot taken under the lock, covering every registered xid (restored and newly
     * started), in HashMap iteration order; an empty registry gives a zero-length array.
     */
    public XidImpl[] gerRecoveredXids() {
        XidImpl[] _xidList;

        synchronized (txContexts) {
            _xidList = new XidImpl[txContexts.size()];
            Iterator iter = txContexts.keySet().iterator();
            int _index = 0;
            while (iter.hasNext()) {
                XidImpl item = (XidImpl) iter.next();
                _xidList[_index++] = item;
            }
        }
        return _xidList;
    }
}
