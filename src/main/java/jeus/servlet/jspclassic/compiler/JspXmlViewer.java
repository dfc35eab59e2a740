/*
 * Builds an XML view of a JSP page as a jsp:root document, piece by piece, as the parser reports
 * each part of the page. Attributes for the root start tag build up in rootAttribute, and body
 * markup builds up in sbuf. Template text goes into a jsp:text CDATA section that appendText opens
 * when needed and textEnd closes. Every other add method calls textEnd first, so no element lands
 * inside an open text section. getPageData joins the prolog, root tag, attributes and body, and
 * validate hands that document to each registered tag library.
 */
package jeus.servlet.jspclassic.compiler;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.jsp.tagext.PageData;

import jeus.servlet.jsp.JspEngineException;
import jeus.servlet.util.ErrorLogger;

public class JspXmlViewer {
    private static final String JSP_NAMESPACE = "http://java.sun.com/JSP/Page";
    private static final String JSP_VERSION = "2.0";
    /**
     * Body markup that goes between the jsp:root start and end tags, in the order the add methods
     * were called.
     */
    private StringBuffer sbuf;
    /**
     * Attribute text spliced into the jsp:root start tag, one name="value" pair per line.
     */
    private StringBuffer rootAttribute;
    /**
     * True while sbuf ends inside an open <jsp:text><![CDATA[ section that textEnd still has to
     * close.
     */
    private boolean textStarted;
    /**
     * TagLibraryInfoImpl objects added by addTagLibraryInfo and read by validate.
     */
    private Vector tagLibraries;

    public JspXmlViewer() {
        tagLibraries = new Vector();

        sbuf = new StringBuffer();
        rootAttribute = new StringBuffer();
        // version and xmlns:jsp are the first two root attributes; taglib namespaces are appended
        // after them in the order the directives arrive.
        addRootAttribute("version", JSP_VERSION);
        addRootAttribute("xmlns:jsp", JSP_NAMESPACE);
        textStarted = false;
    }

    /**
     * The value is appended as given, with no escaping of quotes or markup characters.
     */
    private void addRootAttribute(String name, String value) {
        rootAttribute.append("  ");
        rootAttribute.append(name);
        rootAttribute.append("=\"");
        rootAttribute.append(value);
        rootAttribute.append("\"\n");
    }

    private void addAttribute(String name, String value) {
        sbuf.append(" ");
        sbuf.append(name);
        sbuf.append("=\"");
        sbuf.append(value);
        sbuf.append("\"\n");
    }

    /**
     * Consecutive calls share one CDATA section: appendText('a') then appendText("bc") gives
     * <jsp:text><![CDATA[abc until textEnd closes it.
     */
    public void appendText(char ch) {
        if (!textStarted) {
            textStarted = true;
            sbuf.append("<jsp:text><![CDATA[");
        }
        sbuf.append(ch);
    }

    public void appendText(String str) {
        if (!textStarted) {
            textStarted = true;
            sbuf.append("<jsp:text><![CDATA[");
        }
        sbuf.append(str);
    }

    /**
     * Does nothing when no section is open, so each add method can call it unconditionally before
     * writing its own markup.
     */
    public void textEnd() {
        if (textStarted) {
            sbuf.append("]]></jsp:text>\n");
            textStarted = false;
        }
    }

    /**
     * attrs maps each attribute name to a Vector of String values.
     */
    public void addDirective(String directive, Hashtable attrs) {
        textEnd();
        // A taglib directive writes no body markup; it only adds xmlns:prefix="uri" to the root
        // tag, using just the first uri and first prefix, and adds nothing if either is missing.
        if (directive.equals("taglib")) {
            Vector uris = (Vector) attrs.get("uri");
            Vector prefixes = (Vector) attrs.get("prefix");
            String uri;
            String prefix;

            if (uris != null && prefixes != null) {
                uri = (String) uris.elementAt(0);
                prefix = (String) prefixes.elementAt(0);
            } else {
                uri = null;
                prefix = null;
            }
            if (uris != null && prefixes != null) {
                addRootAttribute("xmlns:" + prefix, uri);
            }
        } else if (directive.equals("page")) {
            // Directives other than page and taglib, include among them, produce no output.
            addPageDirective(attrs);
        } else if (directive.equals("include")) {

        }
    }

