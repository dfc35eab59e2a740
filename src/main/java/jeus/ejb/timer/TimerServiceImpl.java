/*
 * Implements the EJB timer service for one bean context, turning each create request into a
 * TimerInformation that the executor captured at construction turns into a TimerImpl. Every create
 * method first runs the context's operation check, then validates its arguments, the timed-object
 * status and the entity-bean rules. It then bundles the bean's timeout method, a copied
 * TimerConfig, an expiration interpreter and the entity primary key where there is one. The older
 * createTimer overloads wrap the Serializable info in a new TimerConfig and delegate to the
 * matching single-action or interval method. Executor failures are logged and surface as
 * EJBException, and getTimers merges the container's persistent and non-persistent timers.
 */
package jeus.ejb.timer;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

import javax.ejb.EJBException;
import javax.ejb.ScheduleExpression;
import javax.ejb.Timer;
import javax.ejb.TimerConfig;
import javax.ejb.TimerService;

import jeus.ejb.BeanContainer;
import jeus.ejb.BeanContext;
import jeus.ejb.bean.context.EntityContextImpl;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB2;
import jeus.util.message.JeusMessage_EJB7;

public class TimerServiceImpl implements TimerService {
	private static final JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.ejb.timer.service");

	/**
	 * Resolved once when this service is built; every later create call uses this same executor
	 * instance.
	 */
	private EJBTimerExecutor timerExecutor = EJBTimerExecutor.currentTimerExecutor();
	private final BeanContext ejbContext;
	private final BeanContainer beanContainer;
	private final String moduleName;
	private final String beanName;

	/**
	 * Module id and bean name are read once here and are only used as arguments to log messages.
	 */
	public TimerServiceImpl(BeanContext ejbContext) {
		this.ejbContext = ejbContext;
		this.beanContainer = ejbContext.getContainer();
		this.moduleName = beanContainer.getModuleId();
		this.beanName = beanContainer.getBeanName();
	}

	public Timer createTimer(long duration, Serializable info) throws IllegalArgumentException, IllegalStateException, EJBException {
		TimerConfig timerConfig = new TimerConfig();
		timerConfig.setInfo(info);

		return createSingleActionTimer(duration, timerConfig);
	}

