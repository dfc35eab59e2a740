package jeus.jndi;

/**
 * This class provides some public static fields which is used in jndi related
 * classes.
 */
public final class JNSConstants {

	/**
	 * JNSModule protocol version 1.
	 */
	public static final int PROTOCOL_VERSION_1 = 1;

	/**
	 * JNSModule protocol version 2.
	 */
	public static final int PROTOCOL_VERSION_2 = 2;
	
	/**
	 * The java naming prefix.
	 */
	public static final String PREFIX_JAVA_NAMING = "java.naming";

	/**
	 * The jeus naming prefix.
	 */
	public static final String PREFIX_JEUS_NAMING = "jeus.naming";

	/**
	 * PREFIX_JEUS_JNDI is itself a prefix of PREFIX_JEUS_JNDI_DELEGATE and of the factory and
	 * context class names below, so a plain "jeus.jndi" prefix test matches all of them.
	 */
	public static final String PREFIX_JEUS_JNDI = "jeus.jndi";
	public static final String PREFIX_JEUS_JNDI_DELEGATE = "jeus.jndi.delegate";

	/**
	 * The JNS context factory name for client & server side.
	 */
	public static final String JNS_CONTEXT_FACTORY = "jeus.jndi.JNSContextFactory";

	/**
	 * The default context of JNS.
	 */
	public static final String JNS_CONTEXT = "jeus.jndi.JNSContext";

	/**
	 * The Initial context factory
	 */
	public static final String JEUS_CONTEXT_FACTORY = "jeus.jndi.JEUSContextFactory";
	
    /**
     * The JNS URL Package prefixs.
     */
	public static final String JNS_URL_PKG_PREFIX = "jeus.jndi.jns.url";

	/**
	 * local link preference selection
	 */
	public static final String LOCAL_LINK_PREFERRENCE_SELECTION = "locallinkPreference";

	/**
	 * The selection names differ in case style: these two are all lowercase while
	 * LOCAL_LINK_PREFERRENCE_SELECTION is mixed case, so each must be matched with its exact
	 * spelling.
	 */
	public static final String ROUND_ROBIN_SELECTION = "roundrobin";
	
	public static final String RANDOM_SELECTION = "random";
	
	/**
	 * TRUEV and FALSEV equal Boolean.toString(true) and Boolean.toString(false).
	 */
	public static final String TRUEV = "true";
	
	public static final String FALSEV = "false";
	
	/**
	 * CORBA_ORB_KEY starts with PREFIX_JAVA_NAMING, so it falls under that prefix.
	 */
	public static final String CORBA_ORB_KEY = "java.naming.corba.orb";
	
	/**
	 * FIRST through SECURITY_TOKEN hold the consecutive values 0 to 14, one per name, so a new
	 * entry would take 15 and no two names may share a value.
	 */
	public static final int FIRST = 0;
	public static final int SECOND = 1;
	public static final int EVENT_SOURCE = 2;
	public static final int NEW_BD = 3;
	public static final int OLD_BD = 4;
	public static final int ATTRS = 5;
	public static final int ATTR_IDS = 6;
	public static final int MODS = 7;
	public static final int CONS = 8;
	public static final int LISTENER_ID = 9;
	public static final int LISTENER_TYPE = 10;
	public static final int FILTER_EXPR = 11;
	public static final int FILTER_ARGS = 12;
	public static final int SCOPE = 13;
	public static final int SECURITY_TOKEN = 14;

	public static final int DEFAULT_ITEM_LENGTH = 2;

    /**
     * 3.1 Spec related constants
     */
    public static final String JAVA_CONTEXT_ROOT = "java:"; //$NON-NLS-1$
    /**
     * Each env root is its context root followed by "/env", for example "java:app" plus "/env"
     * gives "java:app/env".
     */
    public static final String JAVA_GLOBAL_CONTEXT_ROOT = "java:global"; //$NON-NLS-1$
    public static final String JAVA_GLOBAL_ENV_CONTEXT_ROOT = "java:global/env"; //$NON-NLS-1$
    public static final String JAVA_APP_CONTEXT_ROOT = "java:app"; //$NON-NLS-1$
    public static final String JAVA_APP_ENV_CONTEXT_ROOT = "java:app/env"; //$NON-NLS-1$
    public static final String JAVA_MODULE_CONTEXT_ROOT = "java:module"; //$NON-NLS-1$
    public static final String JAVA_MODULE_ENV_CONTEXT_ROOT = "java:module/env"; //$NON-NLS-1$
    public static final String JAVA_COMP_CONTEXT_ROOT = "java:comp"; //$NON-NLS-1$
    public static final String JAVA_COMP_ENV_CONTEXT_ROOT = "java:comp/env"; //$NON-NLS-1$

    /**
     * These names sit under JAVA_APP_CONTEXT_ROOT and JAVA_MODULE_CONTEXT_ROOT.
     */
    public static final String JAVA_APP_NAME_ATTR = "java:app/AppName"; //$NON-NLS-1$
    public static final String JAVA_MODULE_NAME_ATTR = "java:module/ModuleName"; //$NON-NLS-1$

    /**
     * bind constants
     */
	public static final String RESOURCE="!RESOURCE";
	/**
	 * Both names begin with RESOURCE ("!RESOURCE"), so a prefix test for RESOURCE also matches
	 * them; test the longer names first when the three must be told apart.
	 */
	public static final String RESOURCE_APP="!RESOURCE_APP";
	public static final String RESOURCE_MODULE="!RESOURCE_MODULE";

	/** 
     * java:comp/UserTransaction url
     */
	public static final String USERTRANSACTION_URL="java:comp/UserTransaction";
    /**
     * java:comp/ORB url
     */
	public static final String ORB_URL="java:comp/ORB";
    /**
     * java:comp/HandleDelegate url
     */
	public static final String HANDLEDELEGATE_URL="java:comp/HandleDelegate";
    /**
     * java:comp/EJBContext url
     */
	public static final String EJBCONTEXT_URL="java:comp/EJBContext";
    /**
     * java:comp/TimerService url
     */
	public static final String TIMERSERVICE_URL="java:comp/TimerService";
	
	public static final String TSR_URL = "java:comp/TransactionSynchronizationRegistry";

	/**
     * java:comp/Validator url
     */
	public static final String BEAN_VALIDATOR_URL="java:comp/Validator";
    
	/**
     * java:comp/ValidatorFactory url
     */
	public static final String BEAN_VALIDATORFACTORY_URL="java:comp/ValidatorFactory";
	/**
     * java:comp/BeanManager
     */
	public static final String BEAN_MANAGER_URL="java:comp/BeanManager";
	/**
     * java:/UserTransaction url
     */
	public static final String USERTRANSACTION_URL_FOR_CLIENT="java:/UserTransaction";
    /**
     * java:/TransactionManager url
     */
	public static final String TRANSACTIONMANAGER_URL="java:/TransactionManager";
    /**
     * java:appserver/TransactionManager url
     */
	public static final String GLASSFISH_TRANSACTIONMANAGER_URL="java:appserver/TransactionManager";
    /**
     * java:wsit/TransactionManager url
     */
	public static final String WSIT_TRANSACTIONMANAGER_URL="java:wsit/TransactionManager";
	/**
     * java:comp/UserWorkArea url
     */
	public static final String USERWORKAREA_URL="java:comp/UserWorkArea";

	/**
	 * jeus based url
	 */
	public static final String JEUS_URL = "jeus://";
}
