/*
 * Manages JMS destinations and connection factories on a JEUS engine through a remote JMS resource
 * bean proxy. login authenticates in the system domain, points a JNDI environment at the node
 * taken from the engine name, obtains the management helper, then calls init to find the bean.
 * Every other public method uses that bean, so login must finish first. The create, delete and add
 * methods catch any Throwable, print a message and return false, or return true on success.
 */
package jeus.jms.console;

import java.io.IOException;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.management.ObjectName;
import javax.naming.Context;

import jeus.jms.server.mbean.JMSResourceMBean;
import jeus.management.JMXManagerException;
import jeus.management.JMXUtility;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.spi.LoginService;
import jeus.util.IllegalJeusSystemNameException;
import jeus.util.JeusRuntimeException;
import jeus.util.SecurityUtil;
import jeus.util.StringUtil;

public class JMSCommander {
	/**
	 * Suffixes tried in this order; init joins each to the node name, so node "n1" gives
	 * "n1_default" and then "n1_container1".
	 */
	private static final String[] TARGET_CONTAINERS = {
		"default", "container1"
	};

	private String engineName;
	private MEJBUtility utility;
	/**
	 * Set only by init. Before login it is null, so the mutating methods hit a
	 * NullPointerException, which their catch-all turns into a printed message and false.
	 */
	private JMSResourceMBean jmsMbean;

	public JMSCommander(String engineName) {
		this.engineName = engineName;
	}

	public void login(String userName, String passwd)
		throws JMSException, IllegalJeusSystemNameException {

		String host = StringUtil.getNodeNameFromEngineName(engineName);
		// The same node name serves for client security setup here and as the JNDI provider URL
		// below.
		SecurityUtil.installClientSecurity(host);

		try {
			LoginService.login(Subject.makeSubject("SYSTEM_DOMAIN", userName, passwd));
		} catch (ServiceException ex) {
			// Both security exception types are wrapped as a JMSException with the cause linked,
			// so callers catch a single type.
			JMSException e = new JMSException("Security failed");
			e.setLinkedException(ex);
			throw e;
		} catch (jeus.security.base.SecurityException ex) {
			JMSException e = new JMSException("Security failed");
			e.setLinkedException(ex);
			throw e;
		}

		Hashtable env = new Hashtable();
		env.put(Context.PROVIDER_URL, host);
		env.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JEUSContextFactory");

		try {
			utility = MEJBUtility.getMEJBUtility(env);
		} catch (JMXManagerException ex) {
			JMSException e = new JMSException("JMX Exception");
			e.setLinkedException(ex);
			throw e;
		}

		// Must run after utility is assigned, since init queries beans through it; it throws
		// JeusRuntimeException when no resource is found.
		init();
	}

	public void logout()
		throws JMSException {
		try {
			// Ends only the security session; utility and jmsMbean keep their values.
			LoginService.logout();
		} catch (ServiceException ex) {
			JMSException e = new JMSException("Security failed");
			e.setLinkedException(ex);
			throw e;
		} catch (jeus.security.base.SecurityException ex) {
			JMSException e = new JMSException("Security failed");
			e.setLinkedException(ex);
			throw e;
		}
	}

