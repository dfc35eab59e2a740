/*
 * Deploys an application client module to a named node after an authorization check, adding a text
 * line to a caller-supplied Vector for each step. A caller builds the manager with login
 * credentials or an internal pass and supplies a descriptor through setDeployDescriptor, then
 * calls executeDeploy. executeDeploy reads the module name, opens the package, loads the container
 * descriptor from the package or from a given file, and passes it to DeployUtil.deploy.
 * getModuleName and getNodeName expose the values it used.
 */
package jeus.tool.deployment;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;

import jeus.descriptor.jeusserver.ClientContainerDescriptor;
import jeus.security.JeusSecurityManager;
import jeus.security.acl.Resource;
import jeus.tool.common.SecurityCheckUtil;
import jeus.tool.common.xml.ClientContainerDescriptorConverter;
import jeus.tool.util.DeployUtil;

import tool.util.DebugUtil;

public class AppCliDeployManager
{
	private Object object = null;
	private Hashtable selectedEngine = null;

	private JFrame frame = null;
	
	String moduleName = new String("");
	String nodeName = new String("");
	
	ClientContainerDescriptor clientDesc = null;
	
	/**
	 * Set only by the constructors; executeDeploy refuses to run while it is false.
	 */
	private boolean isAuthorized = false;
	
	public AppCliDeployManager(Object object, Hashtable selectedEngine, JFrame frame)
	{		
		this.object = object;
		this.selectedEngine = selectedEngine;	
		this.frame = frame;
	}
	
	/**
	 * Installs the security manager utility and logs in, then grants deployment only if the admin
	 * resource check authorizes the current subject.
	 */
	public AppCliDeployManager(String nodeName, String loginName, String passWd)
	{
		SecurityCheckUtil smUtil = new SecurityCheckUtil();
		
		try
		{
			smUtil.installJSMUtil();
			JeusSecurityManager.login(loginName, passWd);
		}
		catch(Exception e)
		{
			isAuthorized = false;
		}

		if (JeusSecurityManager.authorize(new Resource("jeus", "admin", "jadmin")) ==  true)
			isAuthorized = true;
		else isAuthorized = false;
				
		this.nodeName = nodeName;
	}
	/**
	 * Grants deployment only when the given pass equals the fixed internal value; a null pass
	 * denies it.
	 */
	public AppCliDeployManager(String nodeName, String  internalPass)
	{
         if(internalPass != null  && internalPass.equals("internalPass") )  
		    isAuthorized = true;
       else
          isAuthorized = false;
	    this.nodeName = nodeName;
		
	}
	/**
	 * Returns true only when every step succeeds; on each failure a message is added to results
	 * and false is returned at once. The module name is read from the descriptor given to
	 * setDeployDescriptor, so that call must come first.
	 */
	public boolean executeDeploy(String sourcePath, String jeusDDPath, Vector results)
	{
		if(isAuthorized == false)  
		{
			results.add("Authorization failed");
			return false;
		}
		
		// checking a module name
		moduleName = clientDesc.getName();
        
        // A blank or whitespace-only name such as "  " is rejected before the package is opened.
        if (moduleName == null || moduleName.trim().equals("")) 
        {
			results.add("JEUS AppClient desriptor error: Module Name must be set");   			
			return false; 		
		}
		// retrieving the information about the uploading module.
		 ApplicationClientModule appcliModule = new ApplicationClientModule(sourcePath);

		try	
		{
			appcliModule.openPackage();
		}
		catch(Exception ex)
		{
			results.add("Application client module open error");
			return false;
		}

		// Descriptor handed to deploy; it is separate from the field, which only supplies the
		// module name.
		ClientContainerDescriptor clientDesc = null;
		
		// Without an explicit descriptor file, the descriptor inside the package is used and its
		// path is recorded.
		if ( jeusDDPath == null) 
		{	
			clientDesc = appcliModule.getJeusDescriptor();
			jeusDDPath = appcliModule.getJeusDescriptorPath();
		} 
		else 
		{
			String msg = "Jeus AppClient desriptor conversion";
			
			File jeusDDFile = new File(jeusDDPath);
			ClientContainerDescriptorConverter converter = new ClientContainerDescriptorConverter();

			try {
				
				// A null result and an exception both end the deploy with a Failed message; only
				// the exception case adds the stack trace.
				clientDesc = (ClientContainerDescriptor)converter.load(jeusDDFile); 

				if (clientDesc == null) {
					results.add(msg + "...Failed");   
					return false;
				}
			} catch (Exception ex) {
                results.add(msg + "...Failed" + "\n" + DebugUtil.getStackTraceMessage(ex));
				return false;
			}		
			results.add(msg + "...OK");
		}
		
		
		// deploy
		if( DeployUtil.deploy(clientDesc, nodeName, moduleName, sourcePath, results ) == false)
		{
			results.add("Application client Deploy...Failed");
			return false;		
		}
		
		results.add("Deploying the application client module was completed successfully");
        
		return true;
	}		
	
	public String getModuleName()
	{
		return moduleName;
	}
	
	public String getNodeName()
	{
		return nodeName;
	}
	
	/**
	 * The name of this descriptor becomes the module name in executeDeploy.
	 */
	public void setDeployDescriptor(ClientContainerDescriptor desc)
	{
		this.clientDesc = desc;
	} 
}
