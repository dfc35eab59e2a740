/*
 * Binds JAXR registry connection factories into JNDI and registers a JAXRResource MBean for each
 * one under this service. startService reads every jaxr entry from the local descriptor's resource
 * section at boot. bindJaxrResource does the same for one entry at run time, guarded by the
 * jaxrResource permission. Both build the bound object with createBindingObject. It loads the
 * configured factory class, or ConnectionFactoryImpl when none is given, fills its registry
 * properties from the entry and attaches them before returning the factory.
 */
package jeus.server.service;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.xml.registry.ConnectionFactory;
import javax.xml.registry.JAXRException;

import jeus.descriptor.bind.JeusMainDescriptorJB;
import jeus.descriptor.jeusserver.JeusMainDescriptor;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.JAXRResource;
import jeus.security.resource.ResourcePermission;
import jeus.security.spi.LoginService;
import jeus.security.util.LoginUtil;
import jeus.security.util.PermissionMaker;
import jeus.server.JeusServer;
import jeus.server.JeusServerException;
import jeus.util.JeusException;
import jeus.util.message.JeusMessage_Manager;
import jeus.webservices.registry.ConnectionFactoryImpl;
import jeus.xml.binding.jeusDD.JaxrEntryType;
import jeus.xml.binding.jeusDD.JaxrPropertyType;
import jeus.xml.binding.jeusDD.JaxrSourceType;
import jeus.xml.binding.jeusDD.JeusSystem;
import jeus.xml.binding.jeusDD.ResourceType;

/**
 * JAXRResourceService makes MBean and Binding for JAXR Resource.
 *
 *
 */
public class JAXRResourceService extends JEUSService implements JAXRResourceServiceMBean {
	public static final String J2EE_TYPE = "JeusService";
	public static final String JEUS_TYPE = "JAXRResourceService";

	private ResourcePermission jaxrResourcePermission;
	/**
	 * A shared empty list returned when the descriptor has no resource or jaxr source section, so
	 * the startService loop runs zero times. This class only reads it.
	 */
	private static final List NULL_JAXR_ENTRY = new ArrayList();

