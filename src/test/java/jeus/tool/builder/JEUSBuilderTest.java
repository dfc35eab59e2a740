package jeus.tool.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import jeus.tool.builder.deploy.IDeployUnit;
import jeus.tool.builder.inspector.module.EJBInspector;
import jeus.tool.builder.inspector.xml.EJBModuleXMLInsp;
import jeus.tool.builder.module.ModuleDescriptorFacade;
import jeus.tool.builder.ui.DescriptorEditPanel;
import jeus.tool.builder.ui.MessagePanel;
import jeus.tool.builder.util.ArchiveUtil;
import jeus.tool.builder.util.ClassUtil;

/**
 * The builder's workspace as its main window fills it: the module in JEUS_HOME/workspace/assembly
 * gets the JEUS descriptor it lacks, and the descriptor editor holds both descriptors of the module;
 * adjusting makes the JEUS descriptor's beans follow ejb-jar.xml.
 */
public class JEUSBuilderTest {
	static final File HOME;
	static {
		try {
			HOME = Files.createTempDirectory("builder").toFile();
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("jeus.home", HOME.getPath());
	}

	@Test(timeout = 120000)
	public void theAssembledModuleGetsItsJeusDescriptorAndItsEditor() throws Exception {
		File metaInf = new File(HOME, "workspace/assembly/META-INF");
		metaInf.mkdirs();
		Files.write(new File(metaInf, "ejb-jar.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<ejb-jar xmlns=\"http://java.sun.com/xml/ns/j2ee\" version=\"2.1\"><enterprise-beans><session>"
				+ "<ejb-name>Hello</ejb-name><home>a.HelloHome</home><remote>a.Hello</remote><ejb-class>a.HelloBean</ejb-class>"
				+ "<session-type>Stateless</session-type><transaction-type>Container</transaction-type></session>"
				+ "</enterprise-beans></ejb-jar>").getBytes("UTF-8"));

		new MessagePanel();
		IDeployUnit unit = ModuleDescriptorFacade.getModuleDescriptor(ArchiveUtil.getAssemblyFileArchive());
		DescriptorEditPanel editor = new DescriptorEditPanel(unit, JEUSBuilder.getXMLUIEngine(), new Hashtable());
		assertTrue(new File(metaInf, "jeus-ejb-dd.xml").isFile());
		Document[] documents = editor.getDocuments();
		assertEquals("ejb-jar", documents[0].getDocumentElement().getLocalName());
		assertEquals("jeus-ejb-dd", documents[1].getDocumentElement().getLocalName());
		assertEquals("Hello", documents[1].getElementsByTagNameNS("*", "ejb-name").item(0).getTextContent());

		// adjust: the bean renamed in ejb-jar.xml gets its jeus-bean, the one left without a bean goes
		EJBModuleXMLInsp module = new EJBModuleXMLInsp(unit);
		module.getJ2eeElement().getElementsByTagNameNS("*", "ejb-name").item(0).setTextContent("Bye");
		module.adjust();
		NodeList names = module.getJeusElement().getElementsByTagNameNS("*", "ejb-name");
		assertEquals(1, names.getLength());
		assertEquals("Bye", names.item(0).getTextContent());
	}

	@Test(timeout = 60000)
	public void theSessionBeanFormOpensWithoutAnAssembledModule() {
		// the class lists of the session bean form, read from a folder that is not there
		EJBInspector inspector = new EJBInspector(EJBInspector.BEAN_TYPE_SESSION, new File(HOME, "no-module").getPath());
		assertEquals(1, inspector.getEjbClass().size());
		assertEquals(1, inspector.getHome().size());
	}

	@Test
	public void aClassFileWithALambdaGivesItsPackage() throws Throwable {
		// the lambda puts method handle, method type and invokedynamic entries in this class file
		Runnable lambda = () -> { };
		lambda.run();
		File classFile = new File(JEUSBuilderTest.class.getResource("JEUSBuilderTest.class").toURI());
		assertEquals("jeus.tool.builder", ClassUtil.getClassFilePackageName(classFile));
	}
}
