/*
 * Before each test, a local naming client is installed and an H2 in-memory data source is bound as
 * jdbc/timerdb, with the manager's data source property naming it. After each test, the property,
 * the naming service and its bindings are torn down. The test writes timers through one manager
 * and reads them back through a second manager on the same database.
 */
package jeus.ejb.timer.persistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.ejb.ScheduleExpression;
import javax.naming.Context;
import javax.naming.InitialContext;

import jeus.ejb.timer.ScheduleExpressionInterpretor;
import jeus.jndi.jns.local.JNDIClientFactory;
import jeus.jndi.jns.local.JNDILocalClient;
import jeus.jndi.jns.local.Service;
import jeus.jndi.jns.server.DirService;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Persistent EJB timers in the timer database (an H2 data source bound in the naming service): a
 * timer stored by one server run is found again, with its schedule and next expiration, by the
 * store of the next run; a cancelled timer is gone.
 */
public class EJBTimerDatabaseManagerTest {
	@Before
	public void bindTimerDatabase() throws Exception {
		// The JNDI client must be installed before the InitialContext below is created.
		JNDIClientFactory.setJNDIClient(JNDILocalClient.getInstance(new Hashtable()));
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
		JdbcDataSource ds = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive while no connection is open,
		// so both manager instances see the same tables.
		ds.setURL("jdbc:h2:mem:ejbtimer;DB_CLOSE_DELAY=-1");
		new InitialContext().rebind("jdbc/timerdb", ds);
		System.setProperty(EJBTimerDatabaseManager.DATASOURCE_PROPERTY, "jdbc/timerdb");
	}

	@After
	public void unbind() {
		System.clearProperty(EJBTimerDatabaseManager.DATASOURCE_PROPERTY);
		// Destroys the naming service and clears its local bindings, so the next test binds into
		// an empty namespace.
		DirService.getDirService().destroy();
		Service.clearLocalBindings();
		JNDIClientFactory.setJNDIClient(null);
		System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
	}

	/**
	 * A persistent handle of module shop on server1 with a fixed timeout method; the user info is
	 * the single byte 7, which is checked after reading back.
	 */
	private static TimerHandleImpl handle(String bean, long next, String schedule) {
		TimerHandleImpl h = new TimerHandleImpl();
		h.setServerName("server1");
		h.setModuleId("shop");
		h.setBeanName(bean);
		h.setFullMethodName("timeout(javax.ejb.Timer)");
		h.setPersistent(true);
		h.setNextExpirationTime(next);
		h.setScheduleExpression(schedule);
		h.setSerializableData(new BunchOfSerializableData(new byte[] { 7 }, null));
		return h;
	}

	@Test
	public void storedTimersSurviveARestartAndCancelledOnesDoNot() throws Exception {
		String everyMinute = new ScheduleExpressionInterpretor(new ScheduleExpression().second("0").minute("*").hour("*"))
				.getScheduleExpressionAsString();
		long next = System.currentTimeMillis() + 60000L;

		// initialize is called before any persist, update or lookup.
		EJBTimerDatabaseManager firstRun = new EJBTimerDatabaseManager(null);
		firstRun.initialize();
		TimerHandleImpl reports = handle("ReportBean", next, everyMinute);
		TimerHandleImpl cleanup = handle("ReportBean", next, null);
		firstRun.persistTimerHandleToDatabase(reports);
		firstRun.persistTimerHandleToDatabase(cleanup);
		assertTrue(reports.isPersistedToDatabase());
		// Each persisted handle gets its own id.
		assertTrue(reports.getId() != cleanup.getId());
		// Moves the stored next expiration one minute later; the read-back must show next + 60000,
		// not next.
		firstRun.updateTimerHandleOnDatabase(reports, new Date(next + 60000L));
		// cleanup is removed, so only reports should remain after the restart.
		firstRun.removeTimerHandleFromDatabase(cleanup);

		// the server starts again: a new store on the same database
		EJBTimerDatabaseManager nextRun = new EJBTimerDatabaseManager(null);
		nextRun.initialize();
		List<TimerHandleImpl> found = nextRun.getTimerHandles("shop", "ReportBean");
		// Exactly one handle: cleanup is gone, and reports appears once despite its update.
		assertEquals(1, found.size());
		TimerHandleImpl again = found.get(0);
		assertEquals(reports.getId(), again.getId());
		assertEquals(next + 60000L, again.getNextExpirationTime());
		assertEquals(everyMinute, again.getScheduleExpression());
		assertEquals("timeout(javax.ejb.Timer)", again.getFullMethodName());
		assertEquals(7, again.getSerializableData().getUserInfo()[0]);
		assertTrue(again.isPersistedToDatabase());
		// Lookup is by module and bean name, so another bean name finds nothing.
		assertEquals(0, nextRun.getTimerHandles("shop", "OtherBean").size());

		// ids go on after the stored ones
		TimerHandleImpl later = handle("ReportBean", next, null);
		nextRun.persistTimerHandleToDatabase(later);
		// The new handle's id must be greater than the stored one, so the restarted store does not
		// reuse it.
		assertTrue(later.getId() > reports.getId());
	}
}
