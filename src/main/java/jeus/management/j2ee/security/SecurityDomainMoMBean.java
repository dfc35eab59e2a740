/*
 * Management interface for a security domain: its name and the string forms of its policy and
 * subject child ObjectNames.
 */
package jeus.management.j2ee.security;

import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.StatisticsProvider;

public interface SecurityDomainMoMBean extends J2EEManagedObjectMBean, StatisticsProvider {
    public String getDomainName() throws Exception;
    public String[] getPolicys() throws Exception;
    public String[] getSubjects() throws Exception;
}
