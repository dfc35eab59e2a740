/*
 * Parses a <jsp:param> element and turns it into a ParamGenerator whose output depends on the
 * enclosing element. process takes the name and value from tag attributes, or, when the tag has a
 * body, from nested elements read by JspattributeParser. It checks J2EE restrictions on the name
 * and registers the generator for the service-method phase. At generation time the generator
 * dispatches on its parent generator. Include and forward get a Java string-concatenation fragment
 * of the form " + key= + value", optionally URL-encoded. Plugin gets PARAM tag statements or
 * name="value" pairs, depending on the phase.
 */
package jeus.servlet.jsp.compiler;

import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Vector;

import jeus.servlet.jsp.JspEngineException;
import jeus.servlet.property.PropertyUtil;
import jeus.servlet.property.WebProperties;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5_4;

final class ParamParser extends Parser {
    static final String PARAM_START = "<jsp:param";
    private static final String PARAM_START_END = ">";
    private static final String PARAM_END = "</jsp:param>";
    private static final String PARAM_END_SELF = "/>";

    /**
     * A shared list holding a single ParamParser. JspparamsParser uses it as the parser set, so
     * that only <jsp:param> children are accepted.
     */
    public static final Vector ACCEPT_JSPPARAM;

    static {
        ACCEPT_JSPPARAM = new Vector();
        ACCEPT_JSPPARAM.add(new ParamParser());
    }

    public ParamParser() {
    }

    public ParamParser(boolean _isInvalidated) {
        super(_isInvalidated);
    }


    public static boolean match(JspReader reader) {
        // "<jsp:params>" also starts with "<jsp:param", so it is excluded explicitly. For example,
        // input "<jsp:params>" passes the first test but returns false without consuming anything.
        if (!reader.matches(PARAM_START) || reader.matches(JspparamsParser.JSPPARAMS_START)) {
            return false;
        }

        reader.advance(PARAM_START.length());
        return true;
    }


