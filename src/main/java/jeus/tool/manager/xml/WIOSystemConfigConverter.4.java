package jeus.tool.manager.xml;

import java.util.Enumeration;
import java.util.Vector;
import jeus.descriptor.extresource.IBMMQJMSDescriptor;
import jeus.descriptor.extresource.SonicMQJMSDescriptor;
import jeus.descriptor.extresource.TmaxDescriptor;
import jeus.descriptor.jeusserver.JNDIServerDescriptor;
import jeus.descriptor.jeusserver.SessionManagerDescriptor;
import jeus.tool.admin.config.SessionServerConfig;
import jeus.tool.common.xml.XMLConverter;
import jeus.tool.common.xml.XMLConverterException;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.xmlconverter.CommonMethod;
import jeus.util.JeusPort;
import jeus.util.Logger;

/**
 * Turns parsed XML subtrees for the session server, the naming server and external resources into
 * descriptor objects. Missing optional elements leave descriptor fields unset; malformed required
 * values raise XMLConverterException with code 5103.
 */
public class WIOSystemConfigConverter extends XMLConverter {

    /**
     * Builds the session server configuration. Returns null when the tree is null or when it holds
     * no session-manager element, so a session element with only pooling or port settings yields
     * no configuration.
     */
    private SessionServerConfig getSessionServerConfig(XMLTree sessionTree) throws XMLConverterException {
        if (sessionTree == null)
            return null;

        SessionServerConfig ssDesc = new SessionServerConfig();

        String sessionResolution = XMLUtil.getSubtreeValueDefault(sessionTree, "resolution", "60000");
        boolean isSessionResolution = (sessionResolution != null);
        if (isSessionResolution) {
            ssDesc.setResolution(XMLUtil.getSubtreeValueDefault(sessionTree, "resolution", "60000"));
        }
        Vector sessionManagers = new Vector();
        ssDesc.setSessionManagerDescs(sessionManagers);
        // Counts only managers that carry a multi-session element, so at most one manager across
        // the whole list may declare it.
        int multiSessionCount = 0;
        Enumeration en = sessionTree.elements("session-manager");
        while (en.hasMoreElements()) {
            XMLTree sessionManagerTree = (XMLTree) en.nextElement();
            SessionManagerDescriptor sessionManagerDescriptor = new SessionManagerDescriptor();

            String sessionName = XMLUtil.getSubtreeValue(sessionManagerTree, "name");
            // A manager without a name fails the whole conversion instead of being skipped, since
            // the name is also used as the export name.
            if (sessionName == null) {
                throw new XMLConverterException(5103,
                        new String[]{"name", "setting required"});
            }
            sessionManagerDescriptor.setName(sessionName);

            String multiSession = XMLUtil.getSubtreeValue(sessionManagerTree, "multi-session");
            // The increment runs only when multi-session is present, because && short-circuits.
            // The second manager that declares it throws, even if the first one appears later in
            // nothing but order.
            if(multiSession != null && ++multiSessionCount >= 2) {
                throw new XMLConverterException(5103,
                        new String[] { "multi-session", "No more than one MultiSession can be configured"});
            }
            sessionManagerDescriptor.setMultiSession(multiSession);

            // The export name is always the manager name; no separate element is read for it.
            sessionManagerDescriptor.setExportName(sessionName);

            String passivationTO = XMLUtil.getSubtreeValue(sessionManagerTree, "passivation-to");
            // The presence check uses the raw string, but the value is then re-read and converted
            // by getIntValueOfSubtree, so conversion errors come from that helper.
            if (passivationTO != null)
                sessionManagerDescriptor.setPassivationTO(getIntValueOfSubtree(sessionManagerTree, "passivation-to"));

            String removalTO = XMLUtil.getSubtreeValue(sessionManagerTree, "removal-to");
            if (removalTO != null)
                sessionManagerDescriptor.setRemovalTO(getIntValueOfSubtree(sessionManagerTree, "removal-to"));

            String fileDBPath = XMLUtil.getSubtreeValue(sessionManagerTree, "file-db-path");
            if (fileDBPath != null)
                sessionManagerDescriptor.setFileDBPath(fileDBPath);

            String fileDBName = XMLUtil.getSubtreeValue(sessionManagerTree, "file-db-name");
            if (fileDBName != null)
                sessionManagerDescriptor.setFileDBName(fileDBName);

            String recoveryMode = XMLUtil.getSubtreeValue(sessionManagerTree, "recovery-mode");
            if (recoveryMode != null)
                sessionManagerDescriptor.setRecoveryMode(recoveryMode);

            String backupName = XMLUtil.getSubtreeValue(sessionManagerTree, "backup-name");
            if (backupName != null)
                sessionManagerDescriptor.setBackupName(backupName);

            String minHole = XMLUtil.getSubtreeValue(sessionManagerTree, "min-hole");
            if (minHole != null) {
                int min;
                try {
                    min = Integer.valueOf(minHole).intValue();
                } catch (Exception ex) {
                    throw new XMLConverterException(5103,
                            new String[]{"min-hole", "wrong type of value"});
                }

                sessionManagerDescriptor.setMinHole(min);
            }

            String packingRate = XMLUtil.getSubtreeValue(sessionManagerTree, "packing-rate");
            if (packingRate != null) {
                float rate;
                try {
                    rate = Float.valueOf(packingRate).floatValue();
                } catch (Exception ex) {
                    // Unlike the other numeric fields, a bad packing-rate is logged before the
                    // exception is thrown.
                    Logger.log(5103, new String[]{"packing-rate", "wrong type of value"}, 3);
                    throw new XMLConverterException(5103,
                            new String[]{"packing-rate", "wrong type of value"});
                }
                sessionManagerDescriptor.setPackingRate(rate);
            }

            String checkTO = XMLUtil.getSubtreeValue(sessionManagerTree, "check-to");
            if (checkTO != null) {
                int check;
                try {
                    // Integer.valueOf is auto-unboxed here; any parse failure, including an empty
                    // string, is reported as a 5103 "wrong type of value" for this element.
                    check = Integer.valueOf(checkTO);
                } catch (Exception ex) {
                    throw new XMLConverterException(5103,
                            new String[]{"check-to", "wrong type of value"});
                }
                sessionManagerDescriptor.setCheckTO(check);
            }

            String operationTO = XMLUtil.getSubtreeValue(sessionManagerTree, "operation-to");
            if (operationTO != null) {
                int oto;
                try {
                    oto = Integer.valueOf(operationTO);
                } catch (Exception ex) {
                    throw new XMLConverterException(5103,
                            new String[]{"operation-to", "wrong type of value"});
                }
                sessionManagerDescriptor.setOperationTO(oto);
            }

            String backupTrigger = XMLUtil.getSubtreeValue(sessionManagerTree, "backup-trigger");
            if (backupTrigger != null) {
                int backupT;
                try {
                    backupT = Integer.valueOf(backupTrigger);
                } catch (Exception ex) {
                    throw new XMLConverterException(5103,
                            new String[]{"backup-trigger", "wrong type of value"});
                }
                sessionManagerDescriptor.setBackupTrigger(backupT);
            }
            sessionManagers.addElement(sessionManagerDescriptor);
        }
        // Returning here skips the pooling, port, backlog and buffer settings below, since they
        // are meaningless without a manager.
        if (sessionManagers.isEmpty())
            return null;
        XMLTree smConnectionPool = sessionTree.getFirstElement("pooling");
        // Pool defaults (min 5, max 15, step 5, period 60000) apply only when a pooling element
        // exists; without it the pool fields are not set at all.
        if (smConnectionPool != null) {
            ssDesc.setPoolMin(XMLUtil.getSubtreeValueDefault(smConnectionPool, "min", "5"));
            ssDesc.setPoolMax(XMLUtil.getSubtreeValueDefault(smConnectionPool, "max", "15"));
            ssDesc.setPoolStep(XMLUtil.getSubtreeValueDefault(smConnectionPool, "step", "5"));
            ssDesc.setPoolResizePeriod(XMLUtil.getSubtreeValueDefault(smConnectionPool, "period", "60000"));
        }
        // The port falls back to the JeusPort.SessionServer constant, written as a string like the
        // other values.
        ssDesc.setPort(XMLUtil.getSubtreeValueDefault(sessionTree, "port", String.valueOf(JeusPort.SessionServer)));
        ssDesc.setBackLogSize(XMLUtil.getSubtreeValueDefault(sessionTree, "backlog-size", "50"));
        ssDesc.setBufferSize(XMLUtil.getSubtreeValueDefault(sessionTree, "buffer-size", "20480"));

        return ssDesc;
    }

