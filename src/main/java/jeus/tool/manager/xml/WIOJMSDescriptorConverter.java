/*
 * Converts between the JMS server XML element tree and a JMSDescriptor. getUserObject reads the
 * tree into a new descriptor by calling the fill methods in turn, and constructXMLTree writes a
 * descriptor back out through the construct methods. Every element name lives in the shared string
 * constants, so the reader and the writer use the same names. Most fields have a fallback value,
 * and the writer passes the same value as its default that the reader falls back to, so the two
 * directions stay matched. Bad numbers or unknown keywords mostly raise XMLConverterException with
 * code 5200, but some storage and destination values are quietly ignored.
 */
package jeus.tool.manager.xml;

import java.util.ArrayList;
import java.util.Vector;

import jeus.descriptor.jms.ConnectionFactoryDescriptor;
import jeus.descriptor.jms.DestinationDescriptor;
import jeus.descriptor.jms.DurableSubscriberDescriptor;
import jeus.descriptor.jms.FileStorageDescriptor;
import jeus.descriptor.jms.JMSDescriptor;
import jeus.descriptor.jms.LoggerDescriptor;
import jeus.descriptor.jms.ServerInfoDescriptor;
import jeus.jms.server.config.ConnectionFactoryUtil;
import jeus.tool.common.xml.XMLConverter;
import jeus.tool.common.xml.XMLConverterException;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.manager.WIOParameters;
import jeus.util.JeusPort;

public class WIOJMSDescriptorConverter extends XMLConverter {
    /**
     * Element names used both when reading and when writing, so a renamed element must change only
     * here.
     */
    public static final String JMS_SERVER = "jms-server";
    public static final String PORT = "port";
    public static final String SERVER_NUMBER = "server-number";
    public static final String TOTAL_SERVER_NUMBER = "total-server-number";
    public static final String MAX_THREAD_NUMBER = "max-thread-number";

    public static final String DURABLE_SUBSCRIBER = "durable-subscriber";
    public static final String CLIENT_ID = "client-id";
    public static final String DESTINATION_NAME = "destination-name";
    public static final String MESSAGE_SELECTOR = "message-selector";

    public static final String CONNECTION_FACTORY = "connection-factory";
    public static final String TYPE = "type";
    public static final String NAME = "name";
    public static final String JNDI_NAME = "export-name";
    public static final String CONNECTION_NUMBER = "connection-number";
    public static final String DESTINATION = "destination";
    public static final String ERROR_LOG = "error-log";
    public static final String LEVEL = "level";
    public static final String BUFFER_SIZE = "buffer-size";
    public static final String VALID_DAY = "valid-day";
    public static final String ACCESS_LOG = "access-log";
    public static final String TARGET = "target";
    public static final String QUEUE = "queue";
    public static final String TOPIC = "topic";

    public static final String STORAGE = "storage";
    public static final String DATA_SOURCE = "data-source-name";
    public static final String FILE_STORAGE = "file-storage";
    public static final String PATH = "path";
    public static final String FILE_UNIT= "file-unit";
    public static final String FILE_TYPE= "file-type";
    public static final String FILE_COUNT= "file-count";
    public static final String INIT_CAPACITY= "init-capacity";
    public static final String MIN_HOLE_NUMBER= "min-hole-number";
    public static final String PACKING_RATE= "packing-rate";
    /**
     * Type codes stored in destination and connection factory descriptors when the type text is
     * queue (1) or topic (2); the destination writer turns any code other than 1 back into topic.
     */
    public static final int QUEUE_INDEX = 1;
    public static final int TOPIC_INDEX = 2;

    public static final String STD_OUT = "stdout";
    public static final String FILE = "file";
    public static final String FILE_NAME = "file-name";
    public static final String DEFAULT = "default";

    // jeus-jms.xml for jms server cluster
    public static final String SERVER_CLUSTER = "jms-server-cluster";
    public static final String LOAD_BALANCE_MODE = "load-balance-mode";
    public static final String JMS_SERVER_INFO = "jms-server-info";
    public static final String IP_ADDRESS = "ip-address";
    public static final String DATA_PROVIDING = "is-data-providing";
    public static final String WEIGHT = "weight";
    public static final String MAX_BYTES = "max-bytes";

    /**
     * The same index 3 is passed to WIOParameters by getSystemID and getPublicID, so changing it
     * here alone would leave the type out of step with the document identifiers.
     */
    public int getType() {
        return 3;
    }

    public String getSystemID() {
        return WIOParameters.getSystemID(3);
    }

    public String getPublicID() {
        return WIOParameters.getPublicID(3);
    }

