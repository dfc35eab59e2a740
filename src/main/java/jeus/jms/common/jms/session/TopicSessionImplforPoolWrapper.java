/*
 * A pooled topic server session that returns its ServerSessionImpl to the pool once each delivery
 * run ends.
 */
package jeus.jms.common.jms.session;

import jeus.jms.common.jms.server.ServerSessionImpl;
import jeus.jms.common.util.ThreadPool;

public class TopicSessionImplforPoolWrapper extends TopicSessionImpl implements ServerSessionAssignable
{
	ServerSessionImpl svrSession;
	
	public TopicSessionImplforPoolWrapper(ThreadPool pool, boolean transacted, int ack)
	{
		super( pool, transacted, ack);
	}
	
	public void setSeverSessionImpl(ServerSessionImpl _svrSession)
	{
		svrSession = _svrSession;
	}
	
	public void run()
	{
		super.run();
		// svrSession must be set before run, and it is returned only if super.run returns
		// normally.
		svrSession.putBacktoPool();
	}


}
