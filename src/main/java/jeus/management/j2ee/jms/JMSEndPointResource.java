/*
 * Abstract MBean base for a JMS message endpoint, such as a consumer. The constructor stores the
 * target and calls setEntpointStats so the subclass installs its statistics object; getstats calls
 * the subclass refresh and then returns that object. The time and count getters create each
 * statistic on first use under a lock on that object. Setters record the destination, durability
 * and related MBean names for the matching getters.
 */
package jeus.management.j2ee.jms;

import javax.management.ObjectName;
import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.Stats;
import javax.management.j2ee.statistics.TimeStatistic;

import jeus.jms.common.jms.destination.DestinationImpl;
import jeus.jms.common.jms.destination.QueueImpl;
import jeus.management.j2ee.J2EEResource;
import jeus.management.j2ee.statistics.JMSEndpointStatsImpl;

/** MBean Implementation Class for a JMSEndPointResource */
public abstract class JMSEndPointResource extends J2EEResource implements JMSEndPointResourceMBean {
	/**
	 * Typed as Object so that each subclass decides which target type it accepts;
	 * JMSConsumerResource checks for JMSConsumer.
	 */
	protected Object target = null;
	/**
	 * Set only through setEntpointStats; if a subclass leaves it null, the statistic getters
	 * return null.
	 */
	protected JMSEndpointStatsImpl stats;

	protected DestinationImpl destination;

	protected boolean isDurable;

	protected ObjectName destinationResourceObjectName;
	protected ObjectName durableSubscriberResourceObjectName;
	/**
	 * Only setDestination writes this flag, and only ever sets it to true. It starts as false, so
	 * an endpoint with no queue destination reports itself as a topic.
	 */
	protected boolean isQueue;

	public JMSEndPointResource(String _type, ObjectName parent, Object _target) {
		super(_type, parent);
		target = _target;
		// Runs before the subclass constructor body, so overrides must not rely on subclass fields
		// that are set there.
		setEntpointStats();
	}

	protected abstract void setEntpointStats();
	protected abstract void refresh();

	protected void postStart() { }
	protected void preStart() { }
	protected void postStop() { }
	protected void preStop() { }

	public Stats getstats() {
		refresh();
		return stats;
	}

	public javax.management.j2ee.statistics.TimeStatistic getSendTime() {
		TimeStatistic stat = null;
		if(stats == null) return null;
		stat = stats.getSendTime();
		if (stat != null) return stat;
		// The locked recheck keeps two concurrent callers from both creating the send-time
		// statistic.
		synchronized(stats) {
			stat = stats.getSendTime();
			if (stat != null) return stat;
			return stats.createSendTime();
		}
	}

	public javax.management.j2ee.statistics.CountStatistic getMessageCount() {
		CountStatistic stat = null;
		if(stats == null) return null;
		stat = stats.getMessageCount();
		if (stat != null) return stat;
		synchronized(stats) {
			stat = stats.getMessageCount();
			if (stat != null) return stat;
			return stats.createMessageCount();
		}
	}

	public CountStatistic getExpiredMessageCount() {
        CountStatistic stat = null;
        if (stats == null) {
            return null;
        }
		stat = stats.getExpiredMessageCount();
		if (stat != null) return stat;	
		// Expired and pending counts follow the same create-once pattern, each locking on the
		// shared stats object.
		synchronized (stats) {
			stat = stats.getExpiredMessageCount();
			if (stat != null) return stat;	
			return stats.createExpiredMessageCount();
		}
    }

	public CountStatistic getPendingMessageCount() {
        CountStatistic stat = null;
        if (stats == null) {
            return null;
        }
		stat = stats.getPendingMessageCount();
		if (stat != null) return stat;
		synchronized(stats) {
			stat = stats.getPendingMessageCount();
			if (stat != null) return stat;
			return stats.createPendingMessageCount();
		}
    }

	public TimeStatistic getMessageWaitTime() {
		TimeStatistic stat = null;
		if (stats == null) {
			return null;
		}
		stat = stats.getMessageWaitTime();
		if (stat != null) return stat;	
		synchronized(stats) {
			stat = stats.getMessageWaitTime();
			if (stat != null) return stat;
			return stats.createMessageWaitTime();
		}	
	}

	public long getSendTimeAvg(){
		TimeStatistic sendTime = getSendTime();
		// Integer division of total time by count: a total of 1000 over a count of 4 gives 250,
		// and a total of 10 over 3 gives 3. With no sends the result is 0.
		if(sendTime.getCount() == 0) return 0;
		else return sendTime.getTotalTime() / sendTime.getCount();
	}

	public void setDestination(DestinationImpl destination) {
		this.destination = destination;
		// A QueueImpl destination marks the endpoint as a queue; a null or non-queue destination
		// leaves the flag as it was.
		if(destination != null && destination instanceof QueueImpl)
			this.isQueue = true;
	}

	public void setDurable(boolean b){
		this.isDurable = b;
	}
	public void setDestinationResourceObjectName(ObjectName objectName){
		destinationResourceObjectName = objectName;
	}
	public void setDurableSubscriberResourceObjectName(ObjectName objectName){
		durableSubscriberResourceObjectName = objectName;
	}
	
	public boolean isQueue(){
		return isQueue;
	}

	public boolean isTopic(){
		return !isQueue;
	}
	
	public DestinationImpl getDestination(){
		return destination;
	}
		
	public String getDestinationResourceObjectName(){
		// Object names are returned as strings, or as null when never set.
		return destinationResourceObjectName == null? null : destinationResourceObjectName.toString();
	}
	
	public boolean isDurable(){
		return isDurable;
	}

	public String getDurableSubscriberResourceObjectName(){
		return durableSubscriberResourceObjectName == null? null : durableSubscriberResourceObjectName.toString();
	}
	
}