	public static J2EEManagedObject createMBean(String name, ObjectName parent, Object param1) throws InstanceAlreadyExistsException {
		JAXRResourceService mo = new JAXRResourceService();
		return mo.createMBean(name, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
	}

	protected void makePermissions() {
		super.makePermissions();
		jaxrResourcePermission = PermissionMaker.makeResourcePermission(permissionName, "jaxrResource");
	}

	public String getJeusType() {
		return JEUS_TYPE;
	}

	public ObjectName bindJaxrResource(JaxrEntryType jaxrEntry) {
		LoginUtil.checkPermissionWithCodeSubject(jaxrResourcePermission);
		Hashtable env = new Hashtable();
		// This is the same JNDI environment pair that startService uses: forcedbindings "true" and
		// replicatebindings "false".
		env.put("jeus.jndi.jns.forcedbindings", "true");
		env.put("jeus.jndi.jns.replicatebindings", "false");
		ObjectName objName = null;
		try {
			InitialContext ctx = new InitialContext(env);
			// rebind replaces any object already bound under the export name instead of failing.
			ctx.rebind(jaxrEntry.getExportName(), createBindingObject(jaxrEntry));
			// If the MBean already exists, the exception is swallowed and null is returned; any
			// other failure is logged and also returns null.
			objName = JAXRResource.reCreateMBean(jaxrEntry.getExportName(), getObjectName(), jaxrEntry).getObjectName();
		} catch (InstanceAlreadyExistsException iae) {
		} catch (Throwable e) {
			logger.log(Level.SEVERE, "failed to bind the JAXR resource", e);
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
		return objName;
	}

	/**
	 * There is no jaxrResource permission check here, only checkCodeSubject, unlike
	 * bindJaxrResource.
	 */
	public void startService(Object param1) throws JeusException {
		JeusServer server = (JeusServer) param1;
		LoginService.checkCodeSubject();

		Hashtable env = new Hashtable();
		env.put("jeus.jndi.jns.forcedbindings", "true");
		env.put("jeus.jndi.jns.replicatebindings", "false");
		try {
			InitialContext ctx = new InitialContext(env);
			JeusMainDescriptor config = JeusMainDescriptorJB.getLocalJeusMainDescriptor();

			List jaxrEntries = getJaxrEntries(config);
			for (int i = 0; i < jaxrEntries.size(); i++) {
				JaxrEntryType jaxrEntry = (JaxrEntryType) jaxrEntries.get(i);
				ctx.rebind(jaxrEntry.getExportName(), createBindingObject(jaxrEntry));
				// make MBean
				try {
					// createMBean is used here, while bindJaxrResource uses reCreateMBean; an
					// entry whose MBean already exists is skipped, and the loop continues.
					JAXRResource.createMBean(jaxrEntry.getExportName(), getObjectName(), jaxrEntry);
				} catch (InstanceAlreadyExistsException iae) {
				}
			}
		} catch (Throwable e) {
			// Any other failure, including one from rebind or createBindingObject, stops at that
			// entry. This service's own MBean is destroyed and JeusServerException _167 is thrown,
			// while bindings made for earlier entries remain.
			destroyMBean();
			throw new JeusServerException(JeusMessage_Manager._167, e);
		}
	}

	public void stopService() throws JeusException {
		LoginService.checkCodeSubject();
		destroyMBean();
	}

	/**
	 * The path is jeusSystem, then resource, then jaxrSource, then jaxrEntry. A missing resource
	 * or jaxrSource element gives the shared empty list.
	 */
	private List getJaxrEntries(JeusMainDescriptor jmd) {
		JeusSystem dJeusSystem = jmd.getJeusSystem();
		ResourceType dResource = dJeusSystem.getResource();
		if (dResource == null) {
			return NULL_JAXR_ENTRY;
		}

		JaxrSourceType dJaxrSource = dResource.getJaxrSource();
		if (dJaxrSource == null) {
			return NULL_JAXR_ENTRY;
		}

		return dJaxrSource.getJaxrEntry();
	}

	private Object createBindingObject(JaxrEntryType jaxrEntry) throws JAXRException {
		String factoryClassName = jaxrEntry.getConnectionFactoryClassName();
		// A null or blank name such as "  " falls back to ConnectionFactoryImpl.
		if (factoryClassName == null || factoryClassName.trim().length() == 0) {
			factoryClassName = ConnectionFactoryImpl.class.getName();
		}
		ConnectionFactory connectionFactory = newConnectionFactory(factoryClassName);
		Properties confProps = new Properties();
		// Only non-null values are put, because Properties, as a Hashtable, throws
		// NullPointerException on a null value.
		if (jaxrEntry.getQueryManagerURL() != null) {
			confProps.put("javax.xml.registry.queryManagerURL", jaxrEntry.getQueryManagerURL());
		}
		if (jaxrEntry.getLifeCycleManagerURL() != null) {
			confProps.put("javax.xml.registry.lifeCycleManagerURL", jaxrEntry.getLifeCycleManagerURL());
		}
		if (jaxrEntry.getAuthenticationMethod() != null) {
			confProps
					.put("javax.xml.registry.security.authenticationMethod", jaxrEntry.getAuthenticationMethod());
		}
		if (jaxrEntry.getJaxrProperty() != null) {
			List jaxrProperties = jaxrEntry.getJaxrProperty();
			for (int i = 0; i < jaxrProperties.size(); i++) {
				JaxrPropertyType jaxrProperty = (JaxrPropertyType) jaxrProperties.get(i);
				// Entry properties are added after the standard keys. An entry property named
				// "javax.xml.registry.queryManagerURL" therefore replaces the URL set above.
				confProps.put(jaxrProperty.getName(), jaxrProperty.getValue());
			}
		}
		connectionFactory.setProperties(confProps);
		return connectionFactory;
	}

	private ConnectionFactory newConnectionFactory(String factoryClassName) throws JAXRException {
		ClassLoader classLoader;
		try {
			// The thread's context loader is tried first. When it is null, Class.forName resolves
			// the name with the loader of this class.
			classLoader = Thread.currentThread().getContextClassLoader();
		} catch (Exception x) {
			throw new JAXRException(x.toString(), x);
		}
		try {
			Class spiClass;
			if (classLoader == null) {
				spiClass = Class.forName(factoryClassName);
			} else {
				spiClass = classLoader.loadClass(factoryClassName);
			}
			// newInstance needs a public no-argument constructor. A missing class becomes a "not
			// found" JAXRException. Any other failure becomes "could not be instantiated",
			// including a ClassCastException when the class is not a ConnectionFactory.
			return (ConnectionFactory) spiClass.newInstance();
		} catch (ClassNotFoundException x) {
			throw new JAXRException("Provider " + factoryClassName + " not found", x);
		} catch (Exception x) {
			throw new JAXRException("Provider " + factoryClassName + " could not be instantiated: " + x, x);
		}

	}

}
