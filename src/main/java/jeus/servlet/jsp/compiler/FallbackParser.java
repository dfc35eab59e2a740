/*
 * Handles the <jsp:fallback> element, which is accepted only when its parent parser is a
 * PluginParser. After the opening tag is consumed, process confirms that a closing tag exists,
 * rewinds to the start of the body, and parses the body into a FallbackGenerator. That generator
 * is then queued in the service-method phase. It writes nothing of its own and only emits its
 * children's code.
 */
package jeus.servlet.jsp.compiler;

import java.util.Enumeration;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5_4;

final class FallbackParser extends Parser {

	static final String	FALLBACK_START	= "<jsp:fallback>";
	private static final String	FALLBACK_END	= "</jsp:fallback>";

	/**
	 * fallback element의 constructor, valid
	 */
	public FallbackParser() {
	}

	/**
	 * fallback element의 constructor
	 */
	public FallbackParser(boolean _isInvalidated) {
		super(_isInvalidated);
	}

	/**
	 * Consumes the opening tag when present, so a true result leaves the reader just past it.
	 */
	public static boolean match(JspReader reader) {

		if (!reader.matches(FALLBACK_START)) {
			return false;
		}
		reader.advance(FALLBACK_START.length());
		return true;
	}

	public boolean accept(CodeGenerator _codeGen, JspReader reader, JspParser parser, JspXmlViewer xmlViewer, Parser _parentParser)
		throws JspEngineException {

		if (!match(reader)) {
			return false;
		}

		if (isInvalidated) {
			throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5681, FALLBACK_START));
		}

		process(xmlViewer, reader, parser, _codeGen, _parentParser);

		return true;
	}

	private void process(JspXmlViewer xmlViewer, JspReader reader, JspParser parser, CodeGenerator _codeGen, Parser _parentParser)
		throws JspEngineException {

		reader.skipSpaces();

		Mark fallBackStart = reader.mark();
		// This is only a lookahead: finding the end tag proves the element is closed, and the
		// reset below rewinds so the body itself is parsed.
		Mark fallBackStop = reader.skipUntil(FALLBACK_END);
		if (fallBackStop == null) {
			throw new JspParseException(fallBackStart, ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571, FALLBACK_START));
		}

		reader.reset(fallBackStart);
		reader.skipSpaces();
		parser.flushCharData();

		// A parent other than a PluginParser is a parse error.
		if (_parentParser instanceof PluginParser) {

			// now add this one
			FallbackGenerator gen = new FallbackGenerator(fallBackStart, fallBackStop);
			// The body is parsed with gen passed along as the generator that collects the nested
			// content.
			JspbodyParser.parse(this, xmlViewer, reader, parser, _codeGen, gen, "jsp:fallback", null, null, false);
			reader.skipSpaces();
			parser.flushCharData();

			_codeGen.addGenerator(gen, "ServiceMethodPhase");
		} else {
			throw new JspParseException(fallBackStart, ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5678));
		}
	}

	static class FallbackGenerator extends Generator {

		FallbackGenerator(Mark start, Mark stop) {
			this.start = start;
			this.stop = stop;
		}

		public boolean generate(ServletWriter out, String phase) throws JspEngineException {

			// A fallback with no children writes no code and reports false.
			if (!hasChildren()) {
				return false;
			}

			Enumeration elements = children.elements();
			while (elements.hasMoreElements()) {
				Generator gen = (Generator) elements.nextElement();
				gen.generateCode(out, phase);
			}
			return true;
		}

	}

}// class
