package jeus.servlet.engine;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.LinkRef;

import jeus.descriptor.ejb.JNDIInfo;
import jeus.descriptor.tool.EJBReference;
import jeus.descriptor.tool.EnvironEntry;
import jeus.descriptor.tool.FormLoginConfig;
import jeus.descriptor.tool.LoginConfig;
import jeus.descriptor.tool.ResourceEnvironReference;
import jeus.descriptor.tool.ResourceReference;
import jeus.descriptor.tool.SecurityConstraint;
import jeus.descriptor.tool.WEBResource;
import jeus.servlet.common.WebContainerManager;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.servlet.filter2.FilterDef;
import jeus.servlet.filter2.FilterMap;
import jeus.servlet.filter2.util.URLPattern;
import jeus.transaction.UserTransactionImpl;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer2;

/**
 * This class maintains context environment information when contexts is
 * initialized.
 */
class ContextEnvironment {

	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.engine");

	// Related WebContext.
	private Context context;

	// Web application descriptor.
	private WebAppDescriptor webAppDesc;
	private ContextDescriptor contextDesc;

	// Name of the servlet context.
	private String contextName;

	// Metadata present in web.xml file.
	private EJBReference[] ejbReferences;
	private EJBReference[] ejbLocalReferences;
	private EnvironEntry[] envEntries;
	private ResourceReference[] resourceReferences;
	private ResourceEnvironReference[] resourceEnvRefs;

	private String envRoot;
	/**
	 * Slots by index: 0 env entries, 1 EJB references, 2 EJB local references, 3 resource
	 * references, 4 resource env references. registerEnvironments binds slots 0 and 3 differently
	 * from the rest, so these indices must stay fixed. A slot stays null when its category yields
	 * nothing.
	 */
	private Vector[] contextEnvs;

	// Security constraints descriptor.
	private Vector protectedResources;

	private FilterDef loginFilterDef;
	private ArrayList loginFilterMaps;
	public static final String LOGIN_FILTER_NAME = "JeusLoginFilter";
	public static final String LOGIN_FILTER_CLASS_NAME = "jeus.servlet.filter.LoginFilter";
	// True if form based login, false otherwise.
	private boolean isFormBasedLogin;
	

	private Vector securityMap;
	private static final String J_SECURITY_CHECK_WITH_SLASH = "/j_security_check";

	ContextEnvironment(WebAppDescriptor desc, Context context) {

		// Initialize fields.
		webAppDesc = desc;
		this.context = context;
		loginFilterDef = null;
		loginFilterMaps = null;
		this.isFormBasedLogin = false;

		contextDesc = context.getContextDescriptor();
		contextName = context.getContextName();

		ejbReferences = desc.getEJBRefs();
		ejbLocalReferences = desc.getEJBLocalRefs();
		envEntries = desc.getEnvironEntries();
		resourceReferences = desc.getResourceRefs();
		resourceEnvRefs = desc.getResourceEnvRefs();

		// The root ends with "/" so reference names are appended directly. For example, binding
		// name "ctx" gives root "ctx/", and entry "maxRows" is bound at "ctx/maxRows".
		envRoot = new StringBuffer().append(context.getBindingName()).append("/").toString();

		contextEnvs = new Vector[5];
		for (int i = 0; i < contextEnvs.length; i++) {
			contextEnvs[i] = null;
		}

		// Initialize context environment information.
		initEnvironEntries();
		initEJBReferences();
		initEJBLocalReferences();
		initResourceReferences();
		initResourceEnvReferences();
	}

