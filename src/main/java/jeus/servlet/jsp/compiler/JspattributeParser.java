/*
 * Parses a <jsp:attribute> standard action into an attribute object for the enclosing action and
 * sets up the code that evaluates its body. match and accept recognise the start tag when the main
 * parser tries this parser. parse reads the name and trim attributes. For "/>" it returns an empty
 * string attribute. Otherwise it pushes a JspAttribute generator as parent, lets the main parser
 * consume the body up to </jsp:attribute>, and pops the generator again. A body made only of
 * character data collapses into a string attribute. Anything else stays a JspAttribute, whose
 * JspAttributeGenerator emits Java that captures the body output into a String variable.
 */
package jeus.servlet.jsp.compiler;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5;
import jeus.util.message.JeusMessage_WebContainer5_4;

final class JspattributeParser extends Parser {
    static final String JSPATTRIBUTE_START = "<jsp:attribute";

    static final String JSPATTRIBUTE_START_END = ">";

    static final String JSPATTRIBUTE_EMPTY_END = "/>";

    static final String JSPATTRIBUTE_END = "</jsp:attribute>";

    private static final String[] validAttributes = { "name", "trim" };

    /**
     * Declaration, expression and scriptlet parsers built with the boolean flag set; they are
     * passed to parser.parse when the attribute does not allow scripting.
     */
    private static final Vector DISABLE_SCRIPT = new Vector();

    /**
     * Maps each standard-action parser class to the attribute names flagged true, for example
     * PluginParser to height and width.
     */
    private static final HashMap RTEXPRLIST = new HashMap();

    static {
        DISABLE_SCRIPT.add(new DeclarationParser(true));
        DISABLE_SCRIPT.add(new ExpressionParser(true));
        DISABLE_SCRIPT.add(new ScriptletParser(true));

        HashMap map = new HashMap();
        map.put("value", new Boolean(true));
        RTEXPRLIST.put(SetPropertyParser.class, map);

        map = new HashMap();
        map.put("page", new Boolean(true));
        RTEXPRLIST.put(IncludeParser.class, map);

        map = new HashMap();
        map.put("page", new Boolean(true));
        RTEXPRLIST.put(ForwardParser.class, map);

        map = new HashMap();
        map.put("height", new Boolean(true));
        map.put("width", new Boolean(true));
        RTEXPRLIST.put(PluginParser.class, map);
    }

    public JspattributeParser() {
    }

    public JspattributeParser(boolean isInvalidated) {
        super(isInvalidated);
    }

    /**
     * On a match, the reader is left just past "<jsp:attribute", not before it.
     */
    public boolean match(JspReader reader) throws JspEngineException {
        if (!reader.matches(JSPATTRIBUTE_START)) {
            return false;
        }
        reader.advance(JSPATTRIBUTE_START.length());
        return true;
    }

