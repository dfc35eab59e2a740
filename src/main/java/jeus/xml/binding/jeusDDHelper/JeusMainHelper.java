/*
 * Works out which descriptor file reader and which component URI apply to an application's
 * component lists. Both methods check the lists in the same fixed order: EJB, web, client,
 * connector. They act on the first list that is not empty, so an application with several kinds of
 * component is treated as the first kind in that order. If all four lists are empty, both throw
 * JeusRuntimeException.
 */
package jeus.xml.binding.jeusDDHelper;

import java.util.List;

import jeus.deploy.io.AppClientDeploymentDescriptorFile;
import jeus.deploy.io.ConnectorDeploymentDescriptorFile;
import jeus.deploy.io.DeploymentDescriptorFile;
import jeus.deploy.io.EjbDeploymentDescriptorFile;
import jeus.deploy.io.WebDeploymentDescriptorFile;
import jeus.util.JeusRuntimeException;
import jeus.xml.binding.jeusDD.ApplicationType;
import jeus.xml.binding.jeusDD.ClientComponentType;
import jeus.xml.binding.jeusDD.ConnectorComponentType;
import jeus.xml.binding.jeusDD.EjbComponentType;
import jeus.xml.binding.jeusDD.WebComponentType;

public class JeusMainHelper {
	/**
	 * Returns a new descriptor file object each time. For example, an application with no EJB
	 * components and two web components yields a WebDeploymentDescriptorFile.
	 */
	public static DeploymentDescriptorFile getComponentDescriptorFile(ApplicationType appType){
		List list = appType.getEjbComponent();
		if(list.size()>0){
			return new EjbDeploymentDescriptorFile();
		}
		list = appType.getWebComponent();
		if(list.size()>0){
			return new WebDeploymentDescriptorFile();
		}
		list = appType.getClientComponent();
		if(list.size()>0){
			return new AppClientDeploymentDescriptorFile();
		}
		list = appType.getConnectorComponent();
		if(list.size()>0){
			return new ConnectorDeploymentDescriptorFile();
		}
		throw new JeusRuntimeException("The application information does not have any component");
	}
	
	
	/**
	 * Only the URI of element 0 of the chosen list is read, so any later components of the same
	 * kind do not affect the result.
	 */
	public static String getComponentPath(ApplicationType appType){
		List list = appType.getEjbComponent();
		if(list.size()>0){
			return ((EjbComponentType) list.get(0)).getUri();
		}
		list = appType.getWebComponent();
		if(list.size()>0){
			return ((WebComponentType) list.get(0)).getUri();
		}
		list = appType.getClientComponent();
		if(list.size()>0){
			return ((ClientComponentType) list.get(0)).getUri();
		}
		list = appType.getConnectorComponent();
		if(list.size()>0){
			return ((ConnectorComponentType) list.get(0)).getUri();
		}
		throw new JeusRuntimeException("The application information does not have any component");
	}
	
}
