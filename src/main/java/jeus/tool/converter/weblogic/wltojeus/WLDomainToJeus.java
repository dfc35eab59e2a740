/*
 * Converts a WebLogic domain directory into JEUS configuration for one node. It reads the domain's
 * config.xml into a descriptor and loads the node's JEUSMain.xml. It then adds an engine container
 * with ejb, servlet and jms engines, adds datasources, writes EJBMain.xml, JMSMain.xml and
 * WEBMain.xml, registers converted EAR applications and saves JEUSMain.xml. convertDomainToJeus
 * fixes the call order: wlDomainInfo and systemConfig must be loaded before the methods that read
 * or change them. The web container descriptor is held in a static map keyed by domain name, so it
 * can be written again after application conversion.
 */
package jeus.tool.converter.weblogic.wltojeus;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.descriptor.ejb.EJBMainDescriptor;
import jeus.descriptor.jeusserver.ConnectorProperty;
import jeus.descriptor.jeusserver.EngineDescriptor;
import jeus.descriptor.jms.JMSDescriptor;
import jeus.jdbc.datasource.DBDSBindInfo;
import jeus.server.NodeControllerStub;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.deployment.descriptor.ContextGroupDescriptor;
import jeus.servlet.deployment.descriptor.DescriptorException;
import jeus.servlet.deployment.descriptor.ThreadPoolDescriptor;
import jeus.servlet.deployment.descriptor.WebContainerDescriptor;
import jeus.tool.admin.config.EARConfig;
import jeus.tool.admin.config.EngineCommandConfig;
import jeus.tool.admin.config.EngineContainerConfig;
import jeus.tool.admin.config.JeusSystemConfig;
import jeus.tool.admin.config.NodeConfig;
import jeus.tool.admin.config.SubModuleConfig;
import jeus.tool.common.xml.EJBMainConfigConverter;
import jeus.tool.common.xml.JMSDescriptorConverter;
import jeus.tool.common.xml.JeusSystemConfigConverter;
import jeus.tool.common.xml.WebContainerConfigConverter;
import jeus.tool.converter.weblogic.descriptor.WLAppComponent;
import jeus.tool.converter.weblogicxslt.descriptor.WLDBConnPoolDescriptor;
import jeus.tool.converter.weblogicxslt.descriptor.WLDataSourceDescriptor;
import jeus.tool.converter.weblogicxslt.descriptor.WLDomainConfigDescriptor;
import jeus.tool.converter.weblogicxslt.descriptor.WLJMSServerDescriptor;
import jeus.tool.converter.weblogicxslt.xmltowldesc.WLDomainConfigConverter;
import jeus.tool.deployment.DeployUnit;
import jeus.tool.manager.Version;
import jeus.tool.manager.WIOParameters;
import jeus.tool.util.FileUtil;
import jeus.tool.util.KeyTable;
import jeus.util.JeusProperties;

/**
 * This class handles conversion from weblogic domain to jeus. Domain Name that used in weblogic domain is used as enginecontainer's name in JEUS
 * This class supports followings.
 * system service
 * application
 * datasource (NON-XA-TRANSACTION)
 */
public class WLDomainToJeus {
    /**
     * Copied from WIOParameters when the class is initialized; convertDomainToJeus refuses to run
     * when it is null.
     */
    public static String JEUS_HOME = WIOParameters.JEUS_HOME;
    public static String FS = WLParameter.FS;
    /**
     * Directory recorded as the location of every converted EAR, as MY_APP/name.ear.
     */
    public static String MY_APP = JEUS_HOME + FS + "myApps";

    /**
     * When the host name parameter is null, this is filled in from the local host name before
     * step 1 of convertDomainToJeus reads it.
     */
    String NODE_NAME = WIOParameters.HOST_NAME; // assume JEUS node name is same with host name
    /**
     * Set by convertDomainToJeus before getWLConfigInfo resolves config.xml inside it.
     */
    String DOMAIN_DIR = "";
    /**
     * Stays null until getJeusMainInfo builds it; saveJeusMainInfo treats null as a sign that the
     * file has not been loaded yet.
     */
    String JEUS_MAIN_PATH = null;
    /**
     * Loaded from JEUSMain.xml, then changed in memory by createEngineContainer, createJDBCInfo
     * and createApplication, and written back only by saveJeusMainInfo.
     */
    JeusSystemConfig systemConfig = null;
    /**
     * Shared by all instances. createEngineDirectory stores one entry per domain name and
     * saveWebContainerDesc reads it back; a second conversion of the same domain replaces the
     * entry.
     */
    static Hashtable webContainerDescMap = new Hashtable();  // <DomainName , WebContainerDesc Object>
    /**
     * Read by nearly every later step, so getWLConfigInfo must run first or those steps fail or
     * skip their work.
     */
    WLDomainConfigDescriptor wlDomainInfo = null; // config.xml info

