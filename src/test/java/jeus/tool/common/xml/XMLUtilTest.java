/*
 * Reads XML text into an XMLTree with XMLUtil.process and checks the root's name, attributes,
 * DOCTYPE IDs and child lookups. It then writes the tree back with saveToString or saveWIO and
 * reads the result again. Further tests check which children the constructSubtree helpers leave
 * out, and what exception a malformed document raises. DOC's system ID is on the reserved .invalid
 * domain, which never resolves, so these reads only pass if no DTD has to be fetched.
 */
package jeus.tool.common.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The XML documents of the tools read into XMLTree and written back by XMLUtil, as the
 * configuration converters use them.
 */
public class XMLUtilTest {
	static final String DOC = "<?xml version=\"1.0\"?>\n"
			+ "<!DOCTYPE jeus-system PUBLIC \"-//Test//DTD X//EN\" \"http://nowhere.invalid/x.dtd\">\n"
			+ "<jeus-system version=\"4\"><node><name> n1 </name><engine-container><name>c1</name></engine-container>"
			+ "<engine-container><name>c2</name></engine-container></node></jeus-system>";

	XMLTree read(String text) throws Exception {
		return new XMLUtil().process(new ByteArrayInputStream(text.getBytes("UTF-8")), false, -1);
	}

	@Test
	public void readsWritesAndReadsBackTheSameTree() throws Exception {
		XMLTree tree = read(DOC);
		assertEquals("jeus-system", tree.getName());
		assertEquals("4", tree.getAttribute("version"));
		assertEquals("-//Test//DTD X//EN", tree.getPublicID());
		XMLTree node = tree.getFirstElement("node");
		// The name is stored with spaces around it, and getSubtreeValue is expected to return n1
		// trimmed.
		assertEquals("n1", XMLUtil.getSubtreeValue(node, "name"));
		assertEquals(2, node.getElementCount("engine-container"));

		String text = new XMLUtil().saveToString(tree, tree.getPublicID(), tree.getSystemID());
		XMLTree again = read(text);
		assertEquals("c2", XMLUtil.getSubtreeValue((XMLTree) again.getFirstElement("node").getElements("engine-container").get(1), "name"));
		assertEquals("http://nowhere.invalid/x.dtd", again.getSystemID());
	}

	@Test
	public void defaultsAreLeftOutAndReadBack() {
		XMLTree tree = new XMLTree("tm-config");
		// constructSubtreeDefault is expected to add a child only when the value differs from the
		// default. Here min, with 2 against a default of 2, is left out, while max, with 40
		// against 30, is kept.
		XMLUtil.constructSubtreeDefault(tree, "min", "2", "2");
		XMLUtil.constructSubtreeDefault(tree, "max", "40", "30");
		// An empty value is dropped by constructSubtree but kept as an empty element by
		// constructStrictSubtree.
		XMLUtil.constructSubtree(tree, "empty", "");
		XMLUtil.constructStrictSubtree(tree, "strict", "");
		assertNull(tree.getFirstElement("min"));
		assertNull(tree.getFirstElement("empty"));
		assertEquals("", XMLUtil.getSubtreeValue(tree, "strict"));
		// For the missing min child the default is given back, which restores the 2 that was left
		// out.
		assertEquals("2", XMLUtil.getSubtreeValueDefault(tree, "min", "2"));
		assertEquals("40", XMLUtil.getSubtreeValueDefault(tree, "max", "30"));
	}

	@Test
	public void saveWIOKeepsTheDoctypeTheFileWasReadWith() throws Exception {
		File dir = Files.createTempDirectory("xmlutil").toFile();
		File file = new File(dir, "JEUSMain.xml");
		XMLTree tree = read(DOC);
		// The IDs are registered in XMLDocTypeHolder under the same path the file is saved to,
		// which is the key saveWIO is expected to find them by.
		XMLDocTypeHolder.putPublicID(file.getPath(), tree.getPublicID());
		XMLDocTypeHolder.putSystemID(file.getPath(), tree.getSystemID());
		new XMLUtil().saveWIO(tree, 1, file);
		FileInputStream in = new FileInputStream(file);
		try {
			assertEquals("http://nowhere.invalid/x.dtd", new XMLUtil().process(in, false, 1).getSystemID());
		} finally {
			in.close();
		}
	}

	@Test
	public void aBrokenDocumentIsAConverterError() throws Exception {
		try {
			read("<jeus-system><node></jeus-system>");
			fail("a broken document was read");
		} catch (XMLConverterException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("line 1"));
		}
	}
}