	/**
	 * Converts the environment entry value with the coded type to an object
	 * and puts it into the vector.
	 */
	private void initEnvironEntries() {
		int size = 0;

		if (envEntries == null) { /* Default */
		} else {
			size = envEntries.length;
		}

		Object value;

		if (size > 0) {
            Vector env = new Vector(size);

			for (int i = 0; i < envEntries.length; i++) {
				String name = envEntries[i].getName();
				String type = envEntries[i].getType();

				// Initialize environment object.
				value = null;

				// A null type throws NullPointerException here. A malformed or missing numeric
				// value makes valueOf throw, which aborts construction. Boolean.valueOf never
				// throws: any text other than "true" (any case) gives false. Types not listed
				// below, including unknown ones, are kept as the raw string.
				if (type.equals("int") || type.equals("Integer")
					|| type.equals("java.lang.Integer")) {
					value =
						Integer.valueOf(envEntries[i].getValue());
				} else if (
					type.equals("long")
						|| type.equals("Long")
						|| type.equals("java.lang.Long")) {
					value = Long.valueOf(envEntries[i].getValue());
				} else if (
					type.equals("float")
						|| type.equals("Float")
						|| type.equals("java.lang.Float")) {
					value = Float.valueOf(envEntries[i].getValue());
				} else if (
					type.equals("boolean")
						|| type.equals("Boolean")
						|| type.equals("java.lang.Boolean")) {
					value = Boolean.valueOf(envEntries[i].getValue());
				} else if (
					type.equals("double")
						|| type.equals("Double")
						|| type.equals("java.lang.Double")) {
					value = Double.valueOf(envEntries[i].getValue());
				} else if (
					type.equals("byte")
						|| type.equals("Byte")
						|| type.equals("java.lang.Byte")) {
					value = Byte.valueOf(envEntries[i].getValue());
				} else if (
					type.equals("short")
						|| type.equals("Short")
						|| type.equals("java.lang.Short")) {
					value = Short.valueOf(envEntries[i].getValue());
				} else if (
					type.equals("char")
						|| type.equals("Character")
						|| type.equals("java.lang.Character")) {
					// Get character value.
					String vv = envEntries[i].getValue();

					// Only the first character is kept, so "yes" becomes 'y'. A null or empty
					// value binds null.
					if (vv != null && vv.length() != 0) {
						value = Character.valueOf(vv.charAt(0));
					} else {
						value = null; // Not initialized.
					}
				} else {
					// If the type is java.lang.String, so do the default case.
					value = envEntries[i].getValue();
				}

				// Initialize and add JNDI entry to context environment vector.
				if (isExistingJNDIInfo(env, name) == false) {
					// The first entry with a given name wins. Later duplicates are dropped, and
					// isExistingJNDIInfo logs them.
					JNDIInfo jndiInfo = new JNDIInfo(name, value);
					env.addElement(jndiInfo);
				}
			}

			contextEnvs[0] = env;
		}
	}

	/**
	 * Gets EJB reference information from jeus descriptor and stores it in
	 * context environment.
	 */
	private void initEJBReferences() {
		int size = 0;

		if (ejbReferences == null) { /* Default */
		} else {
			size = ejbReferences.length;
		}

		String name, jndiName;
        Hashtable jeusEJBRefs = contextDesc.getEJBRefs();

		// Every reference needs a global name from the JEUS descriptor map, keyed by reference
		// name. With no map, none of these references is registered and slot 1 stays null.
		if (jeusEJBRefs == null || jeusEJBRefs.size() == 0) {
			return;
		}

		if (size > 0) {
            Vector env = new Vector(size);

			for (int i = 0; i < ejbReferences.length; i++) {
				name = ejbReferences[i].getName();
				jndiName = (String) jeusEJBRefs.get(name);

				if (name == null || name.equals("")) {
					// No reference name.
					continue;
				}

				// A reference with no mapped global name is logged and skipped, not bound.
				if (jndiName == null || jndiName.equals("")) {
					// No global JNDI name.
				    if (logger.isLoggable(JeusMessage_WebContainer2._3460_LEVEL)) {
				        logger.log(JeusMessage_WebContainer2._3460_LEVEL, JeusMessage_WebContainer2._3460, new String[] { contextName, name });
			        }
					continue;
				}

				// Make a new JNDI information and put it into the vector.
				JNDIInfo jndiInfo = new JNDIInfo(name, jndiName);

				if (isExistingJNDIInfo(env, name) == false) {
					env.addElement(jndiInfo);
				}
			}

			// Set even when every entry was skipped. registerEnvironments ignores empty slots.
			contextEnvs[1] = env;
		}
	}

