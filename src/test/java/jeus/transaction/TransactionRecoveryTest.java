/*
 * Checks the in-doubt path from start to finish. In each test the second resource fails its commit
 * after both resources have prepared, and the commit throws HeuristicMixedException. One test
 * checks what the manager lists and then completes the branch by restarting the manager on the
 * same log. One runs a RecoveryThread directly for the resource. One reads the log back with the
 * offline dump tool. Each test starts its own manager, and @After shuts it down.
 */
package jeus.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.transaction.HeuristicMixedException;
import javax.transaction.Transaction;
import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

import jeus.server.enginecontainer.EngineContainer;
import jeus.transaction.info.IncompletedTransactionInfo;
import jeus.transaction.info.XAResourceInfo;
import jeus.transaction.logging.HowlLogManager;
import jeus.transaction.resources.XAResourceWrapper;

import org.junit.After;
import org.junit.Test;

/**
 * A commit decision that one resource could not carry out is kept in the transaction log, listed
 * as in doubt, and carried out by the recovery after the transaction manager restarts.
 */
public class TransactionRecoveryTest {
    static {
        if (System.getProperty("jeus.category") == null)
            System.setProperty("jeus.category", "0");
    }

    @After
    public void stopTransactionManager() {
        TMService.shutdown();
    }

    @Test
    public void inDoubtBranchIsCommittedAfterRestart() throws Exception {
        File logDir = Files.createTempDirectory("tmlog").toFile();
        TransactionManagerTest.startTM(logDir);
        TestResourceManager a = TestResourceManager.get("rec-a"), b = TestResourceManager.get("rec-b");
        // The factory lets recovery reopen rec-b by name: openConnection returns the same per-name
        // TestResourceManager, whose prepared list survives the restart.
        TMService.registerDataSource(new TestResourceManager.Factory("rec-b"), "rec-b");
        b.commitError = XAException.XAER_RMFAIL;

        TransactionManagerImpl tm = TransactionManagerImpl.txManager;
        tm.begin();
        Transaction tx = tm.getTransaction();
        tx.enlistResource(new XAResourceWrapper(a));
        tx.enlistResource(new XAResourceWrapper(b));
        try {
            tm.commit();
            fail("the commit cannot complete while rec-b fails");
        } catch (HeuristicMixedException expected) {
        }
        // a committed, but b still holds its prepared Xid; that Xid is kept to confirm that the
        // restart commits this same branch.
        assertEquals(1, a.committed.size());
        assertEquals(1, b.prepared.size());
        Xid inDoubt = b.prepared.get(0);

        IncompletedTransactionInfo[] indoubt = TMServer.getIncompletedTransactionInfos();
        assertEquals(1, indoubt.length);
        // Every prepare succeeded, so the logged decision is commit even though b has not carried
        // it out.
        assertEquals("commit", indoubt[0].getDecision());
        XAResourceInfo retrying = null;
        // b is matched by its toString, "rm-rec-b"; if no entry matches, retrying stays null and
        // the assert below fails with a NullPointerException.
        for (XAResourceInfo info : TMServer.getRetryingXAResourceInfos())
            if (info.getName().equals(b.toString()))
                retrying = info;
        assertEquals("commit", retrying.getStatus());

        // the transaction manager goes down; rec-b comes back before it restarts
        TMServer.shutdown();
        // This must happen before startTM, because startTM waits for the recovery that commits b's
        // branch.
        b.commitError = 0;
        TransactionManagerTest.startTM(logDir);

        // Exactly one commit, of the in-doubt Xid, and nothing left prepared.
        assertEquals(1, b.committed.size());
        assertTrue(b.committed.contains(inDoubt));
        assertTrue(b.prepared.isEmpty());
    }

    @Test
    public void resyncCompletesTheInDoubtBranch() throws Exception {
        TransactionManagerTest.startTM(Files.createTempDirectory("tmlog").toFile());
        TestResourceManager a = TestResourceManager.get("resync-a"), b = TestResourceManager.get("resync-b");
        // A different error code than in the restart test, with the same heuristic outcome
        // expected.
        b.commitError = XAException.XAER_RMERR;
        TransactionManagerImpl tm = TransactionManagerImpl.txManager;
        tm.begin();
        tm.getTransaction().enlistResource(new XAResourceWrapper(a));
        tm.getTransaction().enlistResource(new XAResourceWrapper(b));
        try {
            tm.commit();
            fail("the commit cannot complete while resync-b fails");
        } catch (HeuristicMixedException expected) {
        }

        // what the console's resync of the resource does once it works again
        b.commitError = 0;
        // run is called on this thread rather than started, so its result is in place for the
        // checks below.
        new RecoveryThread(new TestResourceManager.Factory("resync-b")).run();
        assertEquals(1, b.committed.size());
        assertTrue(b.prepared.isEmpty());
    }

    /** The log dump tool (HowlLogManager main) shows what the restart would recover. */
    @Test(timeout = 60000)
    public void logDumpShowsTheInDoubtTransactionAndItsResource() throws Exception {
        // The container name becomes part of the log file name that the dump tool looks for.
        EngineContainer.containerName = "node1_dump";
        // The manager is given logDir/current as its log location, so that afterwards the whole
        // path can be renamed to the name the tool expects.
        File logDir = Files.createTempDirectory("tmlog").toFile(), log = new File(logDir, "current");
        TransactionManagerTest.startTM(log);
        TestResourceManager a = TestResourceManager.get("dump-a"), b = TestResourceManager.get("dump-b");
        TMService.registerDataSource(new TestResourceManager.Factory("dump-b"), "dump-b");
        b.commitError = XAException.XAER_RMFAIL;
        TransactionManagerImpl tm = TransactionManagerImpl.txManager;
        tm.begin();
        tm.getTransaction().enlistResource(new XAResourceWrapper(a));
        tm.getTransaction().enlistResource(new XAResourceWrapper(b));
        try {
            tm.commit();
            fail("the commit cannot complete while dump-b fails");
        } catch (HeuristicMixedException expected) {
        }
        // Read before shutdown, because it makes up the rest of the file name below, e.g.
        // "_node1_dump_LOCATION_" followed by this string.
        String location = TMServer.getTMInfo().getLocationString();
        TMServer.shutdown();

        // where the container's log lies when howl.log.FileDirectory is not set
        assertTrue(log.renameTo(new File(logDir, "_node1_dump_LOCATION_" + location)));
        // Without the property, the tool is pointed at logDir and the container name instead of
        // the old log path.
        System.clearProperty("howl.log.FileDirectory");
        PrintStream out = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // The tool prints to System.out, so the output is captured and restored in the finally
        // even if main throws.
        System.setOut(new PrintStream(text, true));
        try {
            HowlLogManager.main(new String[] {logDir.getPath(), "node1_dump"});
        } finally {
            System.setOut(out);
        }
        String shown = text.toString();
        // The dump must show the reconnectable resource, one incomplete transaction and its commit
        // decision.
        assertTrue(shown, shown.contains("Reference[0] : dump-b") && shown.contains("Incomplete transaction, length : 1")
                && shown.contains("decision for the tx : ACTIVE/COMMIT"));
    }
}