	private void init()
		throws IllegalJeusSystemNameException {
		String hostName = StringUtil.getNodeNameFromEngineName(engineName);

		// One fully qualified container name per suffix, in the same order as TARGET_CONTAINERS.
		String[] target_node_containers = new String[TARGET_CONTAINERS.length];
		for (int i = 0; i < TARGET_CONTAINERS.length; i++) {
			target_node_containers[i] = new StringBuffer()
				.append(hostName)
				.append("_")
				.append(TARGET_CONTAINERS[i])
				.toString();
		}

		// stop searching at the first container that yields a JMS resource proxy
		containerLoop:
		for (int containerIndex = 0; containerIndex < target_node_containers.length; containerIndex++) {
			String containerName = target_node_containers[containerIndex];
			ObjectName[] jmsResources;
			try {
				jmsResources =
					JMXUtility.queryMBean(utility, containerName, "JMSResource", null, engineName, null, null);
			} catch (IOException e) {
				// An IOException for one container only skips to the next; other exceptions
				// propagate out of login.
				continue;
			}

			if (jmsResources != null) {
				for (int i = 0; i < jmsResources.length; i++) {
					ObjectName name = jmsResources[i];
					JMSResourceMBean _jmsMbean = JMXUtility
						.getProxy(utility, name, JMSResourceMBean.class, false);

					// Null proxies are passed over; the first non-null proxy wins and ends the
					// search over all containers.
					if (_jmsMbean != null) {
						jmsMbean = _jmsMbean;
						break containerLoop;
					}
				}
			}
		}

		// Reached when every container failed or returned no usable proxy; the message is printed
		// and then thrown unchecked.
		if (jmsMbean == null) {
			System.out.println("No jms resource found with the name of " + engineName);
			throw new JeusRuntimeException("No jms resource found with the name of " + engineName);
		}
	}

	public boolean createQueue(String queueName, String jndiName) {
		try {
			jmsMbean.addQueueDestination(queueName, jndiName);
			return true;
		} catch (Throwable ex) {
			System.out.println("[JMS] JMSCommander error in createQueue");
			return false;
		}
	}

	public boolean createTopic(String topicName, String jndiName) {
		try {
			jmsMbean.addTopicDestination(topicName, jndiName);
			return true;
		} catch (Throwable ex) {
			System.out.println("[JMS] JMSCommander error in createTopic");
			return false;
		}
	}

	public boolean deleteQueue(String queueName) {
		return deleteDestination(queueName);
	}

	public boolean deleteTopic(String topicName) {
		return deleteDestination(topicName);
	}

	/**
	 * deleteQueue and deleteTopic both land here, so the bean removes by name without telling
	 * queues from topics.
	 */
	public boolean deleteDestination(String destination) {
		try {
			jmsMbean.removeDestination(destination);
			return true;
		} catch (Throwable ex) {
			System.out.println("[JMS] JMSCommander error removing destination " + destination);
			return false;
		}
	}

	public boolean addConnectionFactory(
		String type,
		String name,
		String jndiName,
		int maxThreadNumber,
		String clientID) {
		try {
			// Overloads without a thread count pass -1, and queue factories pass a null clientID.
			jmsMbean.addConnectionFactory(type, name, jndiName, maxThreadNumber, clientID);
			return true;
		} catch (Throwable ex) {
			System.out.println("[JMS] JMSCommander error adding connection factory " + name);
			return false;
		}
	}

	public boolean addQueueConnectionFactory(String factoryName, String jndiName) {
		// The type string "queue" or "topic" selects the factory kind on the bean side.
		return addConnectionFactory("queue", factoryName, jndiName, -1, null);
	}

	public boolean addQueueConnectionFactory(String factoryName, String jndiName, int maxThreads) {
		return addConnectionFactory("queue", factoryName, jndiName, maxThreads, null);
	}

	public boolean addTopicConnectionFactory(String factoryName, String jndiName, String clientID) {
		return addConnectionFactory("topic", factoryName, jndiName, -1, clientID);
	}

	public boolean addTopicConnectionFactory(
		String factoryName,
		String jndiName,
		int maxThreads,
		String clientID) {
		return addConnectionFactory("topic", factoryName, jndiName, maxThreads, clientID);
	}

	public boolean deleteConnectionFactory(String factoryName) {
		try {
			// Failure is reported the same way as the other operations: printed, then false.
			jmsMbean.removeConnectionFactory(factoryName);
			return true;
		} catch (Throwable ex) {
			System.out.println("[JMS] JMSCommander error adding connection factory " + factoryName);
			return false;
		}
	}
}