    /**
     * Builds a fresh JMSDescriptor from a jms-server root. A missing scalar takes the literal
     * fallback passed in. A non-numeric scalar stops the whole conversion with error 5200, naming
     * the element at fault.
     */
    @Override
    public Object getUserObject(XMLTree xmlTree) throws XMLConverterException {
        // A root with any other name gives null rather than an exception, so callers must check
        // for null.
        if (!xmlTree.getName().equals(JMS_SERVER)) {
            return null;
        }

        JMSDescriptor descriptor = new JMSDescriptor();

        // Four scalars are read here: server-number falls back to "1", port to JeusPort.JMS,
        // total-server-number to "1" and max-thread-number to "10". For example,
        // <server-number>two</server-number> makes parseInt fail and raises error 5200 naming
        // server-number.
        String serverNumber = XMLUtil.getSubtreeValueDefault(xmlTree, SERVER_NUMBER, "1");
        try {
            descriptor.setServerNumber(Integer.parseInt(serverNumber));
        } catch (NumberFormatException ex) {
            throw new XMLConverterException(5200,
                    new String[]{SERVER_NUMBER, "wrong type of value"});
        }

        String configPortNumber = XMLUtil.getSubtreeValueDefault(xmlTree, PORT, String.valueOf(JeusPort.JMS));
        try {
            descriptor.setPort(Integer.parseInt(configPortNumber));
        } catch (NumberFormatException ex) {
            throw new XMLConverterException(5200,
                    new String[]{PORT, "wrong type of value"});
        }

        String totalServerNumber = XMLUtil.getSubtreeValueDefault(xmlTree, TOTAL_SERVER_NUMBER, "1");
        try {
            descriptor.setTotalServerNumber(Integer.parseInt(totalServerNumber));
        } catch (NumberFormatException ex) {
            throw new XMLConverterException(5200,
                    new String[]{TOTAL_SERVER_NUMBER, "wrong type of value"});
        }

        String maxThread = XMLUtil.getSubtreeValueDefault(xmlTree, MAX_THREAD_NUMBER, "10");
        try {
            descriptor.setMaxThread(Integer.parseInt(maxThread));
        } catch (NumberFormatException ex) {
            throw new XMLConverterException(5200,
                    new String[]{MAX_THREAD_NUMBER, "wrong type of value"});
        }

        XMLTree errorLogTree = xmlTree.getFirstElement(ERROR_LOG);
        // The logger descriptor is attached even when there is no error-log element, so the
        // access-log step and constructXMLTree always find one. Both logs fill this one shared
        // object.
        LoggerDescriptor logDesc = new LoggerDescriptor();
        descriptor.setLoggerDescriptor(logDesc);
        if (errorLogTree != null) {
            fillErrorLog(errorLogTree, logDesc);
        }

        // access-log is read on its own, so it can be present with or without error-log; each one
        // sets only its own error or access fields.
        XMLTree accessLogTree = xmlTree.getFirstElement(ACCESS_LOG);
        if (accessLogTree != null) {
            fillAccessLog(accessLogTree, logDesc);
        }

        // Each fill step reads its own child elements and adds to the descriptor. If one step
        // throws, the descriptor built so far is dropped along with the call.
        fillConnectionFactory(xmlTree, descriptor);
        fillDestination(xmlTree, descriptor);
        fillDurableSubscriber(xmlTree, descriptor);
        fillServerCluster(xmlTree, descriptor);
        fillStorage(xmlTree, descriptor);

        return descriptor;
    }

    public void constructServerClusterTree(XMLTree xmlTree, JMSDescriptor descriptor) {
        // The cluster element is written only when there is at least one server info entry. A null
        // or empty list leaves the tree unchanged.
        ArrayList serverInfoList = descriptor.getServerInfo();
        if (serverInfoList == null || serverInfoList.size() == 0)
            return;

        XMLTree clusterTree = new XMLTree(SERVER_CLUSTER);

        // backup-random is the default and is left out
        int balanceMode = descriptor.getLoadBalance();
        // Turns the balance code back into the keyword fillServerCluster accepts. Any other code,
        // including backup-random, writes no load-balance-mode, and the reader then falls back to
        // backup-random.
        if (balanceMode == JMSDescriptor.LOADBALANCE_WEIGHTED)
            XMLUtil.constructSubtree(clusterTree, LOAD_BALANCE_MODE, "weighted");
        else if (balanceMode == JMSDescriptor.LOADBALANCE_RANDOM)
            XMLUtil.constructSubtree(clusterTree, LOAD_BALANCE_MODE, "random");
        else if (balanceMode == JMSDescriptor.LOADBALANCE_BACKUP_WEIGHTED)
            XMLUtil.constructSubtree(clusterTree, LOAD_BALANCE_MODE, "backup-weighted");

        // One jms-server-info element is written per list entry, in list order. The cast assumes
        // the list holds only ServerInfoDescriptor objects.
        for (int i = 0; i < serverInfoList.size(); i++) {
            ServerInfoDescriptor svInfo = (ServerInfoDescriptor) serverInfoList.get(i);
            XMLTree svInfoTree = new XMLTree(JMS_SERVER_INFO);

            XMLUtil.constructSubtree(svInfoTree, IP_ADDRESS, svInfo.getIpAddress());
            XMLUtil.constructSubtree(svInfoTree, PORT, String.valueOf(svInfo.getPort()));
            // The fallbacks "false" and "1" match the ones fillServerCluster reads with.
            XMLUtil.constructSubtreeDefault(svInfoTree, DATA_PROVIDING, String.valueOf(svInfo.getIsDataProviding()), "false");
            XMLUtil.constructSubtreeDefault(svInfoTree, WEIGHT, String.valueOf(svInfo.getWeight()), "1");
            clusterTree.addElement(svInfoTree);
        }

        xmlTree.addElement(clusterTree);
    }