    /**
     * Unlike the session server, a null tree gives an empty descriptor rather than null, so
     * callers always get an object.
     */
    private JNDIServerDescriptor getJNDIDescriptor(XMLTree nsConfigTree) throws XMLConverterException {
        JNDIServerDescriptor nsDesc = new JNDIServerDescriptor();
        if (nsConfigTree == null)
            return nsDesc;
        XMLTree threadTree;
        XMLTree nsServerTree = nsConfigTree.getFirstElement("server");
        if (nsServerTree != null) {
            // Each setter runs only when its element is present, so an absent element leaves the
            // descriptor's own value untouched rather than forcing the literal passed here.
            if (XMLUtil.getSubtreeValue(nsServerTree, "resolution") != null) {
                nsDesc.setServerResolution(getLongValueOfSubtreeDefault(nsServerTree, "resolution", "60000"));
            }
            if (XMLUtil.getSubtreeValue(nsServerTree, "export-cos-naming") != null) {
                nsDesc.setExportCosNaming(getBooleanValueOfSubtreeDefault(nsServerTree, "export-cos-naming", "false"));
            }
            if (XMLUtil.getSubtreeValue(nsServerTree, "buffer-size") != null) {
                nsDesc.setServerBufferSize(getIntValueOfSubtreeDefault(nsServerTree, "buffer-size", "20480"));
            }
            if (XMLUtil.getSubtreeValue(nsServerTree, "backlog-size") != null) {
                nsDesc.setServerBackLogSize(getIntValueOfSubtreeDefault(nsServerTree, "backlog-size", "50"));
            }
            threadTree = nsServerTree.getFirstElement("pooling");
            if (threadTree != null) {
                // The server pool defaults are min 5, max 10, step 1, period 60000, used for
                // sub-elements missing inside a present pooling element.
                nsDesc.setServerPool(getIntValueOfSubtreeDefault(threadTree, "min", "5"),
                        getIntValueOfSubtreeDefault(threadTree, "max", "10"),
                        getIntValueOfSubtreeDefault(threadTree, "step", "1"),
                        getLongValueOfSubtreeDefault(threadTree, "period", "60000"));
            }
        }
        XMLTree nsLocalTree = nsConfigTree.getFirstElement("local");
        if (nsLocalTree != null) {
            if (XMLUtil.getSubtreeValue(nsLocalTree, "resolution") != null) {
                nsDesc.setLocalResolution(getLongValueOfSubtreeDefault(nsLocalTree, "resolution", "60000"));
            }
            if (XMLUtil.getSubtreeValue(nsLocalTree, "buffer-size") != null) {
                nsDesc.setLocalBufferSize(getIntValueOfSubtreeDefault(nsLocalTree, "buffer-size", "20480"));
            }
            XMLTree thread2Tree = nsLocalTree.getFirstElement("pooling");
            if (thread2Tree != null) {
                // The local pool uses min 3, unlike the server pool's min 5; the other defaults
                // match.
                nsDesc.setLocalPool(getIntValueOfSubtreeDefault(thread2Tree, "min", "3"),
                        getIntValueOfSubtreeDefault(thread2Tree, "max", "10"),
                        getIntValueOfSubtreeDefault(thread2Tree, "step", "1"),
                        getLongValueOfSubtreeDefault(thread2Tree, "period", "60000"));
            }
        }
        return nsDesc;
    }

