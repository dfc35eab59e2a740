/*
 * Builds an XML view of a JSP page while the page is parsed, so that tag libraries can validate
 * it. The parser calls the append and add methods in source order, and each one appends markup to
 * the body buffer. Every method that emits an element first calls textEnd, so an open run of
 * template text is closed before the element. Taglib directives add namespace declarations to a
 * separate root-attribute buffer, and a running counter hands out jsp:id values. getPageData wraps
 * the root attributes and the body in a jsp:root document, and validate passes that document to
 * every registered tag library.
 */
package jeus.servlet.jsp.compiler;

import java.io.ByteArrayInputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.jsp.tagext.PageData;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.logging.JeusLogger;

public class JspXmlViewer {
	protected static final JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.servlet.jsp");

    private static final String JSP_NAMESPACE = "http://java.sun.com/JSP/Page";

    private static final String JSP_VERSION = "2.0";

    private String jspURI;
    
    /**
     * Body markup in document order; it is wrapped in jsp:root only when getPageData assembles the
     * document.
     */
    private StringBuffer sbuf;

    /**
     * Attribute lines for the jsp:root start tag, one per line, each indented by two spaces.
     */
    private StringBuffer rootAttribute;

    /**
     * True after a jsp:text element with an open CDATA section has been written and before textEnd
     * closes it.
     */
    private boolean textStarted;
    
    private Hashtable tagLibraries;
    
    /**
     * Counter for jsp:id values; it starts at zero and is pre-incremented, so the first element
     * gets id 1.
     */
    private int jspId;

    
    
    public JspXmlViewer(String jspURI) {

        this.jspURI = jspURI;
        tagLibraries = new Hashtable();
        sbuf = new StringBuffer();

        
        rootAttribute = new StringBuffer();
        
        // The JSP namespace and version are added first, and taglib namespaces are appended after
        // them.
        addRootAttribute("xmlns:jsp", JSP_NAMESPACE);
        addRootAttribute("version", JSP_VERSION);
        textStarted = false;
        
    }

    
    private void addRootAttribute(String name, String value) {
        rootAttribute.append("  " + name + "=\"" + value + "\"\n");
    }
    
    private void addAttribute(String name, String value) {
        sbuf.append(" " + name + "=\"" + value + "\"");
    }

    // text
    public void appendText(char ch) {
        // Only the first character of a run opens the jsp:text element and takes the next id;
        // later calls add to the same CDATA section until textEnd.
        if (textStarted == false) {
            textStarted = true;
            sbuf.append("<jsp:text jsp:id='" + (++jspId) + "' ><![CDATA[");        
        }              
        sbuf.append(ch);        
    }
    public void appendText(String str) {
        if (textStarted == false) {
            textStarted = true;
            sbuf.append("<jsp:text jsp:id='" + (++jspId) + "' ><![CDATA[");        
        }
        sbuf.append(str);        
    }
    /**
     * Does nothing when no run is open, so every add method can call it unconditionally.
     */
    public void textEnd() {
        if (textStarted) {
            sbuf.append("]]></jsp:text>\n");
            textStarted = false;
        }
    }
    
    // directive
    public void addDirective(String directive, Hashtable attrs) {
        textEnd();
       
        if (directive.equals("taglib")) {
    	    // Attribute values arrive as Vectors. Only the first uri and the first prefix are
    	    // used, and the pair becomes a root attribute: prefix c with uri U gives xmlns:c="U".
    	    Vector uris = (Vector)attrs.get("uri");
    		Vector prefixes = (Vector)attrs.get("prefix");
    		String uri = null; 
    		String prefix = null;
    		if (uris != null && prefixes != null) {
    			uri = (String)uris.elementAt(0);
    			prefix = (String)prefixes.elementAt(0);
    		
    		    if (uri != null && prefix != null) {
    		    	addRootAttribute("xmlns:" + prefix, uri);
    		    }
    		} 
    		// A tagdir taglib is mapped the same way, with the tag directory as the namespace
    		// value.
    		Vector tagdirs = (Vector)attrs.get("tagdir");
    		prefixes = (Vector)attrs.get("prefix");
    		String tagdir = null;
    		prefix = null;
    		if (tagdirs != null && prefixes != null) {
    			tagdir = (String)tagdirs.elementAt(0);
    			prefix = (String)prefixes.elementAt(0);
    		
    		    if (tagdir != null && prefix != null) {
    		    	addRootAttribute("xmlns:" + prefix, tagdir);
    		    }
    		} 
    		
        }
        
        else if (directive.equals("page")) {
            addPageDirective(attrs);            
        }
        
        else if (directive.equals("include")) {
        }
    }
    
