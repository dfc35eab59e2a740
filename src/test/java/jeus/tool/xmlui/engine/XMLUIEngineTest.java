/*
 * Parses an ejb-jar and a vendor descriptor, asks XMLUIEngine for the panel of the ejb-jar root,
 * and checks that the panel holds the parsed element itself and titles its containers from the
 * data. An edit is made to the DOM and reported to the panel's session, where a listener sees it.
 * The edit is also recorded in the ChangeHistory passed through attrs, and executing that history
 * on the vendor document repeats the rename there.
 */
package jeus.tool.xmlui.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import jeus.tool.xmlui.ListXMLUIPanel;
import jeus.tool.xmlui.XMLUIPanel;
import jeus.tool.xmlui.schema.XMLUIContainer;
import jeus.tool.xmlui.util.XMLUtil;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The descriptor editors of the builder: the engine describes a descriptor as panels that edit it
 * in place, and a rename recorded in one descriptor is made again in the vendor descriptor.
 */
public class XMLUIEngineTest {
	/**
	 * Namespace-aware, so elements keep the namespace of each document's default xmlns.
	 */
	static Document parse(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	@Test
	public void editorEditsTheTreeAndItsChangesReachTheVendorDescriptor() throws Exception {
		Document ejbJar = parse("<ejb-jar xmlns=\"http://java.sun.com/xml/ns/javaee\"><display-name>m</display-name>"
				+ "<enterprise-beans><session><ejb-name>Cart</ejb-name><ejb-class>a.CartBean</ejb-class></session>"
				+ "</enterprise-beans></ejb-jar>");
		Document jeus = parse("<jeus-ejb-dd xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\"><beanlist><jeus-bean>"
				+ "<ejb-name>Cart</ejb-name></jeus-bean></beanlist></jeus-ejb-dd>");
		// The history is handed to the engine under this key, and the same object is replayed on
		// the vendor document at the end.
		Map attrs = new HashMap();
		ChangeHistory history = new ChangeHistory();
		attrs.put("jeus.tool.xmlui.history", history);
		XMLUIEngine engine = new XMLUIEngine("/jeus/tool/resource/ui");
		// Arguments: the element to edit, its name and its path.
		XMLUIPanel panel = engine.getXMLUIPanel(ejbJar.getDocumentElement(), "ejb-jar", "/ejb-jar", attrs);

		assertTrue(panel instanceof ListXMLUIPanel);
		// The panel holds the parsed element itself, not a copy, so edits made through it change
		// ejbJar.
		assertSame(ejbJar.getDocumentElement(), panel.getValue());
		XMLUIContainer container = panel.getContainer();
		assertEquals("$general$", container.getSubContainers()[0].getName());
		XMLUIContainer beans = container.getSubContainers()[1];
		// The title joins the element name with the bean's ejb-name.
		assertEquals("session (Cart)", beans.getSubContainers()[0].getTitle());

		final Element ejbName = XMLUtil.getFirstElement(
				XMLUtil.getFirstElement(XMLUtil.getFirstElement(ejbJar.getDocumentElement(), "enterprise-beans"), "session"),
				"ejb-name");
		// A one-slot array, since the anonymous listener cannot assign a local variable.
		final String[] seen = new String[1];
		panel.getSession().addXMLUIListener(new XMLUIListener() {
			public void xmlChanged(XMLUIEvent event) {
				seen[0] = event.getNewValue();
			}
		});
		// The DOM is changed first; valueChanged then reports the old and new values, and the test
		// expects them to reach both the listener and the history.
		XMLUtil.setValue(ejbName, "Basket");
		panel.getSession().valueChanged(panel, ejbName, "Cart", "Basket");
		assertEquals("Basket", seen[0]);
		assertEquals(0, panel.getMessage().size());

		// Replays the recorded rename on the vendor document, so its jeus-bean for Cart must now
		// be named Basket.
		history.execute(jeus);
		assertEquals("Basket", XMLUtil.getFirstElementValue(XMLUtil.getFirstElement(
				XMLUtil.getFirstElement(jeus.getDocumentElement(), "beanlist"), "jeus-bean"), "ejb-name"));
	}

	@Test(expected = XMLUINotFoundException.class)
	public void noEditorForWhatIsNotAnElement() throws Exception {
		// A Document node rather than an Element, passed through the overload without attributes.
		new XMLUIEngine("/jeus/tool/resource/ui").getXMLUIPanel(parse("<a/>"), "a", "/a");
	}
}
