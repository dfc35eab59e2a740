/*
 * Moves transaction contexts across a server boundary. The receiving side reads the first byte of
 * an incoming context and then clears, applies or fully imports the transaction on the current
 * thread. The sending side turns the thread's coordinator into bytes. Both directions first check
 * TMServer.isInitialized and fall back to no transaction when it is false, and the static checks
 * ask the current sub-coordinator to verify its registration once reliable registration is on.
 */
package jeus.transaction;

import javax.transaction.InvalidTransactionException;
import javax.transaction.xa.Xid;

import jeus.transaction.sub.SubCoordinator;
import jeus.util.logging.Utility;
import jeus.util.message.JeusMessage_TM1;
import jeus.util.message.JeusMessage_TM3;
import jeus.util.properties.JeusTMProperties;

public final class ServerContextSenderReceiver extends ContextSenderReceiver {

    /**
     * Returns true only when a full context was handed to TMServer.contextPropagated and that call
     * returned true; the null and unspecified cases return false. ctx must hold at least one byte,
     * because its first byte is read without a length check.
     */
    protected final boolean processContextPropagated(byte[] ctx, Xid xid) throws TMNotAvailableException {
        if (logger.isLoggable(JeusMessage_TM1._3501_LEVEL))
            logger.logp(JeusMessage_TM1._3501_LEVEL, "ContextSenderReceiver", "contextPropagated", JeusMessage_TM1._3501, Utility.getDump(ctx));

        // Before the server is ready no tag is read at all, so the context is dropped and false is
        // returned.
        if (!TMServer.isInitialized()) {
            if (logger.isLoggable(JeusMessage_TM1._3503_LEVEL))
                logger.logp(JeusMessage_TM1._3503_LEVEL, "ContextSenderReceiver", "contextPropagated", JeusMessage_TM1._3503);
            return false;
        }

        // first byte: -1 null transaction, -2 unspecified, -3 unspecified with external xid
        if (ctx[0] == -1) {
            if (logger.isLoggable(JeusMessage_TM1._3504_LEVEL))
                logger.logp(JeusMessage_TM1._3504_LEVEL, "ContextSenderReceiver", "contextPropagated", JeusMessage_TM1._3504);
            if (logger.isLoggable(JeusMessage_TM3._5556_LEVEL))
                logger.logp(JeusMessage_TM3._5556_LEVEL, "TMServer", "contextPropagated", JeusMessage_TM3._5556, Thread.currentThread());
            // Clears whatever transaction ID the thread still carries, so work after this call
            // runs outside any transaction.
            ThreadContexts.dissociateTransactionID();

        } else if (ctx[0] == -2) {
            if (logger.isLoggable(JeusMessage_TM1._3505_LEVEL))
                logger.logp(JeusMessage_TM1._3505_LEVEL, "ContextSenderReceiver", "contextPropagated", JeusMessage_TM1._3505);
            TMServer.unspecifiedContextPropagated(ctx);

        } else if (ctx[0] == -3) {
            if (logger.isLoggable(JeusMessage_TM1._3505_LEVEL))
                logger.logp(JeusMessage_TM1._3505_LEVEL, "ContextSenderReceiver", "contextPropagated", JeusMessage_TM1._3505);
            TMServer.unspecifiedContextPropagated(ctx);
            // This reads the ID associated with the thread after the unspecified context has been
            // applied, so it must stay after the call above.
            ThreadContexts.getAssociatedTransactionID().setExternalXid(xid);
        } else {
            if (logger.isLoggable(JeusMessage_TM1._3506_LEVEL))
                logger.logp(JeusMessage_TM1._3506_LEVEL, "ContextSenderReceiver", "contextPropagated", JeusMessage_TM1._3506);
            // Any other first byte is a full context; for example a context starting with 0 is
            // parsed into a PropagationContext, and the result of importing it becomes the return
            // value.
            return TMServer.contextPropagated(new PropagationContext(ctx));
        }
        if (logger.isLoggable(JeusMessage_TM1._3507_LEVEL))
            logger.logp(JeusMessage_TM1._3507_LEVEL, "ContextSenderReceiver", "contextPropagated", JeusMessage_TM1._3507);
        return false;
    }

