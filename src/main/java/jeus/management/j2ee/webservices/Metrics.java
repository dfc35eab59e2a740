/*
 * Records monitoring data for one deployed web service endpoint and exposes it as a managed bean.
 * The container feeds it through the increment methods, setLastResponseTime and the two save
 * methods. The save methods copy SOAP headers and bodies into byte arrays and append them to four
 * queues. After each save the queues are trimmed to the three newest entries. Readers go through
 * getters that first check a resource permission built from the parent module's permission name.
 */
package jeus.management.j2ee.webservices;

import com.sun.xml.messaging.saaj.util.JAXMStreamSource;
import com.sun.xml.rpc.soap.message.SOAPMessageContext;
import com.sun.xml.ws.api.message.Header;
import com.sun.xml.ws.api.message.Message;
import com.sun.xml.ws.api.streaming.XMLStreamReaderFactory;
import com.sun.xml.ws.streaming.XMLStreamReaderUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.Source;

import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.security.base.SecurityCommonService;
import jeus.security.resource.ResourcePermission;
import jeus.security.util.PermissionMaker;

public class Metrics extends J2EEManagedObjectSupport implements MetricsMBean {
    private static XMLOutputFactory factory = XMLOutputFactory.newInstance();

    /**
     * Labels for the kind of endpoint, meant for setWebserviceType; this class only stores the
     * value.
     */
    public static final String JAXRPC = "JAX-RPC";
    public static final String JAXWS = "JAX-WS";
    public static final String JAXWSProvider = "JAX-WS Provider";
    public static final String JAXWSProviderMessage = "JAX-WS Provider (Message Mode)";
    public static final String JAXWSProviderPayload = "JAX-WS Provider (Payload Mode)";
    public static final String JAXWSProviderRestful = "JAX-WS Provider (Message Mode, HTTPBinding)";

    private QName webserviceName = null;

    private QName webservicePortName = null;

    private String webserviceType = null;

    private boolean isMonitoring = false;

    /**
     * Each of these four queues holds byte arrays, not strings. initQueue fills each with three
     * 1024-byte placeholders, which the first saves push out.
     */
    private Queue currentInboundHeaders = null;

    private Queue currentOutboundHeaders = null;

    private Queue currentInboundMessages = null;

    private Queue currentOutboundMessages = null;

    /**
     * The increment methods change these counters under the object lock, but the getters read them
     * without it.
     */
    private int numberOfRequests = 0;

    private int numberOfFailedequests = 0;

    private int numberOfSuccessfulRequests = 0;

    private long lastResponseTime;

    private long maxResponseTime;

    private long serviceTime;

    private ResourcePermission webservicesMetricsPermission;

    private List handlerChain;

