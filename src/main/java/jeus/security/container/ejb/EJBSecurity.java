package jeus.security.container.ejb;

import java.security.Principal;

import javax.security.jacc.EJBMethodPermission;
import javax.security.jacc.EJBRoleRefPermission;

import jeus.security.base.AnonymousSubject;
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
        if (sc != null && sc.get(CALLER_SUBJECT) != null) {
            return ((Subject) sc.get(CALLER_SUBJECT)).getPrincipal();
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
     * domain; without one, in the default domain, where the callers of the beans log in (JNDI
     * logins and anonymous callers).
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
                ? SecurityInstaller.getEnvironment().defaultDomainName : domainName, applicationIndex);
    }

    /**
     * Adds the policy of an EJB module, made from the method-permissions and exclude-list of its
     * ejb-jar.xml, to the policy of its application, in the policy context of the module. A bean
     * that no method-permission names is unchecked.
     */
    public static void addEJBPolicyToApp(String moduleName, jeus.xml.binding.j2ee.EjbJar ejbJar,
            jeus.xml.binding.jeusDD.JeusEjbDd ejbDD, Policy appPolicy, ClassLoader loader)
            throws ServiceException, SecurityException {
        if (SecurityInstaller.isSecurityOff()) {
            return;
        }
        Policy policy = new Policy();
        jeus.security.base.PermissionMap map = policy.getResourcePolicy(moduleName, true);
        java.util.Set named = new java.util.HashSet();
        jeus.xml.binding.j2ee.AssemblyDescriptorType assembly = ejbJar == null ? null : ejbJar.getAssemblyDescriptor();
        if (assembly != null) {
            for (jeus.xml.binding.j2ee.MethodPermissionType mp : assembly.getMethodPermission()) {
                java.util.List roles = new java.util.ArrayList();
                for (jeus.xml.binding.j2ee.RoleNameType role : mp.getRoleName())
                    roles.add(new jeus.security.resource.RoleImpl(role.getValue().trim()));
                for (jeus.xml.binding.j2ee.MethodType m : mp.getMethod()) {
                    named.add(m.getEjbName().getValue().trim());
                    map.addPermission(methodPermission(m), roles.toArray(), false, mp.getUnchecked() != null);
                }
            }
            if (assembly.getExcludeList() != null)
                for (jeus.xml.binding.j2ee.MethodType m : assembly.getExcludeList().getMethod())
                    map.addPermission(methodPermission(m), new Object[0], true, false);
        }
        if (ejbJar != null && ejbJar.getEnterpriseBeans() != null) {
            for (Object bean : ejbJar.getEnterpriseBeans().getSessionOrEntityOrMessageDriven()) {
                String name = ejbName(bean);
                if (name != null && !named.contains(name))
                    map.addPermission(new EJBMethodPermission(name, null, null, null), new Object[0], false, true);
            }
        }
        addEJBPolicyToApp(policy, appPolicy, null, moduleName);
    }

    /** The permission of a method element: "*" or no method-name stands for every method. */
    private static EJBMethodPermission methodPermission(jeus.xml.binding.j2ee.MethodType m) {
        String name = m.getMethodName() == null ? null : m.getMethodName().getValue().trim();
        String intf = m.getMethodIntf() == null ? null : m.getMethodIntf().getValue().trim();
        String[] params = null;
        if (m.getMethodParams() != null) {
            java.util.List types = m.getMethodParams().getMethodParam();
            params = new String[types.size()];
            for (int i = 0; i < params.length; i++)
                params[i] = ((jeus.xml.binding.j2ee.JavaTypeType) types.get(i)).getValue().trim();
        }
        return new EJBMethodPermission(m.getEjbName().getValue().trim(), "*".equals(name) ? null : name, intf, params);
    }

    private static String ejbName(Object bean) {
        jeus.xml.binding.j2ee.EjbNameType name = bean instanceof jeus.xml.binding.j2ee.SessionBeanType
                ? ((jeus.xml.binding.j2ee.SessionBeanType) bean).getEjbName()
                : bean instanceof jeus.xml.binding.j2ee.EntityBeanType ? ((jeus.xml.binding.j2ee.EntityBeanType) bean).getEjbName()
                : bean instanceof jeus.xml.binding.j2ee.MessageDrivenBeanType
                        ? ((jeus.xml.binding.j2ee.MessageDrivenBeanType) bean).getEjbName() : null;
        return name == null ? null : name.getValue().trim();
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
