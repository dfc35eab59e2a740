package jeus.server.service.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The class names of the services a server process starts, in start order, and the services that
 * it has started (they are stopped in reverse order).
 */
public abstract class JeusServiceList {
	private List startedServices = new ArrayList();

	public abstract String[] getServices();

	public abstract void setServices(String[] services);

	public void setStartedList(List started) {
		startedServices = started;
	}

	public List getStartedServices() {
		return startedServices;
	}
}
