/*
 * Checks that the WSDL generator, driven by an XML configuration file, writes a service WSDL, and
 * that the client generator turns that WSDL back into source and compiled classes. It also checks
 * that an unknown endpoint attribute is rejected with its name in the message. Each test builds
 * its configuration through config and gets fresh directories from the TemporaryFolder rule.
 */
package jeus.webservices.tools.java2wsdl.impl;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jeus.webservices.deploy.service.Calc;
import jeus.webservices.deploy.service.CalcImpl;
import jeus.webservices.ext.tool.impl.ws2java.Ws2JavaImpl;

/**
 * The web service tools: java2wsdl writes the WSDL of a class as its configuration file says, and
 * ws2java turns that WSDL back into compiled Java.
 */
public class Java2WsdlImplTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes one service with one endpoint and a urn:calc to calcclient mapping.
	 * endpointAttributes is spliced in verbatim, so it must be well-formed attribute text with its
	 * own quotes. The file is always named java2wsdl.xml, so a second call in the same test would
	 * fail because TemporaryFolder.newFile throws when the file already exists.
	 */
	private File config(String endpointAttributes) throws Exception {
		File config = tmp.newFile("java2wsdl.xml");
		FileWriter writer = new FileWriter(config);
		// outputWsdl names the file written under the destination directory, which the first test
		// reads back as Calc.wsdl.
		writer.write("<java2wsdl><service serviceName=\"CalcService\" targetNamespace=\"urn:calc\""
				+ " outputWsdl=\"Calc.wsdl\"><endpoint " + endpointAttributes + "/></service>"
				+ "<mapping namespace=\"urn:calc\" package=\"calcclient\"/></java2wsdl>");
		writer.close();
		return config;
	}

	@Test
	public void wsdlFromAClassAndJavaFromTheWsdl() throws Exception {
		File out = tmp.newFolder("wsdl");
		Java2WsdlImpl java2wsdl = new Java2WsdlImpl();
		java2wsdl.setDestDir(out.getPath());
		java2wsdl.setConfigFilePath(config("endpointInterface=\"" + Calc.class.getName() + "\" javaClass=\"" + CalcImpl.class.getName() + "\"").getPath());
		// Passes the test's class loader, which can see the Calc and CalcImpl classes named in the
		// configuration.
		java2wsdl.setClassLoader(getClass().getClassLoader());
		java2wsdl.execute();

		File wsdl = new File(out, "Calc.wsdl");
		String text = new String(Files.readAllBytes(wsdl.toPath()), "UTF-8");
		// These are plain substring checks on the raw text, not a parse, so a matching attribute
		// anywhere in the document passes.
		assertTrue(text.indexOf("name=\"CalcService\"") > 0);
		assertTrue(text.indexOf("targetNamespace=\"urn:calc\"") > 0);
		assertTrue(text.indexOf("name=\"add\"") > 0);

		File java = tmp.newFolder("java");
		Ws2JavaImpl ws2java = new Ws2JavaImpl();
		ws2java.setWsdl(wsdl.getPath());
		ws2java.setDestDir(java.getPath());
		// The package matches the mapping written by config, so the generated types land in
		// calcclient.
		ws2java.setPackage("calcclient");
		ws2java.execute();
		// The test checks for both a .java and a .class file, so ws2java must generate the sources
		// and also compile them.
		assertTrue(new File(java, "calcclient/Calc.java").isFile());
		assertTrue(new File(java, "calcclient/CalcServiceLocator.class").isFile());
	}

	@Test
	public void aPrefixedNamespaceDeclarationIsNoProperty() throws Exception {
		File out = tmp.newFolder("out");
		Java2WsdlImpl java2wsdl = new Java2WsdlImpl();
		java2wsdl.setDestDir(out.getPath());
		// xmlns:c is a namespace declaration on the endpoint element, and execute must not treat
		// it as an endpoint property. The test only requires that the WSDL still gets written.
		java2wsdl.setConfigFilePath(config("xmlns:c=\"urn:calc\" endpointInterface=\"" + Calc.class.getName() + "\" javaClass=\"" + CalcImpl.class.getName() + "\"").getPath());
		java2wsdl.setClassLoader(getClass().getClassLoader());
		java2wsdl.execute();
		assertTrue(new File(out, "Calc.wsdl").isFile());
	}

	@Test
	public void anUnknownConfigurationAttributeIsReported() throws Exception {
		Java2WsdlImpl java2wsdl = new Java2WsdlImpl();
		java2wsdl.setDestDir(tmp.newFolder("out").getPath());
		// endpointInterfaces is one letter off a known attribute, and the expected
		// IllegalArgumentException must name it.
		java2wsdl.setConfigFilePath(config("endpointInterfaces=\"a.B\"").getPath());
		try {
			java2wsdl.execute();
			fail("an unknown attribute was accepted");
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().indexOf("endpointInterfaces") >= 0);
		}
	}
}
