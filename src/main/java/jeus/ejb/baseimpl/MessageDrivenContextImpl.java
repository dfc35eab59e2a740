/*
 * Context object for a message-driven bean. It holds the JMS Session, ServerSession and listener
 * that the container sets, and it decides which context operations a bean may call in each
 * lifecycle state. checkOperationsAllowed returns normally when an operation is allowed and throws
 * IllegalStateException otherwise. The result depends on the current state, on whether
 * transactions are bean-managed, and on the module's EJB version.
 */
package jeus.ejb.baseimpl;

import javax.ejb.MessageDrivenContext;
import javax.jms.MessageListener;
import javax.jms.ServerSession;
import javax.jms.Session;

import jeus.ejb.container3.MessageDrivenContainer;
import jeus.ejb.container3.MessageListenerWrapper;
import jeus.util.message.JeusMessage_EJB0;

public class MessageDrivenContextImpl extends EJBContextImpl implements MessageDrivenContext {
	private Session session;
	private ServerSession serverSession;
	private MessageListener messageListener;

	public MessageDrivenContextImpl(MessageDrivenContainer container) {
		super(container);
	}
	
	public void setSession(Session session) {
		// The old and new values are logged before the field is replaced.
		logger.log(JeusMessage_EJB0._1202_LEVEL, JeusMessage_EJB0._1202, new Object[] { session, this });
		this.session = session;
	}
	
	public Session getSession() {
		return session;
	}
	
	public void setServerSession(ServerSession serverSession) {
		logger.log(JeusMessage_EJB0._1218_LEVEL, JeusMessage_EJB0._1218, new Object[] { serverSession, this });
		this.serverSession = serverSession;
	}
	
	public ServerSession getServerSession() {
		return serverSession;
	}

	/**
	 * The wrapper is stored and later returned as a plain MessageListener.
	 */
	public void setMessageListenerInstance(MessageListenerWrapper msgListener) {
		this.messageListener = msgListener;
	}

	public MessageListener getMessageListener() {
		return this.messageListener;
	}

	public void checkOperationsAllowed(int opnum) throws IllegalStateException {
		boolean bmt = container.isBeanManagedTx();
        // Compares the version as a number: 3.0 < 3.1 is true, so operation 1004 is rejected in
        // READY for such modules.
        boolean underEJB31 = container.getBeanInfo().getModuleInfo().getEjbVersion() < 3.1;

        // Any state not listed here, or any operation code a state does not list, falls through to
        // the throw at the end.
        switch (state) {
            case DEP_INJECTION:
                switch (opnum) {
                    case 1009:
                        return;
                }
                break;

            case POST_CONSTRUCT:
            case PRE_DESTROY:
                switch (opnum) {
                    case 1008:
                    case 1009:
                    case 1012:
                        return;
                    case 1005:
                        // Without bean-managed transactions this falls out of the inner switch, so
                        // 1005 is rejected in these states.
                        if (bmt) return;
                }
                break;

            case READY:
                switch (opnum) {
                    case 1003:
                        return;
                    case 1004:
                        if (underEJB31) break;
                        return;
                    case 1005:
                    // 1100 is the code EJBUserTransactionImpl checks, so a UserTransaction works
                    // here only with bean-managed transactions.
                    case 1100:
                        if (bmt) return;
                        break;
                    case 1006:
                    case 1007:
                        // The reverse of 1005 and 1100: these operations are allowed only with
                        // container-managed transactions.
                        if (bmt) break;
                        return;
                    case 1008:
                    case 1009:
                    case 1012:
                    case 1200:
                        return;
                }
                break;

            case TIMEOUT:
                switch (opnum) {
                    // Matches READY except that 1004 is not listed, so it is always rejected
                    // during a timeout.
                    case 1003:
                    case 1008:
                    case 1009:
                    case 1012:
                    case 1200:
                        return;
                    case 1005:
                    case 1100:
                        if (bmt) return;
                        break;
                    case 1006:
                    case 1007:
                        if (bmt) break;
                        return;
                }
                break;

        }
        // Reached only when no case above returned.
        throw new IllegalStateException(getCheckOperationsAllowedErrorMessage());

    }
}
