/*
 * Turns a tag attribute's literal text into a Java source expression for generated servlet code.
 * generate first passes the value through parseRuntime. When the attribute may be a request-time
 * value, parseRuntime unwraps a scriptlet expression or emits EL evaluation code; otherwise it
 * falls back to convertString, which produces a typed literal or a property-editor call. For
 * fragment attributes, generate registers a FragmentClassGenerator holding that expression with
 * the code generator and returns a constructor call instead. Class objects used for type
 * comparisons are cached lazily in static fields through loadClass.
 */
package jeus.servlet.jsp.compiler;

import jeus.servlet.jsp.JspEngineException;
import jeus.servlet.property.PropertyUtil;
import jeus.servlet.property.WebProperties;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5;

public class StringAttribute extends Attribute
{
	private String attributeValue;
    private boolean canBeRequestTime;
	
	public StringAttribute(String attr, String value, String varname, boolean trim, 
			boolean jspFragment, boolean canBeRequestTime){
		super(attr, varname, trim, jspFragment);
		// Trimming happens once at construction and only for non-null text, so every later
		// conversion sees the trimmed value while a null value stays null.
		if(trim && value!=null) {
			value = value.trim();
		}
		this.attributeValue = value;
        this.canBeRequestTime = canBeRequestTime;
	}

    public String getAttributeValue(){
        return attributeValue;
    }

	
	public String generate(ServletWriter out,
    		CodeGenerator codeGen,
    		boolean isJspDocument,
    		String defaultNamespace,
    		Class returnType,
    		Class propEditor,
    		String pageContextName,
    		String parentTagName)
    throws JspEngineException {
	    String parsedString = parseRuntime(attributeValue,
	    	    codeGen,
	    	    isJspDocument,
	    	    defaultNamespace,
	    	    returnType,
	    	    propEditor 
	    		);
	    
	    // The parsed expression becomes the body of a separate fragment class emitted in the split
	    // service-method phase. The caller gets a constructor call over the current page context
	    // and parent tag names instead of the value itself.
	    if(jspFragment){
			String className = codeGen.getJspFragmentClassName();
			FragmentClassGenerator gen = new FragmentClassGenerator(className, parsedString);
			codeGen.addGenerator(gen, "SplittedServiceMethodPhase");
			return "new " + className + "(" + pageContextName + ", " + parentTagName + ")";
		}
	    
	   return parsedString;
	}
	
	
	
