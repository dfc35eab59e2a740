/*
 * Turns the tm-config element of a server's JAXB configuration into a
 * TransactionManagerDescriptor. initialize, run by the static block, creates a template
 * TmConfigType and caches its default timeouts, recovery flag and log directory in static fields.
 * The ServerType overload attaches a clone of the template when the server has none, then
 * delegates. The TmConfigType overload takes each unset value from the cached defaults and writes
 * it back. It also ensures a pooling element exists, converts it through
 * ThreadPoolingDescriptorJaxbHelper, and finally sets the log directory.
 */
package jeus.descriptor.bind;

import java.io.Serializable;

import javax.xml.bind.JAXBException;

import jeus.descriptor.DomainDescriptorException;
import jeus.descriptor.jeusserver.TransactionManagerDescriptor;
import jeus.util.logging.JeusLogger;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.ServerType;
import jeus.xml.binding.jeusDD.SharedPoolType;
import jeus.xml.binding.jeusDD.ThreadPoolingType;
import jeus.xml.binding.jeusDD.TmConfigType;

public class TransactionManagerDescriptorJB implements Serializable {
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus");
	/**
	 * Template element. It is only ever cloned here, so filling a server's element does not change
	 * it.
	 */
	public static TmConfigType defaultTmConfigType;
	public static long defaultActiveTimeout;
	public static long defaultPrepareTimeout;
	public static long defaultPreparedTimeout;
	public static long defaultCommitTimeout;
	public static long defaultRecoveryTimeout;
	public static long defaultUncompletedTimeout;
	public static boolean defaultAutomaticRecovery;
	public static String defaultTxLogDir;

	static {
		initialize();
	}

	/**
	 * Public and reassigns every static default. Calling it again rebuilds the template and
	 * rereads the defaults that later conversions use.
	 */
	public static void initialize() {
		ObjectFactory objectFactory;

		objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
		defaultTmConfigType = objectFactory.createTmConfigType();
		// Caching the defaults lets each conversion read plain fields instead of asking the
		// template for every value.
		defaultActiveTimeout = defaultTmConfigType.getDefaultActiveTimeout();
		defaultPrepareTimeout = defaultTmConfigType.getDefaultPrepareTimeout();
		defaultPreparedTimeout = defaultTmConfigType.getDefaultPreparedTimeout();
		defaultCommitTimeout = defaultTmConfigType.getDefaultCommitTimeout();
		defaultRecoveryTimeout = defaultTmConfigType.getDefaultRecoveryTimeout();
		defaultUncompletedTimeout = defaultTmConfigType.getDefaultUncompletedTimeout();
		defaultAutomaticRecovery = defaultTmConfigType.getDefaultAutomaticRecovery();
		defaultTxLogDir = defaultTmConfigType.getDefaultTxLogDir();
	}

	public static TransactionManagerDescriptor getTransactionManagerDescriptor(ServerType runtimeServerType)
			throws DomainDescriptorException {
		TmConfigType runtimeTmConfigType = runtimeServerType.getTmConfig();
		// A server with no tm-config gets the clone attached, so its configuration afterwards
		// holds the filled-in element.
		if(runtimeTmConfigType == null) {
			try {
				runtimeTmConfigType = defaultTmConfigType.cloneTmConfigType();
			} catch(JAXBException e) {
				throw new DomainDescriptorException("failed to clone tm-config element ", e);
			}
			runtimeServerType.setTmConfig(runtimeTmConfigType);
		}
		return getTransactionManagerDescriptor(runtimeTmConfigType);
	}

