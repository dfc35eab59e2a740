/*
 * Builds exploded web modules in a temporary folder, each with a WSDL emitted from a Remote
 * interface, a webservices.xml and a JAX-RPC mapping, and checks how their endpoints deploy.
 * ServiceGenerator.generate must record one endpoint per port component, compile its Tie into
 * WEB-INF/classes and keep it on fast deployment. It must throw WebservicesDeploymentException for
 * a wsdl-port the WSDL lacks, and WebContainerWSStubGenerator must find a mapping file inside a
 * jar through a class loader. The last test sets up naming, JMX and a server MBean in process,
 * then starts a WebContainerManager with one context and an HTTP listener, and shuts it down in
 * finally.
 */
package jeus.webservices.deploy.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Hashtable;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.servlet.ServletContext;
import javax.tools.ToolProvider;

import org.apache.axis.description.OperationDesc;
import org.apache.axis.wsdl.fromJava.Emitter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jeus.deploy.archivist.FileArchiveFactory;
import jeus.jndi.jns.local.JNDIClientFactory;
import jeus.jndi.jns.local.JNDILocalClient;
import jeus.management.JMXManager;
import jeus.management.j2ee.J2EEServer;
import jeus.server.enginecontainer.EngineContainer;
import jeus.servlet.common.WebContainerManager;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.ContextGroupDescriptor;
import jeus.servlet.deployment.descriptor.ThreadPoolDescriptor;
import jeus.servlet.deployment.descriptor.bind.WebMainDescriptorJB;
import jeus.util.Runner;
import jeus.util.logging.JeusLoggerConfiguration;
import jeus.webservices.deploy.WebservicesDeploymentException;
import jeus.webservices.deploy.client.WebContainerWSStubGenerator;
import jeus.webservices.ext.wsdl.fromjava.Java2WsdlEmitter;
import jeus.webservices.server.WebEndpointRegistry;
import jeus.webservices.server.WebEndpointTie;
import jeus.xml.binding.j2ee.PathType;
import jeus.xml.binding.j2ee.ServiceRefType;
import jeus.xml.binding.j2ee.XsdAnyURIType;
import jeus.xml.binding.webservicesHelper.ServiceRefPair;

/**
 * Deploying a web module's JAX-RPC endpoint: its Tie is generated from the WSDL and compiled into
 * the module, and describes the WSDL's operations; the endpoint starts with its web context.
 */
public class ServiceGeneratorTest {
	/**
	 * The one namespace used for the WSDL, the wsdl-port prefix and the mapping's namespaceURI;
	 * these must agree for the port to be found.
	 */
	private static final String NS = "urn:jeus:test:calc";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Returns the module root; wsdlPort goes into webservices.xml, so CalcPort matches the port
	 * the emitter writes and any other name does not.
	 */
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
		// MODE_ALL emits the complete WSDL into this one file.
		emitter.emit(wsdl.getPath(), Emitter.MODE_ALL);

		// The c prefix is declared on wsdl-port itself, so its QName resolves to NS; the port
		// component links to the servlet named CalcServlet.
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

	/**
	 * FileWriter uses the platform charset, but every text written here is ASCII, so the bytes are
	 * the same on any platform.
	 */
	private static void write(File file, String text) throws IOException {
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}

