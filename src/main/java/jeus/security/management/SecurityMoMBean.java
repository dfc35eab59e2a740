/*
 * Management interface for security domains: it lists the ObjectName strings of the domains in
 * use, reports the current domain's ObjectName, and adds or removes a domain by name. Its
 * constants give the type names and parent key used when the MBean is named.
 */
package jeus.security.management;

import jeus.management.Description;

import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.StatisticsProvider;

@Description("보안 도메인(Security Domain)에 대한 정보를 제공하고 관리한다.")
public interface SecurityMoMBean extends J2EEManagedObjectMBean, StatisticsProvider {
    String J2EE_TYPE = "JeusService";
    String JEUS_TYPE = "SecurityService";
    String[] parentKeyMap = new String[]{"J2EEDomain"};

    @Description("보안에서 사용하는 도메인들의 ObjectName String")
    String[] getSecurityDomains() throws Exception;

    @Description("현재 속해 있는 도메인의 ObjectName")
    String getCurrentDomain() throws Exception;

    @Description("새로운 도메인을 추가한다.")
    String addSecurityDomain(@Description("가하려는 새로운 보안 도메인의 이름") String domainName) throws Exception;

    @Description("도메인을 삭제한다.")
    void removeSecurityDomain(@Description("삭제하려는 보안 도메인의 이름") String domainName) throws Exception;
}
