/*
 * Describes one WebT connection pool, built either from a Tmax deployment descriptor or from a
 * JNDI Reference. getReference stores the pool, logging and data source settings at fixed
 * positions 0 to 15. The Reference constructor reads positions 1 to 15 in that same order, so the
 * two must change together. setupConnectionGroup turns the stored settings into a live
 * SharedConnectionGroup.
 */
package jeus.external.tmax;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.StringTokenizer;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.spi.ObjectFactory;

import jeus.external.ExternalResourceException;
import jeus.jndi.objectfactory.ReferenceRefAddr;
import jeus.jndi.objectfactory.SerializableRefAddr;
import jeus.transaction.TMService;
import jeus.util.JeusRootClassLoader;
import jeus.xml.binding.jeusDD.OldPoolingType;
import jeus.xml.binding.jeusDD.TmaxConnectionPoolType;
import jeus.xml.binding.jeusDD.TmaxPropertyType;
import jeus.xml.binding.jeusDD.TmaxSecurityType;
import jeus.xml.binding.jeusDD.TmaxType;

import tmax.webt.WebtConnectionGroup;
import tmax.webt.WebtSystem;
import tmax.webt.io.WebtLogger;
import tmax.webt.jeus.WebtXADataSource;
import tmax.webt.util.MessageUtil;

public class WebtPoolReference implements WebtConnectionGroupFactory {

	// Attributes' key using connectionPool
	public static String WAITING_THREADS = "WaitingThreadCount";
	public static String WAITING_TIME = "WaitTime";
	public static String USING_TIME = "UseTime";
	public static String CLOSE_COUNT = "CloseCount";
	public static String CREATE_COUNT = "CreateCount";
	public static String IDLE_CONNECTIONS = "FreePoolSize";
	public static String TOTAL_CONNECTIONS = "PoolSize";

	private String exportName;
	private WebtXADataSource datasrc;
	private boolean fair, autoclose;
	private int min, max, step;
	private long resizingPeriod;

	private String fdlPath;
	private String defaultCharset;

	private WebtLogProperties logging;

	public WebtPoolReference(TmaxType tmax) {
		exportName = tmax.getExportName();

		// Without a webt logging element the default log settings apply.
		logging = tmax.isSetWebtLogging() ? new WebtLogProperties(tmax.getWebtLogging()) : new WebtLogProperties();

		autoclose = tmax.isEnableAutoclose();
		fair = tmax.isFairProvision();

		TmaxConnectionPoolType tcpt = tmax.getTmaxConnectionPool();
		OldPoolingType cpt = tcpt.getPooling();
		min = cpt.getMin();
		max = cpt.getMax();
		step = cpt.getStep();
		resizingPeriod = cpt.getPeriod();

		String hostName = tmax.getHostName();
		String backupName = tmax.getBackupHostName();
		int port = tmax.getPort();
		int backupPort = tmax.getBackupPort();
		boolean supportXA = tmax.isSupportXa();
		boolean check = tmax.isCheckAcquired();

		fdlPath = tmax.getFdlFile();
		defaultCharset = tmax.getDefaultCharset();

		boolean encryption = false;
		String userName = null;
		String userPasswd = null;
		String domainName = null;
		String domainPasswd = null;

		// Without a security element, encryption stays off and all four credentials stay null.
		if (tmax.isSetSecurity()) {
			TmaxSecurityType webtsec = tmax.getSecurity();
			encryption = webtsec.isEncryption();
			userName = webtsec.getUserName();
			userPasswd = webtsec.getUserPassword();
			domainName = webtsec.getDomainName();
			domainPasswd = webtsec.getDomainPassword();
		}

		// Descriptor timeouts are divided by 1000 into whole seconds, so 2500 becomes 2; unset
		// ones fall back to 60, 180, 60 and 20 seconds.
		int tpTimeout = !tmax.isSetServiceTimeout() ? 60 : tmax.getServiceTimeout() / 1000;
		int txTimeout = !tmax.isSetTransactionTimeout() ? 180 : tmax.getTransactionTimeout() / 1000;
		int txBlockTimeout = !tmax.isSetTransactionBlockTimeout() ? 60 : tmax.getTransactionBlockTimeout() / 1000;
		int connectTimeout = !tmax.isSetConnectTimeout() ? 20 : tmax.getConnectTimeout() / 1000;

		boolean enableEvent = false;
		int eventFlag = 0;
		String eventHandler = null;
		List propList = tmax.getTmaxProperty();
		// Only properties with both a name and a value count, matched after trimming. A repeated
		// eventFlag adds its bits to earlier ones, while a repeated enableEvent or eventHandler
		// keeps the last value.
		for (int i = 0; i < propList.size(); i++) {
			TmaxPropertyType prop = (TmaxPropertyType) propList.get(i);
			if (prop.isSetName() && prop.isSetValue()) {
				String name = prop.getName().trim();
				String value = prop.getValue().trim();

				if (name.equals("enableEvent"))
					enableEvent = Boolean.valueOf(value).booleanValue();

				if (name.equals("eventFlag")) {
					// Comma-separated, case-insensitive event names each OR in one bit, and "all"
					// sets 0x1f. Unknown names add nothing, so "broadcast, acall" yields 0x02 |
					// 0x10 = 0x12.
					StringTokenizer lists = new StringTokenizer(value, ",");
					while (lists.hasMoreTokens()) {
						String eventType = lists.nextToken().trim();
						if (eventType.equalsIgnoreCase("all"))
							eventFlag |= 0x1f;
						else if (eventType.equalsIgnoreCase("broadcast"))
							eventFlag |= 0x02;
						else if (eventType.equalsIgnoreCase("sendtocli"))
							eventFlag |= 0x08;
						else if (eventType.equalsIgnoreCase("notify"))
							eventFlag |= 0x04;
						else if (eventType.equalsIgnoreCase("acall"))
							eventFlag |= 0x10;
						else
							eventFlag |= 0x00;
					}
				}

				if (name.equals("eventHandler"))
					eventHandler = value;
			}
		}
		// Flags and handler take effect only when enableEvent is true; otherwise they are cleared
		// whatever the properties said.
		if (!enableEvent) {
			eventFlag = 0;
			eventHandler = null;
		}

		String type = tmax.getHeaderType();

		datasrc = new WebtXADataSource(exportName, hostName, port, backupName, backupPort);
		datasrc.setSecurityInformation(encryption, userName, userPasswd, domainName, domainPasswd);
		datasrc.setTimeoutInformation(connectTimeout, tpTimeout, txTimeout, txBlockTimeout);
		datasrc.setEventInformation(enableEvent, eventFlag, eventHandler);
		datasrc.setCheckConnection(check);
		datasrc.setSupportXA(supportXA);
		datasrc.setHeaderType(type);
	}

