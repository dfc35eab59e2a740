/*
 * Wraps an AuthorizationRepositoryService as a JMX managed object so that the policies of its
 * security domain can be listed, read, added, removed, saved, and read from or written to the
 * repository. Each operation asks the wrapped service for its domain and passes that domain to a
 * static AuthorizationRepositoryService method, so this object keeps no policy state of its own.
 * createMBean builds the instance and hands it to the inherited createMBean under the JeusService
 * type, with SecurityPolicy as the JEUS type and a JeusManager parent key. The permission name is
 * the parent MBean's permission name with .policy appended.
 */
package jeus.management.j2ee.security;

import java.util.Set;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.security.base.Policy;
import jeus.security.base.ServiceException;
import jeus.security.spi.AuthorizationRepositoryService;

public class PolicyMo extends J2EEManagedObjectSupport implements PolicyMoMBean {

    public static final String J2EE_TYPE = "JeusService";
    /**
     * SecurityDomainMo.addChild matches this value to file a child in its policy list.
     */
    public static final String JEUS_TYPE = "SecurityPolicy";

    protected static final String[] parentKeyMap = {"JeusManager"};

    private AuthorizationRepositoryService target;

    public PolicyMo(ObjectName parent, Object target) {
        super(parent);
        // Any target that is not an AuthorizationRepositoryService fails here with
        // ClassCastException.
        this.target = (AuthorizationRepositoryService) target;
    }

    public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent,
                                                Object target) throws InstanceAlreadyExistsException {
        PolicyMo object = new PolicyMo(parent, target);
        return object.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
    }

    public Stats getstats() {
        // No statistics are kept, so callers of the StatisticsProvider method get null.
        return null;
    }

    public Set getPolicyIds() throws Exception {
        return AuthorizationRepositoryService.getPolicyIds(target.getDomain());
    }

    public Policy getPolicy(String id) throws Exception {
        return AuthorizationRepositoryService.getPolicy(target.getDomain(), id);
    }

    public void addPolicy(Policy policy) throws Exception {
        AuthorizationRepositoryService.addPolicy(target.getDomain(), policy);
    }

    public void addPolicy(Policy policy, boolean localAdd) throws Exception {
        // The localAdd flag goes to the repository unchanged, and the repository decides its
        // effect.
        AuthorizationRepositoryService.addPolicy(target.getDomain(), policy, localAdd);
    }

    public void removePolicy(Policy policy, boolean localRemove) throws Exception {
        AuthorizationRepositoryService.removePolicy(target.getDomain(), policy, localRemove);
    }

    public void removePolicy(Policy policy) throws Exception {
        AuthorizationRepositoryService.removePolicy(target.getDomain(), policy);
    }

    /**
     * Removes by context id string rather than by Policy object; the localRemove flag is passed
     * through unchanged.
     */
    public void removePolicy(String contextId, boolean localRemove) throws Exception {
        AuthorizationRepositoryService.removePolicy(target.getDomain(), contextId, localRemove);
    }

    public void removePolicy(String contextId) throws Exception {
        AuthorizationRepositoryService.removePolicy(target.getDomain(), contextId);
    }

    public void save() throws Exception {
        AuthorizationRepositoryService.save(target.getDomain());
    }

    protected String initPermissionName() {
        // The parent is reached through a proxy on mbs, so it must already be registered there.
        // For example, a parent permission name of P gives P.policy.
        J2EEManagedObjectMBean parent = JMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
        return parent.getPermissionName() + ".policy";
    }

    protected void makePermissions() {
        super.makePermissions();
    }

    public Object readPoliciesInRepository() throws ServiceException, jeus.security.base.SecurityException {
        // Returns the repository's policies for this domain as an untyped Object.
        // writePoliciesToRepository takes that same form back.
        return AuthorizationRepositoryService.readPolicy(target.getDomain());
    }
    public void writePoliciesToRepository(Object policies) throws ServiceException, jeus.security.base.SecurityException {
        AuthorizationRepositoryService.writePolicy(target.getDomain(), policies);
    }
}
