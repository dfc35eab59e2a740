/*
 * Parses a <jsp:setProperty .../> action and queues a generator that emits one JspMethodProxy call
 * into the service method. accept checks the attribute names and the mandatory property attribute,
 * requires the tag to end with />, and records the tag with the XML viewer when one is given.
 * SetPropertyGenerator runs later. It verifies that the named bean is known to the BeanCache, then
 * picks the call form from the property, value and param attributes.
 */
package jeus.servlet.jspclassic.compiler;

import java.util.Hashtable;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;

final class SetPropertyParser implements Parser {

    private static final String OPEN_SETPROPERTY = "<jsp:setProperty";
    private static final String CLOSE_SETPROPERTY = "/>";
    private static final String validAttributes[] = {"name", "property", "value", "param"};

    public boolean accept(CodeGenerator codeGen, JspReader reader, JspParser parser, JspXmlViewer xmlViewer)
            throws JspEngineException {
        Mark start, stop;
        boolean isJspDocument = xmlViewer == null;

        // Returns false without consuming input when the reader is not at <jsp:setProperty.
        if (!reader.matches(OPEN_SETPROPERTY)) {
            return false;
        }

        // start is marked before the opening text, so error positions and the recorded span cover
        // the whole tag.
        start = reader.mark();
        reader.advance(OPEN_SETPROPERTY.length());
        // parse name value pair of attributes
        Hashtable attrs = reader.parseTagAttributes();
        JspParser.checkAttributes("setProperty", attrs.keys(), validAttributes);
        if (attrs.get("property") == null) {
            throw new JspParseException(start, "jsp:setProperty: mandatory attribute \"property\" is missing");
        }

        // Only whitespace may sit between the attributes and />, so a body or a separate closing
        // tag is rejected.
        reader.skipSpaces();

        if (!reader.matches(CLOSE_SETPROPERTY)) {
            throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(2605));
        }
        reader.advance(CLOSE_SETPROPERTY.length());
        stop = reader.mark();

        parser.flushCharData();
        if (!isJspDocument) {
            xmlViewer.addSetProperty(reader, start, stop);
        }

        BeanCache beanInfo = codeGen.getBeanCache();
        Generator gen = new SetPropertyGenerator(attrs, beanInfo, start, stop, isJspDocument);
        codeGen.addGenerator(gen, "ServiceMethodPhase");

        return true;
    }


    class SetPropertyGenerator extends Generator {
        Hashtable attrs;
        BeanCache beanInfo;
        boolean isJspDocument;

        public SetPropertyGenerator(Hashtable attrs, BeanCache beanInfo, Mark start, Mark stop, boolean isJspDocument) {
            this.start = start;
            this.stop = stop;
            this.attrs = attrs;
            this.beanInfo = beanInfo;
            this.isJspDocument = isJspDocument;
        }

        /**
         * Chooses among four call forms. For example, name="b" property="x" with no value or param
         * yields setProperty(b, "x", request, "x"). Property "*" passes the whole request. A
         * literal value is escaped and quoted. A value recognized as an expression is emitted as
         * Java code through setProperty2. When both value and param are given, value wins and
         * param is ignored.
         */
        public void generate(ServletWriter writer, String phase) throws JspEngineException {
            String name, property, param, value;

            name = getAttribute("name");
            property = getAttribute("property");
            param = getAttribute("param");
            value = getAttribute("value");
            if (!beanInfo.checkVariable(name)) {
                throw new JspEngineException(ErrorMsgManager.getLocalizedString(2606, new String[]{name}));
            }

            if (property.equals("*")) {
                writer.println("jeus.servlet.jsp.JspMethodProxy.setProperty(" + name + ", request);");
            } else if (value == null) {
                if (param == null) { //param name should be same as property name.
                    param = property;
                }
                writer.println("jeus.servlet.jsp.JspMethodProxy.setProperty(" + name + ", \"" + property + "\", request, \"" + param + "\");");
            } else if (!JspUtil.isExpression(value, isJspDocument)) {
                writer.println("jeus.servlet.jsp.JspMethodProxy.setProperty(" + name + ", \"" + property + "\", \"" + JspUtil.escapeQueryString(value) + "\");");
            } else {
                writer.println("jeus.servlet.jsp.JspMethodProxy.setProperty2(" + name + ", \"" + property + "\"," + JspUtil.getExpr(value, isJspDocument) + ");");
            }
        }

        /**
         * Returns null for an absent attribute, and generate treats null as not given.
         */
        public String getAttribute(String name) {
            return attrs != null ? (String) attrs.get(name) : null;
        }
    }
}
