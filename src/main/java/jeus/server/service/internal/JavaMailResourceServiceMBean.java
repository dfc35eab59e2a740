package jeus.server.service.internal;

import javax.management.ObjectName;

import jeus.server.service.JEUSServiceMBean;
import jeus.xml.binding.jeusDD.MailEntryType;

/**
 * The service of this server that binds the mail sessions of the domain.
 */
public interface JavaMailResourceServiceMBean extends JEUSServiceMBean {
    /**
     * Binds the mail session the entry describes; returns its MBean's name, or null if binding failed.
     */
    ObjectName bindMailResource(MailEntryType mailEntryType);
}
