/*
 * Thread that asks TMServer to resynchronize the XA resources of one XAResourceFactory, doing
 * nothing when TMServer.inRecovery() reports true.
 */
package jeus.transaction;

import java.util.HashMap;
import java.util.Map;

import jeus.management.j2ee.transaction.ReferenceInfo;
import jeus.transaction.logging.XAResourceFactory;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM2;

public final class RecoveryThread extends Thread {
  private static final transient JeusLogger logger =
          (JeusLogger) JeusLogger.getLogger("jeus.transaction");

  private final Map dsList;

  public RecoveryThread(XAResourceFactory ref) {
    if (logger.isLoggable(JeusMessage_TM2._4901_LEVEL))
      logger.logp(JeusMessage_TM2._4901_LEVEL, "RecoveryThread", "<init>", JeusMessage_TM2._4901, ref);

    dsList = new HashMap();
    ReferenceInfo value = new ReferenceInfo(ref);

    // Keys the single ReferenceInfo to itself before the map is passed to resyncXAResources.
    dsList.put(value, value);
  }

  public final void run() {
    try {
      // While recovery is running, this thread only logs and ends; it does not wait or retry.
      if (TMServer.inRecovery()) {
        if (logger.isLoggable(JeusMessage_TM2._4903_LEVEL))
          logger.logp(JeusMessage_TM2._4903_LEVEL, "RecoveryThread", "run", JeusMessage_TM2._4903);

        return;
      }

      TMServer.resyncXAResources(dsList);
    } catch (Throwable t) {
      // Any failure is logged and not rethrown, so it ends only this thread.
      if (logger.isLoggable(JeusMessage_TM2._4904_LEVEL))
        logger.logp(JeusMessage_TM2._4904_LEVEL, "RecoveryThread", "run", JeusMessage_TM2._4904, t);
    }
  }
}
