package jeus.deploy.config;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The mapping of one kind of standard descriptor element (given by its path under the parent's
 * element) to JEUS runtime descriptor elements, with the mappings of its child elements.
 */
public class DConfigBeanSpecification {
	private final String ddBeanXPath;

	private final List<DDBeanReference> references = new ArrayList<DDBeanReference>();

	private final List<DConfigBeanSpecification> children = new ArrayList<DConfigBeanSpecification>();

	public DConfigBeanSpecification(String ddBeanXPath) {
		this.ddBeanXPath = ddBeanXPath;
	}

	public void addDDBeanReference(DDBeanReference reference) {
		references.add(reference);
	}

	public void addChild(DConfigBeanSpecification child) {
		children.add(child);
	}

	/**
	 * The path of the standard elements under the given parent element, with its prefix.
	 */
	public String getDDBeanXPath(Element j2eeElement) {
		return qualify(ddBeanXPath, j2eeElement == null ? null : j2eeElement.getPrefix());
	}

	public DDBeanReference[] getDDBeanReferences() {
		return references.toArray(new DDBeanReference[references.size()]);
	}

	/**
	 * The child specifications, or null if there are none.
	 */
	public DConfigBeanSpecification[] getChildren() {
		return children.isEmpty() ? null : children.toArray(new DConfigBeanSpecification[children.size()]);
	}

	/**
	 * Puts "prefix:" before each element name of the path ("a/b[c='x']" with prefix p gives
	 * "p:a/p:b[p:c='x']"); names already prefixed, ".", "..", attributes and functions stay. No
	 * prefix gives ":a", the default namespace to the deployment tools' XPath.
	 */
	static String qualify(String path, String prefix) {
		if (path == null)
			return path;
		if (prefix == null)
			prefix = "";
		StringBuffer out = new StringBuffer();
		int i = 0;
		boolean inQuote = false;
		while (i < path.length()) {
			char c = path.charAt(i);
			if (c == '\'') {
				inQuote = !inQuote;
				out.append(c);
				i++;
			} else if (!inQuote && (Character.isLetter(c) || c == '_')) {
				int start = i;
				while (i < path.length() && (Character.isLetterOrDigit(path.charAt(i)) || "-_.:".indexOf(path.charAt(i)) >= 0))
					i++;
				String name = path.substring(start, i);
				boolean isFunction = i < path.length() && path.charAt(i) == '(';
				boolean isAttribute = start > 0 && path.charAt(start - 1) == '@';
				out.append(name.indexOf(':') >= 0 || isFunction || isAttribute ? name : prefix + ":" + name);
			} else {
				out.append(c);
				i++;
			}
		}
		return out.toString();
	}
}
