package jeus.connector.management;

import java.io.IOException;
import java.util.List;

import jeus.connector.pool.ConnectionPoolMonitoringInfo;
import jeus.management.j2ee.JCAResourceMBean;

/**
 * The connector resource of an engine container as the console's pool commands see it.
 */
public interface JCAResourceInternalMBean extends JCAResourceMBean {
    /**
     * The pools created so far.
     */
    List<ConnectionPoolMonitoringInfo> getCPInfo() throws IOException;

    /**
     * Every configured pool.
     */
    List<ConnectionPoolMonitoringInfo> getAllConnectionPoolInformation() throws IOException;
}