    /**
     * These flags are static while the loaded fields are per instance. They are set once per JVM
     * and never cleared here, so the getters also check this instance's loaded field.
     */
    static boolean is_jeus_main_info = false;
    static boolean is_domain_info = false;

    /**
     * read config.xml in the domain directory into wlDomainInfo.
     * Its domain name is used as a engineContainer's name
     */
    public void getWLConfigInfo() throws Exception {
        // Both the missing-file case and the parse step end the conversion by throwing; nothing is
        // retried.
        String msg = "";
        // only first time.
        if (is_domain_info == true && wlDomainInfo != null)
            return;

        //get config.xml path and check existence
        String domainPath = DOMAIN_DIR + FS + "config.xml";
        // For a domain directory "d" the file read is "d" + FS + "config.xml".
        File domainFile = new File(domainPath);
        if (domainFile.exists() == false) {
            msg = "config.xml not exists";
            System.out.println(msg);
            throw new Exception(msg);
        }

        // The converter's result is cast to the domain descriptor, so a different return type
        // fails here with a ClassCastException.
        wlDomainInfo = (WLDomainConfigDescriptor)WLDomainConfigConverter.readConfigValue(domainPath);

        // Set only after a successful read, so a failed attempt can be repeated.
        is_domain_info = true;
    }

    /**
     * make working directory for  conversion.
     */
    public void makeWorkingDirectory() throws Exception {

        // mkdirs also creates any missing parent directories of the working path.
        File jeusWorkPath = new File(WLParameter.JEUS_WORKING_PATH);
        jeusWorkPath.mkdirs();
    }

    /**
     * delete working directory for conversion.
     */
    public void deleteWorkingDirectory() throws Exception {

        // A null working path means there is nothing to remove, so the method returns quietly.
        if (WLParameter.JEUS_WORKING_PATH != null) {
            File jeusWorkPath = new File(WLParameter.JEUS_WORKING_PATH);
            FileUtil.rmdir(jeusWorkPath);
        }
    }

    /**
     * Save Converted WebContainerDescriptor (ex: WEBMain.xml)
     */
    public static void saveWebContainerDesc(String nodeName, String domainName) throws Exception

    {

        // Returns without writing if createEngineDirectory has not stored a descriptor for this
        // domain.
        WebContainerDescriptor wcDesc = (WebContainerDescriptor)webContainerDescMap.get(domainName);
        if (wcDesc == null)
            return;

        // Same naming as createEngineDirectory, e.g. node "n1" and domain "dom" give
        // "n1_servlet_dom", so the file overwrites the WEBMain.xml written there earlier.
        String webEngineName = nodeName + "_servlet_" + domainName;
        String WEB_ENGINE_DIR = WIOParameters.CONFIG_DIR + WLParameter.FS + nodeName + WLParameter.FS +
                webEngineName;
        String WEB_MAIN_PATH = WEB_ENGINE_DIR + WLParameter.FS + "WEBMain.xml";

        //save WEBMain.xml
        WebContainerConfigConverter wc = new WebContainerConfigConverter();
        wc.save(WEB_MAIN_PATH, wcDesc);
    }

    /**
     * Returns null for a domain that createEngineDirectory has not handled yet.
     */
    public static WebContainerDescriptor getWebContainerDesc(String domainName) {

        return (WebContainerDescriptor)webContainerDescMap.get(domainName);
    }

    /**
     * Replaces any descriptor already stored under the same domain name.
     */
    public static void putWebContainerDesc(String domainName, WebContainerDescriptor value) {

        webContainerDescMap.put(domainName, value);
    }


    /**
     * get JEUSMain Info and check existence
     */
    public void getJeusMainInfo() throws Exception {
        // Loads JEUSMain.xml only once per JVM while this instance still holds the loaded config.
        if (is_jeus_main_info == true && systemConfig != null)
            return;

        String msg = "";
        // Same fallback as fillNodeNameFromHost: the short host name is used, e.g. "alpha.beta"
        // becomes "alpha". A name that starts with a dot (index 0) is kept whole.
        if (NODE_NAME == null) {
            //get host name
            String localhost = JeusProperties.getLocalInetAddress().getHostName();
            int index = localhost.indexOf('.');
            if (index > 0) {
                localhost = localhost.substring(0, index);
            }
            NODE_NAME = localhost;
        }

        //get jeus main path and check existence
        JEUS_MAIN_PATH = WIOParameters.CONFIG_DIR + FS + NODE_NAME + FS + "JEUSMain.xml";
        File jeusMainFile = new File(JEUS_MAIN_PATH);
        if (jeusMainFile.exists() == false) {
            msg = "JEUSMain.xml not exists";
            System.out.println(msg);
            throw new Exception(msg);
        }

        JeusSystemConfigConverter converter = new JeusSystemConfigConverter();
        // The loaded object is cast to JeusSystemConfig; every later change to JEUSMain.xml goes
        // through this in-memory copy.
        systemConfig = (JeusSystemConfig)converter.load(JEUS_MAIN_PATH);
        is_jeus_main_info = true;
    }

