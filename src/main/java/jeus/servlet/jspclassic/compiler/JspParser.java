package jeus.servlet.jspclassic.compiler;

import java.io.CharArrayWriter;
import java.util.Enumeration;
import java.util.Vector;

import jeus.servlet.jsp.JspEngineException;

/**
 * Parses a JSP page for the classic engine. At each position the element parsers are tried in
 * turn; text that none of them accepts is collected as template data and handed to the code
 * generator when the next element starts (flushCharData). A page in standard syntax is also
 * given to its tag libraries' validators in its XML view.
 */
public class JspParser {

    private JspReader reader;
    CodeGenerator codeGen;
    private JspXmlViewer xmlViewer = new JspXmlViewer();

    /**
     * Template text read since the last element.
     */
    CharArrayWriter caw = new CharArrayWriter();
    private Mark tmplStart;
    private Mark tmplStop;

    private boolean inHtmlScript;

    private Vector defaultParsers;

    public JspParser(JspReader reader, CodeGenerator codeGen) {
        this.reader = reader;
        this.codeGen = codeGen;
        codeGen.setJspParser(this);
    }

    public boolean isInHtmlScript() {
        return inHtmlScript;
    }

    public void setInHtmlScript(boolean inHtmlScript) {
        this.inHtmlScript = inHtmlScript;
    }

    /**
     * Every attribute name must be one of the valid ones; namespace declarations are allowed on
     * any element.
     */
    public static void checkAttributes(String typeOfTag, Enumeration names, String[] validAttributes)
            throws JspParseException {
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            if (name.startsWith("xmlns"))
                continue;
            boolean valid = false;
            for (int i = 0; i < validAttributes.length; i++) {
                if (validAttributes[i].equals(name)) {
                    valid = true;
                    break;
                }
            }
            if (!valid)
                throw new JspParseException("attribute " + name + " is not valid for " + typeOfTag);
        }
    }

    /**
     * Parses the whole page (the reader has read it with startsWith); then the tag library
     * validators see the page in its XML view.
     */
    public void parse() throws JspEngineException {
        if (reader.isJspDocument())
            xmlViewer = null;
        parse(null, null, false);
        flushCharData();

        if (xmlViewer != null) {
            for (Enumeration e = codeGen.libraries.elements(); e.hasMoreElements();)
                xmlViewer.addTagLibraryInfo((TagLibraryInfoImpl) e.nextElement());
            xmlViewer.validate();
        }
    }

    /**
     * Parses up to the string until (not consumed) or the end of the input.
     */
    public void parse(String until, boolean nested) throws JspEngineException {
        parse(until, null, nested);
    }

    /**
     * As parse(until, nested); when accept is not null, only the parsers of those classes are
     * tried (none for an empty array: the body is all template text).
     */
    public void parse(String until, Class[] accept, boolean nested) throws JspEngineException {
        Vector parsers = getParsers(accept);
        int count = parsers.size();

        while (reader.hasMoreInput()) {
            if (until != null && reader.matches(until))
                return;

            boolean accepted = false;
            for (int i = 0; i < count; i++) {
                Parser p = (Parser) parsers.elementAt(i);
                Mark m = reader.mark();
                if (p.accept(codeGen, reader, this, xmlViewer)) {
                    if (reader.mark().equals(m))
                        continue; // nothing consumed: let the text be read
                    accepted = true;
                    tmplStart = null;
                    break;
                }
            }

            if (!accepted) {
                if (tmplStart == null)
                    tmplStart = reader.mark();
                String s = nextContent();
                caw.write(s, 0, s.length());
                if (xmlViewer != null)
                    xmlViewer.appendText(s);
                tmplStop = reader.mark();
            }
        }
    }

    /**
     * Reads template text up to the next '<', at least one character.
     */
    private String nextContent() {
        StringBuffer sb = new StringBuffer();
        int ch = reader.nextChar();
        if (ch < 0)
            return "";
        sb.append((char) ch);
        while ((ch = reader.peekChar()) >= 0 && ch != '<')
            sb.append((char) reader.nextChar());
        return sb.toString();
    }

    private Vector getParsers(Class[] accept) {
        Vector all = getDefaultParsers();
        if (accept == null)
            return all;
        Vector result = new Vector();
        for (int i = 0; i < all.size(); i++) {
            for (int j = 0; j < accept.length; j++) {
                if (all.elementAt(i).getClass() == accept[j]) {
                    result.addElement(all.elementAt(i));
                    break;
                }
            }
        }
        return result;
    }

    private Vector getDefaultParsers() {
        if (defaultParsers != null)
            return defaultParsers;

        boolean isXml = reader.isJspDocument();
        Vector v = new Vector();
        v.addElement(new CommentParser());
        if (isXml) {
            v.addElement(new XmlPageDirectiveParser());
            v.addElement(new XmlIncludeDirectiveParser());
        } else {
            v.addElement(new QuoteEscapeParser());
            v.addElement(new DirectiveParser());
        }
        v.addElement(new DeclarationParser());
        v.addElement(new ExpressionParser());
        v.addElement(new ScriptletParser());
        v.addElement(new BeanParser());
        v.addElement(new SetPropertyParser());
        v.addElement(new GetPropertyParser());
        v.addElement(new IncludeParser());
        v.addElement(new ForwardParser());
        v.addElement(new TextParser());
        if (isXml) {
            v.addElement(new XmlCdataParser());
            v.addElement(new XmlRootEndParser());
        } else {
            v.addElement(new HtmlScriptParser());
            v.addElement(new HtmlCommentParser());
        }
        v.addElement(new CustomTagParser());
        defaultParsers = v;
        return v;
    }

    public void flushCharData() throws JspEngineException {
        flushCharData(tmplStart, tmplStop);
    }

    /**
     * Hands the collected template text to the code generator. In a JSP document text that is
     * only white space is dropped.
     */
    public void flushCharData(Mark start, Mark stop) throws JspEngineException {
        char[] array = caw.toCharArray();
        caw = new CharArrayWriter();
        tmplStart = null;
        if (array.length == 0)
            return;
        if (xmlViewer == null && isBlank(array))
            return;
        codeGen.handleCharData(start, stop, array);
    }

    private static boolean isBlank(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            if (!Character.isWhitespace(chars[i]))
                return false;
        }
        return true;
    }
}
