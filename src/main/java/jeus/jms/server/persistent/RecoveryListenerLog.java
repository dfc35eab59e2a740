/*
 * Recovery listener that only writes each replayed record to the debug log, tagged with the
 * callback that received it. It keeps no state and changes nothing, so it suits tracing a recovery
 * pass.
 */
package jeus.jms.server.persistent;

import jeus.jms.common.logger.JMSLogger;
import jeus.util.logging.JeusLogger;

public class RecoveryListenerLog implements RecoveryListener {
    private JeusLogger logger = JMSLogger.getLogger(RecoveryListenerLog.class);

    public RecoveryListenerLog() {
    }

    public void entityAdded(Record record) throws Exception {
        // No level check guards these calls, so the message string is built even when debug output
        // is off.
        logger.debug(" ---- [RecoveryListenerLog/entity] " + record);
    }

    public void relationAdded(Record record) throws Exception {
        logger.debug(" ---- [RecoveryListenerLog/relational] " + record);
    }

    public void compositeAdded(Record record) throws Exception {
        logger.debug(" ---- [RecoveryListenerLog/composite] " + record);
    }

    public void entityRemoved(Record record) throws Exception {
        logger.debug(" ---- [RecoveryListenerLog/entityRemoved] " + record);
    }

    public void relationRemoved(Record record) throws Exception {
        logger.debug(" ---- [RecoveryListenerLog/relationRemoved] " + record);
    }

    public void compositeRemoved(Record record) throws Exception {
        logger.debug(" ---- [RecoveryListenerLog/compositeRemoved] " + record);
    }
}
