package jeus.tool.manager.xml;

import jeus.descriptor.extresource.IBMMQJMSDescriptor;
import jeus.descriptor.extresource.SonicMQJMSDescriptor;
import jeus.tool.common.xml.XMLConverter;
import jeus.tool.common.xml.XMLConverterException;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;

/**
 * Writes the settings of an external JMS resource descriptor into an XMLTree as named child
 * subtrees. The tree's own name decides which fields are written.
 */
public class WIOSystemConfigConverter extends XMLConverter {
    /**
     * Sonic tree names are matched case-sensitively, unlike the IBM names below. A null tree or
     * tree name returns without reading or validating the descriptor.
     */
    void fillExtSonicTree(XMLTree xmlTree, SonicMQJMSDescriptor desc) throws XMLConverterException {
        if (xmlTree == null)
            return;
        if (xmlTree.getName() == null)
            return;

        String treeName = xmlTree.getName();

        // The export name is checked before anything is written, so a missing one leaves the tree
        // unchanged. This check does not trim, so a whitespace-only name passes.
        if (desc.getExportName() == null || desc.getExportName().equals(""))
            throw new XMLConverterException(5158, new String[]{"export-name", "setting required"});
        XMLUtil.constructStrictSubtree(xmlTree, "export-name", desc.getExportName());

        // destinations carry only their name
        if (treeName.equals("SONIC-Q")) {
            XMLUtil.constructStrictSubtree(xmlTree, "queue", desc.getQueue());
            return;
        }
        if (treeName.equals("SONIC-T")) {
            XMLUtil.constructStrictSubtree(xmlTree, "topic", desc.getTopic());
            return;
        }

        // TCF, XATCF and LOCALXATCF have those
        if (treeName.equals("SONIC-TCF") || treeName.equals("SONIC-XATCF") || treeName.equals("SONIC-LOCALXATCF")) {
            XMLUtil.constructStrictSubtree(xmlTree, "selector-broker", desc.getSelectorAtBroker());
        }
        // QCF, XAQCF and LOCALXAQCF have those
        if (treeName.equals("SONIC-QCF") || treeName.equals("SONIC-XAQCF") || treeName.equals("SONIC-LOCALXAQCF")) {
            XMLUtil.constructStrictSubtree(xmlTree, "prefetch-count", desc.getPrefetchCount());
            XMLUtil.constructStrictSubtree(xmlTree, "prefetch-threshold", desc.getPrefetchThreshold());
        }

        // Every name other than SONIC-Q and SONIC-T reaches this point, including names that match
        // neither factory group. All of them get the broker and connection settings.
        XMLUtil.constructStrictSubtree(xmlTree, "broker-host-name", desc.getBrokerHostName());
        XMLUtil.constructStrictSubtree(xmlTree, "broker-port", desc.getBrokerPort());
        XMLUtil.constructStrictSubtree(xmlTree, "broker-protocol", desc.getBrokerProtocol());
        XMLUtil.constructStrictSubtree(xmlTree, "client-id", desc.getClientID());
        XMLUtil.constructStrictSubtree(xmlTree, "connect-id", desc.getConnectID());
        XMLUtil.constructStrictSubtree(xmlTree, "connect-url", desc.getConnectionURLs());
        XMLUtil.constructStrictSubtree(xmlTree, "default-password", desc.getDefaultPassword());
        XMLUtil.constructStrictSubtree(xmlTree, "default-user", desc.getDefaultUser());

        XMLUtil.constructStrictSubtree(xmlTree, "load-balance", desc.getLoadBalancing());
        XMLUtil.constructStrictSubtree(xmlTree, "monitor-interval", desc.getMonitorInterval());
        XMLUtil.constructStrictSubtree(xmlTree, "persistent-delivery", desc.getPersistentDelivery());
        XMLUtil.constructStrictSubtree(xmlTree, "sequential", desc.getSequential());
    }

    /**
     * IBM tree names match ignoring case. A name outside the listed ones adds nothing and raises
     * no error.
     */
    void fillExtXMLTree(XMLTree xmlTree, IBMMQJMSDescriptor desc) throws XMLConverterException {

        if (xmlTree == null)
            return;
        if (xmlTree.getName() == null)
            return;

        String treeName = xmlTree.getName();

        if (treeName.equalsIgnoreCase("IBM-QCF") || treeName.equalsIgnoreCase("IBM-LOCALXAQCF")) {
            // The local XA factories also get the client-connection settings from fillXA.
            // IBM-XAQCF and IBM-XATCF below get only fillCF plus their destination group.
            fillCF(xmlTree, desc);
            fillXA(xmlTree, desc);
            fillQueue(xmlTree, desc);

        } else if (treeName.equalsIgnoreCase("IBM-TCF") || treeName.equalsIgnoreCase("IBM-LOCALXATCF")) {
            fillCF(xmlTree, desc);
            fillXA(xmlTree, desc);
            fillTopic(xmlTree, desc);

        } else if (treeName.equalsIgnoreCase("IBM-Q")) {
            // fillNormal runs first, so a missing export name is reported before a missing queue.
            // An exception after it leaves the subtrees already added in the tree.
            fillNormal(xmlTree, desc);
            if (desc.getQueue() == null || desc.getQueue().equals(""))
                throw new XMLConverterException(5158, new String[]{"queue", "setting required"});
            XMLUtil.constructStrictSubtree(xmlTree, "queue", desc.getQueue());
            if (desc.getQmanager() == null || desc.getQmanager().equals(""))
                throw new XMLConverterException(5158, new String[]{"qmanager", "setting required"});
            XMLUtil.constructStrictSubtree(xmlTree, "qmanager", desc.getQmanager());

        } else if (treeName.equalsIgnoreCase("IBM-T")) {
            fillNormal(xmlTree, desc);
            if (desc.getTopic() == null || desc.getTopic().equals(""))
                throw new XMLConverterException(5158, new String[]{"topic", "setting required"});
            XMLUtil.constructStrictSubtree(xmlTree, "topic", desc.getTopic());
            XMLUtil.constructStrictSubtree(xmlTree, "broker-dursubq", desc.getBrokerdursubq());
            XMLUtil.constructStrictSubtree(xmlTree, "broker-ccdsubq", desc.getBrokerccdsubq());

        } else if (treeName.equalsIgnoreCase("IBM-XAQCF")) {
            fillCF(xmlTree, desc);
            fillQueue(xmlTree, desc);

        } else if (treeName.equalsIgnoreCase("IBM-XATCF")) {
            fillCF(xmlTree, desc);
            fillTopic(xmlTree, desc);
        }
    }