    private void fillStorage(XMLTree xmlTree, JMSDescriptor descriptor) throws XMLConverterException {
        // Without a storage element, none of the storage fields are touched and the descriptor
        // keeps its own values.
        XMLTree stTree = xmlTree.getFirstElement(STORAGE);
        if (stTree == null)
            return;

        // a data source takes precedence over file storage
        String datasource = XMLUtil.getSubtreeValue(stTree, DATA_SOURCE);
        // When data-source-name is present, the early return skips file-storage completely, so the
        // storage path and file units stay unset even if they appear in the XML.
        if (datasource != null) {
            descriptor.setDBExportName(datasource);
            return;
        }

        // if there is no DATA_SOURCE, then start to find FILESTORAGE
        XMLTree fsTree = stTree.getFirstElement(FILE_STORAGE);
        if (fsTree == null) {
            return;
        }
        // The path is copied as found, with no check for a blank value.
        descriptor.setStoragePath(XMLUtil.getSubtreeValue(fsTree, PATH));

        // Each file-unit becomes one FileStorageDescriptor. Units whose file-type is missing or
        // not recognised add nothing, and no error is raised.
        Vector fileUnits = fsTree.getElements(FILE_UNIT);
        ArrayList fuList = new ArrayList();
        for (int k = 0; k < fileUnits.size(); k++) {
            XMLTree fileUnitTree = (XMLTree) fileUnits.get(k);

            // Matching ignores case, so "message", "Message" and "MESSAGE" all give type code 1;
            // Consumer gives 2 and Deliver gives 3.
            String fuType = XMLUtil.getSubtreeValue(fileUnitTree, FILE_TYPE);
            if (fuType != null) {
                FileStorageDescriptor fsDesc = null;
                if (fuType.equalsIgnoreCase("Message")) {
                    fsDesc = new FileStorageDescriptor(1);

                } else if (fuType.equalsIgnoreCase("Consumer")) {
                    fsDesc = new FileStorageDescriptor(2);

                } else if (fuType.equalsIgnoreCase("Deliver")) {
                    fsDesc = new FileStorageDescriptor(3);
                }
                if (fsDesc != null) {
                    // The fallback is the count the new FileStorageDescriptor already holds. A
                    // missing or unparsable file-count therefore leaves the constructor's value in
                    // place.
                    String fs = XMLUtil.getSubtreeValueDefault(fileUnitTree, FILE_COUNT,
                            String.valueOf(fsDesc.getFilesCount()));
                    try {
                        int fc = Integer.parseInt(fs);
                        fsDesc.setFilesCount(fc);
                    } catch (Exception ne) {
                    }
                    // The fallbacks are 1000 for init capacity, 700 for min hole number and 0.7
                    // for packing rate. A value that fails to parse is swallowed and its setter is
                    // skipped, so the descriptor keeps whatever its constructor set.
                    String fics = XMLUtil.getSubtreeValueDefault(fileUnitTree, INIT_CAPACITY,
                            String.valueOf(1000));
                    try {
                        int fn = Integer.parseInt(fics);
                        fsDesc.setFilesInitCap(fn);
                    } catch (Exception ne) {
                    }

                    String mh = XMLUtil.getSubtreeValueDefault(fileUnitTree, MIN_HOLE_NUMBER,
                            String.valueOf(700));
                    try {
                        int mhn = Integer.parseInt(mh);
                        fsDesc.setFilesMinHoleNumber(mhn);
                    } catch (Exception ne) {
                    }
                    String pr = XMLUtil.getSubtreeValueDefault(fileUnitTree, PACKING_RATE,
                            String.valueOf(0.7f));
                    try {
                        float prf = Float.parseFloat(pr);
                        fsDesc.setFilesPackingRate(prf);
                    } catch (Exception ne) {
                    }
                    fuList.add(fsDesc);
                }
            }
        }
        // The list is set whenever file-storage exists, even if it is empty because no unit
        // matched.
        descriptor.setFileStorageDescriptor(fuList);
    }

