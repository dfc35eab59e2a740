/*
 * Hosts a message-driven bean and feeds it messages in one of two ways. With a resource adapter,
 * it activates a JCA endpoint, and each delivery is wrapped by beforeDelivery and afterDelivery.
 * Without one, it opens a JMS connection whose ConnectionConsumer hands messages to a pool of
 * server sessions that run on a managed thread pool. The constructor builds a table of transaction
 * attributes for each listener method and registers lifecycle callbacks; startService then picks
 * the delivery path, stopService closes it, and undeploy clears the pool and threads.
 * beforeDelivery and afterDelivery must run as a pair, because the first suspends or begins a
 * transaction and pushes the execution context, and the second pops it and commits, rolls back or
 * resumes. Each transaction seen on delivery stays in txList, with a registered synchronization,
 * until afterCompletion removes it.
 */
package jeus.ejb.container3;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.ejb.TransactionAttributeType;
import javax.jms.Connection;
import javax.jms.ConnectionConsumer;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.ServerSession;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.XAQueueConnection;
import javax.jms.XAQueueConnectionFactory;
import javax.jms.XATopicConnection;
import javax.jms.XATopicConnectionFactory;
import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.resource.spi.ActivationSpec;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.xa.XAResource;

import jeus.connector.ManagedResourceAdapter;
import jeus.container.namingenv.EnvironmentAnnotationProcessor;
import jeus.container.namingenv.InjectionInfo;
import jeus.container.namingenv.NamingEnvironment;
import jeus.container.namingenv.ResourceRef;
import jeus.deploy.JeusDeploymentException;
import jeus.deploy.deployer.ResourceAdapterModuleDeployer;
import jeus.ejb.BeanState;
import jeus.ejb.EJBDeploymentException;
import jeus.ejb.EJBEngine;
import jeus.ejb.EJBStatus;
import jeus.ejb.baseimpl.EJBContextImpl;
import jeus.ejb.baseimpl.MessageDrivenContextImpl;
import jeus.ejb.connector.EJBMessageEndpointFactory;
import jeus.ejb.connector.InflowXAResource;
import jeus.ejb.container.ContainerException;
import jeus.ejb.container.InstantRecyclerControlable;
import jeus.ejb.container.MDServerSessionImpl;
import jeus.ejb.container.MDServerSessionPoolImpl;
import jeus.ejb.container3.wrapper.XAQueueConnectionFactoryWrapper;
import jeus.ejb.container3.wrapper.XATopicConnectionFactoryWrapper;
import jeus.ejb.ejbserver.containerinfo.MessageDrivenContainerInfo;
import jeus.ejb.interceptor.CallbackType;
import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.interceptor.InvocationType;
import jeus.ejb.metadata.MessageDrivenBeanInfo;
import jeus.management.j2ee.EJB;
import jeus.management.j2ee.J2EEServer;
import jeus.management.j2ee.statistics.CountStatisticHolder;
import jeus.server.JeusServerException;
import jeus.server.ResourceLeakManager;
import jeus.server.identity.JeusEngineType;
import jeus.server.work.ManagedThreadPoolFactory;
import jeus.service.archive.ArchiveClassLoader;
import jeus.transaction.GTID;
import jeus.transaction.TMService;
import jeus.transaction.logging.InboundConnectorXAResourceFactory;
import jeus.util.ExecutionContext;
import jeus.util.JeusRuntimeException;
import jeus.util.ThreadPoolExecutor;
import jeus.util.UserLogger;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Deploy;
import jeus.util.message.JeusMessage_EJB12;
import jeus.util.message.JeusMessage_EJB5;
import jeus.util.message.JeusMessage_EJB6;

