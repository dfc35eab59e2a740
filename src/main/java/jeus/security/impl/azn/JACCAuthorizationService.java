/*
 * Authorizes through the standard Java Policy using JACC. doCreate registers one
 * DefaultContextHandler for the subject, SOAP message, servlet request, enterprise bean and EJB
 * arguments keys, so the installed policy can fetch those values. doAuthorize builds a protection
 * domain that carries only the subject's principals. It asks the JVM-wide policy whether that
 * domain implies the permission under the given context id, and throws SecurityException when it
 * does not.
 */
package jeus.security.impl.azn;

import java.security.Permission;
import java.security.Policy;
import java.security.Principal;
import java.security.ProtectionDomain;

import javax.management.ObjectName;
import javax.security.jacc.PolicyContext;
import javax.security.jacc.PolicyContextHandler;

import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.spi.AuthorizationService;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;

/**
 * A JACC based implementation of authorization services
 */
public class JACCAuthorizationService extends AuthorizationService {

  /**
   * Synchronized so concurrent creation does not interleave registrations; the true flag replaces
   * any handler already registered for a key.
   */
  protected synchronized void doCreate() throws ServiceException {
    try {
      PolicyContextHandler handler = new DefaultContextHandler();
      //  Register the supported keys with the handler

      PolicyContext.registerHandler("javax.security.auth.Subject.container", handler, true);
      PolicyContext.registerHandler("javax.xml.soap.SOAPMessage", handler, true);
      PolicyContext.registerHandler("javax.servlet.http.HttpServletRequest", handler, true);
      PolicyContext.registerHandler("javax.ejb.EnterpriseBean", handler, true);
      PolicyContext.registerHandler("javax.ejb.arguments", handler, true);
    } catch (Exception e) {
      throw new ServiceException(
          ErrorMsgManager.getErrorStringMessage(
              JeusMessage_Security_Exception._32,
              getClass().getName()), e);
    }
  }

  protected void doDestroy() {
    // NOP
  }

  public void doRegisterMBean(ObjectName parent) {
    // NOP
  }

  protected void doAuthorize(String contextId, Permission permission, Subject subject)
      throws ServiceException, jeus.security.base.SecurityException {
    // get the subject's principals
    Principal[] principals = new Principal[0];
    // A null subject is checked with no principals at all.
    if (subject != null) principals = subject.getPrincipals().toArray(new Principal[0]);
    // Null code source, permissions and class loader leave the principals as the only input to the
    // policy decision.
    ProtectionDomain newPd = new ProtectionDomain(
        null,
        null,
        null,
        principals);

    Policy policy = Policy.getPolicy();

    // The context id is set on the calling thread only for the implies call and cleared right
    // after.
    PolicyContext.setContextID(contextId);
    boolean result = policy.implies(newPd, permission);
    PolicyContext.setContextID(null);

    // Unlike the other services, this denial message carries no permission or principal details.
    if(!result)
      throw new jeus.security.base.SecurityException(
          ErrorMsgManager.getErrorStringMessage(
              JeusMessage_Security_Exception._56));
  }
}
