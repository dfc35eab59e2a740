package jeus.server.service;

import javax.management.ObjectName;

import jeus.xml.binding.jeusDD.UrlEntryType;

/**
 * bindURLResource returns null rather than throwing when binding fails.
 */
public interface URLResourceServiceMBean extends JEUSServiceMBean {
    /**
     * Binds the URL of the entry under its export name in JNDI.
     * @param urlEntryType
     * 
     * @return javax.management.ObjectName
     */
    ObjectName bindURLResource(UrlEntryType urlEntryType);
}
