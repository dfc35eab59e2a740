package jeus.servlet.jsp2;

import jeus.server.Bootstrapper;

public class JspCBootstrapper extends Bootstrapper
{
	/**
	 * Starts jeus.servlet.jsp2.JspC through the Bootstrapper in client mode.
	 */
	public static void main(String[] args)
	{
		Bootstrapper.main("jeus.servlet.jsp2.JspC", "JEUS_CLIENT", args, 0);
	}
}
