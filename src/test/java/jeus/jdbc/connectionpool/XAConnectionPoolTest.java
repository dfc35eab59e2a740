/*
 * Tests XA and local-XA pools built with ConnectionPoolTest's helpers, against the transaction
 * manager started in a temporary directory before any test runs. pool binds a pool of the given
 * type and makes sure its table t exists. count reads the row count through a fresh connection
 * from the same pool. Transactions are begun, committed and rolled back directly on
 * TransactionManagerImpl.txManager.
 */
package jeus.jdbc.connectionpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.Context;
import javax.sql.DataSource;

import jeus.jdbc.datasource.DBDSBindInfo;
import jeus.transaction.TMService;
import jeus.transaction.TransactionManagerImpl;
import jeus.transaction.TransactionManagerTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * XA and local XA pools: their connections take part in the transaction of the thread and go back
 * to the pool when it ends.
 */
public class XAConnectionPoolTest {
	static {
		// The static block sets jeus.category to "0" before the class's setup runs, and leaves it
		// alone if it is already set.
		if (System.getProperty("jeus.category") == null)
			System.setProperty("jeus.category", "0");
	}

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, MemoryContextFactory.class.getName());
		// The transaction manager must run before any XA pool takes part in a transaction. It is
		// shut down after all tests.
		TransactionManagerTest.startTM(Files.createTempDirectory("jdbctm").toFile());
	}

	@AfterClass
	public static void stop() {
		TMService.shutdown();
	}

	private static DataSource pool(String name, int type) throws Exception {
		// The database name comes from the export name, so "jdbc/xa" uses the database jdbc_xa.
		DBDSBindInfo info = ConnectionPoolTest.config(name, name.replace('/', '_'));
		info.setDataSourceType(type);
		DataSource ds = ConnectionPoolTest.bindAndLookup(info);
		Connection con = ds.getConnection();
		con.createStatement().execute("create table if not exists t(v int)");
		// Only the XA pool's connection commits the create explicitly. The local XA pool's
		// connection is left to the auto-commit that config sets.
		if (type == DBDSBindInfo.XADS)
			con.commit();
		con.close();
		return ds;
	}

	private static int count(DataSource ds) throws SQLException {
		Connection con = ds.getConnection();
		try {
			ResultSet rs = con.createStatement().executeQuery("select count(*) from t");
			rs.next();
			return rs.getInt(1);
		} finally {
			con.close();
		}
	}

	@Test
	public void xaConnectionCommitsAndRollsBackWithTheTransaction() throws Exception {
		DataSource ds = pool("jdbc/xa", DBDSBindInfo.XADS);
		TransactionManagerImpl tm = TransactionManagerImpl.txManager;

		// H2 rolls back the work of an XA connection closed before the transaction ends, so the
		// connections here are closed after it
		tm.begin();
		Connection con = ds.getConnection();
		con.createStatement().executeUpdate("insert into t values (1)");
		tm.commit();
		con.close();
		// The committed insert is visible through a new connection, giving one row.
		assertEquals(1, count(ds));

		tm.begin();
		con = ds.getConnection();
		con.createStatement().executeUpdate("insert into t values (2)");
		tm.rollback();
		con.close();
		// The rolled-back insert leaves the count at one, and both of the pool's connections are
		// idle again.
		assertEquals(1, count(ds));
		assertEquals(2, ((ConnectionPool) ds).getCPInfo().getIdle());
	}

	@Test
	public void localXaPoolKeepsOneConnectionForTheTransaction() throws Exception {
		DataSource ds = pool("jdbc/localxa", DBDSBindInfo.LOCALXADS);
		TransactionManagerImpl tm = TransactionManagerImpl.txManager;

		tm.begin();
		// Within one transaction, the local XA pool hands back the same handle after close. Both
		// inserts therefore share one connection and commit together, giving two rows.
		Connection first = ds.getConnection();
		first.createStatement().executeUpdate("insert into t values (1)");
		first.close();
		Connection second = ds.getConnection();
		assertSame(first, second);
		second.createStatement().executeUpdate("insert into t values (2)");
		second.close();
		tm.commit();

		assertEquals(2, count(ds));
		assertEquals(2, ((ConnectionPool) ds).getCPInfo().getIdle());
	}
}
