/*
 * Holds a user's UDDI credentials and, once setUDDIProxy has supplied a proxy, asks the registry
 * for an auth token through setAuthToken; callers then read the token back with getAuthToken.
 */
package jeus.webservices.uddi.client.publish;

import org.uddi4j.UDDIElement;
import org.uddi4j.UDDIException;
import org.uddi4j.client.UDDIProxy;
import org.uddi4j.response.AuthToken;
import org.uddi4j.response.ErrInfo;

public class Authenticator {

	private String userid;
	private String password;
	private AuthToken authToken;
	private UDDIProxy uddiProxy;
	
	public Authenticator() {}	
	
	public Authenticator (String userid, String password) {
		this.userid = userid;
		this.password = password;
	}
	
	/**
	 * No credential check happens here: the result is the userid, so it is null only when no
	 * userid was given.
	 */
	public String authenticate() {
		return userid;
	}
	
	public String getUserid() {
		return userid;
	}
	
	public String getPassword() {
		return password;
	}
	
	public AuthToken getAuthToken() {
		return authToken;
	}
	
	public UDDIProxy getUDDIProxy() {
		return uddiProxy;
	}
	
	public void setUserid(String userid) {
		this.userid = userid;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	// Returns null on success, otherwise the error reported by the registry
	public UDDIElement setAuthToken(AuthToken authToken) {
		
		// The argument is kept only when the registry call fails; on success it is replaced by the
		// token the registry issues.
		this.authToken = authToken;				
		
		try {
			// setUDDIProxy must be called first; with a null proxy the resulting exception falls
			// into the generic catch and yields the E_fatalError ErrInfo.
			this.authToken=uddiProxy.get_authToken(userid,password);
		}
		catch (UDDIException ex){return ex.getDispositionReport();}
		catch (Exception e) {
			e.printStackTrace();
			ErrInfo errInfo = new ErrInfo();
			errInfo.setErrCode("E_fatalError");
			errInfo.setText(
			"Signifies that a serious technical error has occurred while processing the request.");
			return errInfo;}							
		return null;		
	}
	
	public void setUDDIProxy(UDDIProxy uddiProxy) {
		this.uddiProxy = uddiProxy;
	}
}
