/*
 * Tests connection pools that are bound through DBDSBinder and looked up through the in-memory
 * naming factory, each against its own named in-memory H2 database. config builds a bind
 * description with min 2, max 3, step 1 and a 300 ms wait, which tests adjust before bindAndLookup
 * binds it and fetches the DataSource back by its export name. Each test then drives connections
 * and reads the pool's size and idle counts from getCPInfo. Most tests end by destroying or
 * removing their pool. XAConnectionPoolTest reuses the static helpers config and bindAndLookup.
 */
package jeus.jdbc.connectionpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;
import javax.sql.PooledConnection;
import javax.transaction.xa.XAResource;

import jeus.descriptor.jeusserver.ConnectorProperty;
import jeus.jdbc.datasource.ClusterDSBindInfo;
import jeus.jdbc.datasource.DBDSBindInfo;
import jeus.jdbc.datasource.DBDSBinder;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The data sources of the server's configuration bound in naming and used by an application,
 * against an embedded database.
 */
public class ConnectionPoolTest {

	@BeforeClass
	public static void naming() {
		// Every InitialContext created after this resolves names in MemoryContextFactory's one
		// shared map, so bindings made by one test stay visible to all later ones.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, MemoryContextFactory.class.getName());
	}

	/**
	 * The database name goes into the URL, so each test gets its own data. DB_CLOSE_DELAY=-1 keeps
	 * an H2 in-memory database alive after its last connection closes, so tables outlive any
	 * single connection.
	 */
	public static DBDSBindInfo config(String exportName, String database) {
		DBDSBindInfo info = new DBDSBindInfo();
		info.setExportName(exportName);
		info.setVendor("others");
		info.setDataSourceClassName("org.h2.jdbcx.JdbcDataSource");
		// The pool is built on a ConnectionPoolDataSource, and XAConnectionPoolTest overrides this
		// type.
		info.setDataSourceType(DBDSBindInfo.CPDS);
		// The tests below rely on these numbers: two connections exist right after binding,
		// requests grow the pool by one up to three, and a fourth request waits 300 ms and then
		// fails.
		info.setMin(2);
		info.setMax(3);
		info.setStep(1);
		info.setWaiting(true);
		info.setWaitingTime(300);
		info.setAutoCommitValue(true);
		// This is a raw Vector of ConnectorProperty, assigned straight to the public properties
		// field. No password property is set, so the pool connects as sa with none.
		Vector props = new Vector();
		props.add(property("URL", "jdbc:h2:mem:" + database + ";DB_CLOSE_DELAY=-1"));
		props.add(property("User", "sa"));
		info.properties = props;
		return info;
	}

	/**
	 * Every property is declared with the type java.lang.String, including the URL.
	 */
	private static ConnectorProperty property(String name, String value) {
		ConnectorProperty p = new ConnectorProperty();
		p.setName(name);
		p.setType("java.lang.String");
		p.setValue(value);
		return p;
	}

	/**
	 * The bind must report true. The lookup goes through the in-memory context, and the first test
	 * shows it yields the very pool object.
	 */
	public static DataSource bindAndLookup(DBDSBindInfo info) throws Exception {
		assertTrue(DBDSBinder.bind(info, true));
		return (DataSource) new InitialContext().lookup(info.getExportName());
	}

