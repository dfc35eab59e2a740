/*
 * Consumes a comment at the reader's position and drops it instead of producing output. Pages in
 * standard syntax, which have a viewer, use <%-- and --%>, and JSP documents use <!-- and -->.
 */
package jeus.servlet.jsp.compiler;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5_4;

final class CommentParser extends Parser {
	private static final String OPEN_COMMENT = "<%--"; //$NON-NLS-1$

	private static final String CLOSE_COMMENT = "--%>"; //$NON-NLS-1$

	private static final String XML_OPEN_COMMENT = "<!--";
	private static final String XML_CLOSE_COMMENT = "-->";

	public boolean accept(
			final CodeGenerator codeGen,
			final JspReader reader,
			final JspParser parser,
			final JspXmlViewer viewer,
			final Parser parent)
			throws JspEngineException {
		final boolean isJspDocument = viewer == null;

		String oopen = XML_OPEN_COMMENT;
		String cclose = XML_CLOSE_COMMENT;

		if (viewer != null) {
			oopen = OPEN_COMMENT;
			cclose = CLOSE_COMMENT;
		}

		if (reader.matches(oopen)) {
			reader.advance(oopen.length());
			Mark start = reader.mark();
			Mark stop = reader.skipUntil(cclose);
			// In standard syntax a missing --%> leads to a second search for --> from the comment
			// start, so "<%-- note -->" still ends a comment.
			if (stop == null) {
				if (!isJspDocument) {
					reader.reset(start);
					stop = reader.skipUntil(XML_CLOSE_COMMENT);
				}

				// With no closing delimiter found, the error points at the text just after the
				// opening delimiter.
				if (stop == null) {
					throw new JspParseException(
							start,
							ErrorMsgManager
									.getLocalizedString(
											JeusMessage_WebContainer5_4._5556));
				}
			}

			parser.flushCharData(start, stop); // Throwing away the entire comment
			return true;
		}

		return false;
	}


}
