/*
 * Holds one domain's configuration as a lazily created singleton. It keeps two descriptors built
 * from the domain XML: a configured one and a runtime one, each guarded by its own fair read-write
 * lock. loadConfiguration reads the file under a file lock and returns early when the parsed
 * DomainType equals the current one; otherwise it validates and installs both descriptors. The
 * loadConfigurationIfChanged variants replace the configured descriptor, and rebuild the runtime
 * one from its existing DomainType. saveConfiguration writes the configured DomainType back.
 * Server, EJB engine and JMS lookups read the configured descriptor and, in their no-argument
 * forms, use the name from setServerName.
 */
package jeus.descriptor;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.xml.bind.JAXBException;

import jeus.server.DomainContext;
import jeus.server.JeusEnvironment;
import jeus.server.service.internal.ConfigurationException;
import jeus.server.service.internal.ConfigurationType;
import jeus.service.descriptor.JEUSDomainDescriptorFile;
import jeus.util.JeusRuntimeException;
import jeus.server.ConfigFile;
import jeus.util.file.FileLockManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Server1;
import jeus.xml.binding.jeusDD.DomainType;
import jeus.xml.binding.jeusDD.EjbEngineType;
import jeus.xml.binding.jeusDD.JmsServerType;

public class JEUSConfigurationRoot {

	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.config");
	/**
	 * Created on the first getInstance call and kept for the life of the class.
	 */
	private static JEUSConfigurationRoot instance;

	/**
	 * Static, so every read and every save goes through this one file object, which uses a default
	 * ConfigFile.
	 */
	private static final JEUSDomainDescriptorFile JEUS_DOMAIN_DESCRIPTOR_FILE = new JEUSDomainDescriptorFile(new ConfigFile());

	/**
	 * The lock is fair, so waiting readers and writers are served in arrival order. Each load
	 * holds the write lock only to swap the reference; saveConfiguration holds it for the whole
	 * marshal.
	 */
	private final ReentrantReadWriteLock descriptorLock = new ReentrantReadWriteLock(true);
	/**
	 * This is kept apart from descriptorLock, so readers of the runtime descriptor do not wait
	 * while the configured one is swapped or saved.
	 */
	private final ReentrantReadWriteLock runtimeDescriptorLock = new ReentrantReadWriteLock(true);

	private final String domainName;
	private String serverName;
	/**
	 * It is volatile because some reads take no lock: the check in loadConfiguration and the log
	 * calls in the load and save methods. Volatile lets those reads see the latest reference.
	 */
	private volatile JEUSDomainDescriptor domainDescriptor;
	private volatile JEUSDomainDescriptor runtimeDomainDescriptor;

	/**
	 * The same manager guards both reads and saves of the shared config lock file.
	 */
	private final FileLockManager fileLockManager = FileLockManager.getNIOFileLockManager(Integer.MAX_VALUE);