	@Test
	public void poolHandsOutConnectionsUpToItsMaximumAndTakesThemBack() throws Exception {
		DataSource ds = bindAndLookup(config("jdbc/pool", "pool"));
		ConnectionPool pool = (ConnectionPool) ds;
		assertSame(pool, new InitialContext().lookup("jdbc/pool"));
		// Right after binding, the pool already holds its minimum of two connections, both idle.
		assertEquals(2, pool.getCPInfo().getSize());
		assertEquals(2, pool.getCPInfo().getIdle());

		Connection c1 = ds.getConnection();
		Connection c2 = ds.getConnection();
		// The third request grows the pool by its step of one, reaching the maximum of three, with
		// none idle.
		Connection c3 = ds.getConnection();
		assertEquals(3, pool.getCPInfo().getSize());
		assertEquals(0, pool.getCPInfo().getIdle());
		ResultSet rs = c3.createStatement().executeQuery("select 41 + 1");
		rs.next();
		assertEquals(42, rs.getInt(1));

		// Because waiting is on, the fourth request blocks for the 300 ms waiting time and then
		// throws WaitTimeoutException. The check accepts anything from 250 ms up, a little below
		// the configured time.
		long start = System.currentTimeMillis();
		try {
			ds.getConnection();
			fail("a fourth connection was handed out beyond the maximum");
		} catch (WaitTimeoutException expected) {
			assertTrue(System.currentTimeMillis() - start >= 250);
		}

		// c1's connection goes back to idle, giving a count of 1, and c4 reuses it, so the size
		// stays at three.
		c1.close();
		assertEquals(1, pool.getCPInfo().getIdle());
		Connection c4 = ds.getConnection();
		c2.close();
		c3.close();
		c4.close();
		assertEquals(3, pool.getCPInfo().getIdle());

		// shrinking closes the idle connections beyond the minimum
		pool.forcedShrink();
		// The shrink takes the size from 3 to the minimum of 2.
		assertEquals(2, pool.getCPInfo().getSize());
		pool.destroy();
	}

	/**
	 * The timeout bounds the polling loop below if the resize never brings the size down.
	 */
	@Test(timeout = 10000)
	public void thePeriodicResizeClosesTheIdleConnectionsBeyondTheMinimum() throws Exception {
		DBDSBindInfo info = config("jdbc/resizing", "resizing");
		info.setResizingPeriod(100);
		ConnectionPool pool = (ConnectionPool) bindAndLookup(info);
		// All three connections are taken, so none is idle while the 300 ms sleep lets the resize
		// run.
		Connection[] cons = { pool.getConnection(), pool.getConnection(), pool.getConnection() };
		Thread.sleep(300);
		// connections in use are never closed by the resize
		assertEquals(3, pool.getCPInfo().getSize());
		for (Connection con : cons)
			con.close();
		// Once the handles are closed, the test polls until the resize brings the size down to the
		// minimum of 2.
		while (pool.getCPInfo().getSize() > 2)
			Thread.sleep(20);
		assertEquals(2, pool.getCPInfo().getIdle());
		pool.destroy();
	}

	@Test
	public void aPoolWithoutPeriodicResizingIsDestroyedWithItsIdleConnections() throws Exception {
		DBDSBindInfo info = config("jdbc/unresized", "unresized");
		// A resizing period of 0 gives a pool with no periodic resize. Destroying it must still
		// close its two idle connections.
		info.setResizingPeriod(0);
		ConnectionPool pool = (ConnectionPool) bindAndLookup(info);
		assertEquals(2, pool.getCPInfo().getIdle());
		pool.destroy();
		// After destroy, no connection is idle and a request fails with SQLException.
		assertEquals(0, pool.getCPInfo().getIdle());
		try {
			pool.getConnection();
			fail("a destroyed pool handed out a connection");
		} catch (SQLException expected) {
		}
	}

	@Test
	public void statementsOfAStatementCachingPoolKeepTheirOptionsAndResults() throws Exception {
		DBDSBindInfo info = config("jdbc/cached", "cached");
		// Statement caching is on for this pool. The same SQL is then prepared twice with
		// different key options, and each statement must behave by its own option.
		info.setStmtCachingSize(10);
		DataSource ds = bindAndLookup(info);
		Connection con = ds.getConnection();
		try {
			con.createStatement().execute("create table keyed(id int auto_increment primary key, v int)");
			String insert = "insert into keyed(v) values (?)";
			PreparedStatement ps = con.prepareStatement(insert, Statement.NO_GENERATED_KEYS);
			ps.setInt(1, 5);
			// execute returns false for a statement that yields an update count.
			assertFalse(ps.execute());
			// an update has no result set
			assertNull(ps.getResultSet());
			ps.close();

			// the same statement with column 2 (= NO_GENERATED_KEYS) as its key column
			ps = con.prepareStatement(insert, new int[] { 2 });
			ps.setInt(1, 7);
			ps.executeUpdate();
			// The key column is index 2, which is v, so the key read back is 7, the inserted
			// value, rather than the generated id. A statement reused from the NO_GENERATED_KEYS
			// prepare would not return these keys.
			ResultSet keys = ps.getGeneratedKeys();
			assertTrue(keys.next());
			assertEquals(7, keys.getInt(1));
			ps.close();
		} finally {
			con.close();
		}
		((ConnectionPool) ds).destroy();
	}

