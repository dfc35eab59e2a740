// Stand-in for pt.ipb.agentapi.mibs.MibOps (the MIB library of the agentapi project, not served by any registry).
package pt.ipb.agentapi.mibs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Reads SMI MIB files into OID trees. Each module of a file ("NAME DEFINITIONS ::= BEGIN ...
 * END") gives one tree of the values it assigns: OBJECT IDENTIFIER assignments and the macro
 * values (OBJECT-TYPE, MODULE-IDENTITY, OBJECT-IDENTITY, NOTIFICATION-TYPE, groups, compliances)
 * whose value is an OID, with their DESCRIPTION. Names imported from other modules are resolved
 * when they are standard nodes of the SMI (iso, org, dod, internet, mgmt, mib-2, private,
 * enterprises, ...).
 */
public class MibOps {
	private static final Map<String, String[]> STANDARD = new LinkedHashMap<String, String[]>();

	static {
		// name -> {parent, sub-identifier}
		standard("ccitt", null, 0);
		standard("iso", null, 1);
		standard("joint-iso-ccitt", null, 2);
		standard("org", "iso", 3);
		standard("dod", "org", 6);
		standard("internet", "dod", 1);
		standard("directory", "internet", 1);
		standard("mgmt", "internet", 2);
		standard("mib-2", "mgmt", 1);
		standard("experimental", "internet", 3);
		standard("private", "internet", 4);
		standard("enterprises", "private", 1);
		standard("security", "internet", 5);
		standard("snmpV2", "internet", 6);
		standard("snmpDomains", "snmpV2", 1);
		standard("snmpProxys", "snmpV2", 2);
		standard("snmpModules", "snmpV2", 3);
	}

	private static void standard(String name, String parent, int id) {
		STANDARD.put(name, new String[] {parent, String.valueOf(id)});
	}

	private static final String[] MACROS = {"OBJECT-TYPE", "MODULE-IDENTITY", "OBJECT-IDENTITY", "NOTIFICATION-TYPE",
			"OBJECT-GROUP", "NOTIFICATION-GROUP", "MODULE-COMPLIANCE", "AGENT-CAPABILITIES"};

	private final Vector<MibModule> modules = new Vector<MibModule>();

	/** Reads the modules of a MIB file and adds them to the loaded ones. */
	public void loadMib(String fileName) throws FileNotFoundException, MibException {
		File file = new File(fileName);
		StringBuilder text = new StringBuilder();
		Reader in = new InputStreamReader(new FileInputStream(file), java.nio.charset.StandardCharsets.ISO_8859_1);
		try {
			char[] buffer = new char[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				text.append(buffer, 0, n);
			}
		} catch (IOException e) {
			throw new MibException(fileName + ": " + e.getMessage());
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing was written
			}
		}
		parse(fileName, tokenize(fileName, text.toString()));
	}

	/** The modules loaded, in the order they were read. */
	public Enumeration modules() {
		return modules.elements();
	}

	// ---- lexical analysis

	private static final class Token {
		final String text;
		final int line;
		final boolean quoted;

		Token(String text, int line, boolean quoted) {
			this.text = text;
			this.line = line;
			this.quoted = quoted;
		}
	}

	private static List<Token> tokenize(String fileName, String s) throws MibException {
		List<Token> tokens = new ArrayList<Token>();
		int line = 1;
		int i = 0;
		int n = s.length();
		while (i < n) {
			char c = s.charAt(i);
			if (c == '\n') {
				line++;
				i++;
			} else if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '-' && i + 1 < n && s.charAt(i + 1) == '-') {
				// A comment runs to the end of the line or to the next "--".
				i += 2;
				while (i < n && s.charAt(i) != '\n') {
					if (s.charAt(i) == '-' && i + 1 < n && s.charAt(i + 1) == '-') {
						i += 2;
						break;
					}
					i++;
				}
			} else if (c == '"') {
				int start = i;
				int startLine = line;
				i++;
				while (i < n && s.charAt(i) != '"') {
					if (s.charAt(i) == '\n') {
						line++;
					}
					i++;
				}
				if (i >= n) {
					throw new MibException(fileName + ":" + startLine + ": unterminated string");
				}
				i++;
				tokens.add(new Token(s.substring(start, i), startLine, true));
			} else if (s.startsWith("::=", i)) {
				tokens.add(new Token("::=", line, false));
				i += 3;
			} else if (s.startsWith("..", i)) {
				tokens.add(new Token("..", line, false));
				i += 2;
			} else if (Character.isLetterOrDigit(c)) {
				int start = i;
				while (i < n && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '-' || s.charAt(i) == '_')) {
					if (s.charAt(i) == '-' && i + 1 < n && s.charAt(i + 1) == '-') {
						break;
					}
					i++;
				}
				tokens.add(new Token(s.substring(start, i), line, false));
			} else {
				tokens.add(new Token(String.valueOf(c), line, false));
				i++;
			}
		}
		return tokens;
	}

	// ---- syntax

	/** An OID value assigned in a module: the parent name and the sub-identifiers below it. */
	private static final class Definition {
		final String name;
		final String parent;
		final List<Object[]> path;
		final String description;
		final int line;

		Definition(String name, String parent, List<Object[]> path, String description, int line) {
			this.name = name;
			this.parent = parent;
			this.path = path;
			this.description = description;
			this.line = line;
		}
	}

	private void parse(String fileName, List<Token> tokens) throws MibException {
		int i = 0;
		while (i < tokens.size()) {
			// NAME DEFINITIONS ::= BEGIN
			if (i + 3 < tokens.size() && tokens.get(i + 1).text.equals("DEFINITIONS")) {
				String moduleName = tokens.get(i).text;
				int j = i + 2;
				while (j < tokens.size() && !tokens.get(j).text.equals("BEGIN")) {
					j++;
				}
				if (j >= tokens.size()) {
					throw new MibException(fileName + ":" + tokens.get(i).line + ": BEGIN expected");
				}
				i = parseModule(fileName, moduleName, tokens, j + 1);
			} else {
				throw new MibException(fileName + ":" + tokens.get(i).line + ": module definition expected at '"
						+ tokens.get(i).text + "'");
			}
		}
	}

	/** Parses a module body up to its END and returns the index after it. */
	private int parseModule(String fileName, String moduleName, List<Token> t, int i) throws MibException {
		Map<String, Definition> definitions = new LinkedHashMap<String, Definition>();
		while (i < t.size() && !t.get(i).text.equals("END")) {
			String text = t.get(i).text;
			if (text.equals("IMPORTS") || text.equals("EXPORTS")) {
				while (i < t.size() && !t.get(i).text.equals(";")) {
					i++;
				}
				i++;
				continue;
			}
			if (i + 1 < t.size() && isIdentifier(t.get(i)) && Character.isLowerCase(text.charAt(0))) {
				String next = t.get(i + 1).text;
				if (next.equals("OBJECT") && i + 3 < t.size() && t.get(i + 2).text.equals("IDENTIFIER")
						&& t.get(i + 3).text.equals("::=")) {
					i = parseValue(fileName, text, null, t, i + 4, definitions);
					continue;
				}
				if (isMacro(next)) {
					int j = i + 2;
					String description = null;
					while (j < t.size() && !t.get(j).text.equals("::=")) {
						if (t.get(j).text.equals("DESCRIPTION") && j + 1 < t.size() && t.get(j + 1).quoted) {
							description = t.get(j + 1).text;
						}
						j++;
					}
					if (j + 1 < t.size() && t.get(j + 1).text.equals("{")) {
						i = parseValue(fileName, text, description, t, j + 1, definitions);
					} else {
						i = j + 2;
					}
					continue;
				}
			}
			i++;
		}
		if (i >= t.size()) {
			throw new MibException(fileName + ": END of module " + moduleName + " expected");
		}
		modules.add(new MibModule(moduleName, buildTree(fileName, definitions)));
		return i + 1;
	}

	/** Parses "{ parent n name(m) ... }" at i and records the definition. */
	private int parseValue(String fileName, String name, String description, List<Token> t, int i,
			Map<String, Definition> definitions) throws MibException {
		int line = t.get(i).line;
		if (!t.get(i).text.equals("{")) {
			throw new MibException(fileName + ":" + line + ": '{' expected in the value of " + name);
		}
		i++;
		String parent = null;
		List<Object[]> path = new ArrayList<Object[]>();
		while (i < t.size() && !t.get(i).text.equals("}")) {
			Token token = t.get(i);
			if (isNumber(token.text)) {
				path.add(new Object[] {null, Integer.valueOf(token.text)});
				i++;
			} else if (isIdentifier(token)) {
				if (i + 3 < t.size() && t.get(i + 1).text.equals("(") && isNumber(t.get(i + 2).text)
						&& t.get(i + 3).text.equals(")")) {
					// name(number): the number names the arc; the first one also fixes the parent
					path.add(new Object[] {token.text, Integer.valueOf(t.get(i + 2).text)});
					i += 4;
				} else if (parent == null && path.isEmpty()) {
					parent = token.text;
					i++;
				} else {
					throw new MibException(fileName + ":" + token.line + ": unexpected '" + token.text + "' in the value of "
							+ name);
				}
			} else {
				throw new MibException(fileName + ":" + token.line + ": unexpected '" + token.text + "' in the value of " + name);
			}
		}
		if (i >= t.size()) {
			throw new MibException(fileName + ":" + line + ": '}' expected in the value of " + name);
		}
		if (parent == null && path.isEmpty()) {
			throw new MibException(fileName + ":" + line + ": empty value of " + name);
		}
		definitions.put(name, new Definition(name, parent, path, description, line));
		return i + 1;
	}

	private static boolean isMacro(String text) {
		for (String macro : MACROS) {
			if (macro.equals(text)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isNumber(String text) {
		for (int k = 0; k < text.length(); k++) {
			if (!Character.isDigit(text.charAt(k))) {
				return false;
			}
		}
		return text.length() > 0;
	}

	private static boolean isIdentifier(Token token) {
		return !token.quoted && token.text.length() > 0 && Character.isLetter(token.text.charAt(0));
	}

	// ---- tree

	private MibNode buildTree(String fileName, Map<String, Definition> definitions) throws MibException {
		MibNode root = new MibNode("root", 0, null);
		Map<String, MibNode> resolved = new HashMap<String, MibNode>();
		for (Definition definition : definitions.values()) {
			resolve(fileName, definition.name, definitions, resolved, root, new ArrayList<String>());
		}
		return root;
	}

	private MibNode resolve(String fileName, String name, Map<String, Definition> definitions,
			Map<String, MibNode> resolved, MibNode root, List<String> visiting) throws MibException {
		MibNode node = resolved.get(name);
		if (node != null) {
			return node;
		}
		if (visiting.contains(name)) {
			throw new MibException(fileName + ": circular definition of " + name);
		}
		visiting.add(name);
		Definition definition = definitions.get(name);
		if (definition == null) {
			String[] standard = STANDARD.get(name);
			if (standard == null) {
				throw new MibException(fileName + ": " + name + " is not defined");
			}
			MibNode parent = standard[0] == null ? root
					: resolve(fileName, standard[0], definitions, resolved, root, visiting);
			node = parent.child(Integer.parseInt(standard[1]), name);
		} else {
			MibNode parent;
			List<Object[]> path = definition.path;
			int start = 0;
			if (definition.parent != null) {
				parent = resolve(fileName, definition.parent, definitions, resolved, root, visiting);
			} else if (path.get(0)[0] != null && (definitions.containsKey(path.get(0)[0]) || STANDARD.containsKey(path.get(0)[0]))) {
				// { iso(1) org(3) ... } starts at a known node
				parent = resolve(fileName, (String) path.get(0)[0], definitions, resolved, root, visiting);
				start = 1;
			} else {
				parent = root;
			}
			if (start >= path.size()) {
				throw new MibException(fileName + ":" + definition.line + ": no sub-identifier in the value of " + name);
			}
			for (int k = start; k < path.size() - 1; k++) {
				Object[] arc = path.get(k);
				int id = ((Integer) arc[1]).intValue();
				parent = parent.child(id, arc[0] != null ? (String) arc[0] : String.valueOf(id));
			}
			node = parent.child(((Integer) path.get(path.size() - 1)[1]).intValue(), name);
			node.setDescription(definition.description);
		}
		visiting.remove(name);
		resolved.put(name, node);
		return node;
	}
}
