/*
 * Drives the server transaction manager in one VM with test XA resources. A manager for the whole
 * class is started on a temporary log before the tests and shut down after them. Each test begins
 * a transaction, enlists TestResourceManager instances wrapped in XAResourceWrapper, and compares
 * the exact XA calls each resource recorded. Every test uses resource names of its own, because
 * TestResourceManager.get keeps one instance per name for the whole VM and its call lists would
 * otherwise mix. startTM is also how the other transaction tests bring up a manager on a log
 * directory they choose.
 */
package jeus.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.UserTransaction;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.descriptor.jeusserver.TransactionManagerDescriptor;
import jeus.transaction.resources.XAResourceWrapper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server transaction manager as the containers use it: UserTransaction and the JTA
 * TransactionManager over two XA resources, with the decision in a HOWL log of its own.
 */
public class TransactionManagerTest {
    static {
        // a VM outside any engine container: the transaction manager listens on jeus.tm.port
        if (System.getProperty("jeus.category") == null)
            System.setProperty("jeus.category", "0");
    }

    @BeforeClass
    public static void startTransactionManager() throws Exception {
        startTM(Files.createTempDirectory("tmlog").toFile());
    }

    @AfterClass
    public static void stopTransactionManager() {
        TMService.shutdown();
    }

    public static void startTM(File logDir) throws Exception {
        // A null descriptor makes the manager take its settings from the jeus.tm.* system
        // properties.
        startTM(logDir, null);
    }

    /** Starts it with the settings of a container's tm-config (null: the jeus.tm.* properties). */
    public static void startTM(File logDir, TransactionManagerDescriptor desc) throws Exception {
        // A later startTM on the same directory finds the same log, which lets a restart recover
        // what an earlier manager decided.
        System.setProperty("howl.log.FileDirectory", logDir.getPath());
        // A free port is chosen only once per VM, by binding to port 0 and releasing it. Every
        // later start and restart reuses that port, which is why the retry loop below is needed.
        if (System.getProperty("jeus.tm.port") == null) {
            ServerSocket s = new ServerSocket(0);
            System.setProperty("jeus.tm.port", String.valueOf(s.getLocalPort()));
            s.close();
        }
        // the port of a transaction manager just shut down may take a moment to be released
        for (int tries = 1;; tries++) {
            try {
                // Up to 20 attempts with 19 pauses of 250 ms, about 4.75 s in all, before the 20th
                // TMException is rethrown.
                TMService.init(desc);
                break;
            } catch (TMException e) {
                if (tries == 20)
                    throw e;
                Thread.sleep(250);
            }
        }
        // Returns after start-up recovery, so callers see logged branches already completed when
        // startTM returns.
        TMService.waitForRecovery();
    }

    @Test
    public void twoPhaseCommitOverTwoResources() throws Exception {
        TestResourceManager a = TestResourceManager.get("2pc-a"), b = TestResourceManager.get("2pc-b");
        UserTransaction ut = new UserTransactionImpl();
        ut.begin();
        assertEquals(Status.STATUS_ACTIVE, ut.getStatus());
        Transaction tx = TransactionManagerImpl.txManager.getTransaction();
        assertTrue(tx.enlistResource(new XAResourceWrapper(a)));
        assertTrue(tx.enlistResource(new XAResourceWrapper(b)));
        // While the transaction is still active, the manager lists exactly one transaction with
        // both wrappers enlisted.
        assertEquals(1, TMServer.getTransactionInfos().length);
        assertEquals(2, TMServer.getTransactionInfos()[0].getXaResources().length);
        ut.commit();

        // Two-phase path: start on enlist, then end, prepare, and commit with onePhase false,
        // which is recorded as "commit" and not "commit1".
        assertEquals(Arrays.asList("start", "end", "prepare", "commit"), a.calls);
        assertEquals(Arrays.asList("start", "end", "prepare", "commit"), b.calls);
        // two branches of one global transaction
        assertTrue(Arrays.equals(a.committed.get(0).getGlobalTransactionId(), b.committed.get(0)
                .getGlobalTransactionId()));
        // After commit the thread is dissociated and the manager lists no transactions.
        assertEquals(Status.STATUS_NO_TRANSACTION, ut.getStatus());
        assertNull(TransactionManagerImpl.txManager.getTransaction());
        assertEquals(0, TMServer.getTransactionInfos().length);
    }

    @Test
    public void rollbackReachesEveryResource() throws Exception {
        TestResourceManager a = TestResourceManager.get("rb-a"), b = TestResourceManager.get("rb-b");
        TransactionManagerImpl tm = TransactionManagerImpl.txManager;
        tm.begin();
        tm.getTransaction().enlistResource(new XAResourceWrapper(a));
        tm.getTransaction().enlistResource(new XAResourceWrapper(b));
        // Rolling back before commit means neither resource is ever asked to prepare.
        tm.rollback();

        assertEquals(Arrays.asList("start", "end", "rollback"), a.calls);
        assertEquals(Arrays.asList("start", "end", "rollback"), b.calls);
        assertEquals(Status.STATUS_NO_TRANSACTION, tm.getStatus());
    }

