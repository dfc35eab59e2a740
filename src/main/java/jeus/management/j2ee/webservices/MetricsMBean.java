/*
 * Declares the management interface of a web service endpoint's metrics: its name, port name and
 * type, a monitoring switch, queues of current inbound and outbound headers and messages, request
 * counts and timing figures.
 */
package jeus.management.j2ee.webservices;

import java.util.Queue;
import javax.xml.namespace.QName;
import jeus.management.j2ee.J2EEManagedObjectMBean;

/**
 * The message metrics of a web service endpoint.
 */
public interface MetricsMBean extends J2EEManagedObjectMBean {
	javax.xml.namespace.QName getWebserviceName();

	void setWebserviceName(javax.xml.namespace.QName webserviceName);

	javax.xml.namespace.QName getWebservicePortName();

	void setWebservicePortName(javax.xml.namespace.QName webservicePortName);

	java.lang.String getWebserviceType();

	void setWebserviceType(java.lang.String webserviceType);

	boolean isMonitoring();

	void setMonitoring(boolean isMonitoring);

	Queue<String> getCurrentInboundHeaders();

	Queue<String> getCurrentOutboundHeaders();

	Queue<String> getCurrentInboundMessages();

	Queue<String> getCurrentOutboundMessages();

	int getNumberOfRequests();

	int getNumberOfFailedRequests();

	int getNumberOfSuccessfulRequests();

	long getServiceTime();

	long getMaxResponseTime();

	long getLastResponseTime();
}
