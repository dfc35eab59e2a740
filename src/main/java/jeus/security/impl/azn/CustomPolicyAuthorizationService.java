/*
 * Authorizes permissions with a policy whose class is named by the classname property, falling
 * back to jeus.security.base.Policy. doAuthorize logs in as the code subject of the subject's
 * domain, gets the policy from the factory, and logs out. It then checks the subject's principals,
 * throwing SecurityException with the permission and principal name when access is denied.
 */
package jeus.security.impl.azn;

import java.security.Permission;
import java.security.Principal;

import javax.management.ObjectName;

import jeus.security.base.Policy;
import jeus.security.base.PolicyFactory;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.spi.AuthorizationService;
import jeus.security.util.PolicyContainer;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;

public class CustomPolicyAuthorizationService extends AuthorizationService {

  /**
   * Protected, so subclasses can read or replace the class name chosen in doCreate.
   */
  protected String customPolicyClassName;

  protected void doCreate() throws ServiceException {
    customPolicyClassName = getProperty("classname");
    if ((customPolicyClassName == null) || (customPolicyClassName.equals(""))) {
      customPolicyClassName = "jeus.security.base.Policy";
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

    Policy policy = null;
    boolean success = false;

    try {
      // change to available domain protection domain in the authorization domain
      SecurityCommonService.loginCodeSubject(subject.getDomainName());

      // Set after login returns, so a failed login skips the logout in finally.
      success = true;

      policy = PolicyFactory.getPolicyFactory(customPolicyClassName);

    } catch (ServiceException e) {
      throw new jeus.security.base.SecurityException(
          ErrorMsgManager.getErrorStringMessage(
              JeusMessage_Security_Exception._54),e);
    } finally {
      // we're done - logout
      if (success) SecurityCommonService.logout();
    }

    // Runs after logout, so only the policy lookup happens under the code subject.
    if(!PolicyContainer.authorize(contextId, policy, permission, subject.getPrincipals().toArray(new Principal[0])))
      throw new jeus.security.base.SecurityException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._55, new Object[] {permission.toString(), subject.getPrincipal().getName()}));

  }
}
