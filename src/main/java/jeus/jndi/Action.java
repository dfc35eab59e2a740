package jeus.jndi;

/**
 * What happened to a member of a cluster, as told to the cluster clients.
 */
public enum Action {
    ADD, REMOVE
}