	private JEUSConfigurationRoot(String domainName) {
		this.domainName = domainName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getServerName() {
		return serverName;
	}

	/**
	 * This does a full read from the file. On a change, the configured descriptor gets the parsed
	 * DomainType and the runtime descriptor gets a clone of it. Read and clone failures are
	 * wrapped in DomainDescriptorException; validation failures propagate from setupConfigurations
	 * or setupRuntimeConfigurations.
	 */
	public void loadConfiguration() throws DomainDescriptorException {
		String configName = JEUS_DOMAIN_DESCRIPTOR_FILE.getDeploymentDescriptorPath();
		if (logger.isLoggable(JeusMessage_Server1._802_LEVEL)) {
			logger.log(JeusMessage_Server1._802_LEVEL, JeusMessage_Server1._802, configName);
		}
		DomainType newDomainType;
		try {
			// No current DomainType is passed in. The unchanged case is detected below with
			// equals.
			newDomainType = readConfiguration(null);
		} catch (Exception e) {
			throw new DomainDescriptorException("failed to read domain.xml", e);
		}

		if (domainDescriptor != null) {
			if (newDomainType.equals(domainDescriptor.getDomainType())) {

				if (logger.isLoggable(JeusMessage_Server1._806_LEVEL)) {
					logger.log(JeusMessage_Server1._806_LEVEL, JeusMessage_Server1._806, configName,
							domainDescriptor);
				}
				return;
			}
		}

		// The configured side is installed first. If its validation throws, neither descriptor
		// changes. If the runtime validation throws, only the configured side has been updated.
		setupConfigurations(newDomainType);
		try {
			// A clone, not the same object, so the two descriptors never share one DomainType
			// instance.
			setupRuntimeConfigurations(newDomainType.cloneDomainType());
		} catch (Exception e) {
			throw new DomainDescriptorException("failed to make runtime descriptor.", e);
		}
	}

	/**
	 * The caller supplies an already parsed DomainType, so no file is read. It is compared by
	 * equals against a snapshot of the current one.
	 */
	public void loadConfigurationIfChanged(DomainType modifiedDomainType) throws Exception {
		if (logger.isLoggable(JeusMessage_Server1._804_LEVEL)) {
			logger.log(JeusMessage_Server1._804_LEVEL, JeusMessage_Server1._804);
		}

		DomainType domainType = null;
		// The read lock is held only long enough to take a consistent snapshot of the current
		// DomainType reference.
		descriptorLock.readLock().lock();
		try {
			if (domainDescriptor != null) {
				domainType = domainDescriptor.getDomainType();
			}
		} finally {
			descriptorLock.readLock().unlock();
		}

		if (domainType != null && domainType.equals(modifiedDomainType)) {

			if (logger.isLoggable(JeusMessage_Server1._806_LEVEL)) {
				logger.log(JeusMessage_Server1._806_LEVEL, JeusMessage_Server1._806, domainDescriptor);
			}
			return;
		}

		setupConfigurations(modifiedDomainType);
		// The runtime descriptor is rebuilt from its own current DomainType, not from the modified
		// one. Only the configured side takes the change. With none loaded yet, a clone is used.
		setupRuntimeConfigurations(runtimeDomainDescriptor != null ? runtimeDomainDescriptor.getDomainType()
				: modifiedDomainType.cloneDomainType());

		if (logger.isLoggable(JeusMessage_Server1._805_LEVEL)) {
			logger.log(JeusMessage_Server1._805_LEVEL, JeusMessage_Server1._805, domainDescriptor);
		}
	}

	/**
	 * This rereads the file, handing it the current DomainType. A change is assumed only when a
	 * different object comes back.
	 */
	public void loadConfigurationIfChanged() throws Exception {
		if (logger.isLoggable(JeusMessage_Server1._804_LEVEL)) {
			logger.log(JeusMessage_Server1._804_LEVEL, JeusMessage_Server1._804);
		}

		DomainType domainType = null;

		descriptorLock.readLock().lock();
		try {
			if (domainDescriptor != null) {
				domainType = domainDescriptor.getDomainType();
			}
		} finally {
			descriptorLock.readLock().unlock();
		}

		DomainType modifiedDomainType = readConfiguration(domainType);
		// This is a reference comparison, not equals. Only getting back the very object passed in
		// counts as unchanged.
		if (domainType == modifiedDomainType) {

			if (logger.isLoggable(JeusMessage_Server1._806_LEVEL)) {
				logger.log(JeusMessage_Server1._806_LEVEL, JeusMessage_Server1._806, domainDescriptor);
			}
			return;
		}

		setupConfigurations(modifiedDomainType);
		setupRuntimeConfigurations(runtimeDomainDescriptor != null ? runtimeDomainDescriptor.getDomainType()
				: modifiedDomainType.cloneDomainType());

		if (logger.isLoggable(JeusMessage_Server1._805_LEVEL)) {
			logger.log(JeusMessage_Server1._805_LEVEL, JeusMessage_Server1._805, domainDescriptor);
		}
	}

	/**
	 * The lock file is released in finally, so a failed parse never leaves it held. A null result,
	 * or any result that is not a DomainType, becomes a JAXBException naming the returned class,
	 * or null.
	 */
	private DomainType readConfiguration(DomainType domainType) throws JAXBException, IOException {
		File configLockFile = ConfigurationType.getConfigLockFile();
		// If the lock cannot be taken, this fails at once without touching the descriptor file.
		if (!fileLockManager.acquireLock(configLockFile)) {
			throw new ConfigurationException("");
		}

		Object descriptor;
		try {
			descriptor = JEUS_DOMAIN_DESCRIPTOR_FILE.getConfigDescriptor(domainType);
		} finally {
			fileLockManager.releaseLock(configLockFile);
		}

		if (descriptor instanceof DomainType) {
			return (DomainType) descriptor;
		} else {
			throw new JAXBException(JeusMessageBundles.getMessage(JeusMessage_Server1._807,
					new Object[] { descriptor == null ? null : descriptor.getClass().getName() }));
		}
	}

	/**
	 * A null DomainType is ignored, so the previous descriptor stays. Validation runs before the
	 * lock, so a failure leaves the old descriptor in place and the lock covers only the reference
	 * swap.
	 */
	private void setupConfigurations(DomainType domainType) throws DomainDescriptorException {
		if (domainType == null) {
			return;
		}

		JEUSDomainDescriptor domainDescriptor = new JEUSDomainDescriptor(domainName, domainType);
		domainDescriptor.validate();

		descriptorLock.writeLock().lock();
		try {
			this.domainDescriptor = domainDescriptor;
		} finally {
			descriptorLock.writeLock().unlock();
		}
	}

	/**
	 * Unlike setupConfigurations, there is no null check here; the DomainType goes straight to the
	 * constructor.
	 */
	private void setupRuntimeConfigurations(DomainType domainType) throws DomainDescriptorException {
		JEUSDomainDescriptor domainDescriptor = new JEUSDomainDescriptor(domainName, domainType);
		domainDescriptor.validate();

		runtimeDescriptorLock.writeLock().lock();
		try {
			runtimeDomainDescriptor = domainDescriptor;
		} finally {
			runtimeDescriptorLock.writeLock().unlock();
		}
	}

	/**
	 * The file lock is taken first, then the write lock, and both are released in finally even if
	 * marshalling throws. Nothing is written when no descriptor is loaded.
	 */
	public void saveConfiguration() throws JAXBException, IOException {
		if (logger.isLoggable(JeusMessage_Server1._808_LEVEL)) {
			logger.log(JeusMessage_Server1._808_LEVEL, JeusMessage_Server1._808, domainDescriptor);
		}

		File configLockFile = ConfigurationType.getConfigLockFile();
		if (!fileLockManager.acquireLock(configLockFile)) {
			throw new ConfigurationException("");
		}

		// A write lock rather than a read lock, so no reload can swap the descriptor and no reader
		// can get it while it is being marshalled.
		descriptorLock.writeLock().lock();
		try {
			if (domainDescriptor != null) {
				JEUS_DOMAIN_DESCRIPTOR_FILE.marshalConfigDescriptor(domainDescriptor.getDomainType());
			}
		} finally {
			descriptorLock.writeLock().unlock();
			fileLockManager.releaseLock(configLockFile);
		}

		if (logger.isLoggable(JeusMessage_Server1._809_LEVEL)) {
			logger.log(JeusMessage_Server1._809_LEVEL, JeusMessage_Server1._809, domainDescriptor);
		}
	}

	/**
	 * This returns null until a load has installed a descriptor.
	 */
	public JEUSDomainDescriptor getDomainDescriptor() {
		descriptorLock.readLock().lock();
		try {
			return domainDescriptor;
		} finally {
			descriptorLock.readLock().unlock();
		}
	}

	public JEUSDomainDescriptor getRuntimeDomainDescriptor() {
		runtimeDescriptorLock.readLock().lock();
		try {
			return runtimeDomainDescriptor;
		} finally {
			runtimeDescriptorLock.readLock().unlock();
		}
	}

	/**
	 * It uses the name last given to setServerName.
	 */
	public JEUSServerDescriptor getServerDescriptor() {
		return getServerDescriptor(serverName);
	}

	/**
	 * This returns null when no configuration is loaded yet. Otherwise the lookup is delegated
	 * under the read lock, so it sees one consistent descriptor.
	 */
	public JEUSServerDescriptor getServerDescriptor(String serverName) {
		descriptorLock.readLock().lock();
		try {
			if (logger.isLoggable(JeusMessage_Server1._810_LEVEL)) {
				logger.log(JeusMessage_Server1._810_LEVEL, JeusMessage_Server1._810, serverName);
			}

			if (domainDescriptor == null) {
				return null;
			}

			return domainDescriptor.getServerDescriptor(serverName);
		} finally {
			descriptorLock.readLock().unlock();
		}
	}

	public JEUSServerDescriptor getRuntimeServerDescriptor() {
		return getRuntimeServerDescriptor(serverName);
	}

	/**
	 * Private, so runtime lookups are only made for the name set by setServerName.
	 */
	private JEUSServerDescriptor getRuntimeServerDescriptor(String serverName) {
		runtimeDescriptorLock.readLock().lock();
		try {
			if (logger.isLoggable(JeusMessage_Server1._811_LEVEL)) {
				logger.log(JeusMessage_Server1._811_LEVEL, JeusMessage_Server1._811, serverName);
			}

			if (runtimeDomainDescriptor == null) {
				return null;
			}

			return runtimeDomainDescriptor.getServerDescriptor(serverName);
		} finally {
			runtimeDescriptorLock.readLock().unlock();
		}
	}

	public EjbEngineType getEJBEngineDescriptor() {
		return getEJBEngineDescriptor(serverName);
	}

	/**
	 * This goes through getServerDescriptor, so the EJB engine comes from the configured
	 * descriptor, not the runtime one. It gives null when that lookup finds no server.
	 */
	public EjbEngineType getEJBEngineDescriptor(String serverName) {
		if (logger.isLoggable(JeusMessage_Server1._813_LEVEL)) {
			logger.log(JeusMessage_Server1._813_LEVEL, JeusMessage_Server1._813, serverName);
		}

		JEUSServerDescriptor serverDescriptor = getServerDescriptor(serverName);
		if (serverDescriptor != null) {
			return serverDescriptor.getEjbEngineDescriptor();
		} else {
			return null;
		}
	}

	public JmsServerType getJMSEngineDescriptor() {
		return getJMSEngineDescriptor(serverName);
	}

	/**
	 * Like getEJBEngineDescriptor, this reads the configured descriptor and gives null when no
	 * server descriptor is found.
	 */
	public JmsServerType getJMSEngineDescriptor(String serverName) {
		if (logger.isLoggable(JeusMessage_Server1._814_LEVEL)) {
			logger.log(JeusMessage_Server1._814_LEVEL, JeusMessage_Server1._814, serverName);
		}

		JEUSServerDescriptor serverDescriptor = getServerDescriptor(serverName);
		if (serverDescriptor != null) {
			return serverDescriptor.getJmsEngineDescriptor();
		} else {
			return null;
		}
	}


	/**
	 * Synchronized, so concurrent first calls create only one instance. The domain name is fixed
	 * at creation. If there is no current domain it throws, and instance stays null so a later
	 * call can retry.
	 */
	public static synchronized JEUSConfigurationRoot getInstance() {
		if (instance == null) {
			DomainContext domainContext = JeusEnvironment.currentDomain();
			if (domainContext == null) {
				throw new JeusRuntimeException(JeusMessage_Server1._800);
			}
			instance = new JEUSConfigurationRoot(domainContext.getName());
		}
		return instance;
	}
}