	/**
	 * Gets EJB local reference information from deployment descriptor and
	 * stores it in context environment.
	 */
	private void initEJBLocalReferences() {
		int size = 0;

		if (ejbLocalReferences == null) { /* Default */
		} else {
			size = ejbLocalReferences.length;
		}

		String name, jndiName;
        // Local references resolve through the same map as remote EJB references.
        Hashtable jeusEJBRefs = contextDesc.getEJBRefs();

		if (jeusEJBRefs == null || jeusEJBRefs.size() == 0) {
			return;
		}

		if (size > 0) {
            Vector env = new Vector(size);

			for (int i = 0; i < ejbLocalReferences.length; i++) {
				name = ejbLocalReferences[i].getName();
				jndiName = (String) jeusEJBRefs.get(name);

				if (name == null || name.equals("")) {
					// No reference name.
					continue;
				}

				if (jndiName == null || jndiName.equals("")) {
					// No global JNDI name.
				    if (logger.isLoggable(JeusMessage_WebContainer2._3460_LEVEL)) {
				        logger.log(JeusMessage_WebContainer2._3460_LEVEL, JeusMessage_WebContainer2._3460, new String[] { contextName, name });
				    }
					continue;
				}

				// Make a new JNDI information and put it into the vector.
				JNDIInfo jndiInfo = new JNDIInfo(name, jndiName);

				if (isExistingJNDIInfo(env, name) == false) {
					env.addElement(jndiInfo);
				}
			}

			// Set even when every entry was skipped.
			contextEnvs[2] = env;
		}
	}

	/**
	 * Gets resource factory information from jeus descriptor and stores it in
	 * context environment.
	 */
	private void initResourceReferences() {
		int size = 0;

		if (resourceReferences == null) { /* Default */
		} else {
			size = resourceReferences.length;
		}

		String name, jndiName;
        Hashtable jeusResourceRefs = contextDesc.getResourceRefs();

		// Without a JEUS resource map, no resource reference is bound, including "url/" ones.
		if (jeusResourceRefs == null || jeusResourceRefs.size() == 0) {
			return;
		}

		if (size > 0) {
            Vector env = new Vector(size);

			for (int i = 0; i < resourceReferences.length; i++) {
				name = resourceReferences[i].getName();
				jndiName = (String) jeusResourceRefs.get(name);

				if (name == null || name.equals("")) {
					// No reference name.
					continue;
				}

				if (jndiName == null || jndiName.equals("")) {
					// No global JNDI name.
				    if (logger.isLoggable(JeusMessage_WebContainer2._3460_LEVEL)) {
				        logger.log(JeusMessage_WebContainer2._3460_LEVEL, JeusMessage_WebContainer2._3460, new String[] { contextName, name });
				    }
					continue;
				}

				// Make a new JNDI information and put it into the vector.
				JNDIInfo jndiInfo = new JNDIInfo(name, jndiName);

				if (isExistingJNDIInfo(env, name) == false) {
					env.addElement(jndiInfo);
				}
			}

			// Slot 3 gets special "url/" handling in registerEnvironments.
			contextEnvs[3] = env;
		}
	}

	/**
	 * Gets administered object information from jeus descriptor and stores it
	 * in context environment.
	 */
	private void initResourceEnvReferences() {
		int size = 0;

		if (resourceEnvRefs == null) { /* Default */
		} else {
			size = resourceEnvRefs.length;
		}

		String name, jndiName;
        Hashtable jeusResourceEnvRefs = contextDesc.getResourceEnvRefs();

		// Without a JEUS map for administered objects, slot 4 stays null.
		if (jeusResourceEnvRefs == null || jeusResourceEnvRefs.size() == 0) {
			return;
		}

		if (size > 0) {
            Vector env = new Vector(size);

			for (int i = 0; i < resourceEnvRefs.length; i++) {
				name = resourceEnvRefs[i].getName();
				jndiName = (String) jeusResourceEnvRefs.get(name);

				if (name == null || name.equals("")) {
					// No reference name.
					continue;
				}

				if (jndiName == null || jndiName.equals("")) {
					// No global JNDI name.
				    if (logger.isLoggable(JeusMessage_WebContainer2._3460_LEVEL)) {
				        logger.log(JeusMessage_WebContainer2._3460_LEVEL, JeusMessage_WebContainer2._3460, new String[] { contextName, name });
				    }
					continue;
				}

				// Make a new JNDI information and put it into the vector.
				JNDIInfo jndiInfo = new JNDIInfo(name, jndiName);

				if (isExistingJNDIInfo(env, name) == false) {
					env.addElement(jndiInfo);
				}
			}

			contextEnvs[4] = env;
		}
	}