    /**
     * change JEUSMain Info and save
     */
    public void saveJeusMainInfo() throws Exception {
        // Loads the file first if needed, so the path is known and systemConfig is not written
        // before it exists.
        if (JEUS_MAIN_PATH == null)
            getJeusMainInfo();

        JeusSystemConfigConverter converter = new JeusSystemConfigConverter();
        converter.save(JEUS_MAIN_PATH, systemConfig);
    }

    /**
     * Copies the domain's startup and shutdown classes into an EJB or web engine descriptor.
     * Parameters are copied only together with their methods, so a domain with parameters but no
     * methods adds nothing.
     */
    public void fillStartShutClass(EngineDescriptor engineDesc) {
        // check parameters
        if (engineDesc == null)
            return;
        if (wlDomainInfo == null)
            return;

        if (wlDomainInfo.getStartupMethods() != null) {
            engineDesc.setStartupMethods(wlDomainInfo.getStartupMethods());
            engineDesc.setStartupParameters(wlDomainInfo.getStartupParameters());
        }

        if (wlDomainInfo.getShutdownMethods() != null) {
            engineDesc.setShutdownMethods(wlDomainInfo.getShutdownMethods());
            engineDesc.setShutdownParameters(wlDomainInfo.getShutdownParameters());
        }

    }

    /**
     * make JMS Descriptor by weblogic's JMS information.
     */
    public void fillJMSDescriptorFromWL(JMSDescriptor jmdesc) {
        // check parameters
        if (jmdesc == null)
            return;
        // Without a loaded domain the descriptor stays empty and is still saved by the caller.
        if (wlDomainInfo == null)
            return;

        // Only the destinations, durable subscribers and connection factory of the domain's JMS
        // server are carried over.
        WLJMSServerDescriptor wljmsDesc = wlDomainInfo.getJMSServerDesc();
        if (wljmsDesc == null)
            return;

        jmdesc.setDestinations(wljmsDesc.getDestinations());
        jmdesc.setDurableSubscriber(wljmsDesc.getDurableSubscriber());
        jmdesc.setConnectionFactory(wljmsDesc.getConnectionFactory());

        if (Version.getMainVersionNum() < 4) {
        } else {
        }
    }

    /**
     * make EJB Engine Dir and WEB ENGINE Dir and JMS ENGINE Dir for a domain
     * make EJBMain.xml, JMSMain.xml, WEBMain.xml
     * make startup, shutdown classes
     */
    public void createEngineDirectory(String domainName) throws Exception

