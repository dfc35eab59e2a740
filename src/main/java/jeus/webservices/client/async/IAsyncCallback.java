/*
 * Callback contract that receives the result handle once an asynchronous call finishes.
 */
package jeus.webservices.client.async;

public interface IAsyncCallback
{
	public void onCompletion(IAsyncResult result);
}
