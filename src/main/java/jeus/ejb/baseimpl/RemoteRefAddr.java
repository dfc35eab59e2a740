/*
 * JNDI reference address that carries an RMI RemoteRef under the jeus.remoteref type. getContent
 * returns the reference as given.
 */
package jeus.ejb.baseimpl;

import java.rmi.server.RemoteRef;

import javax.naming.RefAddr;

public class RemoteRefAddr  extends RefAddr  {
	public static final String ADDR_TYPE = "jeus.remoteref";
	protected RemoteRef remoteRef;
	
	public RemoteRefAddr(RemoteRef ref) {
		super(RemoteRefAddr.ADDR_TYPE);
		this.remoteRef=ref;
	}

	public Object getContent() {
		return this.remoteRef;
	}	

}
