/*
 * Counts failed authentications per principal and, once a principal reaches the configured limit,
 * stores a new subject for it carrying a lock credential factory in the authentication repository.
 * doCreate must run first since it builds the count map and reads the "maxattempts" property;
 * doHandlesEvent limits handling to event types ending in "authentication.failed".
 */
package jeus.security.impl.lockout;

import java.util.Hashtable;
import java.util.Map;

import javax.management.ObjectName;

import jeus.security.base.Event;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.SecurityException;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.resource.LockFactory;
import jeus.security.spi.AuthenticationRepositoryService;
import jeus.security.spi.EventHandlingService;
import jeus.security.util.LoggerUtil;
import jeus.util.message.JeusMessage_Security;

public class SubjectLockoutService extends EventHandlingService {
	private Map failedAttempts;
	private static LockFactory lockFactory = new LockFactory();

	/**
	 * Default limit, replaced in doCreate when the "maxattempts" property is set; a non-numeric
	 * value makes doCreate throw.
	 */
	private int maxAttempts = 3;

	protected void doCreate() throws ServiceException, SecurityException {
		failedAttempts = new Hashtable();

		// initialize max allowed attempts parameter
		String max = getProperty("maxattempts");
		if (max != null) {
			maxAttempts = Integer.parseInt(max);
		}
	}

	protected void doDestroy() {
		failedAttempts.clear();
		failedAttempts = null;
	}

	public void doRegisterMBean(ObjectName parent) {
	}

	protected void doHandleEvent(Event event) {
		Subject eventSubject = (Subject) event.get("subject");

		if ((eventSubject == null) || (eventSubject.getPrincipal() == null)) {
			return;
		}

		Integer attemptCount = (Integer) failedAttempts.get(eventSubject
				.getPrincipal());

		// With a limit of 3, failures one and two store counts 1 and 2; the third reaches 3 and
		// locks instead of storing.
		if (attemptCount != null) {
			attemptCount = new Integer(attemptCount.intValue() + 1);
		} else {
			attemptCount = new Integer(1);
		}

		if (attemptCount.intValue() >= maxAttempts) {
			Subject lockedSubject = new Subject(eventSubject.getPrincipal());
			lockedSubject.getCredentialFactories().add(lockFactory);

			boolean loggedIn = false;
			try {
				// The repository write runs logged in as the code subject; if it fails, the stored
				// count stays below the limit, so the next failure tries the lock again.
				SecurityCommonService.loginCodeSubject();
				loggedIn = true;
				AuthenticationRepositoryService.addSubject(lockedSubject);
				failedAttempts.remove(eventSubject.getPrincipal());
			} catch (Exception e) {
				if (LoggerUtil.logger.isLoggable(JeusMessage_Security._21_LEVEL)) {
					LoggerUtil.logger.log(JeusMessage_Security._21_LEVEL,
							JeusMessage_Security._21, e);
				}
			} finally {
				try {
					if (loggedIn) {
						SecurityCommonService.logout();
					}
				} catch (Exception e) {
				}
			}
		} else {
			failedAttempts.put(eventSubject.getPrincipal(), attemptCount);
		}
	}

	protected boolean doHandlesEvent(Event event) {
		return event.getType().endsWith("authentication.failed");
	}
}
