package jeus.servlet.jsp.compiler;

import java.io.CharArrayWriter;
import java.io.FileNotFoundException;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import jeus.servlet.jsp.JspEngineException;
import jeus.servlet.jsp.JspProperty;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5_4;

/**
 * Parses a JSP page or tag file. At each position the element parsers are tried in turn; text
 * that none of them accepts is collected as template data and handed to the code generator
 * when the next element starts (flushCharData).
 */
public class JspParser {

    private JspReader reader;
    private CodeGenerator codeGen;
    private JspXmlViewer xmlViewer;
    private JspProperty jspProperty;
    private boolean tagFile;
    private boolean webApp23;

    /**
     * True for a JSP document (XML syntax).
     */
    public boolean isXml;

    /**
     * Template text read since the last element.
     */
    CharArrayWriter caw = new CharArrayWriter();
    private Mark tmplStart;
    private Mark tmplStop;

    private boolean inHtmlScript;

    /**
     * The omit-xml-declaration choice of jsp:output: "true" to write the XML declaration,
     * "false" to omit it, null when jsp:output did not say.
     */
    private String xmlDeclaration;

    private Vector defaultParsers;

    private JspDocumentStartParser documentStartParser = new JspDocumentStartParser();

    /**
     * @param xmlViewer the XML view of a page in standard syntax; null for a JSP document
     * @param jspProperty the jsp-property-group settings of the page, or null
     */
    public JspParser(JspReader reader, CodeGenerator codeGen, JspXmlViewer xmlViewer,
            JspProperty jspProperty, boolean isXml, boolean isTagFile, boolean isWebApp23) {
        this.reader = reader;
        this.codeGen = codeGen;
        this.xmlViewer = isXml ? null : xmlViewer;
        this.jspProperty = jspProperty;
        this.isXml = isXml;
        this.tagFile = isTagFile;
        this.webApp23 = isWebApp23;
        reader.setJspDocument(isXml);
        codeGen.setJspParser(this);
    }

    public boolean isTagFile() {
        return tagFile;
    }

    public JspProperty getJspProperty() {
        return jspProperty;
    }

    public boolean isWebApp_2_3() {
        return webApp23;
    }

    public boolean isInHtmlScript() {
        return inHtmlScript;
    }

    public void setInHtmlScript(boolean inHtmlScript) {
        this.inHtmlScript = inHtmlScript;
    }

    public void setXmlDeclaration(String xmlDeclaration) {
        this.xmlDeclaration = xmlDeclaration;
    }

    public String getXmlDeclaration() {
        return xmlDeclaration;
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
     * Parses the whole source: the document start (XML declaration, jsp:root), the preludes of
     * the property group, the body and the codas; then the tag library validators see the page.
     */
    public void parse() throws JspEngineException {
        if (documentStartParser.accept(codeGen, reader, this, xmlViewer, null) && !isXml) {
            // a page in standard syntax that turns out to be a JSP document
            isXml = true;
            xmlViewer = null;
            reader.setJspDocument(true);
            defaultParsers = null;
        }

        if (jspProperty != null && !tagFile) {
            List preludes = jspProperty.getIncludePrelude();
            if (preludes != null) {
                // pushed in reverse order, so the first one is read first
                for (int i = preludes.size() - 1; i >= 0; i--)
                    include((String) preludes.get(i));
            }
        }

        parse(null, null, null, null, false);

        if (jspProperty != null && !tagFile) {
            List codas = jspProperty.getIncludeCoda();
            if (codas != null) {
                for (int i = 0; i < codas.size(); i++) {
                    include((String) codas.get(i));
                    parse(null, null, null, null, false);
                }
            }
        }
        flushCharData();

        if (isXml && !tagFile) {
            boolean declare = xmlDeclaration != null ? "true".equals(xmlDeclaration)
                    : !documentStartParser.jspRoot;
            if (declare && !codeGen.isXmlPrologGenerated()) {
                String prolog = "<?xml version=\"1.0\" encoding=\"" + responseCharset() + "\"?>\n";
                codeGen.handleCharData(prolog.toCharArray(), 0);
                codeGen.setXmlPrologGenerated(true);
            }
        }

        if (xmlViewer != null)
            xmlViewer.validate();
    }

    private String responseCharset() {
        String contentType = codeGen.getContentType();
        if (contentType != null) {
            int pos = contentType.indexOf("charset=");
            if (pos >= 0)
                return contentType.substring(pos + "charset=".length()).trim();
        }
        return "UTF-8";
    }

    private void include(String file) throws JspEngineException {
        try {
            reader.pushFile(file, false, codeGen.getPageEncoding());
        } catch (FileNotFoundException e) {
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(
                    JeusMessage_WebContainer5_4._5530, file));
        }
    }

