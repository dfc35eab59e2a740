package jeus.tool.xmlui.schema;

import org.w3c.dom.Element;

/**
 * One configuration item of an editor panel: an element that holds a value (text), edited as an
 * item of the given type.
 */
public class XMLUIElement {
	private final String name;
	private final String itemType;
	private final Element element;

	public XMLUIElement(String name, String itemType, Element element) {
		this.name = name;
		this.itemType = itemType;
		this.element = element;
	}

	/** The element name of the item. */
	public String getName() {
		return name;
	}

	/** The kind of value: string, boolean, int, choice, empty, ... */
	public String getItemType() {
		return itemType;
	}

	/** The element whose text the item edits. */
	public Element getElement() {
		return element;
	}
}
