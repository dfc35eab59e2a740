package jeus.servlet.jsp.compiler;

import java.util.Hashtable;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5_4;

public class TagFileDirectiveParser extends Parser {

	private static final String OPEN_DIRECTIVE = "<%@";
	private static final String CLOSE_DIRECTIVE = "%>";
	/**
	 * Matched by prefix in array order, so "taglib" must stay ahead of "tag", or "<%@ taglib"
	 * would be taken as a tag directive followed by "lib".
	 */
	static final String directives[] = { "taglib", "include", "tag", "attribute", "variable", };

	private static final String[] validAttributes = { "display-name", "body-content", "dynamic-attributes",
			"small-icon", "large-icon", "description", "example", "language", "import", "pageEncoding", "isELIgnored",
			"name", "required", "fragment", "rtexprvalue", "type", "name-given", "name-from-attribute", "alias",
			"variable-class", "declare", "scope", "file", "uri", "prefix", "tagdir" };

	public boolean accept(CodeGenerator codeGen, JspReader reader, JspParser parser, JspXmlViewer xmlViewer,
			Parser parentParser) throws JspEngineException {

		// is this the beginning of a directive?
		if (!reader.matches(OPEN_DIRECTIVE))
			return false;

		// mark the beginning of the directive
		Mark start = reader.mark();

		// skip directive prefix
		reader.advance(OPEN_DIRECTIVE.length());

		// skip spaces between OPEN_DIRECTIVE and possible directive name
		reader.skipSpaces();

		// do we have a directive?
		String match = null;
		for (int i = 0; i < directives.length; i++) {
			if (reader.matches(directives[i])) {
				match = directives[i];
				break;
			}
		}

		// With no known name, nothing is consumed and the directive is treated as "page", which
		// the code generator ignores.
		if (match != null)
			reader.advance(match.length());
		else
			match = "page";

		// parse attributes
		Hashtable attrs = reader.parseTagAttributes2();

		// Checked against the union of every directive's attributes, not the set allowed for this
		// directive.
		JspParser.checkAttributes("TagFile Directive", attrs.keys(), validAttributes);

		reader.skipSpaces();

		if (!reader.matches(CLOSE_DIRECTIVE))
			throw new JspParseException(reader.mark(), ErrorMsgManager
					.getLocalizedString(JeusMessage_WebContainer5_4._5570));

		reader.advance(CLOSE_DIRECTIVE.length());

		Mark stop = reader.mark();

		// record the directive for the XML view
		xmlViewer.addDirective(match, attrs);

		// codeGen must be last invoked
		codeGen.handleDirective(match, start, stop, attrs);
		return true;
	}

}
