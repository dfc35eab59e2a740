// Stand-in for the Tmax JTmax engine's tmax.jtmax.engine.EJBListener (no registry serves it): the listener through
// which a Tmax server calls the EJBs of a context. No Tmax server is on the other end, so no request arrives.
package tmax.jtmax.engine;

import jeus.xml.binding.jeusDD.JtmaxType;

public class EJBListener {
	private final String contextName;

	public EJBListener(JtmaxType config) throws StartingException {
		if (config == null || config.getContextName() == null || config.getContextName().trim().length() == 0)
			throw new StartingException("a JTmax listener needs a context name");
		contextName = config.getContextName().trim();
	}

	public String getContextName() {
		return contextName;
	}

	/** Requests served since the listener started: none reach the stand-in. */
	public int getTotalRequests() {
		return 0;
	}
}