    private void addPageDirective(Hashtable attrs) {

        //attrs에 존재하는 값만 출력함..
        if (attrs.size() > 0) {
            // One jsp:directive.page element carries every value of every attribute, so an
            // attribute with two values is written twice. Attribute order follows Hashtable
            // enumeration, which is unspecified. An empty map writes nothing at all.
            sbuf.append("<jsp:directive.page jsp:id='" + (++jspId) + "'");                      
            Enumeration keys = attrs.keys();
            while (keys.hasMoreElements()) {
                String attr = (String) keys.nextElement(); 
                Vector values = (Vector)attrs.get(attr);
                if (values != null) {
                    int size = values.size();
                    for (int i = 0; i < size; i++) {
                        String value = (String)values.elementAt(i);
                        // Null values are skipped rather than written as text.
                        if (attr != null && value != null) {
                            addAttribute(attr, value);
                        }
                    }
                }
            }
           
            sbuf.append("/>\n");
        }
    }

    public void addInclude(JspReader reader, Mark start, Mark stop) {
        
        // strip the expression delimiters from the include source
        textEnd();
        // For example, page="<%= p %>" becomes page="%= p %", which matches what addCustomTag
        // produces for the same delimiters.
        String body = new String(reader.getChars(start, stop));
        body = body.replaceAll("<%=", "%=");
        body = body.replaceAll("%>", "%");
        sbuf.append(body);        
    }
    
    public void addForward(JspReader reader, Mark start, Mark stop) {
    		
    		textEnd();
    		// Forward source is copied verbatim, with no jsp:id and no trailing newline.
    		sbuf.append(reader.getChars(start, stop));	
    }

    // declaration
    public void addDeclaration(JspReader reader, Mark start, Mark stop) {
        textEnd();
        // Declaration, expression and scriptlet bodies are wrapped in CDATA, so characters such as
        // < and & in Java code are not read as markup.
        sbuf.append("<jsp:declaration jsp:id='" + (++jspId) + "' > <![CDATA[ ");
        sbuf.append(reader.getChars(start, stop));
        sbuf.append(" ]]> </jsp:declaration>\n");
    }

    // expression
    public void addExpression(JspReader reader, Mark start, Mark stop) {
        textEnd();
        sbuf.append("<jsp:expression jsp:id='" + (++jspId) + "' > ");
        sbuf.append("<![CDATA[");
        sbuf.append(reader.getChars(start, stop));
        sbuf.append("]]>");
        sbuf.append(" </jsp:expression>\n");        
    }

    // script
    public void addScriptlet(JspReader reader, Mark start, Mark stop) {
        textEnd();
        sbuf.append("<jsp:scriptlet jsp:id='" + (++jspId) + "' > <![CDATA[ ");
        sbuf.append(reader.getChars(start, stop));
        sbuf.append(" ]]> </jsp:scriptlet>\n");
    }
    
    // Bean
    public void addBean(JspReader reader, Mark start, Mark stop) {
        textEnd();        
        // Bean and property actions are copied as written, with no jsp:id added.
        sbuf.append(reader.getChars(start, stop));
        sbuf.append("\n");        
    }

