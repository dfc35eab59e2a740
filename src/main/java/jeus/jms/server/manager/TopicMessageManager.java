/*
 * Settles a topic message after distribution: when checkReference succeeds it raises event 6 and
 * returns true. Otherwise only a persisted message gets a relation appended, since the && skips
 * the append for non-persisted ones, which yield false.
 */
package jeus.jms.server.manager;

import jeus.jms.server.message.ServerMessage;
import jeus.jms.server.persistent.EntityID;
import jeus.jms.server.persistent.RelationID;

public class TopicMessageManager extends DestinationMessageManager {

    public TopicMessageManager(EntityID id) {
        super(id);
    }

    public boolean distributed(ServerMessage message) {
        if (message.checkReference()) {
            message.messageEvent((byte) 6);
            return true;
        }

        RelationID rid = getRelationID((short) 116, message);

        return message.isPersisted() && appendRelationIgnore(rid, true);
    }

}
