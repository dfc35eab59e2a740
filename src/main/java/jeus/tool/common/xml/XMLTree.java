package jeus.tool.common.xml;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One element of an XML document: its name, its text value, its attributes in the order they were
 * added, and its child elements in document order. XMLUtil reads a document into a tree of these
 * and writes one back. The root also keeps the public and system ID of the document's DOCTYPE.
 */
public class XMLTree implements Cloneable, Serializable {
	private String name;
	private String value;
	private Vector attributeNames = new Vector();
	private Vector attributeValues = new Vector();
	private Vector elements = new Vector();
	private String publicID;
	private String systemID;
	private String displayItemName;

	public XMLTree() {
	}

	public XMLTree(String name) {
		this.name = name;
	}

	public XMLTree(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The text of this element, or null if it has none. */
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getPublicID() {
		return publicID;
	}

	public void setPublicID(String publicID) {
		this.publicID = publicID;
	}

	public String getSystemID() {
		return systemID;
	}

	public void setSystemID(String systemID) {
		this.systemID = systemID;
	}

	// child elements ------------------------------------------------------

	public void addElement(XMLTree tree) {
		if (tree != null)
			elements.addElement(tree);
	}

	/**
	 * Adds the child after the last child with the given name, so elements of one name stay
	 * together; without such a child it is appended.
	 */
	public void addElement(XMLTree tree, String afterName) {
		if (tree == null)
			return;
		for (int i = elements.size() - 1; i >= 0; i--) {
			if (((XMLTree) elements.get(i)).hasName(afterName)) {
				elements.insertElementAt(tree, i + 1);
				return;
			}
		}
		elements.addElement(tree);
	}

	/** Removes the children, the attributes and the value. */
	public void clear() {
		elements.removeAllElements();
		attributeNames.removeAllElements();
		attributeValues.removeAllElements();
		value = null;
	}

	/** Adds each XMLTree of the vector as a child. */
	public void addElements(Vector trees) {
		if (trees == null)
			return;
		for (int i = 0; i < trees.size(); i++)
			addElement((XMLTree) trees.get(i));
	}

	public boolean removeElement(XMLTree tree) {
		return elements.removeElement(tree);
	}

	public void removeElements(String name) {
		for (int i = elements.size() - 1; i >= 0; i--) {
			if (((XMLTree) elements.get(i)).hasName(name))
				elements.remove(i);
		}
	}

	public void removeAllElements() {
		elements.removeAllElements();
	}

	/** The children in document order. */
	public Enumeration elements() {
		return elements.elements();
	}

	/** The children with the given name, in document order. */
	public Enumeration elements(String name) {
		return getElements(name).elements();
	}

	/** A copy of the list of children. */
	public Vector getElements() {
		return new Vector(elements);
	}

	public Vector getElements(String name) {
		Vector result = new Vector();
		for (int i = 0; i < elements.size(); i++) {
			XMLTree tree = (XMLTree) elements.get(i);
			if (tree.hasName(name))
				result.addElement(tree);
		}
		return result;
	}

	/** The same as getElements(name). */
	public Vector getElement(String name) {
		return getElements(name);
	}

	public XMLTree getElement(int index) {
		return (XMLTree) elements.get(index);
	}

	/** The first child with the given name, or null. */
	public XMLTree getFirstElement(String name) {
		for (int i = 0; i < elements.size(); i++) {
			XMLTree tree = (XMLTree) elements.get(i);
			if (tree.hasName(name))
				return tree;
		}
		return null;
	}

	public int getElementCount() {
		return elements.size();
	}

	public int getElementCount(String name) {
		return getElements(name).size();
	}

	/** The children grouped by name: each name maps to the Vector of its elements. */
	public Hashtable getElementMappingTable() {
		Hashtable table = new Hashtable();
		for (int i = 0; i < elements.size(); i++) {
			XMLTree tree = (XMLTree) elements.get(i);
			if (tree.getName() == null)
				continue;
			Vector named = (Vector) table.get(tree.getName());
			if (named == null) {
				named = new Vector();
				table.put(tree.getName(), named);
			}
			named.addElement(tree);
		}
		return table;
	}

	private boolean hasName(String name) {
		return this.name != null && this.name.equals(name);
	}

	// attributes ----------------------------------------------------------

	/** The value of the attribute, or null if it is not set. */
	public String getAttribute(String name) {
		int i = attributeNames.indexOf(name);
		return i < 0 ? null : (String) attributeValues.get(i);
	}

	public String getAttributeDefault(String name, String defaultValue) {
		String value = getAttribute(name);
		return value == null ? defaultValue : value;
	}

	/** Sets the attribute; a null value is not written. */
	public void addAttribute(String name, String value) {
		if (value == null)
			return;
		addStrictAttribute(name, value);
	}

	/** Sets the attribute, a null value as an empty one. */
	public void addStrictAttribute(String name, String value) {
		if (value == null)
			value = "";
		int i = attributeNames.indexOf(name);
		if (i < 0) {
			attributeNames.addElement(name);
			attributeValues.addElement(value);
		} else {
			attributeValues.set(i, value);
		}
	}

	/** Sets the attribute unless the value is null or equals the default. */
	public void addAttributeDefault(String name, String value, String defaultValue) {
		if (value == null || value.equals(defaultValue))
			return;
		addStrictAttribute(name, value);
	}

	public void removeAttribute(String name) {
		int i = attributeNames.indexOf(name);
		if (i >= 0) {
			attributeNames.remove(i);
			attributeValues.remove(i);
		}
	}

	public int getAttributeCount() {
		return attributeNames.size();
	}

	public String getAttributeName(int index) {
		return (String) attributeNames.get(index);
	}

	public String getAttributeValue(int index) {
		return (String) attributeValues.get(index);
	}

	/** A deep copy: the children are copied too. */
	public Object clone() {
		try {
			XMLTree copy = (XMLTree) super.clone();
			copy.attributeNames = new Vector(attributeNames);
			copy.attributeValues = new Vector(attributeValues);
			copy.elements = new Vector();
			for (int i = 0; i < elements.size(); i++)
				copy.elements.addElement(((XMLTree) elements.get(i)).clone());
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	/** Names the child element whose value stands for this element in a list (toString). */
	public void setDisplayItemName(String childName) {
		displayItemName = childName;
	}

	public String getDisplayItemName() {
		return displayItemName;
	}

	/** The value of the display child (setDisplayItemName) if there is one, else the name. */
	public String toString() {
		if (displayItemName != null) {
			XMLTree child = getFirstElement(displayItemName);
			if (child != null && child.getValue() != null)
				return child.getValue();
			String attribute = getAttribute(displayItemName);
			if (attribute != null)
				return attribute;
		}
		return name;
	}
}
