/*
 * Declares what a caller can do with a pending call: abort it, check completion, wait with a
 * bound, read attached state, read the response, or get the recorded failure.
 */
package jeus.webservices.client.async;

import java.lang.reflect.InvocationTargetException;

public interface IAsyncResult {
	public void abort();
	public boolean isCompleted();
	public void waitFor(long timeout) throws InterruptedException, InvocationTargetException;
	public Object getAsyncState();
	public Object getResponse() throws InterruptedException, InvocationTargetException;
	public InvocationTargetException getException();  
}
