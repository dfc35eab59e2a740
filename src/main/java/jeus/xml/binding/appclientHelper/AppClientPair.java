package jeus.xml.binding.appclientHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import jeus.xml.binding.j2ee.ApplicationClient;
import jeus.xml.binding.j2ee.EnvEntryType;
import jeus.xml.binding.j2ee.ServiceRefType;
import jeus.xml.binding.jeusDD.JeusClientDd;
import jeus.xml.binding.jeusDD.JeusWebservicesClientDdType;
import jeus.xml.binding.jeusDD.JndiRefType;
import jeus.xml.binding.jeusDD.SecurityInfoType;
import jeus.xml.binding.jeusDD.ServiceClientType;
import jeus.xml.binding.jeusDD.SystemLoggingType;
import jeus.xml.binding.webservicesHelper.JeusWebservicesClientDDHelper;
import jeus.xml.binding.webservicesHelper.ServiceRefPair;

/**
 * The two descriptors of an application client module read together: the standard
 * application-client.xml and jeus-client-dd.xml, as the client container uses them.
 */
public class AppClientPair {
	private final ApplicationClient standardDD;
	private final JeusClientDd runtimeDD;
	private JeusWebservicesClientDdType jeusWebservicesClientDD;

	public AppClientPair(ApplicationClient standardDD, JeusClientDd runtimeDD) {
		this.standardDD = standardDD;
		this.runtimeDD = runtimeDD;
	}

	public ApplicationClient getStandardDD() {
		return standardDD;
	}

	public JeusClientDd getRuntimeDD() {
		return runtimeDD;
	}

	public SystemLoggingType getSystemLog() {
		return runtimeDD.getSystemLogging();
	}

	/** The module name of module-info, else the display name of the client; null if it has neither. */
	public String getModuleInfoModuleName() {
		if (runtimeDD.getModuleInfo() != null && runtimeDD.getModuleInfo().getModuleName() != null) {
			return runtimeDD.getModuleInfo().getModuleName();
		}
		return standardDD.getDisplayName() == null ? null : standardDD.getDisplayName().getValue();
	}

	public String getModuleInfoAppMainClass() {
		return runtimeDD.getModuleInfo() == null ? null : runtimeDD.getModuleInfo().getAppMainClass();
	}

	/** The arguments of the client's main method: app-argument split at white space. */
	public String[] getMoudleInfoAppArgument() {
		String argument = runtimeDD.getModuleInfo() == null ? null : runtimeDD.getModuleInfo().getAppArgument();
		if (argument == null) {
			return new String[0];
		}
		StringTokenizer tokens = new StringTokenizer(argument);
		String[] args = new String[tokens.countTokens()];
		for (int i = 0; i < args.length; i++) {
			args[i] = tokens.nextToken();
		}
		return args;
	}

	public SecurityInfoType getSecurityInfo() {
		return runtimeDD.getSecurityInfo();
	}

	public String getSecurityProviderNodeName() {
		return runtimeDD.getSecurityInfo() == null ? null : runtimeDD.getSecurityInfo().getProviderNodeName();
	}

	public String getSecurityInfoUser() {
		return runtimeDD.getSecurityInfo() == null ? null : runtimeDD.getSecurityInfo().getUser();
	}

	public String getSecurityInfoPasswd() {
		return runtimeDD.getSecurityInfo() == null ? null : runtimeDD.getSecurityInfo().getPassword();
	}

	public boolean isScheduler() {
		return runtimeDD.isScheduler();
	}

	/** The env-entries of the standard descriptor. */
	public List<EnvEntry> getEnv() {
		List<EnvEntry> entries = new ArrayList<EnvEntry>();
		for (EnvEntryType entry : standardDD.getEnvEntry()) {
			entries.add(new EnvEntry(entry.getEnvEntryName().getValue(),
					entry.getEnvEntryType() == null ? null : entry.getEnvEntryType().getValue(),
					entry.getEnvEntryValue() == null ? null : entry.getEnvEntryValue().getValue()));
		}
		return entries;
	}

	public JndiRefType getEjbRef() {
		return runtimeDD.getEjbRef();
	}

	public JndiRefType getResRef() {
		return runtimeDD.getResRef();
	}

	public JndiRefType getResEnvRef() {
		return runtimeDD.getResEnvRef();
	}

	public void setJeusWebservicesClientDD(JeusWebservicesClientDdType jeusWebservicesClientDD) {
		this.jeusWebservicesClientDD = jeusWebservicesClientDD;
	}

	/**
	 * The service-refs of the standard descriptor, each with its service-client of the JEUS web
	 * services client descriptor (null when that names none).
	 */
	public List<ServiceRefPair> getServiceRefPairs() {
		List<ServiceRefPair> pairs = new ArrayList<ServiceRefPair>();
		for (ServiceRefType stdRef : standardDD.getServiceRef()) {
			ServiceClientType extRef = jeusWebservicesClientDD == null ? null
					: JeusWebservicesClientDDHelper.getServiceClient(jeusWebservicesClientDD, stdRef.getServiceRefName().getValue());
			pairs.add(new ServiceRefPair(stdRef, extRef));
		}
		return pairs;
	}
}
