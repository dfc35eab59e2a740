/*
 * Authenticates through a JAAS LoginContext named after the domain. doCreate takes the callback
 * handler from the domain's login configuration and records its class name in the security
 * environment. doAuthenticate passes the domain name, the subject and the trusted flag to that
 * handler through a reflectively found setSecurityInfo method. It then runs the login and converts
 * the resulting JAAS subject back. Any failure in doAuthenticate surfaces as a ServiceException.
 */
package jeus.security.impl.atn;

import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Map;

import javax.management.ObjectName;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginContext;

import jeus.security.base.Domain;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.impl.login.LoginModuleInfo;
import jeus.security.resource.SystemPassword;
import jeus.security.spi.AuthenticationService;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.SubjectActions;

/**
 * A service which authenticates a client using jaas login module.
 */
public class JaasLoginModuleAuthenticationService extends AuthenticationService {
  /**
   * Null when the domain has no login module info or the info gives no handler; then no security
   * info is passed and the login context gets a null handler.
   */
  private CallbackHandler jaasCallbackHandler;

  protected Subject doAuthenticate(final Subject _subject, boolean trusted)
      throws ServiceException, jeus.security.base.SecurityException {
    LoginContext lc = null;
    Subject subject = _subject;

    try {
      // A subject carrying the system password bypasses the JAAS login.
      if (SystemPassword.checkSystemPassword(subject)) {
        SystemPassword.setSystemPassword(subject);
        return subject;
      }

      // The handler must have a public setSecurityInfo(String, Subject, Boolean), and trusted is
      // autoboxed to match. If the method is missing or throws, the UndeclaredThrowableException
      // is caught below and wrapped into a ServiceException.
      if (jaasCallbackHandler != null) {
        Class[] sig =
            new Class[] {String.class, Subject.class, Boolean.class};

        try {
          Method setSecurityInfo =
              jaasCallbackHandler.getClass().getMethod("setSecurityInfo", sig);
          Object[] securityInfo = new Object[] {getDomain().getName(),
              subject, trusted};
          setSecurityInfo.invoke(jaasCallbackHandler, securityInfo);
        }
        catch (Exception e) {
          String msg =
              "Failed to find setSecurityInfo(Princpal, Object) method in handler";
          throw new UndeclaredThrowableException(e, msg);
        }
      }

      lc =
          SubjectActions.createLoginContext(getDomain().getName(), subject
              .toJAASSubject(), jaasCallbackHandler);
      lc.login();

      // The logged-in JAAS subject replaces the presented one, so the caller receives whatever
      // principals and credentials the login modules left on it.
      subject = Subject.fromJAASSubject(lc.getSubject(), getDomain().getName());
      SystemPassword.setSystemPassword(subject);
      return subject;
    }
    catch (Exception e) {
      throw new ServiceException(e.getMessage(), e);
    }
  }

  protected void doCreate() throws ServiceException, jeus.security.base.SecurityException {

    Domain currentDomain = getDomain();
    Map appConfigs = currentDomain.getLoginConfig().getAppConfigs();
    // Login configuration entries are keyed by domain name.
    LoginModuleInfo info =
        (LoginModuleInfo)appConfigs.get(currentDomain.getName());
    if (info != null) {
      this.jaasCallbackHandler = info.getAppCallbackHandler();
    }

    if (jaasCallbackHandler != null) {
      SecurityInstaller.getEnvironment().jaasCallbackHandler =
          jaasCallbackHandler.getClass().getName();
    }
  }

  protected void doDestroy() {}

  public void doRegisterMBean(final ObjectName parent) {}
}
