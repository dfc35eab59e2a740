/*
 * Chooses the module inspector class from a deploy unit's module type. EAR, EJB, WAR and RAR each
 * get their own inspector, and any other type, CAR included, falls through to the
 * application-client inspector.
 */
package jeus.tool.builder.inspector.xml;

import javax.enterprise.deploy.shared.ModuleType;

import jeus.tool.builder.deploy.IDeployUnit;

public class XMLInspectorUtils
{
	public static ModuleXMLInspector getModuleXMLInspector(IDeployUnit deployUnit)
	{
		if(deployUnit.getModuleType().equals(ModuleType.EAR))
			return new J2EEApplicationXMLInsp(deployUnit);
		else if(deployUnit.getModuleType().equals(ModuleType.EJB))
			return new EJBModuleXMLInsp(deployUnit);
		else if(deployUnit.getModuleType().equals(ModuleType.WAR))
			return new WebModuleXMLInsp(deployUnit);
		else if(deployUnit.getModuleType().equals(ModuleType.RAR))
			return new ResourceAdapterModuleXMLInsp(deployUnit);
		else
			return new AppClientModuleXMLInsp(deployUnit);
	}

}
