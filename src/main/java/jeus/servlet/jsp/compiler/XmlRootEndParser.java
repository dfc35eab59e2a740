/*
 * Recognizes the closing tag of the document root. That tag is either "</jsp:root" or "</"
 * followed by the root element name from getRootElementName. The parser consumes the tag through
 * ">", flushes pending character data, and clears the code generator's root state. It returns
 * false when neither form matches.
 */
package jeus.servlet.jsp.compiler;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5_4;

final class XmlRootEndParser extends Parser
{
    private static final String OPEN_TAG = "</jsp:root";
    /**
     * Used in the match only when no root element name is set; once rebuilt from a name, the field
     * keeps that value in later calls.
     */
    private String openRootTag = "ABCDE"; // assign default string
    private static final String CLOSE_TAG = ">";

    public boolean accept(CodeGenerator codeGen, JspReader reader, JspParser parser, JspXmlViewer xmlViewer, Parser parentParser)
        throws JspEngineException
    {
        boolean _isNoJspNameSpace = false;
        String _documentElement = null;// saved no_jsp_namespace's rootElementName

        if (!reader.matches(OPEN_TAG)) // jsp namespace name
        {
            // A non-null name means the root element is something other than jsp:root.
            _documentElement = codeGen.getRootElementName();
            if(_documentElement != null)// no_jsp_namespace case
                openRootTag = "</" + _documentElement;

            if (!reader.matches(openRootTag)) // no_jsp_namespace name
            {
                boolean _success = false;

                if(_documentElement != null && reader.matches("</" + _documentElement))
                {
                    _success = true;
                }

                if(! _success)
                    return false;
            }
            else _isNoJspNameSpace = true;
        }

        reader.mark();

        // When a name is known, "</" plus the name is skipped; for "html" that moves 6 chars.
        if( _documentElement != null )
            reader.advance(2+_documentElement.length());
        else
        {
            if( _isNoJspNameSpace )
                reader.advance(openRootTag.length());
            else
                reader.advance(OPEN_TAG.length());
        }

        reader.skipSpaces();

        // Only whitespace may come between the name and ">".
        if (!reader.matches(CLOSE_TAG))
        {
            throw new JspParseException(reader.mark(),
                                        ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571, "<jsp:root>"));
        }
        reader.advance(CLOSE_TAG.length());

        // Pending text is flushed before the root state is reset.
        parser.flushCharData(true);

        codeGen.resetRootNoNameSpace();
        codeGen.setExistRoot(false);

        return true;
    }
}
