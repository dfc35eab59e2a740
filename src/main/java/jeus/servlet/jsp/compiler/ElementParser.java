/*
 * Parses <jsp:element name="..."> in self-closing or body form and builds an ElementGenerator that
 * emits out.print calls writing the element's start tag, attributes, body and end tag at run time.
 * Attributes come only from nested <jsp:attribute> elements, collected through JspattributeParser
 * with a policy object that disables request-time expressions and fragments. The body is parsed by
 * JspbodyParser into the generator's children. When an XML view is present, the element's span is
 * recorded in it.
 */
package jeus.servlet.jsp.compiler;

import java.util.Enumeration;
import java.util.Hashtable;

import jeus.servlet.jsp.JspEngine;
import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5;
import jeus.util.message.JeusMessage_WebContainer5_4;

final class ElementParser extends Parser {
    private static final String OPEN_ELEMENT = "<jsp:element";
    private static final String END_OPEN_ELEMENT = ">";
    private static final String CLOSE_ELEMENT = "</jsp:element>";

    /**
     * checkAttributes rejects anything else on the opening tag, and "name" is then required.
     */
    private static final String[] validAttributes = {"name", "xmlns:jsp"};

    public ElementParser() {
        super();
    }

    public boolean accept(CodeGenerator codeGen, JspReader reader,
    		JspParser parser, JspXmlViewer xmlViewer, 
    		Parser parentParser) throws JspEngineException {
        // Parse an element
        boolean isJspDocument = (xmlViewer == null);

        String elementName = null;
        Hashtable elementAttributes = new Hashtable();
        String elementBody = null;

        // Nothing is consumed when the reader is not at "<jsp:element", so other parsers can still
        // try this position.
        if (!reader.matches(OPEN_ELEMENT))
            return false;

        // Consume the opening tag.
        parser.flushCharData();
        Mark start = reader.mark();
        reader.advance(OPEN_ELEMENT.length());
        Hashtable attrs = reader.parseTagAttributes();
        reader.skipSpaces();
        boolean isSelfClosing = false;
        // Spaces are skipped first, so "<jsp:element name='a' />" with a blank before the slash
        // still counts as self-closing.
        if (reader.matches("/>")) {
            reader.advance(2);
            isSelfClosing = true;
        }
        JspParser.checkAttributes("element", attrs.keys(), validAttributes);
        elementName = (String) attrs.get("name");
        // A missing name fails with a parse error positioned at the element's start mark.
        if (elementName == null) {
            throw new JspParseException(start, ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5373));
        }

        // In the self-closing form, elementAttributes stays empty, so the generated tag is written
        // with its name only.
        if (isSelfClosing) {
            Mark stop = reader.mark();
            if (!isJspDocument)
                xmlViewer.addElement(reader, start, stop);
            parser.flushCharData();
            Generator gen = new ElementGenerator(elementName, elementAttributes, start, stop, isJspDocument, codeGen);
            codeGen.addGenerator(gen, "ServiceMethodPhase");
            return true;
        } else {
            // Without "/>", the opening tag must end with ">"; anything else is reported as an
            // unclosed <jsp:element>.
            if (!reader.matches(END_OPEN_ELEMENT)) {
                throw new JspParseException(reader.mark(),
                        ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571, "<jsp:element>"));
            }

            reader.advance(END_OPEN_ELEMENT.length());
            reader.skipSpaces();

            // Consume the body of the element until the
            // matching end tag. Anything that might appear
            // inside the element should not be treated as template
            // text.

            Hashtable jspAttributes = new Hashtable();
            Attribute jspAttribute = null;
            // This policy makes every nested jsp:attribute value a non-request-time, non-fragment
            // value in which scripting is allowed.
            JspattributeParser.JspAttributeInfo rtmap = new JspElementJspAttributeInfo();
            // parse is called repeatedly until it returns null; a later jsp:attribute with the
            // same name replaces an earlier one in the Hashtable.
            while ((jspAttribute = JspattributeParser.parse(xmlViewer, reader,
                    parser, codeGen, this, rtmap)) != null) {
                jspAttributes.put(jspAttribute.attributeName, jspAttribute);
            }

            elementAttributes.putAll(jspAttributes);
            // The stop mark is null here and is filled in after the body is parsed, once the
            // reader has reached the end of the element. The final argument tells JspbodyParser
            // whether any jsp:attribute preceded the body.
            Generator gen = new ElementGenerator(elementName, elementAttributes, start, null, isJspDocument, codeGen);
            JspbodyParser.parse(this, xmlViewer, reader, parser, codeGen, gen,
                    "jsp:element", null, null, jspAttributes.size() > 0);

            codeGen.addGenerator(gen, "ServiceMethodPhase");

