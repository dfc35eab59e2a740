package jeus.xml.util;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Evaluates XPath expressions on DOM nodes. A prefix in the expression means the namespace that
 * the prefix has at the context node; an empty prefix (":name") means the default namespace
 * there.
 */
public interface IXPathAPI {
	NodeList selectNodeList(Node contextNode, String xpath) throws TransformerException;

	Node selectSingleNode(Node contextNode, String xpath) throws TransformerException;

	/** As above, with the prefixes taken from the namespaces at namespaceNode. */
	NodeList selectNodeList(Node contextNode, String xpath, Node namespaceNode) throws TransformerException;

	Node selectSingleNode(Node contextNode, String xpath, Node namespaceNode) throws TransformerException;
}
