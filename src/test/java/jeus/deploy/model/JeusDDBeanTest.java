/*
 * Parses descriptor XML with a namespace-aware DOM parser and wraps the root element in a
 * JeusDDBean at path "/". It checks that the same unprefixed paths reach both session beans
 * whether the document has no namespace or the Java EE default namespace.
 */
package jeus.deploy.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import javax.enterprise.deploy.model.DDBean;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Child beans and texts of a descriptor node, looked up by a path without prefixes.
 */
public class JeusDDBeanTest {
	/**
	 * Two session beans in document order: Hello, then Bye.
	 */
	private static final String BEANS = "<enterprise-beans><session><ejb-name>Hello</ejb-name></session>"
			+ "<session><ejb-name>Bye</ejb-name></session></enterprise-beans>";

	private static JeusDDBean beanOf(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// With namespaces on, elements of the second document carry the Java EE namespace, which
		// the unprefixed path must still match.
		factory.setNamespaceAware(true);
		Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")))
				.getDocumentElement();
		return new JeusDDBean(root, "/", null);
	}

	@Test
	public void pathsFindTheNodesWithAndWithoutADefaultNamespace() throws Exception {
		String[] descriptors = { "<ejb-jar>" + BEANS + "</ejb-jar>",
				"<ejb-jar xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"3.0\">" + BEANS + "</ejb-jar>" };
		for (String xml : descriptors) {
			JeusDDBean bean = beanOf(xml);
			DDBean[] sessions = bean.getChildBean("enterprise-beans/session");
			assertEquals(xml, 2, sessions.length);
			// The child beans keep document order, so index 1 is Bye, and its own getText reads
			// relative to that bean.
			assertEquals("Bye", sessions[1].getText("ejb-name")[0]);
			// A path ending in a text element collects one value per matching node, in document
			// order.
			assertArrayEquals(xml, new String[] { "Hello", "Bye" }, bean.getText("enterprise-beans/session/ejb-name"));
		}
	}
}
