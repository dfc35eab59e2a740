/*
 * Checks JeusPooledConnection over a helper PooledConnection and a physical Connection that are
 * both dynamic proxies recording every method name they are called with. Closing the logical
 * connection twice must fire exactly one connectionClosed event whose source is the pooled
 * connection, and must never close the physical connection.
 */
package jeus.jdbc.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

import org.junit.Test;

public class JeusCacheConnectionTest {
	/**
	 * Answers getConnection with result, int methods with 0, boolean methods with false and others
	 * with null, so no database driver is needed.
	 */
	private static Object proxy(Class<?> type, final List<String> calls, final Object result) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] args) {
				calls.add(m.getName());
				if (m.getName().equals("getConnection"))
					return result;
				if (m.getReturnType() == int.class)
					return 0;
				return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
			}
		});
	}

	@Test
	public void closingALogicalConnectionGivesThePooledConnectionBack() throws Exception {
		List<String> physical = new ArrayList<String>();
		Connection con = (Connection) proxy(Connection.class, physical, null);
		PooledConnection helper = (PooledConnection) proxy(PooledConnection.class, new ArrayList<String>(), con);
		JeusPooledConnection pooled = new JeusPooledConnection(helper, 5);
		final List<ConnectionEvent> closed = new ArrayList<ConnectionEvent>();
		pooled.addConnectionEventListener(new ConnectionEventListener() {
			public void connectionClosed(ConnectionEvent event) {
				closed.add(event);
			}

			public void connectionErrorOccurred(ConnectionEvent event) {
			}
		});

		Connection logical = pooled.getConnection();
		logical.close();
		// The second close must not fire another event.
		logical.close();

		assertEquals(1, closed.size());
		assertTrue(closed.get(0).getSource() == pooled);
		assertTrue(logical.isClosed());
		assertTrue(!physical.contains("close"));
	}
}
