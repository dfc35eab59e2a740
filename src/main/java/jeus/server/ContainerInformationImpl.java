/*
 * Pairs a container name with a LifeCycleStates value and converts the state to its string form on
 * each getState call.
 */
package jeus.server;

import jeus.server.lifecycle.LifeCycleStates;

public class ContainerInformationImpl implements ContainerInformation {
	private String name;
    private LifeCycleStates state;
	
	public ContainerInformationImpl(String name, LifeCycleStates state) {
		this.name = name;
        this.state = state;
	}
	
	public String getName() {
		return name;
	}
	
	public String getState() {
		return getState(state);
	}
	
	/**
	 * STARTED maps to "READY" and STOPPED to "SHUTDOWN"; the other listed states keep their names.
	 * A null state throws NullPointerException from the switch.
	 */
	public static String getState(LifeCycleStates state) {
		switch (state) {
			case FAILED :
				return JeusServerStates.STATE_FAILED;
			case STARTING :
				return STATE_STARTING;
			case STARTED :
				return JeusServerStates.STATE_READY;
			case STOPPING :
				return STATE_STOPPING;
			case STOPPED :
				return JeusServerStates.STATE_SHUTDOWN;
		}
		
		// Any state not listed above is reported as "SHUTDOWN".
		return JeusServerStates.STATE_SHUTDOWN;
	}
}
