package jeus.webservices.ext.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Hashtable;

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
import jeus.webservices.deploy.service.Calc;
import jeus.webservices.deploy.service.CalcImpl;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.junit.Test;

/**
 * A web service built by java2ws from a class is deployed in a web container of the server as the
 * web application java2ws writes (web.xml, server-config.wsdd, WSDL), and a SOAP client calls it.
 */
public class Java2WSTest {
	static {
		if (System.getProperty("jeus.home") == null) {
			File home = new File(System.getProperty("java.io.tmpdir"), "jeus-home-wstest");
			home.mkdirs();
			System.setProperty("jeus.home", home.getAbsolutePath());
		}
	}

	@Test
	public void aServiceBuiltByJava2WSIsCalledOverHttp() throws Exception {
		File docBase = Files.createTempDirectory("calcws").toFile();
		assertEquals(0, new Java2WS().run(new String[] { "-d", new File(docBase, "WEB-INF").getPath(), "-S", "CalcService",
				"-i", CalcImpl.class.getName(), Calc.class.getName() }));
		assertTrue(new File(docBase, "WEB-INF/server-config.wsdd").isFile());
		assertEquals(1, new Java2WS().run(new String[] { "-d", docBase.getPath(), "-S", "CalcService" }));

		JeusLoggerConfiguration.setDefaultFilePath();
		JNDIClientFactory.setJNDIClient(JNDILocalClient.getInstance(new Hashtable()));
		System.setProperty(javax.naming.Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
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
		group.addConnectionDescriptor(http.getWebServerAddress() + ":" + port, http);
		WebMainDescriptorJB container = new WebMainDescriptorJB();
		container.addContextGroupDescriptor("WSGroup", group);
		container.setRedirectStdOut("false");
		container.setRedirectStdErr("false");

		// what WebContainer.main does once the licence check has passed
		WebContainerManager manager = new WebContainerManager(Runner.BASE);
		try {
			manager.initConstants("node1_system_engine", false, true);
			manager.setConfigByXML(false);
			manager.setWebContainerDescriptor(container);
			manager.startContainer();

			Call call = (Call) new org.apache.axis.client.Service().createCall();
			call.setTargetEndpointAddress(new URL("http://127.0.0.1:" + port + "/calc/CalcService"));
			call.setOperationName(new QName("http://service.deploy.webservices.jeus", "add"));
			assertEquals(Integer.valueOf(5), call.invoke(new Object[] { Integer.valueOf(2), Integer.valueOf(3) }));

			call.setOperationName(new QName("http://service.deploy.webservices.jeus", "subtract"));
			try {
				call.invoke(new Object[] { Integer.valueOf(2), Integer.valueOf(3) });
				fail("an operation the service does not have");
			} catch (AxisFault expected) {
			}
		} finally {
			manager.shutdown();
			DirService.getDirService().destroy();
			Service.clearLocalBindings();
			JNDIClientFactory.setJNDIClient(null);
			System.clearProperty(javax.naming.Context.INITIAL_CONTEXT_FACTORY);
		}
	}
}
