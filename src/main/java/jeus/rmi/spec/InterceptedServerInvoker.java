/*
 * Server call handle that lets an intercepter read the transaction type, record an exception and
 * run the call.
 */
package jeus.rmi.spec;

public interface InterceptedServerInvoker {
	public void setReadTxType(int _type);
	
	public int getReadTxType();
	
	public void setException(Exception ex);
	
	public Exception getException();	
		
    public Object invokeInServer() throws Throwable;
}
