package jeus.deploy;

import java.io.Serializable;

import javax.enterprise.deploy.shared.ModuleType;

/**
 * A module found in the application home: its type, name, path, whether it is an archive
 * ("ARCHIVED") or a directory ("EXPLODED") and whether it is deployed.
 */
public class ModuleInfo implements Serializable {
	private ModuleType moduleType;

	private String moduleName;

	private String modulePath;

	private String distributedType;

	private boolean deployed;

	public ModuleType getModuleType() {
		return moduleType;
	}

	public void setModuleType(ModuleType moduleType) {
		this.moduleType = moduleType;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getModulePath() {
		return modulePath;
	}

	public void setModulePath(String modulePath) {
		this.modulePath = modulePath;
	}

	public String getDistributedType() {
		return distributedType;
	}

	public void setDistributedType(String distributedType) {
		this.distributedType = distributedType;
	}

	public boolean isDeployed() {
		return deployed;
	}

	public void setDeployed(boolean deployed) {
		this.deployed = deployed;
	}

	public String toString() {
		return moduleName + " (" + moduleType + ", " + distributedType + (deployed ? ", deployed" : "") + ")";
	}
}
