/*
 * Manages database data source and cluster data source settings from web admin form requests.
 * fillInProperty copies request parameters into this handler's fields and into
 * reservedPropertyTable. getPropertyList and getFinalDBDSInfo then turn that state into
 * ConnectorProperty lists and DBDSBindInfo objects. bindDataSource sends the values straight to a
 * running node through NodeControllerStub. handleDatasource and handleClusterDatasource instead
 * load the per-host XML configuration, edit its data source lists, and save the file only when
 * errorMessage is still null. Because the state lives in instance fields, fillInProperty must run
 * before addDS, modifyDS or getFinalDBDSInfo, and systemConfig must already be loaded before addDS
 * or modifyDS runs.
 */
package jeus.tool.webadmin.servlets;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import jeus.descriptor.jeusserver.ConnectorProperty;
import jeus.jdbc.datasource.ClusterDSBindInfo;
import jeus.jdbc.datasource.DBDSBindInfo;
import jeus.server.NodeControllerStub;
import jeus.tool.admin.ConfigFileManager;
import jeus.tool.admin.config.JeusSystemConfig;
import jeus.tool.common.xml.JeusSystemConfigConverter;
import jeus.tool.manager.WIOParameters;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;
import jeus.util.JeusProperties;

public class DataSourceHandler {
    /**
     * Platform path separator used to build the configuration file path in loadJeusSystemConfig
     * and saveJeusSystemConfig.
     */
    public static final String fs = System.getProperty("file.separator");
    public static final String CONFIG_DIR = WIOParameters.CONFIG_DIR;
    public static final String JEUS_MAIN_XML = "JEUSMain.xml";


    /**
     * Standard connection property names; the three arrays are parallel by index, so reservedN[i],
     * reservedD[i] and reservedT[i] describe the same property, and fillInProperty stores values
     * by these indexes 0 to 9.
     */
    String[] reservedN = { "DatabaseName", "DataSourceName", "ServiceName", "Description", "NetworkProtocol",
            "Password", "PortNumber", "ServerName", "User", "DriverType" };

    /**
     * Display labels in the same index order as reservedN.
     */
    String[] reservedD = { "Database Name", "DataSource Name", "Service Name", "Description", "Network Protocol",
            "Password", "Port Number", "Server Name", "User", "Driver Type" };


    /**
     * Simple type names that getPropertyList prefixes with "java.lang.", so index 6 (PortNumber)
     * becomes type java.lang.Integer and all the others become java.lang.String.
     */
    String[] reservedT = { "String", "String", "String", "String", "String", "String", "Integer", "String", "String",
            "String" };

    /**
     * Raw request values copied by fillInProperty; a field keeps its previous value until the next
     * fillInProperty call overwrites it.
     */
    String vendor;
    String export_name;
    String database_name;
    String datasource_name;
    String datasource_class_name;
    String description;
    String network_protocol;
    String password;
    String encryption;
    String autoCommit;
    String cipherAlgo;
    String port_number;
    String service_name;
    String server_name;
    String user;
    String driver_type;
    String datasource_type;

    /**
     * Pool settings, read from the request only when datasource_type is not "DataSource";
     * otherwise they keep whatever an earlier call left in them.
     */
    String min_pool_size;
    String max_pool_size;
    String increasing_step;
    String resizing_period;
    String wait_free_connection;
    String waiting_time;
    String operation_timeout;
    String is_transaction_delegate;
    String delegate_datasource;
    String max_use_count;
    String dba_delegation;
    String check_query;
    String dba_to;
    String backup_ds;
    String stmt_cache_size;
    String stmt_fetch_size;

    /**
     * Configuration loaded by handleDatasource or handleClusterDatasource; addDS and modifyDS edit
     * its data source list in memory and rely on that earlier load.
     */
    JeusSystemConfig systemConfig;

    /**
     * A null value means success; the public command methods return this field as their result.
     */
    String errorMessage = null;

    /**
     * Maps reservedN names to non-blank form values; fillInProperty only puts entries and never
     * removes them, so a blank field leaves any earlier value in place.
     */
    Hashtable reservedPropertyTable = null;

    /**
     * Export name of the existing entry that modifyDS looks up; export_name instead carries the
     * name written into that entry, so a modify can rename it.
     */
    String datasource;

    /**
     * Short host name that picks the configuration subdirectory; it stays null if the lookup in
     * the constructor fails, and the path would then contain "null".
     */
    String localhost;

