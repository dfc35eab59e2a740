/*
 * Static entry points the servlet container calls to connect web requests with the security layer,
 * each delegating to SecurityCommonService, J2EESecurityUtil or a Domain. Several methods return
 * at once when SecurityInstaller reports security off, while others, such as the run-as setters
 * and the digest and certificate logins, act regardless. setServletSecurityContext pushes a
 * per-request context holding the policy id, request, caller subject and principal, which the
 * permission checks later peek to find the policy id, so it has to come before them and be paired
 * with clearServletSecurityContext. The deployment methods register servlet policies and load
 * accounts.xml subjects, remembering each loaded set in a shared table so that removal can find
 * it.
 */
package jeus.security.container.web;

import java.io.File;
import java.lang.reflect.Method;
import java.security.Permission;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.security.jacc.WebResourcePermission;
import javax.security.jacc.WebUserDataPermission;
import javax.servlet.ServletSecurityElement;
import javax.servlet.http.HttpServletRequest;

import jeus.container.security.WebSecurityAnnotationInfo;
import jeus.security.base.AnonymousSubject;
import jeus.security.base.CodeSubject;
import jeus.security.base.CredentialFactory;
import jeus.security.base.CredentialFactoryException;
import jeus.security.base.Domain;
import jeus.security.base.Policy;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.SecurityException;
import jeus.security.base.Service;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.container.shared.J2EESecurityUtil;
import jeus.security.container.shared.SecurityContext;
import jeus.security.impl.atn.DefaultIdentityAssertionService;
import jeus.security.impl.atnrep.XMLAccountConverter;
import jeus.security.impl.verification.PasswordWithMD5VerificationService;
import jeus.security.impl.verification.X509CertificateVerificationService;
import jeus.security.resource.PasswordWithMD5Factory;
import jeus.security.resource.PrincipalImpl;
import jeus.security.resource.RolePermission;
import jeus.security.spi.AuthenticationRepositoryService;
import jeus.security.spi.SecurityInstaller;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.xml.binding.j2ee.WebAppType;
import jeus.xml.binding.jeusDD.ContextType;

public class ServletSecurity {
	/**
	 * Maps "domainName:key" to the Subject array that addServletSubjectsToApp installed, so
	 * removeServletSubjectsFromApp removes exactly that set; for domain "D" and key "app1" the key
	 * is "D:app1". Hashtable synchronizes each put and remove.
	 */
	private static Map subjectsTableForRemove = new Hashtable();

	/*
	 * Servlet SecurityContext
	 */
	/**
	 * set ServletSecurityContext called by servlet FW
	 */
	public static void setServletSecurityContext(String policyId, HttpServletRequest servletRequest) {
		if (SecurityInstaller.isSecurityOff()) {
			return;
		}

		SecurityContext sc = J2EESecurityUtil.getSecurityContext();
		// The policy id stored here is what checkServletAccessPermission,
		// checkServletUserDataPermission and checkServletUserInRole read back from the top
		// context.
		sc.put("jeus.security.policyid", policyId);
		sc.put("javax.servlet.http.HttpServletRequest", servletRequest);

		Subject callerSubject = null;
		// The caller recorded is whoever is bound to the thread at this moment; a login done later
		// in the request does not change the stored subject or principal.
		callerSubject = SecurityCommonService.getCurrentSubject();

		Principal callerPrincipal = callerSubject.getPrincipal();
		sc.put("jeus.security.caller.subject", callerSubject);
		sc.put("jeus.security.caller.principal", callerPrincipal);

		// Pushed, not replaced, so each call needs a matching clearServletSecurityContext, which
		// pops one entry.
		J2EESecurityUtil.pushSecurityContext(sc);
	}

	/**
	 * reset ServletSecurityContext called by servlet FW
	 */
	public static void clearServletSecurityContext() {
		if (SecurityInstaller.isSecurityOff()) {
			return;
		}

		J2EESecurityUtil.popSecurityContext();
	}

	/*
	 * Run-As security-identity
	 */
	/**
	 * set servlet runas-role called by FW 
	 * client ex. : <code> setServletRunAsIdentity("admin"); </code>
	 */
	public static void setServletRunAsIdentity(String name) throws ServiceException, SecurityException {
		// Only the bare name is given, with no domain; all three run-as overloads end in the
		// Subject variant.
		Subject subject = new Subject(new PrincipalImpl(name));
		setServletRunAsIdentity(subject);
	}

	/**
	 * set servlet runas-role called by FW client
	 */
	public static void setServletRunAsIdentity(String domainName, String name)
			throws ServiceException, SecurityException {
		Subject subject = new Subject(domainName, new PrincipalImpl(name));
		setServletRunAsIdentity(subject);
	}

