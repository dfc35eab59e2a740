/*
 * Picks one process-wide provider of system figures by reflection and leaves process and CPU
 * figures to subclasses. The provider name comes from a system property and defaults to sigar. If
 * anything fails while the class is loaded or built, the basic provider is used instead.
 * getJeusJVMInfo is shared by all providers. It collects the server name, version, patch data,
 * readable license text and the JVM and operating system data from the platform MXBeans, and
 * returns them in one JeusJVMInfoImpl.
 */
package jeus.management.j2ee.sysinfo;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jeus.management.JMXManager;
import jeus.management.j2ee.CPUInfo;
import jeus.management.j2ee.ProcessInfo;
import jeus.server.Bootstrapper;
import jeus.server.JeusJVMInfo;
import jeus.server.JeusJVMInfoImpl;
import jeus.server.Server;
import jeus.util.JeusVersion;
import jeus.util.Runner;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Server;

public abstract class SystemInfoProvider {
	private static final String SYSTEM_INFO_PROVIDER_PROPERTY = "jeus.management.sysinfo.provider";
	private static final String SIGAR_SYSTEM_INFO_PROVIDER = "sigar";

	private static SystemInfoProvider instance;
	
	protected static JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.monitoring.systeminfo");

	/**
	 * The method is synchronized so that callers racing on the first use create only one provider;
	 * once instance is set, it is returned unchanged.
	 */
	public static synchronized SystemInfoProvider getInstance() {
		if(instance == null) {
			String provider = System.getProperty(SYSTEM_INFO_PROVIDER_PROPERTY, SIGAR_SYSTEM_INFO_PROVIDER);

			try {
				// Example: the default value sigar resolves to
				// jeus.management.j2ee.sysinfo.providers.sigar.SigarSystemInfoProvider. Any
				// Throwable is caught here and the basic provider is used, including a
				// LinkageError from a provider constructor or the index error an empty property
				// value causes.
				instance = (SystemInfoProvider) Class.forName(getProviderClassName(provider)).newInstance();
			} catch (Throwable t) {
				if(logger.isLoggable(JeusMessage_Server._621_LEVEL)) {
					logger.log(JeusMessage_Server._621_LEVEL, JeusMessage_Server._621, t);
				}

				instance = new BasicSystemInfoProvider();
			}
		}

		return instance;
	}

	private static String getProviderClassName(String providerName) {
		// Only the first letter is upper-cased to form the class name, so the property value must
		// match the package segment exactly.
		return "jeus.management.j2ee.sysinfo.providers." + providerName + "." + Character.toUpperCase(providerName.charAt(0)) + providerName.substring(1) + "SystemInfoProvider"; 
	}
	
	public abstract ProcessInfo getProcessInfo();
	public abstract CPUInfo getCPUInfo();

	public JeusJVMInfo getJeusJVMInfo() {
		// a node or an engine container runs no domain server: its JMX manager bears its name
		Server server = Server.getInstance();
		String jeusServerName = server != null ? server.getServerName() : JMXManager.getManagerName();
		String jeusVersion = JeusVersion.getVersion();
		TreeMap<String, HashMap<String, ArrayList<String>>> jeusPatch = Bootstrapper.getPatchInfo();
		
		int licenseEdition = Runner.getLicenseEdition();
		String licenseEditionResult = null;
		String licenseTypeResult = null;
		// Edition codes 1, 2, 3 and 5 map to names; any other code, 4 included, is reported as
		// invalid.
		switch(licenseEdition) {
			case 1 :
				licenseEditionResult = "Base";
				break;
			case 2 :
				licenseEditionResult = "BasePlus";
				break;
			case 3 :
				licenseEditionResult = "Standard";
				break;
			case 5 :
				licenseEditionResult = "Enterprise";
				break;
			default :
				licenseEditionResult = "The license is not valid.";
				break;
		}
		
		int licenseType = Runner.getLicenseType();
		switch(licenseType) {
			case 0 :		
				licenseTypeResult = "Demo Liecnse";
				break;
			case 1 :
				licenseTypeResult = "Real License";
				break;
			case 2 :
				licenseTypeResult = "Bundle License";
				break;
			case 3 :
				licenseTypeResult = "Devserver License";
				break;
			case 4 :
				licenseTypeResult = "Trial License";
				break;
			case 5 :
				licenseTypeResult = "Academic License";
				break;
			case 16 :
				licenseTypeResult = "Cloud Liecnse";
				break;
			default :
				licenseTypeResult = "The license is not valid.";
				break;
		}
		
		// Example: edition 3 with type 1 gives Standard (Real License).
		String jeusLicenseInfo = licenseEditionResult+" " +"("+licenseTypeResult+")";

		String jeusLicenseDue;
		long licenseDue = Runner.getLicenseDue();
		// Negative values -1, -2 and -3 are sentinels; any other value is treated as an absolute
		// deadline in epoch milliseconds and compared with the current time.
		if (licenseDue == -1) {
			jeusLicenseDue = "The license is not valid.";
		} else if (licenseDue == -2) {
			jeusLicenseDue = "Unlimited";
		} else if (licenseDue == -3) {
			jeusLicenseDue = "-licensedue is not supported in WebtoB.";
		} else {
			long today = System.currentTimeMillis();
			long dueLeft = licenseDue - today;
			if (dueLeft < 0) {
				jeusLicenseDue = "The license has expired.";
			} else {
				// Integer division by the milliseconds in a day truncates, so 2.9 days remaining
				// prints 2 days left.
				jeusLicenseDue = Long.toString(dueLeft/86400000) + " days left." ;
			}
		}
	
		OperatingSystemMXBean osi = ManagementFactory.getOperatingSystemMXBean(); 
		String operatingSystemName = osi.getName(); 
		String operatingSystemVersion = osi.getVersion(); 
		
		RuntimeMXBean rmb = ManagementFactory.getRuntimeMXBean(); 
		String javaVendor = rmb.getVmVendor(); 
		String javaSpecVersion = System.getProperty("java.specification.version"); 
		String javaVersion = System.getProperty("java.runtime.version");
		String vmVersion = rmb.getVmVersion(); 
		String classPath = rmb.getClassPath(); 
		List<String> bootingArgs = rmb.getInputArguments(); 
		Map<String, String> systemProperties = rmb.getSystemProperties(); 

		long jvmUptime = rmb.getUptime(); 
		// Uptime is reported in whole seconds, while the start time stays in epoch milliseconds.
		jvmUptime /= 1000;
		long jvmStartTime = rmb.getStartTime(); 
		
		return new JeusJVMInfoImpl (
				jeusServerName, 
				jeusVersion, 
				jeusPatch, 
				
				jeusLicenseInfo, 
				jeusLicenseDue, 
				
				operatingSystemName, 
				operatingSystemVersion, 
				
				javaVendor, 
				javaSpecVersion, 
				javaVersion,
				vmVersion, 
				
				classPath, 
				bootingArgs, 
				systemProperties, 
				
				jvmUptime, 
				jvmStartTime
				);
	}	
}
