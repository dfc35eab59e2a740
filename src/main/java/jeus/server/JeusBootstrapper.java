package jeus.server;

/**
 * Starts the node's server process (jeus.server.JeusServer).
 */
public class JeusBootstrapper extends Bootstrapper {
	public static void main(String[] args) {
		Bootstrapper.main("jeus.server.JeusServer", SERVER_MODE, args, 0);
	}
}
