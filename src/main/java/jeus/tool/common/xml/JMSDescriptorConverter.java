/*
 * Converts between a JMSServer XML element tree and a JMSDescriptor, in both directions. The wio
 * flag starts out true, so getUserObject and constructXMLTree both hand the work to a
 * WIOJMSDescriptorConverter. The class runs its own mapping only after setWIO(false). In that mode
 * getUserObject reads the server attributes, a ServerLogging element, repeated DurableSubscriber,
 * ConnectionFactory and Destination elements, and a Database element into one descriptor.
 * constructXMLTree writes the same fields back, pairing each value with the default string the
 * reader assumes, so a change to a name or default on one side needs the same change on the other.
 */
package jeus.tool.common.xml;

import java.util.ArrayList;
import java.util.Vector;

import jeus.descriptor.jms.ConnectionFactoryDescriptor;
import jeus.descriptor.jms.DestinationDescriptor;
import jeus.descriptor.jms.DurableSubscriberDescriptor;
import jeus.descriptor.jms.JMSDescriptor;
import jeus.descriptor.jms.LoggerDescriptor;
import jeus.jdbc.datasource.DBDSBindInfo;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.xml.WIOJMSDescriptorConverter;
import jeus.util.JeusPort;

/*
 * - <JMSServer> Element와 JMSDescriptor 사이를 변환하는 Class.
 */
public class JMSDescriptorConverter extends XMLConverter {
    public static final String SYSTEM_ID = "jms-main-config.dtd";
    public static final String PUBLIC_ID = "-//Tmax Soft, Inc.//DTD JMS Config 2.0//EN";

    /**
     * Root element name. getUserObject returns null for a tree whose root has any other name, and
     * constructXMLTree always builds its root with this name.
     */
    public final static String JMS_SERVER = "JMSServer";

    public final static String PORT = "Port";
    public final static String SERVER_NUMBER = "ServerNumber";
    public final static String TOTAL_SERVER_NUMBER = "TotalServerNumber";
    public final static String MAX_THREAD_NUMBER = "MaxThreadNumber";

    public final static String DURABLE_SUBSCRIBER = "DurableSubscriber";
    public final static String CLIENT_ID = "ClientID";
    public final static String DESTINATION_NAME = "DestinationName";
    public final static String MESSAGE_SELECTOR = "MessageSelector";

    public final static String CONNECTION_FACTORY = "ConnectionFactory";
    public final static String TYPE = "Type";
    public final static String NAME = "Name";
    public final static String JNDI_NAME = "JNDIName";
    public final static String CONNECTION_NUMBER = "ConnectionNumber";

    public final static String DESTINATION = "Destination";

    public final static String SERVER_LOGGING = "ServerLogging";
    public final static String ERROR_LOG = "ErrorLog";
    public final static String ERROR_LOG_LEVEL = "ErrorLogLevel";
    public final static String ERROR_LOG_BUFFER_SIZE = "ErrorLogBufferSize";
    public final static String ERROR_LOG_VALID_DAYS = "ErrorLogValidDays";
    public final static String ACCESS_LOG = "AccessLog";
    public final static String ACCESS_LOG_BUFFER_SIZE = "AccessLogBufferSize";
    public final static String ACCESS_LOG_VALID_DAYS = "AccessLogValidDays";

    public final static String LOGGING = "Logging";

    /**
     * Queue and Topic are compared without regard to case when reading Type, but are written back
     * with exactly these spellings.
     */
    public final static String QUEUE = "Queue";
    public final static String TOPIC = "Topic";
    public final static String DB = "DB";
    public final static String FILE = "File";
    public final static String DATABASE = "Database";

    /**
     * Queue and Topic correspond to the type numbers 1 and 2, which both converters set and test
     * as literals; these constants hold the same values.
     */
    public final static int QUEUE_INDEX = 1;
    public final static int TOPIC_INDEX = 2;
    public final static int DB_INDEX = 1;
    public final static int FILE_INDEX = 2;

    /**
     * Read at the start of each conversion call, so changing it with setWIO affects only later
     * calls. While it is true, none of the mapping code below runs.
     */
    boolean wio = true;
    WIOJMSDescriptorConverter wioConverter;

    /**
     * The delegate converter is created up front, so it exists whether or not wio is later
     * switched off.
     */
    public JMSDescriptorConverter() {
        wioConverter = new WIOJMSDescriptorConverter();
    }