    /**
     * Resolves the local host name once and keeps only the part before the first dot, so
     * "app01.corp" becomes "app01"; index > 0 keeps a name that starts with a dot unchanged.
     */
    public DataSourceHandler() {

        reservedPropertyTable = new Hashtable();

        try {
            localhost = JeusProperties.getLocalInetAddress().getHostName();

            int index = localhost.indexOf('.');
            if (index > 0) {
                localhost = localhost.substring(0, index);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Validates vendor, export name and class name, checks that the node is booted, and builds a
     * positional Vector for bindDBDS; it returns null on success or an error text.
     */
    public String bindDataSource(String nodeName, HttpServletRequest req) throws Exception {
        // Stored on the request so the response page can show which node the command targeted.
        String target = "node[" + nodeName + "]";
        req.setAttribute("target", target);


        NodeControllerStub nodeController = null;
        try {
            nodeController = new NodeControllerStub();

            nodeController.connectTo(nodeName);

            // This local vendor shadows the field; the local value is what bindDBDS receives,
            // while fillInProperty fills the field.
            String vendor = null;
            String exportName = null;

            if (!nodeController.isWorking()) {
                errorMessage = "Failed.  Node is not Booted";
                return errorMessage;
            }

            vendor = req.getParameter("vendor");
            if (vendor == null || vendor.equals("")) {
                errorMessage = "Failed. Vendor field must be specified.";
                return errorMessage;
            }

            // These assignments go to the fields, which fillInProperty then overwrites with the
            // same request values.
            export_name = req.getParameter("export_name");
            if (export_name == null || export_name.equals("")) {
                errorMessage = "Failed. ExportName field must be specified.";
                return errorMessage;
            }

            datasource_class_name = req.getParameter("datasource_class_name");
            if (datasource_class_name == null || datasource_class_name.equals("")) {
                errorMessage = "Failed. Datasource Class Name field must be specified.";
                return errorMessage;
            }

            // Throws if vendor or export name is blank or a pool number is malformed; the catch
            // below turns that into errorMessage through getMessage.
            fillInProperty(req);

            // Element 0 is the Vector of reserved ConnectorProperty items and element 1 is the
            // type code; the order of the addElement calls below fixes the layout that bindDBDS
            // receives.
            Vector properties = new Vector();
            properties.add(getPropertyList());

            // Codes: DataSource 0, ConnectionPoolDataSource 1, XADatasource 2, LocalXADatasource
            // 3; an unknown name stays 0, so no pool values are appended.
            int type = 0;
            if (datasource_type.equals("DataSource")) {
                type = 0;
            } else if (datasource_type.equals("ConnectionPoolDataSource")) {
                type = 1;
            } else if (datasource_type.equals("XADatasource")) {
                type = 2;
            } else if (datasource_type.equals("LocalXADatasource")) {
                type = 3;
            }

            properties.addElement(new Integer(type));
            // Every pooled type appends 17 more elements, giving 19 in total, and each if and else
            // branch adds the same number of elements, so positions stay fixed whichever options
            // were filled in.
            if (type != 0) {
                properties.addElement(Integer.valueOf(min_pool_size));
                properties.addElement(Integer.valueOf(max_pool_size));
                properties.addElement(Integer.valueOf(increasing_step));
                properties.addElement(Long.valueOf(resizing_period));

                // With the waiting checkbox absent, it sends false and a 10000 wait instead of the
                // request values.
                if (wait_free_connection != null) {
                    properties.addElement(Boolean.valueOf(wait_free_connection));
                    properties.addElement(Long.valueOf(waiting_time));
                } else {
                    properties.addElement(Boolean.valueOf("false"));
                    properties.addElement(Long.valueOf("10000"));
                }
                // This value is not defaulted, so a missing or blank operation_timeout makes new
                // Integer throw a NumberFormatException, which the generic catch reports.
                properties.addElement(new Integer(operation_timeout));
                if (is_transaction_delegate != null) {
                    properties.addElement(Boolean.valueOf(is_transaction_delegate));
                    properties.addElement(delegate_datasource);
                } else {
                    properties.addElement(Boolean.valueOf("false"));
                    properties.addElement(new String(""));
                }

                // Blank optional values fall back to fixed defaults: max use count 0, DBA timeout
                // -1, statement cache and fetch size -1, and "" for text values.
                if (max_use_count != null && !max_use_count.trim().equals("")) {
                    properties.addElement(new Integer(max_use_count));
                } else {
                    properties.addElement(new Integer("0"));
                }
                // The DBA flag is derived from whether a delegate name was given, not from a
                // separate parameter.
                if (dba_delegation != null && !dba_delegation.trim().equals("")) {
                    properties.addElement(Boolean.valueOf("true"));
                    properties.addElement(dba_delegation);
                } else {
                    properties.addElement(Boolean.valueOf("false"));
                    properties.addElement(new String(""));
                }

                if (check_query != null && !check_query.trim().equals("")) {
                    properties.addElement(check_query);
                } else {
                    properties.addElement(new String(""));
                }

                if (dba_to != null && !dba_to.trim().equals("")) {
                    properties.addElement(new Integer(dba_to));
                } else {
                    properties.addElement(new Integer("-1"));
                }

                if (backup_ds != null && !backup_ds.trim().equals("")) {
                    properties.addElement(backup_ds);
                } else {
                    properties.addElement(new String(""));
                }

                if (stmt_cache_size != null && !stmt_cache_size.trim().equals("")) {
                    properties.addElement(new Integer(stmt_cache_size));
                } else {
                    properties.addElement(new Integer("-1"));
                }

                if (stmt_fetch_size != null && !stmt_fetch_size.trim().equals("")) {
                    properties.addElement(new Integer(stmt_fetch_size));
                } else {
                    properties.addElement(new Integer("-1"));
                }
            }

            boolean result = nodeController.bindDBDS(vendor, export_name, datasource_class_name, properties);

            // bindDBDS reporting false without throwing becomes the fixed message "Fail".
            if (!result) {
                errorMessage = "Fail";
            }
        } catch (JeusException je) {
            // The localized text is preferred, with a generic fallback when no localized message
            // exists.
            errorMessage = ErrorMsgManager.getLocalizedString(je);

            if (errorMessage == null) {
                errorMessage = "JeusException has occurred";
            }

            je.printStackTrace();
        } catch (Exception e) {
            errorMessage = e.getMessage();

            if (errorMessage == null) {
                errorMessage = "FAIL";
            }

            e.printStackTrace();
        } finally {
            // Runs on the early validation returns too, so the node connection is released on
            // every path after it was created.
            if (nodeController != null) {
                try {
                    nodeController.disconnect();
                } catch (Exception de) {
                    de.printStackTrace();
                }
            }
        }

        return errorMessage;
    }


    /**
     * Builds a DBDSBindInfo from the request alone, without loading the configuration or
     * contacting a node.
     */
    public DBDSBindInfo getJMSDBDS(HttpServletRequest req) throws Exception {
        fillInProperty(req);

        DBDSBindInfo dbInfo = getFinalDBDSInfo(null);

        return dbInfo;
    }

    /**
     * Edits the cluster data source list in the configuration; "addClusterDatasource" and
     * "modifyClusterDatasource" match ignoring case, but "delete" must match exactly, and any
     * other command just saves the configuration unchanged.
     */
    public String handleClusterDatasource(HttpServletRequest req) throws Exception {


        String command = req.getParameter("command");
        String row = req.getParameter("row");

        if (command == null) {
            errorMessage = "command is null";
            return errorMessage;
        }

        // The configuration is reloaded from disk on every call, so edits from earlier calls are
        // seen only after they were saved.
        systemConfig = loadJeusSystemConfig();

        Vector clusterDataSources = systemConfig.getClusterDataSources();


        // A missing list is created and attached to the configuration so that an add is kept when
        // the file is saved.
        if (clusterDataSources == null) {
            clusterDataSources = new Vector();
            systemConfig.setClusterDataSources(clusterDataSources);
        }

        String export_name = req.getParameter("export_name");

        if (export_name == null) {
            errorMessage = "export name is null";
            return errorMessage;
        }



        String is_pre_conn = req.getParameter("is_pre_conn");
        String backup = req.getParameter("backup_datasource");

        // Boolean.valueOf is true only for "true" in any letter case, and a missing parameter
        // keeps false.
        boolean isPreConn = false;
        if (command.equalsIgnoreCase("addClusterDatasource")) {
            ClusterDSBindInfo clusterInfo = new ClusterDSBindInfo();
            clusterInfo.setExportName(export_name);
            clusterInfo.setBackupDelegate(backup);
            if (is_pre_conn != null) {
                isPreConn = (Boolean.valueOf(is_pre_conn)).booleanValue();
            }
            clusterInfo.setPreMakeBackupConnection(isPreConn);

            clusterDataSources.add(clusterInfo);
        } else if (command.equalsIgnoreCase("modifyClusterDatasource")) {
            // A missing or non-numeric row makes parseInt throw a NumberFormatException that
            // reaches the caller instead of becoming errorMessage.
            int rowNum = Integer.parseInt(row);
            // Valid rows are 0 to size-1; with three entries, row "3" is rejected.
            if (rowNum < 0 || rowNum >= clusterDataSources.size() || rowNum >= clusterDataSources.size()) {
                errorMessage = " Cluster Datasource row number ( " + row + " )is not appropriate";
                return errorMessage;
            }
            ClusterDSBindInfo clusterDBInfo = (ClusterDSBindInfo) clusterDataSources.get(rowNum);
            if (clusterDBInfo == null) {
                errorMessage = "Command[modify datasource(" + export_name + ")] is failed. Datasource does not exist.";
                return errorMessage;
            }

            // Overwrites the entry in place, so a modify can rename the export name.
            clusterDBInfo.setExportName(export_name);
            clusterDBInfo.setBackupDelegate(backup);
            if (is_pre_conn != null) {
                isPreConn = (Boolean.valueOf(is_pre_conn)).booleanValue();
            }
            clusterDBInfo.setPreMakeBackupConnection(isPreConn);

        } else if (command.equals("delete")) {
            int rowNum = Integer.parseInt(row);
            if (rowNum < 0 || rowNum >= clusterDataSources.size() || rowNum >= clusterDataSources.size()) {
                errorMessage = " Cluster Datasource row number ( " + row + " )is not appropriate";
                return errorMessage;
            }
            // Later rows move down by one, so row numbers shown before the delete shift.
            clusterDataSources.removeElementAt(rowNum);

        }


        // Saves only on success, so a rejected command leaves the file as it was.
        if (errorMessage == null) {
            saveJeusSystemConfig(systemConfig);
        }

        return errorMessage;
    }

    /**
     * Creates one ConnectorProperty for each reserved name with a non-blank value, in reservedN
     * order; a table holding only PortNumber "5000" yields one item of type java.lang.Integer with
     * value "5000".
     */
    public Vector getPropertyList() {
        Vector pList = new Vector();
        for (int i = 0; i < reservedN.length; i++) {
            String val = (String) reservedPropertyTable.get(reservedN[i]);
            if (val != null && !val.trim().equals("")) {
                ConnectorProperty pitem = new ConnectorProperty();
                pitem.setName(reservedN[i]);
                pitem.setType("java.lang." + reservedT[i]);
                pitem.setValue(val);
                pList.add(pitem);
            }
        }

        return pList;
    }

    /**
     * Merges into the given list in place: a matching reserved entry gets its type and value
     * updated, a blank value becomes "" rather than being removed, non-reserved entries are left
     * alone, and missing reserved names are appended, so all ten reserved names end up present.
     */
    public Vector getPropertyList(Vector prevProperty) {
        if (prevProperty == null) {
            return getPropertyList();
        }

        for (int i = 0; i < reservedN.length; i++) {
            String val = (String) reservedPropertyTable.get(reservedN[i]);
            if (val == null || val.trim().equals("")) {
                val = "";
            }

            boolean foundMatch = false;

            // There is no break, so duplicate entries with the same name are all updated.
            for (int k = 0; k < prevProperty.size(); k++) {
                ConnectorProperty pitem = (ConnectorProperty) prevProperty.get(k);
                if (pitem.getName().equals(reservedN[i])) {
                    foundMatch = true;
                    pitem.setType("java.lang." + reservedT[i]);
                    pitem.setValue(val);
                }
            }

            if (!foundMatch) {
                ConnectorProperty pitem = new ConnectorProperty();
                pitem.setName(reservedN[i]);
                pitem.setType("java.lang." + reservedT[i]);
                pitem.setValue(val);
                prevProperty.add(pitem);
            }
        }

        return prevProperty;
    }

    /**
     * Needs fillInProperty and a loaded systemConfig first; it rejects an export name already in
     * the list and only changes memory, leaving the save to the caller.
     */
    public String addDS() {
        if (export_name.equals("")) {
            errorMessage = "Command[add datasource] is failed : Export Name must be specified.";
            return errorMessage;
        }

        Vector dataSources = systemConfig.getDataSources();
        if (dataSources == null) {
            dataSources = new Vector();
            systemConfig.setDataSources(dataSources);
        }

        for (int i = 0; i < dataSources.size(); i++) {
            DBDSBindInfo dbInfo = (DBDSBindInfo) dataSources.get(i);
            // Matching is exact and case-sensitive, so "DS1" and "ds1" count as different sources.
            if (dbInfo.getExportName().equals(export_name)) {
                errorMessage = "Command[add datasource] is failed : Data Source " + export_name + " already exists";
                return errorMessage;
            }
        }

        DBDSBindInfo dbInfo = getFinalDBDSInfo(null);

        systemConfig.dataSources.addElement(dbInfo);

        return errorMessage;
    }

    /**
     * Fills a new or existing DBDSBindInfo from the fields; existing custom properties survive
     * because the property list is merged, not replaced.
     */
    public DBDSBindInfo getFinalDBDSInfo(DBDSBindInfo dbInfo) {
        if (dbInfo == null) {
            dbInfo = new DBDSBindInfo();
        }

        dbInfo.setVendor(vendor);
        dbInfo.setExportName(export_name);
        dbInfo.setDataSourceClassName(datasource_class_name);

        // Missing checkboxes count as false, and Boolean.valueOf treats anything but "true" (any
        // case) as false.
        if (encryption != null) {
            dbInfo.setEncrypt(Boolean.valueOf(encryption));
        } else {
            dbInfo.setEncrypt(false);
        }
        if (autoCommit != null) {
            dbInfo.setAutoCommit(Boolean.valueOf(autoCommit));
        } else {
            dbInfo.setAutoCommit(false);
        }
        dbInfo.setCipherAlgo(cipherAlgo);

        dbInfo.properties = getPropertyList(dbInfo.properties);

        // An unknown type name leaves the type unchanged: the previous one for an existing entry,
        // or the object's default for a new one.
        if (datasource_type.equals("DataSource")) {
            dbInfo.setDataSourceType(DBDSBindInfo.DS);
        } else if (datasource_type.equals("ConnectionPoolDataSource")) {
            dbInfo.setDataSourceType(DBDSBindInfo.CPDS);
        } else if (datasource_type.equals("XADatasource")) {
            dbInfo.setDataSourceType(DBDSBindInfo.XADS);
        } else if (datasource_type.equals("LocalXADatasource")) {
            dbInfo.setDataSourceType(DBDSBindInfo.LOCALXADS);
        }

        // Plain DataSource entries skip all pool settings, so their earlier pool values stay as
        // they were.
        if (dbInfo.getDataSourceType() != DBDSBindInfo.DS) {
            dbInfo.setMin(Integer.parseInt(min_pool_size));
            dbInfo.setMax(Integer.parseInt(max_pool_size));
            dbInfo.setStep(Integer.parseInt(increasing_step));
            dbInfo.setResizingPeriod(Long.parseLong(resizing_period));

            if (wait_free_connection == null) {
                wait_free_connection = "false";
            }

            dbInfo.setWaiting(new Boolean(wait_free_connection));
            // The waiting time is stored only when waiting is enabled, so a disabled entry keeps
            // its previous time.
            if (dbInfo.getWaiting()) {
                dbInfo.setWaitingTime(Long.parseLong(waiting_time));
            }

            dbInfo.setOperationTO(Integer.parseInt(operation_timeout));

            // Unlike bindDataSource, there is no default here, so a missing or blank max use count
            // makes parseInt throw a NumberFormatException.
            dbInfo.setMaxUseCount(Integer.parseInt(max_use_count));

            dbInfo.setCheckQuery(check_query);

            // Null-transaction delegation applies only to XA and local XA types; every other
            // pooled type is forced to no delegate with an empty name.
            if (dbInfo.getDataSourceType() == DBDSBindInfo.XADS || dbInfo.getDataSourceType() == DBDSBindInfo.LOCALXADS) {
                if (is_transaction_delegate == null) {
                    is_transaction_delegate = "false";
                }

                dbInfo.setDelegationRequired(new Boolean(is_transaction_delegate));

                if (dbInfo.isDelegationRequired()) {
                    dbInfo.setDelegationRequired(true);
                    dbInfo.setNullTxDelegate(delegate_datasource);
                } else {
                    dbInfo.setDelegationRequired(false);
                    dbInfo.setNullTxDelegate(new String(""));
                }
            } else {
                dbInfo.setDelegationRequired(false);
                dbInfo.setNullTxDelegate(new String(""));
            }

            // DBA delegation and backup settings are applied only to connection pool data sources;
            // XA types keep their earlier values.
            if (dbInfo.getDataSourceType() == DBDSBindInfo.CPDS) {

                if (dba_delegation != null && !dba_delegation.trim().equals("")) {
                    dbInfo.setDBARequired(true);
                    dbInfo.setDBADelegate(dba_delegation);
                    try {
                        // A DBA timeout that does not parse is ignored, leaving the previous
                        // timeout in place.
                        int dbatoValue = Integer.parseInt(dba_to);
                        dbInfo.setDbaTO(dbatoValue);
                    } catch (Exception e) {
                    }
                } else {
                    dbInfo.setDBARequired(false);
                    dbInfo.setDBADelegate(new String(""));
                    dbInfo.setDbaTO(-1);
                }

                if (backup_ds != null && !backup_ds.trim().equals("")) {
                    dbInfo.setBackupDelegate(backup_ds);
                } else {
                    dbInfo.setBackupDelegate("");
                }
            }

            // Statement cache and fetch sizes that do not parse are ignored, so the entry keeps
            // its previous values.
            if (stmt_cache_size != null && !stmt_cache_size.trim().equals("")) {
                try {
                    dbInfo.setStmtCachingSize(Integer.parseInt(stmt_cache_size));
                } catch (NumberFormatException ne) {
                }

            }
            if (stmt_fetch_size != null && !stmt_fetch_size.trim().equals("")) {
                try {
                    dbInfo.setFetchSize(Integer.parseInt(stmt_fetch_size));
                } catch (NumberFormatException ne) {
                }
            }
        }

        return dbInfo;
    }

    /**
     * Finds the entry whose export name equals the datasource field and updates that same object
     * in the list, so the reassignment below changes nothing in the list itself.
     */
    public String modifyDS() {
        Vector dataSources = systemConfig.getDataSources();
        if (dataSources == null) {
            dataSources = new Vector();
            systemConfig.setDataSources(dataSources);
        }

        DBDSBindInfo dbInfo = null;

        for (int i = 0; i < dataSources.size(); i++) {
            DBDSBindInfo dsInfo = (DBDSBindInfo) dataSources.get(i);
            if (dsInfo.getExportName().equals(datasource)) {
                dbInfo = dsInfo;
                break;
            }
        }

        if (dbInfo == null) {
            errorMessage = "Command[modify datasource(" + datasource + ")] is failed. Datasource does not exist.";
            return errorMessage;
        }

        dbInfo = getFinalDBDSInfo(dbInfo);

        return errorMessage;
    }

    /**
     * Copies every form parameter into the fields; it throws if vendor or export name is blank,
     * and datasource_type must be present because equals is called on it.
     */
    public void fillInProperty(HttpServletRequest req) throws Exception {
        datasource = req.getParameter("datasource");
        vendor = req.getParameter("vendor");
        if (vendor == null || vendor.trim().equals("")) {
            throw new Exception("vendor name must be specified");
        }

        export_name = req.getParameter("export_name");
        if (export_name == null || export_name.trim().equals("")) {
            throw new Exception("export name must be specified");
        }

        database_name = req.getParameter("database_name");
        datasource_name = req.getParameter("datasource_name");
        datasource_class_name = req.getParameter("datasource_class_name");
        description = req.getParameter("description");
        network_protocol = req.getParameter("network_protocol");
        password = req.getParameter("password");

        autoCommit = req.getParameter("autoCommit");
        encryption = req.getParameter("encryption");
        cipherAlgo = req.getParameter("cipherAlgo");

        port_number = req.getParameter("port_number");
        service_name = req.getParameter("service_name");
        server_name = req.getParameter("server_name");
        user = req.getParameter("user");
        driver_type = req.getParameter("driver_type");
        datasource_type = req.getParameter("datasource_type");

        // For pooled types these parameters must be present in the request, and only an empty
        // string is replaced by a default: min 2, max 10, step 2, resizing period 600000, waiting
        // 10000.
        if (!datasource_type.equals("DataSource")) {
            min_pool_size = req.getParameter("min_pool_size");
            if (min_pool_size.equals("")) {
                min_pool_size = "2";
            }

            max_pool_size = req.getParameter("max_pool_size");
            if (max_pool_size.equals("")) {
                max_pool_size = "10";
            }

            increasing_step = req.getParameter("increasing_step");
            if (increasing_step.equals("")) {
                increasing_step = "2";
            }

            resizing_period = req.getParameter("resizing_period");
            if (resizing_period.equals("")) {
                resizing_period = "600000";
            }
            wait_free_connection = req.getParameter("wait_free_connection");
            waiting_time = req.getParameter("waiting_time");
            if (waiting_time.equals("")) {
                waiting_time = "10000";
            }
            operation_timeout = req.getParameter("operation_timeout");

            max_use_count = req.getParameter("max_use_count");
            check_query = req.getParameter("check_query");
            is_transaction_delegate = req.getParameter("is_transaction_delegate");
            delegate_datasource = req.getParameter("delegate_datasource");

            dba_delegation = req.getParameter("dba_delegation");
            backup_ds = req.getParameter("backup_ds");

            stmt_cache_size = req.getParameter("stmt_cache_size");
            stmt_fetch_size = req.getParameter("stmt_fetch_size");
            dba_to = req.getParameter("dba_to");

            // Resizing period is checked as an int here although it is later stored as a long, so
            // a value above Integer.MAX_VALUE is rejected at this point.
            checkIntegerValidity(min_pool_size, "Min. Pool Size");
            checkIntegerValidity(max_pool_size, "Max. Pool Size");
            checkIntegerValidity(increasing_step, "Increasing Step");
            checkIntegerValidity(resizing_period, "Resizing Period");

            // The waiting time is checked only when the waiting box is ticked.
            if (wait_free_connection != null && wait_free_connection.equals("true")) {
                checkLongValidity(waiting_time, "Waiting Time");
            }


        }

        // Indexes 0 to 9 follow reservedN order, and only non-blank values are stored.
        if (database_name != null && !database_name.trim().equals("")) {
            reservedPropertyTable.put(reservedN[0], database_name);
        }

        if (datasource_name != null && !datasource_name.trim().equals("")) {
            reservedPropertyTable.put(reservedN[1], datasource_name);
        }

        if (service_name != null && !service_name.trim().equals("")) {
            reservedPropertyTable.put(reservedN[2], service_name);
        }

        if (description != null && !description.trim().equals("")) {
            reservedPropertyTable.put(reservedN[3], description);
        }

        if (network_protocol != null && !network_protocol.trim().equals("")) {
            reservedPropertyTable.put(reservedN[4], network_protocol);
        }

        if (password != null && !password.trim().equals("")) {
            reservedPropertyTable.put(reservedN[5], password);
        }

        if (port_number != null && !port_number.trim().equals("")) {
            reservedPropertyTable.put(reservedN[6], port_number);
        }

        if (server_name != null && !server_name.trim().equals("")) {
            reservedPropertyTable.put(reservedN[7], server_name);
        }

        if (user != null && !user.trim().equals("")) {
            reservedPropertyTable.put(reservedN[8], user);
        }

        if (driver_type != null && !driver_type.trim().equals("")) {
            reservedPropertyTable.put(reservedN[9], driver_type);
        }
    }

    /**
     * Wraps a parse failure with the field label, so "abc" for Min. Pool Size gives a message that
     * starts with "Min. Pool Size field is not valid number format :".
     */
    private void checkIntegerValidity(String value, String name) throws Exception {
        try {
            Integer.parseInt(value);
        } catch (Exception ex) {
            throw new Exception(name + " field is not valid number format :" + ex.getMessage());
        }
    }

    private void checkLongValidity(String value, String name) throws Exception {
        try {
            Long.parseLong(value);
        } catch (Exception ex) {
            throw new Exception(name + " field is not valid number format :" + ex.getMessage());
        }
    }

    /**
     * Reads CONFIG_DIR/host/JEUSMain.xml, where host is the short name computed in the
     * constructor.
     */
    private JeusSystemConfig loadJeusSystemConfig() throws Exception {
        String configFilePath = CONFIG_DIR + fs + localhost + fs + JEUS_MAIN_XML;
        File configFile = new File(configFilePath);
        ConfigFileManager manager = new ConfigFileManager(new JeusSystemConfigConverter());
        JeusSystemConfig systemConfig = (JeusSystemConfig) manager.load(configFile);

        return systemConfig;

    }

    /**
     * Writes to the same path that loadJeusSystemConfig reads, replacing the file with the
     * in-memory configuration.
     */
    private void saveJeusSystemConfig(JeusSystemConfig systemConfig) throws Exception {
        String configFilePath = CONFIG_DIR + fs + localhost + fs + JEUS_MAIN_XML;
        File configFile = new File(configFilePath);
        ConfigFileManager manager = new ConfigFileManager(new JeusSystemConfigConverter());
        manager.save(configFile, systemConfig);
    }

    /**
     * Handles "add", "modify", "delete" and any command ending in "Property"; each test is a
     * separate if, the property commands use the datasource export name, and row indexes the data
     * source list.
     */
    public String handleDatasource(HttpServletRequest req) throws Exception {
        String datasource = req.getParameter("datasource");
        String command = req.getParameter("command");
        String row = req.getParameter("row");

        if (command == null) {
            errorMessage = "command is null";
            return errorMessage;
        }

        // Loads the configuration before any command so that addDS and modifyDS can use
        // systemConfig.
        systemConfig = loadJeusSystemConfig();

        Vector dataSources = systemConfig.getDataSources();
        if (dataSources == null) {
            dataSources = new Vector();

            systemConfig.setDataSources(dataSources);
        }

        if (command.equals("add")) {
            fillInProperty(req);

            errorMessage = addDS();
        }
        if (command.equals("modify")) {

            fillInProperty(req);

            errorMessage = modifyDS();
        }

        if (command.equals("delete")) {
            // A missing or non-numeric row makes parseInt throw, and that exception reaches the
            // caller.
            int rowNum = Integer.parseInt(row);
            if (rowNum < 0 || rowNum >= dataSources.size() || rowNum >= dataSources.size()) {
                errorMessage = " connector Source row number ( " + row + " )is not appropriate";
                return errorMessage;
            }
            dataSources.removeElementAt(rowNum);
        }

        if (command.endsWith("Property")) {
            String propertyName = req.getParameter("propertyName");
            String propertyType = req.getParameter("propertyType");
            String propertyValue = req.getParameter("propertyValue");
            String dataproperty = req.getParameter("dataproperty");

            Vector dataProperties = null;

            if (datasource == null || datasource.equals("")) {
                errorMessage = "Command[ " + command + " ] is failed. data Source must be specified.";
                return errorMessage;
            }

            if (dataSources == null) {
                dataSources = new Vector();
            }

            DBDSBindInfo dbInfo = null;

            // There is no break, so if several entries share the name, the last one's properties
            // are used.
            for (int i = 0; i < dataSources.size(); i++) {
                dbInfo = (DBDSBindInfo) dataSources.get(i);
                if (datasource.equals(dbInfo.getExportName())) {
                    dataProperties = dbInfo.properties;
                }
            }


            if (dataProperties == null) {
                errorMessage = "Command[ " + command + " ] is failed. DBDSBindInfo property does not exist";
                return errorMessage;
            }

            if (command.equals("addProperty")) {

                // The duplicate name check runs before the required-field checks, so a repeated
                // name is reported even when other fields are blank.
                for (int i = 0; i < dataProperties.size(); i++) {
                    ConnectorProperty conProp = (ConnectorProperty) dataProperties.get(i);

                    if (conProp.getName().equals(propertyName)) {
                        errorMessage = "Command[addProperty] is failed : Data Source " + propertyName
                                + " already exists";
                        return errorMessage;
                    }
                }
                if (propertyName == null || propertyName.equals("")) {
                    errorMessage = "Command[ " + command + " ] is failed. property name must be specified.";
                    return errorMessage;
                }

                if (propertyType == null || propertyType.equals("")) {
                    errorMessage = "Command[ " + command + " ] is failed. property Type must be specified.";
                    return errorMessage;
                }

                if (propertyValue == null || propertyValue.equals("")) {
                    errorMessage = "Command[ " + command + " ] is failed. property value must be specified.";
                    return errorMessage;
                }
                ConnectorProperty conProp = new ConnectorProperty();
                conProp.setName(propertyName);

                conProp.setType(propertyType);
                conProp.setValue(propertyValue);

                dataProperties.addElement(conProp);
            } else if (command.equals("modifyProperty")) {
                // Finds the property by its current name in dataproperty (the last match wins) and
                // may rename it to propertyName.
                Enumeration enumP = dataProperties.elements();
                ConnectorProperty foundOne = null;
                while (enumP.hasMoreElements()) {
                    ConnectorProperty tmp = (ConnectorProperty) enumP.nextElement();
                    if (tmp.getName().equals(dataproperty)) {
                        foundOne = tmp;
                    }
                }

                if (foundOne == null) {
                    errorMessage = " can't find property with name =" + dataproperty;
                    return errorMessage;
                }

                if (propertyName == null || propertyName.equals("")) {
                    errorMessage = "Command[ " + command + " ] is failed. property name must be specified.";
                    return errorMessage;
                }

                if (propertyType == null || propertyType.equals("")) {
                    errorMessage = "Command[ " + command + " ] is failed. property Type must be specified.";
                    return errorMessage;
                }

                if (propertyValue == null || propertyValue.equals("")) {
                    errorMessage = "Command[ " + command + " ] is failed. property value must be specified.";
                    return errorMessage;
                }

                foundOne.setName(propertyName);
                foundOne.setType(propertyType);
                foundOne.setValue(propertyValue);
            } else if (command.equals("deleteProperty")) {
                // The loop runs over a clone because removeElement changes the original vector;
                // removeElement(null) removes nothing, so only the element whose name matched is
                // removed.
                Enumeration enumP = ((Vector) dataProperties.clone()).elements();
                ConnectorProperty foundOne = null;
                while (enumP.hasMoreElements()) {
                    ConnectorProperty tmp = (ConnectorProperty) enumP.nextElement();
                    if (tmp.getName().equals(dataproperty)) {
                        foundOne = tmp;
                    }
                    dataProperties.removeElement(foundOne);
                }
            }
        }


        // Saves only when no step set an error, so a rejected command leaves the file unchanged.
        if (errorMessage == null) {
            saveJeusSystemConfig(systemConfig);
        }

        return errorMessage;
    }

}
