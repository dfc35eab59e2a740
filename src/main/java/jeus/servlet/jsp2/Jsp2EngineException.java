/*
 * Servlet exception type for the JSP engine, built from a reason message, a cause, or both.
 */
package jeus.servlet.jsp2;

import javax.servlet.ServletException;

public class Jsp2EngineException extends ServletException {
    public Jsp2EngineException(String reason) {
        super(reason);
    }

    public Jsp2EngineException(String reason, Throwable exc) {
        super(reason, exc);
    }

    public Jsp2EngineException(Throwable exc) {
        super(exc);
    }
}
