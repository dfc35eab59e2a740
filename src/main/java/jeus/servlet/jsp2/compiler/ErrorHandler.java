package jeus.servlet.jsp2.compiler;

import org.apache.jasper.compiler.JavacErrorDetail;

import jeus.servlet.jsp2.Jsp2EngineException;

/**
 * Receives JSP and javac failures. Each method may report by throwing Jsp2EngineException. The two
 * javacError forms take either parsed error details or the raw report text from javac.
 */
public interface ErrorHandler {

    /**
     * @param jspUri
     *            context-root relative path of the jsp file (leading '/' may be
     *            missing)
     * @param lineNum
     * @param column
     * @param message
     * @param cause
     * @throws Jsp2EngineException
     */
    void jspError(String jspUri, int lineNum, int column, String message,
                  Exception cause) throws Jsp2EngineException;

    /**
     * Called with an Exception when an error occurred in code generation.
     */
    void jspError(String message, Exception cause) throws Jsp2EngineException;

    /**
     * Called with an array of javac errors.
     */
    void javacError(JavacErrorDetail[] javacErrors)
            throws Jsp2EngineException;

    /**
     * Called with a raw error report from javac along with the exception
     * raised during compilation.
     */
    void javacError(String errorReport, Exception exception)
            throws Jsp2EngineException;
}
