/*
 * Reads facts about one EJB module's standard descriptor tree for the deployment wizard, and
 * builds the server-specific descriptor tree that is deployed with it. Most queries follow the
 * same path: get the module's descriptor tree, require an "ejb-jar" root, walk the
 * "enterprise-beans" children, and match each bean's "ejb-name" against the given name. Some
 * answers also come from loading the bean's classes through the module and reflecting on them. The
 * module, module name and descriptor path are static, so each new manager replaces the values that
 * every instance reads. getFinalJeusDD prefers an existing descriptor tree, then a file path, then
 * the module's own descriptor.
 */
package jeus.tool.manager.deployui;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.descriptor.ejb.EJBModDescriptor;
import jeus.ejb.util.MethodConvertor;
import jeus.tool.common.xml.EJBDescriptorConverter;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.deployment.EJBModule;
import jeus.tool.manager.common.AnyMessageShowDialog;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;

public class EJBModManager
{
	/**
	 * Static and set by each constructor call, so creating a second manager switches every
	 * existing manager to the new module.
	 */
	static EJBModule ejbModule;
	static String moduleName;
	static String jeusDDPath;
	boolean autoFill = false;
	
	EJBDescriptorConverter converter = new EJBDescriptorConverter();
	
	public EJBModManager(EJBModule myEJBModule, String moduleName, String jeusDDPath)
	{
		ejbModule = myEJBModule;
		this.moduleName = moduleName;
		this.jeusDDPath = jeusDDPath;
	}
	
	/**
	 * Returns true only if the ejb-jar root has a "relationships" element with at least one child;
	 * a missing tree, another root name or an empty element gives false.
	 */
	public boolean isRelationshipExist()
	{
		XMLTree descTree = ejbModule.getDescriptorTree();
		if( descTree == null) return false;
		if( descTree.getName().equals("ejb-jar") == false ) return false;
		XMLTree relationTree = descTree.getFirstElement("relationships");
		if( relationTree == null ) return false;
		if( relationTree.getElementCount() > 0 )
			return true;
		return false;
	}
	
	/**
	 * Null when there is no tree or the root is not ejb-jar; otherwise whatever the
	 * "ejb-client-jar" subtree holds.
	 */
	public String getClientJar()
	{
		XMLTree descTree = ejbModule.getDescriptorTree();
		if( descTree == null ) return null;
		if( descTree.getName().equals("ejb-jar") == false ) return null;
		return XMLUtil.getSubtreeValue(descTree,"ejb-client-jar");	
	}
	
	/**
	 * Returns the "cmp-version" of the first bean whose ejb-name matches, or null when nothing
	 * matches or the tree is unusable.
	 */
	public String getCMPVersion(String entityBean)
	{
		XMLTree descTree = ejbModule.getDescriptorTree();
		if( descTree == null ) return null;
		if( descTree.getName().equals("ejb-jar") == false ) return null;
		XMLTree beansTree = descTree.getFirstElement("enterprise-beans");
		if( beansTree == null ) return null;
		Enumeration beanEnum = beansTree.elements();
		while( beanEnum.hasMoreElements() ) {
			XMLTree anyBean = (XMLTree)beanEnum.nextElement();
			String beanName = XMLUtil.getSubtreeValue(anyBean, "ejb-name");
			 if( beanName.equals(entityBean) ) {  
		  		 return XMLUtil.getSubtreeValue(anyBean, "cmp-version");   
	  		}
	  	}			
	  	return null;
	}		
		
	/**
	 * The loop has no early return, so if several beans share the name, the last one whose home
	 * class loads decides the result. Any failure to load or convert the class is swallowed, which
	 * leaves the empty vector (or an earlier match's result).
	 */
	public Vector getHomeMethodList(String myBean)
	{
	    Vector defaultValue = new Vector();
		XMLTree descTree = ejbModule.getDescriptorTree();
		if( descTree == null ) return defaultValue;
		if( descTree.getName().equals("ejb-jar") == false ) return defaultValue;
		XMLTree beansTree = descTree.getFirstElement("enterprise-beans");
		if( beansTree == null ) return defaultValue;
		Enumeration beanEnum = beansTree.elements();
		while( beanEnum.hasMoreElements() ) {
			XMLTree anyBean = (XMLTree)beanEnum.nextElement();
			String beanName = XMLUtil.getSubtreeValue(anyBean, "ejb-name");
			 if( beanName.equals(myBean) ) {  
		  		 String homeIntf = XMLUtil.getSubtreeValue(anyBean, "home");
		  		 Class homeClass = null;
		  		 try {
		  		   homeClass = ejbModule.getClass(homeIntf);
		  		   if( homeClass != null )
			  		   defaultValue = MethodConvertor.getMethodTable(homeClass);
		  		 }catch( Exception e ) {

		  		 }		    
	  		}
	  	}
	  		
	  	return defaultValue;		
	}
	
