/*
 * Reads a WebLogic domain configuration XML file whose root element is Domain into a
 * WLDomainConfigDescriptor. readConfigValue opens the file, parses it with XMLUtil into an XMLTree
 * and hands that to getUserObject. getUserObject walks the root's children to collect
 * applications, named JDBC pools, transactional data sources together with JMS DB stores, the JMS
 * server, the first server's listen port and the startup and shutdown classes. The reverse
 * direction, constructXMLTree, returns null.
 */
package jeus.tool.converter.weblogicxslt.xmltowldesc;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.tool.common.xml.XMLConverter;
import jeus.tool.common.xml.XMLConverterException;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.converter.weblogicxslt.descriptor.WLAppComponent;
import jeus.tool.converter.weblogicxslt.descriptor.WLDBConnPoolDescriptor;
import jeus.tool.converter.weblogicxslt.descriptor.WLDataSourceDescriptor;
import jeus.tool.converter.weblogicxslt.descriptor.WLDomainConfigDescriptor;
import jeus.tool.converter.weblogicxslt.descriptor.WLJMSServerDescriptor;
import jeus.tool.converter.weblogicxslt.descriptor.WLServerConfigDescriptor;

public class WLDomainConfigConverter extends XMLConverter {
	
	public static final String DOMAIN			= "Domain";	
	public static final String NAME				= "Name";
	public static final String APPLICATION		= "Application";
	public static final String SERVER           = "Server";
	public static final String LISTEN_PORT      = "ListenPort";
	
	public static final String STARTUP_CLASS     = "StartupClass";
	/**
	 * Startup and shutdown entries both read their class from the ClassName attribute and their
	 * arguments from Arguments.
	 */
	public static final String STARTUP_METHOD    = "ClassName";
	public static final String STARTUP_PARAMETER = "Arguments";
	public static final String SHUTDOWN_CLASS     = "ShutdownClass";
	public static final String SHUTDOWN_METHOD    = "ClassName";
	public static final String SHUTDOWN_PARAMETER = "Arguments";

	public Object getUserObject(XMLTree xmlTree) throws XMLConverterException {
		
		XMLTree domainTree = xmlTree;
		// A root other than Domain yields null instead of an exception.
		if(!domainTree.getName().equals(DOMAIN))
			return null;

		WLDomainConfigDescriptor desc = new WLDomainConfigDescriptor();
		
		String domainName = domainTree.getAttribute(NAME);
		desc.setDomainName(domainName);
		
		Vector appList = new Vector();
		Enumeration e = domainTree.elements(APPLICATION);
		while(e.hasMoreElements()) {
			XMLTree appTree = (XMLTree)e.nextElement();
			appList.addElement(new WLAppComponent(appTree, false));						
		}
		desc.setAppList(appList);
		
		Hashtable poolTable = new Hashtable();
		
		e = domainTree.elements(WLDBConnPoolDescriptor.JDBC_CONNECTION_POOL);
		while(e.hasMoreElements()) {
			XMLTree poolTree = (XMLTree) e.nextElement();
			WLDBConnPoolDescriptor poolDesc = new WLDBConnPoolDescriptor(poolTree);
			// Pools without a name are skipped. With a duplicate name, the later pool replaces the
			// earlier one.
			if( poolDesc.getName() != null )
				poolTable.put(poolDesc.getName(), poolDesc);
		}
		desc.setConnPoolTable(poolTable);

		Vector txDSList = new Vector();
		e = domainTree.elements(WLDataSourceDescriptor.TX_DATA_SOURCE);
		while(e.hasMoreElements()) {
			XMLTree dsTree = (XMLTree) e.nextElement();
			txDSList.addElement(new WLDataSourceDescriptor(dsTree));
		}

		desc.setTxDataSourceList(txDSList);
		
		// JMS DB stores are added to the same Vector that was already passed to
		// setTxDataSourceList.
		e = domainTree.elements(WLDataSourceDescriptor.JMS_DB_STORE);
		while(e.hasMoreElements()) {
			XMLTree jmsStoreTree = (XMLTree) e.nextElement();
			txDSList.addElement(new WLDataSourceDescriptor(jmsStoreTree));
		}

		desc.setJMSServerDesc(new WLJMSServerDescriptor(domainTree));

		// Only the first Server element that has a ListenPort is used. If none has one,
		// setServerDesc is never called.
		Enumeration e2 = domainTree.elements(SERVER);
		while(e2.hasMoreElements()) {
			XMLTree serverTree = (XMLTree)e2.nextElement();
			String portValue = serverTree.getAttribute(LISTEN_PORT);
			if(portValue != null) {
				WLServerConfigDescriptor serverDesc = new WLServerConfigDescriptor();
				serverDesc.setHTTPPort(portValue);
				desc.setServerDesc(serverDesc);
				break;
			}
		}
		
		
		Enumeration enumSt = xmlTree.elements(STARTUP_CLASS);
		Vector startupMethods = new Vector();
		Vector startupParameters = new Vector();
		// The method and parameter Vectors are kept parallel, so index i in both belongs to the
		// i-th StartupClass element, in document order.
		while(enumSt.hasMoreElements()){
			XMLTree startupTree = (XMLTree)enumSt.nextElement();
			String startupMethod = startupTree.getAttribute(STARTUP_METHOD);
			String startupParameter = startupTree.getAttribute(STARTUP_PARAMETER);
			startupMethods.add(startupMethod);
			startupParameters.add(startupParameter);
			
		}
		desc.setStartupMethods(startupMethods);
		desc.setStartupParameters(startupParameters);
		
		// Shutdown classes are collected the same way, as two parallel Vectors.
		Enumeration enumSh = xmlTree.elements(SHUTDOWN_CLASS);
		Vector shutdownMethods = new Vector();
		Vector shutdownParameters = new Vector();
		while(enumSh.hasMoreElements()){
			XMLTree shutdownTree = (XMLTree)enumSh.nextElement();
			String shutdownMethod = shutdownTree.getAttribute(SHUTDOWN_METHOD);
			String shutdownParameter = shutdownTree.getAttribute(SHUTDOWN_PARAMETER);
			shutdownMethods.add(shutdownMethod);
			shutdownParameters.add(shutdownParameter);			
		}
		desc.setShutdownMethods(shutdownMethods);
		desc.setShutdownParameters(shutdownParameters);
		
		
		return desc;
	}
	
	public XMLTree constructXMLTree(Object object ) {
		return null;
	}
	
	
	public String getSystemID()
	{
		return "system id";
	}
	
	public String getPublicID()
	{
		return "public id";
	}
	
	/**
	 * Both type getters return -1, and getStaticType is the value passed to XMLUtil.process.
	 */
	public int getType()
	{
		return -1;
	}
	
	public static int getStaticType()
	{
		return -1;
	}
	
	/**
	 * Any failure in opening, parsing or converting the file is printed and returns null, so
	 * callers cannot tell a missing file from a non-Domain root. The stream is closed in finally,
	 * and errors from close are ignored.
	 */
	public static Object readConfigValue(String somePath) {
		
		WLDomainConfigConverter converter = new WLDomainConfigConverter();
		
		InputStream in = null;
		try {
			in = new FileInputStream(new File(somePath));
			XMLUtil xmlUtil = new XMLUtil();
			XMLTree xmlTree = xmlUtil.process(in, false, getStaticType());
			return converter.getUserObject(xmlTree);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignore) {
				}
			}
		}
	}	

}
