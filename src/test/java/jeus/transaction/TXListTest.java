/*
 * Checks the transaction listing command against a running transaction manager. It leaves one
 * transaction in doubt and keeps a second one active, runs the command for the container and
 * parses its output. It then runs the command for a container that does not exist. The JMX manager
 * and the container's server MBean are set up before the transaction manager starts, and the
 * @After shutdown lets each test start its own manager on a fresh temporary log.
 */
package jeus.transaction;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.transaction.HeuristicMixedException;
import javax.transaction.xa.XAException;

import jeus.management.JMXManager;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.management.j2ee.J2EEServer;
import jeus.server.enginecontainer.EngineContainer;
import jeus.transaction.resources.XAResourceWrapper;
import jeus.util.console.Group;
import jeus.util.console.command.TXListCommand;

import org.junit.After;
import org.junit.Test;

/**
 * jeusadmin's txlist reads the transactions of a container from the JTA resource MBean that the
 * transaction manager registers: the one in flight, and the one a resource left in doubt.
 */
public class TXListTest {
    static {
        if (System.getProperty("jeus.category") == null)
            System.setProperty("jeus.category", "0");
    }

    @After
    public void stopTransactionManager() {
        // Runs after each test, so that the next startTM does not find a manager already up.
        TMService.shutdown();
    }

    @Test
    public void txlistShowsTheInflightAndInDoubtTransactions() throws Throwable {
        // The listing is read through the management server, so JMX and the server MBean of
        // container "node1_tx" are created before startTM.
        JMXManager.init(null, "node1", true);
        EngineContainer.containerName = "node1_tx";
        EngineContainer.serverMBean = (J2EEServer) J2EEServer.createMBean("node1_tx", null, null);
        TransactionManagerTest.startTM(Files.createTempDirectory("tmlog").toFile());
        TestResourceManager a = TestResourceManager.get("list-a"), b = TestResourceManager.get("list-b");
        // Both resources prepare, and then list-b's commit fails with XAER_RMFAIL, so the first
        // transaction ends in HeuristicMixedException with a commit decision still pending for
        // list-b.
        b.commitError = XAException.XAER_RMFAIL;
        TransactionManagerImpl tm = TransactionManagerImpl.txManager;
        tm.begin();
        tm.getTransaction().enlistResource(new XAResourceWrapper(a));
        tm.getTransaction().enlistResource(new XAResourceWrapper(b));
        try {
            tm.commit();
        } catch (HeuristicMixedException expected) {
        }
        // This second transaction stays active while the command runs, which gives the in-flight
        // part its "status:" line; the finally rolls it back.
        tm.begin();
        tm.getTransaction().enlistResource(new XAResourceWrapper(a));
        try {
            Group group = new Group("jeusadmin Commands", "jeusadmin");
            group.setUtility(MEJBUtility.getMEJBUtility());
            group.setNodeName("node1");
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            TXListCommand command = new TXListCommand();
            command.consume(new String[] {"-con", "node1_tx"});
            command.run(new PrintStream(text, true));
            String shown = text.toString();
            // length == 2 requires the in-doubt header to appear exactly once: the active
            // transaction must come before it and the decision after it. The resource is matched
            // by b's toString, "rm-list-b".
            String[] sections = shown.split("\\* in-doubt transaction information \\*");
            assertTrue(shown, sections.length == 2 && sections[0].contains("status:") && sections[1].contains("decision:commit")
                    && shown.contains("name:" + b + "    failcount:"));

            text.reset();
            // A new command is built for the second container rather than reusing the one already
            // consumed.
            command = new TXListCommand();
            command.consume(new String[] {"-con", "node1_nothing"});
            command.run(new PrintStream(text, true));
            assertTrue(text.toString(), text.toString().contains("[node1_nothing] container is downed or not created."));
        } finally {
            tm.rollback();
        }
    }
}
