package jeus.servlet.jsp2;

import jeus.server.Bootstrapper;

public class JspCBootstrapper extends Bootstrapper
{
	/**
	 * Starts the JSP compiler JspC (org.apache.jasper.JspC) through the Bootstrapper in client mode.
	 */
	public static void main(String[] args)
	{
		Bootstrapper.main("org.apache.jasper.JspC", "JEUS_CLIENT", args, 0);
	}
}