    @Override
    public boolean accept(CodeGenerator codeGen, JspReader reader, JspParser parser, JspXmlViewer xmlViewer,
            Parser parentParser) throws JspEngineException {
        if (!match(reader)) {
            return false;
        }
        // A parser built with isInvalidated true still consumes the start tag and then fails with
        // a parse error, so the action is rejected where it appears.
        if (isInvalidated) {
            throw new JspParseException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5378));
        }
        return true;
    }

    public static Attribute parse(JspXmlViewer xmlViewer, JspReader reader, JspParser parser, CodeGenerator codeGen,
            Parser _parentParser, JspAttributeInfo rtmap) throws JspEngineException {
        // The mark lets the method return null with the reader back where it was, leading blanks
        // included, when no jsp:attribute follows.
        Mark m = reader.mark();
        reader.skipSpaces();
        if (!reader.matches(JSPATTRIBUTE_START)) {
            reader.reset(m);
            return null;
        }

        Mark start = reader.mark();
        reader.advance(JSPATTRIBUTE_START.length());
        reader.skipSpaces();
        boolean trim = true;
        Hashtable attrs = reader.parseTagAttributes();
        @SuppressWarnings("unchecked") Enumeration<String> attrEn = attrs.keys();
        // Checks the parsed attribute keys against the two allowed names, name and trim.
        JspParser.checkAttributes("jsp:attribute", attrEn, validAttributes);
        String name = (String) attrs.get("name");
        if (name == null) {
            throw new JspParseException(reader.mark(),
                    ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5379));
        }
        // Trim defaults to true, and only a case-insensitive "false" turns it off; any other value
        // keeps trimming.
        String v = (String) attrs.get("trim");
        if (v != null) {
            if (v.equalsIgnoreCase("false")) {
                trim = false;
            }
        }
        // An empty element yields an empty string value, and its runtime-expression flag is always
        // false here.
        if (reader.matches(JSPATTRIBUTE_EMPTY_END)) {
            reader.advance(JSPATTRIBUTE_EMPTY_END.length());
            return new StringAttribute(name, "", codeGen.getJspAttributeVariable(), trim, rtmap.isJspFragment(name),
                    false);
        }
        reader.skipSpaces();
        if (!reader.matches(JSPATTRIBUTE_START_END)) {
            throw new JspParseException(reader.mark(), ErrorMsgManager
                    .getLocalizedString(JeusMessage_WebContainer5_4._5571, JSPATTRIBUTE_START));
        }
        reader.advance(JSPATTRIBUTE_START_END.length());

        boolean rtattr = rtmap.isRTExprAttribute(name);
        boolean enableScript = rtmap.isEnableScript(name);
        boolean jspFragment = rtmap.isJspFragment(name);

        JspAttribute attr = new JspAttribute(name, codeGen.getJspAttributeVariable(), trim, jspFragment, codeGen);
        
        Generator gen = attr.getGenerator();
        // The generator is pushed as parent while the body is parsed and popped before the end tag
        // is checked.
        codeGen.pushParentGeneratorStack(gen);
        
        // Parsing stops at the end tag. Unless the attribute allows scripting, DISABLE_SCRIPT is
        // passed so that declarations, expressions and scriptlets in the body meet the flagged
        // parsers.
        parser.parse(null, JSPATTRIBUTE_END, null, enableScript ? null : DISABLE_SCRIPT, true);
        // Pending character data is flushed before the pop, so it is emitted while this generator
        // is still the parent.
        parser.flushCharData();
        codeGen.popParentGeneratorStack();
        if (!reader.matches(JSPATTRIBUTE_END)) {
            throw new JspParseException(start, ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571,
                    "<jsp:attribute>"));
        }
        reader.advance(JSPATTRIBUTE_END.length());
        // a body of plain character data only becomes a simple string attribute
        StringBuffer sbuf = checkJspAttribute(gen);
        if (sbuf != null) {
            // The generator is marked obsolete because the string value replaces it.
            gen.setObsolete();
            return new StringAttribute(name, sbuf.toString(), codeGen.getJspAttributeVariable(), trim, jspFragment,
                    rtattr);
        } else {
            // Only a body with non-text content is kept as a JspAttribute and trimmed.
            attr.trim();
            return attr;
        }
    }

    /**
     * Returns the concatenated text when every child is plain or variable char data. Returns null
     * as soon as another kind of child appears, or when the generator is not a
     * JspAttributeGenerator. With no children it returns an empty buffer, so an empty body becomes
     * "".
     */
    private static StringBuffer checkJspAttribute(Generator attrGen) {
        if (attrGen instanceof JspAttributeGenerator) {
            Vector children = attrGen.children;
            Enumeration elements = children.elements();
            StringBuffer sbuf = new StringBuffer();
            while (elements.hasMoreElements()) {
                Generator gen = (Generator) elements.nextElement();
                if (gen instanceof CharDataGenerator) {
                    ((CharDataGenerator) gen).generate(sbuf);
                } else if (gen instanceof VariableCharDataGenerator) {
                    ((VariableCharDataGenerator) gen).generate(sbuf);
                } else {
                    return null;
                }
            }
            return sbuf;
        }
        return null;
    }

    /**
     * Tells parse, for each attribute name, whether it takes runtime expressions, whether its body
     * allows scripting and whether it is a fragment.
     */
    public interface JspAttributeInfo {
        public boolean isRTExprAttribute(String attrName);

        public boolean isEnableScript(String attrName);

        public boolean isJspFragment(String attrName);
    }

    public static class JspAttributeGenerator extends Generator {
        private JspAttribute attribute;

        public JspAttributeGenerator(JspAttribute attribute) {
            this.attribute = attribute;
        }

        @Override
        public boolean generate(ServletWriter out, String phase) throws JspEngineException {
            out.println("// evaluate value of '" + attribute.attributeName + "' START");
            // pushBody redirects out to a body-content buffer so the child code writes into it.
            // The buffer's text is then stored in the attribute's variable, and popBody restores
            // the outer writer.
            out.println("out = pageContext.pushBody();");
            for (int i = 0; i < children.size(); i++) {
                ((Generator) children.get(i)).generateCode(out, "ServiceMethodPhase");
            }
            out.println("String " + attribute.variableName
                    + " = ((javax.servlet.jsp.tagext.BodyContent)out).getString();");
            out.println("out = pageContext.popBody();");
            out.println("// evaluate value of '" + attribute.attributeName + "' END");
            return true;
        }
    }
}
