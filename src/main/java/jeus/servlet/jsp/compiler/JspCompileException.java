/*
 * Signals a JSP compilation failure as a JspEngineException, carrying a reason, an underlying
 * cause, or both.
 */
package jeus.servlet.jsp.compiler;

import jeus.servlet.jsp.JspEngineException;

public class JspCompileException extends JspEngineException
{
	public JspCompileException(String reason)
	{
		super(reason);
	}

	public JspCompileException(String reason, Throwable exception)
	{
		super(reason,exception);
	}

	public JspCompileException(Throwable exception)
	{
		super(exception);
	}
}
