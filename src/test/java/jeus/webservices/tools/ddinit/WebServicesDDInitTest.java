/*
 * module() writes a webservices.xml with one port component into a named folder under the
 * temporary root. The tests run WebServicesDDInit on the module root, the parent of that folder,
 * and inspect jeus-webservices-dd.xml. For an EJB module the file gets an endpoint URL from the
 * ejb-link and a context path from the folder name, and a second run keeps an edited file
 * unchanged. A web module gets no file until its jeus-web-dd.xml exists.
 */
package jeus.webservices.tools.ddinit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * wsddinit: writes jeus-webservices-dd.xml for an exploded module that has webservices.xml, keeps
 * one that is there, and writes none for a web module whose jeus-web-dd.xml is missing.
 */
public class WebServicesDDInitTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates tmp/name/inf and returns the inf folder. The impl fragment is inserted as is into
	 * service-impl-bean, so the caller chooses an ejb-link or a servlet-link.
	 */
	private File module(String name, String inf, String impl) throws Exception {
		File dir = tmp.newFolder(name, inf);
		Files.write(new File(dir, "webservices.xml").toPath(), ("<webservices xmlns=\"http://java.sun.com/xml/ns/j2ee\" version=\"1.1\">"
				+ "<webservice-description><webservice-description-name>QuoteService</webservice-description-name>"
				+ "<wsdl-file>" + inf + "/wsdl/Quote.wsdl</wsdl-file><jaxrpc-mapping-file>" + inf + "/mapping.xml</jaxrpc-mapping-file>"
				+ "<port-component><port-component-name>QuotePort</port-component-name>"
				+ "<wsdl-port xmlns:q=\"urn:shop\">q:QuotePort</wsdl-port><service-endpoint-interface>shop.Quote</service-endpoint-interface>"
				+ "<service-impl-bean>" + impl + "</service-impl-bean></port-component></webservice-description></webservices>").getBytes("UTF-8"));
		return dir;
	}

	@Test
	public void writesTheDescriptorOfAnEjbModuleOnce() throws Exception {
		File inf = module("orders", "META-INF", "<ejb-link>QuoteBean</ejb-link>");
		Files.write(new File(inf, "ejb-jar.xml").toPath(), ("<ejb-jar xmlns=\"http://java.sun.com/xml/ns/j2ee\" version=\"2.1\"><enterprise-beans>"
				+ "<session><ejb-name>QuoteBean</ejb-name><service-endpoint>shop.Quote</service-endpoint><ejb-class>shop.QuoteBean</ejb-class>"
				+ "<session-type>Stateless</session-type><transaction-type>Container</transaction-type></session></enterprise-beans></ejb-jar>").getBytes("UTF-8"));
		// The tool is given the module root, such as the orders folder, not META-INF itself.
		new WebServicesDDInit().run(new String[] {inf.getParent()});

		File dd = new File(inf, "jeus-webservices-dd.xml");
		String text = new String(Files.readAllBytes(dd.toPath()), "UTF-8");
		// indexOf greater than 0 means the tag occurs somewhere after the first character, and the
		// whole text is the failure message. ejb-link QuoteBean gives /QuoteBean.
		assertTrue(text, text.indexOf("<ejb-endpoint-url>/QuoteBean</ejb-endpoint-url>") > 0);
		// The module folder orders is expected to yield the context path orders_ws.
		assertTrue(text, text.indexOf("<ejb-context-path>orders_ws</ejb-context-path>") > 0);
		assertTrue(text, text.indexOf("<port-component-name>QuotePort</port-component-name>") > 0);

		// a descriptor that is there is kept
		Files.write(dd.toPath(), "<jeus-webservices-dd xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\"/>".getBytes("UTF-8"));
		new WebServicesDDInit().run(new String[] {inf.getParent()});
		assertEquals("<jeus-webservices-dd xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\"/>", new String(Files.readAllBytes(dd.toPath()), "UTF-8"));
	}

	@Test
	public void aWebModuleWithoutJeusWebDdGetsNoDescriptor() throws Exception {
		File inf = module("quote", "WEB-INF", "<servlet-link>QuoteServlet</servlet-link>");
		Files.write(new File(inf, "web.xml").toPath(), "<web-app xmlns=\"http://java.sun.com/xml/ns/j2ee\" version=\"2.4\"/>".getBytes("UTF-8"));
		// Only web.xml is present, so no descriptor may be written.
		new WebServicesDDInit().run(new String[] {inf.getParent()});
		assertFalse(new File(inf, "jeus-webservices-dd.xml").exists());

		Files.write(new File(inf, "jeus-web-dd.xml").toPath(), "<jeus-web-dd xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\"/>".getBytes("UTF-8"));
		// Once jeus-web-dd.xml exists, the same run writes the descriptor.
		new WebServicesDDInit().run(new String[] {inf.getParent()});
		assertTrue(new File(inf, "jeus-webservices-dd.xml").isFile());
	}
}
