/*
 * Management interface for the security service: list the domain child names, get the current
 * domain's object name, and add or remove a domain by name.
 */
package jeus.management.j2ee.security;

import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.StatisticsProvider;

public interface SecurityMoMBean extends J2EEManagedObjectMBean, StatisticsProvider {

    public String[] getSecurityDomains() throws Exception;
    public String getCurrentDomain() throws Exception;

    public String addSecurityDomain(String name) throws Exception;
    public void removeSecurityDomain(String name) throws Exception;
}
