/*
 * Management interface over a security domain's policies, looked up by context id. It covers
 * listing, reading, adding, removing and saving policies, and moving them to and from the
 * repository. It also answers whether a resource with actions, or a role, is authorized in a given
 * context.
 */
package jeus.security.management;

import java.util.Set;

import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.StatisticsProvider;
import jeus.security.base.Policy;
import jeus.security.base.ServiceException;

/**
 * The policies of a security domain. Parent of this MBean in the naming hierarchy is the
 * SecurityDomain.
 */
public interface PolicyMoMBean extends J2EEManagedObjectMBean, StatisticsProvider {
    String J2EE_TYPE = "JeusService";
    String JEUS_TYPE = "SecurityPolicy";
    /**
     * Key names of the parent objects, outermost first, ending with the security domain named in
     * the interface comment.
     */
    String[] parentKeyMap = new String[]{"J2EEDomain", "SecurityDomain"};

    Set getPolicyIds() throws Exception;

    Policy getPolicy(String contextId) throws Exception;

    void addPolicy(Policy policy) throws Exception;

    /**
     * The overloads with a boolean take an extra flag; the plain ones take none.
     */
    void addPolicy(Policy policy, boolean localAdd) throws Exception;

    void removePolicy(Policy policy, boolean localRemove) throws Exception;

    void removePolicy(Policy policy) throws Exception;

    void removePolicy(String contextId, boolean localRemove) throws Exception;

    void removePolicy(String contextId) throws Exception;

    void save() throws Exception;

    /**
     * Typed as Object, so the returned value can be passed to writePoliciesToRepository.
     */
    Object readPoliciesInRepository() throws ServiceException, jeus.security.base.SecurityException;

    void writePoliciesToRepository(Object policies) throws ServiceException, jeus.security.base.SecurityException;

    boolean authorizeResource(String resource, String actions, String contextId) throws Exception;

    boolean authorizeRole(String role, String contextId) throws Exception;
}