	public static void setServletRunAsIdentity(Subject sub) throws ServiceException, SecurityException {
		// Binds the run-as subject to the current thread through loginDefault with the flag set;
		// clearServletRunAsIdentity undoes it with logout.
		SecurityCommonService.loginDefault(sub, true);
	}

	/**
	 * clear servlet runas-role;
	 */
	public static void clearServletRunAsIdentity() throws ServiceException, SecurityException {
		SecurityCommonService.logout();
	}

	/*
	 * check security permission
	 */
	/**
	 * check WebResource Permission
	 */
	public static void checkServletAccessPermission(WebResourcePermission perm) throws ServiceException, SecurityException {
		if (SecurityInstaller.isSecurityOff()) {
			return;
		}
		// Reads the policy id from the context that setServletSecurityContext pushed for this
		// request.
		String id = (String) J2EESecurityUtil.peekSecurityContext().get("jeus.security.policyid");
		SecurityCommonService.checkPermission(id, perm);
	}

	/**
	 * check WebUserDATA Permission
	 */
	public static void checkServletUserDataPermission(WebUserDataPermission perm) throws ServiceException, SecurityException {
		if (SecurityInstaller.isSecurityOff()) {
			return;
		}
		SecurityContext sc = J2EESecurityUtil.peekSecurityContext();
		// With no pushed context the check is skipped and the method returns without throwing.
		if (sc != null) {
			SecurityCommonService.checkPermission((String) sc.get("jeus.security.policyid"), perm);
		}
	}

	/**
	 * check Role Permission *
	 */
	public static void checkServletRolePermission(String policyId, String domainName, String principalName, String roleName)
			throws ServiceException, SecurityException {
		if (SecurityInstaller.isSecurityOff()) {
			return;
		}
		// Records whether the temporary login succeeded, so the finally block logs out only a
		// login this method made; if loginDefault throws, nothing is undone.
		boolean loggedIn = false;
		try {
			// Temporarily binds a subject for the named principal in the given domain, so the
			// RolePermission is checked for that principal rather than for the current caller.
			SecurityCommonService.loginDefault(new Subject(domainName, new PrincipalImpl(principalName)), true);
			loggedIn = true;
			SecurityCommonService.checkPermission(policyId, new RolePermission(roleName));
		} catch (ServiceException se) {
			throw se;
		} catch (SecurityException se) {
			throw se;
		} finally {
			if (loggedIn) SecurityCommonService.logout();
		}
	}

	/*
	 * some utility functions
	 */

	/**
	 * get current servlet caller Principal
	 */
	public static Principal getServletUserPrincipal() throws ServiceException, SecurityException {
		Subject sub = SecurityCommonService.getCurrentSubject();
		// Anonymous callers are reported as null instead of as their principal.
		if (AnonymousSubject.isAnonymous(sub)) {
			return null;
		} else {
			return sub.getPrincipal();
		}
	}

	/**
	 * get current servlet runas Principal
	 */
	public static Principal getServletRunasUserPrincipal() {
		// Reads the run-as context rather than the request context; a null result means no run-as
		// identity is in effect.
		SecurityContext sc = J2EESecurityUtil.peekRunasSecurityContext();
		if (sc == null) {
			//runs as is not configured.
			return null;
		}
		return (Principal) sc.get("jeus.security.caller.principal");
	}

	/**
	 * HttpServletRequest.isUserInRole()에 대한 구현
	 */
	public static void checkServletUserInRole(Permission perm) throws ServiceException, SecurityException {
		if (SecurityInstaller.isSecurityOff()) {
			return;
		}
		SecurityContext sc = J2EESecurityUtil.peekSecurityContext();
		if (sc != null) {
			// Same shape as the user-data check but for whatever role permission is passed in;
			// with no pushed context nothing is checked.
			SecurityCommonService.checkPermission((String) sc.get("jeus.security.policyid"), perm);
		}
	}

	/**
	 * @param perm
	 * @throws ServiceException
	 * @throws jeus.security.base.SecurityException
	 */
	public static void checkServletRunasUserInRole(Permission perm) throws ServiceException, SecurityException {
		boolean loggedIn = false;
		try {
			// Re-binds the caller subject stored in the run-as context so the permission is
			// evaluated for it; the finally block logs out only if that login succeeded.
			SecurityContext sc = J2EESecurityUtil.peekRunasSecurityContext();
			Subject caller = (Subject)sc.get("jeus.security.caller.subject");
			SecurityCommonService.loginDefault(caller);
			loggedIn = true;
			SecurityCommonService.checkPermission((String)sc.get("jeus.security.policyid"), perm);
		} finally {
			if (loggedIn) SecurityCommonService.logout();
		}
	}

