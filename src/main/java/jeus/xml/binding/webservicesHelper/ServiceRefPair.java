package jeus.xml.binding.webservicesHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBException;

import jeus.deploy.archivist.AbstractArchive;
import jeus.webservices.descriptor.jeusdd.client.WebPortInvestigator;
import jeus.xml.binding.j2ee.ServiceRefType;
import jeus.xml.binding.j2ee.WebApp;
import jeus.xml.binding.jeusDD.JeusWebDd;
import jeus.xml.binding.jeusDD.JeusWebservicesClientDdType;
import jeus.xml.binding.jeusDD.ServiceClientType;

/**
 * Pairs a standard service-ref with the JEUS service-client of the same service-ref-name, and
 * their port component refs with the matching port-infos.
 */
public class ServiceRefPair {
	private ServiceRefType stdRef;

	private ServiceClientType extRef;

	private List portComponentRefPairs;

	public ServiceRefPair(ServiceRefType stdRef, ServiceClientType extRef) {
		this.stdRef = stdRef;
		this.extRef = extRef;
	}

	public ServiceRefType getStdRef() {
		return stdRef;
	}

	public ServiceClientType getExtRef() {
		return extRef;
	}

	/**
	 * The port component refs paired with the port-infos of the JEUS service-client; empty when
	 * there is no service-client.
	 */
	public List getPortComponentRefPairs() {
		if (portComponentRefPairs == null) {
			portComponentRefPairs = extRef == null ? new ArrayList() : PortComponentRefPair.makePairList(stdRef, extRef);
		}
		return portComponentRefPairs;
	}

	/**
	 * One pair for each service-ref of web.xml. The service-client of each comes from the
	 * service-ref element of jeus-web-dd.xml; a web module without it, or a service-ref without a
	 * service-client, gets one built from the module's archive.
	 */
	public static List makePairList(AbstractArchive archive, WebApp webApp, JeusWebDd webDD) throws JAXBException, IOException {
		List pairs = new ArrayList();
		if (webApp == null)
			return pairs;
		JeusWebservicesClientDdType clientDD = webDD == null ? null : webDD.getServiceRef();
		for (Iterator i = webApp.getDescriptionAndDisplayNameAndIcon().iterator(); i.hasNext();) {
			Object o = i.next();
			if (!(o instanceof ServiceRefType))
				continue;
			ServiceRefType stdRef = (ServiceRefType) o;
			String refName = stdRef.getServiceRefName().getValue();
			ServiceClientType extRef = clientDD == null ? null : JeusWebservicesClientDDHelper.getServiceClient(clientDD, refName);
			if (extRef == null) {
				WebPortInvestigator investigator = new WebPortInvestigator(archive);
				investigator.populateJeusWebservicesClientDd(stdRef);
				extRef = JeusWebservicesClientDDHelper.getServiceClient(investigator.getJeusWebservicesClientDD(), refName);
			}
			pairs.add(new ServiceRefPair(stdRef, extRef));
		}
		return pairs;
	}
}
