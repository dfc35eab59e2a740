/*
 * Builds a small client WSDD deployment with one transport named http and a global configuration
 * with nothing set on it. The http transport's pivot is the HttpURLConnectionSender class.
 */
package jeus.webservices.ext.configuration;

import org.apache.axis.deployment.wsdd.WSDDDeployment;
import org.apache.axis.deployment.wsdd.WSDDGlobalConfiguration;
import org.apache.axis.deployment.wsdd.WSDDTransport;

import javax.xml.namespace.QName;

public class J2seClientWsddDeploymentGenerator {
	/**
	 * sets default WSDDTransport and WSDDGlobalConfiguration objects into
	 * WSDDDeployment.
	 */
	public WSDDDeployment makeNewDeployment() {
		WSDDDeployment deployment = new WSDDDeployment();

		WSDDTransport httpTransport = makeHttpTransport();
		deployment.deployTransport(httpTransport);

		// The global configuration has nothing set on it, so the engine starts with no global
		// options.
		WSDDGlobalConfiguration globalConfig = new WSDDGlobalConfiguration();
		deployment.setGlobalConfiguration(globalConfig);

		return deployment;
	}

	/**
	 * makes default WSDDTransport object which is used by axis.
	 */
	private WSDDTransport makeHttpTransport() {
		WSDDTransport transport = new WSDDTransport();
		transport.setName("http");
		// In the Axis java provider namespace, the local part names the sender class that acts as
		// the transport's pivot handler.
		transport
				.setPivotQName(new QName(
						"http://xml.apache.org/axis/wsdd/providers/java",
						"jeus.webservices.ext.transport.http.HttpURLConnectionSender"));
		return transport;
	}
}
