/*
 * Handle for one AsyncCall, backed by a FutureResult. setter starts a daemon thread that runs the
 * call, stores its value or failure in the future, and then notifies the call's callback. The
 * IAsyncResult methods map onto the future's readiness check, timed and untimed waits, and
 * recorded exception.
 */
package jeus.webservices.client.async.impl;

import java.lang.reflect.InvocationTargetException;

import EDU.oswego.cs.dl.util.concurrent.FutureResult;
import EDU.oswego.cs.dl.util.concurrent.TimeoutException;
import jeus.webservices.client.async.IAsyncCallback;
import jeus.webservices.client.async.IAsyncResult;

public class AsyncResult extends FutureResult implements IAsyncResult 
{
	private AsyncCall acall = null;
	private Thread thread = null;
	
	/**
	 * abort and getAsyncState read the fields assigned here, so this must run first; the returned
	 * Runnable is the thread already started.
	 */
	public Runnable setter (final AsyncCall asyncCall)
	{
		final IAsyncResult result = this;
		this.acall = asyncCall;
		this.thread = new Thread()
		{
			public void run()
			{
				try
				{
					set(asyncCall.call());
				}
				catch(Throwable ex)
				{
					setException(ex);
				}
				finally
				{
					// Runs in finally, so the callback fires on success and failure alike, on the
					// worker thread, after the outcome has been stored.
					IAsyncCallback cb = asyncCall.getCallback();
					if (cb != null)
						cb.onCompletion(result);
				}
			}
		};
		// A daemon thread, so a pending call does not keep the JVM alive.
		this.thread.setDaemon(true);
		this.thread.start();
		return this.thread;
	}
	
	public void abort ()
	{
		this.thread.interrupt();
	}
	public boolean isCompleted ()
	{
		return this.isReady();
	}
	public void waitFor (long timeout)
		throws InterruptedException, InvocationTargetException
	{
		try
		{
			// A timeout is swallowed, so a normal return does not mean the call finished; check
			// isCompleted. A recorded failure is rethrown as InvocationTargetException.
			this.timedGet(timeout);
		}
		catch(TimeoutException ignore)
		{
		}
	}
	public Object getAsyncState ()
	{
		return this.acall.getState();
	}
	
	public Object getResponse () 
		throws InterruptedException, InvocationTargetException
	{
		return this.get();
	}
	public InvocationTargetException getException ()
	{
		return super.getException();
	}
  public AsyncCall getAsyncCall()
  {
    return acall;
  }
	
}
