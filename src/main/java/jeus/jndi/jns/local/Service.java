package jeus.jndi.jns.local;

/**
 * Operations on the naming client service of this process as a whole.
 */
public class Service {
    /**
     * Drops the local bindings (jeus.jndi.jns.localbindings) of this process.
     */
    public static void clearLocalBindings() {
        JNDIClient.clearLocalBindings();
    }
}
