package jeus.tool.compiler;

import jeus.server.Bootstrapper;

public class AppCompilerBootstrapper extends Bootstrapper
{
	/**
	 * Starts the application compiler (AppCompiler and its options) through the Bootstrapper in
	 * server mode, with the class path of jeus.server.classpath.
	 */
	public static void main(String[] args)
	{
		Bootstrapper.main("jeus.tool.compiler.AppCompiler", Bootstrapper.SERVER_MODE, args, 0);
	}
}