    /**
     * Emits one jsp:directive.page element in which a key with several values repeats as several
     * attributes. Attributes follow Hashtable enumeration order, not source order, and an empty
     * table emits nothing.
     */
    private void addPageDirective(Hashtable attrs) {
        if (attrs.size() > 0) {
            sbuf.append("<jsp:directive.page\n");
            Enumeration enumeration = attrs.keys();
            while (enumeration.hasMoreElements()) {
                String attr = (String) enumeration.nextElement();
                Vector values = (Vector) attrs.get(attr);

                if (values != null) {
                    int size = values.size();
                    String value;
                    for (int i = 0; i < size; i++) {
                        value = (String) values.elementAt(i);
                        if (attr != null && value != null) {
                            addAttribute(attr, value);
                        }
                    }
                }
            }
            sbuf.append("/>\n");
        }
    }

    /**
     * Include and forward actions are copied verbatim as the reader's characters between the two
     * marks.
     */
    public void addInclude(JspReader reader, Mark start, Mark stop) {
        textEnd();
        sbuf.append(reader.getChars(start, stop));
    }

    public void addForward(JspReader reader, Mark start, Mark stop) {
        textEnd();
        sbuf.append(reader.getChars(start, stop));
    }

    /**
     * The declaration goes inside CDATA, so code characters such as < and & are written without
     * escaping.
     */
    public void addDeclaration(JspReader reader, Mark start, Mark stop) {
        textEnd();
        sbuf.append("<jsp:declaration> <![CDATA[ ");
        sbuf.append(reader.getChars(start, stop));
        sbuf.append(" ]]> </jsp:declaration>\n");
    }

    /**
     * Expressions are not wrapped in CDATA, so & and < are escaped instead; "a<b && c" becomes
     * "a&lt;b &amp;&amp; c". An empty or null span leaves an empty element with no newline.
     */
    public void addExpression(JspReader reader, Mark start, Mark stop) {
        textEnd();
        sbuf.append("<jsp:expression> ");

        char[] tag = reader.getChars(start, stop);
        if (tag != null && tag.length > 0) {
            // "&&" (2 chars) expands to "&amp;&amp;" (10 chars)
            char[] newtag = new char[tag.length * 5];
            // count is the number of filled slots in newtag, and only that prefix is appended.
            int count = 0;

            // "&&" pairs are escaped together; a lone '&' and '<' are escaped individually.
            for (int i = 0; i < tag.length; i++) {
                if (tag[i] == '&' && i + 1 < tag.length && tag[i + 1] == '&') {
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
                    // Skips the second '&', which has already been written.
                    i++;
                } else if (tag[i] == '&') {
                    newtag[count++] = '&';
                    newtag[count++] = 'a';
                    newtag[count++] = 'm';
                    newtag[count++] = 'p';
                    newtag[count++] = ';';
                } else if (tag[i] == '<') {
                    newtag[count++] = '&';
                    newtag[count++] = 'l';
                    newtag[count++] = 't';
                    newtag[count++] = ';';
                } else {
                    newtag[count++] = tag[i];
                }
            }
            sbuf.append(newtag, 0, count);
            sbuf.append("\n");
        }
        sbuf.append(" </jsp:expression>\n");
    }

    /**
     * Like declarations, scriptlet code is kept raw inside CDATA.
     */
    public void addScriptlet(JspReader reader, Mark start, Mark stop) {
        textEnd();
        sbuf.append("<jsp:scriptlet> <![CDATA[ ");
        sbuf.append(reader.getChars(start, stop));
        sbuf.append(" ]]> </jsp:scriptlet>\n");
    }

