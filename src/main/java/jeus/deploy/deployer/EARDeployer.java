package jeus.deploy.deployer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jeus.deploy.deployer.description.type.JeusModuleType;

/**
 * The deployer of an EAR and of its modules.
 */
public class EARDeployer extends AbstractDeployer {
	private final List<ModuleDeployer> moduleDeployers = new ArrayList<ModuleDeployer>();

	public String getModuleName() {
		return null;
	}

	public JeusModuleType getModuleType() {
		return JeusModuleType.EAR;
	}

	public void addModuleDeployer(ModuleDeployer moduleDeployer) {
		moduleDeployer.setEARDeployer(this);
		moduleDeployers.add(moduleDeployer);
	}

	/**
	 * The deployers of the modules listed in the EAR.
	 */
	public Collection<ModuleDeployer> getModuleDeployers() {
		return new ArrayList<ModuleDeployer>(moduleDeployers);
	}

	/**
	 * The module deployers with the EJB modules embedded in web modules.
	 */
	public List<ModuleDeployer> getAllModuleDeployers() {
		List<ModuleDeployer> all = new ArrayList<ModuleDeployer>();
		for (ModuleDeployer moduleDeployer : moduleDeployers) {
			all.add(moduleDeployer);
			if (moduleDeployer.getEmbeddedEJBModuleDeployer() != null)
				all.add(moduleDeployer.getEmbeddedEJBModuleDeployer());
		}
		return all;
	}

	/**
	 * The module whose URI without the extension is the given name, or null.
	 */
	public ModuleDeployer getModuleDeployerWithoutExtension(String name) {
		for (ModuleDeployer moduleDeployer : moduleDeployers) {
			String uri = moduleDeployer.getModuleUri();
			if (uri != null) {
				String base = uri.lastIndexOf('.') > uri.lastIndexOf('/') ? uri.substring(0, uri.lastIndexOf('.')) : uri;
				if (base.equals(name))
					return moduleDeployer;
			}
			if (name.equals(moduleDeployer.getModuleName()))
				return moduleDeployer;
		}
		return null;
	}

	public void undeploy() throws Exception {
		Exception failure = null;
		for (ModuleDeployer moduleDeployer : moduleDeployers) {
			try {
				moduleDeployer.undeploy();
			} catch (Exception e) {
				if (failure == null)
					failure = e;
			}
		}
		super.undeploy();
		if (failure != null)
			throw failure;
	}
}