	/**
	 * run servlet business code with some security context
	 */
	public static Object runServletBusinessCode(Object servletInstance, Method servletMethod, Object[] methodArgs)
			throws Throwable {
		return J2EESecurityUtil.runCode(servletInstance, servletMethod, methodArgs);
	}

	/**
	 * called from Web container Called by servlet FW. add Policy which can
	 * have servlet specific security contraints.
	 */
	public static boolean addServletPolicyToApp(
			String policyId,
			WebAppType j2eeJaxbTree,
			ContextType jeusJaxbTree,
			Policy appDPC,
			String domainName,
			Map<String, ServletSecurityElement> servletSecurityElementMap,
			Map<String, WebSecurityAnnotationInfo> securityAnnotationInfos,
			Set<String> addedRolesByServletContext, 
			String applicationIndex) throws Exception {

		if (SecurityInstaller.isSecurityOff()) {
			return false;
		}

		// An application with no policy yet gets a fresh one; the servlet policy is merged into it
		// and the combined policy is registered under the domain and application index.
		if (appDPC == null) {
			appDPC = new Policy();
		}

		// domainName이 null이면 default이다.
		if (domainName == null || domainName.equals("")) {
			// An empty string is handled the same way as null.
			domainName = Domain.DEFAULT_APPLICATION_DOMAIN_NAME;
		}

		// Builds the servlet policy from both descriptor trees: the Java EE web tree through
		// XMLJ2EEWebDDConverter, which also receives programmatic ServletSecurityElement entries,
		// annotation info and roles added by the servlet context, and the JEUS tree through
		// XMLJEUSWebDDConverter for role-to-principal mappings.
		Policy servletDPC =
			J2EESecurityUtil.makePolicy(
					policyId,
					j2eeJaxbTree,
					jeusJaxbTree,
					new XMLJ2EEWebDDConverter(servletSecurityElementMap, securityAnnotationInfos, addedRolesByServletContext),
					new XMLJEUSWebDDConverter(),
					domainName
			);
		appDPC.add(servletDPC);
		J2EESecurityUtil.addPolicy(appDPC, domainName, applicationIndex);

		// Returns the servlet policy's unchecked flag, not whether registration happened; with
		// security off the result is false.
		return servletDPC.isUnchecked();
	}

	/**
	 * Remove specified policy
	 */
	public static void removeServletPolicy(String policyId, String domainName, String applicationIndex) throws Exception {
		J2EESecurityUtil.removePolicy(policyId, domainName, applicationIndex);
	}

	/**
	 * Called from Web container Called by servlet FW. Install specific
	 * subjects/principals/...
	 */
	public static void addServletSubjectsToApp(String domainName, String key, String path)
			throws ServiceException {
		XMLAccountConverter conv = null;
		Subject subjects[] = null;

		// Accounts are only read from a file named accounts.xml directly inside path; without it
		// nothing is installed and no table entry is made.
		File theFile = new File(path + File.separator + "accounts.xml");

		if (!theFile.exists()) {
			return;
		}

		if (domainName == null) {
			domainName = Domain.DEFAULT_APPLICATION_DOMAIN_NAME;
		} else {
			if (domainName.equals("SYSTEM_DOMAIN")) {
				// do not add system domain
				return;
			}
		}

		try {
			conv = new XMLAccountConverter(domainName);
		} catch (Exception e) {
			// A converter that cannot be built is treated like a missing file: the method returns
			// without error.
			return;
		}

		try {
			subjects = (Subject[]) conv.unmarshal(theFile);
		} catch (Exception e) {
			// Parse failures surface as a ServiceException carrying only the original exception's
			// text.
			throw new ServiceException(e.toString());
		}

		try {
			// The subjects are added while the domain's code subject is logged in; the finally
			// block always logs out, and a failing logout is ignored so any earlier error still
			// propagates.
			SecurityCommonService.loginCodeSubject(domainName);
			AuthenticationRepositoryService.addSubjects(domainName, subjects, false);
		} catch (SecurityException se) {
			throw new ServiceException(se.toString(), se);
		} finally {
			try {
				SecurityCommonService.logout();
			} catch (Exception e) {
			}
		}

		// Recorded only after a successful add; a second call with the same domain and key
		// overwrites the earlier array.
		subjectsTableForRemove.put(domainName + ":" + key, subjects);
	}