	@Test(timeout = 10000)
	public void thePeriodicCheckReplacesTheConnectionsThatFailIt() throws Exception {
		// This direct connection creates the database and its probe table before the pool binds,
		// so the check query passes at first. It stays open until the end of the test.
		Connection db = DriverManager.getConnection("jdbc:h2:mem:probed;DB_CLOSE_DELAY=-1", "sa", "");
		db.createStatement().execute("create table probe(v int)");
		DBDSBindInfo info = config("jdbc/probed", "probed");
		info.setCheckQuery("select * from probe");
		info.setCheckQueryPeriod(50);
		ConnectionPool pool = (ConnectionPool) bindAndLookup(info);
		// Once the table is dropped, every periodic check fails, and the pool reconnects the
		// failing connections.
		db.createStatement().execute("drop table probe");
		// A reconnect count of 6 means the two connections were replaced over several check
		// rounds. The test timeout ends the wait if that never happens.
		while (pool.getReconnectCountStatistic().getCount() < 6)
			Thread.sleep(20);
		// each failed connection gives way to a new one: the pool keeps its size
		assertEquals(2, pool.getCPInfo().getSize());
		pool.destroy();
		db.close();
	}

	@Test
	public void aPoolThatGetsNoConnectionFailsItsLookupWithThePoolsError() throws Exception {
		// H2 creates the database on this first connection, with sa's password set to "right".
		Connection db = DriverManager.getConnection("jdbc:h2:mem:locked;DB_CLOSE_DELAY=-1", "sa", "right");
		// the configuration's password is wrong (none)
		assertTrue(DBDSBinder.bind(config("jdbc/locked", "locked"), true));
		try {
			new InitialContext().lookup("jdbc/locked");
			fail("a pool without connections was looked up");
		} catch (Exception e) {
			// The loop walks the cause chain down to the first ConnectionPoolException, or to the
			// deepest cause if there is none, and requires that its message names the pool.
			Throwable t = e;
			while (!(t instanceof ConnectionPoolException) && t.getCause() != null)
				t = t.getCause();
			assertTrue(String.valueOf(t), t.getMessage().contains("failed to initialize the connection pool jdbc/locked"));
		}
		db.close();
	}

	@Test
	public void disabledPoolRefusesConnectionsUntilEnabled() throws Exception {
		DataSource ds = bindAndLookup(config("jdbc/toggle", "toggle"));
		// The manager disables the pool by its export name, and the DataSource held earlier then
		// refuses with JeusSQLException until enableCP.
		ConnectionPoolManager.disableCP("jdbc/toggle");
		try {
			ds.getConnection();
			fail("a disabled pool handed out a connection");
		} catch (JeusSQLException expected) {
		}
		ConnectionPoolManager.enableCP("jdbc/toggle");
		ds.getConnection().close();
		// This pool is cleaned up through the manager rather than through destroy.
		ConnectionPoolManager.removeConnectionPool("jdbc/toggle");
	}

	@Test
	public void brokenCheckQueryFailsTheConnectionAndDiscardsIt() throws Exception {
		DBDSBindInfo info = config("jdbc/checked", "checked");
		// The check query names a table that never exists, so the check run when a connection is
		// handed out always fails.
		info.setCheckQuery("select * from no_such_table");
		DataSource ds = bindAndLookup(info);
		try {
			// The request fails with SQLException instead of handing out the unchecked connection.
			ds.getConnection();
			fail("a connection that failed its check was handed out");
		} catch (SQLException expected) {
		}
		ConnectionPool pool = (ConnectionPool) ds;
		// the failed connection and its one replacement are both discarded; the other idle one stays
		assertEquals(1, pool.getCPInfo().getSize());
		assertEquals(1, pool.getCPInfo().getIdle());
		pool.destroy();
	}

