/*
 * Tests J2EE managed-object MBeans in the MBean server that JMXManager.init sets up once for
 * node1. Each test creates its own J2EEDomain MBean as the parent and builds a child on it: a
 * ThreadPool over an executor and statistics, or a JavaMailResource. Alternatively, it drives the
 * domain's own start and stop. It checks object name keys, permission names, attributes read
 * through MEJBUtility and state notifications. Every MBean is destroyed in finally.
 */
package jeus.management.j2ee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.TimeStatistic;
import javax.management.j2ee.statistics.Stats;

import jeus.descriptor.jeusserver.MailSessionDescriptor;
import jeus.management.JMXManager;
import jeus.management.JMXUtility;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.management.j2ee.statistics.TimeStatisticHolder;
import jeus.management.j2ee.thread.ThreadPool;
import jeus.util.ThreadPoolExecutor;

import org.junit.BeforeClass;
import org.junit.Test;

public class J2EEManagedObjectTest {
	@BeforeClass
	public static void initManager() throws Exception {
		JMXManager.init(null, "node1", true);
	}

	@Test
	public void aThreadPoolIsRegisteredUnderItsParentAndReportsItsStatistics() throws Exception {
		J2EEManagedObject domain = J2EEDomain.createMBean("domain1", null, null);
		// The maximum pool size of 4 is what the MaximumPoolSize attribute must report.
		ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 4, 1000, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory());
		Map<String, TimeStatisticHolder> stats = new HashMap<String, TimeStatisticHolder>();
		TimeStatisticHolder running = new TimeStatisticHolder("RunningTime", "millisecond", "task running time");
		// Two samples of 5 and 15 give a count of 2, a maximum of 15 and a total of 20.
		running.addData(5);
		running.addData(15);
		stats.put("RunningTime", running);
		try {
			J2EEManagedObject pool = ThreadPool.createMBean("pool1", domain.getObjectName(), executor, stats);
			ObjectName name = pool.getObjectName();
			assertEquals("pool1", name.getKeyProperty("name"));
			assertEquals("domain1", name.getKeyProperty("J2EEDomain"));
			assertEquals("node1", name.getKeyProperty("JMXManager"));
			// The permission name is "jeus.domain.threadpool." followed by the pool name.
			assertEquals("jeus.domain.threadpool.pool1", pool.getPermissionName());

			// read back through the connection the consoles use
			MEJBUtility connection = MEJBUtility.getMEJBUtility();
			// The query is by J2EE type ThreadPool and name pool1, and the result must include the
			// registered name.
			assertTrue(Arrays.asList(JMXUtility.queryMBean(connection, null, null, "ThreadPool", "pool1", null, null))
					.contains(name));
			assertEquals(Integer.valueOf(4), connection.getAttribute(name, "MaximumPoolSize"));
			TimeStatistic time = (TimeStatistic) ((Stats) connection.getAttribute(name, "stats")).getStatistic("RunningTime");
			assertEquals(2, time.getCount());
			assertEquals(15, time.getMaxTime());
			assertEquals(20, time.getTotalTime());

			pool.destroyMBean();
			// destroyMBean unregisters the pool from the MBean server.
			assertFalse(JMXManager.getMbeanServer().isRegistered(name));
		} finally {
			executor.shutdown();
			domain.destroyMBean();
		}
	}

	@Test
	public void startingAndStoppingMovesThroughTheStatesAndTellsTheListeners() throws Exception {
		J2EEManagedObjectSupport domain = (J2EEManagedObjectSupport) J2EEDomain.createMBean("domain2", null, null);
		final List<String> events = new ArrayList<String>();
		// The listener is registered on the server for the domain's name and records notification
		// types in the order they arrive.
		JMXManager.getMbeanServer().addNotificationListener(domain.getObjectName(), new NotificationListener() {
			public void handleNotification(Notification notification, Object handback) {
				events.add(notification.getType());
			}
		}, null, null);
		try {
			// A new domain is STOPPED until start is called.
			assertEquals(StateManageable.STOPPED, domain.getstate());
			domain.start();
			assertEquals(StateManageable.RUNNING, domain.getstate());
			assertTrue(domain.getstartTime() > 0);
			domain.stop();
			assertEquals(StateManageable.STOPPED, domain.getstate());
			// start sends starting and then running; stop sends stopping and then stopped.
			assertEquals(Arrays.asList("j2ee.state.starting", "j2ee.state.running", "j2ee.state.stopping",
					"j2ee.state.stopped"), events);
		} finally {
			domain.destroyMBean();
		}
	}

	@Test
	public void aMailResourcePermissionNameSeparatesTheTypeFromTheName() throws Exception {
		J2EEManagedObject domain = J2EEDomain.createMBean("domain3", null, null);
		try {
			J2EEManagedObject mail = JavaMailResource.createMBean("mail1", domain.getObjectName(), new MailSessionDescriptor());
			// Unlike the thread pool's lowercase "threadpool", the mail resource puts the type
			// name JavaMailResource between "jeus.domain." and its name.
			assertEquals("jeus.domain.JavaMailResource.mail1", mail.getPermissionName());
			mail.destroyMBean();
		} finally {
			domain.destroyMBean();
		}
	}
}