	/**
	 * Restores a pool from a Reference written by getReference, reading its addresses by position.
	 * The data source is rebuilt first from the nested Reference, then numbers and booleans are
	 * parsed from strings and initConfig applies the charset and FDL settings. Any failure, such
	 * as a missing address or an unparsable number, becomes an ExternalResourceException naming
	 * exportName, which is still null if the data source step failed.
	 */
	public WebtPoolReference(Reference ref) throws ExternalResourceException {

		try {
			Reference innerRef = (Reference) ref.get(2).getContent();
			datasrc = createDataSource(innerRef);

			exportName = (String) ref.get(1).getContent();
			min = Integer.parseInt((String) ref.get(3).getContent());
			max = Integer.parseInt((String) ref.get(4).getContent());
			step = Integer.parseInt((String) ref.get(5).getContent());
			resizingPeriod = Long.parseLong((String) ref.get(6).getContent());

			fair = Boolean.valueOf((String) ref.get(7).getContent()).booleanValue();
			autoclose = Boolean.valueOf((String) ref.get(8).getContent()).booleanValue();

			fdlPath = (String) ref.get(9).getContent();
			defaultCharset = (String) ref.get(10).getContent();

			String logLevel = (String) ref.get(11).getContent();
			String logDir = (String) ref.get(12).getContent();
			String logFile = (String) ref.get(13).getContent();
			int buffer = Integer.parseInt((String) ref.get(14).getContent());
			int validDays = Integer.parseInt((String) ref.get(15).getContent());
			logging = new WebtLogProperties(logLevel, logDir, logFile, buffer, validDays);

			initConfig();
		} catch (Throwable t) {
			throw new ExternalResourceException(MessageUtil.getText(exportName, 8200), t);
		}
	}

