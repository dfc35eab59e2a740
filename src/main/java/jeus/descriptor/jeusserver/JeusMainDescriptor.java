/*
 * Holds the server-wide settings of a JEUS main descriptor: primary, backup and connect-info
 * lists, engine containers keyed in insertion order, data sources, external resources, mail
 * sessions, URLs, and the logging, scheduler and admin switches. validate() checks the top-level
 * values, rejects an engine name that appears more than once across all containers, then calls
 * validate on each contained descriptor in turn. initJeusServerLogger, getApplication,
 * getApplications and the node lookup all read the JeusSystem root, so setJeusMainRoot must be
 * called before them.
 */
package jeus.descriptor.jeusserver;

import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jeus.descriptor.extresource.ExtResourceDescriptor;
import jeus.jdbc.datasource.DBDSBindInfo;
import jeus.util.JeusException;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.JeusLoggerConfiguration;
import jeus.util.message.JeusMessage_Manager;
import jeus.xml.binding.jeusDD.JeusNodeType;
import jeus.xml.binding.jeusDD.JeusSystem;
import jeus.xml.binding.jeusDD.PoolingType;
import jeus.xml.binding.jeusDD.SystemLoggingType;

public class JeusMainDescriptor implements Serializable {
    public Vector primarys = new Vector(0);
    public Vector connectInfos = new Vector(0);
    public Vector backups = new Vector(0);
    /**
     * The LinkedHashMap keeps insertion order, so validate visits containers in the order they
     * were put. The synchronized wrapper guards single map calls; iterating the values view is not
     * covered by it.
     */
    public Map engineContainers = Collections.synchronizedMap(new LinkedHashMap());
    private boolean serialStart = false;
    private boolean classFTP = false;
    /**
     * Encoded as 0 for stdout, 1 for file and 2 for both, matching setLogDestination(String).
     */
    private int logDestination = 0;
    /**
     * validate rejects a negative size and accepts zero.
     */
    private int logBufferSize = 4096;
    private EmailDescriptor email = null;
    public Vector dbDataSource = new Vector();
    public Vector clusterDataSource = new Vector();
    public Vector extResources = new Vector();
    public Vector mailSession = new Vector();
    public Vector urls = new Vector();

    /**
     * Created non-null because validate calls nsDesc.validate() without a null check; passing null
     * to setJNDIServerDescriptor makes validate throw NullPointerException.
     */
    private JNDIServerDescriptor nsDesc = new JNDIServerDescriptor();
    /**
     * Optional: validate skips this and jmxDesc while they are null.
     */
    private SessionServerDescriptor ssDesc = null;
    private JMXManagerDescriptor jmxDesc = null;

    public Vector conDescs = new Vector();
    /** container name -> Vector of the EARDescriptors deployed to it (filled by the admin tool) */
    public Hashtable earList = new Hashtable();
    private jeus.descriptor.security.JSMDescriptor jsmDesc = null;
    private int logLevel = 0;
    private jeus.xml.binding.jeusDD.WebadminConfigType webadminConfigType = null;
    private int logFilesPerDay = 1;

    private boolean schedulerEnabled = false;
    private JobDescriptor jobDesc = new JobDescriptor();
    private PoolingType schedulerThreadPool;


    private boolean enableJNLP = false;
    private boolean enableWA = false;
    /**
     * Only grows: setAllowedServer appends to it and never clears it.
     */
    private Vector allowedServer = new Vector();

    /**
     * Defaults to true, unlike the other enable switches, which default to false.
     */
    private boolean enableRLA = true;

    /**
     * Stays null until setJeusMainRoot; the methods that read it throw NullPointerException before
     * then.
     */
    private JeusSystem jeusSystem = null;

    private boolean isSecuritySwitch;

