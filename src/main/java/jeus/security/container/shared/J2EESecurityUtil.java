package jeus.security.container.shared;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;

import javax.security.jacc.PolicyContext;

import jeus.security.base.Domain;
import jeus.security.base.PermissionMap;
import jeus.security.base.Policy;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.SecurityException;
import jeus.security.base.ServiceException;
import jeus.security.container.web.XMLJ2EEWebDDConverter;
import jeus.security.container.web.XMLJEUSWebDDConverter;
import jeus.security.spi.AuthorizationRepositoryService;
import jeus.security.spi.SecurityInstaller;
import jeus.xml.binding.j2ee.WebAppType;
import jeus.xml.binding.jeusDD.ContextType;

/**
 * The security helpers the web and EJB containers share: the per-thread stacks of security
 * contexts (of the calls and of the run-as identities) and the registration of application
 * policies in the security domains.
 */
public class J2EESecurityUtil {
    private static final ThreadLocal contexts = new ThreadLocal() {
        protected Object initialValue() {
            return new LinkedList();
        }
    };

    private static final ThreadLocal runasContexts = new ThreadLocal() {
        protected Object initialValue() {
            return new LinkedList();
        }
    };

    /** A new, empty security context. */
    public static SecurityContext getSecurityContext() {
        return new SecurityContext();
    }

    /**
     * Makes the context the current one; it is also handed to the JACC policy provider as
     * handler data.
     */
    public static void pushSecurityContext(SecurityContext sc) {
        ((LinkedList) contexts.get()).addLast(sc);
        setHandlerData(sc);
    }

    /** Removes the current context and returns it; the one before becomes current. */
    public static SecurityContext popSecurityContext() {
        LinkedList stack = (LinkedList) contexts.get();
        SecurityContext sc = stack.isEmpty() ? null : (SecurityContext) stack.removeLast();
        setHandlerData(stack.isEmpty() ? null : stack.getLast());
        return sc;
    }

    public static SecurityContext peekSecurityContext() {
        LinkedList stack = (LinkedList) contexts.get();
        return stack.isEmpty() ? null : (SecurityContext) stack.getLast();
    }

    private static void setHandlerData(Object data) {
        try {
            PolicyContext.setHandlerData(data);
        } catch (RuntimeException e) {
            // no JACC handler data without the permission to set it
        }
    }

    /** Keeps the caller's context while the code runs as another identity. */
    public static void pushRunasSecurityContext(SecurityContext sc) {
        ((LinkedList) runasContexts.get()).addLast(sc);
    }

    public static SecurityContext popRunasSecurityContext() {
        LinkedList stack = (LinkedList) runasContexts.get();
        return stack.isEmpty() ? null : (SecurityContext) stack.removeLast();
    }

    /** The context of the caller of the current run-as identity, null if none runs. */
    public static SecurityContext peekRunasSecurityContext() {
        LinkedList stack = (LinkedList) runasContexts.get();
        return stack.isEmpty() ? null : (SecurityContext) stack.getLast();
    }

    /**
     * Runs the business method and throws what it throws.
     */
    public static Object runCode(Object instance, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(instance, args);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }

    /**
     * The policy of a web module: its security constraints (web.xml and annotations) as the
     * resource policy of the policy id, its role mapping (jeus-web-dd.xml) as the role policy.
     */
    public static Policy makePolicy(String policyId, WebAppType j2eeTree, ContextType jeusTree,
                                    XMLJ2EEWebDDConverter j2eeConverter, XMLJEUSWebDDConverter jeusConverter,
                                    String domainName) throws Exception {
        Policy policy = new Policy();
        PermissionMap resources = j2eeConverter.createPermissionMap(j2eeTree);
        policy.getResourcePolicy(policyId, true).add(resources);
        if (jeusTree != null) {
            policy.getRolePolicy().add((PermissionMap) jeusConverter.unmarshal(jeusTree));
        }
        return policy;
    }

    private static String domainName(String domainName) {
        return domainName == null || domainName.equals("") ? Domain.DEFAULT_APPLICATION_DOMAIN_NAME : domainName;
    }

    /**
     * Adds the policy of an application to the authorization repository of its domain, as the
     * code subject; a redeployed application adds a new version of its policies.
     */
    public static void addPolicy(Policy policy, String domainName, String applicationIndex)
            throws ServiceException, SecurityException {
        if (SecurityInstaller.isSecurityOff()) {
            return;
        }
        domainName = domainName(domainName);
        SecurityCommonService.loginCodeSubject(domainName);
        try {
            AuthorizationRepositoryService.addPolicy(Domain.getDomain(domainName), policy, true);
        } finally {
            SecurityCommonService.logout();
        }
    }

    /**
     * Removes the current version of the policy of the context id from the repository of the
     * domain.
     */
    public static void removePolicy(String policyId, String domainName, String applicationIndex)
            throws ServiceException, SecurityException {
        if (SecurityInstaller.isSecurityOff()) {
            return;
        }
        domainName = domainName(domainName);
        SecurityCommonService.loginCodeSubject(domainName);
        try {
            AuthorizationRepositoryService.removePolicy(Domain.getDomain(domainName), policyId, true);
        } finally {
            SecurityCommonService.logout();
        }
    }
}
