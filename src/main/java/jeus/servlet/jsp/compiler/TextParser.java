/*
 * Parses a `<jsp:text>` element and turns its body into generators for the servlet source. The
 * empty form `<jsp:text/>` is consumed and produces nothing. For standard JSP syntax the body is
 * first checked to hold only template text and CDATA. For XML documents the body is taken from an
 * XmlCdataProcessor. A body containing EL becomes one generator that emits the converted
 * expression. Plain text is split into slices of at most ONE_WRITE_LIMIT characters, each declared
 * as a static string and written in the service method.
 */
package jeus.servlet.jsp.compiler;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5;
import jeus.util.message.JeusMessage_WebContainer5_4;

/**
 * Parse for jsp:text
 * <P/> 
 * Verifies that within <jsp:text>, only static template data is used.
 */
final class TextParser extends Parser {

    private static final String TEXT_START = "<jsp:text>";
    private static final String TEXT_END   = "</jsp:text>";
    /**
     * Prefix of both forms; TEXT_START is tested first because `<jsp:text>` also starts with this
     * prefix.
     */
    private static final String TEXT_START_2 = "<jsp:text";
    private static final String TEXT_END_2 = "/>";

    /**
     * Parses for jsp:text
     */
    public boolean accept(CodeGenerator codeGen, 
                          JspReader reader, 
	                      JspParser parser,
                          JspXmlViewer xmlViewer,
                          Parser parentParser) throws JspEngineException {
    	if(!reader.matches(TEXT_START)) {
    		if(!reader.matches(TEXT_START_2)) {
    			return false;
    		}
    		
    		reader.advance(TEXT_START_2.length());
            Mark _start = reader.mark();
            reader.skipSpaces();
            // Only optional spaces may come between `<jsp:text` and `/>`; for example `<jsp:text
            // a="1"/>` fails here.
            if(reader.matches(TEXT_END_2)) {
                reader.advance(TEXT_END_2.length());
            }
            else {
                throw new JspParseException(_start,
	    		      ErrorMsgManager.getLocalizedString(
	    		    		  JeusMessage_WebContainer5_4._5571, TEXT_START));            	
            }
            
            // An empty element emits no generator and does not flush the parser's pending
            // character data.
            return true;
        }

        // A null XML viewer marks input in XML document syntax.
        boolean isJspDocument = xmlViewer == null;
        
        /*
         * 변수 초기화.
         */
        Mark start = null;
        Mark stop = null;
        
        reader.advance(TEXT_START.length());
        start = reader.mark();

        /*
         * 주어진  source text를 char[]의 형태로 받아들인다.
         *	- case.1 source jsp : limit index를 검색한 후 그 사이의 source text를 closing tag의 validation 
         *                 까지 수행하여 char array를 생성한다.
         *	- case.2 jspx : XmlCdataProcessor에서 처리된 char array의 형태로
         *               리턴받는다.
         */
        char[] data;
        if(!isJspDocument) {
        	start = reader.mark();
            // A null result means no closing tag was found; the error points at the start of the
            // body.
            stop = reader.skipUntil(TEXT_END);
            if (stop == null) {
                throw new JspParseException(start,
        			 ErrorMsgManager.getLocalizedString(
        					 JeusMessage_WebContainer5_4._5571, TEXT_START));
            }
            // Rewinds so validate rescans the body from its start; validate leaves the reader just
            // past `</jsp:text>`.
            reader.reset(start);
		    validate(reader);
		    // Pending character data held by the parser is flushed before this element's text is
		    // handed on.
		    parser.flushCharData();
            xmlViewer.addText(reader, start, stop);
            data = reader.getChars(start, stop);
        }else {
            XmlCdataProcessor xcp = new XmlCdataProcessor(reader, TEXT_START, TEXT_END);
            data = xcp.process();
            parser.flushCharData();        	
        }
        // Chosen once per element; it controls whether line breaks become \n or \r\n in the
        // generated literals.
        boolean plainText = isPlainText(codeGen);

        boolean notIncludeQuote = false;
        String strData = new String(data);
        // With EL present and not ignored, the whole body is converted to generated code and
        // emitted by one CharDataGenerator in the service phase only, with no static string
        // declaration.
        if (ExpressionEvaluatorParser.checkEL(strData, codeGen.isELIgnored)) {
            Generator gen = null;
            String _changedResult = ExpressionEvaluatorParser.generate(strData, null, null);
            data = _changedResult.toCharArray();
            notIncludeQuote = true;
            gen = new CharDataGenerator(data, start, stop, notIncludeQuote, plainText); 
            codeGen.addGenerator(gen, "ServiceMethodPhase");
        } else {
            notIncludeQuote = false;
        	
        	/*
        	 * Text longer than ONE_WRITE_LIMIT is split into blocks, 
        	 * each written by its own VariableCharDataGenerator.
        	 */       	
        	Generator gen;
        	int limit = data.length;
        	// Example with ONE_WRITE_LIMIT 4096 and 10000 characters: blocks is 2, giving slices
        	// [0,4096) and [4096,8192), and the final generator covers [8192,10000).
        	if(limit > VariableCharDataGenerator.ONE_WRITE_LIMIT) {
		        int blocks = (limit / VariableCharDataGenerator.ONE_WRITE_LIMIT);
		        int remainder = (limit % VariableCharDataGenerator.ONE_WRITE_LIMIT);
		        	
            /*
	         * generate fragmented writer.write call for very large writes
			 *	 - block region : ONE_WRITE_LIMIT
			 *	 - residual region : limit % ONE_WRITE_LIMIT
             */
			for(int i = 0; i < blocks; i++){
				  // The constructor takes the end offset before the start offset; each generator
				  // gets a fresh variable name from getCharDataVariable.
				  gen = new VariableCharDataGenerator(codeGen.getCharDataVariable(),
						    data, 
						    start, 
						    stop, 
						    (i+1) * VariableCharDataGenerator.ONE_WRITE_LIMIT, 
						    i * VariableCharDataGenerator.ONE_WRITE_LIMIT,
						    plainText,
						    codeGen.peekTagOutStack()
				  );
				  
				  // Each generator is registered in both phases: the first declares its static
				  // String field and the second writes it.
				  codeGen.addGenerator(gen, "TemplateStringDeclarationPhase");
				  codeGen.addGenerator(gen, "ServiceMethodPhase");
			}
			// When the length is an exact multiple, for example 8192, this slice is [8192,8192),
			// which is empty, so it declares and writes nothing.
			gen = new VariableCharDataGenerator(codeGen.getCharDataVariable(),
				    data, 
				    start, 
				    stop, 
				    limit,
				    blocks * VariableCharDataGenerator.ONE_WRITE_LIMIT,
				    plainText,
				    codeGen.peekTagOutStack()
		    );
				  
        	  codeGen.addGenerator(gen, "TemplateStringDeclarationPhase");
		      codeGen.addGenerator(gen, "ServiceMethodPhase");
		    
		    } else {
		    /*
		     * generate single writer.write call for normal write
		     */
			  gen = new VariableCharDataGenerator(codeGen.getCharDataVariable(),
				    data, 
				    start, 
				    stop, 
				    limit,
				    0,
				    plainText,
				    codeGen.peekTagOutStack()
			 );
				  
			 codeGen.addGenerator(gen, "TemplateStringDeclarationPhase");
			 codeGen.addGenerator(gen, "ServiceMethodPhase");
		    }
		    
        }
        return true;
    }

