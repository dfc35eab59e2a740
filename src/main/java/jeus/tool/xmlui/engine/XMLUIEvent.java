package jeus.tool.xmlui.engine;

import java.util.EventObject;

import org.w3c.dom.Element;

/**
 * A change of the value of an element, made in an editor panel (the source).
 */
public class XMLUIEvent extends EventObject {
	private final Element element;
	private final String oldValue;
	private final String newValue;

	public XMLUIEvent(Object source, Element element, String oldValue, String newValue) {
		super(source);
		this.element = element;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public Element getElement() {
		return element;
	}

	public String getOldValue() {
		return oldValue;
	}

	public String getNewValue() {
		return newValue;
	}
}
