package jeus.container.managedbean.interceptor;

/**
 * The lifecycle callback types for EJB
 * 
 */
public enum ManagedBeanCallbackType
{
    /**
     * PostConstruct callback type.
     */
    POST_CONSTRUCT,

    /**
     * PreDestroy callback type.
     */
    PRE_DESTROY
}