    /**
     * Returns the same type number that getSystemID and getPublicID pass to WIOParameters.
     */
    public int getType() {
        return 3;
    }

    /**
     * Looks up the DTD system identifier through WIOParameters, using the type number that getType
     * returns.
     */
    public String getSystemID() {
        return WIOParameters.getSystemID(3);
    }

    public String getPublicID() {
        return WIOParameters.getPublicID(3);
    }

    /**
     * Passing false makes both conversions use the mapping in this class instead of the WIO
     * delegate.
     */
    public void setWIO(boolean val) {
        wio = val;
    }

    /**
     * 하나의 XML Tree로부터 domain에 필요한 하나의 파라메터를 설정한다.
     * 
     * @param xmlTree 파라메터 하나에 해당하는 XML Tree
     * @throws XMLConverterException 문법이 잘못된 경우 발생
     */
    public Object getUserObject(XMLTree xmlTree) throws XMLConverterException {
        // The delegate receives the whole tree, so the root-name check and all the parsing below
        // are skipped.
        if (wio)
            return wioConverter.getUserObject(xmlTree);

        // The name check is case sensitive. For example, a root named "jmsserver" is not matched
        // and yields null rather than an exception.
        if (!xmlTree.getName().equals(JMS_SERVER))
            // JMS_SERVER가 아닌 다른 테그가 들어왔다면 무시한다.
            return null;

        // Fields are filled one at a time. Any attribute that fails Integer.parseInt becomes an
        // XMLConverterException with code 5200 naming that attribute, which ends the conversion
        // without returning a partial descriptor.
        JMSDescriptor desc = new JMSDescriptor();
        XMLTree tree;
        String str;

        // get JMSSERVER ServerNumber Value
        str = xmlTree.getAttributeDefault(SERVER_NUMBER, "1");
        // A missing ServerNumber attribute falls back to "1". A value such as "two" fails to parse
        // and raises the error naming ServerNumber.
        try {
            desc.setServerNumber(Integer.parseInt(str));
        } catch (NumberFormatException e) {
            throw new XMLConverterException(5200, new String[] {
                    SERVER_NUMBER, "wrong type of value" });
        }

        // get JMSSERVER Port Value
        str = xmlTree.getAttributeDefault(PORT, String
                .valueOf(JeusPort.JMS));
        // The default port is JeusPort.JMS turned into text, so a missing attribute parses back to
        // exactly that port number.
        try {
            desc.setPort(Integer.parseInt(str));
        } catch (NumberFormatException e) {
            throw new XMLConverterException(5200, new String[] { PORT,
                    "wrong type of value" });
        }

        // get JMSSERVER TotalServerNumber Value
        str = xmlTree.getAttributeDefault(TOTAL_SERVER_NUMBER, "1");
        try {
            desc.setTotalServerNumber(Integer.parseInt(str));
        } catch (NumberFormatException e) {
            throw new XMLConverterException(5200, new String[] {
                    TOTAL_SERVER_NUMBER, "wrong type of value" });
        }

        // get JMSSERVER MaxThreadNumber Value
        str = xmlTree.getAttributeDefault(MAX_THREAD_NUMBER, "10");
        // The server-level MaxThreadNumber defaults to 10. A ConnectionFactory child with the same
        // element name defaults to 5 instead.
        try {
            desc.setMaxThread(Integer.parseInt(str));
        } catch (NumberFormatException e) {
            throw new XMLConverterException(5200, new String[] {
                    MAX_THREAD_NUMBER, "wrong type of value" });
        }

        // get ServerLogging Element
        tree = xmlTree.getFirstElement(SERVER_LOGGING);
        LoggerDescriptor loggerDesc;

        // The logger descriptor is attached before checking for ServerLogging. A descriptor built
        // here therefore always has one, and without the element it keeps whatever the
        // LoggerDescriptor constructor sets.
        loggerDesc = new LoggerDescriptor();
        desc.setLoggerDescriptor(loggerDesc);

        if (tree != null) {
            // get ServerLogging ErrorLog Value
            str = tree.getAttributeDefault(ERROR_LOG, "console");
            // "console" and "default" in any case select those log types. Any other text is taken
            // as a file name; for example, "logs/jms.err" sets ABSOLUTE_FILE with that name.
            if (str.compareToIgnoreCase("console") == 0) {
                loggerDesc.setErrorType(LoggerDescriptor.CONSOLE);
            } else if (str.compareToIgnoreCase("default") == 0) {
                loggerDesc.setErrorType(LoggerDescriptor.DEFAULT);
            } else {
                loggerDesc.setErrorType(LoggerDescriptor.ABSOLUTE_FILE);
                loggerDesc.setErrorFileName(str);
            }

            // get ServerLogging ErrorLogLevel Value
            str = tree.getAttributeDefault(ERROR_LOG_LEVEL, "information");
            // fatal maps to 0, information to 2 and debug to 3. Any other word, such as "warning",
            // also gives 0, and no text maps to level 1.
            if (str.compareToIgnoreCase("fatal") == 0) {
                loggerDesc.setErrorLevel(0);
            } else if (str.compareToIgnoreCase("information") == 0) {
                loggerDesc.setErrorLevel(2);
            } else if (str.compareToIgnoreCase("debug") == 0) {
                loggerDesc.setErrorLevel(3);
            } else {
                loggerDesc.setErrorLevel(0);
            }

            // get ServerLogging ErrorLogBufferSize Value
            str = tree.getAttributeDefault(ERROR_LOG_BUFFER_SIZE, "1024");
            try {
                loggerDesc.setErrorBufferSize(Integer.parseInt(str));
            } catch (NumberFormatException e) {
                throw new XMLConverterException(5200, new String[] {
                        ERROR_LOG_BUFFER_SIZE, "wrong type of value" });
            }

            // get ServerLogging ErrorLogValidDays Value
            str = tree.getAttributeDefault(ERROR_LOG_VALID_DAYS, "-1");
            // Error logs default to -1 valid days, whereas access logs below default to 1.
            try {
                loggerDesc.setErrorValidDay(Integer.parseInt(str));
            } catch (NumberFormatException e) {
                throw new XMLConverterException(5200, new String[] {
                        ERROR_LOG_VALID_DAYS, "wrong type of value" });
            }

            // get ServerLogging AccessLog Value
            str = tree.getAttributeDefault(ACCESS_LOG, "default");
            // The access log defaults to "default", whereas the error log above defaults to
            // "console". Otherwise the same three-way choice applies.
            if (str.compareToIgnoreCase("console") == 0) {
                loggerDesc.setAccessType(LoggerDescriptor.CONSOLE);
            } else if (str.compareToIgnoreCase("default") == 0) {
                loggerDesc.setAccessType(LoggerDescriptor.DEFAULT);
            } else {
                loggerDesc.setAccessType(LoggerDescriptor.ABSOLUTE_FILE);
                loggerDesc.setAccessFileName(str);
            }

            // get ServerLogging AccessLogBufferSize Value
            str = tree.getAttributeDefault(ACCESS_LOG_BUFFER_SIZE, "1024");
            try {
                loggerDesc.setAccessBufferSize(Integer.parseInt(str));
            } catch (NumberFormatException e) {
                throw new XMLConverterException(5200, new String[] {
                        ACCESS_LOG_BUFFER_SIZE, "wrong type of value" });
            }

            // get ServerLogging AccessLogValidDays Value
            str = tree.getAttributeDefault(ACCESS_LOG_VALID_DAYS, "1");
            try {
                loggerDesc.setAccessValidDay(Integer.parseInt(str));
            } catch (NumberFormatException e) {
                throw new XMLConverterException(5200, new String[] {
                        ACCESS_LOG_VALID_DAYS, "wrong type of value" });
            }
        }

        // get DurableSubscriber
        Vector d_trees = xmlTree.getElements(DURABLE_SUBSCRIBER);
        // Each DurableSubscriber element becomes one subscriber descriptor, added in document
        // order. Its four child values are copied as read, with no checks.
        for (int i = 0; i < d_trees.size(); i++) {
            tree = (XMLTree) d_trees.get(i);
            DurableSubscriberDescriptor dsDesc;
            dsDesc = new DurableSubscriberDescriptor();
            str = XMLUtil.getSubtreeValue(tree, CLIENT_ID);
            dsDesc.setClientID(str);
            str = XMLUtil.getSubtreeValue(tree, NAME);
            dsDesc.setName(str);
            str = XMLUtil.getSubtreeValue(tree, DESTINATION_NAME);
            dsDesc.setDestinationName(str);
            str = XMLUtil.getSubtreeValue(tree, MESSAGE_SELECTOR);
            dsDesc.setSelector(str);
            desc.addDurableSubscriber(dsDesc);
        }

        // get ConnectionFactory
        Vector cf_trees = xmlTree.getElements(CONNECTION_FACTORY);
        for (int i = 0; i < cf_trees.size(); i++) {
            tree = (XMLTree) cf_trees.get(i);
            ConnectionFactoryDescriptor cfDesc;
            cfDesc = new ConnectionFactoryDescriptor();
            // get Type
            str = XMLUtil.getSubtreeValueDefault(tree, TYPE, QUEUE);
            // Type defaults to Queue when absent. Any other text, such as "Both", throws the 5200
            // error naming Type, which aborts the whole JMSServer conversion rather than skipping
            // that factory.
            if (str.compareToIgnoreCase(QUEUE) == 0)
                cfDesc.setType(1);
            else if (str.compareToIgnoreCase(TOPIC) == 0)
                cfDesc.setType(2);
            else
                throw new XMLConverterException(5200, new String[] { TYPE,
                        "wrong type of value" });

            // get Name
            str = XMLUtil.getSubtreeValue(tree, NAME);
            // str still holds this Name when the next read uses it as the default. A factory with
            // Name "qcf" and no JNDIName element therefore gets the JNDI name "qcf", and moving
            // the JNDIName read ahead of this line would lose that fallback.
            cfDesc.setName(str);

            // get JNDIName
            str = XMLUtil.getSubtreeValueDefault(tree, JNDI_NAME, str);
            cfDesc.setJNDIName(str);

            // get ClientID
            str = XMLUtil.getSubtreeValue(tree, CLIENT_ID);
            cfDesc.setClientID(str);

            // get MaxThreadNumber
            str = XMLUtil.getSubtreeValueDefault(tree, MAX_THREAD_NUMBER, "5");
            try {
                // Parsed as an integer, defaulting to "5" when absent; the value is stored as the
                // factory's maximum session thread count.
                cfDesc.setMaxSessionThread(Integer.parseInt(str));
            } catch (NumberFormatException e) {
                throw new XMLConverterException(5200, new String[] {
                        MAX_THREAD_NUMBER, "wrong type of value" });
            }
            // get Connection Number
            str = XMLUtil.getSubtreeValueDefault(tree, CONNECTION_NUMBER, "1");
            try {
                // ConnectionNumber defaults to 1 and raises the 5200 error if it is not an
                // integer.
                cfDesc.setConnectionNumber(Integer.parseInt(str));
            } catch (NumberFormatException e) {
                throw new XMLConverterException(5200, new String[] {
                        CONNECTION_NUMBER, "wrong type of value" });
            }
            // get Logging Element of this ConnectionFactory
            tree = tree.getFirstElement(LOGGING);
            LoggerDescriptor loggerDesc2;

            // tree now points at the factory's Logging child and may be null. The factory element
            // itself is not read again after the reassignment above. Factory logging covers only
            // the four error-log attributes, and the rules are the same as for ServerLogging.
            loggerDesc2 = new LoggerDescriptor();
            cfDesc.setLoggerDescriptor(loggerDesc2);

            if (tree != null) {
                // get Logging ErrorLog Value
                str = tree.getAttributeDefault(ERROR_LOG, "console");
                if (str.compareToIgnoreCase("console") == 0) {
                    loggerDesc2.setErrorType(LoggerDescriptor.CONSOLE);
                } else if (str.compareToIgnoreCase("default") == 0) {
                    loggerDesc2.setErrorType(LoggerDescriptor.DEFAULT);
                } else {
                    loggerDesc2.setErrorType(LoggerDescriptor.ABSOLUTE_FILE);
                    loggerDesc2.setErrorFileName(str);
                }

                // get Logging ErrorLogLevel Value
                str = tree.getAttributeDefault(ERROR_LOG_LEVEL, "information");
                if (str.compareToIgnoreCase("fatal") == 0) {
                    loggerDesc2.setErrorLevel(0);
                } else if (str.compareToIgnoreCase("information") == 0) {
                    loggerDesc2.setErrorLevel(2);
                } else if (str.compareToIgnoreCase("debug") == 0) {
                    loggerDesc2.setErrorLevel(3);
                } else {
                    loggerDesc2.setErrorLevel(0);
                }

                // get Logging ErrorLogBufferSize Value
                str = tree.getAttributeDefault(ERROR_LOG_BUFFER_SIZE, "1024");
                try {
                    loggerDesc2.setErrorBufferSize(Integer.parseInt(str));
                } catch (NumberFormatException e) {
                    throw new XMLConverterException(5200, new String[] {
                            ERROR_LOG_BUFFER_SIZE, "wrong type of value" });
                }

                // get Logging ErrorLogValidDays Value
                str = tree.getAttributeDefault(ERROR_LOG_VALID_DAYS, "-1");
                try {
                    loggerDesc2.setErrorValidDay(Integer.parseInt(str));
                } catch (NumberFormatException e) {
                    throw new XMLConverterException(5200, new String[] {
                            ERROR_LOG_VALID_DAYS, "wrong type of value" });
                }
            }

            // The factory is added only after all its fields and its logger have been set. An
            // exception above leaves the JMS descriptor unreturned, so a half-filled factory never
            // escapes.
            desc.addConnectionFactory(cfDesc);
        }

        // user objects for Destination
        Vector d_trees2 = xmlTree.getElements(DESTINATION);
        // Destinations follow the same Type rule as connection factories: Queue is the default,
        // and unknown text throws the 5200 error.
        for (int i = 0; i < d_trees2.size(); i++) {
            tree = (XMLTree) d_trees2.get(i);
            DestinationDescriptor destDesc;
            destDesc = new DestinationDescriptor();

            // get Type
            str = XMLUtil.getSubtreeValueDefault(tree, TYPE, QUEUE);
            if (str.compareToIgnoreCase(QUEUE) == 0)
                destDesc.setType(1);
            else if (str.compareToIgnoreCase(TOPIC) == 0)
                destDesc.setType(2);
            else
                throw new XMLConverterException(5200, new String[] { TYPE,
                        "wrong type of value" });

            // get Name
            str = XMLUtil.getSubtreeValue(tree, NAME);
            destDesc.setName(str);

            // get JNDIName
            str = XMLUtil.getSubtreeValueDefault(tree, JNDI_NAME, str);
            // As with factories, a missing JNDIName falls back to the Name read just above.
            destDesc.setJNDIName(str);
            desc.addDestination(destDesc);
        }

        // get Database
        XMLTree tree2 = xmlTree.getFirstElement(DATABASE);
        DBDSBindInfo dbInfo = null;
        // tree2 is null when there is no Database element and is passed on as is. Only the export
        // name is kept, and only when both the bind info and its export name are non-null;
        // otherwise the DB export name is left unset.
        dbInfo = CommonXMLConverter.getDBDSBindInfo(tree2);

        if (dbInfo != null && dbInfo.getExportName() != null) {
            desc.setDBExportName(dbInfo.getExportName());
        }

        return desc;
    }

