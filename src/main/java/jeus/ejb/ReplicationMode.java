package jeus.ejb;

/**
 * How the state of a clustered stateful session bean is copied to its backup after a call.
 */
public enum ReplicationMode {
    NONE,
    ASYNC,
    SYNC
}
