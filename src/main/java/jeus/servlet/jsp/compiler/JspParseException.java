/*
 * Parse failure; when a Mark is given, the message is the mark's text, a space, then the reason.
 */
package jeus.servlet.jsp.compiler;

import jeus.servlet.jsp.JspEngineException;

public class JspParseException extends JspEngineException
{
	public JspParseException(Mark m, String reason)
	{
		super(m + " " + reason);
	}

	public JspParseException(String reason)
	{
		super(reason);
	}
}
