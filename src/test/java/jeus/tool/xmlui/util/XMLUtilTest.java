/*
 * Reads jeus-system descriptors through XMLUtil and builds the element-order table for the jeus
 * namespace. Validation must reject a child out of order and a child that is not allowed. Writing
 * with the same table reorders the children so that the written text passes.
 */
package jeus.tool.xmlui.util;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import jeus.xml.util.ElementOrderTable;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Descriptors as the webservice dialog of the builder reads and writes them: checked against the
 * element order of their schema (taken from the JAXB bindings) and written in that order.
 */
public class XMLUtilTest {
	static final String JEUS = "http://www.tmaxsoft.com/xml/ns/jeus";

	/**
	 * Returns the document that owns the descriptor element, so the tests work on whole documents.
	 */
	static Document read(String xml) throws Exception {
		return XMLUtil.getDescriptorElement(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getOwnerDocument();
	}

	@Test
	public void checksAndWritesInTheSchemaOrder() throws Exception {
		// Inside node, class-ftp comes before name, the reverse of the schema order.
		Document doc = read("<jeus-system xmlns=\"" + JEUS + "\"><node><class-ftp>false</class-ftp><name>n1</name></node></jeus-system>");
		ElementOrderTable table = XMLUtil.getElementOrderTable(doc, JEUS);
		try {
			XMLUtil.validateDDFile(doc, table);
			fail("class-ftp comes after name");
		} catch (Exception expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("out of order"));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Written with the table, which puts name ahead of class-ftp.
		XMLUtil.writeDocument(doc, out, null, table);
		String written = out.toString("UTF-8");
		assertTrue(written, written.indexOf("<name>") < written.indexOf("<class-ftp>"));
		// Reading the written text back passes the same check.
		XMLUtil.validateDDFile(read(written), table);

		try {
			// nodes is not a child that jeus-system allows, so the message differs from the order
			// error.
			XMLUtil.validateDDFile(read("<jeus-system xmlns=\"" + JEUS + "\"><nodes/></jeus-system>"), table);
			fail("no nodes element in jeus-system");
		} catch (Exception expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("not allowed"));
		}
	}
}
