/*
 * Creates JMS queue connections to one configured server, either directly or after the caller has
 * been authenticated, logged in and authorized through JeusSecurityManager. Both creation paths
 * obtain a thread pool from ClientManager using this factory's toString() and maxThread. They then
 * look up the server entry and register the new QueueConnectionImpl there under clientID before
 * returning it. The factory can also describe itself as a JNDI Reference, which
 * QueueConnectionFactoryOF turns back into an equivalent factory.
 */
package jeus.jms.common.jms.connection;

import java.io.Serializable;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.JMSSecurityException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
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

public class QueueConnectionFactoryImpl extends ConnectionFactoryImpl implements QueueConnectionFactory, Referenceable, Serializable {

    /**
     * Type, name and action passed to JeusSecurityManager.authorize; the action starts as "*" and
     * both argument constructors replace it with the queue name.
     */
    private String securityType = "JMS";
    private String securityName = "queue";
    private String securityAction = "*";

    public QueueConnectionFactoryImpl() {
    }

    /**
     * Leaves clientID at its inherited value; note the argument order differs from the
     * five-argument form, which takes clientID first and host third.
     */
    public QueueConnectionFactoryImpl(String hostAddress, String queueName, int port, int maxSessionThread) {
        this.hostAddress = hostAddress;
        this.port = port;
        name = queueName;
        securityAction = name;
        maxThread = maxSessionThread;
    }

    public QueueConnectionFactoryImpl(String clientID, String queueName, String hostAddress, int port, int maxSessionThread) {
        this.hostAddress = hostAddress;
        this.port = port;
        this.clientID = clientID;
        name = queueName;
        securityAction = name;
        maxThread = maxSessionThread;
    }

    public QueueConnection createQueueConnection() throws JMSException {
        ThreadPool pool = ClientManager.getThreadPool(toString(), maxThread);
        JMSServerEntry entry = getJMSServerEntry();
        QueueConnectionImpl con = new QueueConnectionImpl(pool);
        entry.addConnection(con, clientID);
        return con;
    }

    /**
     * Checks run in a fixed order (authenticate, login, authorize), and no connection or pool is
     * requested until all three pass. The catch also covers the throw inside the try, so a false
     * authenticate result leaves as a JMSSecurityException built from message 4210.
     */
    public QueueConnection createQueueConnection(String userName, String password) throws JMSException {
        try {
            if (!JeusSecurityManager.authenticate(userName, password)) {
                JMSException ex = new JMSException(ErrorMsgManager.getLocalizedString(4207, userName));
                throw ex;
            }
        } catch (Exception ex) {
            JMSSecurityException securityEx = new JMSSecurityException(ErrorMsgManager.getLocalizedString(4210, userName));
            throw securityEx;
        }
        // A login failure is reported as a plain JMSException with message 4208, not as a security
        // exception.
        try {
            JeusSecurityManager.login(userName, password);
        } catch (Exception ex) {
            JMSException jmsEx = new JMSException(ErrorMsgManager.getLocalizedString(4208, userName));
            throw jmsEx;
        }
        // Authorization is checked against the queue name set by the constructor; as above, a
        // false result or any exception ends as JMSSecurityException 4210.
        try {
            if (!JeusSecurityManager.authorize(securityType, securityName, securityAction)) {
                JMSException ex = new JMSException(ErrorMsgManager.getLocalizedString(4209, userName));
                throw ex;
            }
        } catch (Exception ex) {
            JMSSecurityException securityEx = new JMSSecurityException(ErrorMsgManager.getLocalizedString(4210, userName));
            throw securityEx;
        }
        ThreadPool pool = ClientManager.getThreadPool(toString(), maxThread);
        JMSServerEntry entry = getJMSServerEntry();
        QueueConnectionImpl con = new QueueConnectionImpl(pool);
        entry.addConnection(con, clientID);
        return con;
    }

    /**
     * Addresses are stored in a fixed order: host, port, name, maxThread, and then the fellow data
     * when present. clientID is not stored, so QueueConnectionFactoryOF rebuilds the factory
     * through the four-argument constructor. With zero or one fellow server, the reference holds
     * only the first four addresses.
     */
    public Reference getReference() throws NamingException {
        Reference ref = new Reference("jeus.jms.common.jms.connection.QueueConnectionFactoryImpl", "jeus.jms.common.jms.connection.QueueConnectionFactoryOF", null);
        int count = 0;
        ref.add(count++, new StringRefAddr("hostAddress", this.hostAddress));
        ref.add(count++, new StringRefAddr("port", Integer.toString(this.port)));
        ref.add(count++, new StringRefAddr("name", this.name));
        ref.add(count++, new StringRefAddr("maxThread", Integer.toString(this.maxThread)));
        // Load-balancing data is written only when more than one fellow server is known; the
        // fellow list is serialized to bytes by writeServersInfo.
        if (this.fellowServers != null && this.fellowServers.size() > 1) {
            ref.add(count++, new StringRefAddr("loadbalance", Integer.toString(this.LoadBalanceMode)));
            ref.add(count++, new BinaryRefAddr("fellows", writeServersInfo(this.fellowServers)));
            ref.add(count++, new StringRefAddr("weight", Integer.toString(this.weight)));
        }
        return ref;
    }

    /**
     * The generic JMS entry points delegate to the queue-specific ones, so they keep the same
     * security checks.
     */
    public Connection createConnection() throws JMSException {
        return createQueueConnection();
    }

    public Connection createConnection(String userName, String password) throws JMSException {
        return createQueueConnection(userName, password);
    }
}
