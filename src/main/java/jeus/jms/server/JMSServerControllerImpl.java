/*
 * Serves remote management requests by reading live state from the static JMSServer facade and
 * copying it into descriptor objects, or by passing add, remove, shutdown and log-level calls to
 * it unchanged. The server-wide snapshot builds one DestinationDescriptor per destination through
 * getDestinationDescriptor, so a failure there only drops that destination from the snapshot. The
 * per-destination, per-client and durable-subscription lookups log failures under 4021 and rethrow
 * them as RemoteException, while the connection-pool operations always throw. Queue and topic are
 * encoded as 1 and 2 throughout.
 */
package jeus.jms.server;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.jms.Topic;

import jeus.descriptor.jms.ClientDescriptor;
import jeus.descriptor.jms.ConnectionFactoryDescriptor;
import jeus.descriptor.jms.DestinationDescriptor;
import jeus.descriptor.jms.DurableSubscriberDescriptor;
import jeus.descriptor.jms.ServerDescriptor;
import jeus.descriptor.jms.ServerallDescriptor;
import jeus.jdbc.connectionpool.CPInfo;
import jeus.jms.common.destination.JeusDestination;
import jeus.jms.server.manager.DestinationManager;
import jeus.jms.server.manager.DurableTopicSubscriptionManager;
import jeus.jms.server.manager.QueueManager;
import jeus.jms.server.manager.TopicManager;
import jeus.jms.server.manager.TopicSubscriptionManager;
import jeus.server.EngineControllerImpl;
import jeus.tool.common.StatusMonitorValue;
import jeus.util.ErrorMsgManager;

public class JMSServerControllerImpl extends EngineControllerImpl implements JMSServerController {

	public JMSServerControllerImpl() throws RemoteException {
		super();
	}

	public void down() throws RemoteException {
		JMSServer.down();
	}

    /**
     * Builds the fullest snapshot: unlike getServerDescriptor it embeds complete destination and
     * connection factory descriptors plus thread details rather than names only.
     */
    public ServerallDescriptor getServerallDescriptor() throws RemoteException {
        try {
            ServerallDescriptor descriptor = new ServerallDescriptor();
            descriptor.initArrayList();
            descriptor.setClients(JMSServer.getMaxPeakClients());
            // Only elements that are JMSClientEntry instances become ClientDescriptors; any other
            // element is skipped, though the client count set just above still includes it.
            Object[] clientEntry = JMSServer.getJMSClientEntry();
            descriptor.setClients(clientEntry.length);
            for (int i = 0; i < clientEntry.length; i++) {
                ClientDescriptor client = new ClientDescriptor();
                Object tempObj = clientEntry[i];
                if (tempObj instanceof JMSClientEntry) {
                    JMSClientEntry entry = (JMSClientEntry) clientEntry[i];
                    client.setPort(entry.getPort());
                    client.setHostAddress(entry.getHostAddress());
                    client.setClientNumber(entry.getEntryID());
                    descriptor.addClientDescriptor(client);
                }
            }
            descriptor.setAllThreads(JMSServer.getCurrentThreadNumber());
            descriptor.setRunningThreads(JMSServer.getRunningThreads());

            descriptor.setThreadInfo(JMSServer.getThreadInfo());

            // Memory figures are a heap reading taken at call time; used heap follows as total
            // minus free, so 512 MB total with 200 MB free means 312 MB in use.
            Runtime runtime = Runtime.getRuntime();
            descriptor.setTotalMemory(runtime.totalMemory());
            descriptor.setFreeMemory(runtime.freeMemory());

            DestinationDescriptor destDesc = null;
            Enumeration dests = JMSServer.getDestinations();
            while (dests.hasMoreElements()) {
                JeusDestination destination = (JeusDestination) dests.nextElement();
                // Each destination is described by the same method remote callers use; if it
                // throws, for instance because the manager lookup finds nothing, that destination
                // is left out and the remaining ones are still reported.
                try {
                    destDesc = getDestinationDescriptor(destination.getLocalName());
                    descriptor.addDestinationDescriptor(destDesc);
                } catch (Exception ex) {
                }
            }
            ArrayList cfs = JMSServer.getConnectionFactory();
            for (int i = 0; i < cfs.size(); i++) {
                // An element that fails the cast is skipped rather than failing the snapshot.
                try {
                    descriptor.addConnectionFactoryDescriptor((ConnectionFactoryDescriptor)cfs.get(i));
                } catch (Exception ex) {}
            }
            DurableSubscriberDescriptor durable;
            // Durable entries here carry only name, client ID and message count;
            // getDestinationDescriptor also fills in selector, activity and receive mode.
            ArrayList durables = JMSServer.getDurableSubscriptionList();
            for (int i = 0; i < durables.size(); i++) {
                durable = new DurableSubscriberDescriptor();
                DurableTopicSubscriptionManager manager = (DurableTopicSubscriptionManager) durables.get(i);
                durable.setName(manager.getDurableName());
                durable.setClientID(manager.getClientID());
                durable.setMessageNumber(manager.getMessageNumber());
                descriptor.addDurableSubscriberDescriptor(durable);
            }

            descriptor.setLoggerDescriptor(JMSServer.getLoggerDescriptor());
            return descriptor;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RemoteException(e.getMessage(), e);
        }
    }


