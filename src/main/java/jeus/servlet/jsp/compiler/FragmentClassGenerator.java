/*
 * Emits, only in the split service method phase, a private inner class extending JspFragmentBase
 * whose invoke method writes either a fixed string or the code of the generators it owns. The
 * TagBeginGenerator constructor takes over the tag's children and becomes the tag's sole child, so
 * their code ends up inside the fragment instead of inline.
 */
package jeus.servlet.jsp.compiler;

import java.util.Vector;

import jeus.servlet.jsp.JspEngineException;

/**
 * jsp:attribute인 경우, JspFragment를 위해 필요한 클래스를 만들기 위해 본 클래스를 사용한다.
 */
public class FragmentClassGenerator extends Generator {
    private String className;
    private String strValue;

    public FragmentClassGenerator(JspAttribute attr, String className) {
        this.className = className;
        strValue = null;
    }

    public FragmentClassGenerator(String className, CustomTagParser.TagBeginGenerator gen) {
        this.className = className;
        strValue = null;

        parent = gen;
        children = gen.children;
        for (int i=0; i<children.size(); i++)
            ((Generator)children.get(i)).parent = this;

        // The children Vector is moved, not copied: the tag gets a fresh empty one before
        // addChild, leaving this fragment as its only child, with every former child re-parented
        // to it.
        gen.children = new Vector();
        gen.addChild(this);
    }

    public FragmentClassGenerator(String className, String value) {
        this.className = className;
        strValue = value;
    }

    /**
     * Splitted Service Method Phase인 경우, private inner class를 생성한다.
     */
    public boolean generate(ServletWriter out, String phase) throws JspEngineException {
        // Other phases write nothing and return false, so Generator.generateCode adds no blank
        // line.
        if (!phase.equals("SplittedServiceMethodPhase"))
            return false;

        out.println("private class " + className + " extends jeus.servlet.jsp.compiler.JspFragmentBase {");
        out.pushIndent();

        out.println("private " + className + "(JspContext jspContext, JspTag parentTag) {");
        out.pushIndent();
        out.println("super(jspContext, parentTag);");
        out.popIndent();
        out.println("}");

        out.println("public void invoke(java.io.Writer writer)"
            + " throws JspException, IOException {");
        out.pushIndent();
        out.println("javax.servlet.jsp.JspWriter out;");

        // A null writer uses the current JspWriter; otherwise pushBody sends output to the given
        // writer, and the generated finally pops it again only in that same case.
        out.println("if (writer == null) {");
        out.pushIndent();
        out.println("out = getJspContext().getOut();");
        out.popIndent();
        out.println("} else {");
        out.pushIndent();
        out.println("out = getJspContext().pushBody(writer);");
        out.popIndent();
        out.println("}");

        out.println("try{");
        out.pushIndent();
        if (strValue != null) {
            out.println("out.write(" + ServletWriter.quoteString(strValue) + ");");
        } else {
            // Children run under the ServiceMethodPhase name so their statements land in invoke as
            // they would in the service method; obsolete children write nothing.
            for (int i=0; i<children.size(); i++) {
                ((Generator)children.get(i)).generateCode(out, "ServiceMethodPhase");
            }
        }
        out.popIndent();
        out.println("} catch (Throwable t) {");
        out.pushIndent();
        out.println("if (t instanceof JspException)");
        out.pushIndent();
        out.println("throw (JspException)t;");
        out.popIndent();
        out.println("else if (t instanceof IOException)");
        out.pushIndent();
        out.println("throw (IOException)t;");
        out.popIndent();
        out.println("else");
        out.pushIndent();
        out.println("throw new JspException(t);");
        out.popIndent();
        out.popIndent();
        out.println("} finally {");
        out.pushIndent();
        out.println("if (writer != null) getJspContext().popBody();");
        out.popIndent();
        out.println("}");
        out.popIndent();
        out.println("}");

        out.popIndent();
        out.println("}");
        return true;
    }

}
