/*
 * A ServletException subtype for JSP engine failures, built from a reason, a reason and a cause,
 * or a cause alone.
 */
package jeus.servlet.jspclassic;

import javax.servlet.ServletException;

public class JspEngineException extends ServletException {
    
    public JspEngineException(String reason) {
        super(reason) ;
    }

    public JspEngineException(String reason, Throwable exception) {
        super(reason, exception);
    }

    public JspEngineException(Throwable exception) {
        super(exception);
    }
}
