/*
 * Builds JMS destination objects and picks the manager that serves each one. A destination can
 * come from a byte type code, where 81 means queue and 84 means topic, optionally followed by
 * reading its state from a stream. It can also come from a deployment-descriptor entry or from
 * explicit arguments. The descriptor path asks ClusterManager for the named queue or topic cluster
 * to set relays and distribution. It then applies the export name and the limit and mark values.
 * Any other type code, or an unknown distribution string, raises an exception.
 */
package jeus.jms.server.manager;

import java.io.DataInput;
import java.io.IOException;

import javax.jms.JMSException;

import jeus.jms.common.destination.JeusDestination;
import jeus.jms.common.destination.JeusQueue;
import jeus.jms.common.destination.JeusTopic;
import jeus.xml.binding.jeusDD.DestinationType;
import jeus.xml.binding.jeusDD.QueueClusterType;
import jeus.xml.binding.jeusDD.TopicClusterType;

public class DestinationFactory {

    /**
     * Returns an empty destination whose fields are filled in later, for example by readExternal.
     */
    public static JeusDestination createDestination(byte type) throws IOException {
        switch (type) {
            case 81: // queue
                return new JeusQueue();

            case 84: // topic
                return new JeusTopic();

            default:
                throw new IOException("invalid destination type " + type);
        }
    }
    
    public static JeusDestination createDestination(byte type, DataInput in) throws IOException {
        // The type byte arrives as an argument and is not read from in, so the caller must already
        // have consumed it before the destination reads its own fields.
        JeusDestination destination = createDestination(type);
        destination.readExternal(in);
        return destination;
    }
    
    public static JeusDestination createDestination (DestinationType destType) throws JMSException {
        String type = destType.getType();

        // Only a case-insensitive "Queue" yields a queue; every other value, including a
        // misspelling, produces a topic.
        JeusDestination dest = (type.equalsIgnoreCase("Queue")) ? setupQueue(destType) : setupTopic(destType);
        
        // Falls back to the internal name, e.g. a destination named q1 with no export name is
        // exported as q1.
        String exportName = (destType.getExportName() == null) ? destType.getName() : destType.getExportName();
        dest.setExportName(exportName);
        dest.setLimit(destType.getLimit());
        dest.setLowMark(destType.getLowMark());
        dest.setHighMark(destType.getHighMark());

        return dest;
    }
    
    private static JeusDestination setupQueue(DestinationType destType) throws JMSException {
        JeusQueue queue = new JeusQueue(ClusterManager.LOCAL_BROKER_NAME, destType.getName());
        
        boolean multiple = destType.isMultipleReceiver();
        
        // Local distribution is read only when multiple receivers are permitted; otherwise the
        // queue keeps its default distribute type.
        if (multiple) {
            queue.setPermitMultipleReceiver(multiple);
            
            String distribute = destType.getLocalDistribute();
            byte type = getDistributeTypeValue(distribute);
            queue.setLocalDistributeType(type);
        }
        
        if (destType.isSetQueueClusterName()) {
            QueueClusterType cluster = ClusterManager.getQueueClusterPeers(destType.getQueueClusterName());
            // The cluster's targets become the queue's relays, and the cluster's own distribution
            // and local preference override the queue defaults.
            queue.setRelays(cluster.getTarget());
            
            String distribute = cluster.getClusterDistribute();
            byte type = getDistributeTypeValue(distribute);
            queue.setDistributeType(type);
            
            int localPref = cluster.getLocalPreference();
            queue.setPreference(localPref);
        }

        return queue;
    }
    
    private static JeusDestination setupTopic(DestinationType destType) throws JMSException {
        // Despite its name, this variable holds a topic; topic clusters supply only relays, with
        // no distribution or preference.
        JeusTopic queue = new JeusTopic(ClusterManager.LOCAL_BROKER_NAME, destType.getName());
            
        if (destType.isSetTopicClusterName()) {
            TopicClusterType cluster = ClusterManager.getTopicClusterPeers(destType.getTopicClusterName());
            queue.setRelays(cluster.getTarget());
        }
        
        return queue;
    }

    /**
     * Unlike the descriptor path, no limit or marks are set here, and multiple is ignored for
     * topics.
     */
    public static JeusDestination createDestination(byte type, String name, String exportName, boolean multiple) throws JMSException {
        switch (type) {
            case 81: // queue
                JeusQueue queue = new JeusQueue(ClusterManager.LOCAL_BROKER_NAME, name);
                queue.setExportName(exportName);
                queue.setPermitMultipleReceiver(multiple);
                return queue;

            case 84: // topic
                JeusTopic topic = new JeusTopic(ClusterManager.LOCAL_BROKER_NAME, name);
                topic.setExportName(exportName);
                return topic;
            default:
                throw new JMSException("invalid destination type " + type);
        }
    }

    public static DestinationManager createDestinationManager(JeusDestination dest) throws JMSException {
        // Selection relies on getType matching the concrete class, because the casts below raise
        // ClassCastException on a mismatch.
        byte type = dest.getType();
        switch (type) {
            case 81: // queue
                return createQueueManager((JeusQueue) dest);

            case 84: // topic
                return createTopicManager((JeusTopic) dest);

            default:
                throw new JMSException("invalid destination type " + type);
        }
    }

    private static DestinationManager createQueueManager(JeusQueue queue) {
        // A queue allowing several receivers gets MultipleQueueManager; otherwise
        // SingleQueueManager serves it.
        if (queue.isPermitMultipleReceiver())
            return new MultipleQueueManager(queue);
        else
            return new SingleQueueManager(queue);
    }

    private static DestinationManager createTopicManager(JeusTopic topic) {
        return new TopicManager(topic);
    }
    
    private static byte getDistributeTypeValue(String distribute) throws JMSException {
        // Matching is case-insensitive, e.g. "Round-Robin" maps to 3; a null string fails with
        // NullPointerException before any comparison succeeds.
        if (distribute.equalsIgnoreCase("server-weighted"))
            return 1;
        else  if (distribute.equalsIgnoreCase("consumer-weighted")) 
            return 2;
        else  if (distribute.equalsIgnoreCase("round-robin"))
            return 3;
        else  if (distribute.equalsIgnoreCase("random"))
            return 4;
        else
            throw new JMSException("invalid distribution type value " + distribute);
    }
}