	/**
	 * Loads the factory class named in the nested Reference from the JEUS root class loader when
	 * no location is given, or else from a URLClassLoader over that location. It then creates the
	 * factory with its no-argument constructor and asks it for the WebtXADataSource.
	 */
	private WebtXADataSource createDataSource(Reference innerRef) throws Exception {

		Class factorycl;
		String classurl = innerRef.getFactoryClassLocation();
		String classname = innerRef.getFactoryClassName();

		if (classurl == null) {
			factorycl = JeusRootClassLoader.loader.loadClass(classname);
		} else {
			URL url = new URL(innerRef.getFactoryClassLocation());
			factorycl = new URLClassLoader(new URL[] { url }).loadClass(classname);
		}
		ObjectFactory factory = (ObjectFactory) factorycl.newInstance();
		return (WebtXADataSource) factory.getObjectInstance(innerRef, null, null, null);
	}

	/**
	 * Applies the charset and field key table through static WebtSystem calls, skipping each whose
	 * value is null; only the Reference constructor calls it.
	 */
	private void initConfig() throws IOException {
		if (defaultCharset != null)
			WebtSystem.setDefaultCharset(defaultCharset);
		if (fdlPath != null)
			WebtSystem.createDefaultFieldKeyTable(fdlPath);
	}

	/**
	 * Records WebtDataSource as the class and WebtDataSourceFactory as the factory. Position 0
	 * marks a non-cluster pool and is not read back by the Reference constructor. Null values such
	 * as an unset FDL path are stored as null and come back null, so initConfig skips them.
	 */
	public Reference getReference() throws NamingException {

		Reference ref = new Reference((webtDataSourceClass == null ? (webtDataSourceClass = classForName("tmax.webt.jeus.WebtDataSource"))
				: webtDataSourceClass).getName(), (webtDataSourceFactoryClass == null ? (webtDataSourceFactoryClass = classForName("jeus.external.tmax.WebtDataSourceFactory"))
						: webtDataSourceFactoryClass).getName(), null);

		ref.add(0, new SerializableRefAddr("CLUSTER_TYPE", Boolean.FALSE));
		ref.add(1, new StringRefAddr("EXPORTNAME", exportName));
		ref.add(2, new ReferenceRefAddr("DATASOURCE", datasrc.getReference()));
		ref.add(3, new StringRefAddr("MIN", Integer.toString(min)));
		ref.add(4, new StringRefAddr("MAX", Integer.toString(max)));
		ref.add(5, new StringRefAddr("STEP", Integer.toString(step)));
		ref.add(6, new StringRefAddr("RESIZINGPERIOD", Long.toString(resizingPeriod)));
		ref.add(7, new StringRefAddr("PROVISION", Boolean.toString(fair)));
		ref.add(8, new StringRefAddr("AUTOCLOSE", Boolean.toString(autoclose)));
		ref.add(9, new StringRefAddr("FDLPATH", fdlPath));
		ref.add(10, new StringRefAddr("DEFAULTCHARSET", defaultCharset));
		ref.add(11, new StringRefAddr("LOGLEVEL", logging.getLogLevel()));
		ref.add(12, new StringRefAddr("LOGDIR", logging.getLogDir()));
		ref.add(13, new StringRefAddr("LOGFILENAME", logging.getLogFile()));
		ref.add(14, new StringRefAddr("LOGBUFSIZE", Integer.toString(logging.getBufferSize())));
		ref.add(15, new StringRefAddr("LOGVALIDDAYS", Integer.toString(logging.getValidDays())));
		return ref;
	}

	/**
	 * Registers the journal factory under exportName, then builds the shared group with the stored
	 * sizing, period and provision flags and registers its MBean.
	 */
	public WebtConnectionGroup setupConnectionGroup() throws Exception {
		WebtLogger.addFactory(exportName, logging.createJournalFactory());

		SharedConnectionGroup group = new SharedConnectionGroup(exportName, datasrc);
		group.initializePool(min, max, step, resizingPeriod, fair, autoclose);
		group.registerMBean();

		// Only XA-capable data sources are registered with the transaction service, under the same
		// export name.
		if (datasrc.isSupportXA()) {
			TMService.registerDataSource(group.getDataSourceReference(), exportName);
		}
		return group;
	}

	/**
	 * Caches, filled on first use, of the classes whose names getReference records.
	 */
	static Class webtDataSourceClass;
	static Class webtDataSourceFactoryClass;

	/**
	 * Wraps ClassNotFoundException in a NoClassDefFoundError with it as cause, so getReference
	 * needs no checked handling for class loading.
	 */
	static Class classForName(String className) {
		try {
			return java.lang.Class.forName(className);
		} catch (ClassNotFoundException localClassNotFoundException) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(localClassNotFoundException);
		}
	}
}
