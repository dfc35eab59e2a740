/*
 * Handles the <jsp:doBody> action inside tag files by turning it into generated Java that invokes
 * the tag's body fragment. accept consumes the tag and its attributes and queues a DoBodyGenerator
 * in the service-method phase. That generator first copies NESTED and AT_BEGIN tag variables from
 * the tag's context to the parent context. It then invokes the body, either into a fresh
 * StringWriter or with a null writer. Finally, when var or varReader is given, it stores the
 * captured text as a String or a StringReader in the requested scope.
 */
package jeus.servlet.jsp.compiler;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.jsp.tagext.TagVariableInfo;
import javax.servlet.jsp.tagext.VariableInfo;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5;
import jeus.util.message.JeusMessage_WebContainer5_4;

/**
 * Parser for jsp:doBody.
 *
 */

public class DoBodyParser extends Parser {
    private static final String  OPEN_DOBODY    = "<jsp:doBody";
    private static final String  CLOSE_DOBODY   = "/>";
    private static final String  CLOSE_DOBODY_2 = "</jsp:doBody>";
    private static final String  CLOSE_DOBODY_3 = ">";
    
    /**
     * Only these three names pass checkAttributes; the rule that var and varReader cannot both be
     * set is enforced later, in the DoBodyGenerator constructor.
     */
    private static final String[] validAttributes = { "var", "varReader", "scope" };
    

    public boolean accept(CodeGenerator codeGen, JspReader reader, JspParser parser, JspXmlViewer xmlViewer, Parser parentParser) 
        throws JspEngineException {
        
        boolean isJspDocument = (xmlViewer == null);

        if (reader.matches(OPEN_DOBODY)) {
            // The mark is taken before the opening text is skipped, so start..stop spans the whole
            // action from "<jsp:doBody" to its closing tag.
            Mark start = reader.mark();
            reader.advance(OPEN_DOBODY.length());
            
            Hashtable attrs = reader.parseTagAttributes();
            JspParser.checkAttributes("Invoke", attrs.keys(), validAttributes);

            reader.skipSpaces();
            // Two forms are accepted: a self-closing "/>", or ">" followed only by whitespace and
            // then "</jsp:doBody>". Any other content after ">" fails with the same missing-close
            // error.
            if (reader.matches(CLOSE_DOBODY)) {
                reader.advance(CLOSE_DOBODY.length());
            } else if (reader.matches(CLOSE_DOBODY_3)) {
                reader.advance(CLOSE_DOBODY_3.length());
                reader.skipSpaces();

                if (reader.matches(CLOSE_DOBODY_2)) {
                    reader.advance(CLOSE_DOBODY_2.length());
                } else {
                    throw new JspParseException(reader.mark(), ErrorMsgManager
                            .getLocalizedString(
                                    JeusMessage_WebContainer5_4._5571,
                                    "<jsp:doBody>"));
                }
            } else {
                throw new JspParseException(reader.mark(), ErrorMsgManager
                        .getLocalizedString(JeusMessage_WebContainer5_4._5571,
                                "<jsp:doBody>"));
            }
            Mark stop = reader.mark();

            // flush characters; include nested matches
            parser.flushCharData();

            if (!isJspDocument)
                xmlViewer.addInvoke(reader, start, stop);

            // codeGen is cast to TagFileCodeGenerator, so this parser can only run while compiling
            // a tag file; another generator type would fail with a ClassCastException.
            Generator gen = new DoBodyGenerator(attrs, start, stop,
                    isJspDocument, (TagFileCodeGenerator) codeGen);
            codeGen.addGenerator(gen, "ServiceMethodPhase");
            return true;
        }

        return false;
    }

    /*--------------------------------------------------------------------------
     *  Inner class Generator
     *------------------------------------------------------------------------*/
    class DoBodyGenerator extends Generator {
        private String var;
        private String varReader;
        private String scope;
        /**
         * Read once from the tag-file code generator when this generator is built; generate walks
         * this list to synchronize variables.
         */
        private ArrayList tagVariables;
        private TagFileCodeGenerator tagCodeGen;
        private Hashtable attrs;

        private boolean isJspDocument = false;