	/**
	 * Returns true if there is a reference which has the same name in
	 * vector, false otherwise. This method is used to check duplication in
	 * context environment.
	 *
	 * @param jndiInfos jndi representation.
	 * @param name name of a reference.
	 * @return true if there is a reference which has the same name in vector,
	 *         false otherwise.
	 */
	private boolean isExistingJNDIInfo(Vector jndiInfos, String name) {

		// A null vector holds no names, so nothing counts as a duplicate.
		if (jndiInfos == null)
			return false;

		for (int i = 0; i < jndiInfos.size(); i++) {
			JNDIInfo jndiInfo = (JNDIInfo) jndiInfos.get(i);

			// Names match exactly and case-sensitively. "jdbc/DB" and "jdbc/db" are both kept.
			if (jndiInfo.getRefName().equals(name)) {
			    if (logger.isLoggable(JeusMessage_WebContainer2._3461_LEVEL)) {
                    logger.log(JeusMessage_WebContainer2._3461_LEVEL, JeusMessage_WebContainer2._3461, new String[] { contextName, name });
		        }
				return true;
			}
		}

		return false;
	}

	/**
	 * Initializes security environment for this context.
	 */
	void initSecurityEnvironment() {
		// If default login is set, do not initialize security
		// constraints except for the login filter.
		if (contextDesc.isDefaultLogin()) {
			// Default login sets up only the filter definition. securityMap is not built on this
			// path, so normally no filter maps are created.
			addLoginFilter(true);

			return;
		}

		// If there is no security constraint in the web.xml, 
		// do nothing.
		SecurityConstraint[] securityConstraints
			= webAppDesc.getSecurityConstraints();

		// In standalone mode, or with no constraints, no login filter is set up and
		// getLoginFilterDef stays null.
		if (securityConstraints == null
			|| WebContainerManager.STANDALONE_MODE)
		{
			return;
		}

		// Created only if absent, so a second init without destroy adds to the existing patterns.
		if (protectedResources == null)
			protectedResources = new Vector();
		if (securityMap == null)
			securityMap = new Vector();

		for (int i = 0; i < securityConstraints.length; i++) {
			initSecurityConstraint(securityConstraints[i]);
		}

		// Must run after every constraint is processed, because it copies the finished securityMap
		// into filter maps.
		addLoginFilter(false);	
	}

	/**
	 * Destroys security environment for this context.
	 */
	void destroySecurityEnvironment() 
	{
		// Dropping the filter first means getLoginFilterDef returns null before the pattern lists
		// are cleared.
		removeLoginFilter();	
		
		if (securityMap != null) {
			securityMap.clear();
			securityMap = null;
		}
		
		if (protectedResources != null) {
			protectedResources.clear();
			protectedResources = null;
		}
	}

	/**
	 * Initializes security contraints specified in the descriptor.
	 *
	 * @param securityConstraint security constraint in the web descriptor.
	 */
	private void initSecurityConstraint(SecurityConstraint securityConstraint) {
		// Get protected web resources directly.
		WEBResource[] webResources
			= securityConstraint.getWEBResourceCollection();

		if (webResources == null)
			return; // No protected web resources.

		String[] urlPatterns;

		for (int i = 0; i < webResources.length; i++) {
			urlPatterns = webResources[i].getURLPatterns();

			if (urlPatterns != null) {
				for (int j = 0; j < urlPatterns.length; j++) {
					// Make full patterns which begin with "/".
					if (!urlPatterns[j].startsWith("/")
						&& !urlPatterns[j].startsWith("*.")) {
						urlPatterns[j] = new StringBuffer().append("/").append(urlPatterns[j]).toString();
					}

					// Add the pattern to the security map.
					if (!securityMap.contains(urlPatterns[j]))
						securityMap.addElement(urlPatterns[j]);
				}

				// Any collection that has patterns also maps the login filter to
				// "/j_security_check", added once.
				if (!securityMap.contains(J_SECURITY_CHECK_WITH_SLASH))
					securityMap.addElement(J_SECURITY_CHECK_WITH_SLASH);
			}
		}
	}

	// Login filter control methods.

