/*
 * Management interface for a domain's security policies: look them up by id, add and remove them
 * (with or without a local-only flag), save them, and read or write the whole set from the
 * repository.
 */
package jeus.management.j2ee.security;

import java.util.Set;

import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.StatisticsProvider;
import jeus.security.base.Policy;
import jeus.security.base.ServiceException;

public interface PolicyMoMBean extends J2EEManagedObjectMBean, StatisticsProvider {

    public Set getPolicyIds() throws Exception;
    public Policy getPolicy(String id) throws Exception;

    public void addPolicy(Policy policy) throws Exception;
    public void addPolicy(Policy policy, boolean localAdd) throws Exception;

    public void removePolicy(Policy policy, boolean localRemove) throws Exception;
    public void removePolicy(Policy policy) throws Exception;

    public void removePolicy(String contextId, boolean localRemove) throws Exception;
    public void removePolicy(String contextId) throws Exception;

    public void save() throws Exception;
    /**
     * Unlike the other operations, which declare plain Exception, these two declare the specific
     * security exceptions.
     */
    public Object readPoliciesInRepository() throws ServiceException, jeus.security.base.SecurityException;
    public void writePoliciesToRepository(Object policies) throws ServiceException, jeus.security.base.SecurityException;

}
