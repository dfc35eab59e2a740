/*
 * Handles a `<jsp:include>` action: it consumes either the empty-element form or a body made only
 * of `<jsp:param>` elements, then queues an `IncludeGenerator` for the service method phase. A
 * null `xmlViewer` marks XML-syntax (JSP document) input; otherwise the viewer records the tag's
 * span. The generator later writes one `PageContextImpl.include` call. That call's URL argument is
 * the page concatenated with query-string fragments built from the collected params.
 */
package jeus.servlet.jspclassic.compiler;

import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.servlet.common.EngineProperties;
import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;

final class IncludeParser implements Parser {

    private static final String OPEN_INCLUDE = "<jsp:include";
    private static final String CLOSE_INCLUDE_NO_BODY = "/>";
    private static final String CLOSE_INCLUDE_BODY = ">";
    private static final String CLOSE_INCLUDE = "</jsp:include>";
    private static final String OPEN_INDIVIDUAL_PARAM = "<jsp:param";
    private static final String CLOSE_INDIVIDUAL_PARAM = "/>";
    private static final String[] validAttributes = { "page", "flush" };

    public boolean accept(CodeGenerator codeGen, JspReader reader, JspParser parser, JspXmlViewer xmlViewer) throws JspEngineException {

        // The flag decides how `JspUtil` reads expressions in the page, param names and param
        // values, so it is passed through to the generator.
        boolean isJspDocument = (xmlViewer == null ? true : false);
	if (reader.matches(OPEN_INCLUDE)) {

	    Hashtable param = new Hashtable();

	    Mark start = reader.mark();
	    reader.advance(OPEN_INCLUDE.length());

	    Hashtable attrs = reader.parseTagAttributes();

	    JspParser.checkAttributes("Include", attrs.keys(), validAttributes);

	    reader.skipSpaces();

	    // `"/>"` ends a bodiless tag, while `">"` opens a body that must end with
	    // `</jsp:include>`; anything else is a parse error.
	    if (!reader.matches(CLOSE_INCLUDE_NO_BODY)) {
		if (!reader.matches(CLOSE_INCLUDE_BODY)) {
		    throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(2580));
		}

		reader.advance(CLOSE_INCLUDE_BODY.length());
		reader.skipSpaces();

		// A body that does not close at once must start with a `<jsp:param>`, and the closing tag
		// is required after the loop, so any other body content raises a parse error.
		if(!reader.matches(CLOSE_INCLUDE)) {
		    reader.skipSpaces();
		    if (!reader.matches(OPEN_INDIVIDUAL_PARAM))
			throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(2581));

		    while (reader.matches(OPEN_INDIVIDUAL_PARAM)) {
			// parse and add to param
			reader.parsePluginParamTag(param);

			// closing />
			reader.skipSpaces();
			if (!reader.matches(CLOSE_INDIVIDUAL_PARAM))
			    throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(2582));

			reader.advance(CLOSE_INDIVIDUAL_PARAM.length());
			reader.skipSpaces();
		    }
		}