    public void fillServerCluster(XMLTree xmlTree, JMSDescriptor descriptor) throws XMLConverterException {
        // The cluster element is optional; without it, load balance and server info stay as the
        // descriptor already holds them.
        XMLTree clusterTree = xmlTree.getFirstElement(SERVER_CLUSTER);
        if (clusterTree == null) {
            return;
        }

        // A missing mode falls back to backup-random. Matching ignores case, so "Weighted" selects
        // LOADBALANCE_WEIGHTED, while an unknown word such as "round-robin" raises error 5200.
        String loadBalanceValue = XMLUtil.getSubtreeValueDefault(clusterTree, LOAD_BALANCE_MODE, "backup-random");
        if (loadBalanceValue != null) {

            if (loadBalanceValue.equalsIgnoreCase("random")) {
                descriptor.setLoadBalance(JMSDescriptor.LOADBALANCE_RANDOM);

            } else if (loadBalanceValue.equalsIgnoreCase("weighted")) {
                descriptor.setLoadBalance(JMSDescriptor.LOADBALANCE_WEIGHTED);

            } else if (loadBalanceValue.equalsIgnoreCase("backup-random")) {
                descriptor.setLoadBalance(JMSDescriptor.LOADBALANCE_BACKUP_RANDOM);

            } else if (loadBalanceValue.equalsIgnoreCase("backup-weighted")) {
                descriptor.setLoadBalance(JMSDescriptor.LOADBALANCE_BACKUP_WEIGHTED);
            } else
                throw new XMLConverterException(5200,
                        new String[]{LOAD_BALANCE_MODE, "wrong type of value"});
        }

        // Every jms-server-info needs an ip-address and a numeric port. The weight falls back to 1
        // and is-data-providing falls back to false.
        Vector serverInfoTrees = clusterTree.getElements(JMS_SERVER_INFO);
        ArrayList serverInfoList = new ArrayList();

        for (int i = 0; i < serverInfoTrees.size(); i++) {
            XMLTree svInfoTree = (XMLTree) serverInfoTrees.get(i);
            ServerInfoDescriptor svDesc = new ServerInfoDescriptor();

            String ipaddr = XMLUtil.getSubtreeValue(svInfoTree, IP_ADDRESS);
            // An address made only of spaces counts as missing and raises error 5200, but the
            // untrimmed text is what gets stored.
            if (ipaddr == null || ipaddr.trim().equals("")) {
                throw new XMLConverterException(5200,
                        new String[]{IP_ADDRESS, "setting required"});
            }
            svDesc.setIpAddress(ipaddr);

            // The port has no fallback. Any parse failure, including one on a null value, raises
            // error 5200 for port.
            String portString = XMLUtil.getSubtreeValue(svInfoTree, PORT);
            int portVal = 0;
            try {
                portVal = Integer.parseInt(portString);
            } catch (Exception e1) {
                throw new XMLConverterException(5200,
                        new String[]{PORT, "wrong type of value"});
            }
            svDesc.setPort(portVal);

            String isDataProviding = XMLUtil.getSubtreeValueDefault(svInfoTree, DATA_PROVIDING, "false");
            boolean isDataProvide = false;
            try {
                // Boolean.valueOf gives true only for "true" in any letter case. Any other text,
                // such as "yes", gives false instead of raising an error.
                isDataProvide = Boolean.valueOf(isDataProviding).booleanValue();
            } catch (Exception e) {
                // do not set     
            }
            svDesc.setIsDataProviding(isDataProvide);

            String weightString = XMLUtil.getSubtreeValueDefault(svInfoTree, WEIGHT, "1");
            int weightVal = 0;
            try {
                weightVal = Integer.parseInt(weightString);
            } catch (Exception e1) {
                throw new XMLConverterException(5200,
                        new String[]{WEIGHT, "wrong type of value"});
            }
            svDesc.setWeight(weightVal);
            serverInfoList.add(svDesc);
        }
        // Replaces the server info list with the entries read here, in document order.
        descriptor.setServerInfo(serverInfoList);
    }

    public void fillDestination(XMLTree xmlTree, JMSDescriptor descriptor) throws XMLConverterException {
        // Each destination element becomes one DestinationDescriptor, appended to the descriptor
        // in document order.
        Vector destinationTrees = xmlTree.getElements(DESTINATION);

        for (int i = 0; i < destinationTrees.size(); i++) {
            XMLTree destinationTree = (XMLTree) destinationTrees.get(i);
            DestinationDescriptor destDesc = new DestinationDescriptor();

            // A missing type means queue. Queue and topic match ignoring case, and any other text
            // raises error 5200.
            String type = XMLUtil.getSubtreeValueDefault(destinationTree, TYPE, QUEUE);
            if (type.compareToIgnoreCase(QUEUE) == 0) {
                destDesc.setType(QUEUE_INDEX);

            } else if (type.compareToIgnoreCase(TOPIC) == 0) {
                destDesc.setType(TOPIC_INDEX);

            } else
                throw new XMLConverterException(5200,
                        new String[]{TYPE, "wrong type of value"});

            String name = XMLUtil.getSubtreeValue(destinationTree, NAME);
            destDesc.setName(name);

            // export-name falls back to the name, so <name>Q1</name> with no export-name gives the
            // JNDI name Q1.
            String jndiName = XMLUtil.getSubtreeValueDefault(destinationTree, JNDI_NAME, name);
            destDesc.setJNDIName(jndiName);

            // A missing max-bytes gives -1. Unlike other numbers in this file, a non-numeric value
            // raises no error here: the exception is swallowed and -1 is stored.
            String maxBytes = XMLUtil.getSubtreeValueDefault(destinationTree, MAX_BYTES,  "-1");
            int maxByteValue = -1;
            try {
                maxByteValue = Integer.parseInt(maxBytes);
            } catch (Exception e) { }
            destDesc.setMaxBytes(maxByteValue);

            descriptor.addDestination(destDesc);
        }
    }

