package jeus.jndi;

/**
 * The initial context factory named by JEUS clients and descriptors; it gives the same JNS
 * contexts as {@link JNSContextFactory}.
 */
public class JEUSContextFactory extends JNSContextFactory {
}
