package jeus.tool.xmlui.engine;

import java.util.ArrayList;
import java.util.List;

import jeus.tool.xmlui.util.XMLUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The value changes made in an editor, to be made again in another document: a descriptor edited
 * in one panel (an ejb-name renamed, say) and the vendor descriptor that refers to it by the same
 * element name and value.
 */
public class ChangeHistory {
	private final List changes = new ArrayList();

	/** Records that an element of the given name changed its value. */
	public synchronized void add(String elementName, String oldValue, String newValue) {
		if (oldValue == null || oldValue.equals(newValue))
			return;
		changes.add(new String[] { elementName, oldValue, newValue });
	}

	/**
	 * Makes the recorded changes, in their order, in the document: each element of the recorded
	 * name holding the old value gets the new one. The history is empty afterwards.
	 */
	public synchronized void execute(Document document) {
		for (int i = 0; i < changes.size(); i++) {
			String[] change = (String[]) changes.get(i);
			NodeList elements = document.getElementsByTagNameNS("*", change[0]);
			if (elements.getLength() == 0)
				elements = document.getElementsByTagName(change[0]);
			for (int e = 0; e < elements.getLength(); e++) {
				Element element = (Element) elements.item(e);
				if (change[1].equals(XMLUtil.getValue(element)))
					XMLUtil.setValue(element, change[2]);
			}
		}
		changes.clear();
	}
}
