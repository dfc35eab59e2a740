package jeus.xml.binding.webservicesHelper;

import java.io.IOException;
import java.util.Iterator;

import javax.xml.bind.JAXBException;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.io.WebservicesDeploymentDescriptorFile;
import jeus.deploy.io.runtime.WebservicesRuntimeDDFile;
import jeus.xml.binding.j2ee.Webservices;
import jeus.xml.binding.jeusDD.JeusWebservicesDd;
import jeus.xml.binding.jeusDD.PortType;
import jeus.xml.binding.jeusDD.ServiceType;

/**
 * Pairs the standard webservices.xml of a module with its JEUS jeus-webservices-dd.xml.
 */
public class WebservicesPair {
	private Webservices stdDD;

	private JeusWebservicesDd extDD;

	public WebservicesPair(Webservices stdDD, JeusWebservicesDd extDD) {
		this.stdDD = stdDD;
		this.extDD = extDD;
	}

	/**
	 * Reads both descriptors from the given directory of the archive (META-INF or WEB-INF).
	 * Returns null when the module has no webservices.xml; a missing JEUS descriptor leaves
	 * extDD null.
	 */
	public static WebservicesPair makeNewPair(String infDir, AbstractArchive archive) throws IOException, JAXBException {
		WebservicesDeploymentDescriptorFile stdFile = new WebservicesDeploymentDescriptorFile(infDir);
		if (!stdFile.existsDescriptorFile(archive))
			return null;
		Webservices std = (Webservices) stdFile.getDeploymentDescriptor(archive);
		WebservicesRuntimeDDFile extFile = new WebservicesRuntimeDDFile(infDir);
		JeusWebservicesDd ext = null;
		if (extFile.existsDescriptorFile(archive))
			ext = (JeusWebservicesDd) extFile.getDeploymentDescriptor(archive);
		return new WebservicesPair(std, ext);
	}

	public Webservices getStdDD() {
		return stdDD;
	}

	public JeusWebservicesDd getExtDD() {
		return extDD;
	}

	/**
	 * Returns the first port of the JEUS descriptor whose ejb-endpoint-url equals the given URL,
	 * or null.
	 */
	public PortType getServiceByEndpointURL(String endpointURL) {
		if (extDD == null || endpointURL == null)
			return null;
		for (Iterator i = extDD.getService().iterator(); i.hasNext();) {
			ServiceType service = (ServiceType) i.next();
			for (Iterator j = service.getPort().iterator(); j.hasNext();) {
				PortType port = (PortType) j.next();
				if (endpointURL.equals(port.getEjbEndpointUrl()))
					return port;
			}
		}
		return null;
	}
}
