/*
 * Reads bindings from the server's naming service. The two simple public methods look up or list a
 * name through an internal JNSContext. getJavaNamespaceJndiList lists the java:global, java:app,
 * java:module and java:comp namespaces of one deployed application through a JavaServerURLContext.
 * Each list call runs with a map of app, module and component names pushed on ExecutionContext and
 * popped in a finally block. With the context name "all" the method walks the deployer's modules
 * and beans, rewriting that one map before each namespace is listed. Any other name is listed
 * once, with a map built from the arguments.
 */
package jeus.jndi.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import jeus.deploy.deployer.AbstractDeployer;
import jeus.deploy.deployer.DeploymentAdministrator;
import jeus.deploy.deployer.EARDeployer;
import jeus.deploy.deployer.EJBModuleDeployer;
import jeus.deploy.deployer.ModuleDeployer;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.ejb.metadata.BeanInfo;
import jeus.jndi.JNSContext;
import jeus.jndi.JNSContextFactory;
import jeus.jndi.jns.common.JeusNameClassPair;
import jeus.jndi.jns.url.java.JavaServerURLContext;
import jeus.util.ErrorMsgManager;
import jeus.util.ExecutionContext;
import jeus.util.message.JeusMessage_JNDI;

public class JndiInformationUtil {
	/**
	 * Returns whatever lookupRawObject gives for the name, null included; a NamingException from
	 * it reaches the caller.
	 */
	public static Object getJndiInfo(String jndiName) throws NamingException {
		JNSContext context = getJNSContext();
		Object obj = context.lookupRawObject(jndiName);
		
		if (obj == null) {
			return null;
		}
		return obj;
	}

	/**
	 * Copies every entry of context.list into a new list; an entry that is not a JeusNameClassPair
	 * throws ClassCastException.
	 */
	public static List<JeusNameClassPair> getJndiListInfo(String jndiName) throws NamingException {
		JNSContext context = getJNSContext();
		NamingEnumeration e = context.list(jndiName);
		ArrayList<JeusNameClassPair> nameClassPairList = new ArrayList<JeusNameClassPair>();
		JeusNameClassPair pair;
		while(e.hasMoreElements()) {
			pair = (JeusNameClassPair)e.nextElement();			
			nameClassPairList.add(pair);
		}
		return nameClassPairList;
	}


	/**
	 * Builds a new internal initial context from an empty environment on each call.
	 */
	private static JNSContext getJNSContext() throws NamingException {
		Hashtable env = new Hashtable();
		return (JNSContext)JNSContextFactory.getInternalInitialContext(env);
	}
	
	/**
	 * Each call creates a new JavaServerURLContext with an empty environment.
	 */
	private static Context getJavaServerURLContext() throws NamingException {
		Hashtable env = new Hashtable();
		return new JavaServerURLContext(env);
	}
	
