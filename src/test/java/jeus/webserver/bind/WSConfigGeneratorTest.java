/*
 * Builds a WsEngine whose any-list holds one DOM element per configuration entry and turns it into
 * the web server's text form with WSConfigGenerator. It parses that text back with
 * WSMainGenerator.configConverter and expects the text written from the parsed engine to equal the
 * first.
 */
package jeus.webserver.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.xml.parsers.DocumentBuilderFactory;

import jeus.xml.binding.jeusDD.WsEngine;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The web server's configuration written as its plain text and read back.
 */
public class WSConfigGeneratorTest {

	/**
	 * keysAndValues alternates key and value, so an odd length fails at i + 1; for example, the
	 * pair name, host1 gives the child <name>host1</name>.
	 */
	private static Element entry(Document doc, String section, String[] keysAndValues) {
		Element e = doc.createElement(section);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			Element c = doc.createElement(keysAndValues[i]);
			c.setTextContent(keysAndValues[i + 1]);
			e.appendChild(c);
		}
		return e;
	}

	@Test
	public void configSurvivesTheTextForm() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		WsEngine engine = new WsEngine();
		engine.getAny().add(entry(doc, "node", new String[] { "name", "host1", "doc-root", "/webtob/docs", "port", "8080" }));
		engine.getAny().add(entry(doc, "svrgroup", new String[] { "name", "htmlg", "svr-type", "HTML" }));
		engine.getAny().add(entry(doc, "svrgroup", new String[] { "name", "jsvg", "svr-type", "JSV" }));
		engine.getAny().add(entry(doc, "alias", new String[] { "uri", "/a \"b\"/" }));

		String text = new String(WSConfigGenerator.getWSConfigStream(engine), "UTF-8");
		// In the text, each section is one header starting with * in capitals, and hyphens become
		// underscores. The name value leads each line before a tab, and the other keys follow as
		// KEY = "value", joined by commas.
		assertTrue(text, text.contains("*SVRGROUP\nhtmlg\tSVR_TYPE = \"HTML\"\njsvg\tSVR_TYPE = \"JSV\"\n"));
		assertTrue(text, text.contains("host1\tDOC_ROOT = \"/webtob/docs\", PORT = \"8080\""));

		WsEngine back = WSMainGenerator.configConverter(text.getBytes("UTF-8"));
		assertEquals(4, back.getAny().size());
		Element group = back.getAny().get(2);
		assertEquals("svrgroup", group.getTagName());
		assertEquals("jsvg", group.getElementsByTagName("name").item(0).getTextContent());
		assertEquals("JSV", group.getElementsByTagName("svr-type").item(0).getTextContent());
		Element alias = back.getAny().get(3);
		// The alias entry had no name, and its uri comes back with its embedded quotes intact.
		assertEquals(0, alias.getElementsByTagName("name").getLength());
		assertEquals("/a \"b\"/", alias.getElementsByTagName("uri").item(0).getTextContent());
		assertEquals(text, new String(WSConfigGenerator.getWSConfigStream(back), "UTF-8"));
	}

	@Test
	public void entryOutsideASectionIsRefused() throws Exception {
		try {
			// A comment line may come first, but the host1 entry precedes any section header and
			// must be refused.
			WSMainGenerator.configConverter("# comment\nhost1 PORT = \"8080\"\n".getBytes("UTF-8"));
			fail("an entry before any section was read");
		} catch (IllegalArgumentException expected) {
		}
	}
}
