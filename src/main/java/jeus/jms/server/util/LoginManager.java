/*
 * Builds a security Subject from a user name and password and logs it in or out through
 * LoginService; a null user name gives an anonymous subject.
 */
package jeus.jms.server.util;

import jeus.security.base.AnonymousSubject;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.spi.LoginService;

/**
 * This class provides static methods related to Authentication.
 */
public class LoginManager {
	public static void login(String userName, String password) throws ServiceException, jeus.security.base.SecurityException {
		Subject subject = createSubject(userName, password);
		LoginService.login(subject);
	}
	
	/**
	 * Every exception from logout is swallowed, so callers never see a failure.
	 */
	public static void logout() {
		try {
			LoginService.logout();
		}
		catch (Exception e) {
		}
	}

	/**
	 * The password is ignored when userName is null.
	 */
	public static Subject createSubject(String userName, String password) {
		if (userName == null) {
			return (new AnonymousSubject());
		}
		else {
			return (Subject.makeSubject(userName, password));
		}
	}
}
