/*
 * Converts between XML byte streams and DOM documents. parse builds a namespace-aware document
 * without fetching any external DTD, and serialize writes a document back as indented UTF-8.
 * Parser, configuration and transformer errors all surface as IOException with the original
 * exception kept as the cause, so callers deal with one exception type.
 */
package jeus.xml.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses XML files into namespace-aware DOM documents and writes documents back.
 */
public class DomProcessor {
	/**
	 * The DTD a document names is not fetched.
	 */
	public static Document parse(InputStream is) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Without namespace awareness the parsed elements carry no namespace URI, so any
			// lookup or XPath step by namespace would find nothing.
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					// Every external entity, the DOCTYPE's DTD included, is answered with empty
					// input, so parsing needs no network and no defaults declared in an external
					// DTD are applied.
					return new InputSource(new StringReader(""));
				}
			});
			return builder.parse(is);
		} catch (ParserConfigurationException e) {
			throw new IOException(e.getMessage(), e);
		} catch (SAXException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Writes the document in UTF-8, indented.
	 */
	public static void serialize(Document doc, OutputStream os) throws IOException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			// INDENT adds line breaks between elements; the indent width is whatever the
			// transformer uses by default.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(doc), new StreamResult(os));
		} catch (TransformerException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
