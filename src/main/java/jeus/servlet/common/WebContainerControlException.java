/*
 * RemoteException with an optional message and cause. getRootCause returns the cause through
 * RemoteException's detail field, or null when none was given.
 */
package jeus.servlet.common;

import java.rmi.RemoteException;

public class WebContainerControlException extends RemoteException {

	public WebContainerControlException(){
	}

	public WebContainerControlException(String msg){
		super(msg);
	}

	public WebContainerControlException(String msg, Throwable e){
		super(msg, e);
	}

	public Throwable getRootCause(){
		return detail;
	}
}
