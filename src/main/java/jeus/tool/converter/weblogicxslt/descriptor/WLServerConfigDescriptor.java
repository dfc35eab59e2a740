/*
 * Holds a server name and its HTTP port as text. The port defaults to "8088", the same fallback
 * that WLDomainConfigDescriptor.getPortNumber uses.
 */
package jeus.tool.converter.weblogicxslt.descriptor;

public class WLServerConfigDescriptor {
	String serverName = "";
	String httpPort = "8088";

	public void setServerName(String val){serverName = val;}
	public String getServerName(){return serverName;}

	public void setHTTPPort(String val){httpPort = val;}
	public String getHTTPPort(){return httpPort;}

}
