/*
 * Runs a line-based conversion rule against DOM documents and changes them in place. convert
 * splits the rule into lines and routes each one by section: DECLARATION lines go to declare,
 * which builds string maps, and OPERATION lines go to operate, which splits the line into tokens
 * and dispatches on the operation name. Operations share three pieces of per-call state: the
 * variable table, each document's namespace map, and each document's stack of current node lists,
 * which set-current pushes and pop-current pops. Every later operation runs once for each node on
 * top of that stack. XPath evaluation goes through select, and create builds missing target
 * elements.
 */
package jeus.util.xmlrule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Converts XML documents in place by a conversion rule. A rule has three sections; lines that
 * start with ';' are comments:
 * <pre>
 * DESCRIPTION
 *  free text
 * DECLARATION
 *  nsmap:map(('', uri), (jeus, uri))     a namespace map, prefix to namespace URI
 *  props:map()                           an empty map that operations fill
 * OPERATION
 *  $src.namespace-map nsmap              the prefixes the XPaths on $src use
 *  $src.set-current 'xpath'              the nodes later operations work on (a stack)
 *  $src.pop-current                      back to the nodes before the last set-current
 *  $src.remove 'xpath'                   removes the nodes
 *  $src.rename 'p:old' 'p:new'           renames the child elements named p:old
 *  $src.survive-one 'xpath1' 'xpath2'    removes xpath2 where xpath1 exists
 *  $src.copy-reverse-boolean 'from' 'to' sets 'to' to the negated boolean text of 'from'
 *  $src.copy-children 'from' 'to'        copies the children of 'from' into 'to' (created if missing)
 *  $src.move-as-child 'from' 'to'        moves 'from' under 'to' (created if missing)
 *  $props.put-map 'key' $src(xpath)      puts the text of the node into the map
 * </pre>
 * $name refers to a source given to convert or to a declared map. Relative XPaths are evaluated
 * from each current node; an operation whose nodes do not exist does nothing.
 */
public class XMLRuleConverter {
	/**
	 * At each position the alternatives are tried left to right. Group 1 is a quoted string with
	 * its quotes dropped. Group 2 is a whole $name(...) reference, greedy up to the last ')', so
	 * an XPath with its own parentheses stays in one token. Group 3 is any run of non-space
	 * characters.
	 */
	private static final Pattern TOKEN = Pattern.compile("'([^']*)'|(\\$\\w+\\(.*\\))|(\\S+)");

	public static XMLRuleConverter newInstance() {
		return new XMLRuleConverter();
	}

	/**
	 * Applies the rule to the sources (name to Document) and returns the declared maps by name.
	 */
	public Map<String, Object> convert(Map<String, Object> sources, String rule) throws InvalidRuleException {
		// Sources and declared maps share one name space, so a map declared with a source's name
		// hides that document from later operations.
		Map<String, Object> variables = new HashMap<String, Object>();
		Map<String, Object> declared = new LinkedHashMap<String, Object>();
		Map<String, Map<String, String>> namespaces = new HashMap<String, Map<String, String>>();
		// One stack of current node lists per document name.
		Map<String, Stack<List<Node>>> currents = new HashMap<String, Stack<List<Node>>>();
		variables.putAll(sources);

		String section = null;
		String[] lines = rule.split("\n");
		for (int n = 0; n < lines.length; n++) {
			String line = lines[n].trim();
			// Blank lines and ';' lines are skipped in every section, including before the first
			// header.
			if (line.length() == 0 || line.startsWith(";"))
				continue;
			if (line.equals("DESCRIPTION") || line.equals("DECLARATION") || line.equals("OPERATION")) {
				section = line;
				continue;
			}
			// DESCRIPTION lines fall through: neither branch matches and section is not null, so
			// they are ignored.
			if ("DECLARATION".equals(section)) {
				declare(line, declared);
				// Copying again after each declaration lets later operations refer to the map as
				// $name. Both tables hold the same map objects, so put-map writes show up in the
				// returned map.
				variables.putAll(declared);
			} else if ("OPERATION".equals(section)) {
				operate(line, variables, namespaces, currents);
			} else if (section == null) {
				throw new InvalidRuleException("A rule line stands before any section : " + line);
			}
		}
		// Only the declared maps are returned; the documents were changed in place.
		return declared;
	}

