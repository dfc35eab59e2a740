package jeus.tool.manager.xml;
import java.util.Enumeration;
import java.util.Vector;

import jeus.descriptor.ejb.JNDIInfo;
import jeus.descriptor.jeusserver.BackupSessionRouterDescriptor;
import jeus.descriptor.jeusserver.EmailDescriptor;
import jeus.descriptor.jeusserver.JMXManagerDescriptor;
import jeus.descriptor.jeusserver.SessionRouterConfigDescriptor;
import jeus.descriptor.jeusserver.SessionRouterDescriptor;
import jeus.descriptor.security.JSMDescriptor;
import jeus.servlet.deployment.descriptor.FileDBDescriptor;
import jeus.tool.admin.config.EARConfig;
import jeus.tool.admin.config.JeusSystemConfig;
import jeus.tool.admin.config.SecurityDBInfo;
import jeus.tool.admin.config.SubModuleConfig;
import jeus.tool.common.xml.XMLConverter;
import jeus.tool.common.xml.XMLConverterException;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.util.Logger;

public class WIOSystemConfigConverter extends XMLConverter {

    /**
     * Returns null for a null tree. Numeric fields are parsed only when checkValidString accepts
     * the text. Accepted text that is not an integer makes Integer.valueOf throw
     * NumberFormatException, not XMLConverterException.
     */
    private SessionRouterConfigDescriptor getSessionRouterConfig(XMLTree sessionRouterConfigTree) {
        if (sessionRouterConfigTree == null) {
            return null;
        }

        SessionRouterConfigDescriptor srConfigDes = new SessionRouterConfigDescriptor();

        if (checkValidString(XMLUtil.getSubtreeValue(sessionRouterConfigTree, "port"))) {
            Integer portVal = Integer.valueOf(XMLUtil.getSubtreeValue(sessionRouterConfigTree, "port"));
            srConfigDes.setPort(portVal);
        }

        if (checkValidString(XMLUtil.getSubtreeValue(sessionRouterConfigTree, "connect-timeout"))) {
            Integer connectTOVal = Integer.valueOf(XMLUtil.getSubtreeValue(sessionRouterConfigTree, "connect-timeout"));
            srConfigDes.setConnectTimeout(connectTOVal);
        }

        if (checkValidString(XMLUtil.getSubtreeValue(sessionRouterConfigTree, "read-timeout"))) {
            Integer readTOVal = Integer.valueOf(XMLUtil.getSubtreeValue(sessionRouterConfigTree, "read-timeout"));
            srConfigDes.setReadTimeout(readTOVal);
        }

        if (checkValidString(XMLUtil.getSubtreeValue(sessionRouterConfigTree, "check-to"))) {
            Integer checkTOVal = Integer.valueOf(XMLUtil.getSubtreeValue(sessionRouterConfigTree, "check-to"));
            srConfigDes.setCheckTo(checkTOVal.intValue());
        }

        // Copied as-is with no check, so an absent check-level is passed to the setter as whatever
        // getSubtreeValue returns.
        srConfigDes.setCheckLevel(XMLUtil.getSubtreeValue(sessionRouterConfigTree, "check-level"));

        if (checkValidString(XMLUtil.getSubtreeValue(sessionRouterConfigTree, "backup-trigger"))) {
            Integer backupTiggerVal = Integer.valueOf(XMLUtil.getSubtreeValue(sessionRouterConfigTree, "backup-trigger"));
            srConfigDes.setBackupTrigger(backupTiggerVal);
        }

        XMLTree fileDBTree = sessionRouterConfigTree.getFirstElement("file-db");
        if (fileDBTree != null) {
            FileDBDescriptor fileDBDes = new FileDBDescriptor();
            fileDBDes.setStartupClearTo(XMLUtil.getSubtreeValue(fileDBTree, "startup-clear-to"));
            fileDBDes.setPath(XMLUtil.getSubtreeValue(fileDBTree, "file-db-path"));
            fileDBDes.setPassivationTo(XMLUtil.getSubtreeValue(fileDBTree, "passivation-to"));
            fileDBDes.setMinHole(XMLUtil.getSubtreeValue(fileDBTree, "min-hole"));
            fileDBDes.setPackingRate(XMLUtil.getSubtreeValue(fileDBTree, "packing-rate"));
            srConfigDes.setFileDB(fileDBDes);
        }

        // Always yields a vector. It is empty when there are no session-router elements.
        Enumeration enumeration = sessionRouterConfigTree.elements("session-router");
        Vector srDesVector = new Vector();
        while (enumeration.hasMoreElements()) {
            XMLTree srTree = (XMLTree)enumeration.nextElement();
            SessionRouterDescriptor srDes = new SessionRouterDescriptor();
            srDes.setServletEngineName(XMLUtil.getSubtreeValue(srTree, "servlet-engine-name"));

            XMLTree srFileDBTree = srTree.getFirstElement("file-db");
            if (srFileDBTree != null) {
                FileDBDescriptor fileDBDes = new FileDBDescriptor();
                fileDBDes.setStartupClearTo(XMLUtil.getSubtreeValue(srFileDBTree, "startup-clear-to"));
                fileDBDes.setPath(XMLUtil.getSubtreeValue(srFileDBTree, "file-db-path"));
                fileDBDes.setPassivationTo(XMLUtil.getSubtreeValue(srFileDBTree, "passivation-to"));
                fileDBDes.setMinHole(XMLUtil.getSubtreeValue(srFileDBTree, "min-hole"));
                fileDBDes.setPackingRate(XMLUtil.getSubtreeValue(srFileDBTree, "packing-rate"));
                srDes.setFileDb(fileDBDes);
            }

            // The backup port follows the same checkValidString rule as the top-level port.
            // node-name and servlet-engine-name are copied unchecked.
            XMLTree backupSrTree = srTree.getFirstElement("backup-session-router");
            if (backupSrTree != null) {
                BackupSessionRouterDescriptor backupSrDes = new BackupSessionRouterDescriptor();

                if (checkValidString(XMLUtil.getSubtreeValue(backupSrTree, "port"))) {
                    Integer bcPortVal = Integer.valueOf(XMLUtil.getSubtreeValue(backupSrTree, "port"));
                    backupSrDes.setPort(bcPortVal);
                }
                backupSrDes.setNodeName(XMLUtil.getSubtreeValue(backupSrTree, "node-name"));
                backupSrDes.setServletEngineName(XMLUtil.getSubtreeValue(backupSrTree, "servlet-engine-name"));

                srDes.setBackupSessionRouter(backupSrDes);
            }

            srDesVector.add(srDes);
        }

        srConfigDes.setSessionRouters(srDesVector);
        return srConfigDes;
    }

