/*
 * Parses the <%@ include %> directive, allowing only the file attribute, records it in the XML
 * view and hands it to the code generator. Other directives starting with <%@ are left untouched:
 * the reader is rewound to the start and false is returned so another parser can take them. An
 * instance built as invalidated rejects the include directive with a parse error.
 */
package jeus.servlet.jsp.compiler;

import java.util.Hashtable;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5_4;

public class IncludeDirectiveParser extends Parser {
	private static final String OPEN_DIRECTIVE = "<%@";
	private static final String CLOSE_DIRECTIVE = "%>";
	private static final String DIRECTIVE = "include";
	private static final String[] validAttributes = {"file"};

	public IncludeDirectiveParser() {
	}

	public IncludeDirectiveParser(boolean _isInvalidated) {
		super(_isInvalidated);
	}

	public boolean accept(CodeGenerator codeGen, JspReader reader, JspParser parser, JspXmlViewer xmlViewer, Parser parentParser) throws JspEngineException {
		if (!reader.matches(OPEN_DIRECTIVE))
			return false;
		Mark start = reader.mark();
		reader.reset(start);
		reader.advance(OPEN_DIRECTIVE.length());
		reader.skipSpaces();

		String match = null;
		if (reader.matches(DIRECTIVE))
			match = DIRECTIVE;
		if (match != null) {
			reader.advance(match.length());
			if(isInvalidated)
				throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5681, "include directive"));
			Hashtable attrs = reader.parseTagAttributes2();
			JspParser.checkAttributes("IncludeDirective", attrs.keys(), validAttributes);
			reader.skipSpaces();

			if (!reader.matches(CLOSE_DIRECTIVE))
				throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5570));
			reader.advance(CLOSE_DIRECTIVE.length());
			// stop marks the position after %>, so start to stop spans the whole directive passed
			// to handleDirective.
			Mark stop = reader.mark();

			xmlViewer.addDirective(match, attrs);
			codeGen.handleDirective(DIRECTIVE, start, stop, attrs);
			return true;
		} else {
			reader.reset(start);
			return false;
		}
	}
}