	/**
	 * Same walk as getHomeMethodList but on the "remote" interface; callers get an empty vector,
	 * never null, on any failure.
	 */
	public Vector getRemoteMethodList(String myBean)
	{
		Vector defaultValue = new Vector();
		XMLTree descTree = ejbModule.getDescriptorTree();
		if( descTree == null ) return defaultValue;
		if( descTree.getName().equals("ejb-jar") == false ) return defaultValue;
		XMLTree beansTree = descTree.getFirstElement("enterprise-beans");
		if( beansTree == null ) return defaultValue;
		Enumeration beanEnum = beansTree.elements();
		while( beanEnum.hasMoreElements() ) {
			XMLTree anyBean = (XMLTree)beanEnum.nextElement();
			String beanName = XMLUtil.getSubtreeValue(anyBean, "ejb-name");
			 if( beanName.equals(myBean) ) {  
		  		 String remoteIntf = XMLUtil.getSubtreeValue(anyBean, "remote");		    
		  		 Class remoteClass = null;
		  		 try {
		  		   remoteClass = ejbModule.getClass(remoteIntf);
		  		   if( remoteClass != null )
		  		     defaultValue = MethodConvertor.getMethodTable(remoteClass);
		  		 }catch( Exception e ) {

		  		 }
	  		}
	  	}
	  	return defaultValue;				
	}
	
	/**
	 * Results of isRemoteLocalInterface; -1 is returned when the bean is missing or declares
	 * neither interface.
	 */
	public static int REMOTE_ONLY = 1;
	public static int LOCAL_ONLY  = 2;
	public static int RL_BOTH     = 3;
	
	/**
	 * An interface counts only if its name is non-blank after trimming. For example, remote
	 * "com.x.FooRemote" with local "  " gives REMOTE_ONLY (1), and both set gives RL_BOTH (3). A
	 * matching bean with neither interface does not return, so the scan continues and may end with
	 * -1.
	 */
	public int isRemoteLocalInterface(String givenName)
	{
		boolean isRemote = false;
		boolean isLocal = false;
		
		XMLTree descTree = ejbModule.getDescriptorTree();
    	if( descTree == null ) return -1;
    	if( descTree.getName().equals("ejb-jar") == false ) return -1;
    	XMLTree beansTree = descTree.getFirstElement("enterprise-beans");
    	if( beansTree == null ) return -1;
    	Enumeration beanEnum = beansTree.elements();
 		while( beanEnum.hasMoreElements() ) {
  		XMLTree anyBean = (XMLTree)beanEnum.nextElement();
  		String beanName = XMLUtil.getSubtreeValue(anyBean, "ejb-name");
  		 if( beanName.equals(givenName) ) {  
  		 	String remoteIntf = XMLUtil.getSubtreeValue(anyBean, "remote");
  		 	String localIntf = XMLUtil.getSubtreeValue(anyBean, "local");
  		 	if( remoteIntf != null && remoteIntf.trim().equals("") == false ) isRemote = true;
  		 	if( localIntf != null && localIntf.trim().equals("") == false ) isLocal = true;
  		 	if( isRemote == true && isLocal == true) return RL_BOTH;
  		 	if( isRemote == true ) return REMOTE_ONLY;
  		 	if( isLocal == true ) return LOCAL_ONLY;
  		}
  	}
	  return -1;
	}	
	