    /**
     * Every direct child of res-ref is treated as a JNDI entry, whatever its tag. A missing
     * ref-name or export-name on any child throws, so one bad entry rejects the whole list. With
     * no res-ref element the result is an empty vector, never null.
     */
    public Vector getResRefDescriptor(XMLTree xmlTree)
            throws XMLConverterException {

        XMLTree resRefTree = xmlTree.getFirstElement("res-ref");
        Vector resRefs = new Vector();
        if (resRefTree != null) {
            Vector jndiTrees = resRefTree.getElements();
            for (int i = 0; i < jndiTrees.size(); i++) {
                XMLTree jndiTree = (XMLTree) jndiTrees.get(i);

                String refName = XMLUtil.getSubtreeValue(jndiTree, "ref-name");
                if (refName == null) {
                    throw new XMLConverterException(12100, new String[]{"RES_REF's REF_NAME", "setting required"});
                }

                String exportName = XMLUtil.getSubtreeValue(jndiTree, "export-name");
                if (exportName == null) {
                    throw new XMLConverterException(12100, new String[]{"RES_REF's EXPORT_NAME", "setting required"});
                }

                JNDIInfo jndiInfo = new JNDIInfo(refName, exportName);
                resRefs.addElement(jndiInfo);
            }
        }

        return resRefs;
    }

