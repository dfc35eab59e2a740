/*
 * Compiles a remote interface and its implementation into WEB-INF/classes of a temporary docBase,
 * then runs Java2WS in a child JVM to write the service's deployment files there. It then starts a
 * web container whose one context serves that docBase and calls the service with an Axis Call. The
 * add call must return 2 + 3 = 5, and an operation the service lacks must raise an AxisFault. The
 * finally block shuts the container down and undoes the process-wide JNDI state and the system
 * property set for it.
 */
package jeus.webservices.ext.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.tools.ToolProvider;
import javax.xml.namespace.QName;

import jeus.jndi.jns.local.JNDIClientFactory;
import jeus.jndi.jns.local.JNDILocalClient;
import jeus.jndi.jns.local.Service;
import jeus.jndi.jns.server.DirService;
import jeus.servlet.common.WebContainerManager;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.ContextGroupDescriptor;
import jeus.servlet.deployment.descriptor.ThreadPoolDescriptor;
import jeus.servlet.deployment.descriptor.bind.WebMainDescriptorJB;
import jeus.util.Runner;
import jeus.util.logging.JeusLoggerConfiguration;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.junit.Test;

/**
 * A web service built by java2ws from a class is deployed in a web container of the server as the
 * web application java2ws writes (web.xml, server-config.wsdd, WSDL), with its classes only in
 * WEB-INF/classes, and a SOAP client calls it.
 */
public class Java2WSTest {
	static {
		// Sets jeus.home only when the JVM was not given one. It points at a fixed directory under
		// java.io.tmpdir that repeated runs share.
		if (System.getProperty("jeus.home") == null) {
			File home = new File(System.getProperty("java.io.tmpdir"), "jeus-home-wstest");
			home.mkdirs();
			System.setProperty("jeus.home", home.getAbsolutePath());
		}
	}

	@Test
	public void aServiceBuiltByJava2WSIsCalledOverHttp() throws Exception {
		File docBase = Files.createTempDirectory("calcws").toFile();
		File classes = new File(docBase, "WEB-INF/classes/calc");
		classes.mkdirs();
		Files.write(new File(classes, "Calc.java").toPath(), ("package calc; public interface Calc extends java.rmi.Remote {"
				+ " int add(int a, int b) throws java.rmi.RemoteException; }").getBytes("UTF-8"));
		Files.write(new File(classes, "CalcImpl.java").toPath(), ("package calc; public class CalcImpl implements Calc {"
				+ " public int add(int a, int b) { return a + b; } }").getBytes("UTF-8"));
		// The system compiler returns 0 on success. With no -d option the class files land next to
		// the sources in WEB-INF/classes/calc, matching package calc.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, new File(classes, "Calc.java").getPath(),
				new File(classes, "CalcImpl.java").getPath()));
		// java2ws as a user runs it, with the classes on its class path
		Process java2ws = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				classes.getParent() + File.pathSeparator + System.getProperty("java.class.path"), Java2WS.class.getName(),
				"-d", new File(docBase, "WEB-INF").getPath(), "-S", "CalcService", "-i", "calc.CalcImpl", "calc.Calc")
				.inheritIO().start();
		// The child must exit with 0 and leave server-config.wsdd behind before any container is
		// started.
		assertEquals(0, java2ws.waitFor());
		assertTrue(new File(docBase, "WEB-INF/server-config.wsdd").isFile());
		// An in-process run given only -d and -S, with no interface or implementation class, is
		// expected to return 1.
		assertEquals(1, new Java2WS().run(new String[] { "-d", docBase.getPath(), "-S", "CalcService" }));

		// The local JNDI client and the initial context factory property are installed before the
		// container starts. Both are undone in the finally block.
		JeusLoggerConfiguration.setDefaultFilePath();
		JNDIClientFactory.setJNDIClient(JNDILocalClient.getInstance(new Hashtable()));
		System.setProperty(javax.naming.Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
		// Binding port 0 yields a free port number; the socket is closed so the HTTP listener can
		// bind that number itself.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		ContextDescriptor ctx = new ContextDescriptor();
		ctx.setContextName("calc");
		ctx.setContextPath("/calc");
		ctx.setDocBase(docBase.getAbsolutePath());
		ctx.setAutoReload("false");
		ContextGroupDescriptor group = new ContextGroupDescriptor();
		group.setGroupName("WSGroup");
		group.addContextDescriptorToDefaultVHostDesc(ctx);
		ThreadPoolDescriptor pool = new ThreadPoolDescriptor();
		pool.setMinThreadNum("2");
		pool.setMaxThreadNum("4");
		ConnectionDescriptor http = new ConnectionDescriptor();
		http.setListenerType("HttpListener");
		http.setListenerId("http-ws");
		http.setPort(String.valueOf(port));
		http.setThreadPoolDescriptor(pool);
		// The connection is registered under the listener's web server address joined to the
		// chosen port with a colon.
		group.addConnectionDescriptor(http.getWebServerAddress() + ":" + port, http);
		WebMainDescriptorJB container = new WebMainDescriptorJB();
		container.addContextGroupDescriptor("WSGroup", group);
		container.setRedirectStdOut("false");
		container.setRedirectStdErr("false");

		// what WebContainer.main does once the licence check has passed
		WebContainerManager manager = new WebContainerManager(Runner.BASE);
		try {
			// The descriptor built above is handed to the manager before startContainer, which
			// brings up the listener and the /calc context.
			manager.initConstants("node1_system_engine", false, true);
			manager.setConfigByXML(false);
			manager.setWebContainerDescriptor(container);
			manager.startContainer();

			Call call = (Call) new org.apache.axis.client.Service().createCall();
			// The path is the context path /calc followed by CalcService, the service name passed
			// to java2ws with -S.
			call.setTargetEndpointAddress(new URL("http://127.0.0.1:" + port + "/calc/CalcService"));
			call.setOperationName(new QName("http://calc", "add"));
			// The arguments 2 and 3 must come back as Integer 5 from CalcImpl.add.
			assertEquals(Integer.valueOf(5), call.invoke(new Object[] { Integer.valueOf(2), Integer.valueOf(3) }));

			// Calc declares no subtract, so the call must end in an AxisFault; returning normally
			// reaches fail.
			call.setOperationName(new QName("http://calc", "subtract"));
			try {
				call.invoke(new Object[] { Integer.valueOf(2), Integer.valueOf(3) });
				fail("an operation the service does not have");
			} catch (AxisFault expected) {
			}
		} finally {
			// Teardown stops the container first, then destroys the directory service and clears
			// the local bindings, the JNDI client and the factory property set at the start.
			manager.shutdown();
			DirService.getDirService().destroy();
			Service.clearLocalBindings();
			JNDIClientFactory.setJNDIClient(null);
			System.clearProperty(javax.naming.Context.INITIAL_CONTEXT_FACTORY);
		}
	}
}
