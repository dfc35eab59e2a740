/*
 * Template for handling one message: startWork runs preExecution, the abstract execute and then
 * postExecution with a result code. The remaining hooks are empty or print the stack trace, and
 * subclasses override them.
 */
package jeus.jms.server.util;

import javax.jms.JMSException;

import jeus.jms.server.message.ServerMessage;

/**
 * Message execution cycle
 *
 */

public abstract class ExecutionCycle 
{
	public void workStarted() {
	}
	
	/**
	 * Result codes passed to postExecution: 0 when execute returns true, 1 when it returns false,
	 * 2 after a JMSException (once exception has run), 3 after any other Throwable, including
	 * Errors (once failed has run).
	 */
	public void startWork(ServerMessage message) {
		preExecution(message);
	
		int result = 0;
		try {
			result = execute(message) ? 0 : 1;
		}
		catch (JMSException e) {
			exception(message, e);
			result = 2;
		}
		catch (Throwable t) {
			failed(message, t);
			result = 3;
		}
		postExecution(message, result);
	}
	
	public void preExecution(ServerMessage message) {
	}

	public abstract boolean execute(ServerMessage message) throws Exception;
	
	public void postExecution(ServerMessage message, int result) {
	}
	
	public void exception(ServerMessage message, JMSException e) {
		e.printStackTrace();
	}
	
	public void failed(ServerMessage message, Throwable t) {
		t.printStackTrace();
	}
	
	public void workCompleted() {
	}
}
