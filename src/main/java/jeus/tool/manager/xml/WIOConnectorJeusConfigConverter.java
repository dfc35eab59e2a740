/*
 * Converts connector settings in both directions between a JeusSystemConfig's list of
 * ConnectorDescriptor objects and an XMLTree rooted at a "connector-source" element. For writing,
 * constructXMLTree walks the config's connector sources, and constructConnectorTree builds one
 * "connector" element for each, with connection-pool and property children. For reading,
 * fillJeusSystemDescriptor takes the first "connector-source" element, turns each "connector"
 * child into a descriptor through getConnectorInfo and fillConnectionPoolInfo, and sets the
 * resulting vector on the config. Both directions use the same default texts for fast-deploy,
 * transaction support, pool max, period and wait time. Missing required values and unparsable
 * numbers raise XMLConverterException with code 5098.
 */
package jeus.tool.manager.xml;

import java.util.Enumeration;
import java.util.Vector;

import jeus.descriptor.jeusserver.ConnectorDescriptor;
import jeus.descriptor.jeusserver.ConnectorProperty;
import jeus.tool.admin.config.JeusSystemConfig;
import jeus.tool.common.xml.XMLConverterException;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;

/**
 * Converter for the "connector-source" element of jeus.xml
 */
public class WIOConnectorJeusConfigConverter{
    /**
     * Message texts are passed as the second argument of the code-5098 exceptions, after the
     * element name.
     */
    public static final String ERROR1 =
        "setting required";

    public static final String ERROR2 =
        "wrong type of value";

    public static final String ERROR3 =
    	"setting duplicated";

    /**
     * Element names shared by the writing and reading methods, so a tree written by
     * constructConnectorTree is read back by getConnectorInfo with the same names.
     */
    public static final String CONNECTOR_SOURCE = "connector-source";
    public static final String CONNECTOR = "connector";
    public static final String RAR_NAME = "rar-name";
    public static final String EXPORT_NAME = "export-name";
    public static final String FAST_DEPLOY = "fast-deploy";
    public static final String TRANSACTION_SUPPORT = "transaction-support";
    public static final String TRANSACTION_TYPE_XA = "XATransaction";
    public static final String TRANSACTION_TYPE_NO = "NoTransaction";
    public static final String TRANSACTION_TYPE_LOCAL = "LocalTransaction";
    public static final String USER = "user";
    public static final String PASSWORD = "password";
    public static final String CONNECTION_POOL = "connector-connection-pool";
    public static final String MAX_POOL_SIZE = "max";
    public static final String RESIZING_PERIOD = "period";
    public static final String WAIT_FOR_FREE_CONNECTION = "wait-free-connection";
    public static final String ENABLE_WAIT = "enable-wait";
    public static final String WAITING_TIME = "wait-time";

    public static final String PROPERTY = "property";
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String VALUE = "value";

    /**
     * Starts as an empty config, so a converter from the no-argument constructor writes from an
     * empty config rather than failing.
     */
    JeusSystemConfig config = new JeusSystemConfig();

    WIOConnectorJeusConfigConverter(){
    }

    /**
     * The given config may be null, in which case constructXMLTree writes nothing.
     */
    WIOConnectorJeusConfigConverter(JeusSystemConfig config){
        this.config = config;
    }

    /**
     *	This method does the following steps 
     *<li>Get each connector source from the JeusSystemConfig object and construct it into a connector-source XMLTree
     *<li>Add the constructed tree into the parentTree if it has any elements
     */

    public void constructXMLTree(XMLTree parentTree){
        // Also guards against a null config passed to the second constructor.
        if (config == null)
            return;

        Vector connectorInfoVector = config.getConnectorSources();
        if (connectorInfoVector != null) {
            // A fresh container is always built, but it is attached to the parent only if at least
            // one connector was added to it.
            XMLTree connectorCustomTree = new XMLTree(CONNECTOR_SOURCE);

            for (Enumeration enumeration = connectorInfoVector.elements()
                ; enumeration.hasMoreElements();){

                ConnectorDescriptor connectorInfo =
                    (ConnectorDescriptor)enumeration.nextElement();
                constructConnectorTree(connectorCustomTree, connectorInfo);
            }
            // An empty source list leaves the parent tree unchanged instead of adding an empty
            // "connector-source" element.
            if (connectorCustomTree.getElementCount() > 0)
                parentTree.addElement(connectorCustomTree);
        }
    }