    /**
     * Writes each EARConfig as an application element for getApplicationDescriptor to read back.
     * Children are written in this order: name, path, ejb-modules, web-modules, deploy-targets,
     * fast-deploy. Does nothing when systemConfig or its EAR list is null.
     */
    public void constructApplicationTree(XMLTree xmlTree, JeusSystemConfig systemConfig) {

        if (systemConfig == null)
            return;
        Vector appList = systemConfig.getEARList();
        if (appList == null)
            return;

        Enumeration appEnum = appList.elements();
        while (appEnum.hasMoreElements()) {
            EARConfig earConfig = (EARConfig)appEnum.nextElement();
            XMLTree applicationTree = new XMLTree("application");

            XMLUtil.constructSubtree(applicationTree, "name", earConfig.getName());

            XMLUtil.constructSubtree(applicationTree, "path", earConfig.getPath());

            Vector ejbList = earConfig.getEJBList();
            Enumeration ejbEnum = ejbList.elements();
            while (ejbEnum.hasMoreElements()) {
                SubModuleConfig subConfig = (SubModuleConfig)ejbEnum.nextElement();
                // A null type counts as EJB. A module in the EJB list whose type is anything else
                // is skipped without notice.
                if (subConfig.getType() == null || subConfig.getType().equalsIgnoreCase("ejb")) {
                    XMLTree ejbTree = new XMLTree("ejb-module");
                    XMLUtil.constructSubtree(ejbTree, "name", subConfig.getName());
                    XMLUtil.constructSubtree(ejbTree, "uri", subConfig.getURI());

                    Vector ejbTarget = subConfig.getTarget();
                    Enumeration ejbtEnum = ejbTarget.elements();
                    while (ejbtEnum.hasMoreElements()) {
                        String ecName = (String)ejbtEnum.nextElement();

                        XMLTree targetTree = new XMLTree("deploy-target");
                        XMLUtil.constructSubtree(targetTree, "engine-container-name", ecName);
                        ejbTree.addElement(targetTree);
                    }
                    applicationTree.addElement(ejbTree);
                }
            }

            Vector webList = earConfig.getWEBList();
            Enumeration webEnum = webList.elements();
            while (webEnum.hasMoreElements()) {
                SubModuleConfig subConfig = (SubModuleConfig)webEnum.nextElement();
                // Same rule for web modules: a null type or "web" is written, any other type is
                // skipped.
                if (subConfig.getType() == null || subConfig.getType().equalsIgnoreCase("web")) {
                    XMLTree webTree = new XMLTree("web-module");
                    XMLUtil.constructSubtree(webTree, "name", subConfig.getName());
                    XMLUtil.constructSubtree(webTree, "uri", subConfig.getURI());

                    Vector webTarget = subConfig.getTarget();
                    Enumeration webtEnum = webTarget.elements();
                    while (webtEnum.hasMoreElements()) {
                        String ecName = (String)webtEnum.nextElement();
                        String ctxGroupName = subConfig.getCtxGroupName(ecName);

                        XMLTree targetTree = new XMLTree("deploy-target");
                        XMLUtil.constructSubtree(targetTree, "engine-container-name", ecName);
                        // context-group-name is written only when one is mapped to this engine
                        // container. That keeps the optional element absent instead of empty.
                        if (ctxGroupName != null) {
                            XMLUtil.constructSubtree(targetTree, "context-group-name", ctxGroupName);
                        }
                        webTree.addElement(targetTree);
                    }
                    applicationTree.addElement(webTree);
                }
            }

            // A node-name target takes precedence. When it is set, the EAR-level engine-container
            // targets and their context groups are not written at all.
            String targetNode = earConfig.getNodeName();
            if (targetNode != null) {
                XMLTree targetTree = new XMLTree("deploy-target");
                XMLUtil.constructSubtree(targetTree, "node-name", targetNode);
                if (earConfig.getNodeContextGroupName() != null) {
                    XMLUtil.constructSubtree(targetTree, "context-group-name", earConfig.getNodeContextGroupName());
                }

                applicationTree.addElement(targetTree);
            } else {
                Vector targetList = earConfig.getTarget();
                Enumeration tEnum = targetList.elements();
                while (tEnum.hasMoreElements()) {
                    String ecName = (String)tEnum.nextElement();
                    String ctxGroupName = earConfig.getCtxGroupName(ecName);

                    XMLTree targetTree = new XMLTree("deploy-target");
                    XMLUtil.constructSubtree(targetTree, "engine-container-name", ecName);
                    if (ctxGroupName != null) {
                        XMLUtil.constructSubtree(targetTree, "context-group-name", ctxGroupName);
                    }
                    applicationTree.addElement(targetTree);
                }
            }
            // Written last, as the string form of isFast(), and read back through setFast as text.
            XMLUtil.constructSubtree(applicationTree, "fast-deploy", String.valueOf(earConfig.isFast()));
            xmlTree.addElement(applicationTree);
        }

    }

