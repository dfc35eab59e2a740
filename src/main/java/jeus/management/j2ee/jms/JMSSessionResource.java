/*
 * MBean for one JMS session. It wraps a JMSConnectionConnector and holds a session-level
 * statistics object to which producer and consumer stats are added and from which they are
 * removed. getstats has the connector refresh before it returns that object, and each statistic
 * getter creates its entry on first use. addChild and removeChild also keep a separate list of
 * consumer children for getJMSEndPointConsumerNames. The connection-consumer flag changes only
 * through its setter.
 */
package jeus.management.j2ee.jms;

import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.JMSConsumerStats;
import javax.management.j2ee.statistics.JMSProducerStats;
import javax.management.j2ee.statistics.Stats;
import javax.management.j2ee.statistics.TimeStatistic;

import jeus.jms.server.jms.JMSConnectionConnector;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEResource;
import jeus.management.j2ee.statistics.JMSSessionStatsImpl;
import jeus.management.j2ee.statistics.StatisticImpl;

public class JMSSessionResource extends J2EEResource implements JMSSessionResourceMBean {
	/**
	 * Connector this MBean reports on. It may be null, in which case getstats skips the refresh
	 * and isServerSession answers false.
	 */
	JMSConnectionConnector target = null;
	public static final String JEUS_TYPE = "JMSSessionResource";
	public static final String J2EE_TYPE = "JeusService";
	/**
	 * Ancestor types in order, from the manager down to the owning connection.
	 */
	protected static String[] parentKeyMap = new String[] {
		 "JeusManager",
		 "J2EEServer",
		 "JMSResource",
		 "JMSClientResource",
		 "JMSConnectionResource"
	};
	
	private JMSSessionStatsImpl stats = new JMSSessionStatsImpl();
	/**
	 * ObjectNames of children whose JEUS type is JMSConsumerResource. Vector keeps adds and
	 * removes synchronized when MBean calls overlap.
	 */
	private Vector consumers = new Vector();
	private boolean isConnectionConsumer;

	public static Object createMBean(String mBeanName, ObjectName parent, Object target) throws InstanceAlreadyExistsException {
		JMSSessionResource JMSSessionRscMBean = new JMSSessionResource(target, parent);
		return JMSSessionRscMBean.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE, false);
	}

	public JMSSessionResource(Object _target, ObjectName parent) {
		super(J2EE_TYPE, parent);
		// A target that is not a JMSConnectionConnector fails here with ClassCastException. A null
		// target is accepted.
		target = (JMSConnectionConnector)_target;
	}

	protected void postStart() {
	}
	
	protected void preStart() {
	}

	protected void postStop() {
	}
	
	protected void preStop() {
	}
	
	public void addJMSProducerStats(JMSProducerStats stats) {
		this.stats.addJMSProducerStats(stats);
	}

	public void removeJMSProducerStats(JMSProducerStats stats) {
		this.stats.removeJMSProducerStats(stats);
	}

	public void addJMSConsumerStats(JMSConsumerStats stats) {
		this.stats.addJMSConsumerStats(stats);
	}

	public void removeJMSConsumerStats(JMSConsumerStats stats) {
		this.stats.removeJMSConsumerStats(stats);
	}

	public void setStatistic(StatisticImpl statistic) {
		stats.setStatistic(statistic);
	}

	/**
	 * target을 갱신한 뒤 Session의 통계정보를 반환한다.
	 */
	
	public Stats getstats() {
		// The refresh runs before the return, so the caller gets the stats object after the
		// connector has had its turn. With no target the stats are returned as they stand.
		if (target != null) target.refresh();
		return stats;
	}
    
	public void addChild(ObjectName pChild) {
		String lType = JMXUtility.getJeusType(pChild);
		
		// Only consumer children are tracked here, but every child is still passed to the parent
		// class. Adding the same name twice stores it twice.
		if (lType.equals("JMSConsumerResource")) {
			consumers.add(pChild);
		}
		super.addChild(pChild);
	}
	
	public void removeChild(ObjectName pChild) {
		String lType = JMXUtility.getJeusType(pChild);
		
		if (lType.equals("JMSConsumerResource")) {
			// Vector.remove drops only the first matching entry, so a name added twice stays
			// listed once.
			consumers.remove(pChild);
		}
		super.removeChild(pChild);
	}

	/**
	 * 연결된(생성된) Consumer 리스트를 얻어온다.
	 */
	public String[] getJMSEndPointConsumerNames () {
		// Lists the consumer names currently held, as strings, in the order they were added.
		return JMXUtility.getAsStringArray(consumers);
	}
	
	/**
	 * Double-checked lazy creation. A lock-free read returns an existing statistic. Otherwise the
	 * check is repeated while holding the lock on stats, so two concurrent callers cannot both
	 * create it. The message, pending, expired, wait-time and send-time getters below use the same
	 * pattern.
	 */
	public CountStatistic getDurableSubscriptionCount() {
		CountStatistic stat = null;

		if (stats == null) return null;
		stat = stats.getDurableSubscriptionCount();
		if (stat != null) return stat;

		synchronized (stats) {
			stat = stats.getDurableSubscriptionCount();
			if (stat != null) return stat;
			return stats.createDurableSubscriptionCount();
		}
	}  

	/**
	 * 만기 메시지의 수
	 */
	public CountStatistic getExpiredMessageCount() {
		CountStatistic stat = null;

		if (stats == null) return null;
		stat = stats.getExpiredMessageCount();
		if (stat != null) return stat;

		synchronized (stats) {
			stat = stats.getExpiredMessageCount();
			if (stat != null) return stat;
			return stats.createExpiredMessageCount();
		}
	}  

	/**
	 * Session의 메시지 수
	 */
	public CountStatistic getMessageCount() {
		CountStatistic stat = null;

		if (stats == null) return null;
		stat = stats.getMessageCount();
		if (stat != null) return stat;

		synchronized (stats) {
			stat = stats.getMessageCount();
			if (stat != null) return stat;
			return stats.createMessageCount();
		}
	}
	
	public CountStatistic getPendingMessageCount() {
		CountStatistic stat = null;

		if (stats == null) return null;
		stat = stats.getPendingMessageCount();
		if (stat != null) return stat;

		synchronized (stats) {
			stat = stats.getPendingMessageCount();
			if (stat != null) return stat;
			return stats.createPendingMessageCount();
		}
	}

	/**
	 * 메시지 대기시간 통계
	 */
	public TimeStatistic getMessageWaitTime() {
		TimeStatistic stat = null;

		if (stats == null) return null;
		stat = stats.getMessageWaitTime();
		if (stat != null) return stat;

		synchronized (stats) {
			stat = stats.getMessageWaitTime();
			if (stat != null) return stat;
			return stats.createMessageWaitTime();
		}
	}
	
	public boolean isServerSession() {
		// Without a connector the session is reported as not a server session.
		if (target == null) return false;
		return target.isServerSession();
	}

	/**
	 * Defaults to false until setConnectionConsumer is called.
	 */
	public boolean isConnectionConsumer() {
		return isConnectionConsumer;
	} 

	public void setConnectionConsumer(boolean connectionConsumer) {
		isConnectionConsumer = connectionConsumer;
	}

	public TimeStatistic getSendTime() {
		TimeStatistic stat = null;

		if (stats == null) return null;
		stat = stats.getSendTime();
		if (stat != null) return stat;

		synchronized (stats) {
			stat = stats.getSendTime();
			if (stat != null) return stat;
			return stats.createSendTime();
		}
	}
}