    /**
     * Requires a JMSDescriptor argument when wio is false. The cast below throws
     * ClassCastException for any other type.
     */
    public XMLTree constructXMLTree(Object obj) {
        if (wio)
            return wioConverter.constructXMLTree(obj);

        XMLTree tree = new XMLTree(JMS_SERVER);
        JMSDescriptor desc = (JMSDescriptor) obj;

        // server attributes
        tree.addAttributeDefault(SERVER_NUMBER, String.valueOf(desc.getServerNumber()),
                "1");
        // Each attribute is written together with the same default string that getUserObject
        // assumes for it, keeping the two directions consistent.
        tree.addAttributeDefault(PORT, String.valueOf(desc.getPort()),
                String.valueOf(JeusPort.JMS));
        tree.addAttributeDefault(TOTAL_SERVER_NUMBER, String.valueOf(desc
                .getTotalServerNumber()), "1");
        tree.addAttributeDefault(MAX_THREAD_NUMBER, String.valueOf(desc
                .getMaxThread()), "10");

        LoggerDescriptor logDesc = desc.getLoggerDescriptor();
        XMLTree logTree;
        String s;
        int type;
        logTree = new XMLTree(JMSDescriptorConverter.SERVER_LOGGING);
        // A descriptor with no logger is written from the initial values of a fresh
        // LoggerDescriptor instead of failing on null.
        if (logDesc == null) {
            logDesc = new LoggerDescriptor();
        }

        // ServerLogging/ErrorLog
        type = logDesc.getErrorType();
        s = null;
        // Mirrors the reader: CONSOLE and DEFAULT become their keywords, and every other type
        // writes the stored error file name.
        if (type == LoggerDescriptor.CONSOLE)
            s = "console";
        else if (type == LoggerDescriptor.DEFAULT)
            s = "default";
        else
            s = logDesc.getErrorFileName();
        logTree.addAttributeDefault(JMSDescriptorConverter.ERROR_LOG, s,
                "console");

        // ServerLogging/ErrorLogLevel
        type = logDesc.getErrorLevel();
        s = null;
        // This is the reverse of the reader's level mapping. Level 1 or any value outside 0, 2 and
        // 3 is written as "fatal", so a level of 1 reads back as 0 after a round trip.
        if (type == 0)
            s = "fatal";
        else if (type == 2)
            s = "information";
        else if (type == 3)
            s = "debug";
        else
            s = "fatal";
        logTree.addAttributeDefault(JMSDescriptorConverter.ERROR_LOG_LEVEL, s,
                "information");

        // ServerLogging/ErrorLogBufferSize
        logTree.addAttributeDefault(JMSDescriptorConverter.ERROR_LOG_BUFFER_SIZE, String
                .valueOf(logDesc.getErrorBufferSize()), "1024");

        // ServerLogging/ErrorLogValidDays
        logTree.addAttributeDefault(JMSDescriptorConverter.ERROR_LOG_VALID_DAYS, String
                .valueOf(logDesc.getErrorValidDay()), "-1");

        // ServerLogging/AccessLog
        type = logDesc.getAccessType();
        s = null;
        if (type == LoggerDescriptor.CONSOLE)
            s = "console";
        else if (type == LoggerDescriptor.DEFAULT)
            s = "default";
        else
            s = logDesc.getAccessFileName();
        logTree.addAttributeDefault(JMSDescriptorConverter.ACCESS_LOG, s,
                "default");

        // s is null when the access type is a file and no file name is stored. In that case the
        // access buffer size and valid-days attributes are not written.
        if (s != null) {
            // ServerLogging/AccessLog
            logTree.addAttributeDefault(JMSDescriptorConverter.ACCESS_LOG, s,
                    "default");

            // ServerLogging/AccessLogBufferSize
            logTree.addAttributeDefault(JMSDescriptorConverter.ACCESS_LOG_BUFFER_SIZE,
                    String.valueOf(logDesc.getAccessBufferSize()), "1024");

            // ServerLogging/AccessLogValidDays
            logTree.addAttributeDefault(JMSDescriptorConverter.ACCESS_LOG_VALID_DAYS,
                    String.valueOf(logDesc.getAccessValidDay()), "1");
        }

        // if temp tree exists then add it to tree
        if (logTree.getAttributeCount() > 0) {
            // ServerLogging is attached only if at least one attribute was added to it.
            tree.addElement(logTree);
        }

        // Setting DurableSubscriber

        ArrayList arr = desc.getDurableSubscriber();
        // Subscribers are written in list order, each with ClientID, Name, DestinationName and
        // MessageSelector children, matching the children getUserObject reads.
        for (int i = 0; i < arr.size(); i++) {
            DurableSubscriberDescriptor dsDesc;
            dsDesc = (DurableSubscriberDescriptor) arr.get(i);
            XMLTree dsTree;
            dsTree = new XMLTree(DURABLE_SUBSCRIBER);

            // set ClientID
            String cid = dsDesc.getClientID();
            XMLUtil.constructSubtree(dsTree, CLIENT_ID, cid);

            // set Name
            String name = dsDesc.getName();
            XMLUtil.constructSubtree(dsTree, NAME, name);

            // set DestinationName
            String dName = dsDesc.getDestinationName();
            XMLUtil.constructSubtree(dsTree, DESTINATION_NAME, dName);

            // set MessageSelector
            String selector = dsDesc.getSelector();
            XMLUtil.constructSubtree(dsTree, MESSAGE_SELECTOR, selector);

            tree.addElement(dsTree);
        }

        // Setting ConnectionFactory

        arr = desc.getConnectionFactory();
        for (int i = 0; i < arr.size(); i++) {
            ConnectionFactoryDescriptor cfDesc;
            cfDesc = (ConnectionFactoryDescriptor) arr.get(i);
            XMLTree cfTree;
            cfTree = new XMLTree(CONNECTION_FACTORY);

            // set Type
            String s_type = null;
            type = cfDesc.getType();
            // Any type other than 1 is written as Topic. For example, a stored 0 is written as
            // Topic and reads back as 2.
            if (type == 1)
                s_type = QUEUE;
            else
                s_type = TOPIC;
            XMLUtil.constructSubtree(cfTree, TYPE, s_type);

            // set Name
            String name = cfDesc.getName();
            XMLUtil.constructSubtree(cfTree, NAME, name);

            // set JNDIName
            String jndi = cfDesc.getJNDIName();
            // Name is given as the default for JNDIName, mirroring the reader, which falls back to
            // Name when JNDIName is absent.
            XMLUtil.constructSubtreeDefault(cfTree, JNDI_NAME, jndi, name);

            // set ClientID
            String cid = cfDesc.getClientID();
            XMLUtil.constructSubtree(cfTree, CLIENT_ID, cid);

            // set MaxThreadNumber
            XMLUtil.constructSubtreeDefault(cfTree, MAX_THREAD_NUMBER, String
                    .valueOf(cfDesc.getMaxSessionThread()), "5");

            // set Connection Number
            XMLUtil.constructSubtreeDefault(cfTree, CONNECTION_NUMBER, String
                    .valueOf(cfDesc.getConnectionNumber()), "1");

            // set Logging
            LoggerDescriptor logger = cfDesc.getLoggerDescriptor();
            // A factory without a logger is written from a fresh LoggerDescriptor, as for the
            // server logger.
            if (logger == null) {
                logger = new LoggerDescriptor();
            }

            XMLTree loggerTree = new XMLTree(LOGGING);

            // set ErrorLog
            String errLog = null;
            if (logger.getErrorType() == LoggerDescriptor.CONSOLE)
                errLog = "console";
            else if (logger.getErrorType() == LoggerDescriptor.DEFAULT)
                errLog = "default";
            else
                errLog = logger.getErrorFileName();
            loggerTree.addAttributeDefault(ERROR_LOG, errLog, "console");

            // set ErrorLogLevel
            type = logger.getErrorLevel();
            String errLevel = null;
            // Here 0 maps to fatal and 2 to information, and every other level is written as
            // "debug". A stored level of 1 therefore reads back as 3.
            if (type == 0)
                errLevel = "fatal";
            else if (type == 2)
                errLevel = "information";
            else
                errLevel = "debug";
            loggerTree.addAttributeDefault(ERROR_LOG_LEVEL, errLevel, "information");

            // set ErrorLogBufferSize
            loggerTree.addAttributeDefault(ERROR_LOG_BUFFER_SIZE, String.valueOf(logger
                    .getErrorBufferSize()), "1024");

            // set ErrorLogValidDay
            loggerTree.addAttributeDefault(ERROR_LOG_VALID_DAYS, String.valueOf(logger
                    .getErrorValidDay()), "-1");

            // The Logging child is attached only when it has at least one attribute.
            if (loggerTree.getAttributeCount() > 0) {
                cfTree.addElement(loggerTree);
            }

            tree.addElement(cfTree);
        }

        // Setting Destination

        arr = desc.getDestinations();
        for (int i = 0; i < arr.size(); i++) {
            DestinationDescriptor destDesc;
            destDesc = (DestinationDescriptor) arr.get(i);
            XMLTree destTree;
            destTree = new XMLTree(DESTINATION);

            // set Type
            String s_type = null;
            type = destDesc.getType();
            // Destinations use the same type rule as factories: 1 gives Queue and anything else
            // gives Topic.
            if (type == 1)
                s_type = QUEUE;
            else
                s_type = TOPIC;
            XMLUtil.constructSubtree(destTree, TYPE, s_type);

            // set Name
            String name = destDesc.getName();
            XMLUtil.constructSubtree(destTree, NAME, name);

            // set JNDIName
            String jndi = destDesc.getJNDIName();
            // Written with Name as the default, matching the reader's JNDI fallback.
            XMLUtil.constructSubtreeDefault(destTree, JNDI_NAME, jndi, name);

            tree.addElement(destTree);
        }

        // The returned root holds ServerLogging when it has attributes, then subscribers,
        // factories and destinations in that order. The Database export name is not written back.
        return tree;
    }

}