        public DoBodyGenerator(Hashtable attrs, Mark start, Mark stop,
                boolean isJspDocument, TagFileCodeGenerator tagCodeGen)
                throws JspEngineException {
            this.start = start;
            this.stop = stop;
            this.attrs = attrs;
            // The tag variables are read at construction time, not in generate, so the list
            // reflects the generator's state when the action was parsed.
            this.tagVariables = tagCodeGen.getTagVariables();
            this.tagCodeGen = tagCodeGen;

            var = (String) attrs.get("var");
            varReader = (String) attrs.get("varReader");
            scope = (String) attrs.get("scope");

            // The non-short-circuit & still yields true only when both are non-null, and in that
            // case construction fails with an engine exception.
            if (var != null & varReader != null) {
                throw new JspEngineException(
                        ErrorMsgManager
                                .getLocalizedString(JeusMessage_WebContainer5._5372));
            }

            this.isJspDocument = isJspDocument;
        }

        public boolean generate(ServletWriter writer, String phase) {

            Iterator it = tagVariables.iterator();
            while (it.hasNext()) {
                TagVariableInfo info = (TagVariableInfo) it.next();
                int scope = info.getScope();
                String[] names = tagCodeGen.getVariableNames(info);
                // Only NESTED and AT_BEGIN variables are synchronized before the body runs; AT_END
                // and other scopes are skipped in this loop.
                if (scope == VariableInfo.NESTED
                        || scope == VariableInfo.AT_BEGIN) {
                    // names[0] and names[1] are spliced into the generated code unquoted, so they
                    // must already be valid Java expressions. When the value is null, the parent
                    // attribute is removed from page scope so no stale value stays visible to the
                    // body.
                    writer.println("if ((jspValue = jspContext.getAttribute("
                            + names[0] + ")) != null) {");
                    writer.pushIndent();
                    writer.println("_jspParentContext.setAttribute(" + names[1]
                            + ", jspValue);");
                    writer.popIndent();
                    writer.println("} else {");
                    writer.pushIndent();
                    writer.println("_jspParentContext.removeAttribute(" + names[1]
                            + ", PageContext.PAGE_SCOPE);");
                    writer.popIndent();
                    writer.println("}");
                }
            }
            writer.println("try {");

            writer.pushIndent();
            // Output is captured into a new _jspSout when var or varReader is set. Otherwise the
            // body is invoked with a null writer.
            if (varReader != null || var != null) { // varReader or var
                // The generated code assigns _jspSout rather than declaring it, so the surrounding
                // generated method is expected to declare that variable.
                writer.println("_jspSout = new java.io.StringWriter();");
                writer.println("getJspBody().invoke(_jspSout);");
            } else
                // neither
                writer.println("getJspBody().invoke(null);");
            writer.popIndent();

            writer.println("} finally {");
            writer.println("}");

            // varReader takes precedence over var. A null scope uses the two-argument
            // setAttribute, which is page scope. Any other scope text (page, request, session,
            // application) is mapped to the matching PageContext *_SCOPE constant.
            if (varReader != null)
                if (scope == null) { // varReader AND save in page scope
                    writer.println("jspContext.setAttribute(\"" + varReader
                            + "\", new StringReader(_jspSout.toString()));");
                } else { // varReader AND save in specified scope
                    // For example, varReader "r" with scope "request" emits
                    // jspContext.setAttribute("r", new StringReader(_jspSout.toString()),
                    // PageContext.REQUEST_SCOPE); Locale.ENGLISH keeps the upper-casing
                    // independent of the default locale, so "session" becomes SESSION under any
                    // locale.
                    writer.println("jspContext.setAttribute(\"" + varReader
                            + "\", new StringReader(_jspSout.toString()), "
                            + "PageContext." + scope.toUpperCase(Locale.ENGLISH) + "_SCOPE);");
                }
            else if (var != null)
                if (scope == null) { // var AND save in page scope
                    // For example, var "out1" without a scope emits
                    // jspContext.setAttribute("out1", _jspSout.toString()); which stores the
                    // captured body as a String.
                    writer.println("jspContext.setAttribute(\"" + var
                            + "\", _jspSout.toString());");
                } else { // var AND save in specified scope
                    writer.println("jspContext.setAttribute(\"" + var
                            + "\", _jspSout.toString(), " + "PageContext."
                            + scope.toUpperCase(Locale.ENGLISH) + "_SCOPE);");
                }
            return true;
        }
    }
}
