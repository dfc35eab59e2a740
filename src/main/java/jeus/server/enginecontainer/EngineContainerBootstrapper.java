package jeus.server.enginecontainer;

import jeus.server.Bootstrapper;

/**
 * Starts an engine container process; its argument is the container name (node_container).
 */
public class EngineContainerBootstrapper extends Bootstrapper {
	public static void main(String[] args) {
		Bootstrapper.main("jeus.server.enginecontainer.EngineContainer", SERVER_MODE, args, 0);
	}
}