    /**
     * Reverses constructApplicationTree and returns null for a null tree. An application with no
     * deploy-target, ejb-module or web-module still gets empty vectors for them.
     */
    public Vector getApplicationDescriptor(XMLTree xmlTree) {

        if (xmlTree == null)
            return null;

        Vector appList = new Vector();
        Enumeration en = xmlTree.elements("application");
        while (en.hasMoreElements()) {
            XMLTree applicationTree = (XMLTree)en.nextElement();
            EARConfig oneConfig = new EARConfig();
            oneConfig.setName(XMLUtil.getSubtreeValue(applicationTree, "name"));
            oneConfig.setPath(XMLUtil.getSubtreeValue(applicationTree, "path"));
            oneConfig.setFast(XMLUtil.getSubtreeValue(applicationTree, "fast-deploy"));
            Enumeration apTEnum = applicationTree.elements("deploy-target");
            Vector apdtVector = new Vector();
            while (apTEnum.hasMoreElements()) {
                XMLTree dtTree = (XMLTree)apTEnum.nextElement();
                String targetNodeName = XMLUtil.getSubtreeValue(dtTree, "node-name");
                // When several deploy-targets carry node-name, the last one wins. The same target
                // can also carry engine-container-name, and then it is recorded in the target list
                // too.
                if (targetNodeName != null) {
                    oneConfig.setNodeName(targetNodeName);
                    String ctxGroupName = XMLUtil.getSubtreeValue(dtTree, "context-group-name");
                    oneConfig.setNodeContextGroupName(ctxGroupName);
                }
                String ecName = XMLUtil.getSubtreeValue(dtTree, "engine-container-name");
                String ctxGroupName = XMLUtil.getSubtreeValue(dtTree, "context-group-name");

                // A target with no engine-container-name adds nothing to the list. Its context
                // group is then kept only through the node-name branch above.
                if (ecName != null) {
                    apdtVector.add(ecName);
                    if (ctxGroupName != null) {
                        oneConfig.setCtxGroupName(ecName, ctxGroupName);
                    }
                }
            }
            oneConfig.setTarget(apdtVector);

            Vector ejbModuleList = new Vector();
            Enumeration ejbEnum = applicationTree.elements("ejb-module");
            while (ejbEnum.hasMoreElements()) {
                XMLTree ejbModuleTree = (XMLTree)ejbEnum.nextElement();
                SubModuleConfig subEJBConfig = new SubModuleConfig();
                // The type is set explicitly so the EAR passes the "ejb" type filter in
                // constructApplicationTree when written back.
                subEJBConfig.setType("ejb");
                subEJBConfig.setName(XMLUtil.getSubtreeValue(ejbModuleTree, "name"));
                subEJBConfig.setURI(XMLUtil.getSubtreeValue(ejbModuleTree, "uri"));

                // EJB deploy-targets keep only the engine-container-name. Any context-group-name
                // here is dropped, unlike web modules.
                Enumeration dtEnum = ejbModuleTree.elements("deploy-target");
                Vector dtVector = new Vector();
                while (dtEnum.hasMoreElements()) {
                    XMLTree dtTree = (XMLTree)dtEnum.nextElement();
                    String ecName = XMLUtil.getSubtreeValue(dtTree, "engine-container-name");

                    if (ecName != null) {
                        dtVector.add(ecName);
                    }
                }
                subEJBConfig.setTarget(dtVector);
                ejbModuleList.add(subEJBConfig);
            }
            oneConfig.setEJBList(ejbModuleList);

            Vector webModuleList = new Vector();
            Enumeration webEnum = applicationTree.elements("web-module");
            while (webEnum.hasMoreElements()) {
                XMLTree webModuleTree = (XMLTree)webEnum.nextElement();
                SubModuleConfig subWEBConfig = new SubModuleConfig();
                subWEBConfig.setType("web");
                subWEBConfig.setName(XMLUtil.getSubtreeValue(webModuleTree, "name"));
                subWEBConfig.setURI(XMLUtil.getSubtreeValue(webModuleTree, "uri"));

                Enumeration dtEnum = webModuleTree.elements("deploy-target");
                Vector dtVector = new Vector();
                while (dtEnum.hasMoreElements()) {
                    XMLTree dtTree = (XMLTree)dtEnum.nextElement();
                    String ecName = XMLUtil.getSubtreeValue(dtTree, "engine-container-name");
                    String ctxGroupName = XMLUtil.getSubtreeValue(dtTree, "context-group-name");

                    if (ecName != null) {
                        dtVector.add(ecName);
                    }
                    if (ctxGroupName != null) {
                        subWEBConfig.setCtxGroupName(ecName, ctxGroupName);
                    }
                }
                subWEBConfig.setTarget(dtVector);
                webModuleList.add(subWEBConfig);
            }
            oneConfig.setWEBList(webModuleList);

            appList.add(oneConfig);
        }

        return appList;
    }

