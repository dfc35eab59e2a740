/*
 * Reports a JSP syntax error; the `Mark` constructor prefixes the reason with the mark's string
 * form and a space.
 */
package jeus.servlet.jspclassic.compiler;

import jeus.servlet.jsp.JspEngineException;

public class JspParseException extends JspEngineException {
    public JspParseException(Mark m, String reason) {
        super(new StringBuffer().append(m).append(" ").append(reason).toString());
    }

    public JspParseException(String reason) {
        super(reason);
    }
}
