/*
 * Parses a <jsp:output> action, or the same action under the prefix the code generator adopted as
 * the JSP namespace. Its omit-xml-declaration attribute becomes the parser's XML-declaration
 * setting. accept matches and consumes the tag name and rejects the action when the parser is
 * invalidated; process then reads the attributes and the closing form.
 */
package jeus.servlet.jsp.compiler;

import java.util.Hashtable;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5_4;

public class JspOutputParser extends Parser {
	final static String JSPOUTPUT_START_DEFAULT = "<jsp:output";
	private static final String JSPOUTPUT_SELFCLOSING_1 = "/>";
	private static final String JSPOUTPUT_SELFCLOSING_2_DEFAULT = "></jsp:output>";
	private static final String OMIT_XML_DECLARATION = "omit-xml-declaration";

	public JspOutputParser() {
	}

	public JspOutputParser(boolean _isInvalidated) {
		super(_isInvalidated);
	}

	/**
	 * With namespace "x" this yields "<x:output"; with none it falls back to the jsp prefix.
	 */
	private String getJSPOUTPUT_START(CodeGenerator codeGen) {
		String _nameSpace = codeGen.getNameSpace();
		if (_nameSpace == null) {
			return JSPOUTPUT_START_DEFAULT;
		}
		return '<' + _nameSpace + ':' + "output";
	}

	private String getJSPOUTPUT_SELFCLOSING_2(CodeGenerator codeGen) {
		String _nameSpace = codeGen.getNameSpace();
		if (_nameSpace == null) {
			return JSPOUTPUT_SELFCLOSING_2_DEFAULT;
		}
		return "></" + _nameSpace + ':' + "output>";
	}

	/**
	 * The start tag name is consumed only on a match; otherwise the reader is left where it was.
	 */
	public boolean match(CodeGenerator codeGen, JspReader reader) throws JspEngineException {
		if (!reader.matches(getJSPOUTPUT_START(codeGen)))
			return false;
		reader.advance(getJSPOUTPUT_START(codeGen).length());

		return true;
	}

	public boolean accept(CodeGenerator codeGen, JspReader reader, JspParser parser,
	                      JspXmlViewer xmlViewer, Parser parentParser) throws JspEngineException {
		if (!match(codeGen, reader)) {
			return false;
		}

		if (isInvalidated) {
			throw new JspParseException(reader.mark(),
			                 ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5681, "<jsp:output>"));
		}

		process(xmlViewer, reader, parser, codeGen, null);
		return true;
	}

	public Object process(JspXmlViewer xmlViewer, JspReader reader, JspParser parser,
	                      CodeGenerator codeGen, Parser _parentParser)
			throws JspEngineException {
		reader.skipSpaces();

		Mark jspbodyStart = reader.mark();
		Hashtable attrs = reader.parseTagAttributes();

		reader.skipSpaces();
		Mark jspbodyStop = null;
		// Only empty forms are allowed: "/>" or an immediate closing tag such as "></jsp:output>";
		// any body raises an error at the attribute start.
		if (reader.matches(JSPOUTPUT_SELFCLOSING_1)) {
			reader.advance(JSPOUTPUT_SELFCLOSING_1.length());
			jspbodyStop = reader.mark();
		} else if (reader.matches(getJSPOUTPUT_SELFCLOSING_2(codeGen))) {
			reader.advance(getJSPOUTPUT_SELFCLOSING_2(codeGen).length());
			jspbodyStop = reader.mark();
		}

		if (null == jspbodyStop) {
			throw new JspParseException(jspbodyStart,
			                 ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571, "<jsp:output>"));
		}

		
		if (attrs != null) {
			String _value = (String) attrs.get(OMIT_XML_DECLARATION);

			if (_value != null) {
				// The meaning is inverted: "yes" or "true" to omit sets the declaration to
				// "false", and "no" or "false" sets it to "true". Other values leave the setting
				// unchanged.
				if (_value.equalsIgnoreCase("yes") ||
				    _value.equalsIgnoreCase("true")) {
					parser.setXmlDeclaration("false");
				} else if (_value.equalsIgnoreCase("no") ||
				           _value.equalsIgnoreCase("false")) {
					parser.setXmlDeclaration("true");
				}

			}
		}

		reader.reset(jspbodyStop);
		reader.skipSpaces();

		return null;
	}
}
