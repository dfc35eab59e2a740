/*
 * Turns one SonicMQ resource descriptor into a client object and binds it in JNDI under the
 * descriptor's export name. bind switches on the descriptor's resource type to build a Sonic
 * connection factory, queue or topic. It copies each non-empty descriptor setting onto that
 * object, and for some types wraps the factory in a vendor-tagged XA wrapper. The result is
 * rebound through an InitialContext, so an earlier binding under the same name is replaced. Any
 * failure along the way is logged, not thrown.
 */
package jeus.jms.wrapper;

import java.util.Hashtable;

import javax.naming.InitialContext;

import jeus.descriptor.extresource.SonicMQJMSDescriptor;
import jeus.util.JeusException;
import jeus.util.Logger;

import progress.message.jclient.Queue;
import progress.message.jclient.QueueConnectionFactory;
import progress.message.jclient.Topic;
import progress.message.jclient.TopicConnectionFactory;
import progress.message.jclient.xa.XAQueueConnectionFactory;
import progress.message.jclient.xa.XATopicConnectionFactory;

/**
 * Holds only the static bind entry point and keeps no state, so no instance is needed.
 */
public class SonicMQJMSBinder {
    /**
     * For factory types the broker URL is always set, while each optional field is copied only
     * when it is not the empty string, so a blank field keeps the Sonic factory's own default.
     * Nothing is returned, and on any error nothing is bound.
     */
    public static void bind(SonicMQJMSDescriptor desc) {

        try {
            // Vendor tag passed to every wrapper built below.
            String vendor = "sonicmq";
            Object o;
            switch (desc.getResourceType()) {
                // Types 1 and 7 share the plain queue factory setup. The type code decides
                // afterwards whether the factory itself or an XA wrapper around it is bound.
                case 1: // create wrapper for Queue
                case 7:
                    QueueConnectionFactory qcf = new QueueConnectionFactory();
                    qcf.setBrokerURL(desc.getBrokerURL());
                    if (!desc.getClientID().equals(""))
                        qcf.setClientID(desc.getClientID());
                    if (!desc.getConnectID().equals(""))
                        qcf.setConnectID(desc.getConnectID());
                    if (!desc.getConnectionURLs().equals(""))
                        qcf.setConnectionURLs(desc.getConnectionURLs());
                    if (!desc.getDefaultPassword().equals(""))
                        qcf.setDefaultPassword(desc.getDefaultPassword());
                    if (!desc.getDefaultUser().equals(""))
                        qcf.setDefaultUser(desc.getDefaultUser());
                    if (!desc.getLoadBalancing().equals(""))
                        qcf.setLoadBalancing(SonicMQJMSDescriptor.isBooleanValue(desc.getLoadBalancing()));
                    if (!desc.getMonitorInterval().equals(""))
                        qcf.setMonitorInterval(new Integer(desc.getMonitorInterval()));
                    if (!desc.getPersistentDelivery().equals(""))
                        qcf.setPersistentDelivery(SonicMQJMSDescriptor.isBooleanValue(desc.getPersistentDelivery()));
                    if (!desc.getPrefetchCount().equals(""))
                        qcf.setPrefetchCount(SonicMQJMSDescriptor.isIntValue(desc.getPrefetchCount()));
                    if (!desc.getPrefetchThreshold().equals(""))
                        qcf.setPrefetchThreshold(SonicMQJMSDescriptor.isIntValue(desc.getPrefetchThreshold()));
                    if (!desc.getSequential().equals(""))
                        qcf.setSequential(SonicMQJMSDescriptor.isBooleanValue(desc.getSequential()));
                    // Type 1 binds the factory as is. Type 7 wraps the same non-XA factory and
                    // passes true as the wrapper flag, whereas types 5 and 6 pass false together
                    // with a native XA factory.
                    if (desc.getResourceType() == 1)
                        o = qcf;
                    else
                        o = new XAQueueConnectionFactoryWrapper(qcf, desc.getExportName(), true, desc.getResourceType(), vendor);
                    break;
                // Topic counterpart of the queue branch, with types 2 and 8 sharing the setup.
                // Topic factories take SelectorAtBroker in place of the two prefetch settings.
                case 2: // create wrapper for Topic
                case 8:
                    TopicConnectionFactory tcf = new TopicConnectionFactory();
                    tcf.setBrokerURL(desc.getBrokerURL());
                    if (!desc.getClientID().equals(""))
                        tcf.setClientID(desc.getClientID());
                    if (!desc.getConnectID().equals(""))
                        tcf.setConnectID(desc.getConnectID());
                    if (!desc.getConnectionURLs().equals(""))
                        tcf.setConnectionURLs(desc.getConnectionURLs());
                    if (!desc.getDefaultPassword().equals(""))
                        tcf.setDefaultPassword(desc.getDefaultPassword());
                    if (!desc.getDefaultUser().equals(""))
                        tcf.setDefaultUser(desc.getDefaultUser());
                    if (!desc.getLoadBalancing().equals(""))
                        tcf.setLoadBalancing(SonicMQJMSDescriptor.isBooleanValue(desc.getLoadBalancing()));
                    if (!desc.getMonitorInterval().equals(""))
                        tcf.setMonitorInterval(new Integer(desc.getMonitorInterval()));
                    if (!desc.getPersistentDelivery().equals(""))
                        tcf.setPersistentDelivery(SonicMQJMSDescriptor.isBooleanValue(desc.getPersistentDelivery()));
                    // new Boolean yields true only for the text "true" in any letter case, so any
                    // other non-empty text sets false.
                    if (!desc.getSelectorAtBroker().equals(""))
                        tcf.setSelectorAtBroker(new Boolean(desc.getSelectorAtBroker()));
                    if (!desc.getSequential().equals(""))
                        tcf.setSequential(SonicMQJMSDescriptor.isBooleanValue(desc.getSequential()));
                    // Type 2 binds the factory directly, and type 8 wraps it with the flag set to
                    // true.
                    if (desc.getResourceType() == 2)
                        o = tcf;
                    else
                        o = new XATopicConnectionFactoryWrapper(tcf, desc.getExportName(), true, desc.getResourceType(), vendor);
                    break;
                // Types 3 and 4 bind a destination named by the descriptor's queue or topic field.
                // No connection settings apply to them.
                case 3:
                    Queue q = new Queue(desc.getQueue());
                    o = q;
                    break;
                case 4:
                    Topic t = new Topic(desc.getTopic());
                    o = t;
                    break;
                // Type 5 builds a native XA queue factory from the same fields as the queue
                // branch. It is always wrapped, with the flag set to false.
                case 5:
                    XAQueueConnectionFactory xaqcf = new XAQueueConnectionFactory();
                    xaqcf.setBrokerURL(desc.getBrokerURL());
                    if (!desc.getClientID().equals(""))
                        xaqcf.setClientID(desc.getClientID());
                    if (!desc.getConnectID().equals(""))
                        xaqcf.setConnectID(desc.getConnectID());
                    if (!desc.getConnectionURLs().equals(""))
                        xaqcf.setConnectionURLs(desc.getConnectionURLs());
                    if (!desc.getDefaultPassword().equals(""))
                        xaqcf.setDefaultPassword(desc.getDefaultPassword());
                    if (!desc.getDefaultUser().equals(""))
                        xaqcf.setDefaultUser(desc.getDefaultUser());
                    if (!desc.getLoadBalancing().equals(""))
                        xaqcf.setLoadBalancing(SonicMQJMSDescriptor.isBooleanValue(desc.getLoadBalancing()));
                    if (!desc.getMonitorInterval().equals(""))
                        xaqcf.setMonitorInterval(new Integer(desc.getMonitorInterval()));
                    if (!desc.getPersistentDelivery().equals(""))
                        xaqcf.setPersistentDelivery(SonicMQJMSDescriptor.isBooleanValue(desc.getPersistentDelivery()));
                    if (!desc.getPrefetchCount().equals(""))
                        xaqcf.setPrefetchCount(SonicMQJMSDescriptor.isIntValue(desc.getPrefetchCount()));
                    if (!desc.getPrefetchThreshold().equals(""))
                        xaqcf.setPrefetchThreshold(SonicMQJMSDescriptor.isIntValue(desc.getPrefetchThreshold()));
                    if (!desc.getSequential().equals(""))
                        xaqcf.setSequential(SonicMQJMSDescriptor.isBooleanValue(desc.getSequential()));
                    o = new XAQueueConnectionFactoryWrapper(xaqcf, desc.getExportName(), false, desc.getResourceType(), vendor);
                    break;
                // Type 6 builds an XA topic factory from the same fields as the topic branch. It
                // is always wrapped, with the flag set to false.
                case 6:
                    XATopicConnectionFactory xatcf = new XATopicConnectionFactory();
                    xatcf.setBrokerURL(desc.getBrokerURL());
                    if (!desc.getClientID().equals(""))
                        xatcf.setClientID(desc.getClientID());
                    if (!desc.getConnectID().equals(""))
                        xatcf.setConnectID(desc.getConnectID());
                    if (!desc.getConnectionURLs().equals(""))
                        xatcf.setConnectionURLs(desc.getConnectionURLs());
                    if (!desc.getDefaultPassword().equals(""))
                        xatcf.setDefaultPassword(desc.getDefaultPassword());
                    if (!desc.getDefaultUser().equals(""))
                        xatcf.setDefaultUser(desc.getDefaultUser());
                    if (!desc.getLoadBalancing().equals(""))
                        xatcf.setLoadBalancing(SonicMQJMSDescriptor.isBooleanValue(desc.getLoadBalancing()));
                    if (!desc.getMonitorInterval().equals(""))
                        xatcf.setMonitorInterval(new Integer(desc.getMonitorInterval()));
                    if (!desc.getPersistentDelivery().equals(""))
                        xatcf.setPersistentDelivery(SonicMQJMSDescriptor.isBooleanValue(desc.getPersistentDelivery()));
                    if (!desc.getSelectorAtBroker().equals(""))
                        xatcf.setSelectorAtBroker(new Boolean(desc.getSelectorAtBroker()));
                    if (!desc.getSequential().equals(""))
                        xatcf.setSequential(SonicMQJMSDescriptor.isBooleanValue(desc.getSequential()));
                    o = new XATopicConnectionFactoryWrapper(xatcf, desc.getExportName(), false, desc.getResourceType(), vendor);
                    break;
                // Any other type code throws here. The catch below logs it, so nothing is bound.
                default:
                    throw new JeusException(13100);
            }
            // A fresh context is built on each call with these two JEUS naming properties. rebind
            // overwrites whatever the export name held before.
            Hashtable envs = new Hashtable();
            envs.put("jeus.jndi.jns.replicatebindings", "false");
            envs.put("jeus.jndi.jns.forcedbindings", "true");
            InitialContext ctx = new InitialContext(envs);
            ctx.rebind(desc.getExportName(), o);
        } catch (Throwable t) {
            Logger.log(13101, desc.getExportName(), t, 1);
        }
    }
}
