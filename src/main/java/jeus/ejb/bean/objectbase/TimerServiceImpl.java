/*
 * Creates, lists and refuses EJB timers for one bean context by checking arguments and passing
 * each request to a TimerContainer. Each call names the timer's owner by module name, bean name
 * and, for entity beans only, primary key. Every create or list path runs the context's
 * timer-access check and then validates its arguments. Each timer id returned by the container is
 * wrapped in a TimerImpl handle, and a CreateException from the container becomes an EJBException.
 * Durability for every timer comes from the setting read once in the constructor, and calendar
 * timers are always rejected.
 */
package jeus.ejb.bean.objectbase;

import static jeus.util.message.JeusMessage_EJB2.*;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.NoSuchObjectLocalException;
import javax.ejb.ScheduleExpression;
import javax.ejb.Timer;
import javax.ejb.TimerConfig;
import javax.ejb.TimerService;

import jeus.ejb.bean.context.EJBContextImpl;
import jeus.ejb.bean.context.EntityContextImpl;
import jeus.ejb.container.Container;
import jeus.ejb.container.TimerContainer;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.xml.binding.jeusDD.DurableTimerServiceType;

public class TimerServiceImpl implements TimerService {
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.ejb.timer");

	private TimerContainer timerContainer;
	private EJBContextImpl ejbContext;
	/**
	 * True only when the context is an EntityContextImpl; getPrimaryKey relies on it to decide
	 * between null and a real key.
	 */
	private boolean isEntity;
	/**
	 * Filled lazily by getPrimaryKey on first use and then reused.
	 */
	private Object primaryKey;
	/**
	 * Stays false when no durable setting is given, so every timer from this service is then
	 * created non-durable.
	 */
	private boolean isEnableDurable;
	private String moduleName;
	private String beanName;

	public TimerServiceImpl(TimerContainer timerContainer,
			EJBContextImpl ejbContext, DurableTimerServiceType durableSetting)
	{
		this.timerContainer = timerContainer;
		this.ejbContext = ejbContext;
		if (ejbContext instanceof EntityContextImpl) isEntity = true;
		if(durableSetting != null) {
			this.isEnableDurable = durableSetting.isEnableDurableTimers();
		}
		
		// Module and bean name are read once here and passed with every container call to say
		// which bean owns the timers.
		Container container = ejbContext.getContainer();
		this.moduleName = container.getModuleName();
		this.beanName = container.getBeanName();
		
		if (logger.isLoggable(_2401_LEVEL)) {
			logger.logp(_2401_LEVEL, "TimerServiceImpl", "<init>", _2401,
					new Object[] { moduleName, beanName, isEnableDurable?"":"none "});
		}
	}

	public Timer createTimer(long duration, Serializable info)
		throws IllegalArgumentException, IllegalStateException, EJBException
	{
		if (logger.isLoggable(_2402_LEVEL)) {
			logger.logp(_2402_LEVEL, "TimerServiceImpl", "createTimer", _2402,
					new Object[] { String.valueOf(duration), info });
		}

		// The access check runs before argument validation, so a disallowed call fails there even
		// when the duration is also bad.
		ejbContext.checkTimerServiceMethodAccess(false);
		// Zero is accepted and only negative values are rejected, for example 0 passes and -1
		// throws.
		if (duration < 0L) {
			if (logger.isLoggable(_2403_LEVEL)) {
				logger.logp(_2403_LEVEL, "TimerServiceImpl", "createTimer", _2403,
						String.valueOf(duration));
			}
			throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(_2403,
					String.valueOf(duration)));
		}
		
		Long timerId;
		try {
			// The interval slot gets 0L here, where the interval form passes its intervalDuration.
			timerId = timerContainer.createTimer(moduleName, beanName, getPrimaryKey(), duration, 0L, info, isEnableDurable);
		} catch (CreateException e) {
			if (logger.isLoggable(_2405_LEVEL)) {
				logger.logp(_2405_LEVEL, "TimerServiceImpl", "createTimer", _2405, e);
			}
			throw new EJBException(ErrorMsgManager.getLocalizedString(_2405), e);
		}
		
