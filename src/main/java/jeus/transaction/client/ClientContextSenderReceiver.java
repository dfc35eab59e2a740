/*
 * Client-side hooks for exchanging transaction propagation context. Incoming context bytes are
 * handed to TMClient. Outgoing context is read from the RemoteGTID that TMClient holds. If the
 * client transaction manager is not initialized, or there is no usable transaction, the shared
 * null-transaction bytes are sent instead.
 */
package jeus.transaction.client;

import javax.transaction.xa.Xid;

import jeus.transaction.ContextSenderReceiver;
import jeus.util.logging.Utility;
import jeus.util.message.JeusMessage_TM1;

public final class ClientContextSenderReceiver extends ContextSenderReceiver {

    protected final boolean processContextPropagated(byte[] ctx, Xid xid) {
        if (logger.isLoggable(JeusMessage_TM1._3502_LEVEL)) {
            logger.logp(JeusMessage_TM1._3502_LEVEL, "ContextSenderReceiver", "contextPropagated", JeusMessage_TM1._3502);
        }

        // The received context goes straight to TMClient.specifyGTID, and the xid argument is not
        // consulted.
        TMClient.specifyGTID(ctx);

        return false;
    }

    protected final byte[] processGetPropagationContext() {
        if (logger.isLoggable(JeusMessage_TM1._3508_LEVEL)) {
            logger.logp(JeusMessage_TM1._3508_LEVEL, "ContextSenderReceiver", "getPropagationContext", JeusMessage_TM1._3508,
                    Thread.currentThread());
        }

        // This check comes before getRemoteGTID is called, so an uninitialized client manager
        // always yields the null-transaction bytes.
        if (!TMClient.initialized) {
            if (logger.isLoggable(JeusMessage_TM1._3509_LEVEL)) {
                logger.logp(JeusMessage_TM1._3509_LEVEL, "ContextSenderReceiver", "getPropagationContext", JeusMessage_TM1._3509);
            }

            return nullTxBytes;
        }

        RemoteGTID rgtid = TMClient.getRemoteGTID();
        // A missing RemoteGTID and an invalidated one are treated alike: both count as no
        // transaction.
        if (rgtid == null || rgtid.isInvalid()) {
            if (logger.isLoggable(JeusMessage_TM1._3510_LEVEL)) {
                logger.logp(JeusMessage_TM1._3510_LEVEL, "ContextSenderReceiver", "getPropagationContext", JeusMessage_TM1._3510,
                        Thread.currentThread());
            }

            return nullTxBytes;
        }

        // The bytes come from RemoteGTID: either the encoding it builds while still unspecified,
        // or the context it was given earlier through specifyGTID.
        byte[] context = rgtid.getPropagationContext();
        if (logger.isLoggable(JeusMessage_TM1._3511_LEVEL)) {
            logger.logp(JeusMessage_TM1._3511_LEVEL, "ContextSenderReceiver", "getPropagationContext", JeusMessage_TM1._3511,
                    new Object[]{Utility.getDump(context), Thread.currentThread()});
        }

        return context;
    }
}