    public void validate() throws JeusException {
        // At least one primary entry is required; an empty list fails before any other check.
        if (primarys.size() == 0)
            throw new JeusException(JeusMessage_Manager._330);
        if (logBufferSize < 0)
            throw new JeusException(JeusMessage_Manager._331, Integer.toString(logBufferSize));
        // Clears the static field shared by every EngineContainerDescriptor, so container
        // validation in this run starts from null.
        EngineContainerDescriptor.wsName = null;
        // Used as a set of engine names seen so far. For example, if container A lists "e1" and
        // container B also lists "e1", the second put finds it and _332 is thrown with "e1". The
        // same happens for a repeat inside one container.
        Hashtable enginelist = new Hashtable();
        Enumeration e;
        Iterator i = engineContainers.values().iterator();
        while (i.hasNext()) {
            EngineContainerDescriptor desc = (EngineContainerDescriptor) i.next();
            // Each container is validated before its engine names are added, so a container error
            // is reported ahead of a duplicate-name error.
            desc.validate();
            Enumeration e1 = desc.engineNames.elements();

            while (e1.hasMoreElements()) {
                String name = (String) e1.nextElement();
                if (enginelist.get(name) != null)
                    throw new JeusException(JeusMessage_Manager._332, name);
                enginelist.put(name, name);
            }
        }
        enginelist.clear();

        // Each element is cast to its descriptor type, so an element of another type in any of
        // these vectors throws ClassCastException.
        e = dbDataSource.elements();
        while (e.hasMoreElements()) {
            ((DBDSBindInfo) e.nextElement()).validate();
        }

        Enumeration e1 = extResources.elements();
        while (e1.hasMoreElements()) {
            ((ExtResourceDescriptor) e1.nextElement()).validate();
        }
        Enumeration e2 = mailSession.elements();
        while (e2.hasMoreElements()) {
            ((MailSessionDescriptor) e2.nextElement()).validate();
        }
        Enumeration e3 = urls.elements();
        while (e3.hasMoreElements()) {
            ((URLDescriptor) e3.nextElement()).validate();
        }


        nsDesc.validate();
        if (ssDesc != null)
            ssDesc.validate();
        if (jmxDesc != null)
            jmxDesc.validate();
    }

    public boolean isSerialStart() {
        return serialStart;
    }

    public void setSerialStart(boolean b) {
        serialStart = b;
    }

    public boolean getClassFTP() {
        return classFTP;
    }

    public void setClassFTP(boolean b) {
        classFTP = b;
    }

    public int getLogDestination() {
        return logDestination;
    }
    
    public void setLogDestination(int i)
    {
    	logDestination = i;
    }
    
    public int getLogBufferSize() {
        return logBufferSize;
    }

    public void setLogBufferSize(int i) {
        logBufferSize = i;
    }

    public EmailDescriptor getEmailDescriptor() {
        return email;
    }

    public void setEmailDescriptor(EmailDescriptor email) {
        this.email = email;
    }

    public JNDIServerDescriptor getJNDIServerDescriptor() {
        return nsDesc;
    }

    public void setJNDIServerDescriptor(JNDIServerDescriptor nsDesc) {
        this.nsDesc = nsDesc;
    }

    public SessionServerDescriptor getSessionServerDescriptor() {
        return ssDesc;
    }

    public void setSessionServerDescriptor(SessionServerDescriptor ssDesc) {
        this.ssDesc = ssDesc;
    }

    public JMXManagerDescriptor getJMXManagerDescriptor() {
        return jmxDesc;
    }

    public void setJMXManagerDescriptor(JMXManagerDescriptor jmxDesc) {
        this.jmxDesc = jmxDesc;
    }

    public boolean isSchedulerEnabled() {
        return schedulerEnabled;
    }

    public void setSchedulerEnabled(boolean b) {
        schedulerEnabled = b;
    }

    /** The scheduler switch, as the admin tool names it. */
    public void setScheduling(Boolean b) {
        // Unboxes the argument, so a null Boolean throws NullPointerException.
        schedulerEnabled = b.booleanValue();
    }

    public jeus.descriptor.security.JSMDescriptor getJSMDescriptor() {
        return jsmDesc;
    }

    public void setJSMDescriptor(jeus.descriptor.security.JSMDescriptor jsmDesc) {
        this.jsmDesc = jsmDesc;
    }

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public void setLogFilesPerDay(int count) {
        logFilesPerDay = count;
    }

