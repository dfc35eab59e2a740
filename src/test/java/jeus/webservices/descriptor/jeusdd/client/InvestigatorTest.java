/*
 * Checks that building the client descriptor from a WSDL with a portType but no service element
 * still gives one service-client under the given service-ref name. Its first port-info carries the
 * given endpoint interface and has a null wsdl-port.
 */
package jeus.webservices.descriptor.jeusdd.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import jeus.xml.binding.jeusDD.PortInfoType;
import jeus.xml.binding.jeusDD.ServiceClientType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A service-ref's client descriptor is built from its WSDL; a WSDL without a service element
 * gives port-info entries without a wsdl-port.
 */
public class InvestigatorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aWsdlWithoutServiceGivesNoWsdlPort() throws Exception {
		File wsdl = tmp.newFile("Quote.wsdl");
		Files.write(wsdl.toPath(), ("<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" targetNamespace=\"urn:shop\">"
				+ "<portType name=\"Quote\"/></definitions>").getBytes("UTF-8"));
		// The investigator works against the temporary folder's root, and the empty anonymous
		// subclass overrides nothing.
		Investigator investigator = new Investigator(tmp.getRoot().getPath()) {
		};
		// The single interface name is the value the first port-info entry must carry, as read
		// back at index 0 below.
		investigator.populateJeusWebservicesClientDd(wsdl.getPath(), "service/Quote", null, Collections.singletonList("shop.Quote"));

		ServiceClientType client = investigator.getJeusWebservicesClientDD().getServiceClient().get(0);
		assertEquals("service/Quote", client.getServiceRefName());
		PortInfoType port = client.getPortInfo().get(0);
		assertEquals("shop.Quote", port.getServiceEndpointInterface());
		assertNull(port.getWsdlPort());
	}
}
