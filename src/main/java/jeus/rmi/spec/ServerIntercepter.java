/*
 * Server-side hook: intercept reads the client's extra data and returns the call result,
 * afterIntercept writes reply data.
 */
package jeus.rmi.spec;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface ServerIntercepter {
    public Object intercept(DataInput in, InterceptedServerInvoker rdsInvoker) throws Throwable;

    public void afterIntercept(DataOutput out, InterceptedServerInvoker rdsInvoker) throws IOException;
}
