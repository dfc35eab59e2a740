package jeus.deploy.deployer.description.type;

/**
 * How the classes of an application are loaded: by a loader of its own (ISOLATED) or by the loader
 * shared with the other applications of the server (SHARED).
 */
public enum ClassLoading {
	ISOLATED, SHARED
}