	/**
	 * Lighter snapshot: destinations and connection factories appear by name only and no thread
	 * info is set; clients, memory, durable subscriptions and the logger are filled as in
	 * getServerallDescriptor.
	 */
	public ServerDescriptor getServerDescriptor() throws RemoteException {
		try {
			ServerDescriptor descriptor = new ServerDescriptor();
			descriptor.initArrayList();
			descriptor.setClients(JMSServer.getMaxPeakClients());
			Object[] clientEntry = JMSServer.getJMSClientEntry();
			descriptor.setClients(clientEntry.length);
			for (int i = 0; i < clientEntry.length; i++) {
				ClientDescriptor client = new ClientDescriptor();
				Object tempObj = clientEntry[i];
				if (tempObj instanceof JMSClientEntry) {
					JMSClientEntry entry = (JMSClientEntry)clientEntry[i];
					client.setPort(entry.getPort());
					client.setHostAddress(entry.getHostAddress());
					client.setClientNumber(entry.getEntryID());
					descriptor.addClientDescriptor(client);
				}
			}
			descriptor.setAllThreads(JMSServer.getCurrentThreadNumber());
			descriptor.setRunningThreads(JMSServer.getRunningThreads());

			Runtime runtime = Runtime.getRuntime();
			descriptor.setTotalMemory(runtime.totalMemory());
			descriptor.setFreeMemory(runtime.freeMemory());

			Enumeration dests = JMSServer.getDestinations();
			while (dests.hasMoreElements()) {
				JeusDestination destination = (JeusDestination) dests.nextElement();
				descriptor.addDestinationName(destination.getLocalName());
			}

			// Every element is cast with no per-item catch, so one element that is not a
			// ConnectionFactoryDescriptor fails the whole call.
			ArrayList temp = JMSServer.getConnectionFactory();
			for (int i = 0; i < temp.size(); i++)
			descriptor.addConnectionFactoryName(((ConnectionFactoryDescriptor)temp.get(i)).getName());

			DurableSubscriberDescriptor durable;
			ArrayList durables = JMSServer.getDurableSubscriptionList();
			for (int i = 0; i < durables.size(); i++) {
				durable = new DurableSubscriberDescriptor();
				DurableTopicSubscriptionManager manager = (DurableTopicSubscriptionManager)durables.get(i);
				durable.setName(manager.getDurableName());
				durable.setClientID(manager.getClientID());
				durable.setMessageNumber(manager.getMessageNumber());
				descriptor.addDurableSubscriberDescriptor(durable);
			}

			descriptor.setLoggerDescriptor(JMSServer.getLoggerDescriptor());
			return descriptor;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException(e.getMessage(), e);
		}
	}

