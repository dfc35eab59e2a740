/*
 * Base for the code generators that the parsers queue. Each generator holds the source marks of
 * the JSP fragment it came from. generateCode writes a comment naming that range before the
 * subclass's generate output, then adds a blank line.
 */
package jeus.servlet.jspclassic.compiler;

import jeus.servlet.jsp.JspEngineException;
import jeus.servlet.jspclassic.JspEngineContext;

public abstract class Generator
{

    protected JspEngineContext ctxt;

    // source range of the generated code
    protected Mark start;
    protected Mark stop;

    public Generator()
    {
    } // Generator

    public void init(JspEngineContext ctxt) throws JspEngineException
    {
        this.ctxt = ctxt;
    }

    public void generateCode(ServletWriter out, String phase)
            throws JspEngineException
    {

        // The range comment is written only when both marks are set; marks in one file use the
        // short form, and otherwise each mark's full text is used.
        if (start != null && stop != null)
        {
            if (start.fileid == stop.fileid)
            {
                out.println("// jsp code [from=" + start.toShortString() + ";" + "to="
                        + stop.toShortString() + "]");
            }
            else
            {
                out.println("// jsp code [from=" + start + ";" + "to="
                        + stop + "]");
            } // if~else
        } // if

        generate(out, phase);
        out.println();
    } // generateCode()

    // generates code
    public abstract void generate(ServletWriter writer, String phase)
            throws JspEngineException;

} // class Generator