/**
     * The container for Message-Driven Beans.
     */
    public class MessageDrivenContainer extends BaseBeanContainer implements InstantRecyclerControlable {

	/**
	 * Separate logger used only by beforeDelivery and afterDelivery for resource-adapter delivery
	 * messages.
	 */
	private static final JeusLogger jcaLogger = (JeusLogger) JeusLogger.getLogger("jeus.ejb.connector");

	/**
	 * Kept with its narrower type so that message-driven settings (destination, pool sizes,
	 * activation config) can be read without casts.
	 */
	protected MessageDrivenBeanInfo beanInfo;

	/**
	 * Set in the constructor when the bean class implements MessageDrivenBean, the case in which
	 * the context setter and ejbRemove are wired in.
	 */
	protected boolean isMessageDrivenBeanImpl;

	/**
	 * Created by initializeConnection and closed in stopService; isXa and isQueue record its
	 * concrete kind so createServerSession can cast it.
	 */
	private Connection connection;

	/**
	 * Built by createServerSessionPool on the JMS path only; it stays null when a resource adapter
	 * is used.
	 */
	protected MDServerSessionPoolImpl ejbMDBeanPool;

	/**
	 * True when the looked-up destination is a Queue; any other destination is handled as a Topic.
	 */
	private boolean isQueue;

	/** ConnectionConsumer that delivers messages to the server session pool */
	private ConnectionConsumer conConsumer = null;

	/**
	 * Resource type code handed to the XA queue factory wrapper.
	 */
	private static final int RESOURCE_TYPE_XA_QCF = 5;

	/**
	 * Resource type code handed to the XA topic factory wrapper.
	 */
	private static final int RESOURCE_TYPE_XA_TCF = 6;

	/**
	 * Filled once in initMessageListenerInfo with one entry per listener interface method;
	 * getTxAttrForMethod throws for any method missing from it.
	 */
	private HashMap<Method, ListenerMethodInfo> listenerMethodInfo;

	/**
	 * True when the listener interface is a JMS MessageListener; createEJBBean then attaches a
	 * MessageListenerWrapper to every context.
	 */
	private boolean isJMSMessageListener;

	/**
	 * True only when the bean class itself also implements MessageListener.
	 */
	private boolean isJMSMessageListenerImpl;

	/**
	 * Looked up only for JMS listener beans, so it stays null for other messaging types.
	 */
	private Method onMessageMethod;

	/**
	 * Transaction attribute of onMessage; it stays null for non-JMS listener interfaces and
	 * decides isTxRequired and the onMessage transaction interceptor.
	 */
	private TransactionAttributeType txAttr;

	/**
	 * Set by activateEndpoint and reused by stopService, getContainerInfo and beforeStatistic on
	 * the resource-adapter path.
	 */
	private EJBMessageEndpointFactory messageEndpointFactory;

	/**
	 * Kept so stopService can deactivate the endpoint on the same adapter that activated it.
	 */
	private ManagedResourceAdapter managedRA;

	/**
	 * The same instance passed to endpointActivation must be passed back to endpointDeactivation.
	 */
	private ActivationSpec activationSpec;

	// monitoring information
	public CountStatisticHolder messageCount
	= new CountStatisticHolder(
		"messages", 
		"MessageCount", 
		"message", 
		"the number of messages received");
	
	/** txList is a list of transactions that has not been finished. */
	protected final HashSet<Transaction> txList = new HashSet<Transaction>();

	/** a managed thread pool that runs the server sessions of this container */
	private ThreadPoolExecutor threadPool;

	/**
	 * Set only when a container-managed REQUIRED bean gets an XA connection; createServerSession
	 * then opens XA sessions.
	 */
	private boolean isXa;

	public MessageDrivenContainer(
		MessageDrivenBeanInfo beanInfo,
		ArchiveClassLoader loader,
		String securityDomain
	    ) throws ContainerException, EJBDeploymentException {
		super(beanInfo, loader, securityDomain);
		this.beanInfo = beanInfo;
		// Runs right after the base constructor; deployment fails here when a JMS listener bean
		// has no onMessage(Message).
		initMessageListenerInfo();

		// For beans implementing MessageDrivenBean, setMessageDrivenContext becomes a resource
		// injection and ejbRemove becomes the PRE_DESTROY callback. A missing method fails
		// deployment.
		if (MessageDrivenBean.class.isAssignableFrom(beanClass)) {
		    isMessageDrivenBeanImpl = true;
		    try {
				Method setContext = beanClass.getMethod("setMessageDrivenContext",
	            	new Class[] {
	                MessageDrivenContext.class});
				NamingEnvironment beanClassNamingEnv = beanInfo.getBeanNamingEnvironment();
				// Skipped when an injection already targets the setter, so an explicit one is not
				// duplicated.
				if (beanClassNamingEnv.getInjectionInfo(setContext) == null) {
				    String name =
				        EnvironmentAnnotationProcessor.getDefaultEntryName(
				            setContext);
				    ResourceRef entry =
				        new ResourceRef(name, MessageDrivenContext.class);
				    InjectionInfo injection =
				        new InjectionInfo(name, setContext);
				    injection.setJndiExportName(entry.getJndiExportName());
				    beanClassNamingEnv.addEntry(beanClass,entry);
				    beanClassNamingEnv.addInjectionInfo(injection);
				}
				Method ejbRemove = beanClass.getMethod("ejbRemove");
		        beanInfo.getBeanClassInterceptorInfo().addCallbackMethod(CallbackType.PRE_DESTROY, ejbRemove);
		    } catch (NoSuchMethodException ex) {
		        throw new EJBDeploymentException(ex);
		    }
		}
		
        // ejbCreate is optional for any bean class: when present it becomes a POST_CONSTRUCT
        // callback, and when absent the NoSuchMethodException is ignored.
        try {
            Method ejbCreate = beanClass.getMethod("ejbCreate");
            beanInfo.getBeanClassInterceptorInfo().addCallbackMethod(CallbackType.POST_CONSTRUCT, ejbCreate);
        } catch (NoSuchMethodException ex) {
        }

		preparePersistentTimers();
	    }

	/**
	 * Creates the management bean, keeps it as realMBean and lets setBeanModel attach the
	 * message-driven statistics.
	 */
	public EJB createMBean(ObjectName parent, String applicationTime) throws InstanceAlreadyExistsException {
	    EJB mo = (EJB)
		jeus.management.j2ee.MessageDrivenBean.createMBean(beanName, parent, this);
	    realMBean = mo;
	    setBeanModel(mo);
	    return mo;
	}

	/** Initialize the message related information from the MessageDrivenBeanInfo */
	private void initMessageListenerInfo() throws EJBDeploymentException {
	    Class messageListenerInterface =
		beanInfo.getListenerInterface();
	    // Only JMS listeners get the onMessage lookup, and its attribute is cached in txAttr for
	    // the onMessage interceptor chain.
	    if (MessageListener.class.isAssignableFrom(messageListenerInterface)) {
		isJMSMessageListener = true;
		if (MessageListener.class.isAssignableFrom(beanClass))
		    isJMSMessageListenerImpl = true;

		try {
		    onMessageMethod =
			beanClass.getMethod("onMessage",
					    new Class[] { Message.class });
		    txAttr = beanInfo.getTxAttrTable().get(onMessageMethod, null);
		} catch (NoSuchMethodException ex) {
		    throw new EJBDeploymentException(
			JeusMessageBundles.getMessage(JeusMessage_EJB12._9433, 
			    new Object[] { moduleId, beanName, beanClass.getName() })
			);
		}
	    }

	    // Every public method of the interface, inherited ones included, gets an entry. Attributes
	    // are filled only under container-managed transactions, so with bean-managed ones every
	    // attribute stays null and isTransactedMethod is false.
	    Method[] methods = messageListenerInterface.getMethods();
	    listenerMethodInfo = new HashMap<Method, ListenerMethodInfo>();
	    for (Method method : methods) {
		ListenerMethodInfo info = new ListenerMethodInfo();
		if (beanInfo.isContainerManagedTx())
		    info.setTxAttr(beanInfo.getTxAttrTable().get(method, null));

		listenerMethodInfo.put(method, info);
	    }
	    if (logger.isLoggable(JeusMessage_EJB5._3959_LEVEL)) {
		logger.logp(
			    JeusMessage_EJB5._3959_LEVEL,
			    "MessageDrivenContainer",
			    "initMessageListenerInfo",
			    JeusMessage_EJB5._3959);
	    }
	}

	/**
	 * Returns null when the listener interface is not a JMS MessageListener.
	 */
	public final TransactionAttributeType getTxAttr() {
	    return this.txAttr;
	}

	protected void startService() throws ContainerException {
	    super.startService();
	    // The interceptor chains are built before either delivery path is opened, so they exist
	    // before the first message can arrive.
	    initInterceptors();

	    try {
		// for resource adapters
		if (beanInfo.useResourceAdapter()) {
		    activateEndpoint();
		} else {
		    try {
				initializeConnection();
		    } catch (NameNotFoundException e) {
				// When a JNDI name is not bound yet, the container registers with MDBLazyConnector
				// to connect later; only if that registration is refused is the lookup failure
				// rethrown and wrapped below.
				if (! MDBLazyConnector.register(this)) {
					throw e;
				}
		    }
		}
	    } catch (Throwable th) {
		// A ContainerException passes through unchanged; any other failure is wrapped with the
		// module id.
		if (th instanceof ContainerException) {
			throw (ContainerException) th;
		} else {
			throw new ContainerException(th, JeusMessage_EJB5._3961, new String[] { beanInfo.getModuleId() });
		}
	    }
	}

	/**
	 * Timers start only after the service has started, non-persistent ones first; any
	 * non-container failure is wrapped.
	 */
	protected void postStartService() throws ContainerException {
		try {
			startNonpersistentTimers();
			startPersistentTimers();
		} catch (Throwable th) {
		    if (th instanceof ContainerException) {
			throw (ContainerException) th;
		    } else {
			throw new ContainerException("Failed to start the timer.", th);
		    }
		}
	}
	
	/**
	 * Loads the named adapter, instantiates its ActivationSpec class for the listener interface
	 * name, applies every activation-config property, then activates the endpoint through a new
	 * EJBMessageEndpointFactory. Any failure becomes a ContainerException.
	 */
	private void activateEndpoint() throws ContainerException {
	    try {
		String resourceAdapterName = beanInfo.getCorrespondResourceAdapter();
		managedRA = ResourceAdapterModuleDeployer.getManagedResourceAdapter(resourceAdapterName);
		String messagingType = beanInfo.getListenerInterface().getName();
		Class specClass = managedRA.getActivationSpecClass(messagingType);
		activationSpec = (ActivationSpec) specClass.newInstance();

		// call setter with activation-config values
		String[] names = beanInfo.getActivationConfigPropertyKeys();
		for (String propertyName : names) {
		    setActivationSpecProperty(specClass, propertyName, beanInfo.getActivationConfigPropertyValue(propertyName));
		}
		messageEndpointFactory = new EJBMessageEndpointFactory(this, beanInfo, activationSpec, specClass.getName());
		managedRA.endpointActivation(messageEndpointFactory, activationSpec);
	    } catch (Throwable th) {
                if (th instanceof ContainerException) {
			throw (ContainerException) th;
		    }
		    throw new ContainerException(th, JeusMessage_EJB5._3967, new String[] { beanInfo.getModuleId() });
	    }
	}
	

	/**
	 * Sets one property through its String setter; a missing setter or a throwing setter is
	 * reported with the property and spec class names.
	 */
	private void setActivationSpecProperty(Class specClass, String propertyName, Object value) throws ContainerException {
	    try {
		Method setMethod = getSetMethod(specClass, propertyName);
		setMethod.invoke(activationSpec, value);
	    } catch (Exception ex) {
		throw new ContainerException(
		    JeusMessageBundles.getMessage(JeusMessage_EJB5._3965, new Object[] { propertyName, specClass.getName() }), 
		    ex
		);
	    }
	}

	/**
	 * Builds the JavaBean setter name by uppercasing the first character, e.g. "destinationType"
	 * gives setDestinationType(String). Only String-typed setters are found, and an empty property
	 * name throws StringIndexOutOfBoundsException from substring(0, 1).
	 */
	private Method getSetMethod(Class specClass, String propertyName) throws NoSuchMethodException {
	    return specClass.getMethod(
		"set" + propertyName.substring(0, 1).toUpperCase() + propertyName.substring(1), 
		new Class[] { String.class });
	}

	/**
	 * Looks up the destination and connection factory, opens a plain or XA connection, builds the
	 * server session pool and connection consumer, then starts delivery. The naming context is
	 * closed whatever the outcome.
	 */
	void initializeConnection() throws
	    NamingException, JMSException, 
	    ContainerException, JeusDeploymentException {

		// The descriptor must supply an initial context factory, because equals is called on it
		// without a null check.
		String initialCtxFactory = beanInfo.getInitialContextFactory();
		
		boolean isJEUSJndiContext = false;
		// With these two JNDI factories, XA factories are used as looked up, without the wrapper.
		if ( initialCtxFactory.equals("jeus.jndi.JNSContextFactory") ||
			 initialCtxFactory.equals("jeus.jndi.JEUSContextFactory") ) {
			 isJEUSJndiContext = true;
		}
		
	    InitialContext ctx = getInitialContext(beanInfo);
	    try {
	    String cfJndiName = beanInfo.getConnectionFactoryName();
	    String jndiName = beanInfo.getDestination();

	    Destination dest;
		try {
			dest = (Destination) ctx.lookup(jndiName);
		}  catch (NameNotFoundException nfe) {
			try {
				if (!J2EEServer.isJMSEngineOn() && !J2EEServer.isEngineInitOnStartup()) {
					if (J2EEServer.useJMSEngine()) {
						J2EEServer.createAndStartEngine(JeusEngineType.JMS);
					} else {
						throw new JeusServerException(JeusMessageBundles.getMessage(JeusMessage_Deploy._502,
								new Object[] {beanName, JeusEngineType.JMS}));
					}
				}
			} catch (Exception e) {
				throw new JeusDeploymentException(	JeusMessageBundles.getMessage(JeusMessage_Deploy._504, new Object[] {beanName, JeusEngineType.JMS }), e);
			}
			dest = (Destination) ctx.lookup(jndiName);
		}
		
		// checks destination type of MDB
	    isQueue = (dest instanceof Queue);
	    if (isQueue) {
			if (logger.isLoggable(JeusMessage_EJB5._3972_LEVEL)) {
		    	logger.logp(
				JeusMessage_EJB5._3972_LEVEL,
				"MessageDrivenContainer",
				"initializeConnection",
				JeusMessage_EJB5._3972,
				jndiName);
			}
			
	    	// Falls back to the default queue factory name when the descriptor names none.
	    	if(cfJndiName == null)
	    	    cfJndiName = "QueueConnectionFactory";
	    	QueueConnectionFactory qf =
				(QueueConnectionFactory) ctx.lookup(cfJndiName);
	    	Object connectionFactory;
	    	
	    	// wrap an XAQueueConnectionFactory unless the JEUS JNDI context is used
	    	if ( !isJEUSJndiContext && qf instanceof XAQueueConnectionFactory ) {
	    		connectionFactory = new XAQueueConnectionFactoryWrapper(
	    				qf, cfJndiName, 
	    				false, RESOURCE_TYPE_XA_QCF, beanInfo.getVendor());
	    	} else {
	    		connectionFactory = qf;
	    	}
	    	
	    	// Container-managed REQUIRED delivery needs an XA connection, so a non-XA factory is
	    	// refused. Every other case opens a plain connection even if the factory is XA.
	    	if (isTxRequired() && !isBeanManagedTx()) {
	    		if (!(connectionFactory instanceof XAQueueConnectionFactory)) {
	    			throw new ContainerException("The transaction attribute of an MDB is required. Use the XA connection factory.");
	    		}
	    		connection =
	    			((XAQueueConnectionFactory) connectionFactory).createXAQueueConnection();
	    		isXa = true;
	    	} else {
		        connection = 
			    ((QueueConnectionFactory) connectionFactory).createQueueConnection();
	    	}
			// The pool must exist before the consumer that receives it, and the connection, isXa
			// and isQueue must already be set because each pool element is made by
			// createServerSession.
			createServerSessionPool();
			// maxMessage bounds how many messages the consumer may load into one server session at
			// a time.
			conConsumer = ((QueueConnection) connection).createConnectionConsumer(
			      	(Queue) dest, 
					beanInfo.getMessageSelector(),
					ejbMDBeanPool,
					beanInfo.getMaxMessage());
			if (logger.isLoggable(JeusMessage_EJB5._3976_LEVEL)) {
			    logger.logp(
				JeusMessage_EJB5._3976_LEVEL,
				"MessageDrivenContainer",
				"initializeConnection",
				JeusMessage_EJB5._3976);
			}
	    } else {
			if (logger.isLoggable(JeusMessage_EJB5._3977_LEVEL)) {
			    logger.logp(
				JeusMessage_EJB5._3977_LEVEL,
				"MessageDrivenContainer",
				"initializeConnection",
				JeusMessage_EJB5._3977,
				jndiName);
			}
			
			if (cfJndiName == null)
			    cfJndiName = "TopicConnectionFactory";
			TopicConnectionFactory tf =
			    (TopicConnectionFactory) ctx.lookup(cfJndiName);
			
			Object connectionFactory;			
	    	
			// wrap an XATopicConnectionFactory unless the JEUS JNDI context is used
	    	if ( !isJEUSJndiContext && tf instanceof XATopicConnectionFactory ) {
	    		connectionFactory = new XATopicConnectionFactoryWrapper(
	    				tf, cfJndiName, 
	    				false, RESOURCE_TYPE_XA_TCF, beanInfo.getVendor());
	    	} else {
	    		connectionFactory = tf;
	    	}
	    	
	    	if (isTxRequired() && !isBeanManagedTx()) {
	    		if (!(connectionFactory instanceof XATopicConnectionFactory)) {
	    			throw new ContainerException("The transaction attribute of an MDB is required. Use the XA connection factory.");
	    		}
	    		connection =
	    			((XATopicConnectionFactory) connectionFactory).createXATopicConnection();
	    		isXa = true;
	    	} else {
		        connection = 
			    ((TopicConnectionFactory) connectionFactory).createTopicConnection();
	    	}
	    	// A durable subscription needs the client ID on the connection before the consumer is
	    	// created.
	    	if (beanInfo.isDurable()) {
	    	    connection.setClientID(beanInfo.getClientId());
	    	}
			createServerSessionPool();
			if (!beanInfo.isDurable()) {
			    conConsumer = 
				((TopicConnection) connection).createConnectionConsumer(
					(Topic) dest, 
					beanInfo.getMessageSelector(),
					ejbMDBeanPool,
					beanInfo.getMaxMessage());
				if (logger.isLoggable(JeusMessage_EJB5._3981_LEVEL)) {
				    logger.logp(
					JeusMessage_EJB5._3981_LEVEL,
					"MessageDrivenContainer",
					"initializeConnection",
					JeusMessage_EJB5._3981);
				}
			} else {
			    // A durable consumer is keyed by the subscription name, so the subscription
			    // survives while the connection is closed.
			    conConsumer =
				connection.createDurableConnectionConsumer(
				    (Topic) dest,
					beanInfo.getSubscriptionName(),
					beanInfo.getMessageSelector(),
					ejbMDBeanPool,
					beanInfo.getMaxMessage());
				if (logger.isLoggable(JeusMessage_EJB5._3983_LEVEL)) {
				    logger.logp(
					JeusMessage_EJB5._3983_LEVEL,
					"MessageDrivenContainer",
					"initializeConnection",
					JeusMessage_EJB5._3983);
				}
			}
	    }

	    // Messages start flowing only now, after the pool and consumer are fully set up.
	    connection.start();
		if (logger.isLoggable(JeusMessage_EJB5._3985_LEVEL)) {
		    logger.logp(
			JeusMessage_EJB5._3985_LEVEL,
			"MessageDrivenContainer",
			"initializeConnection",
			JeusMessage_EJB5._3985);
		}
	    } finally {
		// A close failure is ignored so it cannot hide an exception thrown from the lookup or
		// connection steps.
		try {
		    ctx.close();
		} catch (NamingException e) {
		    // ignore
		}
	    }
	}

	/**
	 * True only for REQUIRED on onMessage; a null attribute counts as false.
	 */
	private boolean isTxRequired() {
	    return txAttr == TransactionAttributeType.REQUIRED;
	}

	/**
	 * The factory class is always set, while the provider URL is added only when the descriptor
	 * has one.
	 */
	private InitialContext getInitialContext(MessageDrivenBeanInfo dd) throws NamingException {
	    String initialCtxFactory = dd.getInitialContextFactory();
	    Hashtable env = new Hashtable();
	    env.put(Context.INITIAL_CONTEXT_FACTORY, initialCtxFactory);
		if (dd.getProviderURL() != null)
			env.put(Context.PROVIDER_URL, dd.getProviderURL());
	    return new InitialContext(env);
	}

	/**
	 * Pool size, maximum and resizing period come from the descriptor, and the pool calls back
	 * into this container for new elements. The thread pool is named "MDB-" plus ejbId and capped
	 * at the configured maximum.
	 */
	private void createServerSessionPool() throws ContainerException {
	    ejbMDBeanPool =
		new MDServerSessionPoolImpl(beanInfo.getEJBBeanPoolSize(),
					    beanInfo.getEJBBeanPoolMax(),
					    beanInfo.getEJBBeanResizingPeriod(),
					    this);
	    // creates threadpool
	    threadPool = (ThreadPoolExecutor)
			ManagedThreadPoolFactory.createManagedThreadPool(
				"MDB-"+ejbId, beanInfo.getThreadPoolMax());
	}

	/**
	 * Each server session pairs a new bean instance with its own JMS session. Sessions are XA when
	 * isXa is set, otherwise non-transacted with the descriptor's acknowledge mode. JMS and
	 * reflection failures are wrapped.
	 */
	ServerSession createServerSession() throws ContainerException {
	    MessageDrivenContextImpl ejbCon = createEJBBean();

	    try {
			Session session;
			if(isXa) {
				if (isQueue) {
			 	    session =
			    ((XAQueueConnection) connection).createXAQueueSession();
				} else {
			    	session =
				 ((XATopicConnection) connection).createXATopicSession();
				}
			} else {
				if (isQueue) {
			 	    session =
			    ((QueueConnection) connection).createQueueSession(
								false,
								beanInfo.getAckMode());
				} else {
			    	session =
				 ((TopicConnection) connection).createTopicSession(
								false,
								beanInfo.getAckMode());
				}
			}
			
			return new MDServerSessionImpl(session, ejbCon, this, 
					beanInfo.isUseAccessControl());
	    } catch (JMSException ex) {
	        throw new ContainerException(ex, JeusMessage_EJB5._3994, new String[0]);
	    } catch (NoSuchMethodException ex) {
	        throw new ContainerException(ex, JeusMessage_EJB5._3995, new String[0]);
	    }
	}

	/**
	 * Creates and initializes one bean context. Any current transaction is suspended so
	 * construction and PostConstruct run outside it, and the finally block resumes it even on
	 * failure. The context becomes READY only after POST_CONSTRUCT succeeds.
	 */
	public MessageDrivenContextImpl createEJBBean() throws ContainerException {
	    boolean contextPushed = false;
	    GTID id = TMService.suspendCurrentTransaction();
	    MessageDrivenContextImpl context;
		try {
			context = new MessageDrivenContextImpl(this);
			if (logger.isLoggable(JeusMessage_EJB6._4087_LEVEL))
				logger.log(JeusMessage_EJB6._4087_LEVEL, JeusMessage_EJB6._4087, context);
		
	        newBeanInstance(context);
	        	
        	// JMS listener beans are reached through a MessageListenerWrapper stored on the
        	// context.
        	if (isJMSMessageListener) {
	            MessageListenerWrapper msgListener = new MessageListenerWrapper(this, context);
	            context.setMessageListenerInstance(msgListener);
	        }
	        
			// The context is pushed only after the instance exists, and contextPushed makes sure
			// the pop in finally matches an actual push.
			pushExecutionContext(context);
	        contextPushed = true;
	        
	        invokeCallback(CallbackType.POST_CONSTRUCT, context);
	        
	        createCount.increase();
	        context.setStatus(BeanState.READY);
		} catch (Throwable ex) {
			ex.printStackTrace();
			throw new ContainerException(ex, JeusMessage_EJB6._4004, new String[0]);
		} finally {
			if (contextPushed) {
				popExecutionContext();
			}
			TMService.resumeCurrentTransaction(id);
		}
	    return context;
	}

	/**
	 * Closes the delivery source before the base shutdown, the consumer before the connection.
	 * Errors are logged, not thrown, so super.stopService always runs.
	 */
	protected void stopService(long gracefulTimeMillis) {
		try {
	    if (beanInfo.useResourceAdapter()) {
		if (managedRA != null) {
		    managedRA.endpointDeactivation(messageEndpointFactory, activationSpec);
		}
	    } else {
	        if (conConsumer != null) {
	            conConsumer.close(); // close consumer first
	        	
	        }
	        if (connection != null) {
	        	connection.close();
	        }
	    }
		} catch(Throwable th) {
			if (logger.isLoggable(JeusMessage_EJB6._4012_LEVEL))
				logger.log(JeusMessage_EJB6._4012_LEVEL, JeusMessage_EJB6._4012, beanInfo.getModuleId(), th);
		}

		try {
		super.stopService(gracefulTimeMillis);
		} catch(Throwable th) {
			if (logger.isLoggable(JeusMessage_EJB6._4012_LEVEL))
				logger.log(JeusMessage_EJB6._4012_LEVEL, JeusMessage_EJB6._4012, beanInfo.getModuleId(), th);
		}
	}

	/**
	 * Each cleanup step is guarded so a failure does not stop the later ones. shutdownNow
	 * interrupts server sessions that are still running.
	 */
	protected void undeploy() {
		if (logger.isLoggable(JeusMessage_EJB6._4007_LEVEL))
			logger.logp(JeusMessage_EJB6._4007_LEVEL, "MessageDrivenContainer",
				    "undeploy", JeusMessage_EJB6._4007);

		// We have to remove this container from MDBLazyConnector to
		// clean up, if this container has not be started yet.
	    MDBLazyConnector.unregister(this);

	    if (ejbMDBeanPool != null) {
		ejbMDBeanPool.clear();
	    }
	    
	    try {	    	
		    if( threadPool != null ) {
		    	threadPool.shutdownNow();	
	    	}
	    }catch ( Exception ex ) {
	    	ex.printStackTrace();
	    }

	    try {
		super.undeploy();
	    } catch (Exception ex) {
		ex.printStackTrace();
	    }
		
	    if (logger.isLoggable(JeusMessage_EJB6._4017_LEVEL))
		logger.logp(JeusMessage_EJB6._4017_LEVEL, "MessageDrivenContainer",
				"undeploy", JeusMessage_EJB6._4017);

	}

	/**
	 * Under container-managed transactions, registers one synchronization per real transaction and
	 * records it in txList, so repeated deliveries in the same transaction do not register again.
	 * Bean-managed beans and null or empty transactions are skipped.
	 */
	private void preInvokeTx(Transaction currentTx) throws EJBException {

	    if (isBeanManagedTx() == true) {
		return;
	    }
	    if (currentTx == null || currentTx == TMService.nullTransaction) {
		return;
	    }

	    // txList is guarded by its own lock because afterCompletion removes entries from it.
	    synchronized (txList) {
		if (txList.contains(currentTx) == false) {
		    try {
			Synchronization sync =
			    new EJB3SynchronizationImpl(this, null, currentTx);
			currentTx.registerSynchronization(sync);
			txList.add(currentTx);
		    } catch (Exception e) {
			throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB6._4021), e);
		    }
		    if (logger.isLoggable(JeusMessage_EJB6._4022_LEVEL))
		    	logger.logp(JeusMessage_EJB6._4022_LEVEL, "MessageDrivenContainer",
				    "preInvokeTx", JeusMessage_EJB6._4022);
		}
	    }
	}

	/**
	 * Null is ignored, and nothing is sent unless user logging is on; the event is tagged with the
	 * engine name and ejbId, and notifier failures are swallowed.
	 */
	public void leaveUserLog(Throwable ex) {
	    if (ex == null) {
		return;
	    }

	    if (engine.isUserLoggingOn()) {
		try {
		    UserLogger.notifyEvent((engine.getName() + " " +
					    this.ejbId),
					   ex);
		} catch (Throwable t) {
		}
	    }
	}

	/**
	 * Shrinks the server session pool inside this container's execution context, so PRE_DESTROY
	 * callbacks run in it. The pool is null on the resource-adapter path, so nothing is shrunk
	 * there.
	 */
	public void passivate(long timeStamp) throws ContainerException {
		if (logger.isLoggable(JeusMessage_EJB6._4027_LEVEL))
			logger.logp(JeusMessage_EJB6._4027_LEVEL, "MessageDrivenContainer", "passivator",
				    JeusMessage_EJB6._4027);

	    try {
	    	
	        ExecutionContext.push(this.getExecutionContext());
	        if (ejbMDBeanPool != null) {
	            ejbMDBeanPool.tryShrink();
	        }
	    }finally {
            ExecutionContext.pop();
        }

	}

	public void getContainerInfo(MessageDrivenContainerInfo conInfo) {
	    super.getContainerInfo(conInfo);

	    // Read under statSync because beforeDelivery increments numRequest under the same lock.
	    synchronized (statSync) {
		conInfo.setRequest(numRequest);
	    }

	    // Active equals total minus available; for example 10 instances with 7 available report 3
	    // active.
	    if (beanInfo.useResourceAdapter()) {
	    	conInfo.setPooledEJBBean(messageEndpointFactory.getInstanceSize());
            conInfo.setActiveEJBBean(
                    messageEndpointFactory.getInstanceSize() -
                    messageEndpointFactory.getAvailableInstanceSize());
	    
	    } else {
	    	conInfo.setPooledEJBBean(ejbMDBeanPool.size());
	    	conInfo.setActiveEJBBean(ejbMDBeanPool.size() -
				     ejbMDBeanPool.available());
	    }

	
	    // Connection and thread figures are copied from the bean figures, matching the one bean
	    // per session pairing that createServerSession makes.
	    conInfo.setPooledConnect(conInfo.getPooledEJBBean());
	    conInfo.setActiveConnect(conInfo.getActiveEJBBean());

	    conInfo.setPooledThread(conInfo.getPooledEJBBean());
	    conInfo.setActiveThread(conInfo.getActiveEJBBean());
	}

	/**
	 * Refreshes the bean count statistics only while the container is RUNNING, with the same
	 * total-minus-available arithmetic; errors are ignored.
	 */
	public void beforeStatistic() {
	    if (getStatus() != EJBStatus.RUNNING)
		return;
	    try {
		if (beanInfo.useResourceAdapter()) {
			totalEJBBeanCount.set(messageEndpointFactory.getInstanceSize());
            activeEJBBeanCount.set(messageEndpointFactory.getInstanceSize() -
            		messageEndpointFactory.getAvailableInstanceSize());
		} else {
			totalEJBBeanCount.set(ejbMDBeanPool.size());
			activeEJBBeanCount.set(ejbMDBeanPool.size() - ejbMDBeanPool.available());
		}
	    } catch (Throwable t) {
		//ignore
	    }
	}

	/**
	 * Opens one resource-adapter delivery and returns the transaction that was current on entry,
	 * which the caller must pass to afterDelivery. Deliveries are rejected when a default engine
	 * exists and is not running.
	 */
	public Transaction beforeDelivery(
		InflowXAResource inflowXAResource,
		Method method) throws EJBException {
	    if (EJBEngine.getDefaultEngine() != null &&
			!EJBEngine.getDefaultEngine().isRunning()) {
	    	throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB6._4039));
	    }

		Transaction inflowTx;
		try {
			inflowTx = txManager.getTransaction();
		} catch (SystemException e) {
			throw new EJBException(e);
		}
		
	    TransactionAttributeType txAttr = getTxAttrForMethod(method);
	    try {
			if (jcaLogger.isLoggable(JeusMessage_EJB6._4040_LEVEL)) {
			    jcaLogger.log(JeusMessage_EJB6._4040_LEVEL, JeusMessage_EJB6._4040,
					  method.toString(), txAttr.toString());
			}
	
			// NOT_SUPPORTED suspends any incoming transaction. REQUIRED begins a new one only when
			// none came in, and otherwise joins the incoming one. Every other attribute is
			// rejected.
			switch (txAttr) {
		    	case NOT_SUPPORTED:
					if (inflowTx != null) {
			    	if (jcaLogger.isLoggable(JeusMessage_EJB6._4041_LEVEL)) {
				    	jcaLogger.log(JeusMessage_EJB6._4041_LEVEL, JeusMessage_EJB6._4041);
					}
			    	inflowTx = txManager.suspend();
					}
					break;
		    	case REQUIRED:
					if (inflowTx == null) {
			    	if (jcaLogger.isLoggable(JeusMessage_EJB6._4042_LEVEL)) {
				    	jcaLogger.log(JeusMessage_EJB6._4042_LEVEL, JeusMessage_EJB6._4042);
					}
			    	txManager.begin();
			    	// The adapter's XA resource is enlisted only in a transaction begun here, and
			    	// it gets a recovery factory when the descriptor asks for XA recovery logging.
			    	if (inflowXAResource != null) {
			    		txManager.getTransaction().enlistResource(inflowXAResource);
						if (beanInfo.isLogXARecoveryInformation()) {
							InboundConnectorXAResourceFactory
								xaResourceFactory = new InboundConnectorXAResourceFactory(
									messageEndpointFactory.getXARecoveryReference());
							inflowXAResource.setXAResourceFactory(xaResourceFactory);
						}
			    	}
				} else {
			    	if (jcaLogger.isLoggable(JeusMessage_EJB6._4043_LEVEL)) {
				    	jcaLogger.log(JeusMessage_EJB6._4043_LEVEL, JeusMessage_EJB6._4043);
					}
				}
					break;
		    	default:
					throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB6._4044,
						    new Object[] { beanInfo.getModuleId(), beanInfo.getBeanName(), 
							method.getName(),
						    txAttr.toString() }));
			}
	    } catch (Exception e) {
			// Undoes the partial setup as a failed delivery, rolling back a transaction begun here
			// or resuming a suspended one; isPush is false because nothing has been pushed yet.
			afterDelivery(inflowXAResource, method, false, inflowTx, false);
			if (e instanceof EJBException){
				throw (EJBException)e;
			} else {
				throw new EJBException("Processing the MDB transaction failed.", e);
			}
	    }
	
	    boolean isPush;
	    // The request is counted before the context is pushed, so a failed setup still counts.
	    synchronized (statSync) {
			numRequest++;
			requestCount.increase();
			isPush = false;
	    }
	
	    try {
			// Under NOT_SUPPORTED the thread now has no transaction, so no synchronization is
			// registered.
			preInvokeTx(txManager.getTransaction());
			ResourceLeakManager.preInvoke(true);
			
		    // The push comes last, and isPush tells the failure path whether a pop is owed.
		    ExecutionContext.push(executionContextMap);
		    isPush = true;
		    
			return inflowTx;
	    } catch (Exception e) {
			afterDelivery(inflowXAResource, method, false, inflowTx, isPush);
			if (e instanceof EJBException){
		    	throw (EJBException)e;
			} else {
		    	throw new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB6._4045), e);
			}		
	    }
	}

	/**
	 * Returns false for a method outside the listener interface instead of throwing.
	 */
	public boolean isTransactedMethod(Method method) {
	    ListenerMethodInfo info = listenerMethodInfo.get(method);
	    if (info == null) {
		return false;
	    }
	    return info.isTransactedMethod();
	}

	/**
	 * Throws JeusRuntimeException for a method that is not in listenerMethodInfo; otherwise it may
	 * return null under bean-managed transactions.
	 */
	public TransactionAttributeType getTxAttrForMethod(final Method method) {
	    ListenerMethodInfo info = listenerMethodInfo.get(method);
	    if (info == null) {
			throw new  JeusRuntimeException(JeusMessage_EJB6._4076, method.getName());
	    }
	
	    return info.getTxAttr();
	}

	/**
	 * Pool callback; every new pool element is a fresh server session with its own bean.
	 */
	public Object createPoolElement() throws ContainerException {
	    return createServerSession();
	}

	/**
	 * An object returned to a cleared pool is destroyed at once, using the same transaction
	 * bracket as a shrink.
	 */
	public void handleIncomingObjectAtCleared(Object obj) {
	    // The pool has been cleared; remove the object
	    // outside of the current transaction.
	    Object id = beforeShrink();
	    beforeRemove(obj);
	    afterShrink(id);
	}

	/**
	 * Returns the suspended transaction's GTID as the state to pass to afterShrink.
	 */
	public Object beforeShrink() {
	    return TMService.suspendCurrentTransaction();
	}

	public void afterShrink(Object shrinkState) {
	    GTID id = (GTID) shrinkState;
	    TMService.resumeCurrentTransaction(id);
	}

	/**
	 * Destroys one pooled server session: it runs PRE_DESTROY, marks the context NOT_READY,
	 * destroys the session and counts the removal. Any failure ends removal silently, so
	 * removeCount grows only on success.
	 */
	public void beforeRemove(Object obj) {
	    MDServerSessionImpl svrSession = (MDServerSessionImpl) obj;
	    try {
			MessageDrivenContextImpl context = svrSession.getEjbContext();
			pushExecutionContext(context);
			Object bean = context.getBean();
			invokeCallback(CallbackType.PRE_DESTROY, context);
			context.setStatus(BeanState.NOT_READY);
			
			svrSession.destroy();
			removeCount.increase();
	
			if (logger.isLoggable(JeusMessage_EJB6._4088_LEVEL))
				logger.log(JeusMessage_EJB6._4088_LEVEL, JeusMessage_EJB6._4088, bean);
			
	    } catch (Throwable ex) {
			// failures while destroying the bean are ignored
			return;
	    } finally {
	    	popExecutionContext();
	    }
	}

	/**
	 * Returns null for every input.
	 */
	public Exception throwException(Throwable ex) {
	    // Message-Driven Beans do not throw an exception.
	    return null;
	}

	/**
	 * Assumes beforeDelivery completed, so the execution context is always popped.
	 */
	public void afterDelivery(XAResource resource, Method method,
                      boolean isSucceeded, Transaction inflowTx) {
	    afterDelivery(resource, method, isSucceeded, inflowTx, true);
	}
	
	/**
	 * Ends a delivery. NOT_SUPPORTED resumes the suspended transaction. REQUIRED commits or rolls
	 * back a transaction begun in beforeDelivery, but only marks an incoming one rollback-only.
	 * Errors are logged, never thrown.
	 */
	public void afterDelivery(XAResource resource, Method method,
			      boolean isSucceeded, Transaction inflowTx, boolean isPush) {
		if ( isPush ) {
		    ExecutionContext.pop();
		    ResourceLeakManager.postInvoke();
		}
	    TransactionAttributeType txAttr = getTxAttrForMethod(method);
	    try {
			Transaction tx;
			switch (txAttr) {
			
				case NOT_SUPPORTED:
					if (inflowTx != null) {
				    	txManager.resume(inflowTx);
				    }
				    return;
				case REQUIRED:
					try {
				    	// If the current transaction cannot be read, the method ends without
				    	// completing anything.
				    	tx = txManager.getTransaction();
					} catch (Exception e) {
				    e.printStackTrace();
				    break;
					}
					
				    // A null inflowTx means beforeDelivery began the transaction, so it is
				    // completed here.
				    if (inflowTx == null) {
						// Commits only when delivery succeeded and the transaction is not marked
						// rollback; for example, success with STATUS_MARKED_ROLLBACK takes the
						// rollback branch.
						if(isSucceeded == true &&
							(tx.getStatus() != Status.STATUS_MARKED_ROLLBACK)) {
						    if (resource != null) {
						    try {
					    	tx.delistResource(resource, XAResource.TMSUCCESS);
						    } catch (Exception e) {
					    	// a failed delist must not leave the transaction on the thread
					    	tx.rollback();
					    	// The rethrown exception reaches the outer catch, where it is only
					    	// logged.
					    	throw e;
						    }
						    }
						    tx.commit();
						}else {
						    try {
						    if (resource != null) {
					    	tx.delistResource(resource, XAResource.TMFAIL);
						    }
						    } finally {
						    // Rollback runs in finally, so it happens even when delisting fails.
						    tx.rollback();
						    }
						}
				    } else {
						// A successful delivery leaves an incoming transaction untouched; its
						// owner completes it.
						if ((isSucceeded == true) &&
							(tx.getStatus() != Status.STATUS_MARKED_ROLLBACK)) {
				    	} else {
					    	if (jcaLogger.isLoggable(JeusMessage_EJB6._4083_LEVEL)) {
							jcaLogger.log(JeusMessage_EJB6._4083_LEVEL,
							      JeusMessage_EJB6._4083);
					    	}
				    	    // Only the owner of an incoming transaction may complete it, so a
				    	    // failure just dooms it to roll back.
				    	    tx.setRollbackOnly();
						}
				    }
				    return;
				// Other attributes are only logged here, since beforeDelivery already rejects
				// them.
				default:
					if (jcaLogger.isLoggable(JeusMessage_EJB6._4044_LEVEL)) {
				    	jcaLogger.log(JeusMessage_EJB6._4044_LEVEL, JeusMessage_EJB6._4044,
						  new Object[] { beanInfo.getModuleId(), beanInfo.getBeanName(),
						 		method.getName(), txAttr.toString() });
					}
			}
	    } catch (Throwable ex) {
			if (jcaLogger.isLoggable(JeusMessage_EJB6._4085_LEVEL)) {
			    jcaLogger.log(JeusMessage_EJB6._4085_LEVEL, JeusMessage_EJB6._4085,
				  beanInfo.getModuleId(),
				  beanInfo.getBeanName(),
				  method.getName(), ex);
			}
	    }
	}

	/**
	 * Executes the server session on the thread pool of this container.
	 */
	public void execute(MDServerSessionImpl mdServerSession) throws InterruptedException {
		// Valid only after createServerSessionPool has created threadPool on the JMS path.
		threadPool.execute(mdServerSession);
	}
	
	/**
	 * Per-method transaction settings; REQUIRED is the only attribute that counts as transacted.
	 */
	private class ListenerMethodInfo {
	    private TransactionAttributeType txAttr;

	    public ListenerMethodInfo() {
	    }

	    public TransactionAttributeType getTxAttr() {
		return txAttr;
	    }

	    public void setTxAttr(TransactionAttributeType txAttr) {
		this.txAttr = txAttr;
	    }

	    /**
	     * A null attribute (bean-managed transactions) gives false.
	     */
	    public boolean isTransactedMethod() {
		return txAttr == TransactionAttributeType.REQUIRED;
	    }
	}


	/**
	 * Adds the message-driven statistics after the ones registered by the base class.
	 */
	public void setBeanModel(EJB mo) {
	    super.setBeanModel(mo);
	    mo.setStatistic(messageCount); 
		mo.setStatistic(totalEJBBeanCount); 
	    mo.setStatistic(activeEJBBeanCount); 
    }

	/**
	 * Runs the base after-transaction handling, then drops the finished transaction from txList so
	 * the set only holds unfinished ones.
	 */
	public void afterCompletion(EJBContextImpl ejbContext, Transaction tx,
								boolean committed) {
	    afterEJBTransaction(committed);
		synchronized (txList) {
		    txList.remove(tx);
		}
	}

    /**
     * Active threads divided by pool size, e.g. 3 of 12 gives 0.25; the division is in float, so a
     * pool size of 0 gives NaN or infinity rather than an exception.
     */
    public float getActiveThreadRatio() {	
    	int total = threadPool.getPoolSize();				
		return (float) threadPool.getActiveCount()/total;
    }
	
	/**
	 * onMessage calls pass through context, security and transaction interceptors, the last using
	 * onMessage's attribute. Timeout calls get their own chain, sharing the same security
	 * interceptor instance, and use ejbTimeoutTxType.
	 */
	protected void initInterceptors()
		throws ContainerException {
		List<Interceptor> itxList = new ArrayList<Interceptor>();

		//Context Interceptor
		itxList.add(new MDBInterceptor(this));

		//Security Interceptor
		SecurityInterceptor securityItx =
			new SecurityInterceptor(this);
		itxList.add(securityItx);
		
		//Transaction Interceptor
		MDBTxInterceptor txItx =
			new MDBTxInterceptor(this, this.getTxAttr());
		itxList.add(txItx);

		interceptorTable.put(
			InvocationType.ONMESSAGE_METHOD,
			itxList.toArray(new Interceptor[itxList.size()]));

		// The timeout chain is built only for timed objects or beans with scheduled methods, and
		// includes user interceptors only when a manager exists.
		if (isTimedObject() || hasScheduledMethods()) {
			List<Interceptor> tItxList = new ArrayList<Interceptor>();

			//Timer Interceptor
			tItxList.add(new  MDBTimerInterceptor(this));

			//Security Interceptor
			tItxList.add(securityItx);

			//Timer Transaction Interceptor
			MDBTxInterceptor timerTxItx =
				new MDBTxInterceptor(this, ejbTimeoutTxType);
			tItxList.add(timerTxItx);

			//Timer Transaction Handler
			tItxList.add(new TimerTxHandlerInterceptor(this));

			//UserInterceptor
			if (userInterceptorManager != null) {
				tItxList.add(userInterceptorManager);
			}

			interceptorTable.put(InvocationType.TIMEOUT_METHOD,
				tItxList.toArray(new Interceptor[tItxList.size()]));
		}

		if (logger.isLoggable(JeusMessage_EJB12._9024_LEVEL))
			logger.log(JeusMessage_EJB12._9024_LEVEL, JeusMessage_EJB12._9024, beanName);
	}

    protected boolean isJMSMessageListenerImpl() {
	return this.isJMSMessageListenerImpl;
    }

    protected Method getOnMessageMethod() {
	return this.onMessageMethod;
    }

    /**
     * Null on the resource-adapter path and before a JMS connection is set up.
     */
    public MDServerSessionPoolImpl getEjbMDBeanPool(){
    return ejbMDBeanPool;
    }

  /**
   * Null unless activateEndpoint has run on the resource-adapter path.
   */
  public ManagedResourceAdapter getManagedRA() {
    return managedRA;
  }
}