    public void fillDurableSubscriber(XMLTree xmlTree, JMSDescriptor descriptor) {
        // Durable subscriber values are copied as found, with no defaults, checks or errors, which
        // is why this method declares no exception.
        Vector durableSubscriberTrees = xmlTree.getElements(DURABLE_SUBSCRIBER);

        for (int i = 0; i < durableSubscriberTrees.size(); i++) {
            XMLTree durableSubscriberTree = (XMLTree) durableSubscriberTrees.get(i);
            DurableSubscriberDescriptor dsDesc = new DurableSubscriberDescriptor();

            dsDesc.setClientID(XMLUtil.getSubtreeValue(durableSubscriberTree, CLIENT_ID));
            dsDesc.setName(XMLUtil.getSubtreeValue(durableSubscriberTree, NAME));
            dsDesc.setDestinationName(XMLUtil.getSubtreeValue(durableSubscriberTree, DESTINATION_NAME));
            dsDesc.setSelector(XMLUtil.getSubtreeValue(durableSubscriberTree, MESSAGE_SELECTOR));
            descriptor.addDurableSubscriber(dsDesc);
        }
    }

    public void fillConnectionFactory(XMLTree xmlTree, JMSDescriptor descriptor) throws XMLConverterException {
        // Each connection-factory element becomes one ConnectionFactoryDescriptor, added in
        // document order.
        Vector connectionFactoryTrees = xmlTree.getElements(CONNECTION_FACTORY);

        for (int i = 0; i < connectionFactoryTrees.size(); i++) {
            XMLTree connectionFactoryTree = (XMLTree) connectionFactoryTrees.get(i);
            ConnectionFactoryDescriptor cfDesc = new ConnectionFactoryDescriptor();

            // queue and topic map to the local codes 1 and 2. Any other text goes to
            // ConnectionFactoryUtil.getType, and its JMSException becomes error 5200 for type.
            String type = XMLUtil.getSubtreeValueDefault(connectionFactoryTree, TYPE, QUEUE);
            if (type.compareToIgnoreCase(QUEUE) == 0) {
                cfDesc.setType(QUEUE_INDEX);

            } else if (type.compareToIgnoreCase(TOPIC) == 0) {
                cfDesc.setType(TOPIC_INDEX);

            } else
                try {
                    // the engine's other factory types (nonxa, xa, xaqueue, xatopic)
                    cfDesc.setType(ConnectionFactoryUtil.getType(type));
                } catch (javax.jms.JMSException ex) {
                    throw new XMLConverterException(5200,
                            new String[]{TYPE, "wrong type of value"});
                }

            String name = XMLUtil.getSubtreeValue(connectionFactoryTree, NAME);
            cfDesc.setName(name);

            // As with destinations, the export name falls back to the factory's name.
            String jndiName = XMLUtil.getSubtreeValueDefault(connectionFactoryTree, JNDI_NAME, name);
            cfDesc.setJNDIName(jndiName);

            cfDesc.setClientID(XMLUtil.getSubtreeValue(connectionFactoryTree, CLIENT_ID));

            // max-thread-number falls back to 5 and connection-number falls back to 1. Either one
            // raises error 5200 if it is not an integer.
            String maxThreadNumber = XMLUtil.getSubtreeValueDefault(connectionFactoryTree, MAX_THREAD_NUMBER, "5");
            try {
                cfDesc.setMaxSessionThread(Integer.parseInt(maxThreadNumber));
            } catch (NumberFormatException ex) {
                throw new XMLConverterException(5200,
                        new String[]{MAX_THREAD_NUMBER, "wrong type of value"});
            }

            String connectionNumber = XMLUtil.getSubtreeValueDefault(connectionFactoryTree, CONNECTION_NUMBER, "1");
            try {
                cfDesc.setConnectionNumber(Integer.parseInt(connectionNumber));
            } catch (NumberFormatException ex) {
                throw new XMLConverterException(5200,
                        new String[]{CONNECTION_NUMBER, "wrong type of value"});
            }

            // Each factory gets its own LoggerDescriptor. Only its error-log element is read, so
            // an access-log inside a factory is ignored.
            XMLTree errLogTree = connectionFactoryTree.getFirstElement(ERROR_LOG);
            LoggerDescriptor logDesc = new LoggerDescriptor();
            cfDesc.setLoggerDescriptor(logDesc);
            if (errLogTree != null)
                fillErrorLog(errLogTree, logDesc);

            descriptor.addConnectionFactory(cfDesc);
        }
    }

