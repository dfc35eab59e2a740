/*
 * Checks that the JdbcManager singleton keeps each thread's transaction apart. The latches fix the
 * order: first begins and releases begun, second begins and finishes, otherBegun is released, and
 * first commits. Only the connection begun by first may record a commit.
 */
package jeus.webservices.uddi.client.util;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

/**
 * The transactions of the UDDI explorer's shared JDBC manager.
 */
public class JdbcManagerTest {
	/**
	 * Names of the connections whose commit was called, in call order.
	 */
	private final List<String> commits = new ArrayList<String>();

	private Connection connection(final String name) {
		return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Connection.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("commit"))
							commits.add(name);
						// getAutoCommit answers true, and every other call returns null.
						return method.getName().equals("getAutoCommit") ? Boolean.TRUE : null;
					}
				});
	}

	/**
	 * The timeout ends the test if a latch is never released. For example, if first throws before
	 * begun.countDown, the main thread would otherwise wait forever.
	 */
	@Test(timeout = 10000)
	public void eachRequestCommitsItsOwnTransaction() throws Exception {
		final JdbcManager jm = JdbcManager.getInstance();
		final CountDownLatch begun = new CountDownLatch(1), otherBegun = new CountDownLatch(1);
		Thread first = new Thread() {
			public void run() {
				try {
					jm.beginTrans(connection("first"));
					begun.countDown();
					otherBegun.await();
					jm.commit();
				} catch (Exception e) {
					// An exception here only ends the worker thread and does not fail the test
					// directly. A failure in first shows up as an empty commits list.
					throw new RuntimeException(e);
				}
			}
		};
		first.start();
		begun.await();
		// a second request begins its transaction before the first commits
		Thread second = new Thread() {
			public void run() {
				try {
					jm.beginTrans(connection("second"));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		second.start();
		second.join();
		otherBegun.countDown();
		first.join();
		// Exactly one commit, made on first's connection. A commit reaching the connection begun
		// by second would show up as [second].
		assertEquals("[first]", commits.toString());
	}
}
