/*
 * Holds a flat set of bean settings, on top of those inherited from EJBDescriptor, and turns them
 * into a session, entity or message-driven descriptor. getEJBDescriptor picks the target kind from
 * the runtime type of the reference descriptor and creates it. It then has fillCommonAttribute
 * copy the inherited settings, and copies only the fields that belong to that kind, ignoring the
 * rest. The constructor sets the defaults each conversion starts from, and the setters change them
 * before a conversion. Apart from validate, which only defers to the superclass, the remaining
 * methods are plain getters and setters over these fields.
 */
package jeus.descriptor.tool;

import java.util.Vector;

import jeus.descriptor.ejb.EJBDBInfo;
import jeus.descriptor.ejb.EJBDescriptor;
import jeus.descriptor.ejb.EJBEntityDescriptor;
import jeus.descriptor.ejb.EJBMessageDrivenDescriptor;
import jeus.descriptor.ejb.EJBSessionDescriptor;
import jeus.ejb.container.RelationManager;
import jeus.ejb.container.persistence.EJBDynamicFinder;
import jeus.util.JeusException;

public class EJBGeneralDescriptor extends EJBDescriptor {
	private boolean isStateful;
	private boolean isContainerManagedTX;

	/**
	 * The settings from isLocalFileDB down to backupFileDBName, together with conPoolSize and
	 * poolingBeans, are read only by the session branch of getEJBDescriptor.
	 */
	private boolean isLocalFileDB;
	private String fileDBPath;
	private String fileDBName;
	private int minHole;
	private float packingRate;
	private String primaryFileDBName;
	private String backupFileDBName;

	private int	conPoolSize;
	private boolean poolingBeans;

	// locking strategies
	public final static int EXCLUSIVE_ACCESS = 1;
	public final static int SINGLE_OBJECT = 2;
	public final static int MULTIPLE_OBJECT = 3;

	// strategies
	public final static int ReadLocking = 1;
	public final static int WriteLocking = 2;
	public final static int OptimisticUpdate = 3;
	public final static int WriteLockingFind = 4;
	
	private boolean isReentrant;
	private boolean isConManaged;
	/**
	 * engineType takes one of the locking-strategy constants and subEngineType one of the strategy
	 * constants. The two groups overlap in value (1 to 3), so the int alone does not tell which
	 * group it came from.
	 */
	private int engineType;
		
	/**
	 * Starts as an empty Vector, and the entity conversion hands this same Vector object to the
	 * new descriptor's setter.
	 */
	private Vector nmMethods;
	
	private String pkeyClassName;

	private int entityCacheSize;

	private EJBDBInfo dbInfo;
	private int subEngineType;

	private boolean initCaching;
	private int fetchSize;

	// cmp version
	private int cmpVersion;
	
	private String schemaName;
	private boolean enableInstantQL;
	private String delayDatabaseInsertUntil;
	
	/**
	 * Marked transient, so Java serialization of this object leaves them out and they read back as
	 * null. The entity conversion passes them on as they stand, null included.
	 */
	private transient RelationManager rMan = null;
	private transient EJBDynamicFinder finder = null;

	private boolean delayUpdateUntilTx;
// MDB
	private String factoryName;
	private String destination;
	private String msgSelector;
	private boolean durable;
	private int maxMsg;
	private int ackMode;

	/**
	 * Context factory class name given to message-driven descriptors by default; provider_url and
	 * vendor stay null until set.
	 */
	private String initialContextFactory = "jeus.jndi.JNSContextFactory";
	private String provider_url = null;
	private String vendor = null;

	/**
	 * Sets the defaults a conversion uses when no setter was called. For example, an entity built
	 * without setters gets EXCLUSIVE_ACCESS with ReadLocking, fetch size 10 and CMP version 2, and
	 * a message-driven one gets a maximum of 10 messages.
	 */
	public EJBGeneralDescriptor(){
		isStateful= false;
		isContainerManagedTX = false;
		isLocalFileDB = true;
		// Text settings start as empty strings, so their getters return "" rather than null;
		// schemaName, provider_url and vendor are the text fields left null.
		fileDBPath = new String("");
		fileDBName = new String("");
		minHole = 1000;
		packingRate = 0.5f;
		primaryFileDBName = new String("");
		backupFileDBName = new String("");

		conPoolSize		= 20;
		poolingBeans	= false;
		
		isReentrant = false;
		isConManaged = false;
		engineType = EXCLUSIVE_ACCESS;
		subEngineType = ReadLocking;
		nmMethods= new Vector(0);
		pkeyClassName = new String("");
		entityCacheSize = 0;
		dbInfo = null;
		initCaching = false;
		fetchSize = 10;
		cmpVersion	= 2;

		schemaName = null;
		enableInstantQL = false;
		// Default method name passed to entity descriptors; the getter below returns it trimmed.
		delayDatabaseInsertUntil = "ejbPostCreate";
		rMan = null;
		finder = null;
		delayUpdateUntilTx = true;

		// MDB	
		factoryName = new String("");
		destination = new String("");
		msgSelector = new String("");
		durable = false;
		maxMsg = 10;
		// auto-acknowledge
		ackMode = 1;
	}
		