    /**
     * Sets one JVM-wide system property per named session-manager, keyed
     * "jeus.server.session.backup." plus the name, with nodeName as the value. A later call with
     * the same name overwrites the earlier node. System.setProperty throws NullPointerException
     * when nodeName is null, but only once a named session-manager is reached.
     */
    public void setSessionManagerNodeMap(String nodeName, XMLTree sessionTree) {
        if (sessionTree == null)
            return;
        Enumeration en = sessionTree.elements("session-manager");
        while (en.hasMoreElements()) {
            XMLTree sessionManagerTree = (XMLTree)en.nextElement();
            String exportName = XMLUtil.getSubtreeValue(sessionManagerTree, "name");
            if (exportName != null) {
                System.setProperty("jeus.server.session.backup." + exportName, nodeName);
            }
        }
    }

    /**
     * Returns null for a null tree. realm-type is read with "xml" passed as the default and must
     * be xml, db or ser, compared case-insensitively after trimming. The untrimmed value is what
     * gets stored.
     */
    private JSMDescriptor getJSMDescriptor(XMLTree smConfigTree) throws XMLConverterException {
        JSMDescriptor jsmDesc = new JSMDescriptor();
        if (smConfigTree == null)
            return null;

        String realmType = XMLUtil.getSubtreeValueDefault(smConfigTree, "realm-type", "xml");
        if (realmType != null) {
            if (!realmType.trim().equalsIgnoreCase("xml") && !realmType.trim().equalsIgnoreCase("db") && !realmType.trim().equalsIgnoreCase("ser")) {
                throw new XMLConverterException(5106, new String[]{"realm-type", "wrong type of value"});
            }

            jsmDesc.setRealmType(realmType);

            XMLTree dbinfoTree = smConfigTree.getFirstElement("db-realm-info");
            // Only this missing-section error is logged before it is thrown. The per-field errors
            // below are thrown without logging.
            if (dbinfoTree == null && realmType.equalsIgnoreCase("db")) {
                Logger.log(5106, new String[]{"db-realm-info", "setting required"}, 3);
                throw new XMLConverterException(5106, new String[]{"db-realm-info", "setting required"});
            }

            // db-realm-info is read whenever present, even for xml or ser realms. Once read,
            // driver, url, user and password must each be non-blank, or an XMLConverterException
            // is thrown on the first one found missing.
            if (dbinfoTree != null) {
                String driver = XMLUtil.getSubtreeValue(dbinfoTree, "driver");
                String url = XMLUtil.getSubtreeValue(dbinfoTree, "url");
                String userName = XMLUtil.getSubtreeValue(dbinfoTree, "user");
                String passWord = XMLUtil.getSubtreeValue(dbinfoTree, "password");

                if (driver == null || driver.trim().compareTo("") == 0) {
                    throw new XMLConverterException(5106, new String[]{"driver", "setting required"});
                }

                if (url == null || url.trim().compareTo("") == 0) {
                    throw new XMLConverterException(5106, new String[]{"url", "setting required"});
                }

                if (userName == null || userName.trim().compareTo("") == 0) {
                    throw new XMLConverterException(5106, new String[]{"user", "setting required"});
                }

                if (passWord == null || passWord.trim().compareTo("") == 0) {
                    throw new XMLConverterException(5106, new String[]{"password", "setting required"});
                }
                jsmDesc.setSecurityDBInfo(new SecurityDBInfo(driver, url, userName, passWord));
            }
        }
        return jsmDesc;
    }

    /**
     * Returns null for a null tree. smtp-address, from-address and to-address are required, and
     * only null is rejected, so an empty value is accepted. cc-address and bcc-address are
     * optional and left unset when absent.
     */
    private EmailDescriptor getEmailDescriptor(XMLTree emailTree) throws XMLConverterException {
        if (emailTree == null) {
            return null;
        }

        EmailDescriptor emailConfig = new EmailDescriptor();

        String smtp = XMLUtil.getSubtreeValue(emailTree, "smtp-address");
        if (smtp == null) {
            throw new XMLConverterException(5104, new String[]{"smtp-address", "setting required"});
        } else {
            emailConfig.setSMTPHostAddress(smtp);
        }
        String from = XMLUtil.getSubtreeValue(emailTree, "from-address");
        if (from == null) {
            throw new XMLConverterException(5104, new String[]{"from-address", "setting required"});
        } else {
            emailConfig.setFromEmailAddress(from);
        }

        String to = XMLUtil.getSubtreeValue(emailTree, "to-address");
        if (to == null) {
            throw new XMLConverterException(5104, new String[]{"to-address", "setting required"});
        } else {
            emailConfig.setToRecipients(to);
        }

        String cc = XMLUtil.getSubtreeValue(emailTree, "cc-address");
        if (cc != null) {
            emailConfig.setCcRecipients(cc);
        }

        String bcc = XMLUtil.getSubtreeValue(emailTree, "bcc-address");
        if (bcc != null) {
            emailConfig.setBccRecipients(bcc);
        }
        return emailConfig;
    }

