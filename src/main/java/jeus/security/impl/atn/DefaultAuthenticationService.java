/*
 * Authenticates a presented subject against the authentication repository. It takes the user ID
 * from the principal or, if there is none, from the credentials. It loads the stored subject for
 * that ID while logged in as the domain's code subject. Unless the caller is trusted, it then
 * verifies the presented credentials against the stored ones. The lifecycle and MBean hooks do
 * nothing.
 */
package jeus.security.impl.atn;

import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.logging.Level;

import javax.management.ObjectName;

import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.resource.SystemPassword;
import jeus.security.spi.AuthenticationRepositoryService;
import jeus.security.spi.AuthenticationService;
import jeus.security.spi.CredentialMappingService;
import jeus.security.spi.CredentialVerificationService;
import jeus.security.spi.IdentityAssertionService;
import jeus.security.util.LoggerUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security;
import jeus.util.message.JeusMessage_Security_Exception;

public class DefaultAuthenticationService extends AuthenticationService {
  @Override
  protected void doCreate() {}

  @Override
  protected void doDestroy() {}

  @Override
  public void doRegisterMBean(final ObjectName parent) {}

  @Override
  protected Subject doAuthenticate(final Subject _subject, boolean trusted)
      throws ServiceException, jeus.security.base.SecurityException {
    // authSubject is the stored subject that is returned, while subject is the presented one whose
    // credentials are checked against it.
    Subject authSubject = null, subject = _subject;
    String userID = null;

    if (subject == null) {
      throw new ServiceException(
          ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._26));
    }

    // a subject carrying the system password is trusted as is
    if (SystemPassword.checkSystemPassword(subject)) {
      return subject;
    }

    // Without a principal, credentials are scanned in order and the first that yields a name wins.
    // For example, a certificate whose subject name cannot be mapped still falls back to the
    // identity assertion service. A mapping exception is swallowed so the scan moves on.
    if (subject.getPrincipal() == null) {
      Iterator creds = subject.getCredentials().iterator();
      while (creds.hasNext()) {
        Object cred = creds.next();

        // First, try the subject name is in the credential.
        try {
          userID = CredentialMappingService.getSubjectName(cred);
        }
        catch (Exception e) {}
        if (userID != null) {
          break;
        }

        if (cred instanceof X509Certificate) {
          userID = (String)IdentityAssertionService.getIdentity(cred);
        }
        if (userID != null) {
          break;
        }
      }
      // An empty credential set, or one where no credential yields a name, fails here with a
      // service error.
      if (userID == null) {
        throw new ServiceException(
            ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._27));
      }
    } else {
      userID = subject.getPrincipal().getName();
    }

    // The flag lets the finally block log out only after the code subject login succeeded, so a
    // failed login never triggers a logout.
    boolean codeSubjectLogin = false;
    try {
      SecurityCommonService.loginCodeSubject(subject.getDomainName());
      codeSubjectLogin = true;
      authSubject = AuthenticationRepositoryService.getSubject(userID);
    }
    catch (ServiceException se) {
      // A trusted caller whose user cannot be loaded continues with the presented subject itself,
      // while an untrusted caller fails.
      if (!trusted) {
        throw new jeus.security.base.SecurityException(
            ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._28), se);
      }

      authSubject = subject;
    }
    finally {
      if (codeSubjectLogin) {
        SecurityCommonService.logout();
      }
    }

    // Trusted callers skip credential verification entirely.
    if (trusted) {
      return authSubject;
    }

    // A stored subject without password infos is refreshed, and a refresh failure is logged and
    // reported as a service error. One that has password infos gets its passwords added to the
    // private credentials before verification.
    if (authSubject.getPasswordInfos() == null) {
      try {
        authSubject.refresh();
      }
      catch (Exception e) {
        if (LoggerUtil.logger.isLoggable(JeusMessage_Security._12_LEVEL)) {
          LoggerUtil.logger.log(JeusMessage_Security._12_LEVEL, JeusMessage_Security._12, e);
        }

        throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security._12));
      }
    } else if (authSubject.getPasswordInfos() != null) {
      authSubject.addPasswordToPrivateCredentials();
    }

    // On a verification failure the cause is logged, and a new security exception naming only the
    // user ID is thrown without the original attached.
    try {
      CredentialVerificationService.verifyCredentials(authSubject, subject);
      return authSubject;
    }
    catch (jeus.security.base.SecurityException se) {
      if (LoggerUtil.logger.isLoggable(JeusMessage_Security._13_LEVEL)) {
        LoggerUtil.logger.log(JeusMessage_Security._13_LEVEL, JeusMessage_Security._13, userID, se);
      }
      if (LoggerUtil.logger.isLoggable(Level.FINEST)) {
        se.printStackTrace();
      }
      throw new jeus.security.base.SecurityException(
          ErrorMsgManager.getErrorStringMessage(JeusMessage_Security._13, userID));
    }
  }
}