    /**
     * Parses up to the string until (not consumed) or the end of the input.
     *
     * @param parentParser the parser of the enclosing element, handed to the element parsers
     * @param acceptSet when not null, the only parsers tried
     * @param notAcceptSet parsers taking the place of those of the same class: an invalidated
     *            one rejects its element with an error, any other drops the element's parser
     * @param nested whether this is the body of an element
     */
    public void parse(Parser parentParser, String until, Vector acceptSet, Vector notAcceptSet, boolean nested)
            throws JspEngineException {
        Vector parsers = getParsers(acceptSet, notAcceptSet);
        int count = parsers.size();

        while (reader.hasMoreInput()) {
            if (until != null && reader.matches(until))
                return;

            boolean accepted = false;
            for (int i = 0; i < count; i++) {
                Parser p = (Parser) parsers.elementAt(i);
                Mark m = reader.mark();
                if (p.accept(codeGen, reader, this, xmlViewer, parentParser)) {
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
     * Reads template text up to the next '<' or '$', at least one character. "\${" gives a
     * literal "${".
     */
    private String nextContent() {
        StringBuffer sb = new StringBuffer();
        int ch = reader.nextChar();
        if (ch < 0)
            return "";
        if (ch == '\\' && !isELIgnored() && reader.matches("${")) {
            reader.advance(2);
            sb.append("${");
        } else {
            sb.append((char) ch);
        }
        while (true) {
            ch = reader.peekChar();
            if (ch < 0 || ch == '<' || ch == '$')
                break;
            if (ch == '\\' && !isELIgnored()) {
                reader.nextChar();
                if (reader.matches("${")) {
                    reader.advance(2);
                    sb.append("${");
                } else {
                    sb.append('\\');
                }
                continue;
            }
            sb.append((char) reader.nextChar());
        }
        return sb.toString();
    }

    private boolean isELIgnored() {
        if (codeGen.isELIgnored != null)
            return codeGen.isELIgnored.equalsIgnoreCase("true");
        return webApp23 || (jspProperty != null && jspProperty.isElIgnored());
    }

    private Vector getParsers(Vector acceptSet, Vector notAcceptSet) {
        Vector base = acceptSet != null ? acceptSet : getDefaultParsers();
        if (notAcceptSet == null || notAcceptSet.size() == 0)
            return base;

        Vector result = new Vector();
        for (int i = 0; i < base.size(); i++) {
            Parser p = (Parser) base.elementAt(i);
            Parser replacement = null;
            for (int j = 0; j < notAcceptSet.size(); j++) {
                Parser n = (Parser) notAcceptSet.elementAt(j);
                if (n.getClass() == p.getClass()) {
                    replacement = n;
                    break;
                }
            }
            if (replacement == null)
                result.addElement(p);
            else if (replacement.isInvalidated)
                result.addElement(replacement);
        }
        return result;
    }

    private Vector getDefaultParsers() {
        if (defaultParsers != null)
            return defaultParsers;

        boolean noScript = jspProperty != null && jspProperty.isScriptingInvalid();
        Vector v = new Vector();
        v.addElement(new CommentParser());
        if (isXml) {
            v.addElement(new XmlPageDirectiveParser(tagFile));
            v.addElement(new XmlIncludeDirectiveParser());
            v.addElement(new XmlTagDirectiveParser(!tagFile));
            if (tagFile) {
                v.addElement(new XmlAttributeDirectiveParser());
                v.addElement(new XmlVariableDirectiveParser());
            }
        } else {
            v.addElement(new QuoteEscapeParser());
            v.addElement(tagFile ? (Parser) new TagFileDirectiveParser() : new DirectiveParser());
        }
        v.addElement(new DeclarationParser(noScript));
        v.addElement(new ExpressionParser(noScript));
        v.addElement(new ScriptletParser(noScript));
        v.addElement(new ExpressionEvaluatorParser());
        v.addElement(new BeanParser());
        v.addElement(new SetPropertyParser());
        v.addElement(new GetPropertyParser());
        v.addElement(new IncludeParser());
        v.addElement(new ForwardParser());
        v.addElement(new PluginParser());
        v.addElement(new ParamParser());
        v.addElement(new FallbackParser());
        v.addElement(new JspparamsParser());
        v.addElement(new JspattributeParser(true));
        v.addElement(new ElementParser());
        v.addElement(new TextParser());
        v.addElement(new InvokeParser());
        v.addElement(new DoBodyParser());
        if (isXml) {
            v.addElement(new JspOutputParser());
            v.addElement(new XmlCdataParser());
            v.addElement(new XmlRootEndParser());
            v.addElement(new JspRootParser(true));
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
     * With trim set, text that is only white space is dropped.
     */
    public void flushCharData(boolean trim) throws JspEngineException {
        if (trim && isBlank(caw.toCharArray())) {
            caw = new CharArrayWriter();
            return;
        }
        flushCharData();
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
        if (isXml && isBlank(array))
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
