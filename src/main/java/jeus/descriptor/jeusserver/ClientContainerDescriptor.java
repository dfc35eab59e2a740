/*
 * Holds the settings for one client container as a serializable bean: its name, main class and
 * arguments, logging values, lists of environment, EJB, resource and service references, and the
 * login values used when security is on. validate reads only the string fields and the security
 * switch. It checks the name and main class first, then checks the security provider node name,
 * user name and password only while the switch is on. Every string field starts as an empty string
 * and every list starts as an empty Vector. validate calls equals on each string it checks, so a
 * setter given null makes it fail with a NullPointerException.
 */
package jeus.descriptor.jeusserver;

import java.io.Serializable;
import java.util.Vector;

import jeus.util.JeusException;

public class ClientContainerDescriptor implements Serializable {
	private String name = new String();
	private String appMainClassName = new String();
	/**
	 * The getter returns this same Vector object, so an element a caller adds to it is part of the
	 * descriptor. The setter swaps in the caller's Vector instead of copying its elements.
	 */
	private Vector appArgs = new Vector(0);
	private int logDestination = 0;
	private String logFileName = new String();
	private int logBufferSize = 4096;
	private int logLevel = 0;
	private Vector envs = new Vector(0);
	private Vector ejbRefs = new Vector(0);
	private Vector resourceRefs = new Vector(0);
	private Vector resourceEnvRefs = new Vector(0);
	/**
	 * Defaults to true, so validate asks for the three login values unless a caller turns security
	 * off.
	 */
	private boolean securitySwitch = true;
	private String securityProviderNodeName = new String();

	private String userName = new String();
	private String password = new String();
	private boolean isScheduling = false;
	
	/**
	 * The checks run in a fixed order and the first empty field throws. For example, with both
	 * name and main class empty, only code 1344 is raised.
	 */
	public void validate() throws JeusException {
		if (name.equals("")) {
			throw new JeusException(1344);
		}
		if (appMainClassName.equals("")) {
			throw new JeusException(1345);
		}
		// With the switch off, empty provider, user and password values all pass.
		if (securitySwitch) {
			if (securityProviderNodeName.equals("")) {
				throw new JeusException(1373);
			}
			if (userName.equals("")) {
				throw new JeusException(1374);
			}
			if (password.equals("")) {
				throw new JeusException(1375);
			}
		}
		
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAppMainClassName() {
		return appMainClassName;
	}
	public void setAppMainClassName(String appMainClassName) {
		this.appMainClassName = appMainClassName;
	}
	public Vector getAppArgs() {
		return appArgs;
	}
	public void setAppArgs(Vector appArgs) {
		this.appArgs = appArgs;
	}
	public int getLogDestination() {
		return logDestination;
	}
	public void setLogDestination(int logDestination) {
		this.logDestination = logDestination;
	}
	public String getLogFileName() {
		return logFileName;
	}
	public void setLogFileName(String logFileName) {
		this.logFileName = logFileName;
	}
	public int getLogBufferSize() {
		return logBufferSize;
	}
	public void setLogBufferSize(int logBufferSize) {
		this.logBufferSize = logBufferSize;
	}
	public int getLogLevel() {
		return logLevel;
	}
	public void setLogLevel(int logLevel) {
		this.logLevel = logLevel;
	}
	/**
	 * Defaults to one file per day. validate does not check it, so zero or negative values are
	 * stored as given.
	 */
	private int logFilesPerDay = 1;
	public int getLogFilesPerDay() {
		return logFilesPerDay;
	}
	public void setLogFilesPerDay(int logFilesPerDay) {
		this.logFilesPerDay = logFilesPerDay;
	}
	public Vector getEnvs() {
		return envs;
	}
	public void setEnvs(Vector envs) {
		this.envs = envs;
	}
	public Vector getEJBRefs() {
		return ejbRefs;
	}
	public void setEJBRefs(Vector ejbRefs) {
		this.ejbRefs = ejbRefs;
	}
	public Vector getResourceRefs() {
		return resourceRefs;
	}
	public void setResourceRefs(Vector resourceRefs) {
		this.resourceRefs = resourceRefs;
	}
	public Vector getResourceEnvRefs() {
		return resourceEnvRefs;
	}
	public void setResourceEnvRefs(Vector resourceEnvRefs) {
		this.resourceEnvRefs = resourceEnvRefs;
	}
	public boolean getSecuritySwitch() {
		return securitySwitch;
	}
	public void setSecuritySwitch(boolean securitySwitch) {
		this.securitySwitch = securitySwitch;
	}
	public String getSecurityProviderNodeName() {
		return securityProviderNodeName;
	}
	public void setSecurityProviderNodeName(String securityProviderNodeName) {
		this.securityProviderNodeName = securityProviderNodeName;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPassword() {
		return password;
	}
	/**
	 * Stores the value that getPassword returns and that validate requires while security is on.
	 */
	public void setPasswrod(String password) {
		this.password = password;
	}


	  /**
	   * This flag and the service reference list below are not read by validate.
	   */
	  public boolean isScheduling() {
		  return isScheduling;
	  }
	
	  public void setScheduling(boolean isScheduling) {
		  this.isScheduling = isScheduling;	  
	  }

	  /**
	   * Starts as an empty Vector like the other reference lists. The getter and setter share it
	   * by reference, the same way as appArgs.
	   */
	  private Vector serviceRef = new Vector();

	  public Vector getServiceRefs() {
	      return serviceRef;
	  }
	
	  public void setServiceRefs(Vector value) {
	      serviceRef = value;
	  }
	 
}