	@Test
	public void generatesAndCompilesTheTieOfEachPortComponent() throws Exception {
		File war = makeWar("CalcPort");
		// No class loader is given here; the fourth argument, false in this call, is the one the
		// fast-deployment run below sets to true.
		ServiceGenerator generator = new ServiceGenerator(FileArchiveFactory.openArchiveStatic(war), null,
				ServiceGenerator.WEB_MODULE, false, false, null, null);
		generator.generate();

		assertEquals(1, generator.getGenContext().getEndpoints().size());
		ServiceGenContext.Endpoint endpoint = (ServiceGenContext.Endpoint) generator.getGenContext().getEndpoints().get(0);
		assertEquals("CalcPort", endpoint.getPortComponentName());
		assertEquals("CalcServlet", endpoint.getServletLink());
		// The Tie's name is the interface's package plus the port name and SoapBinding_Tie, so
		// CalcPort gives jeus.webservices.deploy.service.CalcPortSoapBinding_Tie.
		assertEquals("jeus.webservices.deploy.service.CalcPortSoapBinding_Tie", endpoint.getTieClassName());

		// The test's loader is the parent, so Calc and WebEndpointTie resolve to the same classes
		// the test uses and the cast below holds.
		ClassLoader loader = new URLClassLoader(new URL[] {new File(war, "WEB-INF/classes/").toURI().toURL()},
				getClass().getClassLoader());
		// The Tie is built with a null ServletContext and the port name, which it reports back as
		// its service name.
		WebEndpointTie tie = (WebEndpointTie) Class.forName(endpoint.getTieClassName(), true, loader)
				.getConstructor(ServletContext.class, String.class).newInstance(null, "CalcPort");
		assertEquals("CalcPort", tie.getServiceName());
		OperationDesc[] operations = tie.getOperations();
		assertEquals(2, operations.length);
		// There are two operations, add and echo, in no fixed order, so either index may hold add.
		assertTrue(operations[0].getName().equals("add") || operations[1].getName().equals("add"));

		// fast deployment keeps the Tie, which still fits the WSDL
		ServiceGenerator again = new ServiceGenerator(FileArchiveFactory.openArchiveStatic(war), loader,
				ServiceGenerator.WEB_MODULE, true, false, null, null);
		// This run gets the loader that already holds the compiled Tie and expects the same Tie
		// class name back.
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
			// The message must name the port the WSDL lacks.
			assertTrue(e.getMessage().indexOf("NoSuchPort") >= 0);
		}
		// the generated sources' temporary directory is gone as well
		final String srcDir = "jeus-ws-gen-" + Integer.toHexString(FileArchiveFactory.openArchiveStatic(war).getArchiveUri().hashCode());
		assertEquals(0, new File(System.getProperty("java.io.tmpdir")).listFiles((dir, name) -> name.startsWith(srcDir)).length);
	}

	@Test
	public void clientStubsReadAMappingFileFromAJarOfTheModule() throws Exception {
		File war = makeWar("CalcPort");
		// The mapping file is put into a jar at its module path, WEB-INF/mapping.xml, and deleted
		// from the folder, so only the jar's class loader can supply it.
		File jar = new File(tmp.getRoot(), "mapping.jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		out.putNextEntry(new JarEntry("WEB-INF/mapping.xml"));
		out.write(Files.readAllBytes(new File(war, "WEB-INF/mapping.xml").toPath()));
		out.close();
		assertTrue(new File(war, "WEB-INF/mapping.xml").delete());
		// The service reference names the WSDL and the mapping by their module paths.
		ServiceRefType ref = new ServiceRefType();
		ref.setWsdlFile(new XsdAnyURIType());
		ref.getWsdlFile().setValue("WEB-INF/wsdl/Calc.wsdl");
		ref.setJaxrpcMappingFile(new PathType());
		ref.getJaxrpcMappingFile().setValue("WEB-INF/mapping.xml");

		new WebContainerWSStubGenerator(null, Collections.singletonList(new ServiceRefPair(ref, null)),
				new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader())).generate(war.getPath(), false, false);
		// The stub is named from the port's binding, CalcPortSoapBinding plus Stub, and compiled
		// into WEB-INF/classes.
		assertTrue(new File(war, "WEB-INF/classes/jeus/webservices/deploy/service/CalcPortSoapBindingStub.class").isFile());
	}

	@Test(timeout = 120000)
	public void theEndpointOfAWebModuleStartsWithItsContext() throws Exception {
		// the service's classes only in WEB-INF/classes, as a user builds the module
		File war = tmp.newFolder("greet");
		File classes = new File(war, "WEB-INF/classes");
		File src = new File(classes, "greet");
		src.mkdirs();
		write(new File(src, "Greeter.java"), "package greet; public interface Greeter extends java.rmi.Remote {"
				+ " String greet(String name) throws java.rmi.RemoteException; }");
		write(new File(src, "GreeterImpl.java"), "package greet; public class GreeterImpl implements Greeter {"
				+ " public String greet(String name) { return name; } }");
		// The system compiler returns 0 on success; with no -d option, the class files land beside
		// the sources in WEB-INF/classes/greet.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, new File(src, "Greeter.java").getPath(),
				new File(src, "GreeterImpl.java").getPath()));
		File wsdl = new File(war, "WEB-INF/wsdl/Greeter.wsdl");
		wsdl.getParentFile().mkdirs();
		Java2WsdlEmitter emitter = new Java2WsdlEmitter();
		// greet.Greeter is compiled only into this folder, so the emitter gets it from a loader
		// over WEB-INF/classes.
		emitter.setCls(new URLClassLoader(new URL[] {classes.toURI().toURL()}).loadClass("greet.Greeter"));
		emitter.setLocationUrl("http://localhost/greet/Greeter");
		emitter.setServiceElementName("GreeterService");
		emitter.setServicePortName("GreeterPort");
		emitter.setIntfNamespace("urn:greet");
		emitter.setImplNamespace("urn:greet");
		emitter.setTargetNamespace("urn:greet");
		emitter.emit(wsdl.getPath(), Emitter.MODE_ALL);
		// The servlet class is the service implementation itself, mapped to /Greeter;
		// webservices.xml links to it as GreeterServlet.
		write(new File(war, "WEB-INF/web.xml"), "<web-app xmlns=\"http://java.sun.com/xml/ns/j2ee\" version=\"2.4\">"
				+ "<servlet><servlet-name>GreeterServlet</servlet-name><servlet-class>greet.GreeterImpl</servlet-class></servlet>"
				+ "<servlet-mapping><servlet-name>GreeterServlet</servlet-name><url-pattern>/Greeter</url-pattern></servlet-mapping></web-app>");
		write(new File(war, "WEB-INF/webservices.xml"), "<webservices xmlns=\"http://java.sun.com/xml/ns/j2ee\" version=\"1.1\">"
				+ "<webservice-description><webservice-description-name>GreeterService</webservice-description-name>"
				+ "<wsdl-file>WEB-INF/wsdl/Greeter.wsdl</wsdl-file><jaxrpc-mapping-file>WEB-INF/mapping.xml</jaxrpc-mapping-file>"
				+ "<port-component><port-component-name>GreeterPort</port-component-name>"
				+ "<wsdl-port xmlns:g=\"urn:greet\">g:GreeterPort</wsdl-port><service-endpoint-interface>greet.Greeter</service-endpoint-interface>"
				+ "<service-impl-bean><servlet-link>GreeterServlet</servlet-link></service-impl-bean>"
				+ "</port-component></webservice-description></webservices>");
		write(new File(war, "WEB-INF/mapping.xml"), "<java-wsdl-mapping xmlns=\"http://java.sun.com/xml/ns/j2ee\" version=\"1.1\">"
				+ "<package-mapping><package-type>greet</package-type><namespaceURI>urn:greet</namespaceURI></package-mapping></java-wsdl-mapping>");

		// Binding port 0 gets a port the system reports free; the socket is then closed so the
		// listener can bind it.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		ContextDescriptor ctx = new ContextDescriptor();
		ctx.setContextName("greet");
		ctx.setContextPath("/greet");
		ctx.setDocBase(war.getAbsolutePath());
		ctx.setAutoReload("false");
		ContextGroupDescriptor group = new ContextGroupDescriptor();
		group.setGroupName("WSGroup");
		group.addContextDescriptorToDefaultVHostDesc(ctx);
		ThreadPoolDescriptor pool = new ThreadPoolDescriptor();
		pool.setMinThreadNum("1");
		pool.setMaxThreadNum("2");
		ConnectionDescriptor http = new ConnectionDescriptor();
		http.setListenerType("HttpListener");
		http.setListenerId("http-ws");
		http.setPort(String.valueOf(port));
		http.setThreadPoolDescriptor(pool);
		// Connections are keyed by address and port, joined by a colon.
		group.addConnectionDescriptor(http.getWebServerAddress() + ":" + port, http);
		WebMainDescriptorJB container = new WebMainDescriptorJB();
		container.addContextGroupDescriptor("WSGroup", group);
		// Standard output and standard error stay with the test process.
		container.setRedirectStdOut("false");
		container.setRedirectStdErr("false");
		// in the engine container, whose server MBean the endpoints' metrics join; what
		// WebContainer.main does once the licence check has passed
		JeusLoggerConfiguration.setDefaultFilePath();
		// A local naming client and JNSContextFactory serve the lookups, JMX starts as node1, and
		// the static serverMBean is set before the container starts.
		JNDIClientFactory.setJNDIClient(JNDILocalClient.getInstance(new Hashtable()));
		System.setProperty(javax.naming.Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
		JMXManager.init(null, "node1", true);
		EngineContainer.serverMBean = (J2EEServer) J2EEServer.createMBean("node1_default", null, null);
		WebContainerManager manager = new WebContainerManager(Runner.BASE);
		try {
			// The order is: constants first, then, after setConfigByXML(false), the descriptor
			// object built above, then the start; the registry holds the endpoint only after
			// startContainer.
			manager.initConstants("node1_system_engine", false, true);
			manager.setConfigByXML(false);
			manager.setWebContainerDescriptor(container);
			manager.startContainer();
			// The registry key is the context path followed by the servlet's url-pattern, /greet
			// and /Greeter.
			assertNotNull(WebEndpointRegistry.getRegistry().getWebEndpointTie("/greet/Greeter"));
			// a request meets the endpoint servlet's licence check
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/greet/Greeter").openConnection();
			assertEquals(500, c.getResponseCode());
		} finally {
			// Shutdown runs even when an assertion fails, so the container does not outlive a
			// failed test.
			manager.shutdown();
		}
	}
}
