/*
 * Translates between the JAXB connector types and ConnectorResourceDescriptor, and upgrades legacy
 * JAXB pool types to their newer forms. getDescriptor splits the resource adapter module id at its
 * last separator into application and module names, and getConnectorTypeJaxb joins them back with
 * the same separator. The two convertLegacyToNewType overloads copy only fields that are set on
 * the legacy object, so unset fields stay unset on the new one.
 */
package jeus.descriptor.bind;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

import jeus.connector.metadata.WorkerPoolMetadata;
import jeus.descriptor.extresource.ConnectorResourceDescriptor;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.jeusDD.ConnectionPoolType;
import jeus.xml.binding.jeusDD.ConnectorConnectionPoolType;
import jeus.xml.binding.jeusDD.ConnectorType;
import jeus.xml.binding.jeusDD.DeprecatedWorkerPoolType;
import jeus.xml.binding.jeusDD.JcaWorkerPoolType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.OldPoolingType;
import jeus.xml.binding.jeusDD.PoolManagementType;
import jeus.xml.binding.jeusDD.TypePropertyType;
import jeus.xml.binding.jeusDD.WaitConnectionType;
import jeus.xml.binding.jeusDD.WaitFreeConnectionType;

public class ConnectorResourceJaxbHelper { 


	/**
	 * The same separator is used by parseName and getConnectorTypeJaxb, so an id built by one
	 * splits back cleanly in the other.
	 */
	private static final String APPLICATION_MODULE_SEPARATOR = "#";
	
	/**
	 * Example: the id "app#rar" gives the application "app" and the module "rar". The id "rar"
	 * with no separator gives "rar" for both names. Connection pools are copied only when set.
	 */
	public static ConnectorResourceDescriptor getDescriptor(ConnectorType connectorType) throws JAXBException {

		ConnectorResourceDescriptor connectorDescriptor = new ConnectorResourceDescriptor();
		
		String id = connectorType.getResourceAdapterModuleId();
		List<String> parsedNameList = parseName(id);
		
		// parseName only ever returns one or two elements, so these two branches cover every
		// result.
		if(parsedNameList.size() == 1) {
			connectorDescriptor.setApplicationName(parsedNameList.get(0));
			connectorDescriptor.setResourceAdapterModuleName(parsedNameList.get(0));
		} else if(parsedNameList.size() == 2) {
			connectorDescriptor.setApplicationName(parsedNameList.get(0));
			connectorDescriptor.setResourceAdapterModuleName(parsedNameList.get(1));
		}
			
		if (connectorType.isSetConnectionPool()) {
			for (ConnectorConnectionPoolType poolType : connectorType.getConnectionPool()) {
				connectorDescriptor.addConnectorConnectionPool(poolType);
			}
		}
		
		connectorDescriptor.setWorkerPoolMetadata(new WorkerPoolMetadata(connectorType.getWorkerPool()));
		
		return connectorDescriptor;
	}
	
	/**
	 * Example: appName "app" with moduleName "rar" gives the id "app#rar", and a null moduleName
	 * gives just "app". The pools are added in list order, and the worker pool stays unset when
	 * workerPoolMetadata is null.
	 */
	public static ConnectorType getConnectorTypeJaxb(String appName, String moduleName, List<ConnectorConnectionPoolType> connectionPoolJaxbList, WorkerPoolMetadata workerPoolMetadata) throws JAXBException {
		
		ObjectFactory objectFactory = new ObjectFactory();
		StringBuilder id = new StringBuilder();
		if(moduleName == null) {
			id.append(appName);
		} else {
			id.append(appName);
			id.append(APPLICATION_MODULE_SEPARATOR);
			id.append(moduleName);
		}
		
		ConnectorType newConnectorType = objectFactory.createConnectorType();
		newConnectorType.setResourceAdapterModuleId(id.toString());
		
		for (ConnectorConnectionPoolType newPoolType : connectionPoolJaxbList) {
			newConnectorType.getConnectionPool().add(newPoolType);
		}
		
		if(workerPoolMetadata != null) {
			JcaWorkerPoolType workerPoolType = objectFactory.createJcaWorkerPoolType();
			workerPoolType.setMin(workerPoolMetadata.getMinSize());
			workerPoolType.setMax(workerPoolMetadata.getMaxSize());
			workerPoolType.setKeepAliveTime(workerPoolMetadata.getKeepAliveTime());
			workerPoolType.setShutdownTimeout(workerPoolMetadata.getShutdownTimeout());
		
			newConnectorType.setWorkerPool(workerPoolType);
		}		
		return newConnectorType;
	}
	
	
	/**
	 * A null legacy type gives null, so callers can pass an absent element straight through.
	 */
	public static JcaWorkerPoolType convertLegacyToNewType(DeprecatedWorkerPoolType legacyType)  {
		if(legacyType == null) {
			return null;
		}
		
		ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
		JcaWorkerPoolType workerPoolType = objectFactory.createJcaWorkerPoolType();
		
		if (legacyType.isSetMin()) {
			workerPoolType.setMin(legacyType.getMin());
		}
		
		if (legacyType.isSetMax()) {
			workerPoolType.setMax(legacyType.getMax());
		}

		// The pooled timeout is applied first so that a keep-alive time, when also set, overwrites
		// it. Example: a pooled timeout of 60 and a keep-alive of 30 give a keep-alive of 30.
		if (legacyType.isSetPooledTimeout()) {
			workerPoolType.setKeepAliveTime(legacyType.getPooledTimeout());
		}
		
		if (legacyType.isSetKeepAliveTime()) {
			workerPoolType.setKeepAliveTime(legacyType.getKeepAliveTime());
		}
		
		if (legacyType.isSetQueueSize()) {
			workerPoolType.setQueueSize(legacyType.getQueueSize());
		}
		
		if (legacyType.isSetShutdownTimeout()) {
			workerPoolType.setShutdownTimeout(legacyType.getShutdownTimeout());
		}
		
		return workerPoolType;
	}
	
