/*
 * JMX operation to bind one mail session and get its MBean name.
 */
package jeus.server.service;

import javax.management.ObjectName;

import jeus.xml.binding.jeusDD.MailEntryType;

public interface JavaMailResourceServiceMBean extends JEUSServiceMBean {
    ObjectName bindMailResource(MailEntryType mailEntryType);
}
