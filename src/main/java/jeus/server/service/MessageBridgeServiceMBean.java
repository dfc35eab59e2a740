package jeus.server.service;

/**
 * The service that runs the JMS message bridges of the message-bridge resource.
 */
public interface MessageBridgeServiceMBean extends JEUSServiceMBean {
}
