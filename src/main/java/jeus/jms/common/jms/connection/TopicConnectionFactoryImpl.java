/*
 * Creates JMS topic connections to one configured server, either directly or after
 * JeusSecurityManager has authenticated, logged in and authorized the caller. Both creation paths
 * obtain a thread pool from ClientManager using toString() and maxThread, and fetch the server
 * entry. They then register a new TopicConnectionImpl there under clientID. The factory can
 * describe itself as a JNDI Reference, including clientID, which TopicConnectionFactoryOF turns
 * back into a factory.
 */
package jeus.jms.common.jms.connection;

import java.io.Serializable;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.JMSSecurityException;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.naming.BinaryRefAddr;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;

import jeus.jms.client.ClientManager;
import jeus.jms.client.JMSServerEntry;
import jeus.jms.common.util.ThreadPool;
import jeus.security.JeusSecurityManager;
import jeus.util.ErrorMsgManager;

public class TopicConnectionFactoryImpl extends ConnectionFactoryImpl implements TopicConnectionFactory, Referenceable, Serializable {

    /**
     * Arguments to JeusSecurityManager.authorize; the action defaults to "*" and is set to the
     * topic name by both argument constructors.
     */
    private String securityType = "JMS";
    private String securityName = "topic";
    private String securityAction = "*";

    public TopicConnectionFactoryImpl() {
    }

    /**
     * Host comes first here, whereas the five-argument constructor takes clientID first and host
     * third; clientID keeps its inherited value.
     */
    public TopicConnectionFactoryImpl(String hostAddress, String topicName, int port, int maxSessionThread) {
        this.hostAddress = hostAddress;
        this.port = port;
        name = topicName;
        securityAction = topicName;
        maxThread = maxSessionThread;
    }

    public TopicConnectionFactoryImpl(String clientID, String topicName, String hostAddress, int port, int maxSessionThread) {
        this.hostAddress = hostAddress;
        this.port = port;
        this.clientID = clientID;
        name = topicName;
        securityAction = topicName;
        maxThread = maxSessionThread;
    }

    public TopicConnection createTopicConnection() throws JMSException {
        ThreadPool pool = ClientManager.getThreadPool(toString(), maxThread);
        JMSServerEntry entry = getJMSServerEntry();
        TopicConnectionImpl con = new TopicConnectionImpl(pool);
        entry.addConnection(con, clientID);
        return con;
    }

    /**
     * Authentication, login and authorization run in that order, before any pool or connection is
     * requested. Because each catch also covers the throw in its try, a false authenticate or
     * authorize result reaches the caller as JMSSecurityException 4210. A login failure becomes a
     * plain JMSException 4208.
     */
    public TopicConnection createTopicConnection(String userName, String password) throws JMSException {
        try {
            if (!JeusSecurityManager.authenticate(userName, password)) {
                JMSException ex = new JMSException(ErrorMsgManager.getLocalizedString(4207, userName));
                throw ex;
            }
        } catch (Exception ex) {
            JMSSecurityException securityEx = new JMSSecurityException(ErrorMsgManager.getLocalizedString(4210, userName));
            throw securityEx;
        }
        try {
            JeusSecurityManager.login(userName, password);
        } catch (Exception ex) {
            JMSException jmsEx = new JMSException(ErrorMsgManager.getLocalizedString(4208, userName));
            throw jmsEx;
        }
        try {
            // Authorization uses the topic name stored by the constructor as the action.
            if (!JeusSecurityManager.authorize(securityType, securityName, securityAction)) {
                JMSException ex = new JMSException(ErrorMsgManager.getLocalizedString(4209, userName));
                throw ex;
            }
        } catch (Exception ex) {
            JMSSecurityException securityEx = new JMSSecurityException(ErrorMsgManager.getLocalizedString(4210, userName));
            throw securityEx;
        }
        // Only after all three checks pass is the connection built and registered, exactly as in
        // the no-argument path.
        ThreadPool pool = ClientManager.getThreadPool(toString(), maxThread);
        JMSServerEntry entry = getJMSServerEntry();
        TopicConnectionImpl con = new TopicConnectionImpl(pool);
        entry.addConnection(con, clientID);
        return con;
    }

    /**
     * Addresses are added in a fixed order: host, port, name, maxThread, clientID, then the
     * optional load-balancing block. For example, a factory with two fellow servers yields eight
     * addresses, and one with a single fellow yields five.
     */
    public Reference getReference() throws NamingException {
        Reference ref = new Reference("jeus.jms.common.jms.connection.TopicConnectionFactoryImpl", "jeus.jms.common.jms.connection.TopicConnectionFactoryOF", null);
        int count = 0;
        ref.add(count++, new StringRefAddr("hostAddress", this.hostAddress));
        ref.add(count++, new StringRefAddr("port", Integer.toString(this.port)));
        ref.add(count++, new StringRefAddr("name", this.name));
        ref.add(count++, new StringRefAddr("maxThread", Integer.toString(this.maxThread)));
        // Unlike the queue factory, clientID is always written; TopicConnectionFactoryOF chooses
        // its constructor by whether this address is found.
        ref.add(count++, new StringRefAddr("clientID", this.clientID));
        // Fellow data is included only for more than one fellow server, with the list serialized
        // by writeServersInfo.
        if (this.fellowServers != null && this.fellowServers.size() > 1) {
            ref.add(count++, new StringRefAddr("loadbalance", Integer.toString(this.LoadBalanceMode)));
            ref.add(count++, new BinaryRefAddr("fellows", writeServersInfo(this.fellowServers)));
            ref.add(count++, new StringRefAddr("weight", Integer.toString(this.weight)));
        }
        return ref;
    }

    /**
     * Generic JMS entry points delegate to the topic methods, so the username form still passes
     * through the security checks.
     */
    public Connection createConnection() throws JMSException {
        return createTopicConnection();
    }

    public Connection createConnection(String userName, String password) throws JMSException {
        return createTopicConnection(userName, password);
    }
}