    /**
     * Substring match, so a content type such as "text/plain; charset=UTF-8" counts; a null
     * content type gives false.
     */
    private static boolean isPlainText(CodeGenerator codeGen) {
        String servletContentType = codeGen.getContentType();
        if (servletContentType != null) {
            return servletContentType.indexOf("text/plain") >= 0;
        }
        return false;
    }

    /**
     * Parse until end tag <code>&lt;/jsp:text&gt;</code> 
     * is found.  All input <b>MUST</b> be template text(static data).
     */
    private boolean validate(JspReader reader) throws JspParseException {
        Mark start = reader.mark();
        int ch;
        for (;;) {
            // Whole CDATA sections are skipped, so scripting delimiters inside them are allowed.
            if (reader.matches("<![CDATA[")) {
                reader.advance("<![CDATA[".length());
                checkCData(reader);
            } else if (reader.matches(TEXT_END)) {
                reader.advance(TEXT_END.length());
                return true;
            } else if (reader.matches("<jsp:element") 
		       || (reader.matches("<%") && !reader.matches("<%--") && !reader.matches("<%@"))
		       || reader.matches("<%!") 
		       || reader.matches("<%=")) {
                throw new JspParseException
		    (start, 
	     ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5225));
            } else if ((ch = reader.nextChar()) < 0) {
                throw new JspParseException
		    (start, ErrorMsgManager.getLocalizedString(
		    		JeusMessage_WebContainer5_4._5571, TEXT_START));
            }
        }
    }

    /**
     * Consumes through the first `]]>`; end of input before it raises an error naming the CDATA
     * opening.
     */
    private void checkCData(JspReader reader) throws JspParseException {
        Mark start = reader.mark();
        int ch;
        for (;;) {
            if (reader.matches("]]>")) {
                reader.advance("]]>".length());
                return;
            } else if ((ch = reader.nextChar()) < 0) {
                throw new JspParseException
		    (start, ErrorMsgManager.getLocalizedString(
		    		JeusMessage_WebContainer5_4._5571, "<![CDATA["));
            }
        }
    }
}