    public void addGetProperty(JspReader reader, Mark start, Mark stop) {
        textEnd();        
        sbuf.append(reader.getChars(start, stop));
        sbuf.append("\n");        
    }

    public void addSetProperty(JspReader reader, Mark start, Mark stop) {
        textEnd();        
        sbuf.append(reader.getChars(start, stop));
        sbuf.append("\n");        
    }

    
    // tag extension
    public void addCustomTag(JspReader reader, Mark start, Mark stop) {
        textEnd();       
        
        char[] old_tag = reader.getChars(start, stop); // custom tag source
        // Number of characters written into newtag so far.
        int count = 0;
        // each source char expands to at most five output chars
        char[] newtag = new char[old_tag.length * 5];
        
        // drop expression delimiters and escape attribute values for XML
        if ( old_tag != null && old_tag.length > 0 ) {
			
			// Flips on each double quote, so it is true between the opening and the closing quote
			// of an attribute value.
			boolean attribute_setting = false;
			
			for ( int i = 0; i < old_tag.length; i++ ) {
				
				// Only the '<' of "<%=" is dropped here, and only the '>' of "%>" is dropped
				// below, which leaves "%=" and "%". Because this check runs first, that '<' is
				// dropped rather than escaped inside a value.
				if ( old_tag[i] == '<' && i+2 < old_tag.length 
						&& old_tag[i+1] == '%' && old_tag[i+2] == '=' )
					continue;
				
				if ( old_tag[i] == '>' && i > 0 && old_tag[i-1] == '%' )
					continue;
				
				if ( old_tag[i] == '"' ) {
					if ( attribute_setting ) {
						attribute_setting = false;
					} else {
						attribute_setting = true;
					}
				}
					
				
			
				// A blank is inserted after a closing quote that is not followed by one, so
				// a="1"b="2" becomes a="1" b="2".
				if ( ! attribute_setting && old_tag[i] == '"' && old_tag[i+1] != ' ' ) {	
					newtag[count++] = '"';
					newtag[count++] = ' ';
				
				} else if ( old_tag[i] == '&' && old_tag[i+1] == '&' ) {

					// A pair "&&" becomes "&amp;&amp;", and i skips the second '&'. A single '&'
					// is copied unchanged.
					newtag[count++] = '&';
					newtag[count++] = 'a';
					newtag[count++] = 'm';
					newtag[count++] = 'p';
					newtag[count++] = ';';
					newtag[count++] = '&';
					newtag[count++] = 'a';
					newtag[count++] = 'm';
					newtag[count++] = 'p';
					newtag[count++] = ';';
					i++;
					
				} else if ( attribute_setting && old_tag[i] == '<' ) {
					
					// Inside a quoted value, '<' and '>' become entity references; outside a value
					// they are markup and are kept.
					newtag[count++] = '&';
					newtag[count++] = 'l';
					newtag[count++] = 't';
					newtag[count++] = ';';
			
				} else if ( attribute_setting && old_tag[i] == '>' ) {

					newtag[count++] = '&';
					newtag[count++] = 'g';
					newtag[count++] = 't';
					newtag[count++] = ';';
			
				} else {
					
					newtag[count++] = old_tag[i];
				}
			}		
		}
        
        // Trims newtag to the characters actually written.
        char[] tag = new char[count];
        System.arraycopy(newtag, 0, tag, 0, count);
        
        if ( tag != null && tag.length > 0 ) {
		
			CharArrayWriter cWriter = new CharArrayWriter();
			
			boolean _isFirstBlankFound = false;
			
			// insert the jsp:id attribute at the first blank after the tag name
			for ( int i = 0; i < tag.length; i++ ) {
				
				if ( tag[i] == '<' &&  i+2 < tag.length  
					  && tag[i+1] == '%' && tag[i+2] == '=' )
					continue;
				
				if ( tag[i] == '>' && i > 0 && tag[i-1] == '%' )
					continue;
			
				// Only the first blank gets the id, so <c:out value="x"/> becomes <c:out
				// jsp:id='5' value="x"/>. A tag with no blank gets no id and uses no counter
				// value.
				if ( ! _isFirstBlankFound && tag[i] == ' ' ) {
					
					_isFirstBlankFound = true;
						
					cWriter.write(' ');
						
					try {
						cWriter.write("jsp:id='"+ (++jspId) + "' ");
					} catch ( IOException e ) {
						e.printStackTrace();
					}
					
				} else {
					
					cWriter.write(tag[i]);
					
				}
			}
			
			cWriter.flush();
			char[] _data = cWriter.toCharArray();
			
        	sbuf.append( _data );
        
        	sbuf.append("\n");  
        }
    }
    
