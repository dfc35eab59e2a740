/*
 * Client-side hook: intercept writes extra data to the outgoing call, afterIntercept reads the
 * matching data from the reply.
 */
package jeus.rmi.spec;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface ClientIntercepter {
	public void intercept(DataOutput out, InterceptedClientInvoker rdsInvoker) throws IOException;
	
    public void afterIntercept(DataInput in, InterceptedClientInvoker rdsInvoker) throws IOException;
}
