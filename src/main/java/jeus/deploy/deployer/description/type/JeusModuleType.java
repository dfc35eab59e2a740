package jeus.deploy.deployer.description.type;

import javax.enterprise.deploy.shared.ModuleType;

/**
 * The kind of a deployed application or module, named like the JSR-88 module types.
 */
public enum JeusModuleType {
	EAR(ModuleType.EAR), EJB(ModuleType.EJB), WAR(ModuleType.WAR), CAR(ModuleType.CAR), RAR(ModuleType.RAR);

	private final ModuleType moduleType;

	private JeusModuleType(ModuleType moduleType) {
		this.moduleType = moduleType;
	}

	public ModuleType getModuleType() {
		return moduleType;
	}

	/**
	 * The JSR-88 module type of the given type, or null for null.
	 */
	public static ModuleType getModuleType(JeusModuleType type) {
		return type == null ? null : type.moduleType;
	}

	/**
	 * The type of the given JSR-88 module type, or null if it has none.
	 */
	public static JeusModuleType getJeusModuleType(ModuleType moduleType) {
		for (JeusModuleType type : values()) {
			if (type.moduleType.equals(moduleType))
				return type;
		}
		return null;
	}
}
