package jeus.server.service;

import javax.management.ObjectName;

import jeus.xml.binding.jeusDD.JaxrEntryType;

/**
 * JAXRResourceServiceMBean
 *
 *
 */
public interface JAXRResourceServiceMBean extends JEUSServiceMBean {
	/**
	 * Binds the JAXR connection factory of the entry to JNDI and makes its MBean.
	 *
	 * @param jaxrEntry the JAXR entry to bind
	 * @return the object name of the MBean, or null on failure
	 */
	public javax.management.ObjectName bindJaxrResource(JaxrEntryType jaxrEntry);

}