    public void fillErrorLog(XMLTree errorLogTree, LoggerDescriptor logDesc) throws XMLConverterException {
        // The target falls back to stdout, and console is also accepted. Any other target with a
        // non-blank file-name becomes ABSOLUTE_FILE. Otherwise it is DEFAULT: for example, target
        // file with no file-name gives DEFAULT.
        String target = XMLUtil.getSubtreeValueDefault(errorLogTree, TARGET, STD_OUT);
        String fileName = XMLUtil.getSubtreeValue(errorLogTree, FILE_NAME);
        // 1: standard output, 2: default file, 3: named file
        if (target.equalsIgnoreCase(STD_OUT) || target.equalsIgnoreCase("console"))
            logDesc.setErrorType(LoggerDescriptor.CONSOLE);
        else if (fileName != null && !fileName.trim().equals("")) {
            logDesc.setErrorFileName(fileName);
            logDesc.setErrorType(LoggerDescriptor.ABSOLUTE_FILE);

        } else
            logDesc.setErrorType(LoggerDescriptor.DEFAULT);

        // The buffer size falls back to 4096 and valid-day falls back to -1. A non-numeric value
        // raises error 5200 naming the element.
        String bufferSize = XMLUtil.getSubtreeValueDefault(errorLogTree, BUFFER_SIZE, "4096");
        try {
            logDesc.setErrorBufferSize(Integer.parseInt(bufferSize));
        } catch (NumberFormatException ex) {
            throw new XMLConverterException(5200,
                    new String[]{BUFFER_SIZE, "wrong type of value"});
        }

        String errValidDays = XMLUtil.getSubtreeValueDefault(errorLogTree, VALID_DAY, "-1");
        try {
            logDesc.setErrorValidDay(Integer.parseInt(errValidDays));
        } catch (NumberFormatException ex) {
            throw new XMLConverterException(5200,
                    new String[]{VALID_DAY, "wrong type of value"});
        }

        // Levels match ignoring case, and these separate tests can each match only one word. An
        // unknown word such as "warn" calls no setter and leaves the descriptor's existing level.
        String level = XMLUtil.getSubtreeValueDefault(errorLogTree, LEVEL, "fatal");
        if (level.equalsIgnoreCase("fatal"))
            logDesc.setErrorLevel(0);
        if (level.equalsIgnoreCase("notice"))
            logDesc.setErrorLevel(1);
        if (level.equalsIgnoreCase("information"))
            logDesc.setErrorLevel(2);
        if (level.equalsIgnoreCase("debug"))
            logDesc.setErrorLevel(3);

    }

    public void fillAccessLog(XMLTree accessLogTree, LoggerDescriptor logDesc) throws XMLConverterException {
        // Unlike the error log, a missing access-log target falls back to file rather than stdout.
        // The remaining branches match fillErrorLog.
        String target = XMLUtil.getSubtreeValueDefault(accessLogTree, TARGET, FILE);
        String fileName = XMLUtil.getSubtreeValue(accessLogTree, FILE_NAME);
        if (target.equalsIgnoreCase(STD_OUT) || target.equalsIgnoreCase("console")) {
            logDesc.setAccessType(LoggerDescriptor.CONSOLE);
        } else if (fileName != null && !fileName.trim().equals("")) {
            logDesc.setAccessType(LoggerDescriptor.ABSOLUTE_FILE);
            logDesc.setAccessFileName(fileName);
        } else
            logDesc.setAccessType(LoggerDescriptor.DEFAULT);

        // The same fallbacks as the error log apply here: 4096 for the buffer size and -1 for
        // valid-day.
        String accessBufferSize = XMLUtil.getSubtreeValueDefault(accessLogTree, BUFFER_SIZE, "4096");
        try {
            logDesc.setAccessBufferSize(Integer.parseInt(accessBufferSize));
        } catch (NumberFormatException ex) {
            throw new XMLConverterException(5200,
                    new String[]{BUFFER_SIZE, "wrong type of value"});
        }

        String accessValidDays = XMLUtil.getSubtreeValueDefault(accessLogTree, VALID_DAY, "-1");
        try {
            logDesc.setAccessValidDay(Integer.parseInt(accessValidDays));
        } catch (NumberFormatException ex) {
            throw new XMLConverterException(5200,
                    new String[]{VALID_DAY, "wrong type of value"});
        }
    }

    public void constructErrorLogTree(XMLTree xmlTree, LoggerDescriptor logDesc) {
        // Turns the stored error type back into a target word. An unrecognised type leaves the
        // target null, and file-name is kept only for ABSOLUTE_FILE.
        int error_type = logDesc.getErrorType();
        String errorLog = null;
        String fileName = null;
        if (error_type == LoggerDescriptor.CONSOLE)
            errorLog = STD_OUT;
        else if (error_type == LoggerDescriptor.DEFAULT) {
            errorLog = FILE;
        } else if (error_type == LoggerDescriptor.ABSOLUTE_FILE) {
            errorLog = FILE;
            fileName = logDesc.getErrorFileName();
        }

        XMLTree errLogTree = new XMLTree(ERROR_LOG);

        // stdout is the fallback that fillErrorLog reads, so the writer passes it as the default
        // for the target.
        XMLUtil.constructSubtreeDefault(errLogTree, TARGET, errorLog, STD_OUT);

        XMLUtil.constructSubtreeDefault(errLogTree, BUFFER_SIZE, String.valueOf(logDesc.getErrorBufferSize()), "4096");

        // Turns levels 0 to 3 back into their words. Any other level leaves the text null, and
        // this is passed on with fatal as the default.
        int level = logDesc.getErrorLevel();
        String errorLevel = null;
        if (level == 0)
            errorLevel = "fatal";
        else if (level == 1) {
            errorLevel = "notice";
        } else if (level == 2) {
            errorLevel = "information";
        } else if (level == 3) {
            errorLevel = "debug";
        }
        XMLUtil.constructSubtreeDefault(errLogTree, LEVEL, errorLevel, "fatal");
        // file-name is written only for ABSOLUTE_FILE; it is what makes fillErrorLog pick that
        // type again on reading.
        if (fileName != null)
            XMLUtil.constructStrictSubtree(errLogTree, FILE_NAME, fileName);

        XMLUtil.constructSubtreeDefault(errLogTree, VALID_DAY, String.valueOf(logDesc.getErrorValidDay()),
                "-1");

        // error-log is attached only when it has at least one child element.
        if (errLogTree.getElementCount() > 0)
            xmlTree.addElement(errLogTree);
    }