    /**
     * Gives the bytes to send with an outgoing call: nullTxBytes when the server is not
     * initialized or the thread has no coordinator, otherwise the coordinator's own propagation
     * context.
     */
    protected final byte[] processGetPropagationContext() {
        if (logger.isLoggable(JeusMessage_TM1._3508_LEVEL))
            logger.logp(JeusMessage_TM1._3508_LEVEL, "ContextSenderReceiver", "getPropagationContext", JeusMessage_TM1._3508, Thread.currentThread());

        if (!TMServer.isInitialized()) {
            if (logger.isLoggable(JeusMessage_TM1._3512_LEVEL))
                logger.logp(JeusMessage_TM1._3512_LEVEL, "ContextSenderReceiver", "getPropagationContext", JeusMessage_TM1._3512);
            return nullTxBytes;
        }

        Coordinator coord;
        try {
            coord = TMServer.getCoordinator();
        } catch (InvalidTransactionException x) {
            if (logger.isLoggable(JeusMessage_TM1._3513_LEVEL))
                logger.logp(JeusMessage_TM1._3513_LEVEL, "ContextSenderReceiver", "getPropagationContext", JeusMessage_TM1._3513, Thread.currentThread());
            // A lookup failing with InvalidTransactionException reaches the caller as an unchecked
            // IllegalStateException instead of a context being sent.
            throw new IllegalStateException("this transaction is already timeout");
        }
        if (coord == null) {
            if (logger.isLoggable(JeusMessage_TM1._3514_LEVEL))
                logger.logp(JeusMessage_TM1._3514_LEVEL, "ContextSenderReceiver", "getPropagationContext", JeusMessage_TM1._3514, Thread.currentThread());
            return nullTxBytes;
        }
        byte[] ctx = coord.getPropagationContext().getBytes();
        if (logger.isLoggable(JeusMessage_TM1._3515_LEVEL))
            logger.logp(JeusMessage_TM1._3515_LEVEL, "ContextSenderReceiver", "getPropagationContext", JeusMessage_TM1._3515, new Object[]{Utility.getDump(ctx), Thread.currentThread()});
        return ctx;
    }

    /**
     * The registration check of a call whose context needed one.
     */
    public static void checkTransaction() {
        checkRegistration();
    }

    /**
     * If ReliableRegistration is enabled, checks whether registration should be executed.
     */
    public static void checkRegistration() {

        if (logger.isLoggable(JeusMessage_TM1._3516_LEVEL))
            logger.logp(JeusMessage_TM1._3516_LEVEL, "ContextSenderReceiver", "checkRegistration", JeusMessage_TM1._3516);

        // Nothing is done when reliable registration is off or the server is not initialized, so
        // the coordinator lookup below never runs in those cases.
        if (!JeusTMProperties.reliableRegistration || TMServer.isInitialized() == false) {
            if (logger.isLoggable(JeusMessage_TM1._3517_LEVEL))
                logger.logp(JeusMessage_TM1._3517_LEVEL, "ContextSenderReceiver", "checkRegistration", JeusMessage_TM1._3517);
            return;
        }

        SubCoordinator coord = null;
        try {
            // The cast assumes the thread's coordinator is a SubCoordinator; any other coordinator
            // type makes this throw ClassCastException.
            coord = (SubCoordinator) TMServer.getCoordinator();
        } catch (InvalidTransactionException x) {
            // The exception is only logged, so coord stays null and no registration check is made.
            if (logger.isLoggable(JeusMessage_TM1._3518_LEVEL))
                logger.logp(JeusMessage_TM1._3518_LEVEL, "ContextSenderReceiver", "checkRegistration", JeusMessage_TM1._3518, Thread.currentThread());
        }
        if (coord != null) {
            if (logger.isLoggable(JeusMessage_TM1._3520_LEVEL))
                logger.logp(JeusMessage_TM1._3520_LEVEL, "ContextSenderReceiver", "checkRegistration", JeusMessage_TM1._3520);
            coord.checkRegistration();
        }
    }
}
