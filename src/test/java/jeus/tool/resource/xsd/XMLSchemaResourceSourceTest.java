/*
 * Writes two serialized XMLSchemaResource files into a temporary directory, a default one and a
 * _ko one. It puts that directory on the context class loader and looks resources up through
 * XMLSchemaResourceSource by name and locale. A Korean locale must get the _ko root label, and a
 * missing element must give the shared null document. English must get the default file. A
 * repeated Korean lookup must return the very same object.
 */
package jeus.tool.resource.xsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;

/**
 * The labels of the schema elements read from .xsr resources, the most specific locale first.
 */
public class XMLSchemaResourceSourceTest {

	/**
	 * Both files hold the same tree, a jeus-system root with one node child labelled Node, so only
	 * the root label tells them apart.
	 */
	static void write(File dir, String name, String rootLabel) throws Exception {
		XMLSchemaResource resource = new XMLSchemaResource("jeus-system");
		ElementDocument root = new ElementDocument("jeus-system", rootLabel, "the system");
		root.addChild("node");
		resource.setRoot(root);
		resource.addElementDocument(new ElementDocument("node", "Node", "a node"));
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, name)));
		out.writeObject(resource);
		out.close();
	}

	@Test
	public void theLanguageResourceReplacesTheDefaultOne() throws Exception {
		File dir = Files.createTempDirectory("xsr").toFile();
		write(dir, "jeus-system.xsr", "System");
		write(dir, "jeus-system_ko.xsr", "Sistem");
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		// The new loader has the old one as parent and is put back in finally, so dir is searched
		// only during this test.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { dir.toURI().toURL() }, old));
		try {
			XMLSchemaResourceSource source = new XMLSchemaResourceSource();
			XMLSchemaResource korean = source.getXMLSchemaResource("", "jeus-system", new Locale("ko", "KR"));
			assertEquals("Sistem", korean.getRoot().getLabel());
			assertEquals("Node", korean.getElementDocument("node").getLabel());
			assertSame(ElementDocument.SHARED_NULL, korean.getElementDocument("missing"));
			assertEquals("System", source.getXMLSchemaResource("", "jeus-system", Locale.ENGLISH).getRoot().getLabel());
			assertSame(korean, source.getXMLSchemaResource("", "jeus-system", new Locale("ko", "KR")));
		} finally {
			Thread.currentThread().setContextClassLoader(old);
		}
	}
}
