/*
 * A callback handler for inbound connector security that records the caller principal and checks
 * username and password pairs through the default login. Both results are read through the getters
 * after handle returns. Each matching callback overwrites the two fields, so they reflect the last
 * caller-principal and password callbacks handled.
 */
package jeus.security.impl.callback;

import java.io.IOException;
import java.security.Principal;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.message.callback.CallerPrincipalCallback;
import javax.security.auth.message.callback.GroupPrincipalCallback;
import javax.security.auth.message.callback.PasswordValidationCallback;

import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.security.resource.PrincipalImpl;

public class ConnectorSecurityInflowCallbackHandler implements CallbackHandler {

	private Principal callerPrincipal;

	private boolean isLoggedIn = false;

	public void handle(Callback[] callbacks) throws java.io.IOException, UnsupportedCallbackException {
		if (callbacks == null)
			return;

		for (Callback callback : callbacks) {
			// CallerPrincipalCallback: records the caller principal.
			if (callback instanceof CallerPrincipalCallback) {
				CallerPrincipalCallback cpCallback = (CallerPrincipalCallback) callback;
				cpCallback.getSubject();

				Principal principal = cpCallback.getPrincipal();
				// Without a principal object, the name is wrapped in a PrincipalImpl; if both are
				// null, the stored caller principal becomes null.
				if (principal == null) {
					String name = cpCallback.getName();
					if (name != null) {
						principal = new PrincipalImpl(name);
					}
				}
				callerPrincipal = principal;
			} else if (callback instanceof GroupPrincipalCallback) {
				// group principals are ignored
			} else if (callback instanceof PasswordValidationCallback) {
				// The flag and the callback result both start false, so a null username or
				// password reports a failed validation.
				isLoggedIn = false;
				((PasswordValidationCallback)callback).setResult(false);
				String userName = ((PasswordValidationCallback)callback).getUsername();
				char[] password = ((PasswordValidationCallback)callback).getPassword();
				// Any exception from the login is swallowed, which leaves the result false.
				try {
					if (userName != null && password != null) {
						SecurityCommonService.loginDefault(Subject.makeSubject(userName, String.valueOf(password)));
						isLoggedIn = true;
						((PasswordValidationCallback)callback).setResult(true);
					}
				} catch (Exception e) {
				}
			} else
				throw new UnsupportedCallbackException(callback);
		}
	}

	public Principal getCallerPrincipal() {
		return callerPrincipal;
	}
	
	public boolean isLoggedIn() {
		return isLoggedIn;
	}
}
