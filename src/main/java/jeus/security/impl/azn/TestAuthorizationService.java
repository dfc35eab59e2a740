/*
 * Grants only when the context id is "myContextId", the permission name is "myResource" and the
 * principal name is "jeus"; every other case throws SecurityException. Creating, destroying and
 * MBean registration do nothing.
 */
package jeus.security.impl.azn;

import java.security.Permission;

import javax.management.ObjectName;

import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.spi.AuthorizationService;

/**
 * A test authorization service that only grants a fixed context, resource and principal
 */
public class TestAuthorizationService extends AuthorizationService {

  protected void doCreate() throws ServiceException, jeus.security.base.SecurityException {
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

    // jeus -> yes
    if (contextId!=null&&contextId.equals("myContextId")&&permission!=null&&permission.getName().equals("myResource")&&subject!=null&&subject.getPrincipal()!=null&&subject.getPrincipal().getName().equals("jeus")) return;
    else throw new jeus.security.base.SecurityException("Authorization failed: principal is not jeus and/or context id is wrong and/or permission is wrong");
  }
}
