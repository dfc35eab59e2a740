package jeus.tool.xmlui.engine;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jeus.tool.xmlui.FlatXMLUIPanel;
import jeus.tool.xmlui.FormXMLUIPanel;
import jeus.tool.xmlui.ListXMLUIPanel;
import jeus.tool.xmlui.XMLUIPanel;
import jeus.tool.xmlui.schema.XMLUIContainer;
import jeus.tool.xmlui.schema.XMLUIElement;
import jeus.tool.xmlui.util.XMLUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The engine of the descriptor editors. It describes a descriptor tree as panels: an element that
 * holds other elements becomes a container, shown as a list of its sub panels (at the top level,
 * when there are several) or as panels one under the other, whose first panel ("$general$") holds the elements
 * with a value as items of a form. The engine's resource base (e.g. "/jeus/tool/resource/ui") may
 * hold a messages.properties with the texts of the panels.
 */
public class XMLUIEngine {
	private final String resourceBase;
	private Properties messages;

	/** @param resourceBase the class path directory of the UI resources, e.g. "/jeus/tool/resource/ui" */
	public XMLUIEngine(String resourceBase) {
		this.resourceBase = resourceBase.endsWith("/") ? resourceBase.substring(0, resourceBase.length() - 1) : resourceBase;
	}

	public String getResourceBase() {
		return resourceBase;
	}

	/** The UI schema of a descriptor's root element, or null if the engine has none. */
	public URL getSchemaResource(String rootName) {
		return XMLUIEngine.class.getResource(resourceBase + "/" + rootName + ".xml");
	}

	/** The text of a message key ("message:name" or "name"), or null when the engine has none. */
	public synchronized String getMessage(String key) {
		if (messages == null) {
			messages = new Properties();
			InputStream in = XMLUIEngine.class.getResourceAsStream(resourceBase + "/messages.properties");
			if (in != null) {
				try {
					messages.load(in);
				} catch (IOException e) {
				} finally {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return messages.getProperty(key.startsWith("message:") ? key.substring(8) : key);
	}

	public XMLUIPanel getXMLUIPanel(Node tree, String uiName, String path) throws XMLUINotFoundException {
		return getXMLUIPanel(tree, uiName, path, null);
	}

	/**
	 * The editor of a descriptor tree; it edits the tree itself.
	 * @param uiName the name of the editor (the descriptor's root element name)
	 * @param path the path of the tree in its descriptor, e.g. "/ejb-jar"
	 * @param attributes what the panels may ask the session for; may be null
	 * @throws XMLUINotFoundException when the tree is not an element
	 */
	public XMLUIPanel getXMLUIPanel(Node tree, String uiName, String path, Map attributes) throws XMLUINotFoundException {
		if (!(tree instanceof Element))
			throw new XMLUINotFoundException("no editor for " + uiName + " at " + path);
		XMLUISession session = new XMLUISession(this, tree.getOwnerDocument(), attributes);
		XMLUIContainer container = describe((Element) tree);
		XMLUIPanel panel = createPanel(session, container, true);
		panel.setValue(tree);
		return panel;
	}

	/** The panel of a container: a form, or the panels of its sub containers. */
	public XMLUIPanel createPanel(XMLUISession session, XMLUIContainer container, boolean topLevel) {
		if (container.getSubContainers().length == 0)
			return new FormXMLUIPanel(session, container);
		// the list is for choosing among sub panels: one sub panel is shown as it is
		return topLevel && container.getSubContainers().length > 1 ? (XMLUIPanel) new ListXMLUIPanel(session, container)
				: new FlatXMLUIPanel(session, container);
	}

	/**
	 * Describes an element: its child elements without child elements are its items; one that
	 * holds elements is a sub container, which comes after a "$general$" container of the items
	 * when there are both.
	 */
	public XMLUIContainer describe(Element element) {
		String name = XMLUtil.getName(element);
		XMLUIContainer container = new XMLUIContainer(name, element);
		container.setTitle(titleOf(element));
		List items = new ArrayList();
		List subs = new ArrayList();
		List children = XMLUtil.getChildNodes(element);
		for (int i = 0; i < children.size(); i++) {
			Element child = (Element) children.get(i);
			if (XMLUtil.getChildNodes(child).isEmpty())
				items.add(new XMLUIElement(XMLUtil.getName(child), "string", child));
			else
				subs.add(describe(child));
		}
		XMLUIElement[] itemArray = (XMLUIElement[]) items.toArray(new XMLUIElement[items.size()]);
		if (!subs.isEmpty() && itemArray.length > 0) {
			XMLUIContainer general = new XMLUIContainer("$general$", element);
			general.setTitle(getMessageOrDefault("message:xmlui.general", "General"));
			general.setConfigItem(itemArray);
			subs.add(0, general);
			itemArray = new XMLUIElement[0];
		}
		container.setConfigItem(itemArray);
		container.setSubContainers((XMLUIContainer[]) subs.toArray(new XMLUIContainer[subs.size()]));
		return container;
	}

	private String getMessageOrDefault(String key, String defaultValue) {
		String value = getMessage(key);
		return value == null ? defaultValue : value;
	}

	/** The element name, with the value of its first "...name" item (e.g. an ejb-name) if it has one. */
	private static String titleOf(Element element) {
		String name = XMLUtil.getName(element);
		List children = XMLUtil.getChildNodes(element);
		for (int i = 0; i < children.size(); i++) {
			Element child = (Element) children.get(i);
			String childName = XMLUtil.getName(child);
			if ((childName.equals("name") || childName.endsWith("-name")) && XMLUtil.getChildNodes(child).isEmpty()) {
				String value = XMLUtil.getValue(child);
				if (value != null && value.length() > 0)
					return name + " (" + value + ")";
			}
		}
		return name;
	}
}