	private void addLoginFilter(boolean defaultLogin) 
	{
		// Filter definition for login.
		loginFilterDef = new FilterDef();
		
		loginFilterDef.setFilterName(LOGIN_FILTER_NAME);
		loginFilterDef.setFilterClass(LOGIN_FILTER_CLASS_NAME);
		
		LoginConfig loginConfig = webAppDesc.getLoginConfig();
		
		if (loginConfig != null) {
			String authMethod = loginConfig.getAuthMethod();
			
			// Matched case-insensitively. CLIENT-CERT logs in the certificate chain of the
			// request; any other method, or none, is configured as "basic".
			if (authMethod != null && authMethod.equalsIgnoreCase("CLIENT-CERT")) {
				this.isFormBasedLogin = false;
				loginFilterDef.addInitParameter("auth-type", "client-cert");
			} else if (authMethod != null
				&& authMethod.equalsIgnoreCase("form"))
				{
				loginFilterDef.addInitParameter("auth-type", "form");
				this.isFormBasedLogin = true;
				FormLoginConfig flc = loginConfig.getFormLoginConfig();
				// Form login without a form-login-config sets no login-page or error-page
				// parameter.
				if (flc != null) {
					loginFilterDef.addInitParameter(
						"login-page",
						flc.getLoginPage());
					loginFilterDef.addInitParameter(
						"error-page",
						flc.getErrorPage());
				}
			} else { // Otherwise "basic"
				this.isFormBasedLogin = false;
				loginFilterDef.addInitParameter("auth-type", "basic");
			}
			
			String realmName = loginConfig.getRealmName();
			if (realmName != null) {
				loginFilterDef.addInitParameter("realm-name", realmName);
			}
		} else { // Otherwise "basic"
			this.isFormBasedLogin = false;
			loginFilterDef.addInitParameter("auth-type", "basic");
		}

		if (defaultLogin)
			loginFilterDef.addInitParameter("Default_Login_Name", "true");

		// Add login filter maps to define filter and url maps.
		if (securityMap != null) {
			// The first invalid pattern throws IllegalArgumentException. loginFilterDef is already
			// set at that point and loginFilterMaps is partly filled.
			loginFilterMaps = new ArrayList();
			
			FilterMap filterMap;

			for (Iterator iter = securityMap.iterator(); iter.hasNext();) 
			{
				filterMap = new FilterMap();
				
				String urlPattern = (String) iter.next();
				
				filterMap.setFilterName(LOGIN_FILTER_NAME);
				if (! URLPattern.isValid(urlPattern)) {
					throw new IllegalArgumentException(
						"Invalid URL Pattern: ["
						+ urlPattern
						+ "]");
				}				
				filterMap.setURLPattern(urlPattern);
				
				loginFilterMaps.add(filterMap);
			}
		}

	}

	public void removeLoginFilter() 
	{
		if (loginFilterMaps != null) {
			loginFilterMaps.clear();
			loginFilterMaps = null;
		}
		loginFilterDef = null;
	}
	
	public FilterDef getLoginFilterDef() {
		return(loginFilterDef);
	}
	
	public ArrayList getLoginFilterMaps() {
		return(loginFilterMaps);
	}
	
	public boolean isFormBasedLogin() {
		return this.isFormBasedLogin;
	}
		
	// Registration and Unregistration methods.

