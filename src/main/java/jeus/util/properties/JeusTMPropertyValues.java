package jeus.util.properties;

/**
 * Whether the transaction manager of this process is a client TM. TMServer clears it when the
 * process starts the server TM.
 */
public class JeusTMPropertyValues {
	public static boolean isClientTM = true;
}
