package jeus.tool.xmlui.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jeus.service.descriptor.DescriptorFile;
import jeus.xml.util.ElementOrderTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DOM helpers of the descriptor editors: child elements by (local) name, element text, element
 * creation in the namespace of a document, and reading, checking and writing descriptor
 * documents in the element order of their schema.
 */
public class XMLUtil {

	/** The local name of an element (its node name when it has no namespace). */
	public static String getName(Element element) {
		String name = element.getLocalName();
		return name != null ? name : element.getNodeName();
	}

	/** The child elements of an element. */
	public static Vector getChildNodes(Element parent) {
		Vector result = new Vector();
		if (parent == null)
			return result;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE)
				result.add(n);
		}
		return result;
	}

	/** The child elements of an element with the given local name. */
	public static Vector getChildNodes(Element parent, String name) {
		Vector result = new Vector();
		if (parent == null)
			return result;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(getName((Element) n)))
				result.add(n);
		}
		return result;
	}

	public static Element getFirstElement(Element parent, String name) {
		Vector children = getChildNodes(parent, name);
		return children.isEmpty() ? null : (Element) children.get(0);
	}

	/** The trimmed text an element holds directly, or null when it (or the element) has none. */
	public static String getValue(Element element) {
		if (element == null)
			return null;
		StringBuffer text = null;
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				if (text == null)
					text = new StringBuffer();
				text.append(n.getNodeValue());
			}
		}
		return text == null ? null : text.toString().trim();
	}

	public static String getFirstElementValue(Element parent, String name) {
		return getValue(getFirstElement(parent, name));
	}

	/** Replaces the text of an element. */
	public static void setValue(Element element, String value) {
		for (Node n = element.getFirstChild(); n != null;) {
			Node next = n.getNextSibling();
			if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
				element.removeChild(n);
			n = next;
		}
		if (value != null && value.length() > 0)
			element.appendChild(element.getOwnerDocument().createTextNode(value));
	}

	/** A new element in the namespace (and with the prefix) of the document's root element. */
	public static Element createElement(Document document, String name) {
		Element root = document.getDocumentElement();
		String ns = root == null ? null : root.getNamespaceURI();
		if (ns == null)
			return document.createElement(name);
		String prefix = root.getPrefix();
		return document.createElementNS(ns, prefix == null ? name : prefix + ":" + name);
	}

	/** Replaces the children of target with (copies of) the children of source. */
	public static void replaceChildNodes(Element target, Element source) {
		while (target.getFirstChild() != null)
			target.removeChild(target.getFirstChild());
		Document doc = target.getOwnerDocument();
		for (Node n = source.getFirstChild(); n != null; n = n.getNextSibling()) {
			target.appendChild(n.getOwnerDocument() == doc ? n.cloneNode(true) : doc.importNode(n, true));
		}
	}

	/** Parses a descriptor (namespace aware) and answers its root element. */
	public static Element getDescriptorElement(InputStream in) throws Exception {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(in).getDocumentElement();
		} finally {
			in.close();
		}
	}

	/**
	 * The element order of the document's schema, when its root element lies in the namespace.
	 * @throws Exception when the namespace has no binding of that root element
	 */
	public static ElementOrderTable getElementOrderTable(Document document, String namespace) throws Exception {
		String root = getName(document.getDocumentElement());
		ElementOrderTable table = ElementOrderTable.forRoot(namespace, root);
		if (table == null)
			throw new Exception("no schema of <" + root + "> in the namespace " + namespace);
		return table;
	}

	/**
	 * Checks that every element of the document holds only the child elements its schema allows,
	 * in the schema's order.
	 */
	public static void validateDDFile(Document document, ElementOrderTable table) throws Exception {
		Element root = document.getDocumentElement();
		if (!table.getRootName().equals(getName(root)))
			throw new Exception("the root element is <" + getName(root) + ">, not <" + table.getRootName() + ">");
		validate(root, table.getRootType(), table);
	}

	private static void validate(Element element, Class type, ElementOrderTable table) throws Exception {
		if (!table.isComplex(type))
			return;
		Map allowed = table.getChildren(type);
		List order = table.getChildOrder(type);
		int last = -1;
		Vector children = getChildNodes(element);
		for (int i = 0; i < children.size(); i++) {
			Element child = (Element) children.get(i);
			String name = getName(child);
			int index = order.indexOf(name);
			if (index < 0)
				throw new Exception("<" + name + "> is not allowed in <" + getName(element) + ">");
			if (index < last)
				throw new Exception("<" + name + "> is out of order in <" + getName(element) + ">");
			last = index;
			validate(child, (Class) allowed.get(name), table);
		}
	}

	/**
	 * Writes the document with the children of each element sorted into the schema's order; when
	 * a descriptor file is given, the result must read as that descriptor first.
	 */
	public static void writeDocument(Document document, OutputStream out, DescriptorFile descriptorFile,
			ElementOrderTable table) throws Exception {
		if (table != null)
			sort(document.getDocumentElement(), table.getRootType(), table);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.transform(new DOMSource(document), new StreamResult(bytes));
		if (descriptorFile != null)
			descriptorFile.getDeploymentDescriptor(new ByteArrayInputStream(bytes.toByteArray()));
		bytes.writeTo(out);
	}

	private static void sort(Element element, Class type, ElementOrderTable table) {
		if (!table.isComplex(type))
			return;
		Map allowed = table.getChildren(type);
		List order = table.getChildOrder(type);
		Vector children = getChildNodes(element);
		List sorted = new ArrayList();
		for (int o = 0; o < order.size(); o++) {
			for (int i = 0; i < children.size(); i++) {
				if (order.get(o).equals(getName((Element) children.get(i))))
					sorted.add(children.get(i));
			}
		}
		for (int i = 0; i < children.size(); i++) {
			if (!sorted.contains(children.get(i)))
				sorted.add(children.get(i));
		}
		for (Node n = element.getFirstChild(); n != null;) {
			Node next = n.getNextSibling();
			if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().length() == 0)
				element.removeChild(n);
			n = next;
		}
		for (Iterator it = sorted.iterator(); it.hasNext();) {
			Element child = (Element) it.next();
			element.appendChild(child);
			sort(child, (Class) allowed.get(getName(child)), table);
		}
	}
}
