package jeus.webservices.registry;

/**
 * The JAXR connection factory of the server's JAXR resources whose jaxr-entry names no factory
 * class: Apache Scout's JAXR provider, which speaks UDDI version 2 to the registry at the
 * entry's queryManagerURL and lifeCycleManagerURL (the inquiry and publish URLs of the JEUS UDDI
 * registry).
 */
public class ConnectionFactoryImpl extends org.apache.ws.scout.registry.ConnectionFactoryImpl {
}