	private void declare(String line, Map<String, Object> declared) throws InvalidRuleException {
		int colon = line.indexOf(':');
		// For "nsmap:map((jeus, uri))", colon is 5, the rest starts with "map(" and the line ends
		// with ")", so the declaration passes.
		if (colon <= 0 || !line.substring(colon + 1).startsWith("map(") || !line.endsWith(")"))
			throw new InvalidRuleException("Invalid declaration : " + line);
		String name = line.substring(0, colon).trim();
		// colon + 5 skips ":map(". For example, "props:map()" gives the name "props" and an empty
		// body, and so an empty map.
		String body = line.substring(colon + 5, line.length() - 1).trim();
		Map<String, String> map = new LinkedHashMap<String, String>();
		// Matches each "(key, value)" pair. A later pair with the same key replaces the earlier
		// value.
		Matcher m = Pattern.compile("\\(\\s*([^,()]*?)\\s*,\\s*([^()]*?)\\s*\\)").matcher(body);
		while (m.find()) {
			map.put(unquote(m.group(1)), unquote(m.group(2)));
		}
		declared.put(name, map);
	}

	private static String unquote(String s) {
		s = s.trim();
		if (s.length() >= 2 && s.startsWith("'") && s.endsWith("'"))
			return s.substring(1, s.length() - 1);
		return s;
	}

	private void operate(String line, Map<String, Object> variables, Map<String, Map<String, String>> namespaces,
						 Map<String, Stack<List<Node>>> currents) throws InvalidRuleException {
		if (!line.startsWith("$") || line.indexOf('.') < 0)
			throw new InvalidRuleException("Invalid operation : " + line);
		// The target is the text between '$' and the first dot. For example, "$src.remove 'a/b'"
		// gives the target "src" and the tokens ["remove", "a/b"].
		int dot = line.indexOf('.');
		String target = line.substring(1, dot);
		List<String> args = new ArrayList<String>();
		Matcher m = TOKEN.matcher(line.substring(dot + 1));
		while (m.find()) {
			args.add(m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3));
		}
		// The first token is the operation name; the rest are its arguments.
		String op = args.remove(0);
		Object var = variables.get(target);
		if (var == null)
			throw new InvalidRuleException("Unknown variable $" + target + " in : " + line);

		// For put-map the target is a map, and the $doc(xpath) reference names the document to
		// read from.
		if (op.equals("put-map")) {
			if (!(var instanceof Map) || args.size() != 2)
				throw new InvalidRuleException("Invalid put-map : " + line);
			Matcher ref = Pattern.compile("\\$(\\w+)\\((.*)\\)").matcher(args.get(1));
			if (!ref.matches())
				throw new InvalidRuleException("Invalid value reference : " + line);
			String source = ref.group(1);
			Document doc = document(variables, source, line);
			// Runs for each current node of the source document, so with several current nodes the
			// last one that matches sets the key.
			for (Node context : current(currents, source, doc)) {
				Node found = first(select(context, ref.group(2), namespaces.get(source)));
				if (found != null)
					((Map) var).put(args.get(0), found.getTextContent());
			}
			return;
		}