	/**
	 * Looks up the destination's manager by local name and reports its JNDI export name, type,
	 * message count, durable subscriptions for topics, and attached consumers.
	 */
	public DestinationDescriptor getDestinationDescriptor(String name) throws RemoteException {
		try {
			DestinationManager manager = JMSServer.getDestinationManager(name);
			// This 4020 exception is thrown inside the try, so the Throwable handler below catches
			// it and the caller receives a 4022 RemoteException with the 4020 one as its cause.
			if (manager == null) throw new RemoteException(ErrorMsgManager.getLocalizedString(
                4020, new String[]{name}));

			JeusDestination dest = manager.getDestination();

			DestinationDescriptor descriptor = new DestinationDescriptor();
			descriptor.initArrayList();
			descriptor.setName(name);
			descriptor.setJNDIName(dest.getExportName());


			{
				// 1 = queue, 2 = topic
				int type = 1; 
				// Type is chosen from the destination object, not the manager: a javax.jms.Topic
				// gives 2, anything else 1, and the manager is then cast to QueueManager or
				// TopicManager to match, so a mismatch throws ClassCastException and surfaces as
				// 4022.
				if (dest instanceof Topic) type = 2;
				descriptor.setType(type);
				int temp=0;
				if (type == 1) {
					QueueManager qMgr = (QueueManager) manager;
					qMgr.dumpStatus();
                    temp = qMgr.getRemainingMessages();
                    descriptor.setMessageNumber(temp);
				} else {
					((TopicManager)manager).dumpStatus();

					DurableTopicSubscriptionManager subManager;
					DurableSubscriberDescriptor durable;
					ArrayList durables = ((TopicManager)manager).getDurableSubscriptionManager();
                    // A topic's message count is the manager's pending count narrowed from long to
                    // int.
                    descriptor.setMessageNumber((int) manager.getPendingMessageCount());

					for (int i = 0; i < durables.size(); i++) {
						durable = new DurableSubscriberDescriptor();
						subManager = (DurableTopicSubscriptionManager)durables.get(i);
						String clientID = subManager.getClientID();
						durable.setClientID(clientID);
						// Client ID activity is read from the subscription manager here, whereas
						// getClientDescriptor asks JMSServer.isClientIDActive.
						durable.setClientIDActivity(subManager.isClientIDActivity());
						durable.setName(subManager.getDurableName());
						durable.setDestinationName(name);
						durable.setSelector(subManager.getSelector());
						durable.setMessageNumber(subManager.getMessageNumber());
						durable.setReceiveMode(subManager.isSynchronousReceive());
						durable.setActivity(subManager.isActive());
						descriptor.addDurableDescriptor(durable);
					}
				}
				ClientDescriptor client;
				List receivers = manager.getJMSConsumers();
				for (int i = 0; i < receivers.size(); i++) {
					client = new ClientDescriptor();
					// Every consumer must have a client entry. Otherwise
					// the failure surfaces as RemoteException 4022.
					AbstractConsumer subscriber = (AbstractConsumer)receivers.get(i);
					JMSClientEntry entry = subscriber.getEntry();
					client.setPort(entry.getPort());
					client.setHostAddress(entry.getHostAddress());
					client.setClientNumber(entry.getEntryID());
		
					// Each consumer becomes its own receiver entry, so a client with two consumers
					// on this destination appears twice.
					client.setSyncReceive(subscriber.isSynchronousReceive());
					descriptor.addReceiverDescriptor(client);
				}
			}
			return descriptor;
		} catch (Throwable ex) {
			ex.printStackTrace();
			JMSServer.log(4021, ex, 1);
			// The thrown message uses 4022 while the log uses 4021; the original Throwable, Errors
			// included, is kept as the cause.
			throw new RemoteException(ErrorMsgManager.getLocalizedString(4022), ex);
		}
	}

