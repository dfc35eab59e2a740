/*
 * Process-wide static registry of destination managers, kept in two maps. destinations is keyed by
 * local name; it is a TreeMap, so iteration and digests run in name order. indexMap is keyed by
 * entity ID. init must be called first, since creation needs the MBean parent and the destination
 * archive it stores. All map access goes through methods synchronized on the class, and nested
 * calls re-enter the same lock.
 */
package jeus.jms.server.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;

import jeus.jms.common.destination.DestinationIdentity;
import jeus.jms.common.destination.JeusDestination;
import jeus.jms.common.logger.JMSLogger;
import jeus.jms.server.mbean.JMSResource;
import jeus.jms.server.persistent.DestinationArchive;
import jeus.jms.server.persistent.EntityID;
import jeus.util.logging.JeusLogger;

public class DestinationUtil
{
	private static JMSResource parent;
	private static DestinationArchive dmArchive;
	private static Map indexMap = new HashMap();
	private static Map destinations = new TreeMap();
	private final static JeusLogger logger =
		JMSLogger.getLogger(DestinationUtil.class);

	public static void init(JMSResource parent_)
	{
		parent = parent_;
		dmArchive = StorageManager.getDestinationStorage();
	}

	public static DestinationManager getDeadLetterQueue()
	{
		// Returns null when no destination with this name is registered.
		return findLocalDestinationManager("JEUS_JMS_DLQ");
	}

	public synchronized static void removeDestination(String destinationName)
	{
		logger.debug(
			" ---- [DestinationUtil/removeDestination] " + destinationName);

		DestinationManager manager = (DestinationManager)
			destinations.get(destinationName);
		if (manager != null)
		{
			// An unknown name is ignored. The manager is force-shut down and its archived record
			// removed before both map entries are dropped.
			manager.shutdownForced();
			dmArchive.remove(manager.getEntityID());

			destinations.remove(destinationName);
			indexMap.remove(manager.getEntityID());
		}
	}
	
	public synchronized static DestinationManager createDestinationManager(
		JeusDestination destination)
		throws JMSException
	{
		logger.debug(
			" ---- [DestinationUtil/createDestinationManager] " + destination.getLocalName());

		DestinationManager manager = (DestinationManager)
			destinations.get(destination.getLocalName());
		if (manager != null)
		{
			throw new InvalidDestinationException(
				"destination " +
				destination.getLocalName() +
				" is already exists");
		}
		// The new ID is stored on the destination before the factory runs, because the manager's
		// constructor builds its entity ID from it.
		EntityID entityID = dmArchive.createDestinationID();
		destination.setDestinationID(entityID.getReferenceID());
		manager = DestinationFactory.createDestinationManager(destination);
		manager.registerMBean(parent);
		// If MBean registration or relay setup throws, the manager is neither registered nor
		// archived, although its ID was already allocated.
		manager.setupRelay();

		destinations.put(manager.getDestinationName(), manager);
		indexMap.put(manager.getEntityID(), manager);

		// The destination is archived last, only after the manager is registered in both maps.
		dmArchive.write(manager.getEntityID(), destination);
		return manager;
	}

	public synchronized static DestinationManager restoreDestinationManager(
		JeusDestination destination)
		throws JMSException
	{
		// Used for destinations read back from storage. There is no duplicate check, so an
		// existing entry with the same name is replaced, and nothing is written to the archive.
		DestinationManager manager =
			DestinationFactory.createDestinationManager(destination);
		manager.registerMBean(parent);
		manager.setupRelay();

		destinations.put(destination.getLocalName(), manager);
		indexMap.put(manager.getEntityID(), manager);

		return manager;
	}

	public synchronized static DestinationManager findLocalDestinationManager(
		String name)
	{
		return (DestinationManager)destinations.get(name);
	}
	
	public synchronized static TopicManager findLocalTopicManager(
			String name)
	{
		DestinationManager manager = findLocalDestinationManager(name);
		// Returns null both for an unknown name and for a queue, where getLocalTopicManager throws
		// instead.
		if (manager != null && !manager.isQueue())
		{
			return (TopicManager)manager;
		}

		return null;
	}