	/**
	 * Registers context environments into JNDI name spaces.
	 */
	void registerEnvironments() {

		// In standalone mode nothing is bound, and unregisterEnvironments skips too.
		if (WebContainerManager.STANDALONE_MODE) {
			return;
		}

		InitialContext ctx = null;
		URL url;

		try {
			Hashtable envs = new Hashtable();
			// unregisterEnvironments sets only localbindings, not forcedbindings.
			envs.put("jeus.jndi.jns.localbindings", "true");
			envs.put("jeus.jndi.jns.forcedbindings", "true");
			ctx = new InitialContext(envs);
		} catch (Throwable t) {
		    if (logger.isLoggable(JeusMessage_WebContainer2._3463_LEVEL)) {
                logger.log(JeusMessage_WebContainer2._3463_LEVEL, JeusMessage_WebContainer2._3463, contextName, t);
		    }
			// Without a context nothing is bound, not even UserTransaction.
			return;
		}

		// Registration for UserTransaction.
		try {
			// rebind replaces any existing binding, e.g. "ctx/UserTransaction". A failure is
			// logged and the environment entries are still bound.
			ctx.rebind(
				new StringBuffer().append(envRoot).append("UserTransaction").toString(),
				new UserTransactionImpl());
		} catch (Throwable ex) {
		    if (logger.isLoggable(JeusMessage_WebContainer2._3462_LEVEL)) {
		        logger.log(JeusMessage_WebContainer2._3462_LEVEL, JeusMessage_WebContainer2._3462, new String[] { contextName, "UserTransaction" }, ex);
		    }
		}

		for (int i = 0; i < contextEnvs.length; i++) {
			if (contextEnvs[i] == null || contextEnvs[i].size() == 0) {
				continue;
			}

			JNDIInfo info;

			for (Enumeration e = contextEnvs[i].elements();
				e.hasMoreElements();
				) {
				info = (JNDIInfo) e.nextElement();
				try {
					// Environment entries bind their converted value directly, not as a link.
					if (i == 0) {
						// Environment entry for context.
						ctx.rebind(
							new StringBuffer().append(envRoot).append(info.getRefName()).toString(),
							info.getTarget());
					}
					else if (i == 3	&& info.getRefName().startsWith("url/")) 
					{
						// Register resource factory information of 'url' type.
						String jndiName = (String) info.getTarget();
						try {

							// The target string is bound as a URL object. A string that is not a
							// well-formed URL falls back to a LinkRef to that name.
							url = new URL(jndiName);
							ctx.rebind(
								new StringBuffer().append(envRoot).append(info.getRefName()).toString(),
								url);
						} catch (MalformedURLException ex) {
							// If it can not be URL instance, register it as 'LinkRef' instance.
							ctx.rebind(
								new StringBuffer().append(envRoot).append(info.getRefName()).toString(),
								new LinkRef(jndiName));
						}
					}
					else 
					{
						// Register references of EJB, reference factory and administered objects
						// to this context as 'LinkRef' instance.
						ctx.rebind(new StringBuffer().append(envRoot).append(info.getRefName()).toString(), new LinkRef((String) info.getTarget()));
					}
				} catch (Throwable ex) {
				    // Each failing reference is logged on its own, and the loop goes on with the
				    // next one.
				    if (logger.isLoggable(JeusMessage_WebContainer2._3462_LEVEL)) {
				        logger.log(JeusMessage_WebContainer2._3462_LEVEL, JeusMessage_WebContainer2._3462, new String[] { contextName, info.getRefName() }, ex);
				    }
				}
			}
		}
	}

	/**
	 * Unregisters context environments from JNDI name spaces.
	 */
	void unregisterEnvironments() {
		if (WebContainerManager.STANDALONE_MODE) {
			return;
		}

		Hashtable envs = new Hashtable();
		envs.put("jeus.jndi.jns.localbindings", "true");
		InitialContext ctx;
		try {
			// If no context can be created, nothing is unbound.
			ctx = new InitialContext(envs);
		} catch (Throwable ex) {
		    if (logger.isLoggable(JeusMessage_WebContainer2._3463_LEVEL)) {
                logger.log(JeusMessage_WebContainer2._3463_LEVEL, JeusMessage_WebContainer2._3463, contextName, ex);
		    }
            return;
		}

		try {
			ctx.unbind(
				new StringBuffer().append(envRoot).append("UserTransaction").toString());
		} catch (Throwable ex) {
		    if (logger.isLoggable(JeusMessage_WebContainer2._3464_LEVEL)) {
                // A failure is logged and the environment names are still unbound.
                logger.log(JeusMessage_WebContainer2._3464_LEVEL, JeusMessage_WebContainer2._3464, new String[] { contextName, "UserTransaction" }, ex);
		    }
		}

		for (int i = 0; i < contextEnvs.length; i++) {
			if (contextEnvs[i] == null || contextEnvs[i].size() == 0) {
				continue;
			}

			JNDIInfo info;

			for (Enumeration e = contextEnvs[i].elements();
				e.hasMoreElements();
				) {
				info = (JNDIInfo) e.nextElement();
				try {
					// Unbinds exactly the names registerEnvironments bound, read from the same
					// slots.
					ctx.unbind(new StringBuffer().append(envRoot).append(info.getRefName()).toString());
				} catch (Throwable ex) {
				    if (logger.isLoggable(JeusMessage_WebContainer2._3464_LEVEL)) {
				        logger.log(JeusMessage_WebContainer2._3464_LEVEL, JeusMessage_WebContainer2._3464, new String[] { contextName, info.getRefName() }, ex);
				    }
				}
			}
		}
	}

	public String getEnvRoot() {
		return envRoot;
	}
}
