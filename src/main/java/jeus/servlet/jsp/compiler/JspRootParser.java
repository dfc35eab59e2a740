/*
 * Recognises the start of <jsp:root>, or of the root element name the code generator recorded, and
 * checks that a '>' follows. On success the reader is rewound to where it began, so the tag is
 * only validated, not consumed. An invalidated parser raises an error for any match.
 */
package jeus.servlet.jsp.compiler;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5_4;

final class JspRootParser extends Parser
{  
    private final static String DEFAULT_TAGLIB_NAME ="xmlns:jsp";
    private final static String DEFAULT_TAGLIB_VALUE ="http://java.sun.com/JSP/Page";
    private final static String OPEN_ROOT_TAG = "<jsp:root";
    /**
     * Alternative root tag to match. Each accept overwrites it with the generator's root element
     * name when one is set; otherwise it keeps its last value.
     */
    private String OPEN_ROOT_TAG_2="ABCDE";
    private final static String CLOSE_ROOT_TAG = ">";
    boolean _isNoJspNameSpace=false;
    
    
    
    
    
	public JspRootParser(boolean _isInvalidated)
    {
        super(_isInvalidated);

    }

	public boolean accept(CodeGenerator codeGen, JspReader reader, JspParser parser, JspXmlViewer xmlViewer, Parser parentParser)
		    throws JspEngineException{
		Mark m = reader.mark();


		reader.skipSpaces();
		
		if(codeGen.getRootElementName()!=null) {
			OPEN_ROOT_TAG_2=codeGen.getRootElementName();
		}
		
	       	if(!reader.matches(OPEN_ROOT_TAG)) {
	  
	       		if(reader.matches(OPEN_ROOT_TAG_2)){
	       			_isNoJspNameSpace=true;
	       		}else{
	       			reader.reset(m);
	       			return false;
	       			}
	      		}else{
	      			_isNoJspNameSpace=false;			
	      		}
       	
		if (isInvalidated) {
		    throw new JspParseException(reader.mark(),
		    		ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5681,"<jsp:root>"));
		}

		if(_isNoJspNameSpace){
			reader.advance(OPEN_ROOT_TAG_2.length());
		}
		else{
			reader.advance(OPEN_ROOT_TAG.length());
		}
		
		reader.skipSpaces();
		
		
		// Only checks that some '>' follows; if none does, an error naming <jsp:root> is raised.
		Mark stop = reader.skipUntil(CLOSE_ROOT_TAG);
		
       	 	
	   	if (stop == null) {
	   	throw new JspParseException(reader.mark(),
	   			ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571,"<jsp:root>"));
	   }

	   	reader.reset(m);
	   	 
	   	return true;
	   }

}
