/*
 * Parses a scriptlet in either <% ... %> or <jsp:scriptlet> form, collects its body characters and
 * queues a ScriptletGenerator for the service-method phase. For the XML form, XmlScriptletParser
 * unwraps nested CDATA and jsp:text sections and copies everything else. For the <% form, the raw
 * body is also passed to the XML view when one exists, and codeGen.currentBrace is updated so
 * brace nesting carries from one scriptlet to the next.
 */
package jeus.servlet.jsp.compiler;

import java.io.CharArrayWriter;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5;
import jeus.util.message.JeusMessage_WebContainer5_4;

/* 
 * Parses scriptlets, both <% ... %> and XML-based <jsp:scriptlet>.
 */
final class ScriptletParser extends Parser
{   
    private static final String OPEN_SCRIPTLET = "<%";
    private static final String CLOSE_SCRIPTLET = "%>";
    private static final String XML_OPEN_SCRIPTLET = "<jsp:scriptlet";
    private static final String XML_CLOSE_SCRIPTLET = "</jsp:scriptlet>";
    
    public ScriptletParser() {
	super();
    }

    public ScriptletParser(boolean _isInvalidated) {
	super(_isInvalidated);
    }    

    @Override
    public boolean accept(CodeGenerator codeGen, JspReader reader, 
			  JspParser parser, JspXmlViewer xmlViewer, Parser parentParser) 
	throws JspEngineException 
    {
	// The pair chosen here is replaced below by whichever opening the reader actually matches, so
	// the input decides the form.
	boolean isJspDocument = (xmlViewer == null);
	String open ;
	String close;
	if (isJspDocument) {
	    open = XML_OPEN_SCRIPTLET;
	    close = XML_CLOSE_SCRIPTLET;
	} else {
	    open = OPEN_SCRIPTLET;
	    close = CLOSE_SCRIPTLET;
	}
    
	boolean xmlOpen = false;

	if (!reader.matches(XML_OPEN_SCRIPTLET)) {
	    if (!reader.matches(OPEN_SCRIPTLET)) {
		return false;
	    }
	    xmlOpen = false;
	    open = OPEN_SCRIPTLET;
	    close = CLOSE_SCRIPTLET;
	} else {
	    xmlOpen = true;
	    open = XML_OPEN_SCRIPTLET;
	    close = XML_CLOSE_SCRIPTLET;
	}
    
	// Checked only after a match, so an invalidated parser fails only when a scriptlet is really
	// present.
	if (isInvalidated) {
	    throw new JspParseException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5212));
	}
	Mark start	   = null;
	Mark stop       = null;

	reader.advance(open.length());
	if (xmlOpen) {
	    // Attributes are parsed and dropped; a plain > must follow, so a self-closing
	    // <jsp:scriptlet/> is reported as an error.
	    reader.parseTagAttributes();
	    if (!reader.matches(">")) {
		throw new JspParseException(reader.mark(), 
					    ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571, 
									       open));
	    }
	    reader.advance(1);
	} // END if

	start = reader.mark();
    
	char[] data;
	if (xmlOpen) {
	    XmlScriptletParser xsp = new XmlScriptletParser(reader);
	    data = xsp.process();
	    parser.flushCharData();
	} else {
	    start = reader.mark();

	    // A null mark means the closing %> was not found before the end of input.
	    stop = reader.skipUntil(close);
	    if (stop == null) {
		throw new JspParseException(reader.mark(), 
					    ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571, 
									       open));
	    }  
	    // Pending template text is flushed before the generator is queued, keeping output in
	    // source order.
	    parser.flushCharData();
	    if (xmlViewer != null) {
		xmlViewer.addScriptlet(reader, start, stop);
	    }
	    data = reader.getChars(start, stop); 
	    // track brace nesting across scriptlets
	    codeGen.currentBrace = Checker.checkBrace(codeGen.currentBrace, data);
	} // END if-then-else
    
	// In the XML form stop is still null here.
	Generator gen = new ScriptletGenerator(data, start, stop);
	codeGen.addGenerator(gen, "ServiceMethodPhase");

	return true;
    }
    
    /**
     * handle nested CDATA, <jsp:text>
	*/
    class XmlScriptletParser
    {
	private static final String CDATA_START = "<![CDATA[";
	private static final String CDATA_END	= "]]>";
	private static final String TEXT_START  = "<jsp:text>";
	private static final String TEXT_END	= "</jsp:text>";

	private JspReader reader;

	XmlScriptletParser(JspReader reader) {
	    this.reader = reader;
	}
	
	/**
	 * Reads up to </jsp:scriptlet>, copying characters through. For example
	 * a<![CDATA[<b]]>c</jsp:scriptlet> yields a<bc. End of input reports the mark where the body
	 * began.
	 */
	char[] process() throws JspParseException {
	    CharArrayWriter caw = new CharArrayWriter();
	    int ch;
	    Mark start = reader.mark();
		
	    while (true) {
		if (reader.matches(CDATA_START)) { 
		    reader.advance(CDATA_START.length()); 
		    processCdata(caw); 
		} else if (reader.matches(TEXT_START)) {
		    reader.advance(TEXT_START.length());  
		    processText(caw);
		} else if (reader.matches(XML_CLOSE_SCRIPTLET)) {
		    reader.advance(XML_CLOSE_SCRIPTLET.length());   
		    break;
		} else if ((ch = reader.nextChar()) < 0) {
		    throw new JspParseException(start, 
						ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571, 
										   XML_OPEN_SCRIPTLET));
		} else {
		    caw.write(ch); 
		}
	    }  

	    return caw.toCharArray();
	}

	/**
	 * CDATA may nest inside jsp:text; its contents are copied the same way until </jsp:text>.
	 */
	private void processText(CharArrayWriter caw) throws JspParseException {
	    Mark start = reader.mark();
		
	    while (true) {
		if (reader.matches(CDATA_START)) {   
		    reader.advance(CDATA_START.length());
		    processCdata(caw);
		} else if (reader.matches(TEXT_END)) {
		    reader.advance(TEXT_END.length()); 
		    break;
		} else {
		    int ch;
		    if ((ch = reader.nextChar()) < 0) {
			throw new JspParseException(start, 
						    ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571, 
										       TEXT_START));
		    } else {
			caw.write(ch);
		    }
		}
	    } // END while
	}

	private void processCdata(CharArrayWriter caw) throws JspParseException {
	    Mark start = reader.mark();
	
	    while (true) {
		if (reader.matches(CDATA_END)) {    
		    reader.advance(CDATA_END.length());
		    break;
		} else {
		    int ch;
		    if ((ch = reader.nextChar()) < 0) {
			throw new JspParseException(start, 
						    ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571, 
										       CDATA_START));
		    } else {
			caw.write(ch);
		    }
		} 
	    } // END while
	}
    }

	/**
	 * Writes the scriptlet body into the generated servlet source.
	 */
    class ScriptletGenerator extends Generator {   		
	char[] chars;

	public ScriptletGenerator(char[] chars, Mark start, Mark stop) {
	    super();
	    this.start = start;
	    this.stop = stop;
	    this.chars = chars;
	}

	@Override
	public boolean generate(ServletWriter writer, String phase) {
	    writer.printMultiLn(new String(JspUtil.removeQuotes(chars)));
	    return true;
	}
    }
}//END class ScriptletParser
