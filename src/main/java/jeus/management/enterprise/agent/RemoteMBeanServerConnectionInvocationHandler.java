package jeus.management.enterprise.agent;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXServiceURL;

import jeus.management.remote.jeusmp.JeusMPConnector;

/**
 * Carries the calls of an MBeanServerConnectionWrapper to the remote MBean server. When a call
 * fails with an IOException the connector is opened again and the call is made once more, unless
 * retrying has been switched off.
 */
public class RemoteMBeanServerConnectionInvocationHandler implements InvocationHandler {
	private static volatile boolean retryMode = true;

	private final JMXServiceURL url;
	private final Map<String, ?> environment;
	private JMXConnector connector;
	private MBeanServerConnection connection;

	RemoteMBeanServerConnectionInvocationHandler(JMXServiceURL url, Map<String, ?> environment) throws IOException {
		this.url = url;
		this.environment = environment;
		connect();
	}

	/** Whether a failed call is made again on a new connection. */
	public static void changeRetryMode(boolean retry) {
		retryMode = retry;
	}

	private synchronized MBeanServerConnection connect() throws IOException {
		connector = new JeusMPConnector(url);
		connector.connect(environment);
		connection = connector.getMBeanServerConnection();
		return connection;
	}

	private synchronized void close() throws IOException {
		if (connector != null) {
			connector.close();
			connector = null;
			connection = null;
		}
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method.getDeclaringClass() == Object.class) {
			if (method.getName().equals("equals")) {
				return Boolean.valueOf(proxy == args[0]);
			} else if (method.getName().equals("hashCode")) {
				return Integer.valueOf(System.identityHashCode(proxy));
			}
			return "MBeanServerConnection[" + url + "]";
		}
		if (method.getName().equals("close") && method.getParameterTypes().length == 0) {
			close();
			return null;
		}
		MBeanServerConnection current;
		synchronized (this) {
			current = connection != null ? connection : connect();
		}
		try {
			return method.invoke(current, args);
		} catch (InvocationTargetException e) {
			if (!(e.getCause() instanceof IOException) || !retryMode) {
				throw e.getCause();
			}
		}
		synchronized (this) {
			if (connection == current) {
				try {
					close();
				} catch (IOException e) {
					// the old connector is gone already
				}
				current = connect();
			} else {
				current = connection != null ? connection : connect();
			}
		}
		try {
			return method.invoke(current, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
