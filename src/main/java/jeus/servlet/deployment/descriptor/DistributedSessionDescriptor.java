package jeus.servlet.deployment.descriptor;

import java.io.PrintWriter;
import java.io.Serializable;

/**
 * 	Class having information for distributed session
 */
public class DistributedSessionDescriptor implements Serializable {
	private boolean sessionRouting;
	private boolean sharedSession = false;
	private SessionServerDescriptor 	sessionServerDescriptor;
	
	public DistributedSessionDescriptor() {
		sessionRouting = true;
		sessionServerDescriptor = null;
	}
	
	/**
	 * 	set whether to use session-routing or not
	 */
	public void setSessionRouting(String val){
		// Routing stays on unless the value is "false" in any case; null and any other text keep
		// it on.
		if(val!=null && val.equalsIgnoreCase("false")) sessionRouting = false;
		else sessionRouting = true;
	}
	
	/**
	 * 	set whether the session is shared or not
	 */
	public void setSharedSession(String val){
		// Sharing is off unless the value is "true" in any case, so null turns it off.
		if(val!=null && val.equalsIgnoreCase("true")) sharedSession = true;
		else sharedSession = false;
	}	
	
	/** 
	 *  set object having information for distributed session
	 */
	public void setSessionServerDescriptor(SessionServerDescriptor desc){
		sessionServerDescriptor = desc;
	}
	/**
	 *  get information to use session-routing or not
	 */
	public boolean isSessionRouting() {return sessionRouting;}

	public boolean isSharedSession() { return sharedSession; }

	/**
	 *  get object having information for distributed session
	 */
	public SessionServerDescriptor getSessionServerDescriptor() {return this.sessionServerDescriptor;}

	/**
	 * 	print information of Distributed Session
	 */
	public void printDescriptor(PrintWriter out){
		out.println("<<< Distributed Session Information >>>");
		out.println("    - session routing : "+sessionRouting);
		out.println("    - session shared  : "+sharedSession);
		// The server section is printed only when a server descriptor has been set.
		if(sessionServerDescriptor!=null) sessionServerDescriptor.printDescriptor(out);
	}
}
