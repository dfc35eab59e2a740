package jeus.servlet.jspclassic.compiler;

///////////////////////////////////////////////////////////////////////////////////
//
//	Declares a block of character data as a static String field under the
//	given variable name and writes that variable to the output
//
///////////////////////////////////////////////////////////////////////////////////

public class VariableCharDataGenerator extends Generator {
    public static final int ONE_WRITE_LIMIT = 4 * 1024;
    String variable;
    String contents;
    int limit;
    int starting;

    /**
     * Covers chars[starting, limit); limit is exclusive and must not exceed chars.length.
     */
    public VariableCharDataGenerator(String variable, char[] chars, Mark start, Mark stop, int limit, int starting) {
	this.limit = limit;
	this.starting = starting;
	this.variable = variable;
	contents = getContents(chars);
	this.start = start;
	this.stop = stop;
    }

    public void generate(ServletWriter writer, String phase) {
	if ("ClassDeclarationPhase".equals(phase)) {
	    declareBlock(writer);
	} else if ("ServiceMethodPhase".equals(phase)) {
	    writeBlock(writer);
	}
    }

    private void declareBlock(ServletWriter writer) {
	writer.indent();
	// contents is already escaped for a Java string literal.
	writer.print("private final static String " + variable + " = \"" + contents + "\";");
    }

    private void writeBlock(ServletWriter writer) {
	writer.indent();
	writer.print("out.write(" + variable + ");");
    }

    /**
     * Escapes quotes, backslashes and tabs, and writes every line break as the two escapes \r\n.
     */
    private String getContents(char[] chars) {
	int starting = this.starting;
	int limit = this.limit;
	StringBuffer sb = new StringBuffer();
	char ch;
	for(int i = starting ; i < limit ; i++) {
	    switch((ch = chars[i])) {
	    case '"' :
		sb.append("\\\"");
		break;
	    case '\\' :
		sb.append("\\\\");
		break;
	    case '\n' :
		sb.append("\\r\\n");
		break;
	    // A CR directly followed by LF, in this block or at the start of the next, is dropped, so
	    // CRLF yields one \r\n, not two; a lone CR also becomes \r\n.
	    case '\r' :
		if (i + 1 < chars.length && chars[i+1] == '\n')
		    break;
		sb.append("\\r\\n");
		break;
	    case '\t' :
		sb.append("\\t");
		break;
	    default :
		sb.append(ch);
	    }
	}
	if (sb.length() > 0)
	    return sb.toString();
	else
	    return "";
    }
}