	/**
	 * Builds one durable subscription's full descriptor from the manager found by topic, client ID
	 * and name; the name field comes from the argument rather than from the manager.
	 */
	public DurableSubscriberDescriptor getDurableSubscriberDescriptor(String topicName, String clientID, String name) throws RemoteException {
		try {
			DurableSubscriberDescriptor durableDescriptor = new DurableSubscriberDescriptor();
			DurableTopicSubscriptionManager manager = JMSServer.getDurableSubscriptionManager(topicName, clientID, name);
			// If the lookup yields null, this first call throws NullPointerException, which the
			// handler below turns into a 4021 RemoteException.
			durableDescriptor.setClientID(manager.getClientID());
			durableDescriptor.setClientIDActivity(manager.isClientIDActivity());
			durableDescriptor.setName(name);
			durableDescriptor.setDestinationName(manager.getDestinationName());
			durableDescriptor.setSelector(manager.getSelector());
			durableDescriptor.setMessageNumber(manager.getMessageNumber());
			durableDescriptor.setReceiveMode(manager.isSynchronousReceive());
			durableDescriptor.setActivity(manager.isActive());
			return durableDescriptor;
		} catch (Throwable ex) {
			ex.printStackTrace();
			JMSServer.log(4021, ex, 1);
			throw new RemoteException(ErrorMsgManager.getLocalizedString(4021), ex);
		}
	}

	/**
	 * Describes one client by entry number, with one destination entry per consumer it owns and a
	 * durable entry for each durable topic consumer.
	 */
	public ClientDescriptor getClientDescriptor(long clientNumber) throws RemoteException {
		try {
			// The number is narrowed to int for the lookup, so it must fit in int range; larger
			// values wrap before the search.
			JMSClientEntry clientEntry = JMSServer.getJMSClientEntry((int)clientNumber);
			// As in getDestinationDescriptor, this 4023 exception is caught by the handler below
			// and replaced by a 4022 RemoteException that carries it as cause.
			if (clientEntry == null) throw new RemoteException(ErrorMsgManager.getLocalizedString(
                4023, new String[]{(new Long(clientNumber)).toString()}));
			ClientDescriptor descriptor = new ClientDescriptor();
			descriptor.setPort(clientEntry.getPort());
			descriptor.setHostAddress(clientEntry.getHostAddress());
			descriptor.setClientNumber(clientNumber);

			ArrayList consumers = clientEntry.getJMSConsumers();
			DestinationDescriptor dest = null;
			if (!consumers.isEmpty()) {
                // Each consumer gets its own DestinationDescriptor holding its type, name and
                // sync flag.
				AbstractConsumer consumer;
				for (int i = 0; i < consumers.size(); i++) {
					consumer = (AbstractConsumer)consumers.get(i);
					dest = new DestinationDescriptor();
					descriptor.addDestinationDescriptor(dest);
					// 1 = queue, 2 = topic
					int type = 1;
					// Kind comes from the subscription manager's class: a TopicSubscriptionManager
					// instance gives 2, anything else 1.
					if ((consumer.getSubscriptionManager() instanceof TopicSubscriptionManager)) type = 2;
					dest.setType(type);
					dest.setName(consumer.getSubscriptionManager().getDestinationName());
					dest.setSyncReceive(consumer.isSynchronousReceive());
										// Only topic consumers whose manager reports durable get a
										// durable entry, and the cast requires that manager to be
										// a DurableTopicSubscriptionManager; a client with one
										// queue consumer and one durable topic consumer yields two
										// destination entries and one durable entry.
										if ((type == 2) && (consumer.getSubscriptionManager().isDurable())) {
						DurableTopicSubscriptionManager manager = (DurableTopicSubscriptionManager) consumer.getSubscriptionManager();
						DurableSubscriberDescriptor durableDescriptor = new DurableSubscriberDescriptor();
						durableDescriptor.setClientID(manager.getClientID());
						durableDescriptor.setClientIDActivity(JMSServer.isClientIDActive(manager.getClientID()));
						durableDescriptor.setName(manager.getDurableName());
						durableDescriptor.setDestinationName(consumer.getSubscriptionManager().getDestinationName());
						durableDescriptor.setSelector(manager.getSelector());
						durableDescriptor.setMessageNumber(manager.getMessageNumber());
						durableDescriptor.setReceiveMode(manager.isSynchronousReceive());
						durableDescriptor.setActivity(manager.isActive());
						descriptor.addDurableSubscriberDescriptor(durableDescriptor);
					}
				}
			}
			return descriptor;
		} catch (Throwable ex) {
			ex.printStackTrace();
			JMSServer.log(4021, ex, 1);
			throw new RemoteException(ErrorMsgManager.getLocalizedString(4022), ex);
		}
	}

