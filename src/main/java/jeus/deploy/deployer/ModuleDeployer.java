package jeus.deploy.deployer;

import jeus.deploy.deployer.description.type.JeusModuleType;

/**
 * The deployer of a module: stand-alone, or inside an EAR (then it knows the EAR's deployer and
 * its URI in the EAR).
 */
public class ModuleDeployer extends AbstractDeployer {
	private final JeusModuleType moduleType;

	private String moduleName;

	private String moduleUri;

	private EARDeployer earDeployer;

	private boolean directoryModeModule;

	private ModuleDeployer embeddedEJBModuleDeployer;

	public ModuleDeployer(JeusModuleType moduleType) {
		this.moduleType = moduleType;
	}

	public JeusModuleType getModuleType() {
		return moduleType;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	/**
	 * The URI of the module in its EAR, e.g. "shop.war".
	 */
	public String getModuleUri() {
		return moduleUri;
	}

	public void setModuleUri(String moduleUri) {
		this.moduleUri = moduleUri;
	}

	/**
	 * The EAR of the module, or null for a stand-alone module.
	 */
	public EARDeployer getEARDeployer() {
		return earDeployer;
	}

	public void setEARDeployer(EARDeployer earDeployer) {
		this.earDeployer = earDeployer;
	}

	public boolean isBelongToEAR() {
		return earDeployer != null;
	}

	/**
	 * True if the module is a directory inside its EAR rather than an archive.
	 */
	public boolean getIsDirectoryModeModule() {
		return directoryModeModule;
	}

	public void setIsDirectoryModeModule(boolean directoryModeModule) {
		this.directoryModeModule = directoryModeModule;
	}

	/**
	 * The EJB module deployed from the classes of a web module, or null.
	 */
	public ModuleDeployer getEmbeddedEJBModuleDeployer() {
		return embeddedEJBModuleDeployer;
	}

	public void setEmbeddedEJBModuleDeployer(ModuleDeployer embeddedEJBModuleDeployer) {
		this.embeddedEJBModuleDeployer = embeddedEJBModuleDeployer;
	}

	public String getApplicationName() {
		return earDeployer != null ? earDeployer.getApplicationName() : super.getApplicationName();
	}

	public int getApplicationIndex() {
		return earDeployer != null ? earDeployer.getApplicationIndex() : super.getApplicationIndex();
	}
}
