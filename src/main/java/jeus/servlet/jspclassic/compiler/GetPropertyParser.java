/*
 * Parses an empty jsp:getProperty tag with name and property attributes and queues a generator for
 * the service-method phase. At request time that generator prints the property value of the named
 * scoped object through JspMethodProxy.getProperty. The bean cache is fetched from the code
 * generator and passed along. Buffered character data is flushed before the generator is queued,
 * so output order is kept.
 */
package jeus.servlet.jspclassic.compiler;

import java.util.Hashtable;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;

final class GetPropertyParser implements Parser
{

    private static final String OPEN_GETPROPERTY = "<jsp:getProperty";
    private static final String CLOSE_GETPROPERTY = "/>";

    private static final String[] validAttributes = { "name", "property" };

    public boolean accept(CodeGenerator codeGen, JspReader reader,
            JspParser parser, JspXmlViewer xmlViewer) throws JspEngineException
    {

        if (reader.matches(OPEN_GETPROPERTY))
        {
            Mark start = reader.mark();
            reader.advance(OPEN_GETPROPERTY.length());
            Hashtable attrs = reader.parseTagAttributes();
            JspParser.checkAttributes("getProperty", attrs.keys(),
                    validAttributes);

            reader.skipSpaces();
            // Only "/>" is accepted as the end, so a form with a body is a parse error.
            if (!(reader.matches(CLOSE_GETPROPERTY)))
            {
                throw new JspParseException(reader.mark(),
                        ErrorMsgManager.getLocalizedString(2578));
            }
            reader.advance(CLOSE_GETPROPERTY.length());

            Mark stop = reader.mark();
            parser.flushCharData();

            // Unlike the declaration and expression parsers, this one records the tag in the XML
            // viewer whenever a viewer is given.
            if (xmlViewer != null)
            {
                xmlViewer.addGetProperty(reader, start, stop);
            }

            BeanCache beanInfo = codeGen.getBeanCache();
            Generator gen = new GetPropertyGenerator(attrs, beanInfo, start,
                    stop);

            codeGen.addGenerator(gen, "ServiceMethodPhase");
            return true;
        }
        return false;
    }

    class GetPropertyGenerator extends Generator
    {

        Hashtable attrs;
        BeanCache beanInfo;

        public GetPropertyGenerator(Hashtable attrs, BeanCache beanInfo,
                Mark start, Mark stop)
        {
            this.start = start;
            this.stop = stop;
            this.attrs = attrs;
            this.beanInfo = beanInfo;
        }

        // generates code
        public void generate(ServletWriter writer, String phase)
                throws JspEngineException
        {
            String name = null;
            String property = null;
            if (attrs != null)
            {
                name = (String) attrs.get("name");
                property = (String) attrs.get("property");
            } // if
            // A missing or empty property is reported at generation time, not while parsing, and
            // the error carries the tag's start mark.
            if (property == null || property.length() == 0)
            {
                throw new JspParseException(start,
                        "jsp:getProperty requires a non-empty property attribute");
            }
            String stHead = property.substring(0, 1).toUpperCase();
            String stTail = property.substring(1);

            // For name user and property id this writes
            // out.print(jeus.servlet.jsp.JspMethodProxy.getProperty("user",
            // pageContext.findAttribute("user"), "id")); so the object is looked up by name across
            // the page, request, session and application scopes at request time.
            writer.println(

            "out.print(jeus.servlet.jsp.JspMethodProxy.getProperty("
                    + "\"" + name + "\"" + ", " 
                    + "pageContext.findAttribute(\"" 
                    + name + "\")" + ", " + "\"" 
                    + property + "\"" + "));");
        } // generate()
    } // class getPropertyGenerator
} // class getPropertyParser
