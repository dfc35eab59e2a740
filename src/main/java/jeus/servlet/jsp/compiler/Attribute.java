package jeus.servlet.jsp.compiler;

import jeus.servlet.jsp.JspEngineException;

/**
 * Base class for tag attributes that generate code for their value.
 */
public abstract class Attribute {


	public final String attributeName;
	public final boolean trim;     // true if whitespace should be trimmed from the
	// body of the tag
	public final boolean jspFragment;
	public final String variableName;

	protected Attribute(String name, String var, boolean trim,
			boolean jspFragment) {
		this.attributeName = name;
		this.trim = trim;
		this.jspFragment = jspFragment;
		this.variableName = var;
	}


	/**
	 * Subclasses write the code for this attribute through writer. All fields are final, so an
	 * attribute keeps the name and flags it was given at construction.
	 */
	public abstract String generate(ServletWriter writer,
			CodeGenerator codeGenerator,
			boolean isTagFile,
			String className,
			Class jspContextClass,
			Class attrClass,
			String prefix,
			String shortName) throws JspEngineException;
}
