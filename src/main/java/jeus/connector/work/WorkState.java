/*
 * Holds the timing and progress of one submitted work. The constructor stamps the request time and
 * works out a start deadline, and the other timestamps live in protected fields that same-package
 * code or subclasses fill in later. The getters turn those timestamps into elapsed intervals.
 */
package jeus.connector.work;

import javax.resource.spi.work.ExecutionContext;
import javax.resource.spi.work.Work;
import javax.resource.spi.work.WorkException;
import javax.resource.spi.work.WorkListener;

import jeus.transaction.ConnectorXATerminator;

public class WorkState {

	// jca
	protected WorkManager workManager;
		
	protected Work work;
	
	protected long release;
	
	protected long timeout;	
	
	protected long due;	
	
	protected long requestedTime;	
	
	protected long acceptTime;
	
	protected long rejectTime;
		
	protected long startTime;
	
	protected long completeTime;
	
	protected int state;
	
	protected boolean valid;
	
	// work
	
	protected ExecutionContext ctx;
	
	protected WorkListener lsnr;
	
	protected WorkException exception;
	
	public static final int ERROR = -1;
	
	// xa
	
	protected ConnectorXATerminator xaResource;		

	public WorkState(WorkManager workManager, ConnectorXATerminator xaTerminator, Work work, 
			long timeout, long release, ExecutionContext ec, WorkListener wl)
	{
		this.workManager = workManager;
		
		this.work = work;
		
		ctx = ec;
		
		lsnr = wl;	
		
		this.release = release;
		
		this.timeout = timeout;
		
		requestedTime = System.currentTimeMillis();
		
		// A timeout of zero or less means no deadline and leaves due at 0; for example, a request
		// at 1000 with a timeout of 500 gives due 1500.
		due = (timeout > 0) ? requestedTime + timeout : 0;
		
		xaResource = xaTerminator;		
		
		valid = true;
	}
	
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		
		buf.append("[Work/"+work.hashCode());
		
		// Each interval is printed only once state has reached its stage, so unset timestamps
		// never show up as intervals.
		buf.append("] state : "+state);
		
		// accepted
		if (state >= 1) 
			buf.append(" accept elapsed : "+getAcceptElapsed());
		
		// started
		if (state >= 3) 			
			buf.append(", start elapsed : "+getStartElapsed());
		
		// completed
		if (state >= 4)			
			buf.append(", used time : "+getUseTime());
	
		return buf.toString();
	}	
	
	public long getAcceptElapsed()
	{
		return acceptTime - requestedTime;
	}
	
	public long getRejectElapsed()
	{
		return rejectTime - requestedTime;
	}	
	
	public long getStartElapsed()
	{
		// Measured from acceptance, not from the request: requested at 100, accepted at 130 and
		// started at 180 gives 50.
		return startTime - acceptTime;
	}
	
	public long getCompleteElapsed()
	{
		return completeTime - startTime;
	}	
	
	public long getUseTime()
	{
		// Runs from acceptance to completion, so it includes the wait before the work starts.
		return completeTime - acceptTime;
	}	
	
	public long getAcceptTime()
	{
		return acceptTime;
	}	
	
	public long getStartTime()
	{
		return startTime;
	}	
	
	public long getCompleteTime()
	{
		return completeTime;
	}	
}
