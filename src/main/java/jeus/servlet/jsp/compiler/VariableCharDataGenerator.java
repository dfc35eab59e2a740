/*
 * Emits one slice [starting, limit) of a template-text character array as Java source. In the
 * declaration phase the slice becomes a private static final String field, escaped for a Java
 * string literal. In the service phase the same field is written to the output writer named on top
 * of the shared out stack. TrimEnable lets callers strip leading or trailing whitespace from the
 * slice before generation. A slice that escapes to nothing emits nothing in either phase.
 */
package jeus.servlet.jsp.compiler;

import java.util.Stack;

public class VariableCharDataGenerator extends Generator implements TrimEnable {
	/**
	 * Maximum number of characters per slice; TextParser splits longer text into generators of
	 * this size.
	 */
	public static final int ONE_WRITE_LIMIT = 4096;
	/*
 	* true if the text is plain text (contentType="text/plain").
 	* Line breaks are then written as \n instead of \r\n.
 	*/	
	private boolean isTextPlain = false;
	/**
	 * Shared stack of writer variable names, peeked when the write is generated rather than when
	 * the generator is built.
	 */
	private Stack outStack;
	private char[] chars;
	
	/**
	 * Name of the static field that holds the escaped slice; both phases must use the same name.
	 */
	String variable;
    String contents;
    
	//starting offset of the source text
    int starting;
    //ending offset of the source text
	int limit;
	
	/**
	 * Leaves isTextPlain false, so every line break is written as \r\n.
	 */
	public VariableCharDataGenerator(String variable, char[] chars, Mark start, Mark stop, int limit, int starting, Stack outStack) {
		this.limit = limit;
        this.starting = starting;        
        this.variable = variable;
        this.contents = null;
        this.chars = chars;
        this.start = start;
        this.stop = stop;
        this.outStack = outStack;
	}
	
	public VariableCharDataGenerator(String variable, char[] chars, Mark start, Mark stop, int limit, int starting, boolean isTextPlain, Stack outStack) {
		this.limit = limit;
        this.starting = starting;        
        this.variable = variable;
        this.start = start;
        this.stop = stop;
        this.outStack = outStack;	        
		this.isTextPlain = isTextPlain;
    	this.contents = null;
    	this.chars = chars;
	}
	
    public void generate(StringBuffer buf) {
        buf.append(chars);
    }
    
	/**
	 * Any phase name other than the two handled ones generates nothing and returns false.
	 */
	public boolean generate(ServletWriter writer, String phase) {
	    if("TemplateStringDeclarationPhase".equals(phase)) {
	      return declareBlock(writer);	    	
	    }
	    else if("ServiceMethodPhase".equals(phase)) {
	      return writeBlock(writer);
	    }
	    
	    return false;
	}
	
    /**
     * Moves starting past leading whitespace inside the slice; for "  ab" with bounds 0 and 4,
     * starting becomes 2.
     */
    public void forwardTrim() {
        if(chars == null || chars.length == 0) {
            return;
        }
    	for(int i = starting; i< limit; i++) {
    		if(Character.isWhitespace(chars[i]))
    		  starting++;
    		else
    		  break;
    	}
    }

    /**
     * Moves limit back over trailing whitespace, stopping at starting; an all-whitespace slice
     * ends empty and then emits nothing.
     */
    public void backwardTrim() {
        if(chars == null || chars.length == 0) {
            return;
        }
    	for(int i = limit-1; i >= starting; i--) {
    		if(Character.isWhitespace(chars[i]))
    		  limit--;
    		else
    		  break;
    	}
    }
       
    
	/**
	 * Produces `private final static String <variable> = "<escaped text>";`; nothing is written
	 * when isObsolete reports true or the slice is empty.
	 */
	private boolean declareBlock(ServletWriter writer) {
		if (isObsolete())
			return false;
		
		String cont = getContents();
		if (cont != null) {
			writer.indent();
			writer.print("private final static String " + variable + " = \"" + cont + "\";");            
        	return true;
		}
		
		return false;
	}	
	
    /**
     * Writes `<name>.write(<variable>);` using the top of the out stack, or "out" when the stack
     * is null or empty.
     */
    private boolean writeBlock(ServletWriter writer) {
		if (isObsolete())
			return false;
		
		String cont = getContents();
		if (cont != null) {
			writer.indent();
			String outputName = "out"; 
	        if(outStack != null && outStack.size() != 0) {
	            outputName = (String) outStack.peek();
	        }        	
			writer.print(outputName + ".write(" + this.variable + ");");            
        	return true;
		}
		
		return false;
	}	
    
    /**
     * getContents itself never stores its result, so each phase rebuilds the string from the
     * current bounds, reflecting any trimming.
     */
    private String getContents() {
        if(chars == null || chars.length == 0) {
            return contents;
        }

        // Example: the characters a, CR, LF, b become the literal text a\r\nb; with isTextPlain
        // the same input becomes a\nb.
        if (contents == null) {
            StringBuffer sb = new StringBuffer();
            for (int i = starting; i < limit; i++) {
                int ch = chars[i];
                switch (ch) {
                case '"':
                    sb.append("\\\"");
                    break;

                case '\\':
                    sb.append("\\\\");
                    break;

                case '\r':
                	// "\r\n" is written once, for the following '\n', even in the next slice
                	if(i+1 != chars.length && chars[i+1] == '\n')
                	  break;
                	
                	sb.append("\\r\\n");
                	break;
                	
                // Every LF, whether alone or after a CR, produces exactly one line break escape.
                case '\n':
                	if(this.isTextPlain)
                	  sb.append("\\n");
                	else
                	  sb.append("\\r\\n");
                	
                    break;
                    
                case '\t':
                    sb.append("\\t");
                    break;

                // All other characters, including non-ASCII ones, are copied unchanged.
                default:
                    sb.append((char) ch);
                }
            }

            // An empty slice yields null, which both phase methods treat as nothing to generate.
            if (sb.length() > 0) {
                return sb.toString();
            } else {
                return null;
            }
        } else {
        	return contents;
        }
    }  
}
