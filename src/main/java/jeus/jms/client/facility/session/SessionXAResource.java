/*
 * Makes a JMS session act as an XA resource by turning each XAResource call into a
 * GlobalTransactionMessage that is sent to the server and awaited synchronously. The reply's flag
 * is then mapped to an XA result or exception. prepare, commit, rollback, forget and recover all
 * send with the timeout field, and any JMSException from sending becomes XAER_RMERR. The
 * participant flag is shared state: prepare clears it on a read-only vote, rollback passes it to
 * the server, and afterCompletion resets it when commit or rollback finishes. prepare and commit
 * refuse to run on a rollback-only session, while rollback and forget skip that check.
 */
package jeus.jms.client.facility.session;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.jms.client.JMSServerEntry;
import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.common.message.admin.GlobalTransactionMessage;
import jeus.jms.common.message.admin.GlobalTransactionRecoverMessage;
import jeus.jms.common.util.XidWrapper;

public abstract class SessionXAResource extends JeusSession implements XAResource
{
	/**
	 * XA 트랜잭션에 참가하여 prepare 단계까지 진행된 경우 세션에 대한 strict 
	 * TransactionManager 역할을 한다. XA resource로서 XA 트랜잭션에 Enlist시킨 
	 * 멤버를 의미하는 것은 아닌점을 간과하지 말아야한다.
	 */
	boolean participant;
	
	/**
	 * 세션이 특정 글로벌 트랜잭션에 등록되었는지를 나타낸다. 
	 */
	boolean enlisted;
	
	/** 
	 * 글로벌 트랜잭션 타임아웃(밀리초). 0초로 설정되면 JMSServerEntry.TX_MESSAGE_TIMEOUT 값으로 대체된다.
	 */
	long timeout;
	
	public SessionXAResource(Connection connection, int ackMode, int type)
	{
		super(connection, ackMode, type);
	}

	public int prepare(Xid xid) throws XAException 
	{
		checkTransactionState();
		AdminMessage response = requestXAProtocol((byte) 98, xid);
		// A reply of XA_RDONLY means the session has nothing to commit, so participant is dropped
		// and a later rollback sends false for it.
		int result = response.getIntegerFlag();
		if (result == XAResource.XA_RDONLY)
			participant = false;
		return result;
	}
	
	public void commit(Xid xid, boolean onePhase) throws XAException
	{
		logger.debug(" ++ [SessionXAResource/commit] " + this);
		try
		{
			checkTransactionState();
			AdminMessage response = requestXAProtocol((byte) 99, xid, onePhase);
			// Flag 0 is success. Flag -1 carries the server's XAException as the linked exception
			// of the reply's exception. Any other value is treated as a protocol error.
			switch (response.getByteFlag())
			{
				case 0:
					break;
					
				case -1:
					throw (XAException)response.getException().getLinkedException();
					
				default:
					throw new XAException(XAException.XAER_PROTO);
			}
		}
		finally
		{
			// This runs in finally, so participant is reset even when commit throws.
			afterCompletion();
		}
	}

	public void rollback(Xid xid) throws XAException 
	{
		logger.debug(" ++ [SessionXAResource/rollback] " + this);
		
		// Local transacted state is cleared and recoverAll runs before the server request, so both
		// happen even if that request fails.
		clearTransacted();
		recoverAll();
	
		try
		{
			// The current participant flag is sent as the message's boolean flag. Because rollback
			// skips checkTransactionState, it still proceeds on a rollback-only session.
			AdminMessage response = requestXAProtocol((byte) 100, xid, participant);
			switch (response.getByteFlag())
			{
				case 0:
					break;
					
				case -1:
					throw (XAException)response.getException().getLinkedException();
					
				default:
					throw new XAException(XAException.XAER_PROTO);
			}
		}
		finally
		{
			afterCompletion();
		}
	}
	
	public void forget(Xid xid) throws XAException
	{
		AdminMessage response = requestXAProtocol((byte) 101, xid);
		switch (response.getByteFlag())
		{
			case 0:
				break;
				
			case -1:
				throw (XAException)response.getException().getLinkedException();
				
			default:
				throw new XAException(XAException.XAER_PROTO);
		}
	}
	
	/**
	 * 글로벌 트랜잭션을 완료시키기 위해 XA를 통해 정당한 상태로
	 * 선언된 전체 트랜잭션들의 리스트를 서버로부터 받는다.
	 * 
	 */
	public Xid[] recover(int flag) throws XAException
	{	
		GlobalTransactionRecoverMessage message;
		try
		{
			message = new GlobalTransactionRecoverMessage();
			message.setIntegerFlag(flag);
			// The reply replaces the request object, and its Xid list is what the transaction
			// manager receives.
			message = (GlobalTransactionRecoverMessage)sendAndWaitReply(message, timeout);
		}
		catch (JMSException e)
		{
			throw new XAException(XAException.XAER_RMERR);
		}
		return message.getXidList();
	}

	public boolean isXATransacted()
	{
		return enlisted;
	}
	
	public boolean isXAParticipant()
	{
		return participant;
	}
	
	/**
	 * Always false, so a transaction manager never treats this resource and another XAResource as
	 * the same resource manager.
	 */
	public boolean isSameRM(XAResource xares)
	{
		return false;
	}
	
	public int getTransactionTimeout()
	{
		// Converts milliseconds to whole seconds and truncates any fraction: 30000 gives 30 and
		// 1500 gives 1.
		return (int)timeout / 1000;
	}

	public boolean setTransactionTimeout(int seconds) throws XAException
	{
		if (seconds < 0)
			throw new XAException(XAException.XAER_INVAL);
		// Zero selects JMSServerEntry.TX_MESSAGE_TIMEOUT; otherwise seconds become milliseconds,
		// so 5 becomes 5000.
		timeout = (seconds == 0) ? JMSServerEntry.TX_MESSAGE_TIMEOUT : seconds * 1000;
		return true;
	}	
	
	void afterCompletion()
	{
		participant = false;
		super.afterCompletion();
	}
		
	AdminMessage requestXAProtocol(byte xaOperation, Xid xid) throws XAException
	{
		return requestXAProtocol(xaOperation, xid, 0, false);
	}
	
	AdminMessage requestXAProtocol(byte xaOperation, Xid xid, int flags) throws XAException
	{
		return requestXAProtocol(xaOperation, xid, flags, false);
	}
		
	AdminMessage requestXAProtocol(byte xaOperation, Xid xid, boolean participant) throws XAException
	{
		return requestXAProtocol(xaOperation, xid, 0, participant);
	}
	
	/**
	 * Every overload ends here, with flags defaulting to 0 and participant to false unless the
	 * caller gives them.
	 */
	private AdminMessage requestXAProtocol(byte xaOperation, Xid xid, int flags, boolean participant) throws XAException
	{
		// start/end 요청은 세션이, 나머지는 엔진이 처리한다.
		boolean sessionMember = (xaOperation == 96)
							 || (xaOperation == 97);
		AdminMessage message = new GlobalTransactionMessage(xaOperation, new XidWrapper(xid));
		message.setTargetID(sessionMember ? (byte) 15 : (byte) 3);
		message.setIntegerFlag(flags);
		message.setBooleanFlag(participant);
		try
		{
			return sendAndWaitReply(message, timeout);
		}
		catch (JMSException e)
		{
			throw new XAException(XAException.XAER_RMERR);
		}
	}
	
	/*
	 * rollback-only 상태인 세션에서는 XA 작업을 진행하지 않는다.
	 */
	private void checkTransactionState() throws XAException
	{
		if (rollbackOnly)
			throw new XAException(XAException.XAER_PROTO);
	}
}
