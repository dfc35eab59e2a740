package jeus.ejb.timer;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Date;

import javax.ejb.TimerConfig;

import jeus.ejb.util.MethodUtils;

/**
 * What a timer is made of: its timeout callback method, its configuration (info and
 * persistence), how its expirations are computed, its first expiration and, for an entity bean,
 * the primary key of the instance it belongs to.
 */
public class TimerInformation {
	private final Method callbackMethod;
	private final TimerConfig timerConfig;
	private final ExpirationTimeCalculator interpretor;
	private final Date initialExpirationTime;
	private final Object entityPrimaryKey;

	public TimerInformation(Method callbackMethod, TimerConfig timerConfig, ExpirationTimeCalculator interpretor,
			Date initialExpirationTime, Object entityPrimaryKey) {
		this.callbackMethod = callbackMethod;
		this.timerConfig = timerConfig == null ? new TimerConfig() : timerConfig;
		this.interpretor = interpretor;
		this.initialExpirationTime = initialExpirationTime;
		this.entityPrimaryKey = entityPrimaryKey;
	}

	/** A calendar timer: its first expiration is the first the schedule allows from now. */
	public TimerInformation(Method callbackMethod, TimerConfig timerConfig, ExpirationTimeCalculator interpretor,
			Object entityPrimaryKey) {
		this(callbackMethod, timerConfig, interpretor, interpretor.getInitialExpirationTime(new Date()),
				entityPrimaryKey);
	}

	public Method getCallbackMethod() {
		return callbackMethod;
	}

	/** The signature of the callback method, e.g. "timeout(javax.ejb.Timer)". */
	public String getCallbackMethodName() {
		return callbackMethod == null ? null : MethodUtils.getSignature(callbackMethod);
	}

	public TimerConfig getTimerConfig() {
		return timerConfig;
	}

	public Serializable getUserInfo() {
		return timerConfig.getInfo();
	}

	public boolean isPersistent() {
		return timerConfig.isPersistent();
	}

	public ExpirationTimeCalculator getInterpretor() {
		return interpretor;
	}

	public boolean isCalendarTimer() {
		return interpretor instanceof ScheduleExpressionInterpretor;
	}

	public Date getInitialExpirationTime() {
		return initialExpirationTime;
	}

	public Object getEntityPrimaryKey() {
		return entityPrimaryKey;
	}

	/** The same timer made again, with its first expiration computed from now (automatic timers). */
	public TimerInformation renew() {
		Date first = interpretor.getInitialExpirationTime(new Date());
		return new TimerInformation(callbackMethod, timerConfig, interpretor, first, entityPrimaryKey);
	}

	public String toString() {
		return "TimerInformation[" + getCallbackMethodName() + ", " + interpretor + ", first="
				+ initialExpirationTime + (isPersistent() ? ", persistent" : "") + "]";
	}
}
