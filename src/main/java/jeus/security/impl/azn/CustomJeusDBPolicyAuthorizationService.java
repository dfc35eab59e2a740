/*
 * Authorizes permissions against policies kept in a database. doCreate requires vendor, driver,
 * url, username and password properties, and builds one converter from them, the domain name and
 * the policy class name. The converter is stored in a field and shared by every authorization.
 * doAuthorize logs in as the domain's code subject, obtains the policy from the factory, and logs
 * out again. It then gives that policy the converter and checks the subject's principals, throwing
 * SecurityException on denial.
 */
package jeus.security.impl.azn;

import java.security.Permission;
import java.security.Principal;

import javax.management.ObjectName;

import jeus.security.base.JeusDBPolicyImpl;
import jeus.security.base.PolicyFactory;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.impl.aznrep.CustomJeusDBPoliciesConverter;
import jeus.security.spi.AuthorizationService;
import jeus.security.util.Constants;
import jeus.security.util.EncryptionUtil;
import jeus.security.util.PolicyContainer;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;

public class CustomJeusDBPolicyAuthorizationService extends AuthorizationService {

  /**
   * Built once in doCreate; stays null if creation failed, so doAuthorize needs a successful
   * doCreate first.
   */
  private CustomJeusDBPoliciesConverter conv;
  private String policyClassName;

  /**
   * The first missing or empty required property throws, and the catch wraps it in a
   * ServiceException naming this class.
   */
  protected void doCreate() throws ServiceException {
    try {
      String vendor = getProperty("vendor");
      if (vendor == null || vendor.equals("")) {
        throw new Exception(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._33));
      }

      String driver = getProperty("driver");
      if (driver == null || driver.equals("")) {
        throw new Exception(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._34));
      }

      String url = getProperty("url");
      if (url == null || url.equals("")) {
        throw new Exception(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._35));
      }

      String username = getProperty("username");
      if (username == null || username.equals("")) {
        throw new Exception(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._36));
      }

      // The property holds an encrypted password, which EncryptionUtil decrypts before it reaches
      // the converter.
      String password = getProperty("password");
      if (password == null || password.equals("")) {
        throw new Exception(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._37));
      }

      // A missing or empty "classname" falls back to JeusDBPolicyImpl, the policy class that
      // reads the database.
      policyClassName = getProperty("classname");
      if ((policyClassName == null) || (policyClassName.equals(""))) {
        policyClassName = JeusDBPolicyImpl.class.getName();
      }

      conv = new CustomJeusDBPoliciesConverter(
          getDomain().getName(),
          vendor,
          driver,
          url,
          username,
          EncryptionUtil.decryptPassword(password),
          policyClassName);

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

  /**
   * The policy is fetched under the code subject's login, but the authorization check itself runs
   * after logout.
   */
  protected void doAuthorize(String contextId, Permission permission, Subject subject)
  throws ServiceException, jeus.security.base.SecurityException {

    JeusDBPolicyImpl policy = null;

    boolean success = false;

    try {
      // change to available domain protection domain in the authorization domain
      SecurityCommonService.loginCodeSubject(subject.getDomainName());

      // Set only once loginCodeSubject has returned, so the finally logs out only a login that
      // actually happened.
      success = true;

      // The configured class must yield a JeusDBPolicyImpl, otherwise this cast throws
      // ClassCastException.
      policy = (JeusDBPolicyImpl)PolicyFactory.getPolicyFactory(policyClassName);

    } catch (ServiceException e) {
      throw new jeus.security.base.SecurityException(
          ErrorMsgManager.getErrorStringMessage(
              JeusMessage_Security_Exception._54),e);
    } finally {
      // we're done - logout
      if (success) SecurityCommonService.logout();
    }

    // The policy reads the database through the converter set here, so it must be set before
    // authorize is called.
    policy.setConv(conv);

    // All of the subject's principals are checked; the denial message names only the primary
    // principal.
    if(!PolicyContainer.authorize(contextId, policy, permission, subject.getPrincipals().toArray(new Principal[0])))
      throw new jeus.security.base.SecurityException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._55, new Object[] {permission.toString(), subject.getPrincipal().getName()}));

  }
}
