package jeus.tool.xmlui.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One editing of a descriptor document: the engine, the document, the attributes the caller
 * hands to the panels (e.g. "jeus.tool.xmlui.history", a ChangeHistory that records the changes,
 * or the inspectors of the module's classes) and the listeners told of each change.
 */
public class XMLUISession {
	public static final String HISTORY = "jeus.tool.xmlui.history";

	private final XMLUIEngine engine;
	private final Document document;
	private final Map attributes = new HashMap();
	private final List listeners = new ArrayList();

	public XMLUISession(XMLUIEngine engine, Document document, Map attributes) {
		this.engine = engine;
		this.document = document;
		if (attributes != null)
			this.attributes.putAll(attributes);
	}

	public XMLUIEngine getEngine() {
		return engine;
	}

	public Document getDocument() {
		return document;
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public synchronized void addXMLUIListener(XMLUIListener listener) {
		listeners.add(listener);
	}

	/**
	 * A panel changed the value of an element: the change goes to the session's history, if it
	 * has one, and to the listeners.
	 */
	public void valueChanged(Object source, Element element, String oldValue, String newValue) {
		ChangeHistory history = (ChangeHistory) attributes.get(HISTORY);
		if (history != null)
			history.add(element.getLocalName() != null ? element.getLocalName() : element.getNodeName(), oldValue,
					newValue);
		XMLUIListener[] targets;
		synchronized (this) {
			targets = (XMLUIListener[]) listeners.toArray(new XMLUIListener[listeners.size()]);
		}
		XMLUIEvent event = new XMLUIEvent(source, element, oldValue, newValue);
		for (int i = 0; i < targets.length; i++)
			targets[i].xmlChanged(event);
	}
}
