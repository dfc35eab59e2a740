/*
 * Recognises a self-closing jsp:getProperty element, checks its attributes against name and
 * property, requires property, and queues a generator for the service method phase. The generator
 * writes one out.print statement that finds the bean with pageContext.findAttribute and passes the
 * bean name, the bean and the property name to JspMethodProxy.getProperty. When an XML view is
 * being built, the element is also recorded there.
 */
package jeus.servlet.jsp.compiler;

import java.util.Hashtable;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5_4;

final class GetPropertyParser extends Parser {

    private static final String OPEN_GETPROPERTY = "<jsp:getProperty";
    private static final String CLOSE_GETPROPERTY = "/>";
    private static final String[] validAttributes = {"name",  "property"};

    public boolean accept(
        CodeGenerator codeGen,
        JspReader reader,
        JspParser parser,
        JspXmlViewer xmlViewer,
        Parser parentParser)
        throws JspEngineException {

        // Returning false without moving the reader lets the caller try other parsers at this
        // position.
        if (reader.matches(OPEN_GETPROPERTY)) {
            Mark start = reader.mark();
            reader.advance(OPEN_GETPROPERTY.length());
            Hashtable attrs = reader.parseTagAttributes(); //우선 attribute를 받아서 후에 입맛대로 해석한다.
            JspParser.checkAttributes("getProperty", attrs.keys(), validAttributes);
            if (attrs.get("property") == null) {
                throw new JspParseException(
                    start,
                    "<jsp:getProperty>: the mandatory attribute \"property\" is missing");
            }
            reader.skipSpaces();

            // Only the self-closing form is accepted; a body or a plain > raises a parse error at
            // the current position.
            if (!reader.matches(CLOSE_GETPROPERTY)) {
                throw new JspParseException(
                    reader.mark(),
                    ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571, "<jsp:getProperty>"));
            } else {
				reader.advance(CLOSE_GETPROPERTY.length());
			}
            Mark stop = reader.mark();

            // Pending template text is flushed first so it is emitted before the getProperty
            // output, keeping page order.
            parser.flushCharData();

            //Node 엘리먼트 생성
            if (xmlViewer != null)
                xmlViewer.addGetProperty(reader, start, stop);

            BeanCache beanInfo = codeGen.getBeanCache();
            Generator gen = new GetPropertyGenerator(attrs, beanInfo, start, stop);
            codeGen.addGenerator(gen, "ServiceMethodPhase");
            return true;

        }
        return false;
    }

    // ========================================================================== //

    class GetPropertyGenerator extends Generator {
        Hashtable attrs;
        BeanCache beanInfo;

        public GetPropertyGenerator(
            Hashtable attrs,
            BeanCache beanInfo,
            Mark start,
            Mark stop) {

            this.start = start;
            this.stop = stop;
            this.attrs = attrs;
            this.beanInfo = beanInfo;
        }

        /*
         * pageContext에서 찾은 bean의 property 값을 출력하는 코드를 만든다.
         */
        public boolean generate(ServletWriter out, String phase)
            throws JspEngineException {
            String name = null;
            String property = null;

            if (attrs != null) {
                // If name is absent it stays null, and string concatenation puts the text null
                // into both the quoted name and the findAttribute call.
                name = (String) attrs.get("name");
                property = (String) attrs.get("property");
            }
            String methodProperty =
                property.substring(0, 1).toUpperCase()
                    + property.substring(1);
            // For name user and property email this writes
            // out.print(jeus.servlet.jsp.JspMethodProxy.getProperty("user",
            // pageContext.findAttribute("user"), "email")); with the attribute values inserted as
            // written.
            out.println(
                "out.print(jeus.servlet.jsp.JspMethodProxy.getProperty("
                + "\""
                + name
                + "\""
                + ", "
                + "pageContext.findAttribute(\""
                + name
                + "\")"
                + ", \""
                + property
                + "\"));");

            return true;
        }
    }

}
