package jeus.ejb.manager;

import jeus.server.Bootstrapper;

public class EJBCompilerBootstrapper extends Bootstrapper
{
	/**
	 * Starts the EJB module compiler (EJBModuleCompiler: engine name, module name and its options)
	 * through the Bootstrapper in server mode, with the class path of jeus.server.classpath.
	 */
	public static void main(String[] args)
	{
		Bootstrapper.main("jeus.ejb.manager.EJBModuleCompiler", Bootstrapper.SERVER_MODE, args, 0);
	}
}
