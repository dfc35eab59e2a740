/*
 * Turns the escaped start tag <\% in template text into a literal <%, writing <% both to the XML
 * view and to the parser's character buffer.
 */
package jeus.servlet.jsp.compiler;

import java.io.IOException;

import jeus.servlet.jsp.JspEngineException;

/*
 *  <%-- <% --%>
 *  <% : --> <\%
 *  %> : --> %\>
 */
final class QuoteEscapeParser extends Parser
{
	private static String QUOTED_START_TAG = "<\\%";
	private static String QUOTED_END_TAG   = "%\\>";
	private static String START_TAG   = "<%";
	private static String END_TAG     = "%>";

	public boolean accept(CodeGenerator codeGen, JspReader reader, 
				 JspParser parser, JspXmlViewer xmlViewer, Parser parentParser) 
		throws JspEngineException 
	{
		try {
			Mark start = reader.mark();
			if (reader.matches(QUOTED_START_TAG)) {
				reader.advance(QUOTED_START_TAG.length());
			} else {
				return false;
			}
			Mark end = reader.mark();

			xmlViewer.appendText(START_TAG);
			parser.caw.write(START_TAG);
			// Flushes the buffered text with the marks that span the four escaped characters, so
			// the text is tied to that span of the source.
			parser.flushCharData(start, end);
			
		} catch(IOException ex) {
			System.out.println(ex.getMessage());
			return false;
		}

		return true;
	}
}
