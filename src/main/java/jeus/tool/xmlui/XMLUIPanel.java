package jeus.tool.xmlui;

import java.util.Vector;

import javax.swing.Icon;

import jeus.tool.common.ConfigPane;
import jeus.tool.xmlui.engine.XMLUIEngine;
import jeus.tool.xmlui.engine.XMLUISession;
import jeus.tool.xmlui.schema.XMLUIContainer;

import org.w3c.dom.Element;

/**
 * A panel of a descriptor editor. Its descriptor is the XMLUIContainer that describes it, and it
 * edits the element of that container in place: getValue answers the element with the input so
 * far. A panel takes a new element by setValue, which describes the element anew when it is not
 * the one the panel was made for.
 */
public class XMLUIPanel extends ConfigPane {
	private final XMLUISession session;

	/** The element the panel edits. */
	protected Element element;

	public XMLUIPanel(XMLUISession session, Object descriptor) {
		this.session = session;
		this.descriptor = descriptor;
		if (descriptor instanceof XMLUIContainer) {
			setName(((XMLUIContainer) descriptor).getName());
			setTitle(((XMLUIContainer) descriptor).getTitle());
		}
	}

	public XMLUIPanel(XMLUIEngine engine, Object descriptor) {
		this(new XMLUISession(engine, null, null), descriptor);
	}

	public XMLUIPanel(Object descriptor) {
		this((XMLUISession) null, descriptor);
	}

	public XMLUISession getSession() {
		return session;
	}

	public XMLUIEngine getEngine() {
		return session == null ? null : session.getEngine();
	}

	/** The container describing this panel, or null when it has none. */
	public XMLUIContainer getContainer() {
		return descriptor instanceof XMLUIContainer ? (XMLUIContainer) descriptor : null;
	}

	public String getDisplayName() {
		return getTitle();
	}

	public Icon getSmallIcon() {
		return null;
	}

	public void setValue(Object value) {
		Element newElement = (Element) value;
		XMLUIContainer container = getContainer();
		if (newElement != null && getEngine() != null && (container == null || container.getElement() != newElement)) {
			container = getEngine().describe(newElement);
			descriptor = container;
			setTitle(container.getTitle());
		}
		element = newElement;
		build();
	}

	public Object getValue() {
		return element;
	}

	/** Shows the values of the element again. */
	public void resetValue() {
		build();
	}

	/** The input is in the element already. */
	public void createConfig() {
	}

	/** What is wrong with the input: an empty Vector when nothing is. */
	public Vector getMessage() {
		return new Vector();
	}

	/** Makes the components of the panel for its container and element. */
	protected void build() {
	}
}
