/*
 * Gathers the configuration of one domain: its name, a single server, the application list, a
 * table of connection pools keyed by pool name, transactional data sources, a JMS server, and
 * startup and shutdown method lists. Beyond storing these, it derives three things. It gives the
 * HTTP port with a fallback of 8088, it looks up pools by name, and it flattens the EJB and web
 * components of all applications into new lists.
 */
package jeus.tool.converter.weblogicxslt.descriptor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class WLDomainConfigDescriptor {
	String domainName = "";
	WLServerConfigDescriptor oneServer = null;	//현재는 하나의 서버만 처리가능
	Vector applicationList = new Vector();
	Hashtable dbConnPools = new Hashtable();	//pool의 이름에 따라 pool의 구성을 저장함
	Vector txDataSources = new Vector();		//tx data source에 대한 정보 
	WLJMSServerDescriptor jmsServer = null;

	//start up method / parameter list
	Vector startupMethods = new Vector();
	Vector startupParameters = new Vector();

	//shutdown method / parameter list
	Vector shutdownMethods = new Vector();
	Vector shutdownParameters = new Vector();

	public void setJMSServerDesc(WLJMSServerDescriptor val) {
		this.jmsServer = val;
	}
	
	public WLJMSServerDescriptor getJMSServerDesc() {
		return this.jmsServer;
	}
	
	public Vector getStartupMethods() {
		return this.startupMethods;
	}

	public void setStartupMethods(Vector v) {
		this.startupMethods = v;
	}

	public Vector getStartupParameters() {
		return this.startupParameters;
	}

	public void setStartupParameters(Vector v) {
		this.startupParameters = v;
	}

	public Vector getShutdownMethods() {
		return this.shutdownMethods;
	}
	public void setShutdownMethods(Vector v) {
		this.shutdownMethods = v;
	}
	
	public Vector getShutdownParameters() {
		return this.shutdownParameters;
	}
	public void setShutdownParameters(Vector v) {
		this.shutdownParameters = v;
	}
	
	public void setAppList(Vector val){applicationList = val;}
	public Vector getAppList(){ return applicationList; }
	
	public void setConnPoolTable(Hashtable val){ dbConnPools = val;}
	public Hashtable getConnPoolTable(){ return dbConnPools; }

	/**
	 * Returns null when the table is null or holds nothing under the name. The cast assumes every
	 * value is a WLDBConnPoolDescriptor, and Hashtable.get throws NullPointerException for a null
	 * name.
	 */
	public WLDBConnPoolDescriptor getPoolInfoWithName(String name){
		if(dbConnPools == null) return null;
		return (WLDBConnPoolDescriptor)dbConnPools.get(name);
	}

	public void setTxDataSourceList(Vector val){txDataSources = val;}
	public Vector getTxDataSourceList(){ return txDataSources; }

	public void setDomainName(String val){domainName = val;}
	public String getDomainName(){return domainName;}
  
	public void setServerDesc(WLServerConfigDescriptor val){oneServer= val;}
	public WLServerConfigDescriptor getServerDesc(){return oneServer;}
  
	/**
	 * Falls back to 8088 when no server is set or the port text is not an integer. For example,
	 * "7001" gives 7001 and "abc" gives 8088; a null port also gives 8088 because
	 * Integer.parseInt(null) throws NumberFormatException.
	 */
	public int getPortNumber(){
		if(oneServer == null) return 8088;
		String value = oneServer.getHTTPPort();
		int portValue = 8088;
		try{ portValue = Integer.parseInt(value);}
		catch(NumberFormatException ne){}
		return portValue; 
	}	

	/**
	 * Builds a new list on each call by letting each application append its EJBs through
	 * fillEJBList. It returns null only when the application list itself was set to null, and
	 * every element must be a WLAppComponent or the cast fails.
	 */
	public Vector getEJBComponentList(){
		if(applicationList == null) return null;
		Vector ejbList = new Vector();
		Enumeration ejbEnum = applicationList.elements();
		while(ejbEnum.hasMoreElements()){
			WLAppComponent eachApp = (WLAppComponent)ejbEnum.nextElement();
			eachApp.fillEJBList(ejbList);
		}
		return ejbList;
	}

	/**
	 * This works the same way as getEJBComponentList but collects web components through
	 * fillWEBList.
	 */
	public Vector getWEBComponentList(){
		if(applicationList == null) return null;
		Vector webList = new Vector();
		Enumeration webEnum = applicationList.elements();
		while(webEnum.hasMoreElements()){
			WLAppComponent eachApp = (WLAppComponent)webEnum.nextElement();
			eachApp.fillWEBList(webList);
		}
		return webList;
	}
  
}
