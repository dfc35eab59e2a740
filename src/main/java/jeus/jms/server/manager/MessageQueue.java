/*
 * Empty interface; HashedSerialExecutable loads it by name for its logger.
 */
package jeus.jms.server.manager;

public interface MessageQueue {
}
