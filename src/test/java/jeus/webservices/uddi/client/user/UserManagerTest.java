/*
 * Binds a fake DataSource at java:comp/env/jdbc/uddiDB through an in-memory JNDI factory. Its
 * connection throws SQLException from getAutoCommit and returns null for everything else. The test
 * checks that both registerUser and removeUser return FAIL_UNEXPECTED_RESULT rather than reporting
 * success.
 */
package jeus.webservices.uddi.client.user;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.Test;

/**
 * The user manager of the UDDI explorer on a database that cannot start a transaction.
 */
public class UserManagerTest {

	@Test
	public void failedTransactionIsNotReportedAsSuccess() throws Exception {
		// Selects the initial-context factory that new InitialContext() uses for the bind below.
		System.setProperty("java.naming.factory.initial", "jeus.jdbc.connectionpool.MemoryContextFactory");
		final Connection connection = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {Connection.class}, new InvocationHandler() {
					// Every Connection method other than getAutoCommit returns null, so one with a
					// primitive return type would throw NullPointerException on unboxing.
					public Object invoke(Object proxy, Method method, Object[] args) throws SQLException {
						if (method.getName().equals("getAutoCommit")) {
							throw new SQLException("database is down");
						}
						return null;
					}
				});
		new InitialContext().bind("java:comp/env/jdbc/uddiDB", Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {DataSource.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						// Both getConnection overloads return the same failing connection.
						return method.getName().equals("getConnection") ? connection : null;
					}
				}));
		User user = new User("alice", "secret", "Alice", "alice@example.com");

		// Each call gets its own UserManager, so the second result does not depend on state left
		// by the first.
		assertEquals(UserManager.FAIL_UNEXPECTED_RESULT, new UserManager(user).registerUser());
		assertEquals(UserManager.FAIL_UNEXPECTED_RESULT, new UserManager(user).removeUser());
	}
}