    public boolean accept(CodeGenerator codeGen, JspReader reader, JspParser parser, JspXmlViewer xmlViewer, Parser parentParser) throws JspEngineException {
        if (!match(reader)) {
            return false;
        }

        // The error is reported just after "<jsp:param", which match has already consumed.
        if (isInvalidated) {
            throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5681, "<jsp:param>"));
        }

        process(xmlViewer, reader, parser, codeGen, parentParser);

        return true;
    }

    private void process(JspXmlViewer xmlViewer, JspReader reader, JspParser parser, CodeGenerator codeGen, Parser _parentParser) throws JspEngineException {
        Mark fallBackStart;
        Hashtable attrs;
        String name;
        String value;
        boolean bodyExist = false;
        Attribute attr;
        JspattributeParser.JspAttributeInfo rtmap;
        String result[] = new String[2];

        reader.skipSpaces();
        fallBackStart = reader.mark();

        // result will have name of name-value pair
        result[0] = null;
        // result will have value of name-value pair
        result[1] = null;

        reader.reset(fallBackStart);

        reader.skipSpaces();

        // A <jsp:param> is allowed only when the calling parser handles <jsp:params>,
        // <jsp:include> or <jsp:forward>; any other parent is a parse error.
        if (!(_parentParser instanceof JspparamsParser) && !(_parentParser instanceof IncludeParser) && !(_parentParser instanceof ForwardParser)) {
            throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5679));
        }

        // Include and Forward need only "name" and "value" attributes.
        attrs = reader.parseTagAttributes();

        reader.skipSpaces();

        // "/>" means no body, while ">" means a body is expected, closed by "</jsp:param>". If
        // neither follows, bodyExist stays false.
        if (reader.matches(PARAM_END_SELF)) {
            reader.advance(PARAM_END_SELF.length());

            bodyExist = false;
        } else if (reader.matches(PARAM_START_END)) {
            reader.advance(PARAM_START_END.length());

            bodyExist = true;
        }

        name = (String) attrs.get("name");
        value = (String) attrs.get("value");

        // This info marks no attribute as a runtime expression or a fragment, and enables
        // scripting for every attribute name.
        rtmap = new JspParamJspAttributeInfo();

        // In case of 'name' is not defined as a xml attribute and followed by a content.
        if (name == null) {
            // A self-closing tag without a name attribute is an error, because the name could only
            // come from a body.
            if (!bodyExist) {
                throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5593));
            }

            // If there are blanks(whitespaces) in between '<jsp:param>' and 'name' value, skip it.
            reader.skipSpaces();

            // The nested element read here is taken as the name, whatever comes next in the body.
            // Its value is cast to StringAttribute.
            attr = JspattributeParser.parse(xmlViewer, reader, parser, codeGen, this, rtmap);
            if (attr != null) {
                name = ((StringAttribute) attr).getAttributeValue();
            }
            if (name == null) {
                throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5593));
            }
        }

        // In case of 'value' is not defined as a xml attribute and followed by a content.
        if (value == null) {
            // The same rule applies to value: without a value attribute, a body must supply it,
            // from the next nested element after the one used for the name, if any.
            if (!bodyExist) {
                throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5594));
            }

            reader.skipSpaces();

            attr = JspattributeParser.parse(xmlViewer, reader, parser, codeGen, this, rtmap);
            if (attr != null) {
                value = ((StringAttribute) attr).getAttributeValue();
            }
            if (value == null) {
                throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5594));
            }
        }

        WebProperties props = PropertyUtil.getContextProperties();

        // With J2EE compatibility on, a name containing EL is rejected, unless checkEL reports EL
        // as ignored for this page.
        if (props.J2EE_COMPATIBLE.value && ExpressionEvaluatorParser.checkEL(name, codeGen.isELIgnored)) {            // EL expression can not be used under a <jsp:param>'s name attribute
            throw new JspParseException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5400));
        }

        // Also under J2EE compatibility, a name written as a scripting expression is rejected.
        if (props.J2EE_COMPATIBLE.value && JspUtil.isExpression(name, reader.isJspDocument())) {            // Scripting expression can not be used under a <jsp:param>'s name attribute
            throw new JspParseException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5401));
        }


        result[0] = name;
        result[1] = value;

        reader.skipSpaces();
        // This will be removed when codegen phase
        parser.flushCharData();

        // When a body was opened, only spaces may precede "</jsp:param>". The generator is added
        // only after that closing tag is consumed; otherwise parsing fails.
        if (bodyExist) {
            if (reader.matches(PARAM_END)) {
                reader.advance(PARAM_END.length());

                // xmlViewer == null is what is passed as the generator's isJspDocument flag.
                codeGen.addGenerator(new ParamGenerator(result[0], result[1], xmlViewer == null, codeGen.isELIgnored), "ServiceMethodPhase");
            } else {
                throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571, "<jsp:param>"));
            }

        } else {
            codeGen.addGenerator(new ParamGenerator(result[0], result[1], xmlViewer == null, codeGen.isELIgnored), "ServiceMethodPhase");
        }

    }

    /**
     * Tells JspattributeParser that <jsp:param> body attributes are plain strings with scripting
     * allowed.
     */
    private class JspParamJspAttributeInfo implements JspattributeParser.JspAttributeInfo {
        public boolean isRTExprAttribute(String attrname) {
            return false;
        }

        public boolean isEnableScript(String attrname) {
            return true;
        }

        public boolean isJspFragment(String attrname) {
            return false;
        }
    }


    /**
     * Holds the name and value resolved at parse time and chooses its output from the type of its
     * parent generator.
     */
    class ParamGenerator extends Generator {
        private String name;
        private String value;
        boolean isJspDocument = false;
        private String elIgnore;

        ParamGenerator(String name, String value, boolean isJspDocument, String elIgnore) {
            this.name = name;
            this.value = value;
            this.isJspDocument = isJspDocument;
            this.elIgnore = elIgnore;
        }

        public boolean generate(ServletWriter out, String phase) throws JspEngineException {
            if (this.parent instanceof IncludeParser.IncludeGenerator) {
                return generateInclude(out, phase);
            } else if (this.parent instanceof ForwardParser.ForwardGenerator) {
                return generateForward(out, phase);
            } else if (this.parent instanceof JspparamsParser.JspparamsGenerator) {
                return generatePlugin(out, phase);
            } else {
                // A parent of any other type fails with the same message as the parse-time parent
                // check.
                throw new JspParseException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5679));
            }
        }

        /**
         * <code><jsp:param></code> in <code><jsp:include></code> tag
         */
        private boolean generateInclude(ServletWriter out, String phase) throws JspEngineException {
            return generateDispatch(out, phase);
        }


        /**
         * <code><jsp:param></code> in <code><jsp:forward></code> tag
         */
        private boolean generateForward(ServletWriter out, String phase) throws JspEngineException {
            return generateDispatch(out, phase);
        }

        private boolean generateDispatch(ServletWriter out, String phase) throws JspEngineException {
            String key = null;

            WebProperties props = PropertyUtil.getContextProperties();

            // The key takes one of three forms: a scripting expression, EL, or a literal. With
            // encoding off, literal name "q" gives "q=" as a quoted Java string. With encoding on,
            // expression and EL keys are wrapped as URLEncoder.encode("" + (expr)), where the ""
            // forces String conversion at request time.
            if (JspUtil.isExpression(name, isJspDocument)) {
                if (props.URL_ENCODE_JSP_PARAM.value) {
                    key = "java.net.URLEncoder.encode(\"\" + (" +
                            JspUtil.getExpr(name, isJspDocument) +
                            ")) + \"=\"";
                } else {
                    key = "(" + JspUtil.getExpr(name, isJspDocument) + ") + \"=\"";
                }
            } else if (ExpressionEvaluatorParser.checkEL(name, elIgnore)) {
                if (props.URL_ENCODE_JSP_PARAM.value) {
                    key = "java.net.URLEncoder.encode(\"\" + (" +
                            ExpressionEvaluatorParser.generate(name, null, null) +
                            ")) + \"=\"";
                } else {
                    key = "(" + ExpressionEvaluatorParser.generate(name, null, null) + ") + \"=\"";
                }
            } else {
                if (props.URL_ENCODE_JSP_PARAM.value) {
                    // Literal names are encoded now, at generation time, with the one-argument
                    // URLEncoder.encode, which uses the platform default charset.
                    key = "\"" + URLEncoder.encode(name) + "=\"";
                } else {
                    key = "\"" + name + "=\"";
                }
            }

            String tmpStr = null;
            // The value follows the same three-way choice as the key, without the trailing "=".
            // For example, literal "a b" with encoding on becomes "a+b".
            if (JspUtil.isExpression(value, isJspDocument)) {
                if (props.URL_ENCODE_JSP_PARAM.value) {
                    tmpStr = "java.net.URLEncoder.encode(\"\" + (" +
                            JspUtil.getExpr(value, isJspDocument) +
                            "))";
                } else {
                    tmpStr = "(" + JspUtil.getExpr(value, isJspDocument) + ")";
                }
            } else if (ExpressionEvaluatorParser.checkEL(value, elIgnore)) {
                if (props.URL_ENCODE_JSP_PARAM.value) {
                    tmpStr = "java.net.URLEncoder.encode(\"\" + (" +
                            ExpressionEvaluatorParser.generate(value, null, null) +
                            "))";
                } else {
                    tmpStr = "(" + ExpressionEvaluatorParser.generate(value, null, null) + ")";
                }
            } else {
                if (props.URL_ENCODE_JSP_PARAM.value) {
                    tmpStr = "\"" + URLEncoder.encode(value) + "\"";
                } else {
                    tmpStr = "\"" + value + "\"";
                }
            }

            // The fragment begins with " + ", so it is appended to an expression the caller
            // already has open. Tracing q and "a b" gives  + "q=" + "a+b". No "&" or "?" separator
            // is written here.
            out.print(" + " + key + " + " + tmpStr);
            return true;

        }


        /**
         * <code><jsp:param></code> in <code><jsp:plugin></code> tag
         */
        private boolean generatePlugin(ServletWriter writer, String phase) {
            // for plugin
            if (phase.equals("PluginGenPhase1")) {
                // In PluginGenPhase1, each parameter becomes a full out.println statement that
                // writes a <PARAM name="..." value="..."> tag, with its quotes escaped for the
                // Java literal.
                writer.indent();
                writer.print("out.println (\"<PARAM name=\\\"");

                // The names object and type are matched case-insensitively and written as
                // java_object and java_type. The same mapping applies in the other phase.
                if (name.equalsIgnoreCase("object")) {
                    writer.print("java_object");
                } else if (name.equalsIgnoreCase("type")) {
                    writer.print("java_type");
                } else {
                    writer.print(name);
                }

                writer.print("\\\"");
                writer.print(" value=\\\"");

                if (JspUtil.isExpression(value, isJspDocument)) {
                    // Expression and EL values close the surrounding Java string literal with
                    // "+(...)+", so they are evaluated at request time. Literal values are printed
                    // as they stand.
                    writer.print("\"+(" + JspUtil.getExpr(value, isJspDocument) + ")+\"");
                } else if (ExpressionEvaluatorParser.checkEL(value, elIgnore)) {
                    writer.print("\"+(" + ExpressionEvaluatorParser.generate(value, null, null) + ")+\"");
                } else {
                    writer.print(value);
                }

                writer.print("\\\"");
                writer.print(">\");");
                writer.println();
            } else {
                // In every other phase, only name=\"value\" followed by a space is written, as a
                // piece inside a string literal that the caller has opened.
                if (name.equalsIgnoreCase("object")) {
                    writer.print("java_object");
                } else if (name.equalsIgnoreCase("type")) {
                    writer.print("java_type");
                } else {
                    writer.print(name);
                }

                writer.print("=\\\"");

                if (JspUtil.isExpression(value, isJspDocument)) {
                    writer.print("\"+(" + JspUtil.getExpr(value, isJspDocument) + ")+\"");
                } else if (ExpressionEvaluatorParser.checkEL(value, elIgnore)) {
                    writer.print("\"+(" + ExpressionEvaluatorParser.generate(value, null, null) + ")+\"");
                } else {
                    writer.print(value);
                }

                writer.print("\\\"");
                writer.print(" ");
            }

            return true;
        }

    }

}
