/*
 * Sets up in-memory JNDI, JMX, an engine container MBean and a transaction manager in one JVM,
 * then binds an XA data source over an in-memory H2 database. It takes a Xid from a transaction
 * this manager committed, opens that branch directly on H2, inserts a row and prepares it, so the
 * database holds it in doubt. The resync command for the pool must end that branch with the
 * inserted row gone. A resync of a name with no pool must fail with a message naming it.
 */
package jeus.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.naming.Context;
import javax.sql.DataSource;
import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.jdbc.connectionpool.ConnectionPoolTest;
import jeus.jdbc.connectionpool.MemoryContextFactory;
import jeus.jdbc.datasource.DBDSBindInfo;
import jeus.management.JMXManager;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.management.j2ee.J2EEServer;
import jeus.server.enginecontainer.EngineContainer;
import jeus.transaction.resources.XAResourceWrapper;
import jeus.util.console.command.TMResyncCommand;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.After;
import org.junit.Test;

/**
 * jeusadmin's resync of an XA data source: the transaction manager completes the branch that the
 * database holds in doubt for one of its transactions (rolled back: the log has no decision for it).
 */
public class TMResyncTest {
    static {
        if (System.getProperty("jeus.category") == null)
            System.setProperty("jeus.category", "0");
    }

    @After
    public void stopTransactionManager() {
        TMService.shutdown();
    }

    @Test(timeout = 60000)
    public void resyncRollsBackTheInDoubtBranchOfAnXaPool() throws Throwable {
        // A JVM-wide property, set before any lookup in this test.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, MemoryContextFactory.class.getName());
        JMXManager.init(null, "node1", true);
        EngineContainer.containerName = "node1_resync";
        // Both the container name and the server MBean are static fields, set before the manager
        // starts.
        EngineContainer.serverMBean = (J2EEServer) J2EEServer.createMBean("node1_resync", null, null);
        TransactionManagerTest.startTM(Files.createTempDirectory("tmlog").toFile());
        DBDSBindInfo info = ConnectionPoolTest.config("jdbc/resync", "resync");
        // An XA pool, the kind the resync in this test works on.
        info.setDataSourceType(DBDSBindInfo.XADS);
        DataSource ds = ConnectionPoolTest.bindAndLookup(info);
        Connection con = ds.getConnection();
        con.createStatement().execute("create table t(v int)");
        // Committed explicitly so the table exists for the separate H2 connection below.
        con.commit();
        con.close();

        // a branch id of a transaction of this manager, left prepared in the database
        TestResourceManager a = TestResourceManager.get("resync-xid");
        // This transaction exists only to obtain a Xid that this manager generated; resource a
        // committed it, so the first entry of its committed list is that Xid.
        TransactionManagerImpl tm = TransactionManagerImpl.txManager;
        tm.begin();
        tm.getTransaction().enlistResource(new XAResourceWrapper(a));
        tm.commit();
        Xid xid = a.committed.get(0);
        JdbcDataSource h2 = new JdbcDataSource();
        // The URL must name the database behind jdbc/resync, since the row count below is read
        // through the pool; DB_CLOSE_DELAY=-1 keeps an H2 in-memory database open between
        // connections.
        h2.setURL("jdbc:h2:mem:resync;DB_CLOSE_DELAY=-1");
        h2.setUser("sa");
        XAConnection held = h2.getXAConnection();
        XAResource branch = held.getXAResource();
        // start, end and prepare without commit or rollback leave the branch prepared, and recover
        // lists exactly that one branch.
        branch.start(xid, XAResource.TMNOFLAGS);
        held.getConnection().createStatement().executeUpdate("insert into t values (7)");
        branch.end(xid, XAResource.TMSUCCESS);
        branch.prepare(xid);
        assertEquals(1, branch.recover(XAResource.TMSTARTRSCAN).length);

        TMResyncCommand command = new TMResyncCommand(MEJBUtility.getMEJBUtility(), null);
        // The arguments are the word sql and the pool's JNDI name.
        command.consume(new String[] {"sql", "jdbc/resync"});
        // The output goes to a buffer that nothing reads.
        command.run(new PrintStream(new ByteArrayOutputStream(), true));
        // Polls rather than checking once, until H2 reports no prepared branch; the test timeout
        // ends the wait if that never happens.
        while (branch.recover(XAResource.TMSTARTRSCAN).length > 0)
            Thread.sleep(100);
        con = ds.getConnection();
        ResultSet rs = con.createStatement().executeQuery("select count(*) from t");
        rs.next();
        // Zero rows means the insert of 7 was rolled back, not committed.
        assertEquals(0, rs.getInt(1));
        con.close();
        held.close();

        // a harmless mistake: a pool that is not bound
        command = new TMResyncCommand(MEJBUtility.getMEJBUtility(), null);
        command.consume(new String[] {"sql", "jdbc/nothere"});
        try {
            command.run(new PrintStream(new ByteArrayOutputStream(), true));
            fail("resync of a pool that is not bound");
        } catch (Exception expected) {
            // The message must name the JNDI name that has no pool.
            assertTrue(expected.getMessage(), expected.getMessage().contains("no connection pool is bound as jdbc/nothere"));
        }
    }
}