	public Timer createSingleActionTimer(long duration, TimerConfig timerConfig) throws IllegalArgumentException, IllegalStateException, EJBException {
		// The context's operation check runs before any argument is validated, so a disallowed
		// call fails there even when its arguments are also bad.
		ejbContext.checkOperationsAllowed(1200);

		checkIfRightDuration(duration);
		checkIfTimedObject();
		checkIfEntityBean(timerConfig);

		// Example: a duration of 5000 at current time T gives a first expiration of T+5000; a
		// duration of 0 passes the check and expires at T.
		Date initialExpirationTime = new Date(System.currentTimeMillis() + duration);

		TimerImpl timerImpl;
		// An interval of 0 is the only difference from createIntervalTimer's construction; the
		// config is passed as a new TimerConfig object that shares the caller's info reference.
		TimerInformation timerInfo = new TimerInformation(beanContainer.getTimeoutMethod(), cloneTimerConfig(timerConfig),
				new IntervalDurationInterpretor(0), initialExpirationTime, getEntityPrimaryKey());

		try {
			timerImpl = timerExecutor.createTimer(timerInfo, beanContainer);
		}
		catch (Exception e) {
			logger.log(JeusMessage_EJB2._2404_LEVEL, JeusMessage_EJB2._2404, e);
			// The failure is logged before rethrowing; an EJBException passes through unchanged,
			// while any other exception is wrapped with the same message key and kept as the
			// cause.
			if(e instanceof EJBException)
				throw (EJBException)e;

			throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB2._2404), e);
		}

		// The level guard skips building the argument array when this message would not be logged.
		if (logger.isLoggable(JeusMessage_EJB2._2406_LEVEL)) {
			logger.log(JeusMessage_EJB2._2406_LEVEL, JeusMessage_EJB2._2406,
					new Object[] { moduleName, beanName, getPersistenceParam(timerConfig), String.valueOf(duration), timerImpl });
		}
		
		return timerImpl;
	}

	/**
	 * Builds a separate ScheduleExpression by copying each attribute, so later setter calls on the
	 * caller's object do not change the schedule held by the interpreter.
	 */
	private ScheduleExpression cloneScheduleExpression(ScheduleExpression scheduleEx) {
		ScheduleExpression anotherScheduleEx = new ScheduleExpression();
		anotherScheduleEx.second(scheduleEx.getSecond());
		anotherScheduleEx.minute(scheduleEx.getMinute());
		anotherScheduleEx.hour(scheduleEx.getHour());
		anotherScheduleEx.dayOfWeek(scheduleEx.getDayOfWeek());
		anotherScheduleEx.month(scheduleEx.getMonth());
		anotherScheduleEx.dayOfMonth(scheduleEx.getDayOfMonth());
		anotherScheduleEx.year(scheduleEx.getYear());
		anotherScheduleEx.timezone(scheduleEx.getTimezone());
		anotherScheduleEx.start(scheduleEx.getStart());
		anotherScheduleEx.end(scheduleEx.getEnd());

		return anotherScheduleEx;
	}

	/**
	 * A null config stays null, and code here treats that as persistent; otherwise a new config
	 * carries the same info reference and persistence flag.
	 */
	private TimerConfig cloneTimerConfig(TimerConfig timerConfig) {
		if (timerConfig != null) {
			timerConfig = new TimerConfig(timerConfig.getInfo(), timerConfig.isPersistent());
		}
		return timerConfig;
	}

	public Timer createTimer(long initialDuration, long intervalDuration, Serializable info) throws IllegalArgumentException,
			IllegalStateException, EJBException {
		TimerConfig timerConfig = new TimerConfig();
		timerConfig.setInfo(info);

		return createIntervalTimer(initialDuration, intervalDuration, timerConfig);
	}

	public Timer createIntervalTimer(long initialDuration, long intervalDuration, TimerConfig timerConfig)
			throws IllegalArgumentException, IllegalStateException, EJBException {
		ejbContext.checkOperationsAllowed(1200);

		checkIfRightDuration(initialDuration);
		// Both durations only have to be non-negative. Example: an initial duration of 1000 and an
		// interval of 60000 at time T give a first expiration at T+1000.
		checkIfRightDuration(intervalDuration);
		checkIfTimedObject();
		checkIfEntityBean(timerConfig);

		Date initialExpirationTime = new Date(System.currentTimeMillis() + initialDuration);

		TimerImpl timerImpl;
		TimerInformation timerInfo = new TimerInformation(beanContainer.getTimeoutMethod(), cloneTimerConfig(timerConfig),
				new IntervalDurationInterpretor(intervalDuration), initialExpirationTime, getEntityPrimaryKey());

		try {
			timerImpl = timerExecutor.createTimer(timerInfo, beanContainer);
		}
		catch (Exception e) {
			logger.log(JeusMessage_EJB2._2404_LEVEL, JeusMessage_EJB2._2404, e);

			if(e instanceof EJBException)
				throw (EJBException)e;

			throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB2._2404), e);
		}

		if (logger.isLoggable(JeusMessage_EJB2._2407_LEVEL)) {
			logger.log(JeusMessage_EJB2._2407_LEVEL, JeusMessage_EJB2._2407, new Object[] { moduleName, beanName, getPersistenceParam(timerConfig),
					String.valueOf(initialDuration), String.valueOf(intervalDuration), timerImpl });
		}
		
		return timerImpl;
	}

	public Timer createTimer(Date expiration, Serializable info) throws IllegalArgumentException, IllegalStateException, EJBException {
		TimerConfig timerConfig = new TimerConfig();
		timerConfig.setInfo(info);

		return createSingleActionTimer(expiration, timerConfig);
	}

	public Timer createSingleActionTimer(Date expiration, TimerConfig timerConfig) throws IllegalArgumentException, IllegalStateException,
			EJBException {
		ejbContext.checkOperationsAllowed(1200);

		// Only null and times before the epoch are rejected, so an expiration already in the past
		// is accepted.
		checkIfRightExpiration(expiration);
		checkIfTimedObject();
		checkIfEntityBean(timerConfig);

		TimerImpl timerImpl;
		TimerInformation timerInfo = new TimerInformation(beanContainer.getTimeoutMethod(), cloneTimerConfig(timerConfig),
				new IntervalDurationInterpretor(0), expiration, getEntityPrimaryKey());

		try {
			timerImpl = timerExecutor.createTimer(timerInfo, beanContainer);
		}
		catch (Exception e) {
			logger.log(JeusMessage_EJB2._2404_LEVEL, JeusMessage_EJB2._2404, e);

			if(e instanceof EJBException)
				throw (EJBException)e;

			throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB2._2404), e);
		}

		if(logger.isLoggable(JeusMessage_EJB2._2409_LEVEL)) {
			logger.log(JeusMessage_EJB2._2409_LEVEL, JeusMessage_EJB2._2409, new Object[] { moduleName, beanName,
					getPersistenceParam(timerConfig), expiration, timerImpl });
		}
		
		return timerImpl;
	}

	public Timer createTimer(Date initialExpiration, long intervalDuration, Serializable info) throws IllegalArgumentException,
			IllegalStateException, EJBException {
		TimerConfig timerConfig = new TimerConfig();
		timerConfig.setInfo(info);

		return createIntervalTimer(initialExpiration, intervalDuration, timerConfig);
	}

	public Timer createIntervalTimer(Date initialExpiration, long intervalDuration, TimerConfig timerConfig) throws IllegalArgumentException,
			IllegalStateException, EJBException {
		ejbContext.checkOperationsAllowed(1200);

		checkIfRightExpiration(initialExpiration);
		// The interval gets the same non-negative check as a duration; an interval of 0 is
		// accepted.
		checkIfRightDuration(intervalDuration);
		checkIfTimedObject();
		checkIfEntityBean(timerConfig);

		TimerImpl timerImpl;
		TimerInformation timerInfo = new TimerInformation(beanContainer.getTimeoutMethod(), cloneTimerConfig(timerConfig),
				new IntervalDurationInterpretor(intervalDuration), initialExpiration, getEntityPrimaryKey());

		try {
			timerImpl = timerExecutor.createTimer(timerInfo, beanContainer);
		}
		catch (Exception e) {
			logger.log(JeusMessage_EJB2._2404_LEVEL, JeusMessage_EJB2._2404, e);

			if (e instanceof EJBException)
				throw (EJBException) e;

			throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB2._2404), e);
		}

		if(logger.isLoggable(JeusMessage_EJB2._2410_LEVEL)) {
			logger.log(JeusMessage_EJB2._2410_LEVEL, JeusMessage_EJB2._2410, new Object[] { moduleName, beanName,
					getPersistenceParam(timerConfig), initialExpiration, String.valueOf(intervalDuration), timerImpl });
		}

		return timerImpl;
	}

	public Timer createCalendarTimer(ScheduleExpression schedule) throws IllegalArgumentException, IllegalStateException, EJBException {
		// A freshly constructed TimerConfig is persistent by default in the EJB API and has no
		// info.
		return createCalendarTimer(schedule, new TimerConfig());
	}

	public Timer createCalendarTimer(ScheduleExpression schedule, TimerConfig timerConfig) throws IllegalArgumentException,
			IllegalStateException, EJBException {
		ejbContext.checkOperationsAllowed(1200);

		// The null-schedule check comes before the timed-object check. The entity-bean test is
		// done inline rather than through checkIfEntityBean because calendar timers are refused
		// for entity beans whatever their persistence setting.
		checkIfRightSchedule(schedule);
		checkIfTimedObject();
		// Entity beans always reject calendar timers.
		if (beanContainer.getBeanInfo().isEntityBean()) {
			throw new EJBException("The entity bean does not support calendar timers.");
		}

		// The interpreter receives the copy, not the caller's schedule object.
		ScheduleExpressionInterpretor interpretor = new ScheduleExpressionInterpretor(cloneScheduleExpression(schedule));

		TimerImpl timerImpl;
		// This four-argument constructor takes no initial expiration Date and no entity primary
		// key, unlike the other create methods; its last argument is null.
		TimerInformation timerInfo = new TimerInformation(beanContainer.getTimeoutMethod(), cloneTimerConfig(timerConfig), interpretor, null);

		try {
			timerImpl = timerExecutor.createTimer(timerInfo, beanContainer);
		}
		catch (Exception e) {
			// Calendar failures use a different message key from the other create methods and
			// include the schedule in the log entry.
			logger.log(JeusMessage_EJB2._2405_LEVEL, JeusMessage_EJB2._2405, schedule, e);

			if (e instanceof EJBException)
				throw (EJBException) e;

			throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB2._2405), e);
		}

		if(logger.isLoggable(JeusMessage_EJB2._2408_LEVEL)) {
			logger.log(JeusMessage_EJB2._2408_LEVEL, JeusMessage_EJB2._2408, new Object[] { moduleName, beanName, getPersistenceParam(timerConfig),
					interpretor.getScheduleExpressionAsDebugString(), timerImpl });
		}
			
		return timerImpl;
	}

	/**
	 * Gives the persistence word used in log messages, treating a null config as persistent just
	 * as checkIfEntityBean does.
	 */
	private String getPersistenceParam(TimerConfig timerConfig) {
		String param;

		if (timerConfig == null || timerConfig.isPersistent()) {
			param = "persistent";
		}
		else {
			param = "non-persistent";
		}

		return param;
	}

	public Collection<Timer> getTimers() throws IllegalStateException, EJBException {
		ejbContext.checkOperationsAllowed(1200);

		// The result is a new set, so a timer returned by both container calls appears once, as
		// decided by its equals and hashCode.
		HashSet<Timer> allSet = new HashSet<Timer>();

		allSet.addAll(beanContainer.getAllPersistentTimers());
		allSet.addAll(beanContainer.getAllNonpersistentTimers());

		return allSet;
	}

	/*********************************************************
	 * check input parameters
	 * *******************************************************
	 */

	private void checkIfTimedObject() {
		if (!beanContainer.isTimedObject()) {
			throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB7._4794));
		}
	}

	private void checkIfRightSchedule(ScheduleExpression schedule) {
		if (schedule == null) {
			throw new IllegalArgumentException("Schedule cannot be null.");
		}
	}

	/**
	 * Zero is allowed, and this check is also applied to interval durations despite the parameter
	 * name.
	 */
	private void checkIfRightDuration(long initialDuration) {
		if (initialDuration < 0) {
			throw new IllegalArgumentException("Negative duration : " + initialDuration);
		}
	}

	private void checkIfRightExpiration(Date expiration) {
		// A negative time value means an instant before the epoch.
		if (expiration == null || expiration.getTime() < 0) {
			throw new IllegalArgumentException("Invalid expiration : " + expiration);
		}
	}

	private void checkIfEntityBean(TimerConfig timerConfig) {
		if (beanContainer.getBeanInfo().isEntityBean()) {
			// A null config counts as persistent.
			if (timerConfig != null && !timerConfig.isPersistent()) {
				throw new EJBException("The entity bean does not support non-persistent timers.");
			}
		}
	}

	/**
	 * For non-entity beans the key is null. For entity beans the context is cast to
	 * EntityContextImpl, so an entity bean context of any other type would fail here with
	 * ClassCastException.
	 */
	private Object getEntityPrimaryKey() {
		if (!beanContainer.getBeanInfo().isEntityBean()) {
			return null;
		}
		return ((EntityContextImpl)ejbContext).getPrimaryKey();
	}

}
