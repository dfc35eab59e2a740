/*
 * Inspector for an application client module. It binds the module's application-client.xml
 * standard descriptor and its jeus-client-dd JEUS descriptor as the two config roots, and it has
 * no child inspectors.
 */
package jeus.tool.builder.inspector.xml;

import javax.enterprise.deploy.shared.ModuleType;

import jeus.tool.builder.deploy.IDeployUnit;

/**
 * application client module의 J2EE, JEUS element들을 가져오는 역할을 한다.
 *
 */
public class AppClientModuleXMLInsp extends ModuleXMLInspector {

	public AppClientModuleXMLInsp(IDeployUnit deployUnit) {
		// The module type and the descriptor path choose which DConfigBean root specification the
		// base constructor loads.
		super(deployUnit, ModuleType.CAR, "META-INF/application-client.xml");
	}

	public String getJ2eeConfigPath() {
		return "/application-client";
	}

	public String getJ2eeConfigUIName() {
		return "application-client";
	}

	public String getJeusConfigPath() {
		return "/jeus-client-dd" ;
	}

	public String getJeusConfigUIName() {
		return "jeus-client-dd";
	}

	public XMLInspector[] getChildren() {
		return new XMLInspector[0];	
	}

	public String getType() {
		return "AppClientModule";
	}

	public String getUniqueId() {
		// For example, a module named "client" gives "<AppClientModule[name='client']>".
		return "<AppClientModule[name='" + getName() + "']>" ;
	}
}
