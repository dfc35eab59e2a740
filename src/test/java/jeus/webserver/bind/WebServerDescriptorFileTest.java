/*
 * Checks that WebServerDescriptorFile's preMarshal returns a WsEngine other than the one passed
 * in, holding the same single node element and text, so the writer is handed a copy.
 */
package jeus.webserver.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.xml.parsers.DocumentBuilderFactory;

import jeus.xml.binding.jeusDD.WsEngine;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * WSMain.xml's root as it is handed to the writer.
 */
public class WebServerDescriptorFileTest {

	@Test
	public void preMarshalGivesACopyOfTheEngine() throws Exception {
		Element node = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("node");
		node.setTextContent("host1");
		WsEngine engine = new WsEngine();
		engine.getAny().add(node);

		// assertNotSame tests identity only; the content checks that follow show what was carried
		// over.
		WsEngine copy = (WsEngine) new WebServerDescriptorFile("ws_engine1").preMarshal(engine);
		assertNotSame(engine, copy);
		assertEquals(1, copy.getAny().size());
		assertEquals("host1", copy.getAny().get(0).getTextContent());
	}
}
