package jeus.webservices.deploy.service;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import jeus.xml.binding.j2ee.WebApp;
import jeus.xml.binding.webservicesHelper.WebservicesPair;

/**
 * What a ServiceGenerator run leaves for the start of the module: the module's webservices
 * descriptors, its web.xml (web modules) and, for each port component, the Tie class generated for
 * it.
 */
public class ServiceGenContext {
	/**
	 * One port component of the module and the Tie through which it runs.
	 */
	public static class Endpoint {
		private String portComponentName;
		private String tieClassName;
		private String servletLink;
		private String ejbLink;
		private QName wsdlPort;
		private QName wsdlService;

		public Endpoint(String portComponentName, String tieClassName, String servletLink,
				String ejbLink, QName wsdlService, QName wsdlPort) {
			this.portComponentName = portComponentName;
			this.tieClassName = tieClassName;
			this.servletLink = servletLink;
			this.ejbLink = ejbLink;
			this.wsdlService = wsdlService;
			this.wsdlPort = wsdlPort;
		}

		public String getPortComponentName() {
			return portComponentName;
		}

		public String getTieClassName() {
			return tieClassName;
		}

		public String getServletLink() {
			return servletLink;
		}

		public String getEjbLink() {
			return ejbLink;
		}

		public QName getWsdlService() {
			return wsdlService;
		}

		public QName getWsdlPort() {
			return wsdlPort;
		}
	}

	private String archiveUri;
	private int moduleType;
	private WebApp webStdDD;
	private WebservicesPair webservicesPair;
	private List endpoints = new ArrayList();

	public ServiceGenContext(String archiveUri, int moduleType) {
		this.archiveUri = archiveUri;
		this.moduleType = moduleType;
	}

	public String getArchiveUri() {
		return archiveUri;
	}

	/** 1 for a web module, 2 for an EJB module */
	public int getModuleType() {
		return moduleType;
	}

	public WebApp getWebStdDD() {
		return webStdDD;
	}

	public void setWebStdDD(WebApp webStdDD) {
		this.webStdDD = webStdDD;
	}

	public WebservicesPair getWebservicesPair() {
		return webservicesPair;
	}

	public void setWebservicesPair(WebservicesPair webservicesPair) {
		this.webservicesPair = webservicesPair;
	}

	public List getEndpoints() {
		return endpoints;
	}

	public void addEndpoint(Endpoint endpoint) {
		endpoints.add(endpoint);
	}
}
