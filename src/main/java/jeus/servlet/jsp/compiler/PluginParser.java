/*
 * Parses a jsp:plugin element and generates the servlet code that prints the plug-in markup.
 * accept reads the start tag's attributes and requires type and code. It then takes either the
 * empty form or a body, where jsp:attribute elements may set height and width and the body parser
 * attaches child generators. The resulting PluginGenerator is registered for the service phase
 * and, in standard syntax, the element's span is added to the XML view. At generation time it
 * emits println statements for an OBJECT with PARAMs, then a COMMENT holding an EMBED, with
 * jsp:params children written in two phases and jsp:fallback children inside NOEMBED.
 */
package jeus.servlet.jsp.compiler;

import java.util.Enumeration;
import java.util.Hashtable;

import jeus.servlet.jsp.JspEngine;
import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5_4;

/**
 * Parser for jsp:plugin. The element becomes the OBJECT/EMBED markup that starts the Java
 * plug-in in the browser; its jsp:params give PARAM elements (and EMBED attributes) and its
 * jsp:fallback the text shown when the plug-in cannot start.
 */
final class PluginParser extends Parser {
    private static final String OPEN_PLUGIN = "<jsp:plugin";
    private static final String END_OPEN_PLUGIN = ">";
    private static final String CLOSE_PLUGIN_EMPTY = "/>";

    /**
     * Default codebase of the OBJECT when no iepluginurl is given; DEFAULT_NS_PLUGIN_URL is
     * likewise the pluginspage of the EMBED when nspluginurl is absent.
     */
    private static final String DEFAULT_IE_PLUGIN_URL =
            "http://java.sun.com/products/plugin/1.2.2/jinstall-1_2_2-win.cab#Version=1,2,2,0";
    private static final String DEFAULT_NS_PLUGIN_URL = "http://java.sun.com/products/plugin/";

    /**
     * Names checked by JspParser.checkAttributes against the start tag's attributes.
     */
    private static final String[] validAttributes = { "type", "code", "codebase", "name", "archive",
            "align", "height", "width", "hspace", "vspace", "jreversion", "nspluginurl", "iepluginurl",
            "title", "mayscript" };

    public PluginParser() {
    }

    public PluginParser(boolean _isInvalidated) {
        super(_isInvalidated);
    }

    public boolean accept(CodeGenerator codeGen, JspReader reader, JspParser parser,
            JspXmlViewer xmlViewer, Parser parentParser) throws JspEngineException {
        if (!reader.matches(OPEN_PLUGIN))
            return false;
        // A parser built with isInvalidated true still recognises the element but rejects it,
        // reporting at the current position.
        if (isInvalidated) {
            throw new JspParseException(reader.mark(),
                    ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5681, OPEN_PLUGIN + ">"));
        }
        // JSP documents are parsed without a viewer, so a null viewer selects the "%= ... %"
        // expression syntax and skips the XML-view entry.
        boolean isJspDocument = xmlViewer == null;

        // Pending template text is flushed first so it is emitted ahead of the plug-in output; the
        // flush at the end does the same for text that follows.
        parser.flushCharData();
        // Taken before advancing, so errors and the XML-view span start at "<jsp:plugin".
        Mark start = reader.mark();
        reader.advance(OPEN_PLUGIN.length());
        Hashtable attrs = reader.parseTagAttributes();
        JspParser.checkAttributes("plugin", attrs.keys(), validAttributes);
        // Checked before any jsp:attribute is read, so type and code must be plain attributes.
        if (attrs.get("type") == null || attrs.get("code") == null)
            throw new JspParseException(start, "jsp:plugin needs the type and the code attributes");
        reader.skipSpaces();

        // Created before the body is parsed so that body elements can be attached to it as
        // children.
        PluginGenerator gen = new PluginGenerator(attrs, start, isJspDocument, codeGen);
        // Empty form: no jsp:attribute or body can follow, and stop lies just after "/>".
        if (reader.matches(CLOSE_PLUGIN_EMPTY)) {
            reader.advance(CLOSE_PLUGIN_EMPTY.length());
            gen.stop = reader.mark();
        } else {
            if (!reader.matches(END_OPEN_PLUGIN)) {
                throw new JspParseException(reader.mark(),
                        ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571, OPEN_PLUGIN + ">"));
            }
            reader.advance(END_OPEN_PLUGIN.length());
            reader.skipSpaces();