            // Record where the element ends
            gen.stop = reader.mark();
            if (!isJspDocument)
                xmlViewer.addElement(reader, start, gen.stop);
            parser.flushCharData();
        }
        return true;
    }

    /**
     * Writes the element as out.print statements using the name and attributes captured at parse
     * time, with the generated code of nested generators placed between the start and end tags.
     */
    class ElementGenerator extends Generator {
        private String name;
        private Hashtable attributes;
        private String ieClassId;
        boolean isJspDocument;
        private CodeGenerator codeGen;
        private String elIgnore;

        public ElementGenerator(String name, Hashtable attributes, Mark start,
                Mark stop, boolean isJspDocument, CodeGenerator codeGen) {

            this.start = start;
            this.stop = stop;
            this.name = name;
            this.attributes = attributes;
            this.isJspDocument = isJspDocument;
            this.codeGen = codeGen;
            // The isELIgnored setting is copied when the generator is built, so later changes on
            // the code generator do not affect this element.
            this.elIgnore = codeGen.isELIgnored;
        }

        public void init(JspEngine ctxt) {
            ieClassId = ctxt.getJspConfig().ieClassId();
        }

        public boolean generate(ServletWriter writer, String phase)
                throws JspEngineException {
            // Attribute generators run before the start tag is printed, so the variables they
            // assign exist when the start tag concatenates them.
            Enumeration jspAttrKeys = attributes.keys();
            while (jspAttrKeys.hasMoreElements()) {
                Object jspAttr = attributes.get(jspAttrKeys.nextElement());
                if (jspAttr instanceof JspAttribute) {
                    ((JspAttribute) jspAttr).generate(writer, codeGen,
                            CodeGenerator.getPageContextName(parent), null);
                }
            }

            // This emits a single out.print for the open tag. An EL name is concatenated as a
            // runtime expression, a request-time expression is concatenated as well, and any
            // other name is written literally.
            writer.indent();
            writer.print("out.print(\"<");

            StringBuffer tagName = new StringBuffer();
            if (ExpressionEvaluatorParser.checkEL(name, elIgnore)) {
                writer.print("\" + ");
                writer.print(ExpressionEvaluatorParser.generate(name, null,
                        null));
                writer.print(" + \"");
            } else if (JspUtil.isExpression(name, isJspDocument)) {
                writer.print("\" + ");
                writer.print(JspUtil.removeQuotation(JspUtil.getExpr(name,
                        isJspDocument)));
                writer.print(" + \"");
            } else {
                writer.print(name);
            }

            // Hashtable enumeration order is unspecified, so the order of attributes in the output
            // does not have to follow their order in the source.
            Enumeration attributeKeys = attributes.keys();
            while (attributeKeys.hasMoreElements()) {
                String attrName = (String) attributeKeys.nextElement();
                Object obj = attributes.get(attrName);
                String attrValue = null;
                // A JspAttribute writes its own code first, which evaluates into variableName.
                // That variable is then concatenated as the value. A null value drops the attribute.
                if (obj instanceof JspAttribute) {
                    String varName = ((JspAttribute) obj).variableName;
                    // For a variable v, the value becomes "\" + v + \"", which closes the string
                    // literal, splices v in, and reopens the literal.
                    attrValue = (varName == null) ? null : "\" + " + varName + " + \"";
                } else if (obj instanceof String) {
                    attrValue = (String) obj;
                } else {
                    attrValue = ((StringAttribute) obj).getAttributeValue();
                }

                if (attrValue != null) {
                    // The escaped quotes become \" in the generated source, so the attribute value
                    // is double-quoted in the printed markup.
                    writer.print(" " + attrName + "=\\\"" + attrValue + "\\\"");
                }
            }

            // With children, the start tag's statement is ended here, the children emit their own
            // code, and a new out.print is opened for the end tag.
            if (children.size() > 0) {
                writer.printlnNoIndent(">\");");

                for (int i = 0; i < children.size(); ++i) {
                    Generator gen = (Generator) children.get(i);
                    gen.generateCode(writer, phase);
                }

                writer.indent();
                writer.print("out.print(\"</");
            } else {
                // Without children the end tag continues the same literal; for name "div" and no
                // attributes the result is out.print("<div></div>");
                writer.print("></");
            }
            // The end tag repeats the name logic. For EL, this call passes String.class and
            // "null", while the start tag passes null for both.
            if (ExpressionEvaluatorParser.checkEL(name, elIgnore)) {
                writer.print("\" + ");
                writer.print(ExpressionEvaluatorParser.generate(name,
                        String.class, "null"));
                writer.print(" + \"");
            } else if (JspUtil.isExpression(name, isJspDocument)) {
                writer.print("\" + ");
                writer.print(JspUtil.removeQuotation(JspUtil.getExpr(name,
                        isJspDocument)));
                writer.print(" + \"");
            } else {
                writer.print(name);
            }
            writer.print(">");
            writer.print("\");");
            return true;
        }
    }

    /**
     * Gives JspattributeParser a fixed policy for attributes of <jsp:element>: never a
     * request-time expression, never a fragment, and scripting always enabled.
     */
    private class JspElementJspAttributeInfo implements JspattributeParser.JspAttributeInfo {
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
}