    /**
     * initQueue runs before registration so the queues exist as soon as the bean can be reached;
     * registration throws if the name is already taken.
     */
    public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent) throws InstanceAlreadyExistsException {
        Metrics object = new Metrics();
        object.initQueue();
        return object.createMBean(mBeanName, "JeusService", parent, parentKeyMap, "WebServices");
    }

    /**
     * The placeholders mean each queue already holds its three-entry limit, so the getters never
     * see an empty queue.
     */
    private void initQueue() {
        int size = 3;
        currentInboundHeaders = new LinkedList();
        for (int i = 0; i < size; i++) {
            currentInboundHeaders.add(new byte[1024]);
        }
        currentOutboundHeaders = new LinkedList();
        for (int i = 0; i < size; i++) {
            currentOutboundHeaders.add(new byte[1024]);
        }
        currentInboundMessages = new LinkedList();
        for (int i = 0; i < size; i++) {
            currentInboundMessages.add(new byte[1024]);
        }
        currentOutboundMessages = new LinkedList();
        for (int i = 0; i < size; i++) {
            currentOutboundMessages.add(new byte[1024]);
        }
    }

    @Override
    protected String initPermissionName() {
        // The permission name is derived from the parent bean's own permission name. For a parent
        // name "P" and bean name "W" the result is "P.webservices.W".
        J2EEManagedObjectMBean module = JMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
        String name = module.getPermissionName();
        name += ".webservices." + myNameString;
        return name;
    }

    @Override
    protected void makePermissions() {
        super.makePermissions();
        // This permission guards every getter that returns captured traffic, counters or timings.
        // It must be built here, after the superclass permissions, because it uses permissionName.
        webservicesMetricsPermission = PermissionMaker
                .makeResourcePermission(permissionName, "webservicesMetrics");
    }

    public javax.xml.namespace.QName getWebserviceName() {
        return webserviceName;
    }

    public void setWebserviceName(javax.xml.namespace.QName webserviceName) {
        this.webserviceName = webserviceName;
    }

    public javax.xml.namespace.QName getWebservicePortName() {
        return webservicePortName;
    }

    public void setWebservicePortName(javax.xml.namespace.QName webservicePortName) {
        this.webservicePortName = webservicePortName;
    }

    public java.lang.String getWebserviceType() {
        return webserviceType;
    }

    public void setWebserviceType(java.lang.String webserviceType) {
        this.webserviceType = webserviceType;
    }

    public boolean isMonitoring() {
        return isMonitoring;
    }

    public void setMonitoring(boolean isMonitoring) {
        this.isMonitoring = isMonitoring;
    }

    /**
     * Returns the live queue, not a copy. If the caller lacks the metrics permission, the check
     * throws a runtime exception.
     */
    public Queue<String> getCurrentInboundHeaders() {
        SecurityCommonService.checkPermissionWithRuntimeException(webservicesMetricsPermission);
        return currentInboundHeaders;
    }

    public Queue<String> getCurrentOutboundHeaders() {
        SecurityCommonService.checkPermissionWithRuntimeException(webservicesMetricsPermission);
        return currentOutboundHeaders;
    }

    public Queue<String> getCurrentInboundMessages() {
        SecurityCommonService.checkPermissionWithRuntimeException(webservicesMetricsPermission);
        return currentInboundMessages;
    }

    public Queue<String> getCurrentOutboundMessages() {
        SecurityCommonService.checkPermissionWithRuntimeException(webservicesMetricsPermission);
        return currentOutboundMessages;
    }

    /**
     * Saving and trimming run under one lock, so concurrent inbound and outbound saves cannot
     * interleave their adds and trims.
     */
    public synchronized void saveCurrentInboundMessage(Object object) {
        saveMessage(object, true);
        poll(currentInboundHeaders);
        poll(currentInboundMessages);
    }

    public synchronized void saveCurrentOutboundMessage(Object object) {
        saveMessage(object, false);
        poll(currentOutboundHeaders);
        poll(currentOutboundMessages);
    }

    /**
     * Drops entries from the head, the oldest, until at most three remain. With five entries, two
     * polls leave the three newest.
     */
    private void poll(Queue<String> queue) {
        int size = queue.size();
        while (size > 3) {
            queue.poll();
            size = queue.size();
        }
    }

    /**
     * The argument is checked against a JAX-WS Message and a JAX-RPC SOAPMessageContext; any other
     * object is ignored. An exception stops capture for that message, but entries added before it
     * stay queued.
     */
    private void saveMessage(Object object, boolean isInbound) {
        if (object instanceof com.sun.xml.ws.api.message.Message) {
            Message currentMessage = (Message) object;
            try {
                XMLStreamReaderToXMLStreamWriter readerToWriter = new XMLStreamReaderToXMLStreamWriter();
                // Each header becomes its own queue entry, so a message with several headers can
                // push every older header out of the queue.
                Iterator<Header> iterator = currentMessage.getHeaders().iterator();
                while (iterator.hasNext()) {
                    Header header = iterator.next();
                    XMLStreamReader readHeader = header.readHeader();
                    byte[] bridge = readerToWriter.bridge(readHeader);
                    if (isInbound) {
                        currentInboundHeaders.add(bridge);
                    } else {
                        currentOutboundHeaders.add(bridge);
                    }
                    // The rest of the reader is drained before it is closed and handed back to the
                    // factory for reuse, since bridge may stop early.
                    XMLStreamReaderUtil.readRest(readHeader);
                    XMLStreamReaderUtil.close(readHeader);
                    XMLStreamReaderFactory.recycle(readHeader);
                }
                // A new bridge instance is used because bridge keeps the reader and writer in
                // fields.
                readerToWriter = new XMLStreamReaderToXMLStreamWriter();
                XMLStreamReader reader = currentMessage.readPayload();
                byte[] bridge = readerToWriter.bridge(reader);
                if (isInbound) {
                    currentInboundMessages.add(bridge);
                } else {
                    currentOutboundMessages.add(bridge);
                }
                XMLStreamReaderUtil.readRest(reader);
                XMLStreamReaderUtil.close(reader);
                XMLStreamReaderFactory.recycle(reader);
            } catch (Exception e) {
            }
        }

        // This check is not an else branch, so an object matching both types would be captured by
        // both branches.
        if (object instanceof SOAPMessageContext) {
            SOAPMessageContext context = (SOAPMessageContext) object;
            try {
                Source source = context.getMessage().getSOAPPart().getContent();
                if (source instanceof JAXMStreamSource) {
                    InputStream inputStream = ((JAXMStreamSource) source).getInputStream();
                    // The capture buffer is always 4096 bytes long; any part not filled by the
                    // stream stays zero.
                    byte[] collected = new byte[4096];
                    int total = 0;
                    while (true) {
                        byte[] chunk = new byte[1024];
                        int read = inputStream.read(chunk);
                        // A chunk that would push the total past 4096 is dropped whole. With full
                        // 1024-byte reads, four chunks fill 4096 bytes and the fifth read ends the
                        // loop. A shorter read can leave fewer bytes captured.
                        if (read == -1 || total + read > 4096)
                            break;
                        System.arraycopy(chunk, 0, collected, total, read);
                        total += read;
                    }
                    ((JAXMStreamSource) source).reset();
                    if (isInbound) {
                        currentInboundMessages.add(collected);
                    } else {
                        currentOutboundMessages.add(collected);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public void setHandlerChain(List handlerChain) {
        this.handlerChain = handlerChain;
    }

    /**
     * Lazily creates an empty list, so callers always get a list they can add to and never null.
     */
    public List getHandlerChain() {
        if (handlerChain == null) {
            handlerChain = new ArrayList();
        }
        return handlerChain;
    }

    public synchronized void incrementNumberOfRequests() {
        numberOfRequests++;
    }

    public synchronized void incrementNumberOfFailedRequests() {
        numberOfFailedequests++;
    }

    public synchronized void incrementNumberOfSuccessfulRequests() {
        numberOfSuccessfulRequests++;
    }

    public int getNumberOfRequests() {
        SecurityCommonService.checkPermissionWithRuntimeException(webservicesMetricsPermission);
        return numberOfRequests;
    }

    public int getNumberOfFailedRequests() {
        SecurityCommonService.checkPermissionWithRuntimeException(webservicesMetricsPermission);
        return numberOfFailedequests;
    }

    public int getNumberOfSuccessfulRequests() {
        SecurityCommonService.checkPermissionWithRuntimeException(webservicesMetricsPermission);
        // The success count is derived as total requests minus failed ones, so calls to
        // incrementNumberOfSuccessfulRequests do not change this result. For example, 10 requests
        // with 3 failures give 7.
        return numberOfRequests - numberOfFailedequests;
    }

    public long getServiceTime() {
        SecurityCommonService.checkPermissionWithRuntimeException(webservicesMetricsPermission);
        return serviceTime;
    }

    public long getMaxResponseTime() {
        SecurityCommonService.checkPermissionWithRuntimeException(webservicesMetricsPermission);
        return maxResponseTime;
    }

    public long getLastResponseTime() {
        SecurityCommonService.checkPermissionWithRuntimeException(webservicesMetricsPermission);
        return lastResponseTime;
    }

    /**
     * Each call adds to the running total and raises the maximum when needed. Calls with 120 and
     * then 80 leave last=80, max=120 and serviceTime=200.
     */
    public synchronized void setLastResponseTime(long lastResponseTime) {
        this.lastResponseTime = lastResponseTime;
        if (maxResponseTime < lastResponseTime) {
            maxResponseTime = lastResponseTime;
        }
        serviceTime += lastResponseTime;
    }

    /**
     * Wraps the library's reader-to-writer copier so it copies one element subtree into a byte
     * array, limited in size.
     */
    private class XMLStreamReaderToXMLStreamWriter extends com.sun.xml.ws.util.xml.XMLStreamReaderToXMLStreamWriter {

        /**
         * The input must be at START_DOCUMENT or START_ELEMENT; any other event throws
         * IllegalStateException.
         */
        public byte[] bridge(XMLStreamReader in) throws XMLStreamException {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // A new output factory is created on each call. The writer writes into the in-memory
            // stream, so the captured bytes are XML text in the factory's default encoding.
            XMLStreamWriter out = XMLOutputFactory.newInstance().createXMLStreamWriter(byteArrayOutputStream);
            assert in != null && out != null;

            this.in = in;
            this.out = out;
            int depth = 0;
            int event = in.getEventType();
            // at the start of the document, skip ahead to the first element, copying comments
            if (event == XMLStreamConstants.START_DOCUMENT) {
                while (!in.isStartElement()) {
                    event = in.next();
                    if (event == XMLStreamConstants.COMMENT) {
                        handleComment();
                    }
                }
            }

            // Also throws when the input was at some other event from the start, since the skip
            // loop only runs for START_DOCUMENT.
            if (event != XMLStreamConstants.START_ELEMENT) {
                throw new IllegalStateException("The current event is not START_ELEMENT\n but " + event);
            }

            // The depth counter rises on each start tag and falls on each end tag. Copying ends
            // when the first element closes, so sibling content after it is not copied.
            do {
                switch (event) {
                    case XMLStreamConstants.START_ELEMENT:
                        depth++;
                        handleStartElement();
                        break;
                    case XMLStreamConstants.END_ELEMENT:
                        handleEndElement();
                        depth--;
                        break;
                    case XMLStreamConstants.CHARACTERS:
                        handleCharacters();
                        break;
                    case XMLStreamConstants.COMMENT:
                        handleComment();
                        break;
                    case XMLStreamConstants.SPACE:
                        handleSpace();
                        break;
                    case XMLStreamConstants.PROCESSING_INSTRUCTION:
                        handlePI();
                        break;
                    case XMLStreamConstants.ENTITY_REFERENCE:
                        handleEntityReference();
                        break;
                    case XMLStreamConstants.DTD:
                        handleDTD();
                        break;
                    case XMLStreamConstants.CDATA:
                        handleCDATA();
                        break;
                    default:
                        throw new InternalError("processing event: " + event);
                }

                // Advances before the size check, so on a size break the reader is left at an
                // event that was not copied, and the caller then drains it with readRest.
                event = in.next();

                // stop copying once the captured output exceeds 4096 bytes
                out.flush();
                // The output can exceed 4096 bytes by up to one event's worth, and it ends without
                // its closing tags when the loop breaks early.
                int size = byteArrayOutputStream.size();
                if (size > 4096) {
                    break;
                }
            } while (depth != 0);


            try {
                // Returns null if any of these stream calls throws; the caller then queues that
                // null.
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.close();
                byteArrayOutputStream.flush();
                return byteArray;
            } catch (Exception e) {
                return null;
            }
        }
    }


}
