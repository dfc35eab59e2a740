/*
 * Rejects a subject during validity checking when it holds any credential of type Lock, throwing a
 * SecurityException with a fixed message; otherwise the check passes, and the lifecycle methods do
 * nothing.
 */
package jeus.security.impl.lockout;

import javax.management.ObjectName;

import jeus.security.base.SecurityException;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.resource.Lock;
import jeus.security.spi.SubjectValidationService;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;

public class SubjectLockoutValidationService extends SubjectValidationService {
	protected void doCreate() throws ServiceException, SecurityException {
	}

	protected void doDestroy() {
	}

	public void doRegisterMBean(ObjectName parent) {
	}

	protected void doCheckValidity(Subject subject) throws SecurityException {
		// A single Lock credential is enough to fail the check.
		if (subject.getCredentials(Lock.class).size() > 0) {
			throw new SecurityException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._79));
		}
	}
}
