/*
 * JMX interface of the naming service; it adds nothing to its parent interface.
 */
package jeus.server.service;

public interface JNDIResourceServiceMBean extends JEUSServiceMBean {
}
