/*
 * Kinds of container call; UserInterceptorManager.invoke switches on these to choose a chain.
 */
package jeus.ejb.interceptor;

public enum InvocationType {
    BUSINESS_METHOD,
    ONMESSAGE_METHOD,
    TIMEOUT_METHOD,
    EJBOBJECT_METHOD,
    POSTCONSTRUCT_METHOD,
    PREDESTROY_METHOD
}