	/**
	 * Returns whatever JMSServer holds for the factory name, or throws 4024 naming it when there
	 * is none; nothing is logged or wrapped here.
	 */
	public ConnectionFactoryDescriptor getConnectionFactoryDescriptor(String name) throws RemoteException {
		ConnectionFactoryDescriptor descriptor = JMSServer.getConnectionFactoryDescriptor(name);
		if (descriptor != null)	return descriptor;
		throw new RemoteException(ErrorMsgManager.getLocalizedString(4024, new String[]{name}));
	}

	/**
	 * The connection-pool operations are not served by this controller: each of these five methods
	 * throws a RemoteException with message 4025 whatever its argument.
	 */
	public CPInfo[] getCPInfo() throws RemoteException {
		throw new RemoteException(ErrorMsgManager.getLocalizedString(4025));
	}

	public void enableCP(String cpname) throws RemoteException {
		throw new RemoteException(ErrorMsgManager.getLocalizedString(4025));
	}

	public void disableCP(String cpname) throws RemoteException {
		throw new RemoteException(ErrorMsgManager.getLocalizedString(4025));
	}

	public void shrinkCP(String cpname) throws RemoteException {
		throw new RemoteException(ErrorMsgManager.getLocalizedString(4025));
	}

	public void destroyCP(String cpname) throws RemoteException {
		throw new RemoteException(ErrorMsgManager.getLocalizedString(4025));
	}

	/**
	 * The add and remove calls pass their arguments straight to JMSServer; this controller adds no
	 * checks or translation of its own.
	 */
	public void addConnectionFactory(int destinationType, String clientID, String factoryName, String jndiName, int maxThreadNumber) throws RemoteException {
		JMSServer.addConnectionFactory(destinationType, clientID,  factoryName, jndiName, maxThreadNumber);
	}

	public void removeConnectionFactory(String factoryName, String jndiName) throws RemoteException {
		JMSServer.removeConnectionFactory(factoryName, jndiName);
	}

	public void addDestination(int destinationType, String destinationName, String jndiName) throws RemoteException {
		JMSServer.addDestination(destinationType, destinationName, jndiName);
	}

	public void removeDestination(String destinationName, String jndiName) throws RemoteException {
		JMSServer.removeDestination(destinationName, jndiName);
	}

	/**
	 * The status and threshold calls declare no RemoteException and forward directly to JMSServer.
	 */
	public StatusMonitorValue getStatus() {
		return JMSServer.getStatus();
	}

	public void updateThreshold() {
		JMSServer.updateThreshold();
	}

	/**
	 * Any Throwable from setting the level is discarded, so the caller gets no indication whether
	 * the new level took effect.
	 */
	public void setLog(int level) throws RemoteException {
		try {
			JMSServer.setErrorLog(level);
		} catch (Throwable th) {
		}
	}
}
