/*
 * Signals a failed compile, for example a failed `javac` launch or a nonzero exit, as a
 * `JspEngineException` carrying a reason and/or cause.
 */
package jeus.servlet.jspclassic.compiler;

import jeus.servlet.jsp.JspEngineException;

public class JspCompileException extends JspEngineException {
    public JspCompileException(String reason) {
        super(reason);
    }

    public JspCompileException(String reason, Throwable exception) {
        super(reason, exception);
    }

    public JspCompileException(Throwable exception) {
        super(exception);
    }
}