    /**
     * Returns null when there is no external-source element, and an empty Vector when the element
     * exists but has no recognised children. The result lists all IBMMQ entries first, then tmax,
     * then SONICMQ.
     */
    private Vector getExtSourceValue(XMLTree xmlTree) throws XMLConverterException {
        XMLTree extSourceTree = xmlTree.getFirstElement("external-source");
        if (extSourceTree == null)
            return null;
        Vector extSources = new Vector();
        Enumeration enumeration = extSourceTree.elements("IBMMQ");
        while (enumeration.hasMoreElements()) {
            XMLTree resourceTree = (XMLTree) enumeration.nextElement();
            IBMMQJMSDescriptor ibmmqDesc = new IBMMQJMSDescriptor();

            XMLTree QCFTree = resourceTree.getFirstElement("IBM-QCF");
            XMLTree TCFTree = resourceTree.getFirstElement("IBM-TCF");
            XMLTree QTree = resourceTree.getFirstElement("IBM-Q");
            XMLTree TTree = resourceTree.getFirstElement("IBM-T");
            XMLTree XAQCFTree = resourceTree.getFirstElement("IBM-XAQCF");
            XMLTree XATCFTree = resourceTree.getFirstElement("IBM-XATCF");
            XMLTree LOCALXAQCFTree = resourceTree.getFirstElement("IBM-LOCALXAQCF");
            XMLTree LOCALXATCFTree = resourceTree.getFirstElement("IBM-LOCALXATCF");

            // These checks are independent, not else-if. If several kinds are present, each fill
            // runs in this order and the last one sets the resource type, for example both IBM-QCF
            // and IBM-T give type 4. An entry with none of them is still added, with whatever type
            // the descriptor starts with.
            if (QCFTree != null) {
                ibmmqDesc.setResourceType(1);
                fillIBMMQDesc(QCFTree, ibmmqDesc);
            }
            if (TCFTree != null) {
                ibmmqDesc.setResourceType(2);
                fillIBMMQDesc(TCFTree, ibmmqDesc);
            }
            if (QTree != null) {
                ibmmqDesc.setResourceType(3);
                fillIBMMQDesc(QTree, ibmmqDesc);
            }
            if (TTree != null) {
                ibmmqDesc.setResourceType(4);
                fillIBMMQDesc(TTree, ibmmqDesc);
            }
            if (XAQCFTree != null) {
                ibmmqDesc.setResourceType(5);
                fillIBMMQDesc(XAQCFTree, ibmmqDesc);
            }
            if (XATCFTree != null) {
                ibmmqDesc.setResourceType(6);
                fillIBMMQDesc(XATCFTree, ibmmqDesc);
            }
            if (LOCALXAQCFTree != null) {
                ibmmqDesc.setResourceType(7);
                fillIBMMQDesc(LOCALXAQCFTree, ibmmqDesc);
            }
            if (LOCALXATCFTree != null) {
                ibmmqDesc.setResourceType(8);
                fillIBMMQDesc(LOCALXATCFTree, ibmmqDesc);
            }
            extSources.add(ibmmqDesc);
        }
        Enumeration enumTmax = extSourceTree.elements("tmax");
        while (enumTmax.hasMoreElements()) {
            XMLTree resourceTree = (XMLTree) enumTmax.nextElement();
            TmaxDescriptor tmaxDesc = new TmaxDescriptor();

            tmaxDesc.setExportName(XMLUtil.getSubtreeValue(resourceTree, "export-name"));
            tmaxDesc.setHostName(XMLUtil.getSubtreeValue(resourceTree, "host-name"));
            String backupHost = XMLUtil.getSubtreeValue(resourceTree, "backup-host-name");
            if (backupHost != null)
                tmaxDesc.setBackupHostName(backupHost);
            // A missing backup-port becomes 0, as does a missing or blank port below.
            tmaxDesc.setBackupPort(getIntValueOfSubtreeDefault(resourceTree, "backup-port", "0"));

            XMLTree tPoolTree = resourceTree.getFirstElement("tmax-connection-pool");
            if (tPoolTree != null) {
                XMLTree poolingTree = tPoolTree.getFirstElement("pooling");
                if (poolingTree != null) {
                    tmaxDesc.setMin(getIntValueOfSubtreeDefault(poolingTree, "min", "2"));
                    tmaxDesc.setMax(getIntValueOfSubtreeDefault(poolingTree, "max", "10"));
                    tmaxDesc.setStep(getIntValueOfSubtreeDefault(poolingTree, "step", "2"));
                    // Tmax pool defaults are min 2, max 10, step 2, period 1800000.
                    tmaxDesc.setResizingPeriod(getLongValueOfSubtreeDefault(poolingTree, "period", "1800000"));
                }
                XMLTree waitFreeConnTree = tPoolTree.getFirstElement("wait-free-connection");
                if (waitFreeConnTree != null) {
                    String enableWait = XMLUtil.getSubtreeValueDefault(waitFreeConnTree, "enable-wait", "false");
                    // Only a case-insensitive "true" turns waiting on; any other value leaves the
                    // waiting flag as the descriptor had it.
                    if (enableWait.compareToIgnoreCase("true") == 0)
                        tmaxDesc.setWaiting(true);
                    String waitingTime = XMLUtil.getSubtreeValueDefault(waitFreeConnTree, "wait-time", "10000");
                    if (waitingTime == null)
                        throw new XMLConverterException("Waiting Time is not set for Tmax Connection");
                    try {
                        long time = Long.valueOf(waitingTime);
                        tmaxDesc.setWaitingTime(time);
                    } catch (NumberFormatException ex) {
                        throw new XMLConverterException("Waiting Time is not properly set for Tmax Connection");
                    }
                } else {
                    // Waiting is forced off only when the connection pool element exists without
                    // wait-free-connection. With no tmax-connection-pool element, the flag is
                    // never set here.
                    tmaxDesc.setWaiting(false);
                }
            }

            String portVal = XMLUtil.getSubtreeValue(resourceTree, "port");
            if (portVal == null || portVal.trim().equals(""))
                portVal = "0";

            // The port is parsed without a catch. A non-numeric value propagates
            // NumberFormatException rather than XMLConverterException.
            tmaxDesc.setPort(Integer.valueOf(portVal));

            XMLTree backupTree = resourceTree.getFirstElement("backup-delegate");
            if (backupTree != null) {
                String[] addrs = XMLUtil.getSubtreeValues(backupTree, "tmax-address");
                if (addrs != null) {
                    for (int i = 0; i < addrs.length; i++) {
                        // Blank delegate addresses are dropped so they do not become empty backup
                        // entries.
                        if (CommonMethod.notEmptyString(addrs[i]))
                            tmaxDesc.addBackupDelegate(addrs[i]);
                    }
                }
            }

            XMLTree security = resourceTree.getFirstElement("tmax-security");
            if (security != null) {
                // Empty credential values are skipped, leaving the descriptor's field as it was
                // rather than setting an empty string.
                String userName = XMLUtil.getSubtreeValue(security, "user-name");
                if (CommonMethod.notEmptyString(userName))
                    tmaxDesc.setUserName(userName);
                String userPass = XMLUtil.getSubtreeValue(security, "user-password");
                if (CommonMethod.notEmptyString(userPass))
                    tmaxDesc.setUserPasswd(userPass);
                String domainName = XMLUtil.getSubtreeValue(security, "domain-name");
                if (CommonMethod.notEmptyString(domainName))
                    tmaxDesc.setDomainName(domainName);
                String domainPass = XMLUtil.getSubtreeValue(security, "domain-password");
                if (CommonMethod.notEmptyString(domainPass))
                    tmaxDesc.setDomainPasswd(domainPass);
            }

            Integer serviceTO = (Integer) CommonMethod.getProperTypeFromString(
                    resourceTree,
                    "service-timeout",
                    0, false, null);
            // Each timeout is applied only when the helper returns a value. Absent elements leave
            // the descriptor's own timeout in place.
            if (serviceTO != null)
                tmaxDesc.setServiceTimeout(serviceTO);
            Integer transactionTO = (Integer) CommonMethod.getProperTypeFromString(
                    resourceTree,
                    "transaction-timeout",
                    0, false, null);
            if (transactionTO != null)
                tmaxDesc.setTransactionTimeout(transactionTO);
            Integer connectionTO = (Integer) CommonMethod.getProperTypeFromString(
                    resourceTree,
                    "connection-timeout",
                    0, false, null);
            if (connectionTO != null)
                tmaxDesc.setConnectionTimeout(connectionTO);
            Integer blockTO = (Integer) CommonMethod.getProperTypeFromString(
                    resourceTree,
                    "transaction-block-timeout",
                    0, false, null);
            if (blockTO != null)
                tmaxDesc.setTxBlockTimeout(blockTO);

            extSources.add(tmaxDesc);
        }
        Enumeration enumMQ = extSourceTree.elements("SONICMQ");
        while (enumMQ.hasMoreElements()) {
            XMLTree resourceTree = (XMLTree) enumMQ.nextElement();
            SonicMQJMSDescriptor smDesc = new SonicMQJMSDescriptor();

            XMLTree QCFTree = resourceTree.getFirstElement("SONIC-QCF");
            XMLTree TCFTree = resourceTree.getFirstElement("SONIC-TCF");
            XMLTree QTree = resourceTree.getFirstElement("SONIC-Q");
            XMLTree TTree = resourceTree.getFirstElement("SONIC-T");
            XMLTree XAQCFTree = resourceTree.getFirstElement("SONIC-XAQCF");
            XMLTree XATCFTree = resourceTree.getFirstElement("SONIC-XATCF");
            XMLTree LOCALXAQCFTree = resourceTree.getFirstElement("SONIC-LOCALXAQCF");
            XMLTree LOCALXATCFTree = resourceTree.getFirstElement("SONIC-LOCALXATCF");
            // Same rules as the IBMMQ block: independent checks, last present kind sets the type,
            // and an entry with no kind is still added.
            if (QCFTree != null) {
                smDesc.setResourceType(1);
                fillSONICDesc(QCFTree, smDesc);
            }
            if (TCFTree != null) {
                smDesc.setResourceType(2);
                fillSONICDesc(TCFTree, smDesc);
            }
            if (QTree != null) {
                smDesc.setResourceType(3);
                fillSONICDesc(QTree, smDesc);
            }
            if (TTree != null) {
                smDesc.setResourceType(4);
                fillSONICDesc(TTree, smDesc);
            }
            if (XAQCFTree != null) {
                smDesc.setResourceType(5);
                fillSONICDesc(XAQCFTree, smDesc);
            }
            if (XATCFTree != null) {
                smDesc.setResourceType(6);
                fillSONICDesc(XATCFTree, smDesc);
            }
            if (LOCALXAQCFTree != null) {
                smDesc.setResourceType(7);
                fillSONICDesc(LOCALXAQCFTree, smDesc);
            }
            if (LOCALXATCFTree != null) {
                smDesc.setResourceType(8);
                fillSONICDesc(LOCALXATCFTree, smDesc);
            }
            extSources.add(smDesc);
        }
        return extSources;
    }

}
