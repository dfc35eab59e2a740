/*
 * Lets the manager attach a helper and force-close each generated wrapper.
 */
package jeus.connector;

public interface ConnectionWrapper {
    public void __init(ConnectionHelper helper);

    public void __forcedClose();
}