    public void constructConnectorTree(XMLTree connectorCustomTree,
        ConnectorDescriptor connectorInfo) {
        // A null descriptor or a null container adds nothing and leaves the container unchanged.
        if (connectorInfo == null)
            return;
        if (connectorCustomTree == null)
            return;

        XMLTree connectorTree = new XMLTree(CONNECTOR);

        XMLUtil.constructSubtree(connectorTree, EXPORT_NAME,
            connectorInfo.getExportName());
        XMLUtil.constructSubtree(connectorTree, RAR_NAME,
            connectorInfo.getRarName());
        // The default passed here is the same "false" that getConnectorInfo assumes when
        // fast-deploy is absent.
        XMLUtil.constructSubtreeDefault(connectorTree, FAST_DEPLOY,
            String.valueOf(connectorInfo.isFastDeploy()), "false");

        // transaction support: 2 = XA, 1 = local, otherwise none
        String transactionType = TRANSACTION_TYPE_NO;
        // The integer codes are the reverse of the mapping in getConnectorInfo, where
        // LocalTransaction reads as 1, NoTransaction as 0 and XATransaction as 2; any other code,
        // such as 5, is written as NoTransaction.
        if (connectorInfo.getTransactionSupport() == 2)
            transactionType = TRANSACTION_TYPE_XA;
        else if (connectorInfo.getTransactionSupport() == 1)
            transactionType = TRANSACTION_TYPE_LOCAL;
        else
            transactionType = TRANSACTION_TYPE_NO;

        XMLUtil.constructSubtreeDefault(connectorTree, TRANSACTION_SUPPORT,
            transactionType, TRANSACTION_TYPE_NO);

        XMLUtil.constructSubtree(connectorTree, USER,
            connectorInfo.getUserName());
        XMLUtil.constructSubtree(connectorTree, PASSWORD,
            connectorInfo.getPassword());

        // connection pool
        XMLTree connPoolTree = new XMLTree(CONNECTION_POOL);
        // The defaults "10" for max and "1800000" for period match the defaults used by
        // fillConnectionPoolInfo.
        XMLUtil.constructSubtreeDefault(connPoolTree, MAX_POOL_SIZE,
            String.valueOf(connectorInfo.getMax()), "10");
        XMLUtil.constructSubtreeDefault(connPoolTree, RESIZING_PERIOD,
            String.valueOf(connectorInfo.getResizingPeriod()), "1800000");
        // The wait block is written only when waiting is on, and then enable-wait is always
        // written as "true"; when waiting is off, the element is left out, and the reader turns
        // that back into waiting set to false.
        if (connectorInfo.getWaiting()){
            XMLTree waitFreeConnTree = new XMLTree(WAIT_FOR_FREE_CONNECTION);

            XMLUtil.constructSubtree(waitFreeConnTree, ENABLE_WAIT, "true");
            XMLUtil.constructSubtreeDefault(waitFreeConnTree, WAITING_TIME,
                String.valueOf(connectorInfo.getWaitingTime()), "10000");
            connPoolTree.addElement(waitFreeConnTree);
        }
        // The pool element is attached only if it gained child elements.
        if (connPoolTree.getElementCount() > 0){
            connectorTree.addElement(connPoolTree);
        }

        // property
        Vector property = connectorInfo.properties;
        // Each ConnectorProperty becomes its own "property" element holding name, type and value,
        // in vector order.
        for (Enumeration propertyEnumeration = property.elements();
            propertyEnumeration.hasMoreElements();){

            XMLTree propertyTree = new XMLTree(PROPERTY);
            ConnectorProperty cItem =
                (ConnectorProperty)propertyEnumeration.nextElement();
            String name = cItem.getName();
            String type = cItem.getType();
            String value = cItem.getValue();

            XMLUtil.constructSubtree(propertyTree, NAME, name);
            XMLUtil.constructSubtree(propertyTree, TYPE, type);
            XMLUtil.constructSubtree(propertyTree, VALUE, value);

            // A property element is attached only if at least one of its subtrees was added.
            if (propertyTree.getElementCount() > 0){
                connectorTree.addElement(propertyTree);
            }
        }

        connectorCustomTree.addElement(connectorTree);
    }


