/*
 * Dispatch queue that passes a message to the synchronous request acquireSyncRequest returns, and
 * does nothing when none is available; execute always reports success.
 */
package jeus.jms.server.manager;

import jeus.jms.server.message.ServerMessage;

class DestinationQueue extends DispatchMessageQueue
{
	void dispatchMessage(ServerMessage message, boolean multicast)
	{
       MessageRequest request =
       	acquireSyncRequest(message, multicast);
       if (request != null)
       {
           request.execute(message);
       }
	}
	
	boolean execute(ServerMessage message) throws Exception
	{
		return true;
	}
}
