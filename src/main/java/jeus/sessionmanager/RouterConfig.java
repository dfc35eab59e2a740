/*
 * Shared separator constants; routers split session IDs at the dot.
 */
package jeus.sessionmanager;

public interface RouterConfig {

    char separatorChar = '.';
    char domain_separatorChar = '/';
    //sessionID.LoadBalanceID
    String separator = ".";

}