	/**
	 * Lists the public field names of the bean's ejb-class, followed by its getter/setter property
	 * names from getJavaBeanField. A public field and a property with the same name appear twice.
	 * Exceptions while loading the class are swallowed, so the result may be empty or partial.
	 */
	public Vector cmFieldList(String entityBean)
	{
		Vector defaultValue = new Vector();
		XMLTree descTree = ejbModule.getDescriptorTree();
		if( descTree == null ) return defaultValue;
		if( descTree.getName().equals("ejb-jar") == false ) return defaultValue;
		XMLTree beansTree = descTree.getFirstElement("enterprise-beans");
		if( beansTree == null ) return defaultValue;
		Enumeration beanEnum = beansTree.elements();
 		while( beanEnum.hasMoreElements() ) {
  		XMLTree anyBean = (XMLTree)beanEnum.nextElement();
  		String beanName = XMLUtil.getSubtreeValue(anyBean, "ejb-name");
  		 if( beanName.equals(entityBean) ) {  
  		 	String ejbClassName = XMLUtil.getSubtreeValue(anyBean,"ejb-class");
  		 	Class ejbClass = null;
  		 	try {
  		 	  ejbClass = ejbModule.getClass(ejbClassName);
	  		  if( ejbClass != null ){	  		 	 
	  		    Field[] fieldList = ejbClass.getFields();
	  		    if( fieldList != null ) {
	  		      for( int k = 0; k < fieldList.length; k++ )
		  	  	    defaultValue.add(fieldList[k].getName());  
	  		    }
	  		    defaultValue.addAll(getJavaBeanField(ejbClass));
	  		  }	  		    		    		    		   
  		 	}catch( Exception e ) { 
  		 	  
  		 	} 
			 }
  	}
    return defaultValue;  					
	}
		
	/**
	 * Two passes: the first collects a decapitalised name for every public getX method, and the
	 * second keeps a setX name only if that name was collected. For example, getName plus setName
	 * yields "name", while getId without setId yields nothing. Inherited public methods count too.
	 * Overloaded setters add the same name more than once, and the output follows setter order in
	 * getMethods.
	 */
	public Vector getJavaBeanField(Class ejbClass)
	{
		Method[] methodList = ejbClass.getMethods();
		Hashtable fieldCandidates  = new Hashtable();
		Vector finalFields = new Vector();
		
		for( int i = 0; methodList != null && i < methodList.length; i++ ) {
		  String methodName = methodList[i].getName();
		  if( methodName.startsWith("get") && methodName.length() > 3 ) {
		  	String fieldName = methodName.substring(3);
		  	String firstString = fieldName.substring(0,1);
		  	firstString = firstString.toLowerCase();
		  	fieldName = new StringBuffer().append(firstString).append(fieldName.substring(1)).toString();
		  	fieldCandidates.put(fieldName,fieldName);
		  }		  	
		}
		for( int i = 0; methodList != null && i < methodList.length; i++ ) {
		  String methodName = methodList[i].getName();
		  if( methodName.startsWith("set") && methodName.length() > 3 ) {
		  	String fieldName = methodName.substring(3);
		  	String firstString = fieldName.substring(0,1);
		  	firstString = firstString.toLowerCase();
		  	fieldName = new StringBuffer().append(firstString).append(fieldName.substring(1)).toString();
		  	if( fieldCandidates.containsKey(fieldName) ) 
		  	  finalFields.add(fieldName);		    	
		  }		 
		}		
    return finalFields;  					
	}	
	
	/**
	 * Null means the tree is unusable or no bean matched; an empty vector means the bean matched
	 * but has no cmp-field entries.
	 */
	public Vector getCMPFields(String entityBean)
	{
		XMLTree descTree = ejbModule.getDescriptorTree();
		if( descTree == null ) return null;
		if( descTree.getName().equals("ejb-jar") == false ) return null;
		XMLTree beansTree = descTree.getFirstElement("enterprise-beans");
		if( beansTree == null ) return null;
		Enumeration beanEnum = beansTree.elements();
 		while( beanEnum.hasMoreElements() ) {
  		XMLTree anyBean = (XMLTree)beanEnum.nextElement();
  		String beanName = XMLUtil.getSubtreeValue(anyBean, "ejb-name");
  		 if( beanName.equals(entityBean) ) {  
	  		 // Only direct "cmp-field" children of the first matching bean are read, in document
	  		 // order.
	  		 Enumeration fieldEnum = anyBean.elements("cmp-field");
	  		 Vector fields = new Vector();
	  		 while( fieldEnum.hasMoreElements() ) {
	  		 	XMLTree fieldTree = (XMLTree)fieldEnum.nextElement();
	  		 	String fieldName = XMLUtil.getSubtreeValue(fieldTree,"field-name");
	  		 	fields.add(fieldName);
	  		 }
	  		 return fields;
			 }
  	}
  		
	  return null;
  }
	
