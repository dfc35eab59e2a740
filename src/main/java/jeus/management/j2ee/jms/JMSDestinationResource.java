/*
 * Abstract MBean base for a JMS destination, built around its DestinationManager. The destination
 * is read from the manager once, at construction, and supplies the name, export name and type.
 * getstats refreshes the manager before returning the message-count statistics. Durable subscriber
 * names come from tracked child registrations, while consumer names are read live from the
 * manager's consumer list on every call.
 */
package jeus.management.j2ee.jms;

import java.util.ArrayList;
import java.util.Vector;

import javax.management.ObjectName;
import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.Stats;

import jeus.jms.common.jms.destination.DestinationImpl;
import jeus.jms.server.manager.DestinationManager;
import jeus.jms.server.manager.ManagerConnector;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEResource;

/** MBean Implementation Class for a JMSDestinationResource */
public abstract class JMSDestinationResource extends J2EEResource implements JMSDestinationResourceMBean {
	DestinationManager target = null;
	/**
	 * Captured once in the constructor, so later calls return the object obtained then rather than
	 * asking the manager again.
	 */
	DestinationImpl dest = null;

	private JMSDestinationStatsImpl stats = new JMSDestinationStatsImpl();
	public static final String[] emptyStringArray = {};

	public JMSDestinationResource(String _jeusType, Object _target, ObjectName parent) {
		super(_jeusType, parent);
		target = (DestinationManager)_target;
		// The target must be a non-null DestinationManager, because it is cast and then used at
		// once.
		dest = target.getDestination();
	}

	protected void postStart() { }
	protected void preStart() { }
	protected void postStop() { }
	protected void preStop() { }

	public DestinationImpl getDestination(){
		return dest;
	}

	public String getName() {
		return dest.getName();
	}

	public String getExportName() {
		// The export name is the destination's JNDI name.
		return dest.getJNDIName();
	}

	public int getType() {
		return dest.getType();
	}

	public Stats getstats() {
		if(target != null) target.refresh();
		return stats;
	}

	public javax.management.j2ee.statistics.CountStatistic getMessageCount() {
		CountStatistic stat = null;
		if(stats == null) return null;
		stat = stats.getMessageCount();
		if (stat != null) return stat;
		// The locked recheck keeps two concurrent callers from both creating the message-count
		// statistic.
		synchronized(stats) {
			stat = stats.getMessageCount();
			if (stat != null) return stat;
			return stats.createMessageCount();
		}
	}

	/**
	 * Object names of durable-subscriber children, added and removed by addChild and removeChild.
	 */
	public Vector durableSubscriberResourceNameList = new Vector();
	public void addChild(ObjectName pChild) {
		String lType = JMXUtility.getJeusType(pChild);
		if(lType.equals(JMSDurableSubscriberResource.JEUS_TYPE)) {
			durableSubscriberResourceNameList.add(pChild);
		}
		super.addChild(pChild);
	} 
	
	public void removeChild(ObjectName pChild) {
		String lType = JMXUtility.getJeusType(pChild);
		if(lType.equals(JMSDurableSubscriberResource.JEUS_TYPE)) {
			durableSubscriberResourceNameList.remove(pChild);
		}
		super.removeChild(pChild);
	}

	public String[] getJMSConsumerResourceNames() {
		if(target == null) return new String[0];
		ArrayList consumers = target.getJMSConsumers();
		int _size = 0;
		// The size is captured inside the condition; a null list and an empty list both yield an
		// empty array.
		if(consumers == null || (_size = consumers.size()) == 0) return new String[0];
		
		String[] _cons = new String[_size];
		for(int i = 0; i < consumers.size(); i++){
			ManagerConnector managerConnector = (ManagerConnector)consumers.get(i);
			// Each consumer entry is cast to a ManagerConnector, and its MBean object name is
			// reported as a string.
			_cons[i] = managerConnector.getMBeanObjectName().toString();
		}
		return _cons;
	}

	public String[] getJMSDurableSubscriberResourceNames() {
		return JMXUtility.getAsStringArray(durableSubscriberResourceNameList);
	}
}
