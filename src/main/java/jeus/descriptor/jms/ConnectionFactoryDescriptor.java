/*
 * Describes one JMS connection factory: its name, JNDI name, client id, queue-or-topic type,
 * connection count, session thread limit and logger settings. It is built either empty or from a
 * parsed ConnectionFactoryType. Equality depends on the name alone.
 */
package jeus.descriptor.jms;

import java.io.Serializable;

import jeus.jms.server.mbean.JMSConnectionFactoryResource;
import jeus.xml.binding.jeusDD.ConnectionFactoryType;

public class ConnectionFactoryDescriptor implements Serializable, JMSDescriptorClass {
    public String name;
    public String JNDIname;

    public String clientID;

    public final static int DEFAULT_CONNECTION = 1;

    public final static int DEFAULT_MAX_SESSION = 5;

    public int connectionNumber = DEFAULT_CONNECTION;

    public final static int DEFAULT_TYPE = 1;

    public int type = DEFAULT_TYPE;

    public LoggerDescriptor logger = new LoggerDescriptor();

    public int maxSessionThread = DEFAULT_MAX_SESSION;

    /**
     * Transient, so it is null in any copy made by deserialization.
     */
    public transient JMSConnectionFactoryResource jmsConnectionFactoryResourceMBean;

    public ConnectionFactoryDescriptor() {
    }

    /**
     * A type of "queue" or "topic", in any case, gives 1 or 2; any other string leaves the default
     * 1, and a null type throws NullPointerException. The JNDI name is the export name when one is
     * given, otherwise the factory name. The client id is copied only for topics, so a queue
     * factory keeps a null client id.
     */
    public ConnectionFactoryDescriptor(ConnectionFactoryType c) {
        String _type = c.getType();
        // 1 = queue, 2 = topic
        if (_type.equalsIgnoreCase("queue")) {
            type = 1;
        } else if (_type.equalsIgnoreCase("topic")) {
            type = 2;
        }
        name = c.getName();
        String _exportName = c.getExportName();
        if (_exportName != null) {
            JNDIname = _exportName;
        } else {
            JNDIname = name;
        }
        if (type == 2) {
            clientID = c.getClientId();
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Also overwrites JNDIname, so call setJNDIName after setName to keep a JNDI name that differs
     * from the name.
     */
    public void setName(String name) {
        this.name = name;
        JNDIname = name;
    }

    public String getName() {
        return name;
    }

    public void setJNDIName(String name) {
        JNDIname = name;
    }

    public String getJNDIName() {
        return JNDIname;
    }

    public void setClientID(String name) {
        clientID = name;
    }

    public String getClientID() {
        return clientID;
    }

    public void setConnectionNumber(int connectionNumber) {
        this.connectionNumber = connectionNumber;
    }

    public int getConnectionNumber() {
        return connectionNumber;
    }

    public String toString() {
        return name;
    }


    public void setLoggerDescriptor(LoggerDescriptor logger) {
        this.logger = logger;
    }

    public LoggerDescriptor getLoggerDescriptor() {
        return logger;
    }

    /**
     * Compares names only; a null name on this object throws NullPointerException.
     */
    public boolean equals(Object obj) {
        if (obj instanceof ConnectionFactoryDescriptor) {
            return name.equals( ((ConnectionFactoryDescriptor)obj).name);
        }
        return false;
    }

    public void setMaxSessionThread(int maxThread) {
        this.maxSessionThread = maxThread;
    }

    public int getMaxSessionThread() {
        return maxSessionThread;
    }
}