    /**
     * Chooses one of three paths: an unwrapped scriptlet expression, generated EL evaluation code,
     * or a static literal conversion. The result is always a Java source expression string.
     */
    private String parseRuntime(String attrValueString, 
    			CodeGenerator codeGen, 
    			boolean isJspDocument, 
    			String defaultNamespace, 
    			Class returnType, 
    			Class propEditor ) throws JspEngineException{
    	
    	//use exp evaluator lib to handle both EL and 
        //runtime expressions, only when the attribute can be request time
    	
        if ( canBeRequestTime ) {
            // A scriptlet-style expression is reduced to its inner Java code and used verbatim,
            // with no conversion to returnType.
            if (JspUtil.isExpression(attrValueString, isJspDocument)) {
                attrValueString = JspUtil.getExpr(attrValueString, isJspDocument);
            }
            else if(ExpressionEvaluatorParser.checkEL(attrValueString, codeGen.isELIgnored)) {
    		    String functionVarName = "null";
    		    String exp = new String(attrValueString);
    		    // Function static names are resolved first so the generated evaluator code can
    		    // refer to functions declared under the default namespace.
    		    functionVarName = codeGen.findFunctionStaticNames(defaultNamespace, exp, true);
    		    // When the target parameter is a JspFragment, the evaluator is asked for a String
    		    // value instead.
    		    if(returnType == (StringAttribute.jspFragmentClass == null ? StringAttribute.jspFragmentClass = loadClass("javax.servlet.jsp.tagext.JspFragment") : StringAttribute.jspFragmentClass)){
    	            returnType = (StringAttribute.stringClass == null ? StringAttribute.stringClass = loadClass("java.lang.String") : StringAttribute.stringClass);
    		    }
    		    attrValueString = ExpressionEvaluatorParser.generate(attrValueString, returnType, functionVarName);
    		}
            else{
                // Plain text in a request-time attribute is converted exactly as a static
                // attribute would be.
                attrValueString = convertString(returnType, attrValueString, attributeName, propEditor);
    		}
    	}else{
            WebProperties props=PropertyUtil.getContextProperties();
            // EL syntax in an attribute that cannot be request time is rejected only under
            // J2EE_COMPATIBLE; otherwise the text, EL markers included, is converted as a literal.
            if(props.J2EE_COMPATIBLE.value && ExpressionEvaluatorParser.checkEL(attrValueString, codeGen.isELIgnored)){
    			throw new JspParseException( ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5369) );
    		}
    		attrValueString = convertString(returnType, attrValueString, attributeName, propEditor);
    	}
    	return attrValueString;
    }
    
	
	

	/**
	 * Converts the given string, which represents the attribute value, into the
	 * corresponding method attribute value assignment expression.
	 * 
	 * @param c
	 *            The method parameter type
	 * @param s
	 *            The string attribute value
	 * @param attrName
	 *            The attribute name
	 * @param propertyEditorClass
	 *            The optional property editor class
	 * 
	 * @return A method attribute value assignment expression, where the method
	 *         param of type <c> is assigned the value identified by <s>.
	 */
	public String convertString(Class c, String s, String attrName, 
	        Class propertyEditorClass)
	{
	    // A property editor takes precedence over every type-specific branch, and the conversion
	    // is deferred to runtime through JspMethodProxy.
	    if (propertyEditorClass != null) {
		return "("
		    +	c.getName()
		    +	")jeus.servlet.jsp.JspMethodProxy.getValueWithPropertyEditor("
		    +	c.getName()
		    +	".class, "
		    +	"\"" + attrName + "\", "
		    +	ServletWriter.quoteString(s)
		    +	", "
		    +	propertyEditorClass.getName()
		    +	".class"
		    +	")";
	    }
	    
	
	    // Each typed branch parses s at compile time, so malformed numeric text throws
	    // NumberFormatException here rather than in the generated page. For int, "042" parses to
	    // 42 and "42" is emitted.
	    if (c == (StringAttribute.stringClass == null ? StringAttribute.stringClass = loadClass("java.lang.String") : StringAttribute.stringClass))
		return ServletWriter.quoteString(s);
	
	    // Boolean.valueOf yields false for any text other than a case-insensitive "true", so "yes"
	    // emits false.
	    if (c == boolean.class)
		return Boolean.valueOf(s).toString();
	    
	    if (c == (StringAttribute.booleanClass == null ? StringAttribute.booleanClass = loadClass("java.lang.Boolean") : StringAttribute.booleanClass)) {
		return new StringBuffer().append("new Boolean(").append(Boolean.valueOf(s).toString()).append(")").toString();
	    }
	    if(c == byte.class)
	    	return "((byte)" + Byte.valueOf(s).toString() + ")";
	    if(c == (StringAttribute.byteClass == null ? StringAttribute.byteClass = loadClass("java.lang.Byte") : StringAttribute.byteClass))
	    	return new StringBuffer().append("new Byte((byte)").append(Byte.valueOf(s).toString()).append(")").toString();
	    
	    // Only the first character is used and is emitted as its numeric code, so "abc" becomes
	    // ((char) 97); empty text throws NumberFormatException.
	    if(c == char.class){
	    	if( s.length() > 0){
	    		char ch = s.charAt(0);
	    		return new StringBuffer().append("((char) ").append((int)ch).append(")").toString();
	    	}
	    	throw new NumberFormatException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5370));
	    }
	    if(c == (StringAttribute.characterClass == null ? StringAttribute.characterClass = loadClass("java.lang.Character") : StringAttribute.characterClass)){
	    	if( s.length() > 0){
	    		char ch = s.charAt(0);
	    		return new StringBuffer().append("new Character((char) ").append((int)ch).append(")").toString();
	    	}
	    	throw new NumberFormatException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5._5370));
	    }
	    
	    if (c == double.class)
            return Double.valueOf(s).toString();
        if (c == (StringAttribute.doubleClass == null ? StringAttribute.doubleClass = loadClass("java.lang.Double") : StringAttribute.doubleClass))
            return new StringBuffer().append("new Double(").append(Double.valueOf(s).toString()).append(")").toString();
        // Type suffixes keep the literal's Java type: "1.5" becomes 1.5f here, and "10" becomes
        // 10l for long.
        if (c == float.class)
            return new StringBuffer().append(Float.valueOf(s).toString()).append("f").toString();
        if (c == (StringAttribute.floatClass == null ? StringAttribute.floatClass = loadClass("java.lang.Float") : StringAttribute.floatClass))
            return new StringBuffer().append("new Float(").append(Float.valueOf(s).toString()).append("f)").toString();

	    
	    if (c == int.class)
		return Integer.valueOf(s).toString();
	    if (c == (StringAttribute.integerClass == null ? StringAttribute.integerClass = loadClass("java.lang.Integer") : StringAttribute.integerClass)) {
		return new StringBuffer().append("new Integer(").append(Integer.valueOf(s).toString()).append(")").toString();
	    }
	
	
	    if (c == short.class)
	    	return Short.valueOf(s).toString();
	    if (c == (StringAttribute.shortClass == null ? StringAttribute.shortClass = loadClass("java.lang.Short") : StringAttribute.shortClass))
	    	return new StringBuffer().append("new Short((short)").append(Short.valueOf(s).toString()).append(")").toString();

	    
        if (c == long.class)
        	return new StringBuffer().append(Long.valueOf(s).toString()).append("l").toString();
        if (c == (StringAttribute.longClass == null ? StringAttribute.longClass = loadClass("java.lang.Long") : StringAttribute.longClass))
        	return new StringBuffer().append("new Long(").append(Long.valueOf(s).toString()).append("l)").toString();

	    
	    // An Object parameter receives the quoted string unchanged.
	    if(c == (StringAttribute.objectClass == null ? StringAttribute.objectClass = loadClass("java.lang.Object") : StringAttribute.objectClass))
	    	return ServletWriter.quoteString(s);//$NON-NLS-1$

	    
	    // Any other type falls back to a runtime conversion through the property editor manager,
	    // keyed by the target class and attribute name.
	    return new StringBuffer().append("(").//$NON-NLS-1$//$NON-NLS-1$
			append(c.getName()).
			append(")jeus.servlet.jsp.JspMethodProxy.getValueWithPropertyEditorManager("). //$NON-NLS-1$
			append(c.getName()).//$NON-NLS-1$
			append(".class, "). //$NON-NLS-1$
			append("\"").append(attrName).append("\", ").//$NON-NLS-1$ //$NON-NLS-1$
			append(ServletWriter.quoteString(s)).
			append(")").toString(); //$NON-NLS-1$
	}

    
    
	/**
	 * Each cache stays null until a comparison first needs it and loadClass fills it.
	 */
	static Class jspFragmentClass;
	static Class stringClass;
	static Class booleanClass;
	static Class byteClass;
	static Class characterClass;
	static Class doubleClass;
	static Class floatClass;
	static Class integerClass;
	static Class shortClass;
	static Class longClass;
	static Class objectClass;
	
	/**
	 * ClassNotFoundException is rethrown as NoClassDefFoundError with the cause attached, so
	 * callers declare no checked exception.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