	/**
	 * Adds no checks of its own, so validation is whatever EJBDescriptor.validate does.
	 */
	public void validate() throws JeusException {
		super.validate();
	}

	/**
	 * Returns null when refDesc is none of the three handled kinds, and also when it is null,
	 * since instanceof is false for null.
	 */
	public EJBDescriptor getEJBDescriptor (BeanDescriptor refDesc) {
		if (refDesc instanceof SessionDescriptor) {
			SessionDescriptor sessionDesc = (SessionDescriptor)refDesc;
			EJBSessionDescriptor desc = new EJBSessionDescriptor();

			// The session type is compared case-insensitively. After fillCommonAttribute the flag
			// is set again, to true when either this object's isStateful or the session type says
			// stateful. For example, isStateful false with type "STATEFUL" still gives a stateful
			// bean.
			if(sessionDesc.getSessionType() != null && sessionDesc.getSessionType().equalsIgnoreCase("Stateful"))
				desc.setToStateful(true);
			else 
				desc.setToStateful(false);

			// fill the descriptor with common SessionBean and EntityBean attributes
			fillCommonAttribute(desc);
			// fill the  SessionBean with Session specific info.
			desc.setToStateful(isStateful || (sessionDesc.getSessionType() != null && sessionDesc.getSessionType().equalsIgnoreCase("Stateful")));
			desc.setContainerManagedTX(isContainerManagedTX);
			
			// The file-DB, connection-pool and bean-pooling settings are copied only in this
			// branch.
			desc.setLocalFileDB(isLocalFileDB);
			desc.setFileDBPath(fileDBPath);
			desc.setFileDBName(fileDBName);
			desc.setMinHole(minHole);
			desc.setPackingRate(packingRate);
			desc.setPrimaryFileDBName(primaryFileDBName);
			desc.setBackupFileDBName(backupFileDBName);

			desc.setConnectionPoolSize(conPoolSize);
			desc.setPoolingBeans(poolingBeans);
			
			return desc;
			
		}
		else if (refDesc instanceof EntityDescriptor) {
			EntityDescriptor ejbEntity = (EntityDescriptor)refDesc;
			EJBEntityDescriptor desc = new EJBEntityDescriptor();

			if(ejbEntity.getPersistenceType() != null && ejbEntity.getPersistenceType().equalsIgnoreCase("Container"))
				desc.setIsConManaged(true);
			else 
				desc.setIsConManaged(false);

			// fill the descriptor with common SessionBean and EntityBean attributes
			fillCommonAttribute(desc);

			// fill the EntityBean with Entity specific info.
			desc.setIsReentrant(isReentrant);
			desc.setIsConManaged(isConManaged);
			// Engine types go across as raw ints, with no range check against the constants above.
			desc.setEngineType(engineType);
			desc.setSubEngineType(subEngineType);
			desc.setEJBDBInfo(dbInfo);
			desc.setPkeyClassName(pkeyClassName);
			desc.setNMMethods(nmMethods);
			desc.setInitCaching(initCaching);
			desc.setFetchSize(fetchSize);
			desc.setEntityCacheSize(entityCacheSize);

			desc.setCMPVersion(cmpVersion);
			desc.setSchemaName(schemaName);
			desc.setEnableInstantQL(enableInstantQL);
			desc.setRelationManager(rMan);
			desc.setEJBDynamicFinder(finder);
			// Reads the field directly rather than through the trimming getter, so any surrounding
			// whitespace is kept.
			desc.setDelayDatabaseInsertUntil(delayDatabaseInsertUntil);			
			desc.setDelayUpdateUntilTx(delayUpdateUntilTx);
			
			return desc;
		}
		else if (refDesc instanceof MessageDrivenDescriptor) {
			MessageDrivenDescriptor msgDesc =
				(MessageDrivenDescriptor)refDesc;
			EJBMessageDrivenDescriptor desc = new EJBMessageDrivenDescriptor();

			// fill the descriptor with common bean attributes
			fillCommonAttribute(desc);

			// The transaction mode is shared with the session branch; the setters after it carry
			// the messaging and JNDI settings that no other branch reads.
			desc.setContainerManagedTX(isContainerManagedTX);

			//MDB
			desc.setFactoryName(factoryName);
			desc.setDestination(destination);
			desc.setMessageSelector(msgSelector);
			desc.setDurable(durable);
			desc.setMaxMessage(maxMsg);
			desc.setAckMode(ackMode);
	
			desc.setInitialContextFactory(initialContextFactory);
			desc.setProviderURL(provider_url);
			desc.setVendor(vendor);
			
			return desc;
		}
		return null;
	}

