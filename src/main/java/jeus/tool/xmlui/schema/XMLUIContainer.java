package jeus.tool.xmlui.schema;

import org.w3c.dom.Element;

/**
 * The description of one editor panel: the element it edits, its configuration items (the
 * elements holding a value) and the sub containers of its elements that hold other elements,
 * with how the panel is laid out (fill, direction), whether it is for experts only, and the
 * columns when its elements are shown as a table.
 */
public class XMLUIContainer {
	private final String name;
	private final Element element;
	private String title;
	private final String fill = "horizontal";
	private final String direction = "vertical";
	private final String expert = "false";
	private final String[] columnNames = new String[0];
	private final String[] columnExprs = null;
	private XMLUIElement[] configItem = new XMLUIElement[0];
	private XMLUIContainer[] subContainers = new XMLUIContainer[0];

	public XMLUIContainer(String name, Element element) {
		this.name = name;
		this.element = element;
		this.title = name;
	}

	/** The element name; a name in "$" (like "$general$") marks the items of the parent itself. */
	public String getName() {
		return name;
	}

	public Element getElement() {
		return element;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** horizontal, vertical or both. */
	public String getFill() {
		return fill;
	}

	/** vertical or horizontal: where the next panel goes. */
	public String getDirection() {
		return direction;
	}

	/** "true" for a panel shown only in the expert view. */
	public String getExpert() {
		return expert;
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	/** The paths of the column values, relative to a row element; null for the column names. */
	public String[] getColumnExprs() {
		return columnExprs;
	}

	public XMLUIElement[] getConfigItem() {
		return configItem;
	}

	public void setConfigItem(XMLUIElement[] configItem) {
		this.configItem = configItem;
	}

	public XMLUIContainer[] getSubContainers() {
		return subContainers;
	}

	public void setSubContainers(XMLUIContainer[] subContainers) {
		this.subContainers = subContainers;
	}
}
