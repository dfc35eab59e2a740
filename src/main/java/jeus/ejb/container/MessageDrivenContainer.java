package jeus.ejb.container;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ejb.MessageDrivenBean;
import javax.ejb.RemoveException;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.MessageConsumer;
import javax.jms.QueueConnectionFactory;
import javax.jms.Session;
import javax.naming.InitialContext;

import jeus.ejb.bean.RemoteRequest;
import jeus.ejb.bean.context.EJBContextImpl;
import jeus.ejb.bean.context.MessageDrivenContextImpl;
import jeus.ejb.bean.objectbase.EJBMessageDrivenObjectImpl;
import jeus.ejb.bean.objectbase.EJBObjectImpl;
import jeus.ejb.ejbserver.containerinfo.MessageDrivenContainerInfo;
import jeus.security.acl.Resource;
import jeus.xml.binding.ejbHelper.BeanPair;
import jeus.xml.binding.ejbHelper.MessageDrivenBeanPair;

/**
 * The container of an EJB 2.x message-driven bean: it opens a JMS connection to the bean's
 * destination and gives each bean instance a session of its own whose consumer delivers messages
 * to the instance (through EJBMessageDrivenObjectImpl), in a transaction when the onMessage
 * method asks for one.
 */
public class MessageDrivenContainer extends Container {
    private Connection connection;
    private final List instances = new ArrayList();
    private long delivered;

    public MessageDrivenContainer(MessageDrivenBeanPair beanPair, Map transactionInfo, ClassLoader loader,
            String securityDomain) throws ContainerException {
        super(beanPair, transactionInfo, loader, securityDomain);
        isBeanManagedTx = !beanPair.isContainerManagedTx();
    }

    private MessageDrivenBeanPair pair() {
        return (MessageDrivenBeanPair) beanPair;
    }

    /** Message-driven beans have no home: starting connects the bean to its destination. */
    public synchronized void start() throws ContainerException {
        if (isWorking())
            return;
        super.start();
        try {
            InitialContext ic = new InitialContext();
            String destinationName = pair().getDestination();
            Destination destination = (Destination) ic.lookup(destinationName);
            boolean queue = destination instanceof javax.jms.Queue;
            ConnectionFactory factory = (ConnectionFactory) ic.lookup(
                    queue ? "QueueConnectionFactory" : "TopicConnectionFactory");
            connection = queue && factory instanceof QueueConnectionFactory
                    ? ((QueueConnectionFactory) factory).createQueueConnection() : factory.createConnection();
            // one consumer: a topic delivers each message to every consumer of it, and a queue
            // takes a single receiver unless it is configured for more
            int n = 1;
            for (int i = 0; i < n; i++) {
                MessageDrivenContextImpl ctx = createInstance();
                Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                MessageConsumer consumer = session.createConsumer(destination);
                consumer.setMessageListener(new EJBMessageDrivenObjectImpl(ctx, this));
                instances.add(new Object[] { ctx, session });
            }
            connection.start();
        } catch (Exception e) {
            clearInstances();
            throw new ContainerException(3211, e);
        }
    }

    private MessageDrivenContextImpl createInstance() throws ContainerException {
        MessageDrivenContextImpl ctx = new MessageDrivenContextImpl(this);
        try {
            ctx.ejbBean = (MessageDrivenBean) beanClass.newInstance();
            ctx.status = EJBContextImpl.STATUS_SET_CONTEXT;
            ((MessageDrivenBean) ctx.ejbBean).setMessageDrivenContext(ctx);
            ctx.status = EJBContextImpl.STATUS_CRE_REM;
            beanClass.getMethod("ejbCreate").invoke(ctx.ejbBean);
        } catch (Throwable t) {
            throw new ContainerException(3206, t);
        } finally {
            ctx.status = EJBContextImpl.STATUS_NONE;
        }
        createCountStat.increase();
        return ctx;
    }

    /** The permission resource of onMessage; message-driven beans here run unchecked. */
    public Resource onMessageRsc() {
        return null;
    }

    /** The transaction attribute of onMessage: Required or NotSupported. */
    private int onMessageTxAttr() {
        try {
            return beanPair.getTxAttributeWithTxInfo(javax.jms.MessageListener.class.getMethod("onMessage",
                    javax.jms.Message.class), 4);
        } catch (NoSuchMethodException e) {
            return BeanPair.TX_NOT_SUPPORTED;
        }
    }

    /** Before a message is delivered to the instance of ctx. */
    public void preInvoke(RemoteRequest request, MessageDrivenContextImpl ctx) throws Exception {
        checkRunning();
        int attr = onMessageTxAttr();
        request.txAttr = attr == BeanPair.TX_REQUIRED ? attr : BeanPair.TX_NOT_SUPPORTED;
        beginTx(request);
        request.ejbContext = ctx;
        ctx.status = EJBContextImpl.STATUS_BUSINESS;
        pushExecutionContext(ctx);
    }

    protected void getInstance(RemoteRequest request) {
        // the instance is given by the delivering session (preInvoke(request, ctx))
    }

    protected void releaseInstance(RemoteRequest request) {
        synchronized (this) {
            delivered++;
        }
    }

    protected void getHomeInstance(RemoteRequest request) throws Exception {
        throw new RemoteException("a message-driven bean has no home");
    }

    protected void releaseHomeInstance(RemoteRequest request) {
    }

    public void remove(EJBObjectImpl obj) throws RemoteException, RemoveException {
        throw new RemoveException("a message-driven bean has no client view");
    }

    protected void clearInstances() {
        try {
            if (connection != null)
                connection.close();
        } catch (Exception e) {
            // the connection is gone
        }
        connection = null;
        synchronized (instances) {
            for (Iterator i = instances.iterator(); i.hasNext();) {
                MessageDrivenContextImpl ctx = (MessageDrivenContextImpl) ((Object[]) i.next())[0];
                ctx.status = EJBContextImpl.STATUS_CRE_REM;
                try {
                    ((MessageDrivenBean) ctx.ejbBean).ejbRemove();
                } catch (Throwable t) {
                    // removal goes on
                } finally {
                    ctx.status = EJBContextImpl.STATUS_NONE;
                }
                removeCountStat.increase();
            }
            instances.clear();
        }
    }

    public void passivator() {
    }

    public void getContainerInfo(MessageDrivenContainerInfo info) {
        super.getContainerInfo(info);
        info.setPooledEJBBean(instances.size());
        info.setRequest(delivered);
    }
}
