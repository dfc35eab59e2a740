/*
 * Contract for mapping a container to column names and an element to matching row cells.
 */
package jeus.tool.xmlui;

import jeus.tool.xmlui.schema.XMLUIContainer;

import org.w3c.dom.Element;

public interface IColumnParser {
	public String[] getColumns(XMLUIContainer container);
	public String[] getRow(XMLUIContainer container, Element element);
}