    /**
     * Returns null for a null tree. Both ports are read with "-1" passed as the default, and
     * non-integer text makes parseInt throw NumberFormatException.
     */
    private JMXManagerDescriptor getJMXDescriptor(XMLTree jmxTree) throws XMLConverterException {
        if (jmxTree == null) {
            return null;
        }

        JMXManagerDescriptor jmxDesc = new JMXManagerDescriptor();

        String htmlAdaptorPort = XMLUtil.getSubtreeValueDefault(jmxTree, "html-adaptor-port", "-1");
        String rmiConnectorPort = XMLUtil.getSubtreeValueDefault(jmxTree, "rmi-connector-port", "-1");

        XMLTree snmpTree = jmxTree.getFirstElement("snmp-adaptor");
        // SNMP settings are touched only when snmp-adaptor is present. The defaults passed are
        // port -1, max packet size 4096, version 3 and security false.
        if (snmpTree != null) {
            jmxDesc.setSNMPAdaptorPort(Integer.parseInt(XMLUtil.getSubtreeValueDefault(snmpTree, "snmp-adaptor-port", "-1")));
            jmxDesc.setSNMPMaxPacketSize(Integer.parseInt(XMLUtil.getSubtreeValueDefault(snmpTree, "snmp-max-packet-size", "4096")));
            jmxDesc.setSNMPVersion(Long.parseLong(XMLUtil.getSubtreeValueDefault(snmpTree, "snmp-version", "3")));
            // Boolean.valueOf gives true only for "true" in any case. Any other text, such as
            // "yes", turns security off.
            jmxDesc.setSNMPSecurityOn(Boolean.valueOf(XMLUtil.getSubtreeValueDefault(snmpTree, "snmp-security", "false")));
        }

        jmxDesc.setHTMLAdaptorPort(Integer.parseInt(htmlAdaptorPort));
        jmxDesc.setRMIConnectorPort(Integer.parseInt(rmiConnectorPort));

        // URLs are kept in document order as the raw element text, with no validation.
        Enumeration enumMLet = jmxTree.elements("mlet-url");
        Vector mletVector = new Vector();
        while (enumMLet.hasMoreElements()) {
            XMLTree mletTree = (XMLTree)enumMLet.nextElement();
            mletVector.addElement(mletTree.getValue());
        }
        jmxDesc.setMletFileURLs(mletVector);

        // Methods and parameters are parallel vectors that line up by index. A missing
        // startup-method or startup-parameter is added as null rather than skipped, so entry i of
        // both still belongs to the same startup-class.
        Enumeration enumSt = jmxTree.elements("startup-class");
        Vector startupMethods = new Vector();
        Vector startupParameters = new Vector();
        while (enumSt.hasMoreElements()) {
            XMLTree startupTree = (XMLTree)enumSt.nextElement();

            String startupMethod = XMLUtil.getSubtreeValue(startupTree, "startup-method");
            String startupParameter = XMLUtil.getSubtreeValue(startupTree, "startup-parameter");

            startupMethods.add(startupMethod);
            startupParameters.add(startupParameter);
        }
        jmxDesc.setStartupMethods(startupMethods);
        jmxDesc.setStartupParameters(startupParameters);

        // Same index pairing as the startup lists: missing values are stored as null to keep the
        // two vectors aligned.
        Enumeration enumSh = jmxTree.elements("shutdown-class");
        Vector shutdownMethods = new Vector();
        Vector shutdownParameters = new Vector();
        while (enumSh.hasMoreElements()) {
            XMLTree shutdownTree = (XMLTree)enumSh.nextElement();
            String shutdownMethod = XMLUtil.getSubtreeValue(shutdownTree, "shutdown-method");
            String shutdownParameter = XMLUtil.getSubtreeValue(shutdownTree, "shutdown-parameter");
            shutdownMethods.add(shutdownMethod);
            shutdownParameters.add(shutdownParameter);
        }
        jmxDesc.setShutdownMethods(shutdownMethods);
        jmxDesc.setShutdownParameters(shutdownParameters);
        return jmxDesc;
    }

}
