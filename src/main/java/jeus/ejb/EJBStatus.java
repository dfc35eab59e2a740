package jeus.ejb;

/**
 * The state of a bean container.
 */
public enum EJBStatus {
    RUNNING,
    SUSPENDED,
    UNDEPLOYED
}