	/**
	 * The same for a tm-config element alone; a null element gets the defaults.
	 */
	public static TransactionManagerDescriptor getTransactionManagerDescriptor(TmConfigType runtimeTmConfigType) {
		TransactionManagerDescriptor desc;
		// This overload declares no checked exception, so a clone failure surfaces as
		// IllegalStateException rather than DomainDescriptorException.
		if(runtimeTmConfigType == null) {
			try {
				runtimeTmConfigType = defaultTmConfigType.cloneTmConfigType();
			} catch(JAXBException e) {
				throw new IllegalStateException("failed to clone tm-config element ", e);
			}
		}

		TransactionManagerDescriptor.Builder builder = new TransactionManagerDescriptor.Builder();
		// Each of the seven values below follows one rule: a set value is used as is, otherwise
		// the cached default is used and stored into the element. After the call, all seven read
		// as set.
		if(runtimeTmConfigType.isSetActiveTimeout()) {
			builder.tmActiveTO(runtimeTmConfigType.getActiveTimeout());
		} else {
			builder.tmActiveTO(defaultActiveTimeout);
			runtimeTmConfigType.setActiveTimeout(defaultActiveTimeout);
		}

		if(runtimeTmConfigType.isSetPrepareTimeout()) {
			builder.tmPrepareTO(runtimeTmConfigType.getPrepareTimeout());
		} else {
			builder.tmPrepareTO(defaultPrepareTimeout);
			runtimeTmConfigType.setPrepareTimeout(defaultPrepareTimeout);
		}

		if(runtimeTmConfigType.isSetPreparedTimeout()) {
			builder.tmPreparedTO(runtimeTmConfigType.getPreparedTimeout());
		} else {
			builder.tmPreparedTO(defaultPreparedTimeout);
			runtimeTmConfigType.setPreparedTimeout(defaultPreparedTimeout);
		}

		if(runtimeTmConfigType.isSetCommitTimeout()) {
			builder.tmCommitTO(runtimeTmConfigType.getCommitTimeout());
		} else {
			builder.tmCommitTO(defaultCommitTimeout);
			runtimeTmConfigType.setCommitTimeout(defaultCommitTimeout);
		}

		if(runtimeTmConfigType.isSetRecoveryTimeout()) {
			builder.tmRecoveryTO(runtimeTmConfigType.getRecoveryTimeout());
		} else {
			builder.tmRecoveryTO(defaultRecoveryTimeout);
			runtimeTmConfigType.setRecoveryTimeout(defaultRecoveryTimeout);
		}

		if(runtimeTmConfigType.isSetUncompletedTimeout()) {
			builder.tmUncompletedTO(runtimeTmConfigType.getUncompletedTimeout());
		} else {
			builder.tmUncompletedTO(defaultUncompletedTimeout);
			runtimeTmConfigType.setUncompletedTimeout(defaultUncompletedTimeout);
		}

		if(runtimeTmConfigType.isSetAutomaticRecovery()) {
			builder.automaticRecovery(runtimeTmConfigType.getAutomaticRecovery());
		} else {
			builder.automaticRecovery(defaultAutomaticRecovery);
			runtimeTmConfigType.setAutomaticRecovery(defaultAutomaticRecovery);
		}

		ThreadPoolingType runtimeThreadPoolType = runtimeTmConfigType.getPooling();

		// A missing pooling element, or one with neither shared nor dedicated (the older min/max/step/period
		// form that the web admin writes), becomes a shared pool with zero reserved threads.
		if(runtimeThreadPoolType == null || !runtimeThreadPoolType.isSetShared() && !runtimeThreadPoolType.isSetDedicated()) {
			ObjectFactory objectFactory = new ObjectFactory();
			runtimeThreadPoolType = objectFactory.createThreadPoolingType();
			SharedPoolType shared = objectFactory.createSharedPoolType();
			runtimeThreadPoolType.setShared(shared);

			shared.setReservedThreadNum(0);
			runtimeTmConfigType.setPooling(runtimeThreadPoolType);
		}

		// For an existing dedicated pool, the helper fills and writes back its own defaults. For
		// the shared pool built above, the count is already set.
		builder.threadPoolingDescriptor(ThreadPoolingDescriptorJaxbHelper
				.getThreadPoolingDescriptor(runtimeThreadPoolType));

		// The log directory is set on the built descriptor through a setter, so it has to come
		// after build.
		desc = builder.build();

		// An empty directory string counts as unset: both "" and a missing value lead to
		// defaultTxLogDir being used and stored into the element.
		if(runtimeTmConfigType.isSetTxLogDir() && (runtimeTmConfigType.getTxLogDir().length() > 0)) {
			desc.setTxLogDir(runtimeTmConfigType.getTxLogDir());
		} else {
			desc.setTxLogDir(defaultTxLogDir);
			runtimeTmConfigType.setTxLogDir(defaultTxLogDir);
		}

		return desc;
	}

}
