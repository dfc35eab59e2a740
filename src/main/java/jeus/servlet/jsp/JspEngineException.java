package jeus.servlet.jsp;

import javax.servlet.ServletException;

/**
 * A failure of the JSP engine while a page is parsed, translated or compiled.
 */
public class JspEngineException extends ServletException {

    public JspEngineException(String reason) {
        super(reason);
    }

    public JspEngineException(String reason, Throwable exception) {
        super(reason, exception);
    }

    public JspEngineException(Throwable exception) {
        super(exception);
    }
}
