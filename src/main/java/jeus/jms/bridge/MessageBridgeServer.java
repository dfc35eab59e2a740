package jeus.jms.bridge;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import jeus.descriptor.bind.JeusMainDescriptorJB;
import jeus.jms.common.logger.JMSLogger;
import jeus.util.JeusException;
import jeus.util.logging.JeusLogger;
import jeus.xml.binding.jeusDD.ResourceType;

/**
 * Forwards messages from one JMS destination to another, typically between this server's broker
 * and another provider bound in JNDI (see jeus.jms.wrapper). The bridges are the message-bridge
 * resource of JEUSMain.xml, which MessageBridgeService starts once the node has booted: a list
 * separated by ';' of
 * <pre>  source-factory/source-destination -&gt; target-factory/target-destination</pre>
 * where each name is a JNDI name. Each bridge receives in a transacted session and commits the
 * receipt only after the message has been sent on, so a failed send leaves it at the source.
 */
public class MessageBridgeServer {
	private static final MessageBridgeServer instance = new MessageBridgeServer();

	private static final JeusLogger logger = JMSLogger.getLogger(MessageBridgeServer.class);

	private final List bridges = new ArrayList();

	public static MessageBridgeServer getInstance() {
		return instance;
	}

	/**
	 * Starts the bridges of the server's configuration.
	 */
	public synchronized void start() throws JeusException {
		ResourceType resource = JeusMainDescriptorJB.getLocalJeusMainDescriptor().getJeusSystem().getResource();
		start(resource == null ? null : resource.getMessageBridge());
	}

	/**
	 * Starts the bridges of the given definition; bridges already running are stopped first.
	 */
	public synchronized void start(String definition) throws JeusException {
		stop();
		if (definition == null)
			return;
		try {
			// the naming of the server unless the process names another
			Hashtable env = new Hashtable();
			if (System.getProperty(Context.INITIAL_CONTEXT_FACTORY) == null)
				env.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
			Context context = new InitialContext(env);
			try {
				for (StringTokenizer st = new StringTokenizer(definition, ";"); st.hasMoreTokens();) {
					String line = st.nextToken().trim();
					if (line.length() > 0)
						bridges.add(new Bridge(context, line));
				}
			} finally {
				try {
					context.close();
				} catch (NamingException ignore) {
				}
			}
			for (Iterator it = bridges.iterator(); it.hasNext();)
				((Bridge) it.next()).start();
		} catch (Exception e) {
			stop();
			throw new JeusException("failed to start message bridge " + definition, e);
		}
	}

	public synchronized void stop() {
		for (Iterator it = bridges.iterator(); it.hasNext();)
			((Bridge) it.next()).stop();
		bridges.clear();
	}

	public synchronized int getBridgeCount() {
		return bridges.size();
	}

	/**
	 * One forwarding route.
	 */
	private static class Bridge implements MessageListener {
		private final String name;
		private final Connection source;
		private final Connection target;
		private final Session sourceSession;
		private final MessageProducer producer;

		Bridge(Context context, String line) throws NamingException, JMSException {
			name = line;
			int arrow = line.indexOf("->");
			if (arrow < 0)
				throw new IllegalArgumentException("a message bridge needs 'source -> target': " + line);
			String[] from = split(line.substring(0, arrow));
			String[] to = split(line.substring(arrow + 2));

			source = ((ConnectionFactory) context.lookup(from[0])).createConnection();
			try {
				target = ((ConnectionFactory) context.lookup(to[0])).createConnection();
			} catch (Exception e) {
				source.close();
				throw e;
			}
			try {
				sourceSession = source.createSession(true, Session.SESSION_TRANSACTED);
				Session targetSession = target.createSession(false, Session.AUTO_ACKNOWLEDGE);
				producer = targetSession.createProducer((Destination) context.lookup(to[1]));
				MessageConsumer consumer = sourceSession.createConsumer((Destination) context.lookup(from[1]));
				consumer.setMessageListener(this);
			} catch (Exception e) {
				close(source);
				close(target);
				throw e;
			}
		}

		private static String[] split(String end) {
			String text = end.trim();
			int slash = text.lastIndexOf('/');
			if (slash <= 0 || slash == text.length() - 1)
				throw new IllegalArgumentException("a bridge end needs 'factory/destination': " + text);
			return new String[] { text.substring(0, slash).trim(), text.substring(slash + 1).trim() };
		}

		void start() throws JMSException {
			target.start();
			source.start();
		}

		public void onMessage(Message message) {
			try {
				producer.send(message, message.getJMSDeliveryMode(), message.getJMSPriority(),
						message.getJMSExpiration() == 0 ? 0 : Math.max(1, message.getJMSExpiration() - System.currentTimeMillis()));
				sourceSession.commit();
			} catch (JMSException e) {
				logger.log(java.util.logging.Level.WARNING, "[MessageBridgeServer] failed to forward a message on " + name, e);
				try {
					sourceSession.rollback();
				} catch (JMSException ignore) {
				}
			}
		}

		void stop() {
			close(source);
			close(target);
		}

		private static void close(Connection connection) {
			try {
				connection.close();
			} catch (JMSException e) {
				// already closed or broken
			}
		}

		public String toString() {
			return name;
		}
	}
}
