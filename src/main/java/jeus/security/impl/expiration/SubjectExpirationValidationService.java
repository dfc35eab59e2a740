/*
 * A subject validation service that rejects a subject once any of its ExpiryTime credentials has
 * expired. Creation, destruction and MBean registration do nothing.
 */
package jeus.security.impl.expiration;

import java.util.Iterator;

import javax.management.ObjectName;

import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.resource.ExpiryTime;
import jeus.security.spi.SubjectValidationService;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;

public class SubjectExpirationValidationService extends SubjectValidationService {
	protected void doCreate() throws ServiceException, jeus.security.base.SecurityException {
	}

	protected void doDestroy() {
	}

	public void doRegisterMBean(ObjectName parent) {
	}

	protected void doCheckValidity(Subject subject) throws jeus.security.base.SecurityException {
		Iterator expires = subject.getCredentials(ExpiryTime.class).iterator();
		// Checking stops at the first expired credential, and a subject with no ExpiryTime
		// credentials always passes.
		while (expires.hasNext()) {
			ExpiryTime et = (ExpiryTime) expires.next();
			if (et.hasExpired())
				throw new jeus.security.base.SecurityException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._73));
		}
	}
}
