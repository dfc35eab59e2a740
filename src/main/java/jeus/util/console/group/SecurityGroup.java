package jeus.util.console.group;

import java.io.IOException;

import javax.management.ObjectName;

import jeus.management.JMXUtility;
import jeus.security.management.PolicyMoMBean;
import jeus.security.management.SecurityDomainMoMBean;
import jeus.security.management.SecurityMoMBean;
import jeus.security.management.SubjectMoMBean;
import jeus.util.console.Group;

/**
 * Console group "Security" (alias "sec") that returns proxies for the node's security services.
 */
public class SecurityGroup extends Group {
    /**
     * The domain used whenever a caller passes null as the domain name.
     */
    private static String defaultDomain = "SYSTEM_DOMAIN";

    public SecurityGroup() {
        super("Security", "sec");
    }

    /**
     * Always looks up the service named "SecurityService" on the current node; no security domain
     * is involved.
     */
    public static SecurityMoMBean getSecurityMoMBean() throws Exception {
        ObjectName objectName = JMXUtility.querySecurityService(utility, "SecurityService", nodeName);
        return JMXUtility.getProxy(utility, objectName, SecurityMoMBean.class, false);
    }

    public static SubjectMoMBean getSubjectMoMBean(String domainName) throws IOException {
        // A null domain selects "SYSTEM_DOMAIN"; any other value is passed through as given.
        if (domainName == null)
            domainName = defaultDomain;
        ObjectName objectName =
                JMXUtility.querySecurityDomainService(utility, "Subject", domainName, "SecuritySubject", nodeName);

        return JMXUtility.getProxy(utility, objectName, SubjectMoMBean.class, false);
    }

    public static PolicyMoMBean getPolicyMoMBean(String domainName) throws IOException {
        if (domainName == null)
            domainName = defaultDomain;
        ObjectName objectName =
                JMXUtility.querySecurityDomainService(utility, "Policy", domainName, "SecurityPolicy", nodeName);

        return JMXUtility.getProxy(utility, objectName, PolicyMoMBean.class, false);
    }

    public static SecurityDomainMoMBean getSecurityDomainMoMBean(String domainName) throws IOException {
        if (domainName == null)
            domainName = defaultDomain;
        ObjectName objectName =
                JMXUtility.querySecurityDomain(utility, domainName, "SecurityDomain", nodeName);

        return JMXUtility.getProxy(utility, objectName, SecurityDomainMoMBean.class, false);
    }
}