    public void fillJeusSystemDescriptor(XMLTree parentTree, JeusSystemConfig
        configValue) throws XMLConverterException {
        // Only the first "connector-source" element is read; if there is none, the method returns
        // without touching the config.
        XMLTree connectorCustomTree = parentTree.getFirstElement(CONNECTOR_SOURCE);

        if (connectorCustomTree == null)
            return;

        if (configValue == null)
            configValue = new JeusSystemConfig();

        // Connectors are collected in document order, and the new vector replaces the config's
        // whole connector-source list rather than adding to it.
        Enumeration enumeration = connectorCustomTree.elements(CONNECTOR);
        Vector connectorInfoVector = new Vector();
        for (; enumeration.hasMoreElements();) {
            XMLTree connectorTree = (XMLTree)enumeration.nextElement();
            ConnectorDescriptor connectorInfo = getConnectorInfo(connectorTree);

            connectorInfoVector.addElement(connectorInfo);
        }
        configValue.setConnectorSources(connectorInfoVector);
    }

    public ConnectorDescriptor getConnectorInfo(XMLTree connectorTree) throws XMLConverterException {
        if (connectorTree == null)
            return null;

        // These empty-string initial values are overwritten by the lookups below before they are
        // read.
        String exportName = "";
        String rarName = "";
        String userName = "";
        String password = "";
        String fastDeploy = "";
        String transactionSupport = "";
        ConnectorDescriptor connectorInfo = new ConnectorDescriptor();

        // Export name and rar name are required, so an absent element raises 5098 with "setting
        // required", and nothing after it is parsed.
        exportName = XMLUtil.getSubtreeValue(connectorTree, EXPORT_NAME);
        if (exportName != null)
            connectorInfo.setExportName(exportName);
        else{
            throw new XMLConverterException(5098, new String[]{
                EXPORT_NAME, ERROR1});
        }
        rarName = XMLUtil.getSubtreeValue(connectorTree, RAR_NAME);
        if (rarName != null)
            connectorInfo.setRarName(rarName);
        else{
            throw new XMLConverterException(5098, new String[]{
                RAR_NAME, ERROR1});
        }

        fastDeploy =
            XMLUtil.getSubtreeValueDefault(connectorTree, FAST_DEPLOY, "false");
        // The comparison ignores case, so "TRUE" and "True" turn fast deploy on; any other text,
        // such as "yes", turns it off.
        if (fastDeploy != null && fastDeploy.compareToIgnoreCase("true") == 0)
            connectorInfo.setFastDeploy(true);
        else
            connectorInfo.setFastDeploy(false);

        transactionSupport =
            XMLUtil.getSubtreeValueDefault(connectorTree, TRANSACTION_SUPPORT,
                TRANSACTION_TYPE_NO);
        // When the text matches none of the three names, for example "Local", no
        // setTransactionSupport call is made and the descriptor keeps the value it was created
        // with.
        if (transactionSupport != null) { // default [NoTransaction]
            if (transactionSupport.compareToIgnoreCase(TRANSACTION_TYPE_LOCAL) == 0)
                connectorInfo.setTransactionSupport(1);
            else if (transactionSupport.compareToIgnoreCase(TRANSACTION_TYPE_NO) == 0)
                connectorInfo.setTransactionSupport(0);
            else if (transactionSupport.compareToIgnoreCase(TRANSACTION_TYPE_XA) == 0)
                connectorInfo.setTransactionSupport(2);
        }

        // User and password are optional; when either is absent, its setter is not called.
        userName = XMLUtil.getSubtreeValue(connectorTree, USER);
        if (userName != null)
            connectorInfo.setUserName(userName);

        password = XMLUtil.getSubtreeValue(connectorTree, PASSWORD);
        if (password != null)
            connectorInfo.setPassWord(password);

        // Pool settings are filled only when a "connector-connection-pool" element exists;
        // otherwise the descriptor keeps its own pool values.
        fillConnectionPoolInfo(connectorInfo, connectorTree);

        Vector propertyVector = new Vector();
        for (Enumeration propertyEnumeration = connectorTree.elements(PROPERTY);
            propertyEnumeration.hasMoreElements();) {

            XMLTree propertyTree = (XMLTree)propertyEnumeration.nextElement();
            String propertyName = XMLUtil.getSubtreeValue(propertyTree, NAME);
            String propertyType = XMLUtil.getSubtreeValue(propertyTree, TYPE);
            String propertyValue = XMLUtil.getSubtreeValue(propertyTree, VALUE);

            // A property needs a name, but type and value may be absent and are stored as returned
            // by the lookup.
            if (propertyName == null)
                throw new XMLConverterException(5098, new String[]{
                    NAME, ERROR1});

            ConnectorProperty pItem = new ConnectorProperty();
            pItem.setName(propertyName);
            pItem.setValue(propertyValue);
            pItem.setType(propertyType);
            propertyVector.add(pItem);
        }
        // The properties vector always replaces the descriptor's own, even with an empty vector
        // when no property elements exist.
        connectorInfo.properties = propertyVector;
        return connectorInfo;
    }