    public void constructAccessLogTree(XMLTree xmlTree, LoggerDescriptor logDesc) {
        // Uses the same mapping as constructErrorLogTree, but for the access fields of the same
        // LoggerDescriptor.
        int access_type = logDesc.getAccessType();
        String accessLog = null;
        String fileName = null;
        if (access_type == LoggerDescriptor.CONSOLE)
            accessLog = STD_OUT;
        else if (access_type == LoggerDescriptor.DEFAULT) {
            accessLog = FILE;
        } else if (access_type == LoggerDescriptor.ABSOLUTE_FILE) {
            accessLog = FILE;
            fileName = logDesc.getAccessFileName();
        }
        XMLTree accessLogTree = new XMLTree(ACCESS_LOG);
        // The target is always written: fillAccessLog defaults a missing target to file, while a
        // missing access-log element leaves the descriptor's stdout default.
        XMLUtil.constructStrictSubtree(accessLogTree, TARGET, accessLog);
        XMLUtil.constructSubtreeDefault(accessLogTree, BUFFER_SIZE, String.valueOf(logDesc.getAccessBufferSize()),
                "4096");
        if (fileName != null)
            XMLUtil.constructStrictSubtree(accessLogTree, FILE_NAME, fileName);
        XMLUtil.constructSubtreeDefault(accessLogTree, VALID_DAY, String.valueOf(logDesc.getAccessValidDay()),
                "-1");

        // access-log is attached only when it has at least one child element.
        if (accessLogTree.getElementCount() > 0)
            xmlTree.addElement(accessLogTree);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * jeus.tool.common.xml.XMLConverter#constructXMLTree(java.lang.Object)
     */
    public XMLTree constructXMLTree(Object object)
    {
        // Writes the descriptor as a jms-server tree; an object of any other class fails the cast
        // with ClassCastException.
        XMLTree xmlTree = new XMLTree(JMS_SERVER);
        JMSDescriptor descriptor = (JMSDescriptor)object;

        // The port is written with JeusPort.JMS as its default, the same value getUserObject falls
        // back to.
        XMLUtil.constructSubtreeDefault(xmlTree, PORT, String.valueOf(descriptor.getPort()), String.valueOf(JeusPort.JMS));

        // Both logs come from one shared LoggerDescriptor, and neither is written when it is null.
        LoggerDescriptor logDesc = descriptor.getLoggerDescriptor();
        if (logDesc != null) {
            constructErrorLogTree(xmlTree, logDesc);
            constructAccessLogTree(xmlTree, logDesc);
        }

        constructServerClusterTree(xmlTree, descriptor);

        // Each subscriber's four values are written with constructSubtree, with no defaults,
        // matching fillDurableSubscriber, which reads them with none.
        ArrayList durableSubscribers = descriptor.getDurableSubscriber();
        for (int i = 0; i < durableSubscribers.size(); i++) {
            DurableSubscriberDescriptor dsDesc = (DurableSubscriberDescriptor) durableSubscribers.get(i);
            XMLTree durableSubscriberTree = new XMLTree(DURABLE_SUBSCRIBER);

            XMLUtil.constructSubtree(durableSubscriberTree, CLIENT_ID, dsDesc.getClientID());
            XMLUtil.constructSubtree(durableSubscriberTree, NAME, dsDesc.getName());
            XMLUtil.constructSubtree(durableSubscriberTree, DESTINATION_NAME, dsDesc.getDestinationName());
            XMLUtil.constructSubtree(durableSubscriberTree, MESSAGE_SELECTOR, dsDesc.getSelector());

            xmlTree.addElement(durableSubscriberTree);
        }

        ArrayList connectionFactorys = descriptor.getConnectionFactory();
        for (int i = 0; i < connectionFactorys.size(); i++) {
            ConnectionFactoryDescriptor cfDesc = (ConnectionFactoryDescriptor) connectionFactorys.get(i);
            XMLTree connectionFactoryTree = new XMLTree(CONNECTION_FACTORY);

            // The type text comes from ConnectionFactoryUtil for every factory type, not from the
            // local queue and topic constants that the reader checks first.
            String typeStr = ConnectionFactoryUtil.getTypeString(cfDesc.getType());
            XMLUtil.constructSubtree(connectionFactoryTree, TYPE, typeStr);

            XMLUtil.constructSubtree(connectionFactoryTree, NAME, cfDesc.getName());
            // The name is passed as the default for export-name, matching the reader's fallback
            // when export-name is absent.
            XMLUtil.constructSubtreeDefault(connectionFactoryTree, JNDI_NAME, cfDesc.getJNDIName(), cfDesc.getName());
            XMLUtil.constructSubtree(connectionFactoryTree, CLIENT_ID, cfDesc.getClientID());

            XMLUtil.constructSubtreeDefault(connectionFactoryTree, MAX_THREAD_NUMBER,
                    String.valueOf(cfDesc.getMaxSessionThread()), "5");
            XMLUtil.constructSubtreeDefault(connectionFactoryTree, CONNECTION_NUMBER,
                    String.valueOf(cfDesc.getConnectionNumber()), "1");
            // Only the error log is written for a factory, since that is the only log
            // fillConnectionFactory reads there.
            LoggerDescriptor logger = cfDesc.getLoggerDescriptor();
            if (logger != null)
                constructErrorLogTree(connectionFactoryTree, logger);
            xmlTree.addElement(connectionFactoryTree);
        }

        ArrayList destinations = descriptor.getDestinations();
        for (int i = 0; i < destinations.size(); i++) {
            DestinationDescriptor destDesc = (DestinationDescriptor) destinations.get(i);
            XMLTree destinationTree = new XMLTree(DESTINATION);

            String typeStr = null;
            int type = destDesc.getType();
            // Only code 1 is written as queue; every other code, including an unset one, comes out
            // as topic.
            if (type == QUEUE_INDEX)
                typeStr = QUEUE;
            else
                typeStr = TOPIC;
            XMLUtil.constructSubtree(destinationTree, TYPE, typeStr);

            XMLUtil.constructSubtree(destinationTree, NAME, destDesc.getName());
            XMLUtil.constructSubtreeDefault(destinationTree, JNDI_NAME, destDesc.getJNDIName(), destDesc.getName());
            // -1 is passed as the default for max-bytes, the same value the reader falls back to.
            XMLUtil.constructSubtreeDefault(destinationTree, MAX_BYTES, String.valueOf(destDesc.getMaxBytes()), "-1");

            xmlTree.addElement(destinationTree);
        }
        // Storage comes after destinations, and the three server counters come last. The reader
        // looks elements up by name, so this order only affects how the output looks.
        constructStorageTree(xmlTree, descriptor);

        // The fallbacks 1, 1 and 10 match the ones getUserObject reads with.
        XMLUtil.constructSubtreeDefault(xmlTree, SERVER_NUMBER, String.valueOf(descriptor.getServerNumber()), "1");
        XMLUtil.constructSubtreeDefault(xmlTree, TOTAL_SERVER_NUMBER,
                String.valueOf(descriptor.getTotalServerNumber()), "1");
        XMLUtil.constructSubtreeDefault(xmlTree, MAX_THREAD_NUMBER, String.valueOf(descriptor.getMaxThread()), "10");

        return xmlTree;
    }

    public void constructStorageTree(XMLTree xmlTree, JMSDescriptor descriptor) {
        // currently, either data-source-name or file-storage will be used.
        XMLTree storageTree = new XMLTree(STORAGE);
        // Nothing is written when both the data source and the storage path are null.
        String datasource = descriptor.getDBExportName();
        String stPath = descriptor.getStoragePath();

        if (datasource == null && stPath == null) {
            return;
        }

        // A data source wins, as it does in fillStorage: the file storage is not written, even
        // when a path is also set.
        if (datasource != null) {
            XMLUtil.constructStrictSubtree(storageTree, DATA_SOURCE, datasource);
            if (storageTree.getElementCount() > 0)
                xmlTree.addElement(storageTree);
            return;
        }
        // if no data_source_name, then start to find file-storage

        XMLTree fsTree = new XMLTree(FILE_STORAGE);
        if (stPath == null)
            return;

        XMLUtil.constructSubtree(fsTree, PATH, stPath);

        // Each FileStorageDescriptor becomes one file-unit. The cast assumes the list holds only
        // that class.
        ArrayList stList = descriptor.getFileStorageDescriptor();
        for (int k = 0; k < stList.size(); k++) {
            XMLTree fuTree = new XMLTree(FILE_UNIT);
            FileStorageDescriptor fsd= (FileStorageDescriptor)stList.get(k);
            int fsdType=fsd.getType();
            // Codes 1 to 3 become Message, Consumer and Deliver again. Any other code writes no
            // file-type, and fillStorage would then skip that unit when reading.
            if(fsdType==1)
                XMLUtil.constructSubtree(fuTree,FILE_TYPE,"Message");
            else if(fsdType==2)
                XMLUtil.constructSubtree(fuTree,FILE_TYPE,"Consumer");
            else if(fsdType==3)
                XMLUtil.constructSubtree(fuTree,FILE_TYPE,"Deliver");
            // All four numbers are written for every unit, so reading the tree back gives the same
            // values instead of the fallbacks.
            XMLUtil.constructSubtree(fuTree,FILE_COUNT,String.valueOf(fsd.getFilesCount()));
            XMLUtil.constructSubtree(fuTree,INIT_CAPACITY,String.valueOf(fsd.getFilesInitCap()));
            XMLUtil.constructSubtree(fuTree,MIN_HOLE_NUMBER,String.valueOf(fsd.getFilesMinHoleNumber()));
            XMLUtil.constructSubtree(fuTree,PACKING_RATE,String.valueOf(fsd.getFilesPackingRate()));
            fsTree.addElement(fuTree);
        }
        // file-storage is attached only if it has children; it always has one, since path was
        // written above.
        if(fsTree.getElementCount() >0)
            storageTree.addElement(fsTree);
        if (storageTree.getElementCount() > 0)
            xmlTree.addElement(storageTree);
    }
}