	/**
	 * The legacy export name becomes the connection pool id. The property objects are added to the
	 * new pool's list as they are, not copied.
	 */
	public static ConnectorConnectionPoolType convertLegacyToNewType(ConnectionPoolType legacyPoolType) throws JAXBException { 
		
		ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
		ConnectorConnectionPoolType newPoolType = objectFactory.createConnectorConnectionPoolType();
		
		if (legacyPoolType.isSetConnectionfactoryInterface()) {
			newPoolType.setConnectionfactoryInterface(legacyPoolType.getConnectionfactoryInterface());
		}
		if (legacyPoolType.isSetExportName()) {
			newPoolType.setConnectionPoolId(legacyPoolType.getExportName());
		}
		
		if (legacyPoolType.isSetUser()) {
			newPoolType.setUser(legacyPoolType.getUser());
		}
		if (legacyPoolType.isSetPassword()) {
			newPoolType.setPassword(legacyPoolType.getPassword());
		}
		if (legacyPoolType.isSetTransactionSupport()) {
			newPoolType.setTransactionSupport(legacyPoolType.getTransactionSupport());
		}

		if (legacyPoolType.isSetProperty()) {
			List<TypePropertyType> propertyTypeList = newPoolType.getProperty();
			for (TypePropertyType connectorPropertyType : legacyPoolType.getProperty()) {
				propertyTypeList.add(connectorPropertyType);
			}
		}

		// Once pool management is present, a pooling element and a wait-free-connection element
		// are always set on the new pool, even if none of their own fields are set.
		if (legacyPoolType.isSetPoolManagement()) {
			PoolManagementType managementType = legacyPoolType.getPoolManagement();
			
			OldPoolingType poolingType = objectFactory.createOldPoolingType();
			if (managementType.isSetMin()) {
				poolingType.setMin(managementType.getMin());
			}
			if (managementType.isSetMax()) {
				poolingType.setMax(managementType.getMax());
			}
			// An explicit period takes precedence; the pooled timeout fills in only when no period
			// is given.
			if (managementType.isSetPeriod()) {
				poolingType.setPeriod(managementType.getPeriod());
			} else if (managementType.isSetPooledTimeout()) {
				poolingType.setPeriod(managementType.getPooledTimeout());
			}
			newPoolType.setPooling(poolingType);
			
			WaitFreeConnectionType waitType = objectFactory.createWaitFreeConnectionType();
			if (managementType.isSetWaitConnection()) {
				WaitConnectionType oldWaitType = managementType.getWaitConnection();
				if (oldWaitType.isSetWaitConnection()) {
					waitType.setEnableWait(oldWaitType.getWaitConnection());
				}
				if (oldWaitType.isSetWaitTimeout()) {
					waitType.setWaitTime(oldWaitType.getWaitTimeout());
				}
			}
			newPoolType.setWaitFreeConnection(waitType);
			
			if (managementType.isSetUseMatchConnection()) {
				newPoolType.setUseMatchConnection(managementType.getUseMatchConnection());
			}
			if (managementType.isSetAllowDisposableConnectionWhenMatchFailed()) {
				newPoolType.setAllowDisposableConnectionWhenMatchFailed(managementType.getAllowDisposableConnectionWhenMatchFailed());
			}
			if (managementType.isSetConnectionValidation()) {
				newPoolType.setConnectionValidation(managementType.getConnectionValidation());
			}
			if (managementType.isSetActionOnConnectionLeak()) {
				newPoolType.setActionOnConnectionLeak(managementType.getActionOnConnectionLeak());
			}
			if (managementType.isSetConnectionTrace()) {
				newPoolType.setConnectionTrace(managementType.getConnectionTrace());
			}
			if (managementType.isSetMaxUseCount()) {
				newPoolType.setMaxUseCount(managementType.getMaxUseCount());
			}
			if (managementType.isSetPoolDestroyTimeout()) {
				newPoolType.setPoolDestroyTimeout(managementType.getPoolDestroyTimeout());
			}
		}
		// Lazy enlistment sits outside the pool-management block, so it is copied whether or not
		// pool management is present.
		if (legacyPoolType.isSetUseLazyTransactionEnlistment()) {
			newPoolType.setUseLazyTransactionEnlistment(legacyPoolType.getUseLazyTransactionEnlistment());
		}
		return newPoolType;
	}
	
	/**
	 * Splitting at the last separator keeps any earlier one inside the application name. Example:
	 * "a#b#rar" gives "a#b" and "rar", while "app#" gives "app" and an empty module name.
	 */
	private static List<String> parseName(String resourceAdapterModuleID) { 
		List<String> parsedNameList = new ArrayList<String>();
		
		int separatorIndex = resourceAdapterModuleID.lastIndexOf(APPLICATION_MODULE_SEPARATOR);

		if(separatorIndex == -1) {
			parsedNameList.add(resourceAdapterModuleID);
		} else {
			parsedNameList.add(resourceAdapterModuleID.substring(0, separatorIndex));
			parsedNameList.add(resourceAdapterModuleID.substring(separatorIndex +1));
		}
		return parsedNameList;
	}
}
