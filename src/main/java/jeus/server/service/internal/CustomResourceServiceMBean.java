package jeus.server.service.internal;

import javax.management.ObjectName;

import jeus.xml.binding.jeusDD.CustomResourceType;

/**
 * The custom resources (objects a JNDI object factory makes) this server binds.
 */
public interface CustomResourceServiceMBean {
    /**
     * Binds the resource under its export name; returns the name the binding is known by in the
     * server's MBean server, or null if binding failed.
     */
    ObjectName bindCustomResource(CustomResourceType customResourceType);

    void unbindCustomResource(String exportName) throws Exception;
}