	/**
	 * Removes added subjects for an web application.
	 */
	public static void removeServletSubjectsFromApp(String domainName, String key)
			throws ServiceException {
		Subject subjects[] = null;

		if (domainName == null) {
			domainName = Domain.DEFAULT_APPLICATION_DOMAIN_NAME;
		} else {
			if (domainName.equals("SYSTEM_DOMAIN")) {
				// do not remove from system domain
				return;
			}
		}

		// The entry is taken out first, so a repeated call finds nothing and returns; if
		// repository removal fails below, the entry is put back so a later call can try again.
		if ((subjects =
				(Subject[]) subjectsTableForRemove.remove(domainName + ":" + key)) == null) {
			return;
		}

		try {
			SecurityCommonService.loginCodeSubject(domainName);
			AuthenticationRepositoryService.removeSubjects(domainName, subjects, false);
		} catch (SecurityException se) {
			subjectsTableForRemove.put(domainName + ":" + key, subjects);
			throw new ServiceException(se.toString(), se);
		} finally {
			try {
				SecurityCommonService.logout();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Logs out the current servlet caller. It removes the Subject bound on
	 * the current thread and returns it.
	 */
	public static Subject logoutServletCaller() throws ServiceException, SecurityException {
		// Returns the subject that logout unbinds from the thread.
		return SecurityCommonService.logout();
	}

	/**
	 * HttpServletRequest.login(username, password) Actual implementation. If
	 * servlet security disabled, this call is ignored and if not, it will do
	 * login operation with DEFAULT_APPLICATION_DOMAIN_NAME domain
	 */
	public static void loginServletCaller(String username, String password) throws ServiceException, SecurityException {
		// Passes a null domain, which the three-argument overload resolves to the default
		// application domain.
		loginServletCaller(null, username, password);
	}

	public static void loginServletCaller(String domainName, String username, String password) throws ServiceException, SecurityException {
		if (SecurityInstaller.isSecurityOff()) {
			return;
		}
		if (domainName == null) {
			domainName = Domain.DEFAULT_APPLICATION_DOMAIN_NAME;
		}
		Subject sub;
		try {
			// Any failure building the subject from name and password is wrapped in a
			// ServiceException with the original as its cause.
			sub = Subject.makeSubject(domainName, username, password);
		} catch (Exception e) {
			throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._21), e);
		}
		// Uses the single-argument loginDefault, unlike the run-as and role-check paths, which
		// pass true.
		SecurityCommonService.loginDefault(sub);
	}

	/**
	 * 
	 * @param caller
	 * @throws ServiceException
	 * @throws jeus.security.base.SecurityException
	 */
	public static void loginServletCaller(Subject caller) throws ServiceException, SecurityException {
		//change current thread's subject
		SecurityCommonService.loginDefault(caller);
	}

	/**
	 * Digest login implementation. It makes a subject with a credential from
	 * PasswordWithMD5Factory built from the given params, and then logs it in.
	 * 
	 * @param domainName
	 * @param username
	 * @param clientDigest
	 * @param nonce
	 * @param nc
	 * @param cnonce
	 * @param qop
	 * @param realm
	 * @param md5a2
	 * @throws ServiceException
	 * @throws SecurityException
	 */
	public static void loginServletCaller(String domainName, String username,
	                                      String clientDigest, String nonce, String nc,
	                                      String cnonce, String qop, String realm, String md5a2)
			throws ServiceException, SecurityException {
		if (domainName == null) {
			domainName = Domain.DEFAULT_APPLICATION_DOMAIN_NAME;
		}

		// Installs the MD5 digest verification service on the domain the first time it is needed;
		// if that fails, the login is refused.
		if (!checkDigestService(domainName)) {
			throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._22));
		}

