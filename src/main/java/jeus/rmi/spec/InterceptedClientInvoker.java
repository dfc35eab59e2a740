/*
 * Client call handle that lets an intercepter send the call and set the transaction-return flag.
 */
package jeus.rmi.spec;

import java.io.IOException;

public interface InterceptedClientInvoker {
	public void sendCallToServer()throws IOException;
	
	public void setReturnTx(boolean shouldReturnTx);
	
	public boolean getReturnTx();
}
