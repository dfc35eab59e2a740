package jeus.tool.converter.version.desctojaxb;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import jeus.tool.common.xml.XMLConverter;
import jeus.tool.common.xml.XMLConverterException;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.manager.WIOParameters;
import jeus.xml.binding.util.JAXBContextFactory;

/**
 * Converts a WEBMain.xml document between its XMLTree (as the tools read it) and its JAXB
 * binding (jeus.xml.binding.jeusDD.WebContainer), through the document text in the JEUS
 * namespace.
 */
public class WEBMainJaxbConverter extends XMLConverter {
	public static final String JEUS_NAMESPACE = "http://www.tmaxsoft.com/xml/ns/jeus";
	public static final String CONTEXT_PATH = "jeus.xml.binding.jeusDD";

	public int getType() {
		return 4;
	}

	public String getSystemID() {
		return WIOParameters.getSystemID(4);
	}

	public String getPublicID() {
		return WIOParameters.getPublicID(4);
	}

	/** The JAXB WebContainer of the tree. */
	public Object constructJAXBObject(XMLTree xmlTree) throws XMLConverterException {
		XMLTree root = (XMLTree) xmlTree.clone();
		if (root.getAttribute("xmlns") == null)
			root.addAttribute("xmlns", JEUS_NAMESPACE);
		XMLUtil xmlUtil = new XMLUtil();
		xmlUtil.generate(root);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		xmlUtil.write(out);
		try {
			Unmarshaller u = JAXBContextFactory.getContext(CONTEXT_PATH).createUnmarshaller();
			Object value = u.unmarshal(new ByteArrayInputStream(out.toByteArray()));
			return value instanceof JAXBElement ? ((JAXBElement) value).getValue() : value;
		} catch (Exception e) {
			throw new XMLConverterException(String.valueOf(e.getMessage()), e);
		}
	}

	public Object getUserObject(XMLTree xmlTree) throws XMLConverterException {
		return constructJAXBObject(xmlTree);
	}

	/** The tree of a JAXB WebContainer, or null if it cannot be written. */
	public XMLTree constructXMLTree(Object object) {
		try {
			Marshaller m = JAXBContextFactory.getContext(CONTEXT_PATH).createMarshaller();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			m.marshal(object, out);
			return new XMLUtil().process(new ByteArrayInputStream(out.toByteArray()), false, null, null);
		} catch (Exception e) {
			return null;
		}
	}
}
