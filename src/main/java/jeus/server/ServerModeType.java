package jeus.server;

/**
 * Whether a managed server runs on its own (independent) or depends on its domain admin server.
 */
public enum ServerModeType {
	INDEPENDENT, DEPENDENT
}
