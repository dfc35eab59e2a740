package jeus.management.j2ee.webserver;

import jeus.management.j2ee.StatisticsProvider;
import jeus.management.j2ee.manager.EngineMoMBean;
import jeus.webserver.NodeDescriptor;
import jeus.webserver.SvrDescriptor;

/**
 * JEUS WebServer engine configuration object that contains informations of WebServer Engine.
 */
public interface WebServerInfoMBean extends EngineMoMBean, StatisticsProvider {

    public NodeDescriptor getNodeInfo();

    public SvrDescriptor[] getSvrAllInfo();
}
