/*
 * Inspector for a resource adapter module. It binds ra.xml under the connector root and the
 * jeus-connector-dd JEUS descriptor, and it has no child inspectors.
 */
package jeus.tool.builder.inspector.xml;

import javax.enterprise.deploy.shared.ModuleType;

import jeus.management.j2ee.ResourceAdapterModule;
import jeus.tool.builder.deploy.IDeployUnit;

public class ResourceAdapterModuleXMLInsp extends ModuleXMLInspector {
	
	public ResourceAdapterModuleXMLInsp( IDeployUnit deployUnit )
	{
		super( deployUnit, ModuleType.RAR, "META-INF/ra.xml" );
	}
	
	public String getJ2eeConfigPath()
	{
		return "/connector";
	}

	public String getJ2eeConfigUIName()
	{
		return "connector" ;
	}

	public String getJeusConfigPath()
	{
		return "/jeus-connector-dd" ;
	}

	public String getJeusConfigUIName()
	{
		return "jeus-connector-dd" ;
	}
	
	public XMLInspector[] getChildren() {
		return new XMLInspector[0];
	}

	public String getType() {
		return ResourceAdapterModule.J2EE_TYPE;
	}

	public String getUniqueId() {
		// For example, a module named "ra" gives "<ResourceAdapterModule[name='ra']>".
		return "<ResourceAdapterModule[name='" + getName() + "']>";
	}	
}