	/**
	 * Defaults to true in every case except one: the first matching bean has a non-blank
	 * "primkey-field", which gives false.
	 */
	public boolean needPrimKeySet(String entityBean)
	{
		boolean val = true;
		XMLTree descTree = ejbModule.getDescriptorTree();
		if( descTree == null ) return val; 
		if( descTree.getName().equals("ejb-jar") == false ) return val;
		XMLTree beansTree = descTree.getFirstElement("enterprise-beans");
		if( beansTree == null ) return val;
		Enumeration beanEnum = beansTree.elements();
 		while( beanEnum.hasMoreElements() ) {
  		XMLTree anyBean = (XMLTree)beanEnum.nextElement();
  		String beanName = XMLUtil.getSubtreeValue(anyBean, "ejb-name");
  		 if( beanName.equals(entityBean) ) {  
  		 	String primKeyField = XMLUtil.getSubtreeValue(anyBean,"primkey-field");
  		 	if( primKeyField != null && primKeyField.trim().equals("") == false ) {
  		 		return false;
  		 	}
  		 	else {
  		 		return true;
  		 	}
		}
  	}			
	return true;  	
	}
	
	public XMLTree getFinalJeusDD()
	{
		// With no file path given, an already present server descriptor tree is returned unchanged
		// and skips the conversion below.
		if( jeusDDPath == null && ejbModule.getJeusDescriptorTree() != null )
			return ejbModule.getJeusDescriptorTree();
		
		EJBModDescriptor modDescriptor = null;
		
		if( jeusDDPath != null ) {
  	  File jeusDDFile = new File(jeusDDPath);
  	  try {
  	  	  // Each load failure shows a dialog and leaves modDescriptor null, so the code falls
  	  	  // through to the module's own descriptor instead of aborting.
  	  	  modDescriptor = (EJBModDescriptor)converter.load(jeusDDFile);
  	  }catch( JeusException je ) {
  	    String msg = ErrorMsgManager.getLocalizedString(je);
  	    AnyMessageShowDialog.showException(msg, je);
  	    modDescriptor = null;
  	  }catch( FileNotFoundException ef ) {
  	    String message = new StringBuffer().append("File :").append(jeusDDPath).append(" is not found.").toString();
  	    AnyMessageShowDialog.showException(message, ef);
  	    modDescriptor = null;
  	  }catch( Exception ex) {
  	  	ex.printStackTrace();
  	  	String message = "Jeus EJB DD that you specified is not reachable";
  	  	AnyMessageShowDialog.showException(message, ex);
  	  	modDescriptor = null;
  	  }
  	}
		
		if( modDescriptor != null ) {
			try {
				 // Combines the loaded file's descriptor with the module. If that throws, the
				 // module's own descriptor is used instead, and null only when that also fails.
				 modDescriptor = ejbModule.getEJBModDescriptor(modDescriptor, true);				 
			}catch( Exception e ) {	
				e.printStackTrace();			 
				try {
					 modDescriptor = ejbModule.getEJBModDescriptor();						
        }catch( Exception e2 ) {
        	modDescriptor = null;
        }	
			}				
		}
		else {
		  try {
			   modDescriptor = ejbModule.getEJBModDescriptor();
		  }catch( Exception e ) {
		  	e.printStackTrace(); 
		  	modDescriptor = null;
		  }			
		}
		
		// Null here means every source failed; callers must handle a null tree.
		if( modDescriptor == null ) return null;
		
		return makeXMLTree(modDescriptor);
	}
	
	public XMLTree makeXMLTree(EJBModDescriptor modDescriptor)
	{
		return converter.constructXMLTree(modDescriptor);
	}
	
  public void setAutoFill(boolean val)
  {
  	this.autoFill = val;
  }			
}