    /**
     * ccs-id is also written by fillXA, but the two methods are never called for the same tree
     * name.
     */
    private void fillNormal(XMLTree xmlTree, IBMMQJMSDescriptor desc) throws XMLConverterException {
        if (desc.getExportName() == null || desc.getExportName().equals(""))
            throw new XMLConverterException(5158, new String[]{"export-name", "setting required"});
        XMLUtil.constructStrictSubtree(xmlTree, "export-name", desc.getExportName());
        XMLUtil.constructStrictSubtree(xmlTree, "description", desc.getDescription());

        XMLUtil.constructStrictSubtree(xmlTree, "ccs-id", desc.getCcsid());
        XMLUtil.constructStrictSubtree(xmlTree, "expiry", desc.getExpiry());
        XMLUtil.constructStrictSubtree(xmlTree, "priority", desc.getPriority());
        XMLUtil.constructStrictSubtree(xmlTree, "persistence", desc.getPersistence());
        XMLUtil.constructStrictSubtree(xmlTree, "targ-client", desc.getTargclient());
        XMLUtil.constructStrictSubtree(xmlTree, "encoding", desc.getEncoding());
    }

    private void fillTopic(XMLTree xmlTree, IBMMQJMSDescriptor desc) {
        XMLUtil.constructStrictSubtree(xmlTree, "broker-pubq", desc.getBrokerpubq());
        XMLUtil.constructStrictSubtree(xmlTree, "broker-subq", desc.getBrokersubq());
        XMLUtil.constructStrictSubtree(xmlTree, "broker-ccsubq", desc.getBrokerccsubq());
        XMLUtil.constructStrictSubtree(xmlTree, "broker-qmgr", desc.getBrokerqmgr());
        XMLUtil.constructStrictSubtree(xmlTree, "broker-conq", desc.getBrokerconq());
    }

    private void fillQueue(XMLTree xmlTree, IBMMQJMSDescriptor desc) {
        XMLUtil.constructStrictSubtree(xmlTree, "temp-model", desc.getTempmodel());
        XMLUtil.constructStrictSubtree(xmlTree, "msg-retention", desc.getMsgretention());
    }

    private void fillXA(XMLTree xmlTree, IBMMQJMSDescriptor desc) {
        XMLUtil.constructStrictSubtree(xmlTree, "port", desc.getPort());
        XMLUtil.constructStrictSubtree(xmlTree, "host-name", desc.getHostname());
        XMLUtil.constructStrictSubtree(xmlTree, "channel", desc.getChannel());
        XMLUtil.constructStrictSubtree(xmlTree, "ccs-id", desc.getCcsid());
        XMLUtil.constructStrictSubtree(xmlTree, "rec-exit", desc.getRecexit());
        XMLUtil.constructStrictSubtree(xmlTree, "rec-exit-init", desc.getRecexitinit());
        XMLUtil.constructStrictSubtree(xmlTree, "sec-exit", desc.getSecexit());
        XMLUtil.constructStrictSubtree(xmlTree, "sec-exit-init", desc.getSecexitinit());
        XMLUtil.constructStrictSubtree(xmlTree, "send-exit", desc.getSendexit());
        XMLUtil.constructStrictSubtree(xmlTree, "send-exit-init", desc.getSendexitinit());
    }

    /**
     * The export name is checked before qmanager. A missing qmanager therefore throws after
     * export-name has already been added to the tree.
     */
    private void fillCF(XMLTree xmlTree, IBMMQJMSDescriptor desc) throws XMLConverterException {
        if (desc.getExportName() == null || desc.getExportName().equals(""))
            throw new XMLConverterException(5158, new String[]{"export-name", "setting required"});
        XMLUtil.constructStrictSubtree(xmlTree, "export-name", desc.getExportName());

        if (desc.getQmanager() == null || desc.getQmanager().equals(""))
            throw new XMLConverterException(5158, new String[]{"qmanager", "setting required"});
        XMLUtil.constructStrictSubtree(xmlTree, "qmanager", desc.getQmanager());

        XMLUtil.constructStrictSubtree(xmlTree, "description", desc.getDescription());
        XMLUtil.constructStrictSubtree(xmlTree, "transport", desc.getTransport());
        XMLUtil.constructStrictSubtree(xmlTree, "client-id", desc.getClientid());
    }

    /**
     * Unlike the required-field checks above, this check trims. Null, "" and whitespace-only
     * strings such as "  " all return false.
     */
    boolean checkValidString(String string) {
        if (string == null)
            return false;
        if (string.trim().equals(""))
            return false;
        return true;
    }

}