	public synchronized static DestinationManager getLocalDestinationManager(
		String destName)
		throws InvalidDestinationException
	{
		DestinationManager manager = findLocalDestinationManager(destName);
		if (manager == null)
		{
			throw new InvalidDestinationException(
				"no such destination[" + destName + "]");
		}

		return manager;
	}

	public synchronized static TopicManager getLocalTopicManager(
		String topicName)
		throws InvalidDestinationException
	{
		DestinationManager manager = getLocalDestinationManager(topicName);
		if (manager.isQueue())
		{
			throw new InvalidDestinationException(
					"invalid type(queue) destination");
		}

		return (TopicManager)manager;
	}
	
	public synchronized static QueueManager getLocalQueueManager(
		String queueName)
		throws InvalidDestinationException
	{
		DestinationManager manager = getLocalDestinationManager(queueName);
		if (!manager.isQueue())
		{
			throw new InvalidDestinationException(
					"invalid type(topic) destination");
		}

		return (QueueManager)manager;
	}

	public synchronized static DestinationManager getDestinationManager(
		DestinationIdentity dest)
		throws InvalidDestinationException
	{
		DestinationManager manager = (DestinationManager)
			destinations.get(dest.getLocalName());
		if (manager == null)
		{
			throw new InvalidDestinationException(
					"no such destination["+ dest +"]");
		}

		return manager;
	}
	
	public synchronized static DestinationManager getDestinationManager(
		EntityID destID)
		throws InvalidDestinationException
	{
		// Looked up by entity ID, which must match the key stored at creation or restore.
		DestinationManager manager = 
			(DestinationManager)indexMap.get(destID);
		if (manager == null)
		{
			throw new InvalidDestinationException(
					"no such destination[ID:" + destID + "]");
		}

		return manager;
	}
	
	public synchronized static QueueManager getQueueManager(EntityID destID)
		throws InvalidDestinationException
	{
		DestinationManager manager = getDestinationManager(destID);
		if (!manager.isQueue())
		{
			throw new InvalidDestinationException(
					"invalid type(topic) destination");
		}
		
		return (QueueManager)manager;
	}

	public synchronized static TopicManager getTopicManager(
		DestinationIdentity dest)
		throws InvalidDestinationException
	{
		DestinationManager manager = getDestinationManager(dest);
		if (manager.isQueue())
		{
			throw new InvalidDestinationException(
					"invalid type(queue) destination");
		}

		return (TopicManager)manager;
	}
	
	public synchronized static QueueManager getQueueManager(
		DestinationIdentity dest)
		throws InvalidDestinationException
	{
		DestinationManager manager = getDestinationManager(dest);
		if (!manager.isQueue())
		{
			throw new InvalidDestinationException(
					"invalid type(topic) destination");
		}

		return (QueueManager)manager;
	}
	
	public synchronized static void startDistribution()
	{
		for (Iterator destIt = destinations.values().iterator();
			destIt.hasNext(); )
		{
			DestinationManager manager = (DestinationManager)destIt.next();
			// Each manager skips queuing work if it is already closed.
			manager.startDistribution();
		}
	}

	public synchronized static void shutdown()
	{
		for (Iterator destIt = destinations.values().iterator();
			destIt.hasNext(); )
		{
			DestinationManager manager = (DestinationManager)destIt.next();
			manager.shutdown();
		}

		// The maps are cleared after each manager shuts down, but archived records stay, unlike
		// with removeDestination.
		destinations.clear();
		indexMap.clear();
	}

	public synchronized static List getDigest()
	{
		List result = new ArrayList();
		for (Iterator destIt = destinations.values().iterator();
			destIt.hasNext(); )
		{
			DestinationManager manager = (DestinationManager)destIt.next();
			// Each entry is the manager's toString, which is its managerName.
			result.add(manager.toString());
		}

		return result;
	}

	public synchronized static List getDestinationManagers()
	{
		// Returns a copy, so callers can iterate it without holding the class lock.
		return new ArrayList(destinations.values());
	}
}
