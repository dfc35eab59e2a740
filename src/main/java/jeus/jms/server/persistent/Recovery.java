/*
 * Declares an empty public interface with no methods.
 */
package jeus.jms.server.persistent;

public interface Recovery{}