		Subject loginUser = null;
		try {
			// The subject is made with no password; its credential comes from the digest factory
			// below instead.
			loginUser = Subject.makeSubject(domainName, username, null);
		} catch (Exception e) {
			throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._21), e);
		}

		CredentialFactory factory = null;
		try {
			factory = new PasswordWithMD5Factory();
		} catch (Exception e) {
			e.printStackTrace();
			// If the factory cannot be constructed, the method returns without logging anyone in
			// and without throwing, so the thread keeps its current subject.
			return;
		}
		// Each digest request value is handed to the factory as a named property, with the
		// client's response digest under "password".
		factory.setProperty("password", clientDigest);
		factory.setProperty("nonce", nonce);
		factory.setProperty("nc", nc);
		factory.setProperty("cnonce", cnonce);
		factory.setProperty("qop", qop);
		factory.setProperty("realm", realm);
		factory.setProperty("md5a2", md5a2);

		// The factory is attached to the subject and the credential it produces is added as a
		// private credential; a factory error becomes a SecurityException naming the user.
		loginUser.getCredentialFactories().add(factory);
		try {
			loginUser.getPrivateCredentials().add(factory.getCredential());
		} catch (CredentialFactoryException e) {
			e.printStackTrace();
			throw new SecurityException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._23, username));
		}

		loginUser.setDomainName(domainName);

		SecurityCommonService.loginDefault(loginUser);
	}

	/**
	 * Client certificate login implementation. It logs in a subject holding
	 * the given certificate chain, with DEFAULT_APPLICATION_DOMAIN_NAME domain
	 * if no domain is given.
	 * 
	 * @param domainName
	 * @param certs
	 * @throws ServiceException
	 * @throws SecurityException
	 */
	public static void loginServletCaller(String domainName, X509Certificate[] certs)
			throws ServiceException, SecurityException {
		if (domainName == null) {
			domainName = Domain.DEFAULT_APPLICATION_DOMAIN_NAME;
		}

		if (!checkClientCertService(domainName)) {
			throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._24));
		}

		// No principal is given; the identity is carried only by the certificate chain added as
		// public credentials.
		Subject loginUser = new Subject(domainName, null);
		loginUser.getPublicCredentials().addAll(Arrays.asList(certs));
		loginUser.setDomainName(domainName);

		SecurityCommonService.loginDefault(loginUser);
	}

	/**
	 * Double-checked enablement: the unlocked flag read lets the common case return fast, and the
	 * re-check under the domain lock keeps two threads in this method from both installing the
	 * service. The service is added before create; if create fails it is removed again and the
	 * flag stays false, so a later call retries.
	 */
	private static boolean checkDigestService(String domainName) {
		Domain domain = null;
		try {
			domain = Domain.getDomain(domainName);
		} catch (ServiceException e1) {
			e1.printStackTrace();
			return false;
		}

		if (domain.isEnableDigistService()) {
			return true;
		} else {
			synchronized (domain) {
				if (domain.isEnableDigistService()) {
					return true;
				}
				Service service = new PasswordWithMD5VerificationService();
				domain.addService(service);
				try {
					service.create(true);
				} catch (ServiceException e) {
					e.printStackTrace();
					domain.removeService(service);
					return false;
				} catch (SecurityException e) {
					e.printStackTrace();
					domain.removeService(service);
					return false;
				}
				domain.setEnableDigistService(true);
				return true;
			}
		}
	}

	/**
	 * Same double-checked pattern as checkDigestService, but installs two services, certificate
	 * verification and then identity assertion, and sets the flag only after both are created.
	 */
	private static boolean checkClientCertService(String domainName) {
		Domain domain = null;
		try {
			domain = Domain.getDomain(domainName);
		} catch (ServiceException e1) {
			e1.printStackTrace();
			return false;
		}
		if (domain.isEnableClientCertService()) {
			return true;
		} else {
			synchronized (domain) {
				if (domain.isEnableClientCertService()) {
					return true;
				}
				Service service = new X509CertificateVerificationService();
				domain.addService(service);
				try {
					service.create(true);
				} catch (ServiceException e) {
					e.printStackTrace();
					domain.removeService(service);
					return false;
				} catch (SecurityException e) {
					e.printStackTrace();
					domain.removeService(service);
					return false;
				}

				// DefaultIdentityAssertionService
				Service service2 = new DefaultIdentityAssertionService();
				domain.addService(service2);

				try {
					service2.create(true);
				} catch (ServiceException e) {
					e.printStackTrace();
					domain.removeService(service2);
					// Rolls back the certificate service already created, so a failure leaves the
					// domain without either service and the flag unset.
					service.destroy();
					domain.removeService(service);
					return false;
				} catch (SecurityException e) {
					e.printStackTrace();
					domain.removeService(service2);
					service.destroy();
					domain.removeService(service);
					return false;
				}

				// finally
				domain.setEnableClientCertService(true);
				return true;
			}
		}
	}

	public static boolean isCodeSubject() throws SecurityException, ServiceException {
		Subject subject = SecurityCommonService.getCurrentSubject();
		// True when the thread's current subject is a code subject, such as the one bound by
		// loginCodeSubject.
		return CodeSubject.isCode(subject);
	}

	public static boolean isAnonymousSubject() {
		// Tests the subject's class directly, whereas getServletUserPrincipal uses
		// AnonymousSubject.isAnonymous.
		return (SecurityCommonService.getCurrentSubject() instanceof AnonymousSubject);
	}

}
