/*
 * Holds the EJB engine's settings on top of the engine descriptor, with plain getters and setters
 * and one validate pass. validate runs the superclass checks first. It then rejects a negative
 * resolution or log buffer size, a GC level outside 0 to 1, and interop turned on under a Java
 * runtime whose version starts with 1.3, each with its own JeusException code.
 */
package jeus.descriptor.ejb;

import java.io.Serializable;
import java.util.Vector;

import jeus.descriptor.jeusserver.EmailDescriptor;
import jeus.descriptor.jeusserver.EngineDescriptor;
import jeus.util.JeusException;
import jeus.util.JeusPort;

/*
 * EJBMainDescriptor is class for EJB MainFile.
 */

public class EJBMainDescriptor extends EngineDescriptor implements Serializable
{
	/**
	 * Defaults to 300 * 1000 = 300000; validate accepts zero but not a negative value.
	 */
	private int resolution = 300*1000;
	private float gcLevel = 0;
	private boolean fastDeploy = false;
	/**
	 * Fixed at JeusPort.ClassFTP; there is a getter but no setter.
	 */
	private int wsport = JeusPort.ClassFTP;
	private boolean logtoFile = false;
	private int logBufferSize = 4096;
	private int logLevel = 0;
	private String classpath = new String("");
	private boolean userLogging = false;
	private boolean enableInterop = false;
	private int maxBlockedThread = -1;
	/**
	 * Defaults to 5 * 60 * 1000 = 300000 and is not checked by validate.
	 */
	private int maxIdleTime = 5 * 60 * 1000;
	private EmailDescriptor email = null;
	private Vector moduleList = new Vector();
	
	// invocationWithHttp
	private boolean isInvocationWithHttp = false;
	/**
	 * Stays null until setHttpURL is called, just as httpPort stays 0 until set.
	 */
	private String httpURL = null;
	private int httpPort = 0;

    public void validate() throws JeusException {
        super.validate();
        
        if(resolution < 0)
            throw new JeusException(3027,Integer.toString(resolution));
        // The negated range test also rejects NaN, which fails both comparisons; 0 and 1.0 pass.
        if(!(gcLevel >= 0 && gcLevel <= (float)1.0))
            throw new JeusException(3028,Float.toString(gcLevel));
        if(logBufferSize < 0)
            throw new JeusException(3030,Integer.toString(logBufferSize));

	if (enableInterop) {
	    // Any version string starting with 1.3, such as 1.3.1, is refused when interop is enabled.
	    if (System.getProperty("java.version").startsWith("1.3"))
		throw new JeusException(3756);
	}
    }

	/*******************************************************/
	//    EJB MainFile Setting Method                       //
	/*******************************************************/

	/* Setting Methods */
	
	public int getResolution() {
		return resolution;
	}
	public void setResolution(int i) {
		resolution = i;
	}
	public float getGCLevel() {
		return gcLevel;
	}
	public void setGCLevel(float f) {
		gcLevel = f;
	}
	public boolean getFastDeploy() {
		return fastDeploy;
	}
	public void setFastDeploy(boolean b) {
		fastDeploy = b;
	}
	public int getWSPort() {
		return wsport;
	}
	public boolean getLogtoFile() {
		return logtoFile;
	}
	public void setLogtoFile(boolean s) {
		logtoFile = s;
	}
	public int getLogBufferSize() {
		return logBufferSize;
	}
	public void setLogBufferSize(int i) {
		logBufferSize = i;
	}
	public int getLogLevel() {
		return logLevel;
	}
	public void setLogLevel(int i) {
		logLevel = i;
	}
	/**
	 * Returns the stored Vector itself, so changes the caller makes show up in this descriptor.
	 */
	public Vector getModuleList() {
		return moduleList;
	}
	public void setModuleList(Vector v) {
		moduleList = v;
	}
	public String getClassPath() {
		return classpath;
	}
	public void setClassPath(String s) {
		classpath = s;
	}
	public EmailDescriptor getEmailDescriptor() {
		return email;
	}
	public void setEmailDescriptor(EmailDescriptor email) {
		this.email = email;
	}	
	public boolean isUserLogging() {
		return userLogging;
	}
	public void setUserLogging(boolean b) {
		userLogging = b;
	}

	/** startup-preinvoke: whether the engine invokes its beans ahead at start */
	private boolean previous = false;

	public boolean isPrevious() {
		return previous;
	}
	public void setIsPrevious(boolean value) {
		previous = value;
	}
	
	public boolean isEnableInterop() {
	    return enableInterop;
	}
	
	public void setEnableInterop(boolean b) {
	    enableInterop = b;
	}

	public int getMaxBlockedThread() {
	    return maxBlockedThread;
	}
	
	public void setMaxBlockedThread(int i) {
	    maxBlockedThread = i;
	}

	public int getMaxIdleTime() {
	    return maxIdleTime;
	}
	
	public void setMaxIdleTime(int i) {
	    maxIdleTime = i;
	}	
	public void setInvocationWithHttp(boolean b) {
		isInvocationWithHttp = b;
	}

	public boolean isInvocationWithHttp() {
		return isInvocationWithHttp;
	}

	public void setHttpURL(String url) {
		// Adds a leading slash when missing: ejb becomes /ejb, /ejb stays as it is, and null is
		// stored as null.
		if (url != null && !url.startsWith("/")) {
			url = "/"+url;
		}
		httpURL = url;
	}

	public String getHttpURL() {
		return httpURL;
	}

	public void setHttpPort(int i) {
		httpPort = i;
	}

	public int getHttpPort() {
		return httpPort;
	}
}
