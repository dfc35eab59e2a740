/*
 * Holds JAAS login configurations in a static map keyed by application or domain name, each
 * pairing login module entries with a callback handler, and answers lookups for them. Entries come
 * either ready-made through addLoginConfig, which overwrites any existing name, or from a parsed
 * deployment descriptor through loadLoginConfig, which rejects a name already present. The map is
 * static, so every instance, refresh and setAppConfigs act on the same shared set.
 * getServiceSubject separately logs in once per name and caches the resulting subject.
 */
package jeus.security.impl.login;

import com.sun.security.auth.callback.TextCallbackHandler;

import java.security.KeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import jeus.security.impl.callback.JAASUsernamePasswordCallbackHandler;
import jeus.security.util.Constants;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.xml.binding.jeusDD.JaasLoginConfigType;
import jeus.xml.binding.jeusDD.LoginModuleType;
import jeus.xml.binding.jeusDD.OptionType;

public class JeusSecurityConfiguration extends Configuration {
	private static Map<String, LoginModuleInfo> appConfigs = new ConcurrentHashMap<String, LoginModuleInfo>();
	private static HashMap<String, Subject> subjectMap = new HashMap<String, Subject>();


	/**
     * Retrieve a login Configuration entry for the applicationName.
     */
	public AppConfigurationEntry[] getAppConfigurationEntry(String applicationName) {
		LoginModuleInfo info = appConfigs.get(applicationName);
		// An unknown name fails fast with a runtime exception rather than returning null.
		if(info == null) {
			throw new JeusRuntimeException(
					ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._84, applicationName));
		}
		return info.getAppConfigurationEntry(); 
	}

	public void refresh() {
		appConfigs.clear();
	}

	public static void addLoginConfig(String name, AppConfigurationEntry[] entries) {
		LoginModuleInfo info = new LoginModuleInfo();
		info.setAppConfigurationEntry(entries);
		// Ready-made entries always get a JAASUsernamePasswordCallbackHandler.
		info.setAppCallbackHandler(new JAASUsernamePasswordCallbackHandler());
		appConfigs.put(name, info);
	}

	public void loadLoginConfig(String domainName, JaasLoginConfigType loginConfigType) {
		try {
			if (loginConfigType != null) {
				List<LoginModuleType> list = loginConfigType.getLoginModule();
					// Modules are parsed in descriptor order, which the entry array keeps.
					ArrayList<AppConfigurationEntry> moduleList = new ArrayList<AppConfigurationEntry>();
					for (int j = 0; j < list.size(); j++) {
						parseModule(list.get(j), moduleList);
					}

					AppConfigurationEntry[] entries = new AppConfigurationEntry[moduleList.size()];
					moduleList.toArray(entries);
					LoginModuleInfo info = new LoginModuleInfo();
					info.setAppConfigurationEntry(entries);
					// The handler class is loaded by name and created through its no-argument
					// constructor, falling back to a default class name when the descriptor sets
					// none.
					String callbackClassName = Constants.DEFAULT_CALLBACK_HANDLER_IMPL_CLASSNAME;
					if (loginConfigType.isSetCallbackHandlerClassname()) {
						callbackClassName = loginConfigType.getCallbackHandlerClassname();
					}
					Class clazz = Class.forName(callbackClassName);
					CallbackHandler handler = (CallbackHandler)clazz.newInstance();
					info.setAppCallbackHandler(handler);
					// A duplicate domain name raises a KeyException that the catch below prints,
					// leaving the first registration in place; any other failure is printed the
					// same way and registers nothing.
					if (!appConfigs.containsKey(domainName)) {
						appConfigs.put(domainName, info);
					} else {
						throw new KeyException(
								ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._85, domainName));
					}				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Subject getServiceSubject(String name) {
		Subject subject = null;
		// Double-checked lookup: the second read inside the lock keeps two threads from both
		// logging in for the same name. A failed login caches nothing, so a later call tries
		// again.
		if( (subject = getCachedSubject(name)) == null) {
			synchronized(subjectMap){
				if( (subject = subjectMap.get(name)) == null){
					try{
						LoginContext l = new LoginContext(name, new TextCallbackHandler()); 
						l.login(); 
						subject = l.getSubject();
						subjectMap.put(name, subject);
					}catch(LoginException le){
						throw new JeusRuntimeException(le);
					}
				}
			}
		}

		return subject;
	}

	private static Subject getCachedSubject(String name) {
		synchronized(subjectMap) {
			return subjectMap.get(name);
		}
	}

	private void parseModule(LoginModuleType module, ArrayList<AppConfigurationEntry> list) throws Exception {
		LoginModuleControlFlag controlFlag = LoginModuleControlFlag.REQUIRED;
		String className = module.getLoginModuleClassname();
		if(module.isSetControlFlag()) {
			String flag = module.getControlFlag().value();
			flag = flag.toLowerCase();
			// The lowercase descriptor value is matched as a substring of each flag's toString
			// text past its first character; a value matching none keeps REQUIRED.
			if (LoginModuleControlFlag.REQUIRED.toString().indexOf(flag) > 0) {
				controlFlag = LoginModuleControlFlag.REQUIRED;
			} else if (LoginModuleControlFlag.REQUISITE.toString().indexOf(flag) > 0) {
				controlFlag = LoginModuleControlFlag.REQUISITE;
			} else if (LoginModuleControlFlag.SUFFICIENT.toString().indexOf(flag) > 0) {
				controlFlag = LoginModuleControlFlag.SUFFICIENT;
			} else if (LoginModuleControlFlag.OPTIONAL.toString().indexOf(flag) > 0) {
				controlFlag = LoginModuleControlFlag.OPTIONAL;
			}
		}
		
		List opts = module.getOption();
		Map options = new HashMap();
		// Options later in the list with the same name overwrite earlier ones.
		for (int i=0; i<opts.size(); i++) {
			OptionType optType = (OptionType)opts.get(i);
			options.put(optType.getName(), optType.getValue());
		}

		AppConfigurationEntry entry = new AppConfigurationEntry(className, controlFlag, options);
		list.add(entry);
	}

	public Map getAppConfigs() {
		return appConfigs;
	}

	public void setAppConfigs(Map appConfigs) {
		JeusSecurityConfiguration.appConfigs = appConfigs;
	}
}
