/*
 * Carries the identity of one EJB timer and the data needed to rebuild it: where it belongs
 * (domain, cluster, server, application, module, bean, callback method), its serialized payload,
 * its next expiration and its interval or schedule. The fields are set and read through plain
 * accessors, while getTimer turns the handle back into the live timer held by the current timer
 * executor. Equality and hashing use only the id and the persistent flag.
 */
package jeus.ejb.timer.persistent;

import java.io.Serializable;

import javax.ejb.EJBException;
import javax.ejb.NoSuchObjectLocalException;
import javax.ejb.Timer;
import javax.ejb.TimerHandle;

import jeus.ejb.timer.EJBTimerExecutor;
import jeus.ejb.timer.TimerImpl;

/**
 * The serializable identity of a timer and what is needed to make it again: the server, module,
 * bean and callback it belongs to, its next expiration and how the following ones are computed.
 */
public class TimerHandleImpl implements TimerHandle, Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private String domainName;
	private String clusterName;
	private String serverName;
	private String applicationName;
	private String moduleId;
	private String beanName;
	private String fullMethodName;
	private boolean persistent;
	/**
	 * Transient, so a deserialized handle reads false here until setPersisted(true) is called
	 * again.
	 */
	private transient boolean persisted;
	private BunchOfSerializableData serializableData;
	private long nextExpirationTime;
	private long intervalDuration;
	private String scheduleExpression;

	public TimerHandleImpl() {
	}

	public TimerHandleImpl(long id) {
		this.id = id;
	}

	/** The live timer of this handle. */
	public Timer getTimer() throws IllegalStateException, NoSuchObjectLocalException, EJBException {
		// The executor is looked up on each call and no reference to it is kept in the handle's
		// fields.
		EJBTimerExecutor executor = EJBTimerExecutor.currentTimerExecutor();
		if (executor == null)
			throw new NoSuchObjectLocalException("the timer service is not running");
		// The persistent flag picks which of the executor's two timer tables is searched, so the
		// same id may name different timers in each.
		TimerImpl timer = persistent ? executor.getPersistentTimer(id) : executor.getNonpersistentTimer(id);
		// A timer that is found but cancelled is reported with the same exception as one that is
		// missing.
		if (timer == null || timer.isCancelled())
			throw new NoSuchObjectLocalException("no timer " + id + " of " + moduleId + "/" + beanName);
		return timer;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getClusterName() {
		return clusterName;
	}

	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getBeanName() {
		return beanName;
	}

	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	public String getFullMethodName() {
		return fullMethodName;
	}

	public void setFullMethodName(String fullMethodName) {
		this.fullMethodName = fullMethodName;
	}

	public boolean isPersistent() {
		return persistent;
	}

	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	/** Whether the handle is stored in the timer database. */
	public boolean isPersistedToDatabase() {
		return persisted;
	}

	public void setPersisted(boolean persisted) {
		this.persisted = persisted;
	}

	public BunchOfSerializableData getSerializableData() {
		return serializableData;
	}

	public void setSerializableData(BunchOfSerializableData data) {
		this.serializableData = data;
	}

	public long getNextExpirationTime() {
		return nextExpirationTime;
	}

	public void setNextExpirationTime(long time) {
		this.nextExpirationTime = time;
	}

	public long getIntervalDuration() {
		return intervalDuration;
	}

	public void setIntervalDuration(long intervalDuration) {
		this.intervalDuration = intervalDuration;
	}

	public String getScheduleExpression() {
		return scheduleExpression;
	}

	public void setScheduleExpression(String scheduleExpression) {
		this.scheduleExpression = scheduleExpression;
	}

	public int hashCode() {
		// The two 32-bit halves of the id are folded together, then the persistent flag flips the
		// low bit. For example, id 5 and persistent true give 5 ^ 1 = 4.
		return (int) (id ^ (id >>> 32)) ^ (persistent ? 1 : 0);
	}

	/**
	 * Two handles match when id and persistent agree, even if their module, bean or schedule
	 * fields differ; this matches hashCode.
	 */
	public boolean equals(Object o) {
		return o instanceof TimerHandleImpl && ((TimerHandleImpl) o).id == id
				&& ((TimerHandleImpl) o).persistent == persistent;
	}

	public String toString() {
		return "TimerHandle[" + id + " " + moduleId + "/" + beanName + " " + fullMethodName + "]";
	}
}
