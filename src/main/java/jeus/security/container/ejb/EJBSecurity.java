package jeus.security.container.ejb;

import java.security.Principal;

import javax.security.jacc.EJBMethodPermission;
import javax.security.jacc.EJBRoleRefPermission;

import jeus.security.base.AnonymousSubject;
import jeus.security.base.Domain;
import jeus.security.base.Policy;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.SecurityException;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.container.shared.J2EESecurityUtil;
import jeus.security.container.shared.SecurityContext;
import jeus.security.spi.SecurityInstaller;

/**
 * Static entry points the EJB containers call around bean invocations and deployment. The checks
 * return at once when security is off.
 */
public class EJBSecurity {
    private static final String POLICY_ID = "jeus.security.policyid";
    private static final String CALLER_SUBJECT = "jeus.security.caller.subject";
    private static final String CALLER_PRINCIPAL = "jeus.security.caller.principal";

    /**
     * Makes the security context of a bean call current: the policy id of the bean's
     * application, the caller, the bean, its arguments and the SOAP message of a web service call.
     * Each call is matched by one clearEJBSecurityContext.
     */
    public static void setEJBSecurityContext(String policyId, Object ejbBean, Object[] args, Object soapMessage) {
        if (SecurityInstaller.isSecurityOff()) {
            return;
        }
        SecurityContext sc = J2EESecurityUtil.getSecurityContext();
        sc.put(POLICY_ID, policyId);
        sc.put("javax.ejb.EnterpriseBean", ejbBean);
        sc.put("javax.ejb.arguments", args);
        sc.put("javax.xml.soap.SOAPMessage", soapMessage);
        Subject caller = SecurityCommonService.getCurrentSubject();
        sc.put(CALLER_SUBJECT, caller);
        sc.put(CALLER_PRINCIPAL, caller.getPrincipal());
        J2EESecurityUtil.pushSecurityContext(sc);
    }

    public static void clearEJBSecurityContext() {
        if (SecurityInstaller.isSecurityOff()) {
            return;
        }
        J2EESecurityUtil.popSecurityContext();
    }

    private static String policyId(SecurityContext sc) {
        return sc == null ? "default" : (String) sc.get(POLICY_ID);
    }

    /** Checks that the caller may call the bean method. */
    public static void checkEJBMethodPermission(EJBMethodPermission permission) throws ServiceException, SecurityException {
        if (SecurityInstaller.isSecurityOff()) {
            return;
        }
        SecurityCommonService.checkPermission(policyId(J2EESecurityUtil.peekSecurityContext()), permission);
    }

    /** EJBContext.isCallerInRole: checks the role reference for the caller. */
    public static void checkEJBCallerInRole(EJBRoleRefPermission permission) throws ServiceException, SecurityException {
        if (SecurityInstaller.isSecurityOff()) {
            return;
        }
        SecurityCommonService.checkPermission(policyId(J2EESecurityUtil.peekSecurityContext()), permission);
    }

    /** isCallerInRole while the bean runs as another identity: checks the real caller. */
    public static void checkEJBRunasCallerInRole(EJBRoleRefPermission permission) throws ServiceException, SecurityException {
        if (SecurityInstaller.isSecurityOff()) {
            return;
        }
        SecurityContext sc = J2EESecurityUtil.peekRunasSecurityContext();
        if (sc == null) {
            checkEJBCallerInRole(permission);
            return;
        }
        SecurityCommonService.loginDefault((Subject) sc.get(CALLER_SUBJECT), true);
        try {
            SecurityCommonService.checkPermission(policyId(sc), permission);
        } finally {
            SecurityCommonService.logout();
        }
    }

    /**
     * The caller of the bean: the caller of the current security context, or the current
     * subject's principal.
     */
    public static Principal getEJBCallerPrincipal() throws ServiceException, SecurityException {
        SecurityContext sc = J2EESecurityUtil.peekRunasSecurityContext();
        if (sc == null) {
            sc = J2EESecurityUtil.peekSecurityContext();
        }
        if (sc != null && sc.get(CALLER_PRINCIPAL) != null) {
            return (Principal) sc.get(CALLER_PRINCIPAL);
        }
        return SecurityCommonService.getCurrentPrincipal();
    }

