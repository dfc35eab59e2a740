package jeus.container.managedbean.interceptor;

/**
 * The invocation types for EJB
 * 
 * 
 */
public enum ManagedBeanInvocationType {

    /** Business method */
    BUSINESS_METHOD,

    /** Post construct method */
    POSTCONSTRUCT_METHOD,

    /** Pre destroy method */
    PREDESTROY_METHOD

}