	/**
	 * Copies the attributes common to all bean types into the given descriptor.
	 */
	public void fillCommonAttribute(EJBDescriptor desc) {
		// beanName and moduleName are read as inherited fields and the rest through inherited
		// getters, so desc receives this object's values, not the reference descriptor's.
		desc.setBeanName(beanName);
		desc.setModuleName(moduleName);

		desc.setEJBBeanClassName(getEJBBeanClassName());
		desc.setEJBObjectClassName(getEJBObjectClassName());
		desc.setEJBLocalObjectClassName(getEJBLocalObjectClassName());
		desc.setEJBObjectImplClassName(getEJBObjectImplClassName());
		desc.setEJBLocalObjectImplClassName(getEJBLocalObjectImplClassName());
		desc.setEJBHomeClassName(getEJBHomeClassName());
		desc.setEJBLocalHomeClassName(getEJBLocalHomeClassName());
		desc.setEJBHomeImplClassName(getEJBHomeImplClassName());
		desc.setEJBLocalHomeImplClassName(getEJBLocalHomeImplClassName());
		desc.setExportPort(getExportPort());
		desc.setExportName(getExportName());
		desc.setLocalExportName(getLocalExportName());
		desc.setExportIIOP(getExportIIOP());

		desc.setConnectPoolSize(getConnectPoolSize());
		desc.setConnectPoolMax(getConnectPoolMax());
		desc.setConnectPoolResizingPeriod(getConnectPoolResizingPeriod());

		desc.setEJBBeanPoolSize(getEJBBeanPoolSize());
		desc.setEJBBeanPoolMax(getEJBBeanPoolMax());
		desc.setEJBBeanPoolResizingPeriod(getEJBBeanPoolResizingPeriod());
		
		desc.setThreadPoolSize(getThreadPoolSize());
		desc.setThreadPoolStep(getThreadPoolStep());
		desc.setThreadPoolMax(getThreadPoolMax());
		desc.setThreadPoolResizingPeriod(getThreadPoolResizingPeriod());
		
		desc.setCapacity(getCapacity());
		desc.setPassivationTimeout(getPassivationTimeout());
		desc.setDisconnectTimeout(getDisconnectTimeout());
		
		desc.setEnvs(getEnvs());
		desc.setEJBRefs(getEJBRefs());
		desc.setResourceRefs(getResourceRefs());
		desc.setResourceEnvRefs(getResourceEnvRefs());
		desc.setRoleLinkTable(getRoleLinkTable());

		desc.setRunAsName(getRunAsName());
		desc.setRunAsRole(getRunAsRole());
		desc.setClusterDesc(getClusterDesc());
		desc.setLocalInvocationOptimized(isLocalInvocationOptimized());
		desc.setSingleVMOnly(isSingleVMOnly());

		desc.setEJBCSIDescriptor(getEJBCSIDescriptor());
		desc.setInvocationWithHttp(isInvocationWithHttp());
		// The HTTP URL is copied only when non-null, so otherwise desc keeps the value it already
		// had; the port below is copied every time.
		if (getHttpURL() != null)
			desc.setHttpURL(getHttpURL());

		desc.setHttpPort(getHttpPort());		
	}
    
	public boolean isStateful(){return isStateful;}
	public void setToStateful(boolean state){isStateful = state;}
	public boolean isContainerManagedTX(){return isContainerManagedTX;}
	public void setContainerManagedTX(boolean b){isContainerManagedTX = b;}