    public JobDescriptor getJobDescriptor() {
        return jobDesc;
    }

    public void setJobDescriptor(JobDescriptor jobDesc) {
        this.jobDesc = jobDesc;
    }

    public boolean isEnableJNLP() {
        return enableJNLP;
    }

    public void setEnableJNLP(boolean b) {
        enableJNLP = b;
    }

    public boolean isEnableWA() {
        return enableWA;
    }

    public void setEnableWA(boolean b) {
        enableWA = b;
    }

    /**
     * Appends each element in order, keeping duplicates; a null list leaves the current contents
     * unchanged.
     */
    public void setAllowedServer(List list) {
        if (list != null) {
            for (Iterator iter = list.iterator(); iter.hasNext();) {
                allowedServer.add(iter.next());
            }
        }
    }

    /**
     * Returns the live vector, so callers' changes show up in this descriptor.
     */
    public Vector getAllowedServer() {
        return allowedServer;
    }

    public jeus.xml.binding.jeusDD.WebadminConfigType getWebadminConfigType() {
        return webadminConfigType;
    }

    public void setWebadminConfigType(jeus.xml.binding.jeusDD.WebadminConfigType type) {
        webadminConfigType = type;
    }

    public boolean isEnableRLA() {
        return enableRLA;
    }

    public void setEnableRLA(boolean b) {
        enableRLA = b;
    }

    /**
     * Matching ignores case: "FILE" gives 1 and "Both" gives 2. Null or any unrecognized word
     * falls back to 0, the same as "stdout".
     */
    public void setLogDestination(String type) {
        if (type != null && type.equalsIgnoreCase("stdout"))
            this.logDestination = 0;
        else if (type != null && type.equalsIgnoreCase("file"))
            this.logDestination = 1;
        else if (type != null && type.equalsIgnoreCase("both"))
            this.logDestination = 2;
        else
            this.logDestination = 0;
    }

    /**
     * Finds the node by name, then configures the "jeus" logger from that node's system-logging
     * element. If the node has no such element, the logger is left as it was. An unknown node name
     * ends in the RuntimeException from getNodeType.
     */
    public void initJeusServerLogger(String nodeName) throws Throwable {
        JeusNodeType node = getNodeType(nodeName);
        SystemLoggingType logging = node.getSystemLogging();
        JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus");

        if (logging != null) {
            JeusLoggerConfiguration.setDefaultConsoleHandler(logging);
            JeusLoggerConfiguration.configLogger(logger, logging);
        }
    }

    /**
     * Linear search with exact, case-sensitive name comparison. With duplicate names, the first
     * node in the list wins. A node whose getName() returns null makes equals throw
     * NullPointerException.
     */
    private JeusNodeType getNodeType(String nodeName) {
        List nodes = jeusSystem.getNode();
        for (int i = 0; i < nodes.size(); ++i) {
            JeusNodeType nodeType = (JeusNodeType) nodes.get(i);
            if (nodeType.getName().equals(nodeName))
                return nodeType;
        }
        throw new RuntimeException("The nodename is not specified in the JeusMain.xml");	
    }

    public void setJeusMainRoot(JeusSystem jeusSystemElem) {
        jeusSystem = jeusSystemElem;
    }

    /**
     * Delegates to the root element, so setJeusMainRoot must have been called first.
     */
    public List getApplication() {
        return jeusSystem.getApplication();
    }

    public List getApplications() {
        return jeusSystem.getApplications();
    }

    public JeusSystem getJeusSystem() {
        return jeusSystem;
    }

    public boolean isSecuritySwitch() {
        return isSecuritySwitch;
    }

    public void setSecuritySwitch(boolean isSecuritySwitch) {
        this.isSecuritySwitch = isSecuritySwitch;
    }

    public void setSchedulerThreadPool(PoolingType threadPool) {
        schedulerThreadPool = threadPool;
    }

    public PoolingType getSchedulerThreadPool() {
        return schedulerThreadPool;
    }
}