    public void fillConnectionPoolInfo(ConnectorDescriptor connectorInfo, XMLTree connectorTree) throws XMLConverterException {
        // Only the first pool element is read.
        XMLTree connPoolTree = connectorTree.getFirstElement(CONNECTION_POOL);

        if (connPoolTree == null)
            return;

        String maxPoolSize = "";
        String resizingPeriod = "";
        String waitingTime = "";

        // max
        maxPoolSize =
            XMLUtil.getSubtreeValueDefault(connPoolTree, MAX_POOL_SIZE, "10");
        // The max text is turned into an int by WIOCommonXMLConverter.getIntegerValue, which is
        // also given the element name.
        if (maxPoolSize != null)
            connectorInfo.setMax(WIOCommonXMLConverter.getIntegerValue(
                maxPoolSize, MAX_POOL_SIZE));
        else {
            throw new XMLConverterException(5098, new String[]{
                MAX_POOL_SIZE, ERROR1});
        }

        // period
        resizingPeriod =
            XMLUtil.getSubtreeValueDefault(connPoolTree, RESIZING_PERIOD, "1800000");
        if (resizingPeriod != null) {
            try {
                // Long.valueOf parses the text, so "600000" gives 600000L, while "10m" throws
                // NumberFormatException, which is reported as 5098 with "wrong type of value".
                long period = Long.valueOf(resizingPeriod).longValue();
                connectorInfo.setResizingPeriod(period);
            } catch (NumberFormatException ex) {
                throw new XMLConverterException(5098, new String[]{
                    RESIZING_PERIOD, ERROR2});
            }
        } else
            throw new XMLConverterException("period element must be defined");

        // wait-free-connection
        XMLTree waitFreeConnTree =
            connPoolTree.getFirstElement(WAIT_FOR_FREE_CONNECTION);

        // If there is no wait element, waiting is set to false; if there is one, waiting is set to
        // true only when enable-wait reads "true" in any case, and the wait time is still parsed
        // either way.
        if (waitFreeConnTree != null) {

            String enableWait =
                XMLUtil.getSubtreeValueDefault(waitFreeConnTree, ENABLE_WAIT,
                "false");
            if (enableWait.compareToIgnoreCase("true") == 0)
                connectorInfo.setWaiting(true);
            waitingTime = XMLUtil.getSubtreeValueDefault(waitFreeConnTree, WAITING_TIME, "10000");
            if (waitingTime != null) {
                try {
                    // The time is parsed like the period, so an absent wait-time gives 10000 and a
                    // non-numeric one raises 5098 with "wrong type of value".
                    long time = Long.valueOf(waitingTime).longValue();
                    connectorInfo.setWaitingTime(time);
                } catch (NumberFormatException ex) {
                    throw new XMLConverterException(5098, new String[]{
                        WAITING_TIME, ERROR2});
                }
            } else
                throw new XMLConverterException(5098, new String[]{
                    WAITING_TIME, ERROR1});
        } else
            connectorInfo.setWaiting(false);
    }
}