		// Every other operation needs the target to be a document.
		Document doc = document(variables, target, line);
		Map<String, String> ns = namespaces.get(target);
		if (op.equals("namespace-map")) {
			Object map = variables.get(args.get(0));
			if (!(map instanceof Map))
				throw new InvalidRuleException("Unknown namespace map : " + line);
			// The map object itself is stored, so later put-map writes into it change prefix
			// lookups.
			namespaces.put(target, (Map<String, String>) map);
			return;
		}
		if (op.equals("pop-current")) {
			Stack<List<Node>> stack = currents.get(target);
			// Popping with nothing pushed does nothing; the current nodes then fall back to the
			// document.
			if (stack != null && !stack.isEmpty())
				stack.pop();
			return;
		}
		List<Node> contexts = current(currents, target, doc);
		// The matches from all current nodes are pushed as one level. An empty match pushes an
		// empty list, and every later operation on that document then does nothing until it is
		// popped.
		if (op.equals("set-current")) {
			List<Node> selected = new ArrayList<Node>();
			for (Node context : contexts)
				selected.addAll(select(context, arg(args, 0, line), ns));
			stack(currents, target).push(selected);
			return;
		}
		// Each remaining operation runs once per current node. With an empty current list nothing
		// runs, not even the unknown-operation check.
		for (Node context : contexts) {
			if (op.equals("remove")) {
				// Attributes are detached through their owner element because a DOM attribute has
				// no parent node.
				for (Node node : select(context, arg(args, 0, line), ns))
					if (node instanceof Attr)
						((Attr) node).getOwnerElement().removeAttributeNode((Attr) node);
					else
						node.getParentNode().removeChild(node);
			} else if (op.equals("rename")) {
				// Prefixes resolve through the document's namespace map. Only direct children of
				// the current node are compared, by local name and namespace URI.
				String[] from = qname(arg(args, 0, line), ns);
				String[] to = qname(arg(args, 1, line), ns);
				for (Node child = context.getFirstChild(); child != null; child = child.getNextSibling()) {
					// renameNode returns the renamed node, and assigning it back keeps the sibling
					// walk going from it. The child keeps its own prefix with the new local name:
					// a child j:old renamed by 'jeus:old' 'jeus:new' becomes j:new in the URI
					// mapped to jeus.
					if (child instanceof Element && from[1].equals(child.getLocalName()) && eq(from[0], child.getNamespaceURI()))
						child = doc.renameNode(child, to[0], child.getPrefix() == null ? to[1] : child.getPrefix() + ":" + to[1]);
				}
			} else if (op.equals("survive-one")) {
				// The first XPath is only tested for existence.
				if (!select(context, arg(args, 0, line), ns).isEmpty()) {
					for (Node node : select(context, arg(args, 1, line), ns))
						if (node instanceof Attr)
							((Attr) node).getOwnerElement().removeAttributeNode((Attr) node);
						else
							node.getParentNode().removeChild(node);
				}
			} else if (op.equals("copy-reverse-boolean")) {
				Node from = first(select(context, arg(args, 0, line), ns));
				if (from != null) {
					// Boolean.valueOf is true only for "true", ignoring case, so "TRUE" writes
					// "false" and "yes" writes "true".
					boolean value = Boolean.valueOf(from.getTextContent().trim()).booleanValue();
					// create returns the existing target or builds it, and setTextContent replaces
					// whatever children it had.
					Node to = create(context, arg(args, 1, line), ns);
					to.setTextContent(String.valueOf(!value));
				}
			} else if (op.equals("copy-children")) {
				Node from = first(select(context, arg(args, 0, line), ns));
				if (from != null) {
					Node to = create(context, arg(args, 1, line), ns);
					// Deep clones are appended after any children already there; the source is
					// left unchanged.
					for (Node child = from.getFirstChild(); child != null; child = child.getNextSibling())
						to.appendChild(child.cloneNode(true));
				}
			} else if (op.equals("move-as-child")) {
				Node from = first(select(context, arg(args, 0, line), ns));
				if (from != null) {
					// The target is made before the source is detached, so a relative target path
					// is evaluated while the source is still in place.
					Node to = create(context, arg(args, 1, line), ns);
					from.getParentNode().removeChild(from);
					to.appendChild(from);
				}
			} else {
				throw new InvalidRuleException("Unknown operation " + op + " in : " + line);
			}
		}
	}

	/**
	 * Null and empty both mean no namespace, so eq(null, "") is true and eq("u", null) is false.
	 */
	private static boolean eq(String a, String b) {
		return a == null || a.length() == 0 ? b == null || b.length() == 0 : a.equals(b);
	}

	private static String arg(List<String> args, int i, String line) throws InvalidRuleException {
		if (args.size() <= i)
			throw new InvalidRuleException("Missing argument in : " + line);
		return args.get(i);
	}

	private static Document document(Map<String, Object> variables, String name, String line) throws InvalidRuleException {
		Object o = variables.get(name);
		if (!(o instanceof Document))
			throw new InvalidRuleException("$" + name + " is not a document in : " + line);
		return (Document) o;
	}

	private static Stack<List<Node>> stack(Map<String, Stack<List<Node>>> currents, String name) {
		Stack<List<Node>> stack = currents.get(name);
		// The stack is created on the first set-current for that document.
		if (stack == null) {
			stack = new Stack<List<Node>>();
			currents.put(name, stack);
		}
		return stack;
	}

	/**
	 * The current nodes of the document: those of the last set-current, or the document itself.
	 */
	private static List<Node> current(Map<String, Stack<List<Node>>> currents, String name, Document doc) {
		Stack<List<Node>> stack = currents.get(name);
		if (stack == null || stack.isEmpty())
			return Collections.<Node>singletonList(doc);
		return stack.peek();
	}

	private static Node first(List<Node> nodes) {
		return nodes.isEmpty() ? null : nodes.get(0);
	}

	/**
	 * Returns {namespace URI, local name, name as given}. An unprefixed name uses the map's entry
	 * for the empty prefix, which may be absent and then gives no namespace.
	 */
	private static String[] qname(String name, Map<String, String> ns) throws InvalidRuleException {
		int colon = name.indexOf(':');
		String prefix = colon < 0 ? "" : name.substring(0, colon);
		String uri = ns == null ? null : ns.get(prefix);
		// A prefix with no mapping is an error; for example, "x:a" fails when the map has no "x".
		if (colon > 0 && uri == null)
			throw new InvalidRuleException("Unknown prefix " + prefix + " in " + name);
		return new String[] {uri, colon < 0 ? name : name.substring(colon + 1), name};
	}

	private static List<Node> select(Node context, String xpath, final Map<String, String> ns) throws InvalidRuleException {
		// A new XPath is made per call, using this document's namespace map when it has one.
		XPath xp = XPathFactory.newInstance().newXPath();
		if (ns != null) {
			xp.setNamespaceContext(new NamespaceContext() {
				public String getNamespaceURI(String prefix) {
					String uri = ns.get(prefix);
					// Prefixes without a mapping resolve to the empty URI, that is no namespace,
					// instead of failing.
					return uri == null ? "" : uri;
				}

				public String getPrefix(String namespaceURI) {
					return null;
				}

				public Iterator getPrefixes(String namespaceURI) {
					return Collections.emptyList().iterator();
				}
			});
		}
		try {
			NodeList list = (NodeList) xp.evaluate(xpath, context, XPathConstants.NODESET);
			// Results are copied into a list, so callers may remove or move nodes while looping
			// over them.
			List<Node> nodes = new ArrayList<Node>();
			for (int i = 0; i < list.getLength(); i++)
				nodes.add(list.item(i));
			return nodes;
		} catch (XPathExpressionException e) {
			throw new InvalidRuleException("Invalid XPath " + xpath, e);
		}
	}

	/**
	 * The node at the relative path './a/b', created with its missing ancestors.
	 */
	private static Node create(Node context, String xpath, Map<String, String> ns) throws InvalidRuleException {
		// An existing target is returned unchanged.
		Node found = first(select(context, xpath, ns));
		if (found != null)
			return found;
		// The leading "./" is stripped so that each step is a bare name.
		String path = xpath.startsWith("./") ? xpath.substring(2) : xpath;
		Node node = context;
		// When the context is the Document itself, its getOwnerDocument is null, hence this check.
		Document doc = context.getNodeType() == Node.DOCUMENT_NODE ? (Document) context : context.getOwnerDocument();
		for (String step : path.split("/")) {
			// Each step is evaluated relative to the last node. For './a/b' where a exists but b
			// does not, a is found and b is created under it.
			Node next = first(select(node, step, ns));
			if (next == null) {
				String[] q = qname(step, ns);
				// The element is made with the resolved URI and local name only, so it carries no
				// prefix.
				next = doc.createElementNS(q[0], q[1]);
				node.appendChild(next);
			}
			node = next;
		}
		return node;
	}
}
