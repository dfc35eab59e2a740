package jeus.sessionmanager;

/**
 * One request a session is used by, as a router sees it.
 */
public interface Invocation {
}
