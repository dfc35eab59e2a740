package jeus.jms.server.cluster;

import jeus.util.JeusProperties;

/**
 * System properties of the JMS server cluster. The broker reads its cluster settings from the
 * jms-server-cluster element of JMSMain.xml, so this class adds no property of its own; the server
 * process initializes it with the other property classes.
 */
public class JMSClusterProperties extends JeusProperties {
}