		if (logger.isLoggable(_2406_LEVEL)) {
			logger.logp(_2406_LEVEL, "TimerServiceImpl", "createTimer", _2406,
					new Object[] { String.valueOf(duration), info });
		}
		// The handle holds only the new id and the container, and the container is what later
		// calls on the timer use.
		return new TimerImpl(timerId, timerContainer);
	}

	public Timer createTimer(long initialDuration, long intervalDuration,
			Serializable info) throws IllegalArgumentException,
			IllegalStateException, EJBException
	{
		if (logger.isLoggable(_2407_LEVEL)) {
			logger.logp(_2407_LEVEL, "TimerServiceImpl", "createTimer", _2407,
					new Object[] { String.valueOf(initialDuration),
							String.valueOf(intervalDuration), info });
		}

		ejbContext.checkTimerServiceMethodAccess(false);
		if (initialDuration < 0L) {
			if (logger.isLoggable(_2408_LEVEL)) {
				logger.logp(_2408_LEVEL, "TimerServiceImpl", "createTimer", _2408,
						String.valueOf(initialDuration));
			}
			throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(_2408,
					String.valueOf(initialDuration)));
		}

		// As with the initial duration, an interval of 0 is accepted and only a negative interval
		// throws.
		if (intervalDuration < 0L) {
			if (logger.isLoggable(_2409_LEVEL)) {
				logger.logp(_2409_LEVEL, "TimerServiceImpl", "createTimer", _2409,
						String.valueOf(intervalDuration));
			}
			throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(_2409,
					String.valueOf(intervalDuration)));
		}

		Long timerId;
		try {
			timerId = timerContainer.createTimer(moduleName, beanName,
					getPrimaryKey(), initialDuration, intervalDuration, info,
					isEnableDurable);
		} catch (CreateException e) {
			if (logger.isLoggable(_2411_LEVEL)) {
				logger.logp(_2411_LEVEL, "TimerServiceImpl", "createTimer", _2411, e);
			}
			throw new EJBException(ErrorMsgManager.getLocalizedString(_2411), e);
		}
		
		if (logger.isLoggable(_2412_LEVEL)) {
			logger.logp(_2412_LEVEL, "TimerServiceImpl", "createTimer", _2412,
					new Object[] { String.valueOf(initialDuration),
							String.valueOf(intervalDuration), info });
		}
		return new TimerImpl(timerId, timerContainer);
	}

	public Timer createTimer(Date expiration, Serializable info)
			throws IllegalArgumentException, IllegalStateException,
			EJBException
	{
		if (logger.isLoggable(_2413_LEVEL)) {
			logger.logp(_2413_LEVEL, "TimerServiceImpl", "createTimer", _2413,
					new Object[] { expiration, info });
		}

		ejbContext.checkTimerServiceMethodAccess(false);
		// Null and any date before the epoch are rejected, because such a date has negative
		// milliseconds from getTime.
		if (expiration == null || expiration.getTime() < 0L) {
			if (logger.isLoggable(_2414_LEVEL)) {
				logger.logp(_2414_LEVEL, "TimerServiceImpl", "createTimer", _2414,
						expiration);
			}
			throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(_2414,
					expiration));
		}

		Long timerId;
		try {
			// Date-based timers use a different container overload that takes two extra arguments,
			// here true and null, in both date forms.
			timerId = timerContainer.createTimer(moduleName, beanName, getPrimaryKey(), expiration, 0L, info, isEnableDurable, true, null);
		} catch (CreateException e) {
			if (logger.isLoggable(_2417_LEVEL)) {
				logger.logp(_2417_LEVEL, "TimerServiceImpl", "createTimer", _2417, e);
			}
			throw new EJBException(ErrorMsgManager.getLocalizedString(_2417), e);
		}
		
		return new TimerImpl(timerId, timerContainer);
	}

	public Timer createTimer(Date initialExpiration,
			long intervalDuration, Serializable info)
			throws IllegalArgumentException, IllegalStateException,
			EJBException
	{
		if (logger.isLoggable(_2418_LEVEL)) {
			logger.logp(_2418_LEVEL, "TimerServiceImpl", "createTimer", _2418,
					new Object[] { initialExpiration,
							String.valueOf(intervalDuration), info });
		}

		ejbContext.checkTimerServiceMethodAccess(false);
		// The same null and pre-epoch test as the single-date form applies to the first
		// expiration.
		if (initialExpiration == null || initialExpiration.getTime() < 0L) {
			if (logger.isLoggable(_2419_LEVEL)) {
				logger.logp(_2419_LEVEL, "TimerServiceImpl", "createTimer", _2419,
						initialExpiration);
			}
			throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(_2419,
					initialExpiration));
		}

		// The interval is checked only after the date, so a call with both values bad reports the
		// date.
		if (intervalDuration < 0L) {
			if (logger.isLoggable(_2420_LEVEL)) {
				logger.logp(_2420_LEVEL, "TimerServiceImpl", "createTimer", _2420,
						new Long(intervalDuration));
			}
			throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(_2420,
					new Long(intervalDuration)));
		}

		Long timerId;
		try {
			timerId = timerContainer.createTimer(moduleName, beanName,
					getPrimaryKey(), initialExpiration, intervalDuration, info,
					isEnableDurable, true, null);
		} catch (CreateException e) {
			if (logger.isLoggable(_2422_LEVEL)) {
				logger.logp(_2422_LEVEL, "TimerServiceImpl", "createTimer", _2422, e);
			}
			throw new EJBException(ErrorMsgManager.getLocalizedString(_2422), e);
		}
		
		return new TimerImpl(timerId, timerContainer);
	}

	/*
	 * EJB 3.1 forms: they delegate to the EJB 3.0 forms above with the info of the TimerConfig;
	 * whether a timer is durable follows this service's durable-timer setting.
	 */
	public Timer createSingleActionTimer(long duration, TimerConfig timerConfig)
		throws IllegalArgumentException, IllegalStateException, EJBException
	{
		return createTimer(duration, getInfo(timerConfig));
	}

	public Timer createSingleActionTimer(Date expiration, TimerConfig timerConfig)
		throws IllegalArgumentException, IllegalStateException, EJBException
	{
		return createTimer(expiration, getInfo(timerConfig));
	}

	public Timer createIntervalTimer(long initialDuration, long intervalDuration,
			TimerConfig timerConfig) throws IllegalArgumentException,
			IllegalStateException, EJBException
	{
		return createTimer(initialDuration, intervalDuration, getInfo(timerConfig));
	}

	public Timer createIntervalTimer(Date initialExpiration, long intervalDuration,
			TimerConfig timerConfig) throws IllegalArgumentException,
			IllegalStateException, EJBException
	{
		return createTimer(initialExpiration, intervalDuration, getInfo(timerConfig));
	}

	/*
	 * The timer container of this service schedules by duration and date only, so a calendar
	 * schedule cannot be kept.
	 */
	public Timer createCalendarTimer(ScheduleExpression schedule)
		throws IllegalArgumentException, IllegalStateException, EJBException
	{
		// Passes a null config, and the two-argument form checks schedule and access before it
		// fails.
		return createCalendarTimer(schedule, null);
	}

	public Timer createCalendarTimer(ScheduleExpression schedule, TimerConfig timerConfig)
		throws IllegalArgumentException, IllegalStateException, EJBException
	{
		// After the access check, a null schedule gives IllegalArgumentException and any other
		// schedule always gives EJBException built from message _2405, the same key used when a
		// single-duration create fails.
		ejbContext.checkTimerServiceMethodAccess(false);
		if (schedule == null)
			throw new IllegalArgumentException("schedule is null");
		throw new EJBException(ErrorMsgManager.getLocalizedString(_2405, schedule));
	}

	private static Serializable getInfo(TimerConfig timerConfig) {
		// A null config gives null info, so creation through the EJB 3.1 forms accepts a missing
		// config.
		return timerConfig == null ? null : timerConfig.getInfo();
	}

	public Collection getTimers() throws IllegalStateException, EJBException {
		ejbContext.checkTimerServiceMethodAccess(false);
		
		Collection timerIds;
		try {
			// NoSuchObjectLocalException from the container is logged and thrown again unchanged.
			timerIds = timerContainer.getTimerIds(moduleName, beanName, getPrimaryKey());
		} catch (NoSuchObjectLocalException fe) {
			if (logger.isLoggable(_2425_LEVEL)) {
				logger.logp(_2425_LEVEL, "TimerServiceImpl", "getTimers", _2425,
					new Object[] { beanName, moduleName }, fe);
			}
			throw fe;
		}
		
		// A new set is built on each call, so changing the result does not change the container's
		// id collection.
		Collection timers = new HashSet();
		Iterator iter = timerIds.iterator();
		while (iter.hasNext()) 
		{
			// The container's collection must hold Long ids, because any other element type fails
			// with ClassCastException here.
			Long next = (Long) iter.next();
			timers.add(new TimerImpl(next, timerContainer));
		}
		return timers;
	}
	
	private Object getPrimaryKey() {
		// Every timer from a session or message bean is passed a null primary key, and this path
		// logs each time it is asked.
		if (!isEntity) {
			if (logger.isLoggable(_2428_LEVEL)) {
				logger.logp(_2428_LEVEL, "TimerServiceImpl", "getPrimaryKey",
						_2428, new Object[] {beanName, moduleName });
			}
			return null;      // Non-entity beans have no primary key
		}
		
		// The key is taken from the entity context once, under this object's lock, and each later
		// call returns the cached value.
		if (primaryKey == null) {
			synchronized (this) {
				if (primaryKey == null) {
					primaryKey = ((EntityContextImpl) ejbContext).getPrimaryKey();
				}
			}
		}
		
		if (logger.isLoggable(_2429_LEVEL)) {
			logger.logp(_2429_LEVEL, "TimerServiceImpl", "getPrimaryKey",
					_2429, new Object[] {primaryKey, beanName, moduleName });
		}
		return primaryKey;
	}
}
