/*
 * Parses a jsp:forward action, either empty or with a body of jsp:param children, and queues a
 * generator for the service-method phase. The parser collects the page attribute and a table
 * mapping parameter names to value arrays. The generator turns these into one pageContext.forward
 * call whose argument is the page text followed by a query string built from the parameters, each
 * literal or expression, and optionally URL-encoded. The emitted code clears buffered output
 * before forwarding and returns straight afterwards.
 */
package jeus.servlet.jspclassic.compiler;

import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.servlet.common.EngineProperties;
import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;

final class ForwardParser implements Parser
{

    private static final String OPEN_FORWARD = "<jsp:forward";
    private static final String CLOSE_FORWARD_NO_BODY = "/>";
    private static final String CLOSE_FORWARD_BODY = ">";
    private static final String CLOSE_FORWARD = "</jsp:forward>";

    private static final String OPEN_INDIVIDUAL_PARAM = "<jsp:param";
    private static final String CLOSE_INDIVIDUAL_PARAM = "/>";

    private static final String[] validAttributes = { "page" };

    public boolean accept(CodeGenerator codeGen, JspReader reader,
            JspParser parser, JspXmlViewer xmlViewer) throws JspEngineException
    {

        boolean isJspDocument = (xmlViewer == null) ? true : false;

        if (reader.matches(OPEN_FORWARD))
        {
            Mark start = reader.mark();
            reader.advance(OPEN_FORWARD.length());
            Hashtable attrs = reader.parseTagAttributes();
            Hashtable param = new Hashtable();
            JspParser.checkAttributes("Forward", attrs.keys(), validAttributes);

            reader.skipSpaces();
            // The tag must end in "/>" or ">", and the body form then requires a matching
            // </jsp:forward>.
            if (!(reader.matches(CLOSE_FORWARD_NO_BODY)))
            {
                if (!(reader.matches(CLOSE_FORWARD_BODY)))
                    throw new JspParseException(reader.mark(),
                            ErrorMsgManager.getLocalizedString(2572));

                reader.advance(CLOSE_FORWARD_BODY.length());

                reader.skipSpaces();

                // A non-empty body must start with a jsp:param and may hold only jsp:param
                // elements separated by whitespace; each must end in "/>" after its attributes.
                if (!(reader.matches(CLOSE_FORWARD)))
                {
                    reader.skipSpaces();

                    if (!(reader.matches(OPEN_INDIVIDUAL_PARAM)))
                        throw new JspParseException(reader.mark(),
                                ErrorMsgManager.getLocalizedString(2573));

                    while (reader.matches(OPEN_INDIVIDUAL_PARAM))
                    {
                        // The generator later reads each entry of param as a String[] holding the
                        // values given for that name.
                        reader.parsePluginParamTag(param);
                        reader.skipSpaces();
                        if (!(reader.matches(CLOSE_INDIVIDUAL_PARAM)))
                            throw new JspParseException(reader.mark(),
                                    ErrorMsgManager.getLocalizedString(2574));
                        reader.advance(CLOSE_INDIVIDUAL_PARAM.length());
                        reader.skipSpaces();
                    }
                }
                if (!(reader.matches(CLOSE_FORWARD)))
                    throw new JspParseException(reader.mark(),
                            ErrorMsgManager.getLocalizedString(2575));
                reader.advance(CLOSE_FORWARD.length());
            }
            else
            {
                reader.advance(CLOSE_FORWARD_NO_BODY.length());
            }
            Mark stop = reader.mark();

            // Buffered character data is flushed before the generator is queued, so template text
            // before the tag is written first.
            parser.flushCharData();

            // Only a JSP page, which has an XML viewer, records the tag there.
            if (!isJspDocument)
            {
                xmlViewer.addForward(reader, start, stop);
            } // if

            Generator gen = new ForwardGenerator(attrs, param, start, stop,
                    isJspDocument);
            codeGen.addGenerator(gen, "ServiceMethodPhase");
            return true;
        }
        return false;
    }

    class ForwardGenerator extends Generator
    {

        String page;
        boolean isExpression = false;
        boolean isJspDocument = false;
        Hashtable params;

        public ForwardGenerator(Hashtable attrs, Hashtable param, Mark start,
                Mark stop, boolean isJspDocument) throws JspEngineException
        {
            this.start = start;
            this.stop = stop;
            // An attribute count other than one is rejected only when
            // EngineProperties.J2EE_COMPATIBLE is set; a missing page is rejected in every case
            // just below.
            if ((attrs.size() != 1) && (EngineProperties.J2EE_COMPATIBLE))
            {
                throw new JspEngineException(ErrorMsgManager
                        .getLocalizedString(2576));
            } // if
            this.page = (String) attrs.get("page");
            if (page == null)
            {
                throw new JspEngineException(ErrorMsgManager
                        .getLocalizedString(2577));
            } // if
            this.params = param;
            this.isJspDocument = isJspDocument;
            // isExpression decides later, in generate, whether JspUtil.getExprString or
            // JspUtil.getExpr builds the page text.
            this.isExpression = JspUtil.isExpression(page, isJspDocument);
        }

