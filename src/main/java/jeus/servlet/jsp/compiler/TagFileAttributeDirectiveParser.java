/*
 * Recognises the `<%@ attribute ... %>` directive in tag files. When the text after `<%@` is not
 * `attribute`, it rewinds the reader and declines, so another parser can try. On a match it checks
 * the attribute names against the six allowed ones. In J2EE-compatible mode it also applies the
 * fragment rules. It then requires the closing `%>`, and passes the attributes to the XML viewer
 * and the code generator.
 */
package jeus.servlet.jsp.compiler;

import java.util.Hashtable;
import java.util.Vector;

import jeus.servlet.jsp.JspEngineException;
import jeus.servlet.property.PropertyUtil;
import jeus.servlet.property.WebProperties;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5;
import jeus.util.message.JeusMessage_WebContainer5_4;

/**
 * <%@ attribute description="" name="" required="" fragment="" rtexprvalue="" type="" %>
 */
public class TagFileAttributeDirectiveParser extends Parser
{
  final static private String OPEN_DIRECTIVE = "<%@";
  final static private String CLOSE_DIRECTIVE = "%>";
  final static public String DIRECTIVE = "attribute";

  final static private String[] validAttributes 
  = {"description", "name", "required", "fragment", "rtexprvalue", "type"};
  
  public TagFileAttributeDirectiveParser() 
  {
  	super();
  }
  
  public TagFileAttributeDirectiveParser(boolean _isInvalidated) 
  {
  	super(_isInvalidated);
  }

  public boolean accept(CodeGenerator codeGen, JspReader reader,
                        JspParser parser, JspXmlViewer xmlViewer, Parser parentParser) throws JspEngineException 
  {
    // Not a directive at all, so nothing is consumed and the call returns false.
    if (!reader.matches(OPEN_DIRECTIVE))
      return false;
      
    // This mark both rewinds the reader on a mismatch and marks the start of the directive for the
    // code generator.
    Mark start = reader.mark();
    reader.advance(OPEN_DIRECTIVE.length());
    reader.skipSpaces();
     
    String match = null;
    if (reader.matches(DIRECTIVE))
      match =  DIRECTIVE;
     
    if (match != null) 
    {
        reader.advance(match.length());
        // Parsers built with the invalidated flag reject an attribute directive as soon as it is
        // recognised.
        if(isInvalidated)
        	throw new JspParseException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5213));
        	
        // Each attribute value is read as a `Vector` whose first element is the string value, as
        // `checkAttributes` below relies on.
        Hashtable attrs = reader.parseTagAttributes2();

        JspParser.checkAttributes("AttributeDirective", attrs.keys(), validAttributes);
        WebProperties props = PropertyUtil.getContextProperties();
				if (props.J2EE_COMPATIBLE.value) 
		        checkAttributes(attrs);
        
        reader.skipSpaces();
        // Any text left after the attributes other than `%>` raises a parse error at the current
        // position.
        if (!reader.matches(CLOSE_DIRECTIVE)) 
            throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5570));
        
        reader.advance(CLOSE_DIRECTIVE.length());
        Mark stop = reader.mark();
        xmlViewer.addDirective(match, attrs);
        // The start and stop marks span the whole directive, from `<%@` to just after `%>`.
        codeGen.handleDirective(DIRECTIVE, start, stop, attrs);
        return true;
    }
     
    reader.reset(start);
    return false;
  }

  private void checkAttributes(Hashtable attrs) throws JspEngineException 
  {
		String fragAttr = null;
		Vector fragAttrV = (Vector)attrs.get("fragment");
		if (fragAttrV != null && fragAttrV.size() > 0) {
			fragAttr = (String)fragAttrV.get(0);
		}
		// The test ignores case; for example, `fragment="TRUE"` together with
		// `type="java.lang.String"` fails with an error naming `type`.
		if (fragAttr != null && fragAttr.equalsIgnoreCase("true")) 
		{
			/*
				.. attribute parsing ends:

					fragment="true"                         type="..."
					fragment="true"                         rtexprvalue="..."
			*/

			Object typeAttr = attrs.get("type");
			// The mere presence of `type` or `rtexprvalue` is rejected, whatever its value.
			if (typeAttr != null) {
				throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5681, "type"));
			}
			
			Object rtAttr = attrs.get("rtexprvalue");
			if (rtAttr != null) {
				throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5681, "rtexprvalue"));
			}
		}
	}
}
