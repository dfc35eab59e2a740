/*
 * Management interface for a security domain bean, exposing its name and the ObjectNames of its
 * policy and subject children. The constants give its J2EE and JEUS types and its J2EEDomain
 * parent key.
 */
package jeus.security.management;

import jeus.management.Description;

import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.StatisticsProvider;

@Description("하나의 도메인(Domain)에 대한 Subject와 Policy 정보를 나타낸다.")
public interface SecurityDomainMoMBean extends J2EEManagedObjectMBean, StatisticsProvider {
	public final static String J2EE_TYPE = "JeusService";
	public final static String JEUS_TYPE = "SecurityDomain";
	public final static String[] parentKeyMap = new String[] { "J2EEDomain" };

	@Description("Domain의 이름")
	public String getDomainName() throws Exception;

	@Description("Domain에 속한 Policy들의 ObjectName")
	public String[] getPolicys() throws Exception;

	@Description("Domain에 속한 Subject의 ObjectName")
	public String[] getSubjects() throws Exception;
}
