package jeus.webservices.deploy.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

import javax.servlet.ServletContext;

import org.apache.axis.description.OperationDesc;
import org.apache.axis.wsdl.fromJava.Emitter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jeus.deploy.archivist.FileArchiveFactory;
import jeus.webservices.deploy.WebservicesDeploymentException;
import jeus.webservices.ext.wsdl.fromjava.Java2WsdlEmitter;
import jeus.webservices.server.WebEndpointTie;

/**
 * Deploying a web module's JAX-RPC endpoint: its Tie is generated from the WSDL and compiled into
 * the module, and describes the WSDL's operations.
 */
public class ServiceGeneratorTest {
	private static final String NS = "urn:jeus:test:calc";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File makeWar(String wsdlPort) throws Exception {
		File war = tmp.newFolder("calc");
		File wsdl = new File(war, "WEB-INF/wsdl/Calc.wsdl");
		wsdl.getParentFile().mkdirs();
		Java2WsdlEmitter emitter = new Java2WsdlEmitter();
		emitter.setCls(Calc.class.getName());
		emitter.setLocationUrl("http://localhost/calc/CalcPort");
		emitter.setServiceElementName("CalcService");
		emitter.setServicePortName("CalcPort");
		emitter.setIntfNamespace(NS);
		emitter.setImplNamespace(NS);
		emitter.setTargetNamespace(NS);
		emitter.emit(wsdl.getPath(), Emitter.MODE_ALL);

		write(new File(war, "WEB-INF/webservices.xml"), "<webservices xmlns=\"http://java.sun.com/xml/ns/j2ee\" version=\"1.1\">"
				+ "<webservice-description><webservice-description-name>CalcService</webservice-description-name>"
				+ "<wsdl-file>WEB-INF/wsdl/Calc.wsdl</wsdl-file><jaxrpc-mapping-file>WEB-INF/mapping.xml</jaxrpc-mapping-file>"
				+ "<port-component><port-component-name>CalcPort</port-component-name>"
				+ "<wsdl-port xmlns:c=\"" + NS + "\">c:" + wsdlPort + "</wsdl-port>"
				+ "<service-endpoint-interface>" + Calc.class.getName() + "</service-endpoint-interface>"
				+ "<service-impl-bean><servlet-link>CalcServlet</servlet-link></service-impl-bean>"
				+ "</port-component></webservice-description></webservices>");
		write(new File(war, "WEB-INF/mapping.xml"), "<java-wsdl-mapping xmlns=\"http://java.sun.com/xml/ns/j2ee\" version=\"1.1\">"
				+ "<package-mapping><package-type>jeus.webservices.deploy.service</package-type>"
				+ "<namespaceURI>" + NS + "</namespaceURI></package-mapping></java-wsdl-mapping>");
		return war;
	}

	private static void write(File file, String text) throws IOException {
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}

	@Test
	public void generatesAndCompilesTheTieOfEachPortComponent() throws Exception {
		File war = makeWar("CalcPort");
		ServiceGenerator generator = new ServiceGenerator(FileArchiveFactory.openArchiveStatic(war), null,
				ServiceGenerator.WEB_MODULE, false, false, null, null);
		generator.generate();

		assertEquals(1, generator.getGenContext().getEndpoints().size());
		ServiceGenContext.Endpoint endpoint = (ServiceGenContext.Endpoint) generator.getGenContext().getEndpoints().get(0);
		assertEquals("CalcPort", endpoint.getPortComponentName());
		assertEquals("CalcServlet", endpoint.getServletLink());
		assertEquals("jeus.webservices.deploy.service.CalcPortSoapBinding_Tie", endpoint.getTieClassName());

		ClassLoader loader = new URLClassLoader(new URL[] {new File(war, "WEB-INF/classes/").toURI().toURL()},
				getClass().getClassLoader());
		WebEndpointTie tie = (WebEndpointTie) Class.forName(endpoint.getTieClassName(), true, loader)
				.getConstructor(ServletContext.class, String.class).newInstance(null, "CalcPort");
		assertEquals("CalcPort", tie.getServiceName());
		OperationDesc[] operations = tie.getOperations();
		assertEquals(2, operations.length);
		assertTrue(operations[0].getName().equals("add") || operations[1].getName().equals("add"));

		// fast deployment keeps the Tie, which still fits the WSDL
		ServiceGenerator again = new ServiceGenerator(FileArchiveFactory.openArchiveStatic(war), loader,
				ServiceGenerator.WEB_MODULE, true, false, null, null);
		again.generate();
		assertEquals(endpoint.getTieClassName(),
				((ServiceGenContext.Endpoint) again.getGenContext().getEndpoints().get(0)).getTieClassName());
	}

	@Test
	public void aPortThatTheWsdlLacksFailsTheDeployment() throws Exception {
		File war = makeWar("NoSuchPort");
		ServiceGenerator generator = new ServiceGenerator(FileArchiveFactory.openArchiveStatic(war), null,
				ServiceGenerator.WEB_MODULE, false, false, null, null);
		try {
			generator.generate();
			fail("deployed a port component whose wsdl-port is not in the WSDL");
		} catch (WebservicesDeploymentException e) {
			assertTrue(e.getMessage().indexOf("NoSuchPort") >= 0);
		}
	}
}