    {
        // create engine directory for EJB
        String ejbEngineName = NODE_NAME + "_ejb_" + domainName;
        // The directory is CONFIG_DIR/NODE/NODE_ejb_domain, e.g. ".../n1/n1_ejb_dom".
        String EJB_ENGINE_DIR = WIOParameters.CONFIG_DIR + FS + NODE_NAME + FS + ejbEngineName;
        File ejbDirFile = new File(EJB_ENGINE_DIR);

        // make directory for ejb engine
        try {
            // mkdir creates only the last level, so CONFIG_DIR/NODE must already exist. Only a
            // SecurityException is turned into a failure here; a false return is not checked.
            ejbDirFile.mkdir();
        } catch (SecurityException se) {
            System.out.println("creation of directory for EJB Engine failed : " + EJB_ENGINE_DIR);
            throw new Exception("creation of directory for EJB Engine failed : " + EJB_ENGINE_DIR);
        }

        // create engine directory for WEB
        String webEngineName = NODE_NAME + "_servlet_" + domainName;
        String WEB_ENGINE_DIR = WIOParameters.CONFIG_DIR + FS + NODE_NAME + FS + webEngineName;
        File webDirFile = new File(WEB_ENGINE_DIR);

        // make directory for web engine
        try {
            webDirFile.mkdir();
        } catch (SecurityException se) {
            System.out.println("creation of directory for Servlet Engine failed : " + WEB_ENGINE_DIR);
            throw new Exception("creation of directory for Servlet Engine failed : " + WEB_ENGINE_DIR);
        }

        // path of engine directory for JMS
        String jmsEngineName = NODE_NAME + "_jms_" + domainName;
        // Only the path is built for the JMS engine; no directory is created for it in this method
        // before JMSMain.xml is saved there.
        String JMS_ENGINE_DIR = WIOParameters.CONFIG_DIR + FS + NODE_NAME + FS + jmsEngineName;

        // make EJBMain.xml,WEBMain.xml

        EJBMainConfigConverter ec = new EJBMainConfigConverter();
        WebContainerConfigConverter wc = new WebContainerConfigConverter();
        JMSDescriptorConverter jmc = new JMSDescriptorConverter();
        // fill EJBMain
        EJBMainDescriptor edesc = new EJBMainDescriptor();

        //log
        edesc.setLogLevel(3);

        // module info
        Vector ejbList = wlDomainInfo.getEJBComponentList();
        // When the domain lists no EJB components, the module list of the new EJB descriptor is
        // left untouched.
        if (ejbList != null) {
            edesc.setModuleList(ejbList);
        }

        // startup, shutdown info
        fillStartShutClass(edesc);

        // The EJB file is written before the JMS and web descriptors are built, so a later failure
        // still leaves EJBMain.xml on disk.
        String EJB_MAIN_PATH = EJB_ENGINE_DIR + FS + "EJBMain.xml";
        //save EJBMain.xml
        ec.save(EJB_MAIN_PATH, edesc);

        String JMS_MAIN_PATH = JMS_ENGINE_DIR + FS + "JMSMain.xml";
        //save JMSMain.xml
        JMSDescriptor jmdesc = new JMSDescriptor();
        // Filled from the domain's JMS server when one exists; otherwise an empty descriptor is
        // saved.
        fillJMSDescriptorFromWL(jmdesc);
        jmc.save(JMS_MAIN_PATH, jmdesc);

        // fill WebContainerDescriptor
        WebContainerDescriptor webContainerDesc = new WebContainerDescriptor();

        // startup, shutdown info
        fillStartShutClass(webContainerDesc);

        // Both names use the domain name with fixed prefixes from WLAppComponent, giving one
        // context group per domain.
        String ctxGroupName = WLAppComponent.CONTEXT_GROUP_PREFIX + domainName;
        String ctxGroupDocBase = WLAppComponent.CONTEXT_GROUP_DOC_PREFIX + domainName;

        ContextGroupDescriptor ctxGroupDesc = new ContextGroupDescriptor();
        // A DescriptorException is ignored, so conversion goes on with whatever values were set
        // before it.
        try {
            ctxGroupDesc.setGroupDocBase(ctxGroupDocBase);
            ctxGroupDesc.setGroupName(ctxGroupName);
        } catch (DescriptorException de) {
        }

        ConnectionDescriptor connDesc = new ConnectionDescriptor();
        connDesc.setListenerType("HttpListener");
        // The listener id is built from the address and port before setPort runs, so it uses the
        // descriptor's starting values, not the domain's port.
        connDesc.setListenerId(connDesc.getWebServerAddress() + connDesc.getPort());
        // The HTTP port comes from the domain's port number, turned into text.
        connDesc.setPort(String.valueOf(wlDomainInfo.getPortNumber()));

        // The connection is registered under the listener id computed above.
        ctxGroupDesc.addConnectionDescriptor(connDesc.getListenerId(), connDesc);

        ThreadPoolDescriptor threadPool = new ThreadPoolDescriptor();
        // The minimum thread count is a fixed "5", not taken from the domain.
        threadPool.setMinThreadNum("5");

        connDesc.setThreadPoolDescriptor(threadPool);

        webContainerDesc.addContextGroupDescriptor(ctxGroupName, ctxGroupDesc);

        if (Version.getMainVersionNum() >= 4) {
        }

        // This WEBMain.xml is written now and again by saveWebContainerDesc at the end of the
        // conversion.
        String WEB_MAIN_PATH = WEB_ENGINE_DIR + FS + "WEBMain.xml";
        //save WEBMain.xml
        wc.save(WEB_MAIN_PATH, webContainerDesc);

        // Kept so saveWebContainerDesc can rewrite the same descriptor later under this domain
        // name.
        webContainerDescMap.put(domainName, webContainerDesc);

    }

