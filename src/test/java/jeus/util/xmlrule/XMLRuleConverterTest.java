/*
 * Runs XMLRuleConverter over namespace-aware DOM documents, passed in a map under their variable
 * names, and checks both the map variables the rule fills and the edits it makes to the document
 * in place. A rule text holds a DECLARATION section of typed variables and then an OPERATION
 * section of $variable lines, and convert's result is looked up by declared name.
 */
package jeus.util.xmlrule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * A rule records only the values that exist and applies its operations to every current node; a
 * rule that names an unknown operation or variable is refused.
 */
public class XMLRuleConverterTest {
	/**
	 * set-current selects both b elements, and only the first has a v, so props gets 'v' and never
	 * 'missing'; copy-reverse-boolean flips each f, true to false and false to true.
	 */
	private static final String RULE = "DECLARATION\n nsmap:map((j, urn:x))\n props:map()\nOPERATION\n"
			+ " $src.namespace-map nsmap\n $src.set-current '/j:a/j:b'\n $props.put-map 'v' $src(./j:v)\n"
			+ " $props.put-map 'missing' $src(./j:none)\n $src.copy-reverse-boolean './j:f' './j:f'\n";

	private static Document parse(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// The rules address elements through the j prefix mapped to urn:x, so the parse must keep
		// namespaces.
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	@Test
	public void operationsApplyToEveryCurrentNode() throws Exception {
		Document doc = parse("<a xmlns='urn:x'><b><v>1</v><f>true</f></b><b><f>false</f></b></a>");
		Map<String, Object> src = new HashMap<String, Object>();
		src.put("src", doc);
		Map props = (Map) XMLRuleConverter.newInstance().convert(src, RULE).get("props");
		assertEquals("1", props.get("v"));
		assertTrue(!props.containsKey("missing"));
		assertEquals("false", doc.getElementsByTagNameNS("urn:x", "f").item(0).getTextContent());
		assertEquals("true", doc.getElementsByTagNameNS("urn:x", "f").item(1).getTextContent());
	}

	@Test
	public void unknownOperationOrVariableIsRefused() throws Exception {
		Map<String, Object> src = new HashMap<String, Object>();
		src.put("src", parse("<a/>"));
		// Refused in turn: an unknown operation, a variable neither declared nor passed in, and a
		// declaration of type list.
		String[] bad = { "OPERATION\n $src.shuffle '/a'\n", "OPERATION\n $other.remove '/a'\n", "DECLARATION\n x:list()\n" };
		for (int i = 0; i < bad.length; i++) {
			try {
				XMLRuleConverter.newInstance().convert(src, bad[i]);
				fail(bad[i]);
			} catch (InvalidRuleException expected) {
			}
		}
	}

	/** A value XPath may call functions, an attribute can be removed, and a renamed element keeps its prefix. */
	@Test
	public void functionsAttributesAndPrefixesAreHandled() throws Exception {
		Document doc = parse("<j:a xmlns:j='urn:x' k='1'><j:b>2</j:b><j:b>3</j:b><j:old/><old xmlns='urn:x'/></j:a>");
		Map<String, Object> src = new HashMap<String, Object>();
		src.put("src", doc);
		String rule = "DECLARATION\n nsmap:map((j, urn:x))\n props:map()\nOPERATION\n $src.namespace-map nsmap\n"
				+ " $props.put-map 'last' $src(/j:a/j:b[last()])\n $src.remove '/j:a/@k'\n"
				+ " $src.set-current '/j:a'\n $src.rename 'j:old' 'j:new'\n";
		Map props = (Map) XMLRuleConverter.newInstance().convert(src, rule).get("props");
		assertEquals("3", props.get("last"));
		assertTrue(!doc.getDocumentElement().hasAttribute("k"));
		// The source has no whitespace text, so children 2 and 3 are the two old elements, both in
		// urn:x; the prefixed one becomes j:new and the default-namespace one plain new.
		assertEquals("j:new", doc.getDocumentElement().getChildNodes().item(2).getNodeName());
		assertEquals("new", doc.getDocumentElement().getChildNodes().item(3).getNodeName());
	}
}
