/*
 * Parses <jsp:setProperty> in its empty form or its body form, collects the attributes into a
 * table and queues a SetPropertyGenerator for the service-method phase. In the body form, each
 * jsp:attribute child is read by JspattributeParser and stored under its name. At generation time
 * processAttribute first turns StringAttribute and JspAttribute values into plain strings,
 * printing any code a JspAttribute needs. Then one runtime call is printed, chosen from the
 * property and value.
 */
package jeus.servlet.jsp.compiler;

import java.util.Enumeration;
import java.util.Hashtable;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5_4;

/**
 * <pre>
 * <setProperty> action handling <BR>
 *
 * Syntax : <jsp:setProperty name="Bean Id string" propent sets>
 *           (prop_expr | prop_param_pair)
 * propset         = "property" "=" "*" 
 * prop_expr       = "property" "=" QUOTE string QUOTE 
 *           [ "param" "=" QUOTE string QUOTE 
 * |         "value" "=" QUOTE string QUOTE 
 *           ] 
 * prop_param_pair = "property" "=" QUOTE string QUOTE 
 * "param" "=" QUOTE string QUOTE 
 * </pre> 
 */

final class SetPropertyParser extends Parser
{   
    private static final String OPEN_SETPROPERTY = "<jsp:setProperty";
    private static final String OPEN_SETPROPERTY_CLOSE = ">";
    private static final String CLOSE_SETPROPERTY = "/>";
    private static final String CLOSE_SETPROPERTY2 = "</jsp:setProperty>";

    /**
     * Allowed attribute names, passed to checkAttributes.
     */
    private static final String[] validAttributes = 
    { "name", "property", "value", "param" };
    
    public SetPropertyParser() { super(); }
    
    public boolean accept(CodeGenerator codeGen, JspReader reader, 
			  JspParser parser, JspXmlViewer xmlViewer, Parser parentParser) 
	throws JspEngineException 
    {
	boolean isJspDocument = (xmlViewer == null);
    
	if (reader.matches(OPEN_SETPROPERTY)) {
	    // Flushing before the start mark keeps earlier template text ahead of this action.
	    parser.flushCharData();
	    Mark start = reader.mark();
	    reader.advance(OPEN_SETPROPERTY.length());

	    Hashtable attrs = reader.parseTagAttributes();      
	    reader.skipSpaces();

	    // Spaces after the attributes are skipped first, so both "/>" and " />" end the empty
	    // form.
	    if (reader.matches(CLOSE_SETPROPERTY)) {
		reader.advance(CLOSE_SETPROPERTY.length());
	    } else {
		if( !reader.matches(OPEN_SETPROPERTY_CLOSE) ) {
		    throw new JspParseException(reader.mark(), 
						ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571, "<jsp:setProperty>"));
		}
		reader.advance(OPEN_SETPROPERTY_CLOSE.length());
		
		SetPropertyJspAttributeInfo rtmap = new SetPropertyJspAttributeInfo();
		Attribute jspAttribute = null;
		// Each jsp:attribute child replaces any same-named attribute from the start tag; the loop
		// ends when the parser returns null.
		while ((jspAttribute = 
			JspattributeParser.parse( xmlViewer, reader, parser, codeGen, this, rtmap )) != null) {
		    attrs.put( jspAttribute.attributeName, jspAttribute);      
		}
		Mark m = reader.mark();
		// A null mark means </jsp:setProperty> was not found.
		if (reader.skipUntil(CLOSE_SETPROPERTY2) == null) {
		    throw new JspParseException(m, 
						ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5571, "<jsp:setProperty>"));
		}
	    }
     

	    JspParser.checkAttributes( "setProperty", attrs.keys(), validAttributes );
	    // Only property is required here; name is checked when the generator runs, against the
	    // bean cache.
	    if (attrs.get("property") == null) {
		throw new JspParseException(start, "<jsp:setProperty>: the mandatory attribute \"property\" is missing");
	    }
	    Mark stop = reader.mark();
	    parser.flushCharData();
	    
	    // xmlViewer is null for JSP documents, so only standard syntax is mirrored into the XML
	    // view.
	    if (!isJspDocument)  {
		xmlViewer.addSetProperty(reader, start, stop);
	    }
	    
	    BeanCache beanInfo = codeGen.getBeanCache();
	    Generator gen = new SetPropertyGenerator(attrs, beanInfo, start, stop, 
						     isJspDocument, codeGen);
	    codeGen.addGenerator(gen, "ServiceMethodPhase");
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * class holding setProperty RTExpr attribute mapping
     */
    private class SetPropertyJspAttributeInfo implements JspattributeParser.JspAttributeInfo
    {
	/**
	 * Only value may hold a runtime expression; name, property and param may not.
	 */
	public boolean isRTExprAttribute(String attrname) {
	    if (attrname.equalsIgnoreCase("value")) {
		return true;
	    }

	    return false;
	}
	