        // generates code
        public void generate(ServletWriter writer, String phase)
        {
            String forwardedPage = null;
            // the page may be given as a literal or as an expression
            if (!(isExpression))
                forwardedPage = JspUtil.getExprString(page, isJspDocument);
            else
                forwardedPage = JspUtil.getExpr(page, isJspDocument);

            // String helper to calculate correct param string.
            boolean hasQstr = ((forwardedPage.indexOf("?") >= 0) ? true : false);

            // alternating parameter name and value fragments
            Vector strList = new Vector();

            // If the page text already contains '?', the parameters start with '&' instead; every
            // later name uses '&'.
            boolean initial = true;
            String sep = "?";

            // Parameters follow the Hashtable's key enumeration order, which need not match the
            // order in the tag.
            if (params.size() > 0)
            {
                Enumeration enumeration = params.keys();
                while (enumeration.hasMoreElements())
                {
                    String key = (String) enumeration.nextElement();
                    String value[] = (String[]) params.get(key);
                    if (initial)
                    {
                        if (hasQstr)
                            sep = "&";
                        else
                            sep = "?";
                        initial = false;
                    }
                    else
                        sep = "&";
                    // The name becomes a Java string fragment carrying its separator: a literal x
                    // gives "?x=", and an expression name gives "?" + (expr) + "=".
                    if (JspUtil.isExpression(key, isJspDocument))
                        key = "\"" + sep + "\" + " + "("
                                + JspUtil.getExpr(key, isJspDocument) + ") "
                                + "+ \"=\"";
                    else
                        key = "\"" + sep + key + "=\"";
                    for (int i = 0; i < value.length; i++)
                    {
                        // For each repeated value after the first, the leading quote and separator
                        // are replaced by a quote and '&', so "?x=" becomes "&x=" for the second
                        // value; the expression form works the same way.
                        if (i > 0)
                            key = "\"&" + key.substring(2);
                        if (JspUtil.isExpression(value[i], isJspDocument))
                        {
                            String tmpStr = null;
                            // Expression values are encoded at request time by the generated code,
                            // wrapped as "" + (expr) so a non-String result is turned into a
                            // String first.
                            if (EngineProperties.URL_ENCODE_JSP_PARAM)
                                tmpStr = "java.net.URLEncoder.encode("
                                        + "\"\" + (" 
                                        + JspUtil.getExpr(value[i],
                                                isJspDocument) 
                                        + "))";
                            else
                                tmpStr = "("
                                        + JspUtil.getExpr(value[i],
                                                isJspDocument) + ")";
                            strList.addElement(key);
                            strList.addElement(tmpStr);
                        }
                        else
                        {
                            String tmpStr = null;
                            // Literal values are encoded here, at compile time, with the
                            // one-argument URLEncoder.encode, so the value a b is emitted as
                            // "a+b".
                            if (EngineProperties.URL_ENCODE_JSP_PARAM)
                                tmpStr = "\"" + URLEncoder.encode(value[i])
                                        + "\"";
                            else
                                tmpStr = "\"" + value[i] + "\"";
                            strList.addElement(key);
                            strList.addElement(tmpStr);
                        } // if~else
                    } // for
                } // while
            } // if~else

            // The if (true) wrapper lets the generated return; be followed by more generated
            // statements without the Java compiler rejecting them as unreachable.
            writer.println("if (true) {");
            writer.pushIndent();
            // Discards the output buffered so far before the forward.
            writer.println("out.clear();");
            // For example, page "/a.jsp" with x=1 and x=2 and no encoding yields
            // pageContext.forward(<page text> + "?x=" + "1" + "&x=" + "2");.
            if (!(strList.isEmpty()))
            {
                String outStr = "pageContext.forward(" + forwardedPage;
                for (Enumeration enumeration = strList.elements(); enumeration
                        .hasMoreElements();)
                {
                    String str = (String) enumeration.nextElement();
                    outStr += " + " + str;
                }
                outStr += ");";
                writer.println(outStr);
            }
            else
            {
                writer.println("pageContext.forward(" + forwardedPage + ");");
            } // if~else
            // Returning ends the generated service method right after the forward, so the rest of
            // the page does not run.
            writer.println("return;");
            writer.popIndent();
            writer.println("}");
        } // generate()
    } // class ForwardGenerator
} // class
