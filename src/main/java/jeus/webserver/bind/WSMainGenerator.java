/*
 * Parses the text configuration back into a WsEngine, adding one DOM element per entry in file
 * order, named after its section. configConverter reads the lines and tracks the current section.
 * parseEntry splits an entry line into its name and key/value children, and addChild appends each
 * child.
 */
package jeus.webserver.bind;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import jeus.xml.binding.jeusDD.WsEngine;

/**
 * Reads the web server's plain text configuration, as WSConfigGenerator writes it, back into a
 * ws-engine: "*SECTION" lines open a section, and every other line that is not empty or a
 * comment ('#') is an entry: its name and then KEY = "value" pairs separated by commas.
 */
public class WSMainGenerator {

	/**
	 * Returns null for null input; a line that cannot be read throws IllegalArgumentException.
	 */
	public static WsEngine configConverter(byte[] config) {
		if (config == null) {
			return null;
		}
		WsEngine engine = new WsEngine();
		try {
			// This document only serves as a factory for elements; the entries are never attached
			// to it.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			// The bytes are decoded with the same encoding the generator writes.
			BufferedReader in = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(config),
					WSConfigGenerator.ENCODING));
			String section = null;
			String line;
			int lineNo = 0;
			while ((line = in.readLine()) != null) {
				lineNo++;
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				if (line.startsWith("*")) {
					// "*SVRGROUP" yields the section "svrgroup".
					section = WSConfigGenerator.toElementName(line.substring(1).trim());
					continue;
				}
				if (section == null) {
					throw new IllegalArgumentException("line " + lineNo + ": an entry before any section");
				}
				engine.getAny().add(parseEntry(doc, section, line, lineNo));
			}
		} catch (IOException e) {
			throw new IllegalArgumentException(e.toString());
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e.toString());
		}
		return engine;
	}

	/**
	 * For example, in section svrgroup, the line htmlg SVR_TYPE = "HTML", MINPROC = 2 yields
	 * svrgroup with children name htmlg, svr-type HTML and minproc 2.
	 */
	private static Element parseEntry(Document doc, String section, String line, int lineNo) {
		Element entry = doc.createElement(section);
		int pos = 0;
		int len = line.length();
		// The name is the first run of non-whitespace; the NO_NAME marker "_" gives no name child.
		while (pos < len && !Character.isWhitespace(line.charAt(pos))) {
			pos++;
		}
		String name = line.substring(0, pos);
		if (!name.equals(WSConfigGenerator.NO_NAME)) {
			addChild(doc, entry, "name", name);
		}
		while (pos < len) {
			// Whitespace and commas between pairs are skipped; a line ending here stops the loop.
			while (pos < len && (Character.isWhitespace(line.charAt(pos)) || line.charAt(pos) == ',')) {
				pos++;
			}
			if (pos >= len) {
				break;
			}
			int eq = line.indexOf('=', pos);
			if (eq < 0) {
				throw new IllegalArgumentException("line " + lineNo + ": '=' expected: " + line);
			}
			String key = line.substring(pos, eq).trim();
			pos = eq + 1;
			while (pos < len && Character.isWhitespace(line.charAt(pos))) {
				pos++;
			}
			StringBuffer value = new StringBuffer();
			// In a quoted value a backslash takes the next character literally, so a\"b gives a"b.
			// A missing closing quote throws.
			if (pos < len && line.charAt(pos) == '"') {
				pos++;
				while (pos < len && line.charAt(pos) != '"') {
					if (line.charAt(pos) == '\\' && pos + 1 < len) {
						pos++;
					}
					value.append(line.charAt(pos++));
				}
				if (pos >= len) {
					throw new IllegalArgumentException("line " + lineNo + ": unterminated value: " + line);
				}
				pos++;
			} else {
				while (pos < len && line.charAt(pos) != ',') {
					value.append(line.charAt(pos++));
				}
			}
			// The key SVR_TYPE becomes the element svr-type.
			addChild(doc, entry, WSConfigGenerator.toElementName(key), value.toString().trim());
		}
		return entry;
	}

	private static void addChild(Document doc, Element parent, String name, String value) {
		Element e = doc.createElement(name);
		e.setTextContent(value);
		parent.appendChild(e);
	}
}
