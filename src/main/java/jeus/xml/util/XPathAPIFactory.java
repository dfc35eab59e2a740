/*
 * Supplies the only IXPathAPI implementation here, built on javax.xml.xpath. Each call rewrites
 * empty prefixes in the expression to a reserved prefix, creates a fresh XPath evaluator whose
 * prefixes resolve against a given node (the context node unless one is passed), and evaluates to
 * a node list or a single node. Expression errors come back as TransformerException naming the
 * expression as the caller wrote it.
 */
package jeus.xml.util;

import java.util.Collections;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Creates the XPath evaluators of the deployment tools.
 */
public class XPathAPIFactory {
	public static IXPathAPI createXPathAPI() {
		return new JdkXPathAPI();
	}

	/**
	 * Evaluates with the JDK's XPath. An empty prefix, which XPath 1.0 has no syntax for, is
	 * rewritten to a reserved prefix bound to the default namespace of the context node.
	 */
	private static class JdkXPathAPI implements IXPathAPI {
		/**
		 * Stands for the empty prefix after rewriting; a prefix written with this exact name in an
		 * expression also resolves to the default namespace.
		 */
		private static final String DEFAULT_PREFIX = "jeusdefaultns";

		/**
		 * A ':' that does not follow a name character or another ':' and is not followed by ':'.
		 */
		private static final Pattern EMPTY_PREFIX = Pattern.compile("(?<![\\w.\\-:]):(?!:)");

		public NodeList selectNodeList(Node contextNode, String xpath) throws TransformerException {
			return (NodeList) evaluate(contextNode, xpath, XPathConstants.NODESET);
		}

		public Node selectSingleNode(Node contextNode, String xpath) throws TransformerException {
			return (Node) evaluate(contextNode, xpath, XPathConstants.NODE);
		}

		public NodeList selectNodeList(Node contextNode, String xpath, Node namespaceNode) throws TransformerException {
			return (NodeList) evaluate(contextNode, xpath, XPathConstants.NODESET, namespaceNode);
		}

		public Node selectSingleNode(Node contextNode, String xpath, Node namespaceNode) throws TransformerException {
			return (Node) evaluate(contextNode, xpath, XPathConstants.NODE, namespaceNode);
		}

		private Object evaluate(Node contextNode, String xpath, javax.xml.namespace.QName returnType)
				throws TransformerException {
			return evaluate(contextNode, xpath, returnType, contextNode);
		}

		private Object evaluate(Node contextNode, String xpath, javax.xml.namespace.QName returnType,
				final Node namespaceNode) throws TransformerException {
			Matcher m = EMPTY_PREFIX.matcher(xpath);
			// For example "/:jeus-system/:node" becomes
			// "/jeusdefaultns:jeus-system/jeusdefaultns:node", while "j2ee:web-app" and an axis
			// step such as "child::node" are left as they are, because their ':' follows a name
			// character or another ':'.
			String expression = m.replaceAll(DEFAULT_PREFIX + ":");
			// A new factory and evaluator on every call, so no XPath object is shared between
			// calls or threads.
			XPath xp = XPathFactory.newInstance().newXPath();
			xp.setNamespaceContext(new NamespaceContext() {
				public String getNamespaceURI(String prefix) {
					// Prefixes resolved for a Document are looked up on its root element.
					Node node = namespaceNode instanceof Document ? ((Document) namespaceNode).getDocumentElement() : namespaceNode;
					String uri = node == null ? null
							: node.lookupNamespaceURI(DEFAULT_PREFIX.equals(prefix) || prefix.length() == 0 ? null : prefix);
					// An unbound prefix, or ':' where no default namespace is declared, yields
					// XMLConstants.NULL_NS_URI, so such steps match only elements in no namespace
					// instead of failing.
					return uri == null ? XMLConstants.NULL_NS_URI : uri;
				}

				public String getPrefix(String namespaceURI) {
					// Only prefix-to-URI resolution is provided; the reverse lookups answer
					// nothing.
					return null;
				}

				public Iterator getPrefixes(String namespaceURI) {
					return Collections.emptyList().iterator();
				}
			});
			try {
				return xp.evaluate(expression, contextNode, returnType);
			} catch (XPathExpressionException e) {
				// The message quotes the expression before the empty-prefix rewrite, so it matches
				// what the caller passed.
				throw new TransformerException("Invalid XPath " + xpath + " : " + e.getMessage(), e);
			}
		}
	}
}