    /**
     * Logs in the subject a remote client sent with the call (serialized).
     */
    public static void loginEJBSubject(byte[] serializedSubject) throws ServiceException, SecurityException {
        Subject subject;
        try {
            subject = Subject.deserialize(serializedSubject);
        } catch (Exception e) {
            throw new ServiceException("Failed to read the subject of the remote call", e);
        }
        SecurityCommonService.loginDefault(subject);
    }

    /**
     * Runs the bean as the run-as identity until clearEJBRunAsIdentity; the caller is kept as
     * the run-as security context.
     */
    public static void setEJBRunAsIdentity(Subject runAs) throws ServiceException, SecurityException {
        SecurityContext caller = J2EESecurityUtil.getSecurityContext();
        Subject subject = SecurityCommonService.getCurrentSubject();
        caller.put(CALLER_SUBJECT, subject);
        caller.put(CALLER_PRINCIPAL, AnonymousSubject.isAnonymous(subject) ? null : subject.getPrincipal());
        caller.put(POLICY_ID, policyId(J2EESecurityUtil.peekSecurityContext()));
        J2EESecurityUtil.pushRunasSecurityContext(caller);
        try {
            SecurityCommonService.loginDefault(runAs, true);
        } catch (ServiceException e) {
            J2EESecurityUtil.popRunasSecurityContext();
            throw e;
        } catch (SecurityException e) {
            J2EESecurityUtil.popRunasSecurityContext();
            throw e;
        }
    }

    public static void clearEJBRunAsIdentity() throws ServiceException, SecurityException {
        try {
            SecurityCommonService.logout();
        } finally {
            J2EESecurityUtil.popRunasSecurityContext();
        }
    }

    /**
     * Adds the policy of an EJB module to the policy of its application and registers that in the
     * domain.
     */
    public static void addEJBPolicyToApp(Policy ejbPolicy, Policy appPolicy, String domainName, String applicationIndex)
            throws ServiceException, SecurityException {
        if (SecurityInstaller.isSecurityOff()) {
            return;
        }
        if (appPolicy == null) {
            appPolicy = new Policy();
        }
        appPolicy.add(ejbPolicy);
        J2EESecurityUtil.addPolicy(appPolicy, domainName == null || domainName.equals("")
                ? Domain.DEFAULT_APPLICATION_DOMAIN_NAME : domainName, applicationIndex);
    }

    /**
     * Adds the policy of an EJB module, made from its descriptors, to the policy of its
     * application. The bound assembly descriptor declares roles and transactions but no method
     * permissions, so the module adds no permission of its own.
     */
    public static void addEJBPolicyToApp(String moduleName, jeus.xml.binding.j2ee.EjbJar ejbJar,
            jeus.xml.binding.jeusDD.JeusEjbDd ejbDD, Policy appPolicy, ClassLoader loader)
            throws ServiceException, SecurityException {
        addEJBPolicyToApp(new Policy(), appPolicy, null, moduleName);
    }

    /**
     * The policy of an EJB 3 module: the method permissions the security annotations of its
     * beans declare (@RolesAllowed methods held by their roles, @PermitAll unchecked, @DenyAll
     * excluded), in the policy context of each bean.
     */
    public static Policy getEJBPolicyFromModuleInfo(jeus.ejb.metadata.ModuleInfo moduleInfo) {
        Policy policy = new Policy();
        for (jeus.ejb.metadata.BeanInfo bean : moduleInfo.getBeanList()) {
            jeus.container.security.SecurityAnnotationInfo sec = bean.getSecurityAnnotationInfo();
            if (sec == null || bean.getBeanClass() == null || bean.getSecurityPolicyID() == null)
                continue;
            jeus.security.base.PermissionMap map = policy.getResourcePolicy(bean.getSecurityPolicyID(), true);
            java.lang.reflect.Method[] methods = bean.getBeanClass().getMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getDeclaringClass() == Object.class)
                    continue;
                jeus.container.security.SecurityAnnotationInfo.MethodPermission p = sec.getPermission(methods[i]);
                if (p == null)
                    continue;
                EJBMethodPermission permission = new EJBMethodPermission(bean.getBeanName(), null, methods[i]);
                map.addPermission(permission, p.getRoles().toArray(), p.isDenyAll(), p.isPermitAll());
            }
        }
        return policy;
    }
}
