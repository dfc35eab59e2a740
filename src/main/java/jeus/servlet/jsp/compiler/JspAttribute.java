/*
 * Holds one jsp:attribute value and picks its code generator at construction. A fragment attribute
 * gets its own class, named by the code generator and produced by a FragmentClassGenerator. Any
 * other attribute uses a JspAttributeGenerator that writes its value code inline. generate either
 * instantiates the fragment class and schedules that class's generator for the split
 * service-method phase, or writes the value code directly. trim removes edge whitespace from the
 * generator's first and last children.
 */
package jeus.servlet.jsp.compiler;

import jeus.servlet.jsp.JspEngineException;

public class JspAttribute extends Attribute {
	private Generator generator;
	private String fragmentClassName;

	public JspAttribute(String attr, String varname, boolean trim,
			boolean jspFragment, CodeGenerator codeGen) {
		super(attr, varname, trim, jspFragment);

		if (jspFragment) {
			fragmentClassName = codeGen.getJspFragmentClassName();
			generator = new FragmentClassGenerator(this, fragmentClassName);
		} else {
			generator = new JspattributeParser.JspAttributeGenerator(this);
		}
	}

	Generator getGenerator() {
		return generator;
	}

	@Override
	public String generate(ServletWriter out, CodeGenerator codeGen,
			boolean isJspDocument, String defaultNamespace, Class returnType,
			Class propEditor, String pageContextName, String parentTagName)
			throws JspEngineException {
		// This override uses only the page-context and parent-tag names and always returns null.
		generate(out, codeGen, pageContextName, parentTagName);
		return null;
	}

	public void trim() {
		if (!trim) {
			return;
		}

		// When trimming is enabled, the first child is trimmed forward and the last child
		// backward. With a single child, both trims apply to it, and children that are not
		// TrimEnable are left alone.
		int size = generator.children.size();
		if (size == 0) {
			return;
		}

		Generator gen = (Generator) generator.children.get(0);

		if (gen instanceof TrimEnable) {
			((TrimEnable) gen).forwardTrim();
		}

		gen = (Generator) generator.children.get(size - 1);

		if (gen instanceof TrimEnable) {
			((TrimEnable) gen).backwardTrim();
		}
	}

	public void generate(ServletWriter out, CodeGenerator codeGen,
			String pageContextName, String parentTagName)
			throws JspEngineException {
		if (jspFragment) {
			// For example, class Frag1, variable a0, context pc and parent tag produce `Frag1 a0 =
			// new Frag1(pc, tag);`. The class body itself is generated in the separate phase
			// below.
			out.println(fragmentClassName + " " + variableName + " = new "
					+ fragmentClassName + "(" + pageContextName + ", "
					+ parentTagName + ");");
			codeGen.addGenerator(generator, "SplittedServiceMethodPhase");
		} else {
			generator.generate(out, "ServiceMethodPhase");
		}
	}
}