    /**
     * Linear scan comparing each entry's export name with the JNDI name; an empty list gives
     * false.
     */
    public boolean isAlreadyInDSList(Vector dsList, String exportName) {
        Enumeration enumeration = dsList.elements();
        while (enumeration.hasMoreElements()) {
            DBDSBindInfo dbInfo = (DBDSBindInfo)enumeration.nextElement();
            if (dbInfo.getExportName().equals(exportName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Convert weblogic tx datasources into JEUSMain.xml datasources.
     * Each datasource defaults to the oracle connection pool datasource; an mssql driver
     * switches it to the JEUS mssql driver. User, driver type, server, port and database
     * are taken from the connection pool's properties and url.
     */
    public void createJDBCInfo() throws Exception {
        // getJeusMainInfo must have run, because the datasources are added to the loaded
        // JEUSMain.xml.
        if (systemConfig == null) {
            System.out.println("JEUSMain.xml is not reachable..");
            throw new Exception("JEUSMain.xml is not reachable..");
        }

        // With no tx datasources in the domain, JEUSMain.xml keeps its datasource list unchanged.
        Vector wlDSList = wlDomainInfo.getTxDataSourceList();
        if (wlDSList == null || wlDSList.size() == 0) {
            return;
        }

        // A missing list is created and attached first, so the additions below land in
        // systemConfig.
        Vector dsList = systemConfig.getDataSources();
        if (dsList == null) {
            dsList = new Vector();
            systemConfig.setDataSources(dsList);
        }

        Enumeration enumeration = wlDSList.elements();
        while (enumeration.hasMoreElements()) {
            WLDataSourceDescriptor wldsInfo = (WLDataSourceDescriptor)enumeration.nextElement();
            // jeus 3.x do not have JMSDB datasource
            if (Version.getMainVersionNum() < 4 && wldsInfo.getType() ==
                    WLDataSourceDescriptor.JMS_DB_TYPE) {
                // For JEUS main versions below 4, datasources of the JMS database type are
                // skipped.
                continue;
            }

            DBDSBindInfo dbdsInfo = new DBDSBindInfo();

            // set export name
            dbdsInfo.setExportName(wldsInfo.getJNDIName());
            // Oracle connection-pool values are the defaults; only the driver check below can
            // change them.
            dbdsInfo.setVendor("oracle");
            dbdsInfo.setDataSourceType(DBDSBindInfo.CPDS);
            dbdsInfo.setDataSourceClassName("oracle.jdbc.pool.OracleConnectionPoolDataSource");
            // An existing entry with the same JNDI name wins; the new one is dropped before it is
            // added.
            if (isAlreadyInDSList(dsList, wldsInfo.getJNDIName())) {
                continue;
            }
            // The entry is added before its pool is looked up, so a missing pool or pool name
            // leaves it in the list with only the defaults.
            dsList.addElement(dbdsInfo);

            WLDBConnPoolDescriptor wlpoolInfo = null;
            String poolName = wldsInfo.getPoolName();
            if (poolName == null) {

            } else {
                wlpoolInfo = wlDomainInfo.getPoolInfoWithName(poolName);

                if (wlpoolInfo == null) {
                    continue;
                }

                Vector propSet = new Vector();
                // Connection properties below are appended to this vector, which is stored on the
                // entry by reference.
                dbdsInfo.properties = propSet;

                String driverString = wlpoolInfo.getDriverName();
                String propString = wlpoolInfo.getPropertyString();
                String urlString = wlpoolInfo.getURLString();

                // take user= from the properties, password is not converted
                if (propString != null && propString.indexOf("user=") >= 0) {
                    // The value runs from after "user=" to the next ";" or the end, e.g.
                    // "user=app;x=1" gives 5 to 8, so "app".
                    int userIndex = propString.indexOf("user=") + 5;
                    int userLastIndex = propString.indexOf(";", userIndex);
                    String user = "";
                    if (userLastIndex == -1) {
                        user = propString.substring(userIndex);
                    } else {
                        user = propString.substring(userIndex, userLastIndex);
                    }

                    ConnectorProperty citemU = new ConnectorProperty();
                    citemU.setName("User");
                    citemU.setType("java.lang.String");
                    citemU.setValue(user);
                    propSet.add(citemU);

                    // set password placeholder
                    ConnectorProperty citemP = new ConnectorProperty();
                    citemP.setName("Password");
                    citemP.setType("java.lang.String");
                    // Password is set to the text "undefined", which the closing message tells the
                    // user to replace in JEUSMain.xml.
                    citemP.setValue("undefined");
                    propSet.add(citemP);
                }
                if (urlString != null) {
                    // Driver type, server, port and database name are parsed from the pool URL.
                    setURLProperties(propSet, urlString);
                }

                if (driverString == null) {

                } else {
                    // Only an mssql driver changes the entry, to the JEUS mssql driver with a
                    // plain datasource type; the other driver names keep the oracle defaults.
                    if (driverString.indexOf("mssql") >= 0) {
                        dbdsInfo.setVendor("jeus_mssql");
                        dbdsInfo.setDataSourceType(DBDSBindInfo.DS);
                        dbdsInfo.setDataSourceClassName(
                                "jeus.jdbc.driver.mssql.MSSQLConnectionPoolDataSource");
                    } else if (driverString.indexOf("informix") >= 0) {
                        ;
                    } else if (driverString.indexOf("pointbase") > 0) {
                        ;
                    } else if (driverString.indexOf("oracle") >= 0) {
                        ;
                    }
                }
            }

        } // end while

    }

    /**
     * add some properties from driver
     */
    public void setURLProperties(Vector propSet, String urlString) {
        // set thin or oci
        // set ServerName
        // set PortNumber
        // set DatabaseName

        // driverType
        if (urlString.indexOf("thin") >= 0) {
            // Any URL containing "thin" anywhere gets DriverType thin.
            ConnectorProperty citem = new ConnectorProperty();
            citem.setName("DriverType");
            citem.setType("java.lang.String");
            citem.setValue("thin");
            propSet.add(citem);
        }

        // server
        if (urlString.indexOf(":@") >= 0) {
            // Parses "...:@host:port:sid", e.g. "jdbc:oracle:thin:@dbhost:1521:SID1" gives
            // ServerName "dbhost", PortNumber "1521" and DatabaseName "SID1".
            int serverIndex = urlString.indexOf(":@") + 2;
            int serverLastIndex = urlString.indexOf(":", serverIndex);
            // "localhost" is used when no ":" follows the host; parsing then stops after
            // ServerName.
            String serverName = "localhost";
            if (serverLastIndex != -1) {
                serverName = urlString.substring(serverIndex, serverLastIndex);
            }

            ConnectorProperty citem1 = new ConnectorProperty();
            citem1.setName("ServerName");
            citem1.setType("java.lang.String");
            citem1.setValue(serverName);
            propSet.add(citem1);

            if (serverLastIndex == -1) {
                return;
            }
            // A URL that ends right after the host's colon gets no port or database name.
            if ((serverLastIndex + 1) >= urlString.length()) {
                return;
            }

            // The port runs to the next ":" or to the end of the URL.
            int portLastIndex = urlString.indexOf(":", (serverLastIndex + 1));
            String portString = "1521";
            if (portLastIndex != -1) {
                portString = urlString.substring((serverLastIndex + 1), portLastIndex);
            } else {
                portString = urlString.substring((serverLastIndex + 1));
            }

            ConnectorProperty citem2 = new ConnectorProperty();
            citem2.setName("PortNumber");
            // The port is declared as java.lang.Integer but stored as the text taken from the URL.
            citem2.setType("java.lang.Integer");
            citem2.setValue(portString);
            propSet.add(citem2);

            if (portLastIndex == -1) {
                return;
            }
            if ((portLastIndex + 1) >= urlString.length()) {
                return;
            }

            // Everything after the port's colon is taken as the database name.
            String sid = urlString.substring((portLastIndex + 1));
            ConnectorProperty citem3 = new ConnectorProperty();

            citem3.setName("DatabaseName");
            citem3.setType("java.lang.String");
            citem3.setValue(sid);
            propSet.add(citem3);
        }

    }

    /**
     * create ENGINE CONTAINER in engineContainerList
     * make ejb, jms, web engine in ENGINE CONTAINER xml part
     * the domain name to be used engine name
     * add logic of creating jms engine with same name
     */
    public void createEngineContainer(String domainName) throws Exception {

        // Requires getJeusMainInfo first, since the engine container is added to the loaded node
        // config.
        if (systemConfig == null) {
            System.out.println("JEUSMain.xml is not reachable..");
            throw new Exception("JEUSMain.xml is not reachable..");
        }

        // A JEUSMain.xml without node entries stops the conversion.
        if (systemConfig.nodeConfigTable == null) {
            System.out.println("NODE CONFIG is not reachable in JEUSMain.xml");
            throw new Exception("NODE CONFIG is not reachable in JEUSMain.xml");
        }

        // Only nodes whose name equals NODE_NAME are changed; if none matches, nothing is added
        // and no error is raised.
        for (Enumeration e = systemConfig.nodeConfigTable.elements(); e.hasMoreElements();) {
            NodeConfig nodeConfig = (NodeConfig)e.nextElement();
            if (nodeConfig.getNodeName().equals(NODE_NAME)) {
                KeyTable engineContainerList = nodeConfig.engineContainers;
                if (engineContainerList == null) {
                    engineContainerList = new KeyTable();
                    nodeConfig.engineContainers = engineContainerList;
                }
                // remove if already exists
                engineContainerList.remove(nodeConfig.getNodeName() + "_" + domainName);
                // make instance
                EngineContainerConfig engineContainer = new EngineContainerConfig();

                // set name
                engineContainer.setName(domainName);

                // set Engines
                Vector engineCommands = new Vector();

                // make EJB engine
                EngineCommandConfig ejbEngineCommand = new EngineCommandConfig();
                ejbEngineCommand.setType("ejb");
                // All three engines are named after the domain, which matches the NODE_type_domain
                // directory names made by createEngineDirectory.
                ejbEngineCommand.setName(domainName);
                ejbEngineCommand.setStartupMode("xml");
                // Only the EJB engine gets a deploy mode; the servlet and jms engines set only a
                // startup mode.
                ejbEngineCommand.setDeployMode("xml");
                engineCommands.addElement(ejbEngineCommand);

                // make web Engine
                EngineCommandConfig webEngineCommand = new EngineCommandConfig();
                webEngineCommand.setType("servlet");
                webEngineCommand.setName(domainName);
                webEngineCommand.setStartupMode("xml");
                engineCommands.addElement(webEngineCommand);

                // make jms Engine
                EngineCommandConfig jmsEngineCommand = new EngineCommandConfig();
                jmsEngineCommand.setType("jms");
                jmsEngineCommand.setName(domainName);
                jmsEngineCommand.setStartupMode("xml");
                engineCommands.addElement(jmsEngineCommand);

                engineContainer.setEngineCommands(engineCommands);

                engineContainerList.put((nodeConfig.getNodeName() + "_" + engineContainer.getName()),
                        engineContainer);

                nodeConfig.engineContainers = engineContainerList;
            }
        }

    }

    /**
     * Runs every step in order. Each step depends on fields set by the earlier ones, and any
     * thrown exception stops the steps that follow.
     */
    public void convertDomainToJeus(String domainDIR) throws Exception {
        String msg = null;
        // check directory env variable
        System.out.println("(step0) check if domain directory and jeus home is set");
        if (domainDIR == null) {
            msg = "Domain Directory must be set";
            System.out.println(msg);
            throw new Exception(msg);
        }

        if (JEUS_HOME == null) {
            msg = "JEUS HOME must be set";
            System.out.println(msg);
            throw new Exception(msg);
        }

        // Must be set before getWLConfigInfo, which looks for config.xml under it.
        DOMAIN_DIR = domainDIR;

        // 1. check alive node
        fillNodeNameFromHost();
        System.out.println("(step1) check if " + NODE_NAME + " is alive");
        // The conversion stops unless the node controller for this name accepts a connection.
        checkAliveNode(NODE_NAME);

        // 2. get domain information from weblogic config.xml
        System.out
                .println("(step2) get the config.xml from the domain directory and get information from the config.xml");
        getWLConfigInfo();

        // 3. get JEUSMain.xml
        System.out.println("(step3) check JEUS_HOME/config directory and find the JEUSMain.xml");
        getJeusMainInfo();

        // 4. get convert domain to enginecontainer, ejb, web, jms engine
        System.out.println("(step4) make proper enginecontainer and ejb, web, jms engine in JEUSMain.xml");
        // The domain name becomes the engine container name and part of every engine directory
        // name.
        String domainName = wlDomainInfo.getDomainName();
        if (domainName == null) {
            System.out.println("Domain Name can't be null");
            throw new Exception("Domain Name can't be null");
        }
        // Runs after both files are loaded, since it needs systemConfig and the domain name.
        createEngineContainer(domainName);

        // 5. get convert datasource
        System.out.println("(step5) make jdbc information in JEUSMain.xml");
        createJDBCInfo();

        // 6. create engine directory
        System.out.println("(step6) create engine directory");
        // Must follow createEngineContainer's domain-name check, since the directory names are
        // built from the same domain name.
        createEngineDirectory(domainName);

        // 7. convert application
        System.out.println("(step7) convert application");
        makeWorkingDirectory();
        // DeployUnit is pointed at the working directory before any module is converted.
        DeployUnit.setWorkingDIR(WLParameter.JEUS_WORKING_PATH); // configuring working directory for JEUSConversion tool
        createApplication(domainName);

        // save WEBMain.xml
        saveWebContainerDesc(NODE_NAME, domainName);

        // save JeusMainInfo
        System.out.println("(step8) save JEUS Main to = " + JEUS_MAIN_PATH);
        saveJeusMainInfo();

        System.out.println("FINISH!!");
        // Reached only when every step succeeds; an earlier exception leaves the working directory
        // in place.
        deleteWorkingDirectory();

        System.out.println();
        System.out.println(
                "************************************************************************************");
        System.out.println("after use this tool, you should do followings");
        System.out.println(
                "if you have startup classes or shutdown classes, you should add classes in proper directory");
        System.out.println("if you use DB, you should convert your DB password in JEUSMain.xml");
        System.out.println("FOR MORE DETAIL, READ TOOL GUIDE");
        System.out.println(
                "************************************************************************************");
        System.out.println();
    }

    /**
     * - Convert ear files and register them with path:
     *          JEUS_HOME/myApps directory
     * - Change EARConfig and add SubModuleConfig
     */
    private void createApplication(String domainName) {
        // One converter instance is reused for every application in the domain.
        ProcessConversion con = new ProcessConversion();
        Vector wlAppList = wlDomainInfo.getAppList();

        // A domain without an application list leaves the EAR list unchanged.
        if (wlAppList == null) {
            System.out.println("No Application exist in config.xml");
            return;
        }

        // New EAR entries are appended to the list already in JEUSMain.xml, then set back at the
        // end.
        Vector jeusApplist = systemConfig.getEARList();

        for (int i = 0; i < wlAppList.size(); i++) {
            WLAppComponent wlApp = (WLAppComponent)wlAppList.elementAt(i);

            /**
             * 1. Check if component type is supported
             * 2. Convert component
             * 3. Add EAR applications with their sub modules to the EAR config list
             */
            if (wlApp.getType() == WLAppComponent.UNDEFINED) {
                System.out.println(wlApp.getName() + " is not supported type");
                continue;
            }

            if (wlApp.isEAR) {
                try {
                    // The returned target path is only printed; the recorded path below is built
                    // from MY_APP and the application name.
                    String targetPath = con.convertModule(0, wlApp.getPath(), null, false);
                    System.out.println(
                            "Convert " + wlApp.getPath() + " to " + targetPath + " successfully");
                    EARConfig application = new EARConfig();
                    application.setName(wlApp.getName());
                    application.setPath(MY_APP + FS + wlApp.getName() + ".ear");
                    Vector targets = new Vector();
                    // The target is NODE_domain, the same key under which createEngineContainer
                    // stored the engine container.
                    targets.add(NODE_NAME + "_" + domainName);

                    application.setTarget(targets);
                    Vector components = wlApp.getSubList();
                    Vector ejbComponents = new Vector();
                    Vector webComponents = new Vector();

                    // Sub-components are sorted into EJB and web module lists; other types are
                    // dropped.
                    for (int j = 0; j < components.size(); j++) {
                        WLAppComponent ejbOrWeb = (WLAppComponent)components.get(j);
                        if (ejbOrWeb.getType() == WLAppComponent.EJB_TYPE) {
                            SubModuleConfig subEJBConfig = new SubModuleConfig();
                            subEJBConfig.setType("ejb");
                            subEJBConfig.setName(ejbOrWeb.getName());
                            subEJBConfig.setURI(ejbOrWeb.getUri());
                            ejbComponents.add(subEJBConfig);
                        }
                        if (ejbOrWeb.getType() == WLAppComponent.WEB_TYPE) {
                            SubModuleConfig subWebConfig = new SubModuleConfig();
                            subWebConfig.setType("web");
                            subWebConfig.setName(ejbOrWeb.getName());
                            subWebConfig.setURI(ejbOrWeb.getUri());
                            webComponents.add(subWebConfig);
                        }
                    }
                    application.setEJBList(ejbComponents);
                    application.setWEBList(webComponents);

                    // add application to the list of configuration
                    jeusApplist.add(application);
                } catch (Exception e) {
                    System.out.println("[Exception] Fail to convert " + wlApp.getPath());
                    System.out.println("=> " + e.getMessage() + "\n");
                }
            }
        }
        // set Ear list
        systemConfig.setEARList(jeusApplist);
    }

    /**
     * Fills NODE_NAME only when it is null, using the host name cut at its first dot.
     */
    private void fillNodeNameFromHost() throws Exception {
        if (NODE_NAME == null) {
            String localhost = JeusProperties.getLocalInetAddress().getHostName();
            int index = localhost.indexOf('.');
            if (index > 0) {
                localhost = localhost.substring(0, index);
            }
            NODE_NAME = localhost;
        }
    }

    // 1. check alive node
    public void checkAliveNode(String nodeName) throws Exception {
        // Opens and then closes a node controller connection only to prove the node is running.
        try {
            NodeControllerStub test = new NodeControllerStub();
            test.connectTo(nodeName);
            test.disconnect();
        } catch (Exception e) {
            System.out
                    .println("NODE : " + nodeName + " is not alive, jeusmanager should be on");
            // Any failure is rethrown with a fixed message; the original exception is not
            // attached.
            throw new Exception("NODE : " + nodeName + " is not alive, jeusmanager should be on");
        }
    }
}