	public boolean isEnableScript(String attrname) {
	    return true;
	}
	
	public boolean isJspFragment(String attrname) {
	    return false;
	}
    }

    class SetPropertyGenerator extends Generator
    {   
	Hashtable attrs;
	BeanCache beanInfo;
	boolean isJspDocument;
	private String elIgnore;
	private CodeGenerator	codeGen;
		
	public SetPropertyGenerator(Hashtable attrs, 
				    BeanCache beanInfo,
				    Mark start, Mark stop, boolean isJspDocument,
				    CodeGenerator codeGen) 
	{
	    super();
	    this.start = start;
	    this.stop  = stop;
	    this.attrs = attrs;
	    this.beanInfo = beanInfo;
	    this.isJspDocument = isJspDocument;
	    this.codeGen = codeGen;
	    elIgnore = codeGen.isELIgnored;
	}
	
	public boolean generate(ServletWriter writer, String phase) throws JspEngineException {

	    // The type is tested before processAttribute runs, because that step replaces a
	    // JspAttribute with its variable name as a String.
	    Object valueObj = getAttribute("value");
	    boolean valueIsJspAttribute = (valueObj != null && valueObj instanceof JspAttribute);

	    // process attribute
	    processAttribute(writer);

	    String name = (String) getAttribute("name");
	    String property = (String) getAttribute("property");
	    String param    = (String) getAttribute("param");
	    String value    = (String) getAttribute("value");
    
	    if (!beanInfo.checkVariable(name)) {
		throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5606, name));
	    }
	    // Order matters: "*" wins even when value is given and copies all request parameters. With
	    // no value, param defaults to property, so property="age" reads request parameter "age". A
	    // JspAttribute value is passed as a Java variable, a <%= %> value as its expression, an EL
	    // value is evaluated at runtime, and anything else is passed as an escaped string literal.
	    if (property.equals("*")) {
		/* bean setProperty */
		writer.println("jeus.servlet.jsp.JspMethodProxy.setProperty( pageContext.findAttribute(\"" + name + "\"), request);"); 
	    } else if (value == null) {
		if (param == null) {
		    param = property;
		} // END if
		/* bean setProperty */
		writer.println("jeus.servlet.jsp.JspMethodProxy.setProperty( pageContext.findAttribute(\"" + name + "\"), " + "\"" + property 
			       + "\", request, " + "\"" + param + "\");"); 
	    } else if (valueIsJspAttribute) {
		writer.println("jeus.servlet.jsp.JspMethodProxy.setProperty2( pageContext.findAttribute(\"" + name + "\"), \"" + property 
			       + "\", " + value + ");");

	    } else if (JspUtil.isExpression(value, isJspDocument)) {
		writer.println("jeus.servlet.jsp.JspMethodProxy.setProperty2( pageContext.findAttribute(\"" + name + "\"), \"" 
			       + property + "\"," + JspUtil.getExpr(value, isJspDocument) + ");");

	    } else if(ExpressionEvaluatorParser.checkEL(value,elIgnore)) {
		writer.println("jeus.servlet.jsp.JspRuntimeLibrary.handleSetPropertyExpression( pageContext.findAttribute(\"" 
			       + name + "\"), \"" + property + "\", " + "\"" + value + "\", pageContext, null);");

	    } else {
		writer.println("jeus.servlet.jsp.JspMethodProxy.setProperty( pageContext.findAttribute(\"" 
			       + name + "\"), \"" + property + "\", \"" + JspUtil.escape(value) + "\");" );
	    } 
	    
	    return true;
	}
	
	// eliminate runtime <%=expr%> attribute
	// change : (expr)attrs => (string)attrs
	private void processAttribute(ServletWriter writer) throws JspEngineException
	{
	    if (attrs == null) return;

	    /**
	     * clone : ConcurrentModifyException prevent.
	     */
	    Hashtable attrsCopy = (Hashtable) attrs.clone();

	    for (Enumeration keys = attrsCopy.keys(); keys.hasMoreElements(); ) {
		String key = (String) keys.nextElement();
		Object value = attrsCopy.get(key);
		if (value instanceof StringAttribute) {
		    value = ((StringAttribute) value).getAttributeValue();
		    attrs.put(key, value);
		} else if (value instanceof JspAttribute) {
		    JspAttribute attr = (JspAttribute) value; 
		    // The attribute's code is printed before the setProperty call, which then refers to it
		    // through variableName.
		    attr.generate(writer, codeGen, CodeGenerator.getPageContextName(parent), null);
		    value = attr.variableName;
		    attrs.put(key, value);
		}
	    }
    
	    return;
	}

	public Object getAttribute(String name) {
	    return attrs!=null? attrs.get(name) : null;
	}
    }
}