		if (!reader.matches(CLOSE_INCLUDE))
		    throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(2583));

		reader.advance(CLOSE_INCLUDE.length());

	    } else {
		reader.advance(CLOSE_INCLUDE_NO_BODY.length());
	    }

	    Mark stop = reader.mark();
	    // Pending template text is flushed before the generator is queued, so the output keeps the
	    // source order of text and include.
	    parser.flushCharData();


	    if (!isJspDocument) 
		xmlViewer.addInclude(reader, start, stop);

	    Generator gen = new IncludeGenerator(attrs, param, start, stop, isJspDocument);
	    codeGen.addGenerator(gen, "ServiceMethodPhase");
	    return true;
	}
	return false;
    }

    class IncludeGenerator extends Generator {

	String page;
	boolean isExpression = false;
	boolean isIncludeExpression = false;
	boolean doFlush = false;
	Hashtable params;
	boolean isJspDocument = false;

	public IncludeGenerator(Hashtable attrs, Hashtable param, Mark start, Mark stop, boolean isJspDocument) throws JspEngineException {
	    this.start = start;
	    this.stop = stop;

	    page = (String) attrs.get("page");
	    // `page` is mandatory, and a missing attribute fails at construction rather than at
	    // generation.
	    if (page == null) {
		throw new JspEngineException(ErrorMsgManager.getLocalizedString(2584));
    	    }

	    String flush = (String) attrs.get("flush");
	    // Only the exact string `"true"` turns flushing on; `"TRUE"`, `"yes"` or an absent
	    // attribute all leave it false.
	    doFlush = false;
	    if (flush == null) 
		doFlush = false;
	    else if (flush.equals("true")) 
		doFlush = true;

	    this.params = param;

            this.isJspDocument = isJspDocument;
	    isExpression = JspUtil.isExpression(page, isJspDocument);
	}

	public void generate(ServletWriter writer, String phase) {
	    String includedPage = null;

	    // Either branch yields Java source text, which is spliced verbatim into the generated
	    // include call.
	    if (!isExpression) {
		includedPage = JspUtil.getExprString(page, isJspDocument);
            } else {
		includedPage = JspUtil.getExpr(page, isJspDocument);
            }

	    // If the page already carries a query string, the first param is joined with `"&"` instead
	    // of `"?"`.
	    boolean hasQstr = ( includedPage.indexOf("?") >= 0 ? true : false );
	    Vector strList = new Vector();
	    boolean initial = true;
	    String sep = "?";
	    if (params.size() > 0) {
		for (Enumeration enumeration = params.keys(); enumeration.hasMoreElements(); ) {
		    String key = (String)enumeration.nextElement();
		    String[] value = (String[])params.get(key);

		    // For example, page `"a.jsp?x=1"` with param `k=[v]` gives the key fragment `"&k="`,
		    // while page `"a.jsp"` gives `"?k="`. Every later param always uses `"&"`.
		    if (initial) {
			if (hasQstr) sep = "&";
			else sep = "?";
			initial = false;
		    } else sep = "&";

		    if (JspUtil.isExpression(key, isJspDocument)) {
			// An expression name becomes the source text `"?" + (expr) + "="`, so the name is
			// evaluated at request time.
			key = new StringBuffer().append("\"").append(sep).append("\" + ").append("(").append(JspUtil.getExpr(key, isJspDocument)).append(") + \"=\"").toString();
		    } else {
			key = new StringBuffer().append("\"").append(sep).append(key).append("=\"").toString();
		    }

	     	    for (int i = 0; i < value.length; i++) {
			// `substring(2)` drops the opening quote and the one-character separator. For example,
			// `"?k="` becomes `"&k="`, so a repeated name is sent once per value.
			if (i > 0)
			    key = "\"&" + key.substring(2);
			if (JspUtil.isExpression(value[i], isJspDocument)) {
			    String tmpStr = null;
			    // With encoding on, expression values are encoded at request time inside the
			    // generated code. Literal values are encoded now by the single-argument
			    // `URLEncoder.encode`.
			    if (EngineProperties.URL_ENCODE_JSP_PARAM) {
				tmpStr = new StringBuffer().append("java.net.URLEncoder.encode(\"\" + (")
			            .append(JspUtil.getExpr(value[i], isJspDocument)).append("))").toString();
			    } else {
				tmpStr = new StringBuffer().append("(").append(JspUtil.getExpr(value[i], isJspDocument)).append(")").toString();
			    }

			    // `strList` alternates key fragment and value fragment, and the two are later
			    // joined with `" + "` into one Java string expression.
			    strList.addElement(key);
			    strList.addElement(tmpStr);
			} else {
			    String tmpStr = null;
			    if (EngineProperties.URL_ENCODE_JSP_PARAM) {
				tmpStr = new StringBuffer().append("\"").append(URLEncoder.encode(value[i])).append("\"").toString();
			    } else {
				tmpStr = new StringBuffer().append("\"").append(value[i]).append("\"").toString();
			    } 
			    strList.addElement(key);
			    strList.addElement(tmpStr);
			}
		    }
		}
	    }

	    // For example, a page with a param `n=[v]`, no encoding and flush false produces
	    // `include(<page> + "?n=" + "v", false);`.
	    if (!strList.isEmpty()) {
		String outStr = new StringBuffer().append("((jeus.servlet.jspclassic.PageContextImpl)pageContext).include(").append(includedPage).toString();

		for (Enumeration enumeration = strList.elements(); enumeration.hasMoreElements(); ) {
		    String str = (String)enumeration.nextElement();
		    outStr = new StringBuffer().append(outStr).append(" + ").append(str).toString();
		}
		outStr = new StringBuffer().append(outStr).append(", ").append(doFlush).toString();
		outStr = new StringBuffer().append(outStr).append(");").toString();
		writer.println(outStr);
	    } else {
            	writer.println(new StringBuffer().append("((jeus.servlet.jspclassic.PageContextImpl)pageContext).include(").append(includedPage).append(", ").append(doFlush).append(");").toString());
            }
	}
    }
}