    public void addCustomTagEnd(String tagEnd) {
        textEnd();        
        // The end tag text is written exactly as the caller passes it.
        sbuf.append(tagEnd);
        sbuf.append("\n");        
    }

    // plugin
    public void addPlugin(JspReader reader, Mark start, Mark stop) {
        textEnd();        
        sbuf.append(reader.getChars(start, stop));
        sbuf.append("\n");        
    }
    
    public void addElement(JspReader reader, Mark start, Mark stop) {
        textEnd();        
        sbuf.append(reader.getChars(start, stop));
        sbuf.append("\n");        
    }
    
    public void addText(JspReader reader, Mark start, Mark stop) {
        textEnd();        
        // Unlike appendText, this wraps the text without a CDATA section.
        sbuf.append("<jsp:text jsp:id='" + (++jspId) + "' > ");
        sbuf.append(reader.getChars(start, stop));
        sbuf.append(" </jsp:text>\n");        
    }
    
    public void addInvoke(JspReader reader, Mark start, Mark stop) {
        textEnd();
        // Written with no trailing newline.
        sbuf.append(reader.getChars(start, stop));
    }

    public static class ByteArrayInputStreamImpl extends ByteArrayInputStream {
        public ByteArrayInputStreamImpl(byte[] buf) {
            super(buf);
        }    
        /**
         * Rewinds the stream to the start and restores the full length instead of releasing
         * anything, so the same instance can be read again after close.
         */
        public void close() throws IOException {
            this.pos = 0;
            this.count = this.buf.length;
        }
    }
    
    private PageData getPageData() {
        // The document is assembled afresh on each call, so each call takes a new jsp:root id that
        // is higher than every body id issued so far.
        StringBuffer buff = new StringBuffer();
        buff.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

        // root start
        
        buff.append("<jsp:root jsp:id='" + (++jspId) + "' \n");
        buff.append(rootAttribute.toString());
		buff.append(">\n");

        // root end
        textEnd();
		// The textEnd call just before this closes any open text run, so the copied body ends in
		// well-formed markup.
		buff.append(sbuf.toString());        
		buff.append("</jsp:root>");

		String outstr = buff.toString();		
		byte[] out = outstr.getBytes();		
		PageData pageData = new PageDataImpl(outstr);

        return pageData;        
    }
    

    
    /**
     * Keeps the first library seen for each URI. Later libraries with the same URI, and null
     * entries, are ignored.
     */
    void addTagLibraryInfo(TagLibraryInfoImpl tli) {
        if (tli == null || tli.getURI() == null) {
            return;
        }
        
        if (tagLibraries.get(tli.getURI()) == null) {
            tagLibraries.put(tli.getURI(), tli);        
        }
    }
    
    public void validate() throws JspEngineException {
        // With no tag libraries registered, no page data is built.
        if (tagLibraries.size() <= 0) {
            return;
        }
        
	    for (Enumeration libraries = tagLibraries.elements(); libraries.hasMoreElements();) {
	        TagLibraryInfoImpl tli = (TagLibraryInfoImpl)libraries.nextElement();
	        // getPageData runs once per library, so each validation sees a freshly assembled
	        // document with its own root id.
	        tli.validate(getPageData());
	    }    
    }
}
