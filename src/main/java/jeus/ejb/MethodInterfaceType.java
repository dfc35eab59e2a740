package jeus.ejb;

/**
 * The client view through which a bean method is called.
 */
public enum MethodInterfaceType {
    Home,
    Remote,
    LocalHome,
    Local,
    ServiceEndpoint
}
