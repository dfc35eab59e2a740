/*
 * Authorizes against the policy that the authorization repository holds for the given context id.
 * The lookup runs under the code subject of the subject's domain, and logout follows whether or
 * not the lookup succeeds. A denial is logged with the permission, the principal name and the
 * context id, then thrown as SecurityException.
 */
package jeus.security.impl.azn;

import java.security.Permission;
import java.security.Principal;

import javax.management.ObjectName;

import jeus.security.base.Policy;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.spi.AuthorizationRepositoryService;
import jeus.security.spi.AuthorizationService;
import jeus.security.util.PolicyContainer;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Security;
import jeus.util.message.JeusMessage_Security_Exception;

/**
 * A JEUS default implementation of authorization services
 */
public class DefaultAuthorizationService extends AuthorizationService {

  JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.security");

  protected void doCreate() {
    // NOP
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
    // Login sits outside the try, so if it throws, the finally logout is never reached.
    SecurityCommonService.loginCodeSubject(subject.getDomainName());

    try {
      // The repository supplies a separate policy for each context id.
      policy = AuthorizationRepositoryService.getPolicy(contextId);
    } catch (ServiceException e) {
      throw new jeus.security.base.SecurityException(
          ErrorMsgManager.getErrorStringMessage(
              JeusMessage_Security_Exception._54),e);
    } finally {
      // we're done - logout
      SecurityCommonService.logout();
    }

    if(!PolicyContainer.authorize(contextId, policy, permission, subject.getPrincipals().toArray(new Principal[0]))) {
      // The log entry adds the context id, which the exception message leaves out.
      logger.log(JeusMessage_Security._84_LEVEL, JeusMessage_Security._84, new String[]{permission.toString(),subject.getPrincipal().getName(), contextId});
      throw new jeus.security.base.SecurityException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._55, new Object[] {permission.toString(), subject.getPrincipal().getName()}));
      }

  }
}
