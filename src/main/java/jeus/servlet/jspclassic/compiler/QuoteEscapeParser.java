/*
 * Handles the escaped start tag <\% in template text. When the reader is at that sequence, the
 * parser consumes it and writes a literal <% both to the XML view's text and to jspParser's caw
 * output. It then asks jspParser to flush character data for the span it consumed. It returns
 * false if the sequence is not there or an IOException occurs.
 */
package jeus.servlet.jspclassic.compiler;

import java.io.IOException;

import jeus.servlet.jsp.JspEngineException;

final class QuoteEscapeParser implements Parser {
	private static String QUOTED_START_TAG = "<\\%";
	private static String QUOTED_END_TAG = "%\\>";
	private static String START_TAG = "<%";
	private static String END_TAG = "%>";

	public boolean accept(	CodeGenerator codeGen, 
				   			JspReader reader,
				   			JspParser jspParser,
							JspXmlViewer xmlViewer) throws JspEngineException
	{
		try {
			Mark start = reader.mark();
			if (!reader.matches(QUOTED_START_TAG))
			{
				return false;
			}
			
			reader.advance(QUOTED_START_TAG.length());
			Mark end = reader.mark();

			// write the unescaped start tag to the viewer and the output
			xmlViewer.appendText(START_TAG);
			jspParser.caw.write(START_TAG);

			// start and end enclose the escaped sequence that was just consumed.
			jspParser.flushCharData (start, end) ;

			return true;
		}
		catch (IOException ex){
			// On an IOException only the message is printed, and the method falls through to
			// return false.
			System.out.println(ex.getMessage());
		}
		
		return false;
	}
}
/* end of QuoteEscapeParser.java */