    /**
     * Bean, getProperty, setProperty and plugin actions are copied raw, each followed by a
     * newline.
     */
    public void addBean(JspReader reader, Mark start, Mark stop) {
        textEnd();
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

    /**
     * The "<" of "<%=" and the ">" of "%>" are dropped, and a quote toggles whether we are inside
     * an attribute value. Inside a value, '<' and '>' become "&lt;" and "&gt;" (4 chars each),
     * which stays within the 5-per-char buffer.
     */
    public void addCustomTag(JspReader reader, Mark start, Mark stop) {
        textEnd();

        char[] tag = reader.getChars(start, stop);
        if (tag != null && tag.length > 0) {
            // "&&" (2 chars) expands to "&amp;&amp;" (10 chars)
            char[] newtag = new char[tag.length * 5];
            int count = 0;
            // Flips at each '"', so it is true between an opening quote and its matching closing
            // quote.
            boolean attribute_setting = false;

            for (int i = 0; i < tag.length; i++) {
                // avoid tag tokens
                if (tag[i] == '<' && i + 2 < tag.length && tag[i + 1] == '%' && tag[i + 2] == '=') {
                    // skip the "<" of "<%="
                } else if (tag[i] == '>' && i > 0 && tag[i - 1] == '%') {
                    // skip the ">" of "%>"
                } else {
                    // check XML attribute setting or not
                    if (tag[i] == '"') {
                        if (attribute_setting) {
                            attribute_setting = false;
                        } else {
                            attribute_setting = true;
                        }
                    }
                    // A closing quote directly followed by another character gets a space inserted
                    // after it: a="1"b="2" becomes a="1" b="2".
                    if (!attribute_setting && tag[i] == '"' && tag[i + 1] != ' ') {
                        newtag[count++] = '"';
                        newtag[count++] = ' ';
                    } else if (tag[i] == '&' && tag[i + 1] == '&') {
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
                    } else if (attribute_setting && tag[i] == '<') {
                        newtag[count++] = '&';
                        newtag[count++] = 'l';
                        newtag[count++] = 't';
                        newtag[count++] = ';';
                    } else if (attribute_setting && tag[i] == '>') {
                        newtag[count++] = '&';
                        newtag[count++] = 'g';
                        newtag[count++] = 't';
                        newtag[count++] = ';';
                    } else {
                        newtag[count++] = tag[i];
                    }
                }
            }
            sbuf.append(newtag, 0, count);
            sbuf.append("\n");
        }
    }

    /**
     * The closing-tag text comes from the caller and is written as is.
     */
    public void addCustomTagEnd(String tagEnd) {
        textEnd();
        sbuf.append(tagEnd);
        sbuf.append("\n");
    }

    public void addPlugin(JspReader reader, Mark start, Mark stop) {
        textEnd();
        sbuf.append(reader.getChars(start, stop));
        sbuf.append("\n");
    }

    /**
     * Unlike appendText, this writes a separate jsp:text element without CDATA, padded with
     * spaces.
     */
    public void addText(JspReader reader, Mark start, Mark stop) {
        textEnd();
        sbuf.append("<jsp:text> ");
        sbuf.append(reader.getChars(start, stop));
        sbuf.append(" </jsp:text>\n");
    }

    /**
     * Holds the last document built by getPageData.
     */
    public String tmpstr = "";

    /**
     * textEnd must run before sbuf is copied so that an open text section is closed inside the
     * root element. Neither buffer is cleared, so each call rebuilds the whole document, including
     * anything added since the last call.
     */
    private PageData getPageData() {
        StringBuffer buff = new StringBuffer();

        buff.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
        buff.append("<jsp:root\n");
        buff.append(rootAttribute.toString());
        buff.append(">\n");

        textEnd();

        buff.append(sbuf.toString());
        buff.append("</jsp:root>");
        String outstr = buff.toString();
        tmpstr = outstr;

        outstr.getBytes();
        if (ErrorLogger.TEST_MODE) {
        }

        PageData pageData = new PageDataImpl(outstr);

        return pageData;
    }

    /**
     * Libraries registered here are validated later by validate, in the order they were added.
     */
    void addTagLibraryInfo(TagLibraryInfoImpl tli) {
        tagLibraries.add(tli);
    }

    /**
     * With no libraries it returns without building the document; otherwise getPageData runs again
     * for each library.
     */
    public void validate() throws JspEngineException {
        if (tagLibraries.size() <= 0)
            return;

        Enumeration enumeration = tagLibraries.elements();
        while (enumeration.hasMoreElements()) {
            TagLibraryInfoImpl tli = (TagLibraryInfoImpl) enumeration.nextElement();
            tli.validate(getPageData());
        }
    }
}
/* end of JspXmlViewer.java */
