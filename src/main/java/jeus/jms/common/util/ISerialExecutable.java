package jeus.jms.common.util;

/**
 * A unit of serial work: at most one thread runs it at a time. checkExecutor claims the right to
 * run, and the claimer either runs it or gives the claim back with setExecuting(false).
 */
public interface ISerialExecutable extends Runnable, SerialExecutionLock {
}