            // height and width may also be given by jsp:attribute elements
            Attribute jspAttribute;
            int count = 0;
            // Reads consecutive jsp:attribute elements until parse returns null; put replaces a
            // plain attribute of the same name, so value() later sees the JspAttribute.
            while ((jspAttribute = JspattributeParser.parse(xmlViewer, reader, parser, codeGen, this,
                    new PluginJspAttributeInfo())) != null) {
                attrs.put(jspAttribute.attributeName, jspAttribute);
                count++;
            }
            // The last argument is true when at least one jsp:attribute was read.
            JspbodyParser.parse(this, xmlViewer, reader, parser, codeGen, gen, "jsp:plugin", null, null,
                    count > 0);
            // With start, this bounds the span given to the XML viewer.
            gen.stop = reader.mark();
        }

        codeGen.addGenerator(gen, "ServiceMethodPhase");
        if (!isJspDocument)
            xmlViewer.addPlugin(reader, start, gen.stop);
        parser.flushCharData();
        return true;
    }

    /**
     * Only height and width take request-time expressions; scripting is allowed for every name and
     * none is a fragment.
     */
    private static class PluginJspAttributeInfo implements JspattributeParser.JspAttributeInfo {
        public boolean isRTExprAttribute(String attrName) {
            return "height".equals(attrName) || "width".equals(attrName);
        }

        public boolean isEnableScript(String attrName) {
            return true;
        }

        public boolean isJspFragment(String attrName) {
            return false;
        }
    }

    class PluginGenerator extends Generator {
        private Hashtable attrs;
        private boolean isJspDocument;
        private String ieClassId;
        private CodeGenerator codeGen;

        PluginGenerator(Hashtable attrs, Mark start, boolean isJspDocument, CodeGenerator codeGen) {
            this.attrs = attrs;
            this.codeGen = codeGen;
            this.start = start;
            this.isJspDocument = isJspDocument;
        }

        /**
         * A null class id from the configuration makes generate fall back to its built-in classid.
         */
        public void init(JspEngine engine) {
            ieClassId = engine.getJspConfig().ieClassId();
        }

        /**
         * The value as it goes inside a generated string literal: an expression is spliced in
         * by closing and reopening the literal.
         */
        private String value(ServletWriter out, String name) throws JspEngineException {
            // Returns text for the inside of a generated string literal: a jsp:attribute writes
            // its own code to out first and is referenced by its variable, an expression closes
            // and reopens the literal, and plain text is escaped. For example "<%= w %>" gives
            // "\"+( w )+\"", while a"b gives a\"b.
            Object v = attrs.get(name);
            if (v == null)
                return null;
            if (v instanceof StringAttribute)
                v = ((StringAttribute) v).getAttributeValue();
            if (v instanceof JspAttribute) {
                JspAttribute ja = (JspAttribute) v;
                ja.generate(out, codeGen, CodeGenerator.DEFAULT_TAG_CONTENT_NAME, null);
                return "\"+" + ja.variableName + "+\"";
            }
            String s = (String) v;
            if (JspUtil.isExpression(s, isJspDocument))
                return "\"+(" + JspUtil.getExpr(s, isJspDocument) + ")+\"";
            return JspUtil.escape(s);
        }

        /**
         * Appends ` htmlName=\"v\"` in source form, so width "100" prints as width="100"; absent
         * attributes add nothing.
         */
        private void attribute(StringBuffer sb, ServletWriter out, String htmlName, String name)
                throws JspEngineException {
            String v = value(out, name);
            if (v != null)
                sb.append(' ').append(htmlName).append("=\\\"").append(v).append("\\\"");
        }

        public boolean generate(ServletWriter out, String phase) throws JspEngineException {
            String type = value(out, "type");
            String jre = value(out, "jreversion");
            if (jre == null)
                jre = "1.2";
            // type "bean" with no jreversion gives "application/x-java-bean;version=1.2"; any
            // other type gives an applet MIME type.
            String mimeType = "application/x-java-" + ("bean".equals(type) ? "bean" : "applet") + ";version=" + jre;
            String classId = ieClassId != null ? ieClassId : "clsid:8AD9C840-044E-11D1-B3E9-00805F499D93";
            String iePluginUrl = value(out, "iepluginurl");
            String nsPluginUrl = value(out, "nspluginurl");

            // Built once and shared by OBJECT and EMBED, so the code for a jsp:attribute on width
            // or height is generated only once.
            StringBuffer common = new StringBuffer();
            attribute(common, out, "name", "name");
            attribute(common, out, "width", "width");
            attribute(common, out, "height", "height");
            attribute(common, out, "hspace", "hspace");
            attribute(common, out, "vspace", "vspace");
            attribute(common, out, "align", "align");
            attribute(common, out, "title", "title");

            out.println("out.println(\"<OBJECT classid=\\\"" + classId + "\\\"" + common
                    + " codebase=\\\"" + (iePluginUrl != null ? iePluginUrl : DEFAULT_IE_PLUGIN_URL) + "\\\">\");");
            out.println("out.println(\"<PARAM name=\\\"java_code\\\" value=\\\"" + value(out, "code") + "\\\">\");");
            if (attrs.get("codebase") != null)
                out.println("out.println(\"<PARAM name=\\\"java_codebase\\\" value=\\\"" + value(out, "codebase") + "\\\">\");");
            if (attrs.get("archive") != null)
                out.println("out.println(\"<PARAM name=\\\"java_archive\\\" value=\\\"" + value(out, "archive") + "\\\">\");");
            out.println("out.println(\"<PARAM name=\\\"type\\\" value=\\\"" + mimeType + "\\\">\");");
            // Phase 1 lets jsp:params children write their PARAM statements inside the OBJECT.
            generateChildren(out, "PluginGenPhase1", false);

            out.println("out.println(\"<COMMENT>\");");
            StringBuffer embed = new StringBuffer("out.print(\"<EMBED type=\\\"" + mimeType + "\\\"");
            embed.append(common);
            embed.append(" pluginspage=\\\"").append(nsPluginUrl != null ? nsPluginUrl : DEFAULT_NS_PLUGIN_URL).append("\\\"");
            embed.append(" java_code=\\\"").append(value(out, "code")).append("\\\"");
            if (attrs.get("codebase") != null)
                embed.append(" java_codebase=\\\"").append(value(out, "codebase")).append("\\\"");
            if (attrs.get("archive") != null)
                embed.append(" java_archive=\\\"").append(value(out, "archive")).append("\\\"");
            // The EMBED tag stays one open out.print literal: indentation, the opening part, then
            // phase-2 params adding attribute text to the same line, and finally ">\");" without
            // indentation. Children in phase 2 must therefore write only text that fits inside
            // that literal.
            embed.append(' ');
            out.indent();
            out.print(embed.toString());
            generateChildren(out, "PluginGenPhase2", false);
            out.printlnNoIndent(">\");");
            out.println("out.println(\"<NOEMBED>\");");
            // Fallback children run in the service phase, so their output lands inside NOEMBED.
            generateChildren(out, "ServiceMethodPhase", true);
            out.println("out.println(\"</NOEMBED></EMBED>\");");
            out.println("out.println(\"</COMMENT>\");");
            out.println("out.println(\"</OBJECT>\");");
            return true;
        }

        /**
         * The jsp:params children in the two plug-in phases, the jsp:fallback children in the
         * service phase; the white space between them is dropped.
         */
        private void generateChildren(ServletWriter out, String phase, boolean fallback)
                throws JspEngineException {
            // Selection is by generator type alone; children of any other kind, such as white
            // space, are never generated.
            for (Enumeration e = children.elements(); e.hasMoreElements();) {
                Generator gen = (Generator) e.nextElement();
                boolean isFallback = gen instanceof FallbackParser.FallbackGenerator;
                boolean isParams = gen instanceof JspparamsParser.JspparamsGenerator;
                if (fallback ? isFallback : isParams)
                    gen.generate(out, phase);
            }
        }
    }
}