	public boolean isLocalFileDB(){return isLocalFileDB;}
	public void setLocalFileDB(boolean b){isLocalFileDB = b;}
	public String getFileDBPath(){return fileDBPath;}
	public void setFileDBPath(String s){fileDBPath = s;}
	public String getFileDBName(){return fileDBName;}
	public void setFileDBName(String s){fileDBName = s;}
	public int getMinHole(){return minHole;}
	public void setMinHole(int num){minHole = num;}
	public float getPackingRate(){return packingRate;}
	public void setPackingRate(float num){packingRate = num;}
	public String getPrimaryFileDBName(){return primaryFileDBName;}
	public void setPrimaryFileDBName(String s){primaryFileDBName = s;}
	public String getBackupFileDBName(){return backupFileDBName;}
	public void setBackupFileDBName(String s){backupFileDBName = s;}

	public int getConnectionPoolSize(){return conPoolSize;}
	public void setConnectionPoolSize(int i){conPoolSize = i;}
	public boolean isPoolingBeans() { return poolingBeans; }
	public void setPoolingBeans(boolean b){poolingBeans = b;}
    
	public boolean isReentrant(){return isReentrant;}
	public void setIsReentrant(boolean b){isReentrant = b;}
	public boolean isConManaged(){return isConManaged;}
	public void setIsConManaged(boolean b){isConManaged = b;}
	public int getEngineType(){return engineType;}
	public void setEngineType(int i){engineType = i;}
	
	public int getSubEngineType() {return subEngineType;}
	public void setSubEngineType(int i) { subEngineType = i; }
	
	public EJBDBInfo getEJBDBInfo(){ return dbInfo; }
	public void setEJBDBInfo(EJBDBInfo dbInfo){ this.dbInfo = dbInfo; }
	
	public String getPkeyClassName(){return pkeyClassName;}
	public void setPkeyClassName(String s){pkeyClassName = s;}
	
	public Vector getNMMethods(){return nmMethods;}
	public void setNMMethods(Vector v){nmMethods = v;}

	public boolean isInitCaching() { return initCaching; }
	public void setInitCaching(boolean b) { initCaching = b; }

	public int getFetchSize() { return fetchSize; }
	public void setFetchSize(int i) { fetchSize = i; }

	public int getEntityCacheSize(){return entityCacheSize;}
	public void setEntityCacheSize(int i){entityCacheSize = i;}

	public int getCMPVersion() { return cmpVersion; }
	public void setCMPVersion(int i) { cmpVersion = i; }

	public String getSchemaName() { return schemaName; }
	public void setSchemaName(String s) { schemaName = s; }

	public boolean isEnableInstantQL() { return enableInstantQL; }
	public void setEnableInstantQL(boolean b) { enableInstantQL = b; }

	public RelationManager getRelationManager() { return rMan; }
	public void setRelationManager(RelationManager rm) { rMan = rm; }
	public EJBDynamicFinder getEJBDynamicFinder() { return finder; }
	public void setEJBDynamicFinder(EJBDynamicFinder finder) { this.finder = finder; }

	public void setDelayDatabaseInsertUntil(String method) {
		delayDatabaseInsertUntil = method;
	}
	/**
	 * Returns the value trimmed, so " ejbPostCreate " reads back as "ejbPostCreate". The setter
	 * stores what it gets, and a null stored there makes this getter throw NullPointerException.
	 */
	public String getDelayDatabaseInsertUntil() {
		return delayDatabaseInsertUntil.trim();
	}

	public boolean getDelayUpdateUntilTx(){return delayUpdateUntilTx;}
	public void setDelayUpdateUntilTx(boolean b){ delayUpdateUntilTx = b;}

	public String getFactoryName(){return factoryName;}
	public void setFactoryName(String s){factoryName = s;}
	public String getDestination(){return destination;}
	public void	setDestination(String s){destination = s;}
	public String getMessageSelector(){return msgSelector;}
	public void setMessageSelector(String s){msgSelector = s;}
	public boolean isDurable(){return durable;}
	public void setDurable(boolean b){durable = b;}
	public int getMaxMessage(){return maxMsg;}
	public void setMaxMessage(int i){maxMsg = i;}
	public int getAckMode(){return ackMode;}
	public void setAckMode(int i){ackMode = i;}

	public void setInitialContextFactory(String s){initialContextFactory = s;}
	public String getInitialContextFactory(){return initialContextFactory;}

	public void setProviderURL(String s){provider_url = s;}
	public String getProviderURL(){return provider_url;}

	/**
	 * Stores the vendor lowercased, so "Oracle" becomes "oracle"; null stays null.
	 */
	public void setVendor(String s){
		if(s != null)
			vendor = s.toLowerCase();
		else vendor = null;
	}
	public String getVendor(){return vendor;}
}