	/**
	 * A null moduleName or componentName matches every module or bean. It throws
	 * IllegalArgumentException when jndiContextName or applicationID is null, and NamingException
	 * when no deployer exists for applicationID.
	 */
	public static List<JeusNameClassPair> getJavaNamespaceJndiList(String applicationID, String jndiContextName,
			String applicationName, String moduleName, String componentName) throws NamingException
	{
		if (jndiContextName == null || applicationID == null) {
			throw new IllegalArgumentException("The argument is not valid.");
		}

		DeploymentAdministrator deploymentAdministrator = DeploymentAdministrator.getInstance();
		AbstractDeployer deployer = deploymentAdministrator.getDeployer(applicationID);
		if (deployer == null) {
			throw new NamingException(ErrorMsgManager.getErrorStringMessage(JeusMessage_JNDI._552, applicationID));
		}

		// One map is shared by every list call below and changed between them, so each put must
		// come before the list call that depends on it.
		HashMap executionMap = new HashMap();
		Context initialCtx = getJavaServerURLContext();
		boolean isEar = (deployer instanceof EARDeployer);
		if (jndiContextName.equals("all")) {
			List<JeusNameClassPair> nameClassPairList = new ArrayList<JeusNameClassPair>();
			// set map
			if (isEar) {
				// Module and component names start as the caller's filters and are overwritten for
				// each module and bean visited below.
				executionMap.put("jeus.jndi.app.name", applicationName);
				executionMap.put("jeus.jndi.module.name", moduleName);
				executionMap.put("jeus.jndi.component.name", componentName);
				executionMap.put("jeus.jndi.ear", isEar);
				// case EAR
				EARDeployer earDeployer = (EARDeployer) deployer;
				// java:global
				nameClassPairList.addAll(getJeusNameClassPairs("java:global", initialCtx, executionMap));
				// java:app
				nameClassPairList.addAll(getJeusNameClassPairs("java:app", initialCtx, executionMap));
				boolean findModule = false;
				for (ModuleDeployer moduleDeployer : earDeployer.getAllModuleDeployers()) {
					// With moduleName "web1", every other module is skipped; with null, all
					// modules are listed.
					if (moduleName != null && !moduleName.equals(moduleDeployer.getModuleName())) {
						continue;
					}
					findModule = true;
					// java:module
					executionMap.put("jeus.jndi.module.name", moduleDeployer.getModuleName());	// for module context
					// This flag is set before java:module is listed and stays in the map for the
					// java:comp calls of the same module.
					if (JeusModuleType.WAR == moduleDeployer.getModuleType()) {
						executionMap.put("jeus.compnamespace.refer.modulenamespace", true);			// for module context when embedded ejb context
					} else {
						executionMap.put("jeus.compnamespace.refer.modulenamespace", false);
					}
					nameClassPairList.addAll(getJeusNameClassPairs("java:module", initialCtx, executionMap));					
					// For an EJB module, java:comp is listed once per matching bean, with the
					// component name set to that bean.
					if (JeusModuleType.EJB == moduleDeployer.getModuleType()) {
						// java:comp
						EJBModuleDeployer ejbModuleDeployer = (EJBModuleDeployer) moduleDeployer;
						List<BeanInfo> beanList = ejbModuleDeployer.getBeanList();
						boolean findComp = false;
						for (BeanInfo beanInfo : beanList) {
							String beanName = beanInfo.getBeanName();
							if (componentName != null && !componentName.equals(beanName)) {
								continue;
							}
							findComp = true;
							executionMap.put("jeus.jndi.component.name", beanName);	// for component context
							nameClassPairList.addAll(getJeusNameClassPairs("java:comp", initialCtx, executionMap));							
						}
						// Reached with no match when the bean list is empty or lacks
						// componentName. The filter applies in every EJB module visited, so with a
						// null moduleName, any EJB module without that bean aborts the whole call.
						if (!findComp) {
							throw new NamingException(ErrorMsgManager.getErrorStringMessage(JeusMessage_JNDI._556, new Object[] {componentName, applicationID}));
						}
					} else if (JeusModuleType.WAR == moduleDeployer.getModuleType()) {
						// java:comp
						EJBModuleDeployer embeddedEJBModuleDeployer = (EJBModuleDeployer) moduleDeployer.getEmbeddedEJBModuleDeployer();
						boolean findComp = false;
						// A web module with embedded EJBs lists java:comp per matching bean, as
						// EJB modules do.
						if (embeddedEJBModuleDeployer != null) {
							List<BeanInfo> beanList = embeddedEJBModuleDeployer.getBeanList();
							for (BeanInfo beanInfo : beanList) {
								String beanName = beanInfo.getBeanName();
								if (componentName != null && !componentName.equals(beanName)) {
									continue;
								}
								findComp = true;
								executionMap.put("jeus.jndi.component.name", beanName);	// for component context
								nameClassPairList.addAll(getJeusNameClassPairs("java:comp", initialCtx, executionMap));
							}
							if (!findComp) {
								throw new NamingException(ErrorMsgManager.getErrorStringMessage(JeusMessage_JNDI._556, new Object[] {componentName, applicationID}));
							}
						} else {	// web module without an embedded EJB module deployer
							// java:comp is listed once, with the component name left as the caller
							// passed it.
							nameClassPairList.addAll(getJeusNameClassPairs("java:comp", initialCtx, executionMap));
						}
					}
				}
				// Raised when moduleName matches no module, or when the EAR has no modules at all.
				if (!findModule) {
					throw new NamingException(ErrorMsgManager.getErrorStringMessage(JeusMessage_JNDI._553, new Object[] {moduleName, applicationID}));
				}
			} else {
				// set map
				executionMap.put("jeus.jndi.module.name", ((moduleName == null)?applicationName:moduleName));
				// In this standalone branch no app name entry is put, and the module name above
				// falls back to applicationName when moduleName is null.
				executionMap.put("jeus.jndi.component.name", componentName);
				executionMap.put("jeus.jndi.ear", isEar);
				// java:global
				nameClassPairList.addAll(getJeusNameClassPairs("java:global", initialCtx, executionMap));
				// java:app
				nameClassPairList.addAll(getJeusNameClassPairs("java:app", initialCtx, executionMap));
				// java:module
				nameClassPairList.addAll(getJeusNameClassPairs("java:module", initialCtx, executionMap));
				// Module types other than EJB and WAR get only the global, app and module
				// listings, with no java:comp.
				if (JeusModuleType.EJB == deployer.getModuleType()) {
					// java:comp
					executionMap.put("jeus.compnamespace.refer.modulenamespace", false);
					EJBModuleDeployer ejbModuleDeployer = (EJBModuleDeployer) deployer;
					List<BeanInfo> beanList = ejbModuleDeployer.getBeanList();
					boolean findComp = false;
					for (BeanInfo beanInfo : beanList) {
						String beanName = beanInfo.getBeanName();
						if (componentName != null && !componentName.equals(beanName)) {
							continue;
						}
						findComp = true;
						executionMap.put("jeus.jndi.component.name", beanName);	// for component context
						nameClassPairList.addAll(getJeusNameClassPairs("java:comp", initialCtx, executionMap));		
					}
					if (!findComp) {
						throw new NamingException(ErrorMsgManager.getErrorStringMessage(JeusMessage_JNDI._556, new Object[] {componentName, applicationID}));
					}
				} else if (JeusModuleType.WAR == deployer.getModuleType()) {
					// case WAR
					// java:comp
					executionMap.put("jeus.compnamespace.refer.modulenamespace", true);
					// The cast to ModuleDeployer assumes a non-EAR deployer is a ModuleDeployer.
					EJBModuleDeployer embeddedEJBModuleDeployer = (EJBModuleDeployer) ((ModuleDeployer) deployer).getEmbeddedEJBModuleDeployer();
					if (embeddedEJBModuleDeployer != null) {
						List<BeanInfo> beanList = embeddedEJBModuleDeployer.getBeanList();
						boolean findComp = false;
						for (BeanInfo beanInfo : beanList) {
							String beanName = beanInfo.getBeanName();
							if (componentName != null && !componentName.equals(beanName)) {
								continue;
							}
							findComp = true;
							executionMap.put("jeus.jndi.component.name", beanName);	// for component context
							nameClassPairList.addAll(getJeusNameClassPairs("java:comp", initialCtx, executionMap));		
						}
						if (!findComp) {
							throw new NamingException(ErrorMsgManager.getErrorStringMessage(JeusMessage_JNDI._556, new Object[] {componentName, applicationID}));
						}
					} else {
						nameClassPairList.addAll(getJeusNameClassPairs("java:comp", initialCtx, executionMap));		
					}
				}
			}
			return nameClassPairList;
		} else {
			// A single named context: the map is built from the arguments, and a NamingException
			// from list reaches the caller here, unlike in getJeusNameClassPairs.
			executionMap.put("jeus.jndi.app.name", applicationName);
			executionMap.put("jeus.jndi.module.name", moduleName);
			executionMap.put("jeus.jndi.component.name", componentName);
			executionMap.put("jeus.jndi.ear", isEar);
			// A standalone module without a module name is addressed by applicationName.
			if (!isEar && moduleName == null) {
				executionMap.put("jeus.jndi.module.name", applicationName);
			}

			// In an EAR with a null moduleName, no module is checked and the flag stays false.
			boolean isWebModule = false;
			if (!isEar) {
				isWebModule = (JeusModuleType.WAR == deployer.getModuleType());
			} else {
				if (moduleName != null) {
					EARDeployer earDeployer = (EARDeployer) deployer;
					ModuleDeployer moduleDeployer = earDeployer.getModuleDeployerWithoutExtension(moduleName);
					// An unknown module name stops the call before anything is listed.
					if (moduleDeployer == null) {
						throw new NamingException(ErrorMsgManager.getErrorStringMessage(JeusMessage_JNDI._553, new Object[] {moduleName, applicationID}));
					}
					isWebModule = (JeusModuleType.WAR == moduleDeployer.getModuleType());
				} 
			}

			executionMap.put("jeus.compnamespace.refer.modulenamespace", isWebModule);
			List<JeusNameClassPair> nameClassPairList = new ArrayList<JeusNameClassPair>();
			// The push must precede list, and the pop in finally keeps the stack balanced even
			// when list throws.
			ExecutionContext.push(executionMap);
			try {
				NamingEnumeration namingEnumeration = initialCtx.list(jndiContextName);
				while (namingEnumeration.hasMoreElements()) {
					nameClassPairList.add((JeusNameClassPair)namingEnumeration.nextElement());
				}
			} finally {
				ExecutionContext.pop();
			}
			return nameClassPairList;
		}
	}
	
	/**
	 * Lists one namespace under the given map. A NamingException from list is swallowed, so a
	 * namespace that cannot be listed adds nothing instead of aborting the "all" walk.
	 */
	private static List<JeusNameClassPair> getJeusNameClassPairs(String jndiContextName, Context initialCtx, HashMap executionMap) {
		List<JeusNameClassPair> nameClassPairList = new ArrayList<JeusNameClassPair>();
		ExecutionContext.push(executionMap);
		try {
			NamingEnumeration namingEnumeration = null;
			try {
				namingEnumeration = initialCtx.list(jndiContextName);
			} catch (NamingException e) {}
			JeusNameClassPair pair;
			// namingEnumeration stays null when list threw, so the loop then runs zero times and
			// an empty list is returned.
			while(namingEnumeration != null && namingEnumeration.hasMoreElements()) {
				pair = (JeusNameClassPair)namingEnumeration.nextElement();			
				nameClassPairList.add(pair);
			}
		} finally {
			ExecutionContext.pop();
		}	
		return nameClassPairList;
	}	
}