	@Test
	public void updateResizesThePoolAndRejectsBadSizes() throws Exception {
		ConnectionPool pool = (ConnectionPool) bindAndLookup(config("jdbc/resized", "resized"));
		// The sizes are passed as strings under PoolMin and PoolMax. Raising the minimum to 3
		// grows the pool to three idle connections.
		Hashtable props = new Hashtable();
		props.put("PoolMin", "3");
		props.put("PoolMax", "4");
		ConnectionPoolManager.updateCP("jdbc/resized", props);
		assertEquals(3, pool.getCPInfo().getMin());
		assertEquals(3, pool.getCPInfo().getIdle());

		// With PoolMax still at 4, a PoolMin of 5 is rejected by pool.update with
		// ConnectionPoolException, and the minimum stays at 3.
		props.put("PoolMin", "5");
		try {
			pool.update(props);
			fail("a minimum above the maximum was accepted");
		} catch (ConnectionPoolException expected) {
		}
		assertEquals(3, pool.getCPInfo().getMin());
		pool.destroy();
	}

	@Test
	public void clusterDataSourceFailsOverToTheNextPoolAndFailsBack() throws Exception {
		// Both member pools must be bound before the cluster, which names them in this order.
		bindAndLookup(config("jdbc/first", "first"));
		bindAndLookup(config("jdbc/second", "second"));
		ClusterDSBindInfo cluster = new ClusterDSBindInfo();
		cluster.setExportName("jdbc/cluster");
		Vector members = new Vector();
		members.add("jdbc/first");
		members.add("jdbc/second");
		cluster.setDataSourceList(members);
		assertTrue(DBDSBinder.bind(cluster, true));
		DataSource ds = (DataSource) new InitialContext().lookup("jdbc/cluster");

		// H2 reports the database name in upper case, so a connection from "first" answers FIRST.
		assertEquals("FIRST", database(ds));
		// Disabling the first pool sends requests to the second. Enabling it again does not move
		// them back, and only failbackClusterDataSource returns the cluster to the first.
		ConnectionPoolManager.disableCP("jdbc/first");
		assertEquals("SECOND", database(ds));
		ConnectionPoolManager.enableCP("jdbc/first");
		assertEquals("SECOND", database(ds));
		ConnectionPoolManager.failbackClusterDataSource("jdbc/cluster");
		assertEquals("FIRST", database(ds));
	}

	/**
	 * Returns the name of the database behind the connection that ds hands out, and closes that
	 * connection in every case.
	 */
	private static String database(DataSource ds) throws SQLException {
		Connection con = ds.getConnection();
		try {
			ResultSet rs = con.createStatement().executeQuery("select database()");
			rs.next();
			return rs.getString(1);
		} finally {
			con.close();
		}
	}

	@Test
	public void closingAClosedHandleFailsAndLeavesThePooledConnectionAlone() throws Exception {
		final List<PooledConnection> forced = new ArrayList<PooledConnection>();
		// This pool only records the connections passed to forcedConnectionClose, so the test can
		// see whether that method was called.
		ConnectionPool pool = new ConnectionPool() {
			protected void forcedConnectionClose(PooledConnection con, XAResource rsc) {
				forced.add(con);
			}
		};
		// Every boolean method of this proxy returns true, so isClosed reports a closed
		// connection. All other methods return null.
		Connection closed = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Connection.class }, (p, m, a) -> m.getReturnType() == boolean.class ? Boolean.TRUE : null);
		// Int methods of this proxy return 0, and every other method returns null.
		PooledConnection pcon = (PooledConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { PooledConnection.class }, (p, m, a) -> m.getReturnType() == int.class ? 0 : null);
		try {
			new ConnectionHandle(pcon, closed, pool).close();
			fail("closing a closed handle must fail");
		} catch (SQLException expected) {
		}
		// Closing the already closed handle failed, and the pooled connection was not
		// force-closed.
		assertTrue(forced.isEmpty());
	}
}