    @Test
    public void aVoteForRollbackRollsBackTheOthers() throws Exception {
        TestResourceManager a = TestResourceManager.get("vote-a"), b = TestResourceManager.get("vote-b");
        // b votes for rollback in prepare. The order of prepares is not checked, so the test only
        // requires that a was rolled back and keeps no prepared or committed branch.
        b.prepareError = XAException.XA_RBROLLBACK;
        UserTransaction ut = new UserTransactionImpl();
        ut.begin();
        Transaction tx = TransactionManagerImpl.txManager.getTransaction();
        tx.enlistResource(new XAResourceWrapper(a));
        tx.enlistResource(new XAResourceWrapper(b));
        try {
            ut.commit();
            fail("commit must fail when a resource votes for rollback");
        } catch (RollbackException expected) {
        }
        assertTrue(a.calls.contains("rollback"));
        assertTrue(a.committed.isEmpty() && a.prepared.isEmpty());
    }

    @Test
    public void rollbackOnlyTransactionDoesNotCommit() throws Exception {
        TestResourceManager a = TestResourceManager.get("ro-a");
        UserTransaction ut = new UserTransactionImpl();
        ut.begin();
        TransactionManagerImpl.txManager.getTransaction().enlistResource(new XAResourceWrapper(a));
        // The transaction stays associated but is marked, so the commit below must roll back and
        // throw RollbackException.
        ut.setRollbackOnly();
        assertEquals(Status.STATUS_MARKED_ROLLBACK, ut.getStatus());
        assertTrue(UserTransactionImpl.getRollbackOnly());
        try {
            ut.commit();
            fail("a transaction marked for rollback must not commit");
        } catch (RollbackException expected) {
        }
        // No prepare: the mark is acted on before any resource is asked to vote.
        assertEquals(Arrays.asList("start", "end", "rollback"), a.calls);
    }

    @Test
    public void activeTimeoutRollsBackAndIsCounted() throws Exception {
        TestResourceManager a = TestResourceManager.get("to-a");
        // Counters are read as deltas because the statistics are shared by every test in the VM.
        long timeouts = JTAStatisticsProvider.getActiveTimeoutCount().getCount();
        long rolledback = JTAStatisticsProvider.getRolledbackCount().getCount();
        UserTransaction ut = new UserTransactionImpl();
        // The 1 s timeout is meant only for this begin; it is reset to 0 in the finally so later
        // begins do not pick it up.
        ut.setTransactionTimeout(1);
        try {
            ut.begin();
        } finally {
            ut.setTransactionTimeout(0);
        }
        TransactionManagerImpl.txManager.getTransaction().enlistResource(new XAResourceWrapper(a));
        // 1.5 s gives the 1 s timeout a 500 ms margin to fire before the commit.
        Thread.sleep(1500);
        assertTrue(TMService.isTxTimeout());
        try {
            ut.commit();
            fail("a timed out transaction must not commit");
        } catch (SystemRollbackException expected) {
        }
        assertEquals(Arrays.asList("start", "end", "rollback"), a.calls);
        assertEquals(timeouts + 1, JTAStatisticsProvider.getActiveTimeoutCount().getCount());
        assertEquals(rolledback + 1, JTAStatisticsProvider.getRolledbackCount().getCount());
        assertEquals(Status.STATUS_NO_TRANSACTION, ut.getStatus());
    }

    @Test
    public void anImportedTransactionCommittedBeforePrepareIsStillRolledBack() throws Exception {
        TestResourceManager a = TestResourceManager.get("imported-a");
        // Acts as an outside coordinator, importing a transaction by Xid through the manager's own
        // XAResource.
        TMXAResource terminator = TMXAResource.getTMXAResource();
        Xid xid = new XidImpl(new byte[] {7, 7}, new byte[] {1}, 4711);
        terminator.begin(xid, 0);
        TransactionManagerImpl.txManager.getTransaction().enlistResource(new XAResourceWrapper(a));
        terminator.end(xid, XAResource.TMSUCCESS);
        try {
            // A two-phase commit of an unprepared branch must be refused with XAER_PROTO and leave
            // the transaction in place, so that the rollback below still reaches resource a.
            terminator.commit(xid, false);
            fail("a two-phase commit needs a prepare first");
        } catch (XAException expected) {
            assertEquals(XAException.XAER_PROTO, expected.errorCode);
        }
        terminator.rollback(xid);
        assertEquals(Arrays.asList("start", "end", "rollback"), a.calls);
    }

    @Test
    public void noNestedTransactions() throws Exception {
        UserTransaction ut = new UserTransactionImpl();
        ut.begin();
        try {
            ut.begin();
            fail("nested transactions are not supported");
        } catch (javax.transaction.NotSupportedException expected) {
        } finally {
            ut.rollback();
        }
        // After the rollback in the finally the thread has no transaction, so commit is expected
        // to throw IllegalStateException.
        try {
            ut.commit();
            fail("commit without a transaction");
        } catch (IllegalStateException expected) {
        }
    }
}
