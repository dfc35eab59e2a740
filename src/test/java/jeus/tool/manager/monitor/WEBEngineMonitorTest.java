package jeus.tool.manager.monitor;

import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Finding the monitors under a web engine by the way the manager's tree asks for them.
 */
public class WEBEngineMonitorTest {

	@Test
	public void unknownContextGroupBesidePoolMonitorsGivesNull() {
		WEBEngineMonitor engine = new WEBEngineMonitor("127.0.0.1", "node1_servlet_engine1");
		engine.childMonitors.add(new DBConnPoolWMonitor("node1_servlet_engine1", "pool1", "0", null));

		assertNull(engine.getAdminMonitor(new HowToGet(4, "node1_servlet_engine1", 401, new String[] { "group1" })));
		assertNull(engine.getAdminMonitor(new HowToGet(4, "node1_servlet_engine1", 402, new String[] { "group1", "ctx1" })));
		assertNull(engine.getAdminMonitor(new HowToGet(4, "node1_servlet_engine1", 404, new String[] { "group1" })));
	}
}
