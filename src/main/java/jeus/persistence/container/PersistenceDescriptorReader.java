package jeus.persistence.container;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

import jeus.deploy.archivist.AbstractArchive;
import jeus.management.j2ee.DeploymentException;
import jeus.xml.binding.j2ee.Persistence;

/**
 * Reads the META-INF/persistence.xml of a module (any version of the persistence namespace) and
 * makes the module's persistence units from it.
 */
public final class PersistenceDescriptorReader {
	public static final String DESCRIPTOR = "META-INF/persistence.xml";
	/** The namespace of the binding (jeus.xml.binding.j2ee): every element is read in it. */
	private static final String BINDING_NS = "http://java.sun.com/xml/ns/javaee";

	private PersistenceDescriptorReader() {
	}

	/** Parses a persistence.xml, whatever namespace it declares. */
	public static Persistence read(InputStream in) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		XMLReader reader = spf.newSAXParser().getXMLReader();
		XMLFilterImpl filter = new XMLFilterImpl(reader) {
			public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
				super.startElement(BINDING_NS, localName, localName, atts);
			}

			public void endElement(String uri, String localName, String qName) throws SAXException {
				super.endElement(BINDING_NS, localName, localName);
			}
		};
		Unmarshaller u = JAXBContext.newInstance(Persistence.class).createUnmarshaller();
		return (Persistence) u.unmarshal(new SAXSource(filter, new InputSource(in)));
	}

	/**
	 * The persistence units of a module archive, made and loaded with the module's class loader;
	 * null when the module has no persistence.xml.
	 */
	public static PersistenceUnits load(AbstractArchive root, ClassLoader loader) throws DeploymentException {
		InputStream in;
		try {
			in = root.getEntry(DESCRIPTOR);
		} catch (IOException e) {
			return null;
		}
		if (in == null)
			return null;
		try {
			Persistence descriptor;
			try {
				descriptor = read(in);
			} finally {
				in.close();
			}
			PersistenceUnits units = new PersistenceUnits(root.getArchiveUri(), new File(root.getArchiveUri()), descriptor);
			units.load(loader);
			return units;
		} catch (DeploymentException e) {
			throw e;
		} catch (Exception e) {
			throw new DeploymentException("cannot read " + DESCRIPTOR + " of " + root.getArchiveUri() + ": " + e, e);
		}
	}
}
