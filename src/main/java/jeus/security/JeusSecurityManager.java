/*
 * Routes login, role checks and resource checks to security realms, and provides administration of
 * users, groups, roles and resources, all through static methods. initJSM builds a local realm, or
 * installRemoteJSM finds a remote realm by host and port, and that realm becomes
 * defaultSystemRealm. Per-module application realms for EJB and web components are created lazily
 * in two tables keyed by module name. The current identity is a SecurityContext held by the
 * running thread's ExecutionContext; login and authenticate swap it in and restore the previous
 * one on failure. Most public methods return at once while security is switched off, and mutators
 * broadcast a change to other nodes only when a SecurityNetwork exists and the caller passes cast
 * as true.
 */
package jeus.security;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.security.auth.Subject;

import jeus.descriptor.security.JSMDescriptor;
import jeus.descriptor.security.RealmDescriptor;
import jeus.security.acl.ApplicationRealm;
import jeus.security.acl.AuthenticatedUser;
import jeus.security.acl.LocalSystemRealm;
import jeus.security.acl.Resource;
import jeus.security.acl.User;
import jeus.security.auth.login.CertificateLoginModule;
import jeus.security.auth.login.PasswordCredential;
import jeus.security.auth.login.X509CertificateCredential;
import jeus.security.remote.RemoteSystemRealm;
import jeus.security.util.ApplicationRealmHashtable;
import jeus.security.util.CheckModifiedTask;
import jeus.security.util.SystemRealmHashtable;
import jeus.tool.common.db.DBRealmDescriptorConverter;
import jeus.util.ExecutionContext;
import jeus.util.JeusPort;
import jeus.util.JeusProperties;
import jeus.util.Logger;
import jeus.util.TimerService;

public class JeusSecurityManager {
	/**
	 * Short host name of the local machine (the text before the first dot), set by initJSM. It
	 * stays empty until then, so an export() call made earlier creates the network under an empty
	 * name.
	 */
	private static String mynode = "";
	/**
	 * jeusHome and fs are assigned only by initJSM and are null before it runs; fs is used to
	 * build the file realm path.
	 */
	public static String jeusHome;
	public static String fs;
	
	/**
	 * Set only by installJSM while security is off and a service class is named. When it is
	 * non-null, getCallerPrincipal maps caller names through it.
	 */
	private static JeusSecurityService delegationService = null;
	
	/**
	 * Realm used by every call that names no realm. initJSM sets it to a LocalSystemRealm. Without
	 * a local realm, it is the most recently installed remote realm.
	 */
	private static SystemRealm defaultSystemRealm;
	private static SystemRealmHashtable systemRealmTable = new SystemRealmHashtable(11);
	/**
	 * EJB realms are keyed by the module prefix of a role or resource name (see getModuleName), or
	 * in some getters by the ExecutionContext name. Web realms are always keyed by the
	 * ExecutionContext name.
	 */
	private static ApplicationRealmHashtable ejbRealmTable = new ApplicationRealmHashtable(11);
	private static ApplicationRealmHashtable webRealmTable = new ApplicationRealmHashtable(11);
	
	private static SecurityNetwork securityNetwork;
	/**
	 * initialized is set by initJSM and by the first creation of a remote realm. isLocalSecurity
	 * is set only by initJSM, and once true it stops remote installs from replacing
	 * defaultSystemRealm.
	 */
	private static boolean initialized = false;
	private static boolean isLocalSecurity = false;
	/**
	 * One shared fallback context for all threads. It is installed whenever a thread has no
	 * context or null is set, so changes made to it in place are seen by every thread using the
	 * fallback.
	 */
	private static final SecurityContext defaultSecurityContext = new SecurityContext();
	/**
	 * Global switch. While true, checks return true, lookups return null, empty vectors or empty
	 * strings, and mutators do nothing.
	 */
	private static boolean securityOff = false;
	
	/**
	 * Shared instance returned by the lookup methods while security is off. Every such caller
	 * receives this same Vector.
	 */
	public static final Vector emptyVector = new Vector(1);
	/**
	 * Created at class initialisation from emptyVector, which holds no elements at that moment.
	 */
	public static final Enumeration emptyEnumeration = emptyVector.elements();
	/**
	 * Returned by getRealmDescriptor while security is off instead of a descriptor built from a
	 * realm.
	 */
	public static final RealmDescriptor defaultRealmDescriptor = new RealmDescriptor();
	public static final String DefaultUserName = "guest";
	public static final String DefaultGroupName = "anyone";
	/**
	 * Any role check against this role name returns true before any realm is consulted.
	 */
	public static final String DefaultRoleName = "anyone";
	public static final User DefaultUser = new User(DefaultUserName);
	/**
	 * Credential attached when setPrincipal(Principal) builds a fresh context for a principal
	 * whose name already matches the run principal.
	 */
	public static final Credential DefaultCredential = new Credential();
	public static final jeus.security.acl.Group DefaultGroup = new jeus.security.acl.Group(DefaultGroupName);
	public static final jeus.security.acl.Role DefaultRole = new jeus.security.acl.Role(DefaultRoleName);
	
	public static final int DefaultUserCount = 137;
	public static final int DefaultGroupCount = 17;
	public static final int DefaultRoleCount = 17;
	public static final int DefaultUserGroupCount = 13;
	public static final int DefaultGroupUserCount = 29;
	public static final int DefaultPrincipalRoleCount = 13;
	public static final int DefaultPrincipalResourceCount = 13;
	public static final int DefaultRolePrincipalCount = 13;
	
	/**
	 * Closed by unexport when it has been set.
	 */
	public static DBRealmDescriptorConverter dbRealmConverter;
	
	public static DBRealmDescriptorConverter getDbRealmConverter(){
		return dbRealmConverter;
	}

	public static void setDbRealmConverter(DBRealmDescriptorConverter dbRealmConverter) {
		JeusSecurityManager.dbRealmConverter = dbRealmConverter;
	}	

    /**
     * Two paths: with security off it only loads the optional delegation service, and with
     * security on it performs local initialisation once.
     */
    public static final void installJSM(JSMDescriptor JSMdesc, boolean exporting) throws Exception {
    	if (securityOff)  {
    		// The service class comes from a system property. When the property is absent, nothing
    		// is loaded and the method still returns without a realm.
    		String serviceClassName = System.getProperty("jeus.security.serviceClass");
    		if(serviceClassName != null) {
    			try {
    				// Class.newInstance needs an accessible no-argument constructor. Each of the
    				// three checked failures is logged and rethrown with the cause's text, while a
    				// class that is not a JeusSecurityService fails the cast with a
    				// ClassCastException.
    				delegationService = (JeusSecurityService) Class.forName(serviceClassName).newInstance();
    			} 
    			catch(ClassNotFoundException classnotfoundexception) {
    				Logger.log(8207, "class not found.", 0);
    				throw new JSMException(classnotfoundexception.toString());
    			} 
    			catch(InstantiationException instantiationexception) {
    				Logger.log(8207, "instantiation.", 0);
    				throw new JSMException(instantiationexception.toString());
    			} 
    			catch(IllegalAccessException illegalaccessexception) {
    				Logger.log(8207, "illegal access.", 0);
    				throw new JSMException(illegalaccessexception.toString());
    			}
    		}
            return;
        }

        // Skips initJSM whenever the flag is set, including when installRemoteJSM set it. A node
        // that installed a remote realm first therefore never builds a local one here.
        if (isInitialized()) return;
        initJSM(JSMdesc, exporting);
    }

   		
    /**
     * Replaces the realm used by every default call but leaves isLocalSecurity unchanged, so a
     * later remote install can still overwrite it when no local realm was built.
     */
    public static void setDefaultSystemRealm(SystemRealm defaultSystemRealm) {
		JeusSecurityManager.defaultSystemRealm = defaultSystemRealm;
	}

    public static SystemRealm getDefaultSystemRealm() {
		return defaultSystemRealm;
	}

	/**
	 * Resolves the local short host name, builds a LocalSystemRealm from the descriptor,
	 * optionally exports the network, marks security as local and initialised, then schedules
	 * periodic realm checks.
	 */
	public static final void initJSM(JSMDescriptor JSMdesc, boolean exporting) throws Exception {
        if (securityOff) return;

        fs = System.getProperty("file.separator");
        jeusHome = JeusProperties.JEUS_HOME;

    	try {
    		// Keeps only the part before the first dot. For example, "alpha.beta.gamma" becomes
    		// "alpha" and "alpha" stays "alpha".
    		String hostname = JeusProperties.getLocalInetAddress().getHostName();
    		if(hostname.indexOf('.') == -1)
    			mynode = hostname;
    		else
    			mynode = hostname.substring(0, hostname.indexOf('.'));
    	} 
    	catch (Exception e) {throw new JSMException(8003, e);}

        // A null descriptor is replaced by a default one. The file realm name is always
        // overwritten on the descriptor passed in: with fs "/" and mynode "alpha" it becomes
        // JEUS_CONFIG_HOME + "/alpha/file-realm.xml".
        if (JSMdesc == null) JSMdesc = new JSMDescriptor();
        JSMdesc.setFileRealmName(JeusProperties.JEUS_CONFIG_HOME+fs+mynode+fs+"file-realm.xml");
        // Replaces any remote realm installed earlier as the default.
        defaultSystemRealm = new LocalSystemRealm(JSMdesc);

        // The network is registered under the same short name as the realm file directory.
        if (exporting) {securityNetwork = new SecurityNetwork(mynode);}

        // Both flags are set before the scheduler is configured, so a later failure in that step
        // leaves the local realm installed and marked initialised.
        initialized = true;
        isLocalSecurity = true;

        //start security realm update scheduler
        CheckModifiedTask checkTask = null;
        boolean forcedUpdate = false;
        // Boolean.valueOf is true only for "true" in any letter case; every other value, and an
        // absent property, gives false.
        String value = System.getProperty("jeus.security.realm.enable.forcedUpdate");
		if (value != null)
			forcedUpdate = Boolean.valueOf(value).booleanValue();
		checkTask = new CheckModifiedTask(JSMdesc, forcedUpdate);

		// checkTask is always non-null at this point, so only the interval decides whether
		// scheduling happens.
		if (checkTask != null) {
			long interval = -1L;
			value = System.getProperty("jeus.security.realm.update.interval");
			// A non-numeric value makes Long.parseLong throw NumberFormatException out of initJSM.
			// For example, "30000" schedules the task with an initial delay and period of 30000,
			// while an absent, zero or negative value schedules nothing.
			if (value != null)
				interval = Long.parseLong(value);
			if (interval > 0L)
				TimerService.getTimer().schedule(checkTask, interval, interval);
		}
    }
    
    public static final void installRemoteJSM(String node, int baseport) throws JSMException {
        if (securityOff) return;

        String serverIP = null;
        try {
        	serverIP = JeusProperties.getByName(node).getHostAddress();
        	// Local names are normalised so that every alias of this host lands on the same table
        	// key.
        	serverIP = getHostName(serverIP);
        } catch (java.net.UnknownHostException e) { throw new JSMException(8202, node, e); }

    	String key = serverIP+Integer.toString(baseport);
    	SystemRealm securityRealm = systemRealmTable.get(key);
    	
    	try {
	        // A realm is created only on a miss. A repeated call for the same node and port reuses
	        // the cached realm, and any construction failure is wrapped in a JSMException naming
	        // the node.
	        if (securityRealm == null) {
	        	securityRealm = new RemoteSystemRealm(serverIP, baseport);
	        	systemRealmTable.put(key, securityRealm);
	            // The initialized flag changes only when a realm is actually created.
	            initialized = true;
	        }
    	} catch(Exception e) { throw new JSMException(8208, node, e); }
    	
        // Runs for new and reused realms alike, so the most recent remote install becomes the
        // default while no local realm exists.
        if (!isLocalSecurity) defaultSystemRealm = securityRealm;
    }

    /**
     * Same as the port-taking variant but keyed with JeusPort.JeusBase. Both variants share table
     * entries whenever the ports are equal.
     */
    public static final void installRemoteJSM(String node) throws JSMException {
        if (securityOff) return;

        String serverIP = null;
        try {
        	serverIP = JeusProperties.getByName(node).getHostAddress();
        	serverIP = getHostName(serverIP);
        } catch (java.net.UnknownHostException e) { throw new JSMException(8202, node, e); }

    	String key = serverIP+Integer.toString(JeusPort.JeusBase);
    	SystemRealm securityRealm = systemRealmTable.get(key);
    	
    	try {
	        if (securityRealm == null) {
	        	securityRealm = new RemoteSystemRealm(serverIP);
	        	systemRealmTable.put(key, securityRealm);
	            initialized = true;
	        }
    	} catch(Exception e) { throw new JSMException(8208, node, e); }
    	
        if (!isLocalSecurity) defaultSystemRealm = securityRealm;
    }

    public static final boolean isInitialized() throws JSMException {
        return initialized;
    }

    /**
     * Only flips the switch. Realms and the network built earlier are kept and serve calls again
     * once security is back on.
     */
    public static final void securityOn() throws JSMException {
        Logger.log(8007, 2);
        securityOff = false;
    }

    /**
     * After this, installJSM only loads the delegation service, and most entry points become
     * pass-throughs.
     */
    public static final void securityOff() throws JSMException {
        Logger.log(8008, 2);
        securityOff = true;
    }

    /**
     * True once a network object exists. unexport does not clear the field, so this stays true
     * afterwards.
     */
    public static final boolean isExported() throws JSMException {
        return (securityNetwork != null);
    }

    /**
     * No-op when a network already exists, so a later call cannot rename it. It uses mynode, which
     * is empty before initJSM.
     */
    public static final void export() throws JSMException {
        if (securityNetwork == null) securityNetwork = new SecurityNetwork(mynode);
    }

    /**
     * Like export(), but registers under the given name; it is ignored if any network already
     * exists.
     */
    public static final void export(String nodename) throws JSMException {
        if (securityNetwork == null) securityNetwork = new SecurityNetwork(nodename);
    }

    public static final void unexport() throws JSMException {
        // Only asks the network to unexport, leaving the field set, so export() will not build a
        // new one. The database converter connection is closed as well, when one is set.
        if (securityNetwork != null) securityNetwork.unexport();
        if (dbRealmConverter != null) dbRealmConverter.closeConnection();
    }

    /**
     * Process-wide lists shared by all threads and callers. Additions are never deduplicated and
     * nothing here removes entries.
     */
    private static Vector publicCredentials = new Vector();
    private static Vector privateCredentials = new Vector();
    public static void addPublicCredentials(X509CertificateCredential cert) {
    	publicCredentials.add(cert);
    }
    public static void addPrivateCredentials(PasswordCredential cert) {
    	privateCredentials.add(cert);
    }
    
    public static Object[] getPublicCredentials() {
        // Vector.toArray copies the element references into a new array, so later additions do not
        // appear in an array already returned.
        Object[] objs = publicCredentials.toArray();
    	return objs;
    }
    public static Object[] getPrivateCredentials() {
        Object[] objs = privateCredentials.toArray();
    	return objs;
    }
    /**
     * Per-thread stack of Subjects. InheritableThreadLocal hands a child thread the parent's list
     * object by default, so pushes and pops in either thread affect the same stack.
     */
    private static InheritableThreadLocal securityContexts = new InheritableThreadLocal();
    /**
     * Creates the thread's stack on first use; the most recently pushed Subject is the one
     * getSubject reports.
     */
    public static void pushSecurityContext(Subject sub) {
    	ArrayList stack = (ArrayList)securityContexts.get();
    	if(stack == null) {
    		stack = new ArrayList();
    		securityContexts.set(stack);
    	}
    	stack.add(sub);
    }
    
    public static Subject popSecurityContext() {    	
    	// Needs a prior push on this thread's stack; there is no empty or null check before
    	// removing the last element.
    	ArrayList stack = (ArrayList)securityContexts.get();
    	return (Subject)stack.remove(stack.size()-1);
    }
    
    public static Subject getSubject() {
    	ArrayList stack = (ArrayList)securityContexts.get();
    	 
    	// Returns null when this thread never pushed or has popped everything, and never removes
    	// the Subject it returns.
    	if(stack == null || stack.size() == 0) return null;
    	
    	return (Subject)stack.get(stack.size()-1);
    }
 
    //certificate authentication method
    public static boolean initCert(String aliasname) throws JSMException {
		// Each call uses a fresh login module, so no state carries over between initCert and
		// loginCert; a LoginException is wrapped with the alias name.
		try{
			CertificateLoginModule certLogin = new CertificateLoginModule();
			return certLogin.init(aliasname);
		}catch(javax.security.auth.login.LoginException e){
			throw new JSMException(8209, aliasname, e);
		}
    }

    public static boolean loginCert(java.security.cert.X509Certificate cert) throws JSMException {
		try{
			CertificateLoginModule certLogin = new CertificateLoginModule();
			boolean cert_result = certLogin.login(cert);
			// The Subject is pushed only on success and nothing here pops it, so the caller owns
			// the matching popSecurityContext.
			if(cert_result) pushSecurityContext(certLogin.getSubject());

			return cert_result;
		}catch(javax.security.auth.login.LoginException e){
			// Login failures and every other exception are wrapped in the same JSMException code,
			// so callers cannot tell them apart by code.
			throw new JSMException(8210, e);
		} catch(Exception e) {
			throw new JSMException(8210, e);
		}
    }
    
    public static final void login(String username, String password)
            throws Exception, UserNotExistException, PasswordInvalidateException {
        if (securityOff) return;
        // Uses the default realm, which may be null; authenticate then resolves a provider node
        // and installs it.
        login(username, password, defaultSystemRealm);
    }

    /**
     * Looks up the remote realm for the node and port without installing one. When none is cached,
     * null is passed on, and authenticate falls back to the provider node and the default realm.
     */
    public static final void login(String username, String password,
                                   String node, int baseport)
            throws Exception, UserNotExistException, PasswordInvalidateException {
        if (securityOff) return;

        String serverIP = null;
        try {
        	serverIP = JeusProperties.getByName(node).getHostAddress();
        	serverIP = getHostName(serverIP);
        } catch (java.net.UnknownHostException e) { throw new JSMException(8202, node, e); }

        String key = serverIP+Integer.toString(baseport);
        SystemRealm securityRealm = systemRealmTable.get(key);
    	
        login(username, password, securityRealm);
    }

    /**
     * Checks that the user exists, installs a context holding the user and password, and
     * authenticates it. The new context is kept on success and the previous one is restored on
     * failure.
     */
    private static final void login(String username, String password, SystemRealm systemRealm)
            throws Exception, UserNotExistException, PasswordInvalidateException {
        // Existence is always checked against defaultSystemRealm through getUser, even when
        // systemRealm is a different remote realm.
        Principal p = getUser(username);
        if (p == null) throw new UserNotExistException(username);

        User user = new User(username);
        Credential cred = new Credential();

        // The password travels to the realm under the "PASSWORD" key of the credential's info.
        cred.setInfo("PASSWORD", password);

        SecurityContext ctx = new SecurityContext(user, cred);
        // Captured before the swap because authenticate reads the identity from the installed
        // context, not from arguments.
        SecurityContext old_ctx = getSecurityContext();

        setSecurityContext(ctx);

        // The JSMException thrown on a false result is inside the try, so the catch restores the
        // context again and replaces it. Wrong credentials and realm errors both reach the caller
        // as PasswordInvalidateException.
        try {
            // false rejects the fixed engine name here, so that name cannot log in without a
            // matching credential.
            if (!authenticate(systemRealm, false)) {
                setSecurityContext(old_ctx);
                throw new JSMException(8009);
            }
        } catch (Exception e) { setSecurityContext(old_ctx); throw new PasswordInvalidateException(username); }
        // On success the thread keeps the new context, including its credential, until logout or
        // another context is set.
        Logger.log(8010, username, 3);
    }

    public static final void login(String username, byte[] encodedCert)
            throws Exception, UserNotExistException, PasswordInvalidateException {
        if (securityOff) return;
        login(username, encodedCert, defaultSystemRealm);
    }

    /**
     * Same flow as the password login, with the encoded certificate carried under the
     * "CERTIFICATE" key instead of a password.
     */
    private static final void login(String username, byte[] encodedCert, SystemRealm systemRealm)
            throws Exception, UserNotExistException, PasswordInvalidateException {
        Principal p = getUser(username);
        if (p == null) throw new UserNotExistException(username);

        User user = new User(username);
        Credential cred = new Credential();
        cred.setInfo("CERTIFICATE", encodedCert);

        SecurityContext ctx = new SecurityContext(user, cred);
        SecurityContext old_ctx = getSecurityContext();

        setSecurityContext(ctx);

        try {
            if (!authenticate(systemRealm, false)) {
                setSecurityContext(old_ctx);
                throw new JSMException(8009);
            }
        } catch (Exception e) { setSecurityContext(old_ctx); throw new PasswordInvalidateException(username); }
        Logger.log(8010, username, 3);
    }

    public static final void logout() {
        // Setting null installs the shared default context rather than leaving the thread without
        // one.
        if (securityOff) return;

        // destroy security context
        setSecurityContext(null);
        Logger.log(8012, 3);
    }

    public static final String getPassword(String username) throws JSMException {
        // No securityOff check here, so it needs defaultSystemRealm to be set in every mode.
        return JeusSecurityManager.getPassword(username, defaultSystemRealm);
    }

    private static final String getPassword(String username, SystemRealm systemRealm) throws JSMException {
    	return systemRealm.getPassword(username);
    }

    //
    // setPrincipal and Related.
    //
    public static final void setPrincipal(String principalname) throws JSMException {
        if (securityOff) return;
        // A null name is ignored silently, leaving the current context unchanged.
        if (principalname == null) return;
        User user = new User(principalname);

        // The current context object, which may be the shared default, is changed in place. When
        // the run name already equals the new name, nothing is changed.
        SecurityContext _ctx = getSecurityContext();
       	if(!_ctx.getRunName().equals(principalname)) {
       		// When the context's caller is the fixed engine name and the new name differs, the
       		// caller is also replaced, so the engine identity does not remain as the caller.
       		if(_ctx.getCallName().equals("dy9rj7sa0hf3fk8Tw0l?") && !principalname.equals("dy9rj7sa0hf3fk8Tw0l?")) {
       			_ctx.setCallPrincipal(user);
       		}
			_ctx.setRunPrincipal(user);
            // Re-installs the same object, so the thread's ExecutionContext ends up holding the
            // changed context.
            setSecurityContext(_ctx);
        }
    }

    /**
     * Same-name case: builds a fresh context from the principal and DefaultCredential, dropping
     * the old context's credential. Otherwise it changes the current context in place like the
     * String variant.
     */
    public static final void setPrincipal(Principal principal) throws JSMException {
        if (securityOff) return;

        SecurityContext _ctx = getSecurityContext();
       	if(_ctx.getRunName().equals(principal.getName())) {
            SecurityContext ctx = new SecurityContext(principal, DefaultCredential);
            setSecurityContext(ctx);
       	} else {
       		//in case system Principal, dont set callPrincipal as system
	         if(!principal.getName().equals("dy9rj7sa0hf3fk8Tw0l?")) {
	              _ctx.setCallPrincipal(principal);
	         }
	         _ctx.setRunPrincipal(principal);
	         setSecurityContext(_ctx);
        }
    }

    /**
     * Acts only when the name equals the fixed engine name, installing a context for it with an
     * empty credential; any other name is ignored.
     */
    public static final void setEnginePrincipal(String engineName) {
        if (securityOff) return;

        if (engineName.equals("dy9rj7sa0hf3fk8Tw0l?")) {
            User user = new User(engineName);
            Credential cred = new Credential();
            SecurityContext ctx = new SecurityContext(user, cred);
            setSecurityContext(ctx);
        }
    }

    public static final void setSecurityContext(SecurityContext ctx) {
        // Every thread always ends up with a non-null context, using defaultSecurityContext as the
        // substitute for null.
        if (ctx != null) {
            ExecutionContext.getExecutionContext().setSecurityContext(ctx);
        } else {
        	// fall back to the default context
            ExecutionContext.getExecutionContext().setSecurityContext(defaultSecurityContext);
        }
    }

    public static final SecurityContext getSecurityContext() {
        // When none is present, it installs the default and then re-reads, so the returned object
        // is whatever the ExecutionContext holds, never null if that store keeps what was set.
        SecurityContext ctx = ExecutionContext.getExecutionContext().getSecurityContext();
        if (ctx == null) {
        	// fall back to the default context
            JeusSecurityManager.setSecurityContext(null);
            ctx = ExecutionContext.getExecutionContext().getSecurityContext();
        }

        return ctx;
    }

    //
    // This function is byte array of SecurityContext object
    //
    public static final byte[] getSecurityContextArray() throws JSMException {
        // Same null fallback as getSecurityContext, followed by serialising the context to bytes
        // for transport.
        SecurityContext ctx = ExecutionContext.getExecutionContext().getSecurityContext();
        if (ctx == null) {
        	// fall back to the default context
            JeusSecurityManager.setSecurityContext(null);
            ctx = ExecutionContext.getExecutionContext().getSecurityContext();
        }

        return ctx.getBytes();
    }

    //
    // This function is byte array of SecurityContext object
    // set it as the current SecurityContext, and return SecurityContext instance.
    //
    public static final SecurityContext createSecurityContext(byte[] array) throws JSMException {
        // Reverses getSecurityContextArray and installs the result on this thread; the array must
        // hold at least one byte.
        SecurityContext ctx = null;

        // A first byte of -1 marks an empty context, built with the no-argument constructor
        // instead of parsing the rest.
        if (array[0] == -1) {
            ctx = new SecurityContext();
        } else {
            ctx = new SecurityContext(array);
        }
        setSecurityContext(ctx);
        
        return ctx;
    }

    //
    // Callee check functions
    //

    public static final Principal getRunAsPrincipal() {
    	// Reads the run principal of the thread's context. Any exception is printed and null is
    	// returned, and callers such as isCallerInRole then call getName on that result.
    	try {
    		return getSecurityContext().getRunPrincipal();
    	} catch (Exception e){
    		e.printStackTrace();
    		return null;
    	}
    }

    public static final Principal getCallerPrincipal() {
		// Without a delegation service it returns the context's call principal as is.
		if(delegationService == null) {
	        return getSecurityContext().getCallPrincipal();
	    } else {
	        Principal up = null;
	        Principal sp = getSecurityContext().getCallPrincipal();
	
	        if(sp != null) { 
	        	// up is still null here, so a principal without a name yields null.
	        	if(sp.getName() == null)
	        		return up;
	        	// The fixed engine name is returned unmapped, without asking the service.
	        	if(sp.getName().equals("dy9rj7sa0hf3fk8Tw0l?"))
	        		return sp;

	        	// The service maps the name to its own principal. A null answer or any exception
	        	// falls back to the principal from the context, so only a null call principal
	        	// yields null.
	        	try{
	            	up = delegationService.getUser(sp.getName());
	            	if(up == null) {
	            		up = sp;
	            	}
	            } catch(Exception e){
	            	e.printStackTrace();
					up = sp;
	            }
	        }
	        return up;
	    }
    }

	/**
	 * Tests the run-as principal, not the caller principal, and always against defaultSystemRealm,
	 * whatever module name is passed.
	 */
	public static final boolean isCallerInRole(String modulename, String rolename) 
		throws JSMException {
		if (securityOff) return true;
		// The "anyone" role is granted before any principal or realm is looked at.
		if (rolename.equals(JeusSecurityManager.DefaultRoleName)) return true;
		
		Principal callerPrincipal = getRunAsPrincipal();
		return isCallerInRole(callerPrincipal.getName(), rolename, defaultSystemRealm);
    }
    
	public static final boolean isCallerInRole(String rolename) {
        if (securityOff) return true;
		if (rolename.equals(JeusSecurityManager.DefaultRoleName)) return true;
		
		Principal callerPrincipal = getRunAsPrincipal();
		return isCallerInRole(callerPrincipal.getName(), rolename, defaultSystemRealm);
    }

    /**
     * Tests the given principal's name against defaultSystemRealm, with the same "anyone"
     * shortcut.
     */
    public static final boolean isCallerInRole(Principal callerPrincipal, String rolename) 
    		throws JSMException {
        if (securityOff) return true;
		if (rolename.equals(JeusSecurityManager.DefaultRoleName)) return true;
		return isCallerInRole(callerPrincipal.getName(), rolename, defaultSystemRealm);
	}

    
    /**
     * Chooses the EJB realm from the role name's module prefix, for example "shop/admin" gives
     * module "shop".
     */
    public static final boolean isCallerInEJBRole(String rolename) 
    		throws Exception {
        if (securityOff) return true;
		if (rolename.equals(JeusSecurityManager.DefaultRoleName)) return true;
		
		String moduleName = getModuleName(rolename);
		Principal callerPrincipal = getRunAsPrincipal();
		ApplicationRealm appRealm = ejbRealmTable.get(moduleName);
		// The first check for a module creates and caches its realm and answers false without
		// consulting it. Later checks for that module ask the cached realm.
		if (appRealm == null) {
			appRealm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
			ejbRealmTable.put(moduleName, appRealm);
			
			return false;
		}
		
		return isCallerInRole(callerPrincipal.getName(), rolename, appRealm);
	}

	/**
	 * Like isCallerInEJBRole, but the module is the current ExecutionContext name rather than a
	 * prefix of the role name.
	 */
	public static final boolean isCallerInWEBRole(String rolename) {
        if (securityOff) return true;
		if (rolename.equals(JeusSecurityManager.DefaultRoleName)) return true;
		
		String moduleName = ExecutionContext.getExecutionContext().getName();
		Principal callerPrincipal = getRunAsPrincipal();
		ApplicationRealm appRealm = webRealmTable.get(moduleName);
		if (appRealm == null) {
			appRealm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
			webRealmTable.put(moduleName, appRealm);
			
			return false;
		}
		
		return isCallerInRole(callerPrincipal.getName(), rolename, appRealm);
	}

	/**
	 * Any exception from the realm is reported as not in role, so lookup errors and real denials
	 * look the same to callers.
	 */
	private static final boolean isCallerInRole(String callername, String rolename, Realm realm) {
		try {
			return realm.isCallerInRole(callername, rolename);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Resolves the node to a cached remote realm and authorises the resource against it. Servlet
	 * and EJB resources are routed to their module realms instead.
	 */
	public static final boolean authorize(String node, int baseport, Resource resource) {
        if (securityOff) return true;

		boolean result = false;
		SystemRealm originalRealm = defaultSystemRealm;
		String serverIP = null;
		try{
			serverIP = JeusProperties.getByName(node).getHostAddress();
			serverIP = getHostName(serverIP);
		} catch(java.net.UnknownHostException e) {
			// Unknown hosts are logged and answered with false rather than thrown.
			Logger.log("[Authorize] UnknowHost("+node+")", 0);
			return false;
		}

		String key = serverIP+Integer.toString(baseport);
		SystemRealm securityRealm = systemRealmTable.get(key);
		// A missing realm is not installed here; a prior installRemoteJSM for the same node and
		// port is required.
		if(securityRealm == null) {
			Logger.log("[Authorize] Can't Get "+serverIP+":"+baseport+" RemoteSystemRealm", 0);
			return false;
		}

		try {
			// For servlet and EJB types, the remote realm found above is not used;
			// authorize(resource) picks the module realm itself.
			if (resource.getResTypeIndex() == Resource.TYPE_SERVLET || resource.getResTypeIndex() == Resource.TYPE_EJB)
				result = authorize(resource);
			else
				result = authorize(resource, securityRealm);
		} catch(Exception e) {
			// Any failure prints a stack trace and denies.
			e.printStackTrace();
			result = false;
		}
		
        return result;
    }
	
    /**
     * Authorises the current run-as principal for the resource, choosing a web or EJB module
     * realm, or the default realm for every other type. It never throws, and every failure denies.
     */
    public static boolean authorize(Resource resource) {
        if (securityOff) return true;

        Resource result = null;
        
		String moduleName = null;
		// EJB module names come from the resource name prefix; web module names come from the
		// ExecutionContext name; other types leave the module name null.
		if (resource.getResTypeIndex() == Resource.TYPE_EJB) {
			String resourceName = resource.getResName();
			moduleName = getModuleName(resourceName);
		} else if (resource.getResTypeIndex() == Resource.TYPE_SERVLET) {
			moduleName = ExecutionContext.getExecutionContext().getName();
		}

    	Realm realm = null;
    	try{
			switch(resource.getResTypeIndex()) {
				case Resource.TYPE_SERVLET:
					// Lookup-or-create: a missing module realm is built from the default realm's
					// descriptor and cached, so it needs defaultSystemRealm to be set.
					realm = webRealmTable.get(moduleName);
					if(realm == null) {
						realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
						webRealmTable.put(moduleName, (ApplicationRealm)realm);
					}
					break;
				case Resource.TYPE_EJB:
					realm = ejbRealmTable.get(moduleName);
					if(realm == null) {
						realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
						ejbRealmTable.put(moduleName, (ApplicationRealm)realm);
					}
					break;
				default:
					realm = defaultSystemRealm;
					break;
			}
			// Only the default branch can leave realm null, and the resulting exception is caught
			// below and turned into false.
			if(realm == null) {
				throw new JSMException(8202, moduleName);
			}
			
			return authorize(resource, realm);
    	} catch(JSMException e) {
    		e.printStackTrace();
    		return false;
    	} catch(Exception e) {
    		e.printStackTrace();
    		return false;
    	}
    }

    /**
     * Uses the thread's run-as principal as the subject of the check.
     */
    private static boolean authorize(Resource resource, Realm realm) 
    		throws JSMException, Exception {
        Principal callerPrincipal = getRunAsPrincipal();

        // The fixed engine name is always authorised without asking any realm.
        if (callerPrincipal.getName().equals("dy9rj7sa0hf3fk8Tw0l?")) return true;

        String securityProviderNode;
        // With no realm, the provider node comes from the jeus.security.provider property, or else
        // the local short host name. That node is installed on the base port and
        // defaultSystemRealm is then used.
        if(realm == null) {
        	securityProviderNode = System.getProperty("jeus.security.provider");
        	if(securityProviderNode == null) {
		    	try {
					securityProviderNode = JeusProperties.getLocalInetAddress().getHostName();

		    		if(securityProviderNode.indexOf('.') != -1)
		    			securityProviderNode = securityProviderNode.substring(0, securityProviderNode.indexOf('.'));
		    	} 
		    	catch (RuntimeException e) {throw new JSMException(8003, e);} // no local address (getLocalInetAddress throws no UnknownHostException)
        	}
        	
        	installRemoteJSM(securityProviderNode);
        	// The default is the installed remote realm only when no local realm exists; otherwise
        	// it remains the local realm.
        	realm = defaultSystemRealm;
        }

        boolean result = realm.authorize(callerPrincipal.getName(), resource);
        return result;
    }

    /**
     * Builds the resource from type, name and action, then follows authorize(resource), which
     * returns false instead of throwing.
     */
    public static final boolean authorize(String resType, String resName, String resAction)
            throws JSMException, Exception {
        return authorize(new Resource(resType, resName, resAction));
    }

    /**
     * Same realm routing as authorize(resource), but for an explicit principal. JSMExceptions are
     * rethrown and other failures are wrapped with the resource name instead of denying.
     */
    public static final boolean authorize(Principal principal, Resource resource) 
			throws JSMException {
        if (securityOff) return true;

        Resource result = null;

		String moduleName = null;
		if (resource.getResTypeIndex() == Resource.TYPE_EJB) {
			String resourceName = resource.getResName();
			moduleName = getModuleName(resourceName);
		} else if (resource.getResTypeIndex() == Resource.TYPE_SERVLET) {
			moduleName = ExecutionContext.getExecutionContext().getName();
		}

    	Realm realm = null;
    	try{
			switch(resource.getResTypeIndex()) {
				case Resource.TYPE_SERVLET:
					realm = webRealmTable.get(moduleName);
					if(realm == null) {
						realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
						webRealmTable.put(moduleName, (ApplicationRealm)realm);
					}
					break;
				case Resource.TYPE_EJB:
					realm = ejbRealmTable.get(moduleName);
					if(realm == null) {
						realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
						ejbRealmTable.put(moduleName, (ApplicationRealm)realm);
					}
					break;
				default:
					realm = defaultSystemRealm;
					break;
			}
			if(realm == null) {
				throw new JSMException(8202, moduleName);
			}
			
			return authorize(principal, resource, realm);
    	} catch(JSMException e) {
    		e.printStackTrace();
    		throw e;
    	} catch(Exception e) {
    		e.printStackTrace();
    		throw new JSMException(8204, resource.getResName());
    	}
    }

    /**
     * Like the run-as variant, but the fixed engine name check applies to the given principal.
     */
    private static final boolean authorize(Principal principal, Resource resource, Realm realm) 
    		throws JSMException {

        Principal callerPrincipal = principal;

        if (callerPrincipal.getName().equals("dy9rj7sa0hf3fk8Tw0l?")) return true;

        String securityProviderNode;
        if(realm == null) {
        	securityProviderNode = System.getProperty("jeus.security.provider");
        	if(securityProviderNode == null) {
		    	try {
		    		securityProviderNode = JeusProperties.getLocalInetAddress().getHostName();
		    		if(securityProviderNode.indexOf('.') != -1)
		    			securityProviderNode = securityProviderNode.substring(0, securityProviderNode.indexOf('.'));
		    	} 
		    	catch (RuntimeException e) {throw new JSMException(8003, e);} // no local address (getLocalInetAddress throws no UnknownHostException)
        	}
        	
        	installRemoteJSM(securityProviderNode);
        	realm = defaultSystemRealm;
        }

        boolean result = realm.authorize(callerPrincipal.getName(), resource);
        return result;
    }

    /**
     * Same routing as the other variants, but by principal name, and errors propagate as in the
     * principal variant.
     */
    public static final boolean authorize(String principalName, Resource resource)
            throws JSMException {
        if (securityOff) return true;

        Resource result = null;

		String moduleName = null;
		if (resource.getResTypeIndex() == Resource.TYPE_EJB) {
			String resourceName = resource.getResName();
			moduleName = getModuleName(resourceName);
		} else if (resource.getResTypeIndex() == Resource.TYPE_SERVLET) {
			moduleName = ExecutionContext.getExecutionContext().getName();
		}

    	Realm realm = null;
    	try{
			switch(resource.getResTypeIndex()) {
				case Resource.TYPE_SERVLET:
					realm = webRealmTable.get(moduleName);
					if(realm == null) {
						realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
						webRealmTable.put(moduleName, (ApplicationRealm)realm);
					}
					break;
				case Resource.TYPE_EJB:
					realm = ejbRealmTable.get(moduleName);
					if(realm == null) {
						realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
						ejbRealmTable.put(moduleName, (ApplicationRealm)realm);
					}
					break;
				default:
					realm = defaultSystemRealm;
					break;
			}
			if(realm == null) {
				throw new JSMException(8202, moduleName);
			}

			return authorize(principalName, resource, realm);

    	} catch(JSMException e) {
    		e.printStackTrace();
    		throw e;
    	} catch(Exception e) {
    		e.printStackTrace();
    		throw new JSMException(8204, resource.getResName());
    	}
    }

    /**
     * Unlike the principal variants, there is no fixed engine name shortcut and no null realm
     * fallback; the realm must be non-null, which the caller ensures.
     */
    private static final boolean authorize(String principalName, Resource resource, Realm realm)
            throws JSMException {

        boolean result = realm.authorize(principalName, resource);
        return result;
    }

    //
    // Generic Public Authentication functions.
    //

    public static final boolean checkUserPassword(String username, String password) {
        // Verifies credentials against the default realm without touching the thread's context.
        // Any exception from the realm answers false.
        if (securityOff) return true;
        return JeusSecurityManager.checkUserPassword(username, password, defaultSystemRealm);
    }

    private static final boolean checkUserPassword(String username, String password, SystemRealm systemRealm) {
        User user = new User(username);
        Credential cred = new Credential();
        // Same "PASSWORD" key as login uses, so realms read both through one credential shape.
        cred.setInfo("PASSWORD", password);

        try {
            return systemRealm.authenticate(user, cred);
        } catch (Exception e) {
            return false;
        }
    }

    public static final boolean checkUserCertificate(String username, byte[] encodedCert) {
        // Certificate counterpart of checkUserPassword: the thread context is left alone and
        // failures answer false.
        if (securityOff) return true;
        return JeusSecurityManager.checkUserCertificate(username, encodedCert, defaultSystemRealm);
    }

    private static final boolean checkUserCertificate(String username, byte[] encodedCert,
                                                      SystemRealm systemRealm) {
        User user = new User(username);
        Credential cred = new Credential();
        cred.setInfo("CERTIFICATE", encodedCert);

        try {
            return systemRealm.authenticate(user, cred);
        } catch (Exception e) {
            return false;
        }
    }

    public static final boolean authenticate(String username, String password)
            throws Exception {
        if (securityOff) return true;

        boolean returnFlag = false;

        returnFlag = authenticate(username, password, defaultSystemRealm);

        return returnFlag;
    }

    /**
     * Always uses the base port for the lookup. An unknown host or an uncached realm is logged and
     * answered with false.
     */
    public static final boolean authenticate(String username, String password, String node) 
    		throws JSMException, Exception {
        if (securityOff) return true;
		boolean result = false;

		String serverIP = null;
        try {
        	serverIP = JeusProperties.getByName(node).getHostAddress();
        	serverIP = getHostName(serverIP);
		} catch(java.net.UnknownHostException e) {
			Logger.log("[Authenticate] UnknowHost("+node+")", 0);
			return false;
		}
		int baseport = JeusPort.JeusBase;

		String key = serverIP+Integer.toString(baseport);
		SystemRealm securityRealm = systemRealmTable.get(key);
		if(securityRealm == null) {
			Logger.log("[Authenticate] Can't Get "+serverIP+":"+baseport+" RemoteSystemRealm", 0);
			return false;
		}

		// The previous context is restored even after success, so this variant leaves no new
		// identity on the thread. Exceptions from the inner call skip this restore, but the inner
		// call has already restored.
		SecurityContext old_ctx = getSecurityContext();
        result = authenticate(username, password, securityRealm);
        setSecurityContext(old_ctx);
        return result;
    }

    /**
     * Installs a context for the user and authenticates it. true keeps it installed, false
     * restores the old one, and any exception restores the old one and surfaces as
     * PasswordInvalidateException.
     */
    private static final boolean authenticate(String username, String password,
                                              SystemRealm systemRealm)
            throws JSMException, Exception {

        User user = new User(username);
        Credential cred = new Credential();
        cred.setInfo("PASSWORD", password);

        SecurityContext ctx = new SecurityContext(user, cred);
        SecurityContext old_ctx = getSecurityContext();

        setSecurityContext(ctx);

        try {
            // Passes false so the fixed engine name is not accepted without credentials.
            if (authenticate(systemRealm, false) == false) {
                setSecurityContext(old_ctx);
                return false;
            }
            return true;
        } catch (Exception e) { setSecurityContext(old_ctx); throw new PasswordInvalidateException(username); }
    }

    public static final boolean authenticate(String username, byte[] encodedCert)
            throws JSMException, Exception {
        if (securityOff) return true;
        return authenticate(username, encodedCert, defaultSystemRealm);
    }

    /**
     * Certificate counterpart: the same install, check and restore sequence with the credential
     * under "CERTIFICATE".
     */
    private static final boolean authenticate(String username, byte[] encodedCert,
                                              SystemRealm systemRealm)
            throws JSMException, Exception {

        User user = new User(username);
        Credential cred = new Credential();
        cred.setInfo("CERTIFICATE", encodedCert);

        SecurityContext ctx = new SecurityContext(user, cred);
        SecurityContext old_ctx = getSecurityContext();

        setSecurityContext(ctx);

        try {
            if (authenticate(systemRealm, false) == false) {
                setSecurityContext(old_ctx);
                return false;
            }

            return true;
        } catch (Exception e) { setSecurityContext(old_ctx); throw new PasswordInvalidateException(username); }
    }

    /**
     * Authenticates whatever identity is already installed on the thread, against the default
     * realm.
     */
    public static final boolean authenticate() throws JSMException, Exception {
        if (securityOff) return true;

        return authenticate(defaultSystemRealm);
    }

    private static final boolean authenticate(SystemRealm systemRealm) throws JSMException, Exception {
        // true accepts the fixed engine name without checking a credential.
        return authenticate(systemRealm, true);
    }

    /**
     * Authenticates the user and credential from the current context against the realm. A null
     * realm is resolved by installing the provider node, as in the private authorize.
     */
    private static final boolean authenticate(SystemRealm systemRealm, boolean acceptEnginePrincipal)
            throws JSMException, Exception {
        String securityProviderNode;

        if(systemRealm == null) {
        	securityProviderNode = System.getProperty("jeus.security.provider");
        	if(securityProviderNode == null) {
		    	try {
		    		securityProviderNode = JeusProperties.getLocalInetAddress().getHostName();
		    		if(securityProviderNode.indexOf('.') != -1)
		    			securityProviderNode = securityProviderNode.substring(0, securityProviderNode.indexOf('.'));
		    	} 
		    	catch (RuntimeException e) {throw new JSMException(8003, e);} // no local address (getLocalInetAddress throws no UnknownHostException)
        	}
        	
        	installRemoteJSM(securityProviderNode);
        	systemRealm = defaultSystemRealm;
        }

        SecurityContext ctx = getSecurityContext();
        Principal principal = ctx.getUserPrincipal();

        // A principal already marked as authenticated is accepted only by a local realm; remote
        // realms always re-check the credential.
        if (principal instanceof AuthenticatedUser && systemRealm instanceof LocalSystemRealm) return true;

        // The context principal must be a User here; contexts built by the login and authenticate
        // methods above always hold one.
        User user = (User) principal;
        Credential cred = ctx.getCredential();

        // With the flag set, the fixed engine name passes on name alone.
        if (acceptEnginePrincipal && user.getName().equals("dy9rj7sa0hf3fk8Tw0l?")) return true;

        return systemRealm.authenticate(user, cred);
    }

    //
    // Generic Name Base Security Engine Functions.
    //

    //
    // User Functions
    //
    public static final void addUser(String username, String password, boolean cast)
            throws JSMException {
        if (securityOff) return;
        // Mutator pattern shared by the user, group and role methods below: log, apply to the
        // realm, throw when the realm returns false, then optionally broadcast.
        JeusSecurityManager.addUser(username, password, cast, defaultSystemRealm);
    }

    private static final void addUser(String username, String password, boolean cast,
                                      SystemRealm systemRealm)
                                      throws JSMException {
        Logger.log(8014, username, 3);

        // A false result throws before any broadcast, so peers are told only about changes that
        // succeeded locally.
        if (systemRealm.addUser(username, password) == false)
            throw new JSMException(8301, username);

        // Broadcasts only when a network exists and the caller asks; peers applying a received
        // change would pass cast as false to avoid re-broadcasting.
        if (securityNetwork != null && cast) {
            // The message carries the plain password argument to every peer.
            Message message = new Message(Constant.OP_ADDUSER, username, password);
            securityNetwork.broadcastMessage(message);
            Logger.log(8013, "Add User", 3);
        }
    }

    public static void deleteUser(String username, boolean cast)
            throws JSMException {
        if (securityOff) return;
        JeusSecurityManager.deleteUser(username, cast, defaultSystemRealm);
    }

    /**
     * Removes the user from the given realm and broadcasts only the user name.
     */
    private static void deleteUser(String username, boolean cast, SystemRealm systemRealm)
            throws JSMException {
    	
    	Logger.log(8016, username, 3);
		if(systemRealm.removeUser(username) == false)
		    throw new JSMException(8302, username);
		
		if(securityNetwork != null && cast) {
		    Message message = new Message(Constant.OP_REMOVEUSER, username, null);
		    securityNetwork.broadcastMessage(message);
		    Logger.log(8013, "Delete User", 3);
		}
    }

    public static void setUserPassword(String username, String newpassword, boolean cast)
            throws JSMException {
        if (securityOff) return;
        JeusSecurityManager.setUserPassword(username, newpassword, cast, defaultSystemRealm);
    }

    /**
     * Variant that first installs a cipher setting on the default realm's descriptor before
     * changing the password.
     */
    public static void setUserPassword(String cipher, String username, String newpassword, boolean cast)
    		throws JSMException{
	if (securityOff) return;
	JeusSecurityManager.setUserPassword(cipher, username, newpassword, cast, defaultSystemRealm);
    }
    
    private static void setUserPassword(String username, String newpassword, boolean cast,
                                        SystemRealm systemRealm)
                                        throws JSMException {
        Logger.log(8015, username, 3);

        if (systemRealm.setUserPassword(username, newpassword) == false)
            throw new JSMException(8304, username);

        if (securityNetwork != null && cast) {
            Message message = new Message(Constant.OP_SETUSERPASSWORD, username, newpassword);
            securityNetwork.broadcastMessage(message);
            Logger.log(8013, "Set User Password", 3);
        }
    }

    private static void setUserPassword(String cipher, String username, String newpassword, boolean cast,
    		SystemRealm systemRealm)
    						throws JSMException {
    	Logger.log(8015, username, 3);

    	// The cipher stays set on the realm after this call and affects later password handling
    	// there.
    	systemRealm.setCipherToDescriptor(cipher);
    	if (systemRealm.setUserPassword(username, newpassword) == false)
    		throw new JSMException(8304, username);

    	if (securityNetwork != null && cast) {
    		// Carries the cipher too, so peers apply the same setting before changing the
    		// password.
    		Message message = new Message(Constant.OP_SETUSERPASSWORD_CIPHER, username, newpassword, cipher);
    		securityNetwork.broadcastMessage(message);
    		Logger.log(8013, "Set User Password", 3);
    	}
    }
    
    /**
     * No securityOff check, so defaultSystemRealm must be set.
     */
    public static void setCipherToDescriptor(String cipher) throws JSMException {
    	defaultSystemRealm.setCipherToDescriptor(cipher);
    }
    
    public static String getUserPassword(String encodePassword)
        throws JSMException {

      // Pure decoding of the given string; no realm is consulted.
      return Base64.decode(encodePassword);
    }

    public static final Principal getUser(String username) throws JSMException {
        // Returns null while security is off; the login methods return earlier in that mode, so
        // they never see this null.
        if (securityOff) return null;
        return JeusSecurityManager.getUser(username, defaultSystemRealm);
    }

    private static final Principal getUser(String username, SystemRealm systemRealm) throws JSMException {
        return systemRealm.getUser(username);
    }

    public static final Vector getUsers() throws JSMException {
        if (securityOff) return emptyVector;
        return JeusSecurityManager.getUsers(defaultSystemRealm);
    }
    
    /**
     * No securityOff check. A failed realm update throws and is not broadcast, and the broadcast
     * message carries no payload.
     */
    public static void updateSecurityRealm(boolean cast) throws JSMException {
    	if ( !defaultSystemRealm.updateSecurityRealm() )
    		throw new JSMException("[LocalSystemRealm] fail to update security realm");
    		
        if (securityNetwork != null && cast) {
            Message message = new Message(Constant.OP_DBREALMUPDATE);
            securityNetwork.broadcastMessage(message);
            Logger.log(8013, "Update Security Realm", 3);
        }
    }
    
    
    private static final Vector getUsers(SystemRealm systemRealm) throws JSMException {
        return systemRealm.getUsers();
    }

    //
    // Group Functions
    //

    public static final void addGroup(String groupname, boolean cast) throws JSMException {
        if (securityOff) return;
        // Same log, apply, throw and broadcast sequence as addUser, for a group name.
        JeusSecurityManager.addGroup(groupname, cast, defaultSystemRealm);
    }

    private static final void addGroup(String groupname, boolean cast, SystemRealm systemRealm)
            throws JSMException {
        Logger.log(8017, groupname, 3);

        if (systemRealm.addGroup(groupname) == false)
            throw new JSMException(8305, groupname);

        if (securityNetwork != null && cast) {
            Message message = new Message(Constant.OP_ADDGROUP, groupname, null);
            securityNetwork.broadcastMessage(message);
            Logger.log(8013, "Add Group", 3);
        }
    }

    public static final void deleteGroup(String groupname, boolean cast)
            throws JSMException {
        if (securityOff) return;
        // Fails with JSMException when the realm refuses removal.
        JeusSecurityManager.deleteGroup(groupname, cast, defaultSystemRealm);
    }

    private static final void deleteGroup(String groupname, boolean cast, SystemRealm systemRealm)
            throws JSMException {
        Logger.log(8020, groupname, 3);

        if (systemRealm.removeGroup(groupname) == false)
            throw new JSMException(8306, groupname);

        if (securityNetwork != null && cast) {
            Message message = new Message(Constant.OP_REMOVEGROUP, groupname, null);
            securityNetwork.broadcastMessage(message);
            Logger.log(8013, "Delete Group", 3);
        }
    }

    public static jeus.security.acl.Group getGroup(String groupname)
            throws JSMException {
        if (securityOff) return null;
        return JeusSecurityManager.getGroup(groupname, defaultSystemRealm);
    }

    /**
     * Public overload that reads from any realm passed in, not just the default one.
     */
    public static jeus.security.acl.Group getGroup(String groupname, SystemRealm systemRealm)
            throws JSMException {
    	return systemRealm.getGroup(groupname);
    }

    public static Vector getGroups()
            throws JSMException {
        if (securityOff) return emptyVector;
        return JeusSecurityManager.getGroups(defaultSystemRealm);
    }

    public static Vector getGroups(SystemRealm systemRealm)
            throws JSMException {
        return systemRealm.getGroups();
    }

    //
    // User and Group related functions
    //

    public static final void assignUserGroup(String username, String groupname, boolean cast)
            throws JSMException {
        if (securityOff) return;
        // Membership changes go to the default system realm only; the message carries the user and
        // group names in that order.
        JeusSecurityManager.assignUserGroup(username, groupname, cast, defaultSystemRealm);
    }

    private static final void assignUserGroup(String username, String groupname, boolean cast,
                                              SystemRealm systemRealm)
                                              throws JSMException {
        Logger.log(8018, new String[]{username, groupname}, 3);

        if (systemRealm.assignUserGroup(username, groupname) == false)
            throw new JSMException(8307, new String[]{username, groupname});

        if (securityNetwork != null && cast) {
            // The second message field holds the group name here, where user messages hold a
            // password.
            Message message = new Message(Constant.OP_ASSIGNUSERGROUP, username, groupname);
            securityNetwork.broadcastMessage(message);
            Logger.log(8013, "Assign User Group", 3);
        }
    }

    public static final void unassignUserGroup(String username, String groupname, boolean cast)
            throws JSMException {
        if (securityOff) return;
        JeusSecurityManager.unassignUserGroup(username, groupname, cast, defaultSystemRealm);
    }

    private static final void unassignUserGroup(String username, String groupname, boolean cast,
                                                SystemRealm systemRealm)
            throws JSMException {
        Logger.log(8019, new String[]{username, groupname}, 3);

        if (systemRealm.unassignUserGroup(username, groupname) == false)
            throw new JSMException(8308, new String[]{username, groupname});

        if (securityNetwork != null && cast) {
            Message message = new Message(Constant.OP_UNASSIGNUSERGROUP, username, groupname);
            securityNetwork.broadcastMessage(message);
            Logger.log(8013, "Unassign User Group", 3);
        }
    }

    public static final Vector getUserGroups(String username) throws JSMException {
        // Returns the shared empty vector while security is off.
        if (securityOff) return emptyVector;
        return JeusSecurityManager.getUserGroups(username, defaultSystemRealm);
    }

    private static final Vector getUserGroups(String username, SystemRealm systemRealm)
            throws JSMException {
        return systemRealm.getUserGroups(username);
    }

    public static boolean isUserInGroup(String username, String groupname)
            throws JSMException {
        // Answers false while security is off, unlike the role checks, which answer true in that
        // mode.
        if (securityOff) return false;
        return JeusSecurityManager.isUserInGroup(username, groupname, defaultSystemRealm);
    }

    private static boolean isUserInGroup(String username, String groupname,
                                         SystemRealm systemRealm)
            throws JSMException {
        return systemRealm.isUserInGroup(username, groupname);
    }

    /**
     * Returns the shared empty vector while security is off; otherwise the default realm's answer.
     */
    public static final Vector getUsersInGroup(String groupname) throws JSMException {
        if (securityOff) return emptyVector;
        return JeusSecurityManager.getUsersInGroup(groupname, defaultSystemRealm);
    }

    private static final Vector getUsersInGroup(String groupname, SystemRealm systemRealm)
            throws JSMException {
        return systemRealm.getUsersInGroup(groupname);
    }

    public static void assignGroupGroup(String childgroupname, String parentgroupname, boolean cast)
            throws JSMException {
        if (securityOff) return;
        // Argument order is child then parent, and it is kept in the log, the exception and the
        // broadcast message.
        JeusSecurityManager.assignGroupGroup(childgroupname, parentgroupname, cast, defaultSystemRealm);
    }

    private static void assignGroupGroup(String childgroupname, String parentgroupname,
                                         boolean cast, SystemRealm systemRealm)
            throws JSMException {
        Logger.log(8198, new String[]{childgroupname, parentgroupname}, 3);

        if (systemRealm.assignGroupGroup(childgroupname, parentgroupname) == false)
            throw new JSMException(8309, new String[]{childgroupname, parentgroupname});

        if (securityNetwork != null && cast) {
            Message message = new Message(Constant.OP_ASSIGNGROUPGROUP, childgroupname, parentgroupname);
            securityNetwork.broadcastMessage(message);
            Logger.log(8013, "Assign Group Group", 3);
        }
    }

    public static void unassignGroupGroup(String childgroupname, String parentgroupname, boolean cast)
            throws JSMException {
        if (securityOff) return;
        // Reverses assignGroupGroup with the same child then parent order.
        JeusSecurityManager.unassignGroupGroup(childgroupname, parentgroupname, cast, defaultSystemRealm);
    }

    private static void unassignGroupGroup(String childgroupname, String parentgroupname,
                                           boolean cast, SystemRealm systemRealm)
            throws JSMException {
        Logger.log(8199, new String[]{childgroupname, parentgroupname}, 3);

        if (systemRealm.unassignGroupGroup(childgroupname, parentgroupname) == false)
            throw new JSMException(8310, new String[]{childgroupname, parentgroupname});

        if (securityNetwork != null && cast) {
            Message message = new Message(Constant.OP_UNASSIGNGROUPGROUP, childgroupname, parentgroupname);
            securityNetwork.broadcastMessage(message);
            Logger.log(8013, "Unassign Group Group", 3);
        }
    }

    public static Vector getChildGroups(String groupname) throws JSMException {
        // Lists groups directly or otherwise below the named group, as the default realm reports
        // them.
        if (securityOff) return emptyVector;
        return JeusSecurityManager.getChildGroups(groupname, defaultSystemRealm);
    }

    private static Vector getChildGroups(String groupname, SystemRealm systemRealm)
            throws JSMException {
        return systemRealm.getChildGroups(groupname);
    }

    //
    // Role Functions.
    //
    public static final void addRole(String rolename, String description, boolean cast)
            throws JSMException {
        if (securityOff) return;

        // System-wide roles live in the default realm and honour the cast flag.
        JeusSecurityManager.addRole(rolename, description, cast, defaultSystemRealm);
    }
    
    public static final void addEJBRole(String rolename, String description, boolean cast)
    		throws JSMException {
        if (securityOff) return;

		// The EJB realm is found from the role name's module prefix and created on first use.
		String moduleName = getModuleName(rolename);
		ApplicationRealm realm = ejbRealmTable.get(moduleName);
		if(realm == null) {
			realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
			ejbRealmTable.put(moduleName, realm);
		}
		
		// Changes to application realms are never broadcast, whatever the caller passed.
		cast = false;		
		addRole(rolename, description, cast, realm);
    }
    
    public static final void addWEBRole(String rolename, String description, boolean cast)
    		throws JSMException {
        if (securityOff) return;

		// The web realm is keyed by the current ExecutionContext name.
		String moduleName = ExecutionContext.getExecutionContext().getName();
		ApplicationRealm realm = webRealmTable.get(moduleName);
		if(realm == null) {
			realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
			webRealmTable.put(moduleName, realm);
		}
		
		cast = false;		
		addRole(rolename, description, cast, realm);
    }

    /**
     * Unlike the other mutators, this one writes no log line before changing the realm.
     */
    private static final void addRole(String rolename, String description, boolean cast, Realm realm)
            throws JSMException {
        if (realm.addRole(rolename, description) == false)
            throw new JSMException(8311, rolename);

        if (securityNetwork != null && cast) {
            Message message = new Message(Constant.OP_ADDROLE, rolename, null);
            securityNetwork.broadcastMessage(message);
            Logger.log(8013, "Add Role", 3);
        }
    }

    public static void deleteRole(String rolename, boolean cast)
            throws JSMException {
        if (securityOff) return;

        // Removes the role from the default realm and may broadcast the removal.
        JeusSecurityManager.deleteRole(rolename, cast, defaultSystemRealm);
    }
    
    public static void deleteEJBRole(String rolename, boolean cast)
            throws JSMException {
        if (securityOff) return;

		// Module prefix of the role name selects the EJB realm, as in addEJBRole.
		String moduleName = getModuleName(rolename);
		ApplicationRealm realm = ejbRealmTable.get(moduleName);
		if(realm == null) {
			realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
			ejbRealmTable.put(moduleName, realm);
		}
		
		cast = false;		
		deleteRole(rolename, cast, realm);
    }
    
    public static void deleteWEBRole(String rolename, boolean cast)
            throws JSMException {
        if (securityOff) return;

		// Current ExecutionContext name selects the web realm, as in addWEBRole.
		String moduleName = ExecutionContext.getExecutionContext().getName();
		ApplicationRealm realm = webRealmTable.get(moduleName);
		if(realm == null) {
			realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
			webRealmTable.put(moduleName, realm);
		}
		
		cast = false;		
		deleteRole(rolename, cast, realm);
    }
    
    private static void deleteRole(String rolename, boolean cast, Realm realm)
            throws JSMException {
    	
        if (realm.removeRole(rolename) == false)
            throw new JSMException(8312, rolename);

        if (securityNetwork != null && cast) {
            Message message = new Message(Constant.OP_REMOVEROLE, rolename, null);
            securityNetwork.broadcastMessage(message);
            Logger.log(8013, "Delete Role", 3);
        }
    }

    public static final void setRoleDescription(String rolename, String description, boolean cast)
            throws JSMException {
        if (securityOff) return;

        // Description changes go to the default realm and may be broadcast.
        JeusSecurityManager.setRoleDescription(rolename, description, cast, defaultSystemRealm);
    }

    public static final void setEJBRoleDescription(String rolename, String description, boolean cast)
            throws JSMException {
        if (securityOff) return;

		// Module prefix of the role name selects the EJB realm; cast is forced off below.
		String moduleName = getModuleName(rolename);
		ApplicationRealm realm = ejbRealmTable.get(moduleName);
		if(realm == null) {
			realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
			ejbRealmTable.put(moduleName, realm);
		}
		
		cast = false;		
		setRoleDescription(rolename, description, cast, realm);
    }

    public static final void setWEBRoleDescription(String rolename, String description, boolean cast)
            throws JSMException {
        if (securityOff) return;

		// Current ExecutionContext name selects the web realm; cast is forced off below.
		String moduleName = ExecutionContext.getExecutionContext().getName();
		ApplicationRealm realm = webRealmTable.get(moduleName);
		if(realm == null) {
			realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
			webRealmTable.put(moduleName, realm);
		}
		
		cast = false;		
		setRoleDescription(rolename, description, cast, realm);
    }
    
    private static final void setRoleDescription(String rolename, String description,
                                                 boolean cast, Realm realm)
            throws JSMException {
        // Logs both the role name and the new description before the change is applied.
        Logger.log(8022, new String[]{rolename, description}, 3);

        if (realm.setRoleDescription(rolename, description) == false)
            throw new JSMException(8313, rolename);

        if (securityNetwork != null && cast) {
            Message message = new Message(Constant.OP_SETROLEDESCRIPTION, rolename, description);
            securityNetwork.broadcastMessage(message);
            Logger.log(8013, "Set Role Description", 3);
        }
    }

    public static final void assignRole(String principalname, String rolename, boolean cast)
            throws JSMException {
        if (securityOff) return;

        // Assigns a user or group name to a role in the default realm.
        JeusSecurityManager.assignRole(principalname, rolename, cast, defaultSystemRealm);
    }
    
    public static final void assignEJBRole(String principalname, String rolename, boolean cast)
            throws JSMException {
        if (securityOff) return;

		// Role name prefix selects the EJB module realm.
		String moduleName = getModuleName(rolename);
		ApplicationRealm realm = ejbRealmTable.get(moduleName);
		if(realm == null) {
			realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
			ejbRealmTable.put(moduleName, realm);
		}
		
		cast = false;		
		assignRole(principalname, rolename, cast, realm);
    }
    
    public static final void assignWEBRole(String principalname, String rolename, boolean cast)
            throws JSMException {
        if (securityOff) return;

		// ExecutionContext name selects the web module realm.
		String moduleName = ExecutionContext.getExecutionContext().getName();
		ApplicationRealm realm = webRealmTable.get(moduleName);
		if(realm == null) {
			realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
			webRealmTable.put(moduleName, realm);
		}
		
		cast = false;		
		assignRole(principalname, rolename, cast, realm);
    }
    
    private static final void assignRole(String principalname, String rolename,
                                         boolean cast, Realm realm)
            throws JSMException {
        // A refused assignment throws with both names and is not broadcast.
        if (realm.assignRole(principalname, rolename) == false)
            throw new JSMException(8314, new String[]{principalname, rolename});

        if (securityNetwork != null && cast) {
            Message message = new Message(Constant.OP_ASSIGNROLE, principalname, rolename);
            securityNetwork.broadcastMessage(message);
            Logger.log(8013, "Assign Role", 3);
        }
    }

    public static final void assignRole(Vector principalvector, String rolename, boolean cast)
            throws JSMException {
        if (securityOff) return;
        // Vector of principal names; each assignment is tried, and broadcast separately when cast
        // is set.
        JeusSecurityManager.assignRole(principalvector, rolename, cast, defaultSystemRealm);
    }
    
    public static final void assignEJBRole(Vector principalvector, String rolename, boolean cast)
            throws JSMException {
        if (securityOff) return;

		// All names are assigned within the one realm chosen from the role's module prefix.
		String moduleName = getModuleName(rolename);
		ApplicationRealm realm = ejbRealmTable.get(moduleName);
		if(realm == null) {
			realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
			ejbRealmTable.put(moduleName, realm);
		}
		
		cast = false;		
		assignRole(principalvector, rolename, cast, realm);
    }
    
    public static final void assignWEBRole(Vector principalvector, String rolename, boolean cast)
            throws JSMException {
        if (securityOff) return;

		// All names are assigned within the web realm of the current ExecutionContext.
		String moduleName = ExecutionContext.getExecutionContext().getName();
		ApplicationRealm realm = webRealmTable.get(moduleName);
		if(realm == null) {
			realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
			webRealmTable.put(moduleName, realm);
		}
		
		cast = false;		
		assignRole(principalvector, rolename, cast, realm);
    }

    private static final void assignRole(Vector principalvector, String rolename, boolean cast,
                                         Realm realm)
            throws JSMException {
        JSMException jsmEx = null;
        Enumeration e = principalvector.elements();
        while (e.hasMoreElements()) {
            // Each element must be a String; any other type fails the cast with
            // ClassCastException, which is not caught here.
            String principalname = (String) e.nextElement();
            try {
            	assignRole(principalname, rolename,  cast, realm);
            } catch (JSMException ex) {
            	// keep going; the last failure is rethrown
            	jsmEx = ex;
            }
        }
        
        if (jsmEx != null)
        	throw jsmEx;
    }

    public static final void unassignRole(String principalname, String rolename, boolean cast)
            throws JSMException {
        if (securityOff) return;
        
        // Unassigns from the default realm and may broadcast.
        JeusSecurityManager.unassignRole(principalname, rolename, cast, defaultSystemRealm);
    }
    
    public static final void unassignEJBRole(String principalname, String rolename, boolean cast)
            throws JSMException {
        if (securityOff) return;

		// Role name prefix selects the EJB module realm.
		String moduleName = getModuleName(rolename);
		ApplicationRealm realm = ejbRealmTable.get(moduleName);
		if(realm == null) {
			realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
			ejbRealmTable.put(moduleName, realm);
		}
		
		cast = false;		
		unassignRole(principalname, rolename, cast, realm);
    }
    
    public static final void unassignWEBRole(String principalname, String rolename, boolean cast)
            throws JSMException {
        if (securityOff) return;

		// ExecutionContext name selects the web module realm.
		String moduleName = ExecutionContext.getExecutionContext().getName();
		ApplicationRealm realm = webRealmTable.get(moduleName);
		if(realm == null) {
			realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
			webRealmTable.put(moduleName, realm);
		}
		
		cast = false;		
		unassignRole(principalname, rolename, cast, realm);
    }
    
    private static final void unassignRole(String principalname, String rolename,
                                           boolean cast, Realm realm)
            throws JSMException {
        // a failed unassignment is not reported
        if (realm.unassignRole(principalname, rolename) == false) {}

        // The broadcast runs even when the realm reported failure, so peers are asked to unassign
        // regardless of the local result.
        if (securityNetwork != null && cast) {
            Message message = new Message(Constant.OP_UNASSIGNROLE, principalname, rolename);
            securityNetwork.broadcastMessage(message);
            Logger.log(8013, "Unassign Role", 3);
        }
    }

    public static final void unassignRole(Vector principalvector, String rolename, boolean cast)
            throws JSMException {
        if (securityOff) return;
        
        // Vector form over the default realm; because single unassignments never throw, this loop
        // has no failure to report.
        JeusSecurityManager.unassignRole(principalvector, rolename, cast, defaultSystemRealm);
    }
    
    public static final void unassignEJBRole(Vector principalvector, String rolename, boolean cast)
            throws JSMException {
        if (securityOff) return;

		// Every name in the vector is unassigned within the EJB realm chosen from the role's
		// module prefix.
		String moduleName = getModuleName(rolename);
		ApplicationRealm realm = ejbRealmTable.get(moduleName);
		if(realm == null) {
			realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
			ejbRealmTable.put(moduleName, realm);
		}
		
		cast = false;		
		unassignRole(principalvector, rolename, cast, realm);
    }
    
    public static final void unassignWEBRole(Vector principalvector, String rolename, boolean cast)
            throws JSMException {
        if (securityOff) return;

		// Every name in the vector is unassigned within the web realm of the current
		// ExecutionContext.
		String moduleName = ExecutionContext.getExecutionContext().getName();
		ApplicationRealm realm = webRealmTable.get(moduleName);
		if(realm == null) {
			realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
			webRealmTable.put(moduleName, realm);
		}
		
		cast = false;		
		unassignRole(principalvector, rolename, cast, realm);
    }
    
    private static final void unassignRole(Vector principalvector, String rolename, boolean cast,
                                           Realm realm)
            throws JSMException {
        JSMException jsmex = null;
        Enumeration e = principalvector.elements();
        while (e.hasMoreElements()) {
            // Elements must be Strings, as in the assignment loop.
            String principalname = (String) e.nextElement();
            try {
                unassignRole(principalname, rolename, cast, realm);
            } catch (JSMException ex) {
                // keep going; the last failure is rethrown
                jsmex = ex;
            }
        }
        if (jsmex != null)
            throw jsmex;
    }

    public static final Vector getAssignedRoles(String principalname) throws JSMException {
        if (securityOff) return emptyVector;

        // Roles granted to a principal in the default realm.
        return JeusSecurityManager.getAssignedRoles(principalname, defaultSystemRealm);
    }
    
    public static final Vector getAssignedEJBRoles(String principalname) throws JSMException {
        if (securityOff) return emptyVector;

		// Keyed by the ExecutionContext name rather than a role name prefix, so it reaches the
		// realm filled by the EJB mutators only when those names coincide.
		String moduleName = ExecutionContext.getExecutionContext().getName();
		ApplicationRealm realm = ejbRealmTable.get(moduleName);
		if(realm == null) {
			realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
			ejbRealmTable.put(moduleName, realm);
		}
		
        return JeusSecurityManager.getAssignedRoles(principalname, realm);
    }
    
    public static final Vector getAssignedWEBRoles(String principalname) throws JSMException {
        if (securityOff) return emptyVector;

		// Web realm of the current ExecutionContext, created on first use.
		String moduleName = ExecutionContext.getExecutionContext().getName();
		ApplicationRealm realm = webRealmTable.get(moduleName);
		if(realm == null) {
			realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
			webRealmTable.put(moduleName, realm);
		}
		
        return JeusSecurityManager.getAssignedRoles(principalname, realm);
    }
    
    private static final Vector getAssignedRoles(String principalname, Realm realm) 
    		throws JSMException {
        return realm.getAssignedRoles(principalname);
    }

    public static final Vector getUsersInRole(String rolename)
            throws JSMException {
        if (securityOff) return emptyVector;
        // Identical to getPrincipalsInRole; the securityOff check is simply repeated inside it.
        return JeusSecurityManager.getPrincipalsInRole(rolename);
    }
    
    public static final Vector getUsersInEJBRole(String rolename)
            throws JSMException {
        if (securityOff) return emptyVector;
        // Delegates to getPrincipalsInEJBRole, which picks the realm from the role name prefix.
        return JeusSecurityManager.getPrincipalsInEJBRole(rolename);
    }
    
    public static final Vector getUsersInWEBRole(String rolename)
            throws JSMException {
        if (securityOff) return emptyVector;
        // Delegates to getPrincipalsInWEBRole, which picks the realm from the ExecutionContext
        // name.
        return JeusSecurityManager.getPrincipalsInWEBRole(rolename);
    }
    
    public static Vector getPrincipalsInRole(String rolename)
            throws JSMException {
        if (securityOff) return emptyVector;
        return JeusSecurityManager.getPrincipalsInRole(rolename, defaultSystemRealm);
    }

    public static Vector getPrincipalsInEJBRole(String rolename)
            throws JSMException {
        if (securityOff) return emptyVector;

		// Role name prefix selects the EJB realm, matching the realm used by the EJB role
		// mutators.
		String moduleName = getModuleName(rolename);
		ApplicationRealm realm = ejbRealmTable.get(moduleName);
		if(realm == null) {
			realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
			ejbRealmTable.put(moduleName, realm);
		}

        return JeusSecurityManager.getPrincipalsInRole(rolename, realm);
    }
    public static Vector getPrincipalsInWEBRole(String rolename)
            throws JSMException {
        if (securityOff) return emptyVector;

		// ExecutionContext name selects the web realm.
		String moduleName = ExecutionContext.getExecutionContext().getName();
		ApplicationRealm realm = webRealmTable.get(moduleName);
		if(realm == null) {
			realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
			webRealmTable.put(moduleName, realm);
		}

        return JeusSecurityManager.getPrincipalsInRole(rolename, realm);
    }
    
    private static Vector getPrincipalsInRole(String rolename, Realm realm)
            throws JSMException {
        return realm.getPrincipalsInRole(rolename);
    }

    public static final Vector getRoles() throws JSMException {
        if (securityOff) return emptyVector;

        // All roles defined in the default realm.
        return JeusSecurityManager.getRoles(defaultSystemRealm);
    }
    
    public static final Vector getEJBRoles() throws JSMException {
        if (securityOff) return emptyVector;

		// Keyed by the ExecutionContext name, like getAssignedEJBRoles, rather than by a role
		// prefix.
		String moduleName = ExecutionContext.getExecutionContext().getName();
		ApplicationRealm realm = ejbRealmTable.get(moduleName);
		if(realm == null) {
			realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
			ejbRealmTable.put(moduleName, realm);
		}
        return JeusSecurityManager.getRoles(realm);
    }

    public static final Vector getWEBRoles() throws JSMException {
        if (securityOff) return emptyVector;

		// Roles of the current web module, whose realm is created on first use.
		String moduleName = ExecutionContext.getExecutionContext().getName();
		ApplicationRealm realm = webRealmTable.get(moduleName);
		if(realm == null) {
			realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
			webRealmTable.put(moduleName, realm);
		}
        return JeusSecurityManager.getRoles(realm);
    }

    private static final Vector getRoles(Realm realm) throws JSMException {
        return realm.getRoles();
    }

    /**
     * Role reference links have no cast parameter and are never broadcast.
     */
    public static final void linkRoleRef(String rolerefname, String rolename) throws JSMException {
        if (securityOff) return;
        JeusSecurityManager.linkRoleRef(rolerefname, rolename, defaultSystemRealm);
    }
    
    public static final void linkEJBRoleRef(String rolerefname, String rolename) throws JSMException {
        if (securityOff) return;

		// The EJB realm comes from the target role's module prefix, while unlinkEJBRoleRef uses
		// the reference name's prefix.
		String moduleName = getModuleName(rolename);
		ApplicationRealm realm = ejbRealmTable.get(moduleName);
		if(realm == null) {
			realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
			ejbRealmTable.put(moduleName, realm);
		}
        // Links the reference to the role inside the realm chosen above.
        JeusSecurityManager.linkRoleRef(rolerefname, rolename, realm);
    }
    
    public static final void linkWEBRoleRef(String rolerefname, String rolename) throws JSMException {
        if (securityOff) return;

		// The web realm comes from the ExecutionContext name.
		String moduleName = ExecutionContext.getExecutionContext().getName();
		ApplicationRealm realm = webRealmTable.get(moduleName);
		if(realm == null) {
			realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
			webRealmTable.put(moduleName, realm);
		}
        JeusSecurityManager.linkRoleRef(rolerefname, rolename, realm);
    }

    private static final void linkRoleRef(String rolerefname, String rolename, Realm realm) 
    		throws JSMException {
        // A refused link throws with both names.
        if (realm.linkRoleRef(rolerefname, rolename) == false)
            throw new JSMException(8316, new String[]{rolerefname, rolename});
    }

    public static final void unlinkRoleRef(String rolerefname) throws JSMException {
        if (securityOff) return;
        // Removes a reference link from the default realm.
        JeusSecurityManager.unlinkRoleRef(rolerefname, defaultSystemRealm);
    }
    
    public static final void unlinkEJBRoleRef(String rolerefname) throws JSMException {
        if (securityOff) return;

		// The module prefix of the reference name selects the realm here.
		String moduleName = getModuleName(rolerefname);
		ApplicationRealm realm = ejbRealmTable.get(moduleName);
		if(realm == null) {
			realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
			ejbRealmTable.put(moduleName, realm);
		}
        JeusSecurityManager.unlinkRoleRef(rolerefname, realm);
    }
    
    public static final void unlinkWEBRoleRef(String rolerefname) throws JSMException {
        if (securityOff) return;

		// The web realm comes from the ExecutionContext name.
		String moduleName = ExecutionContext.getExecutionContext().getName();
		ApplicationRealm realm = webRealmTable.get(moduleName);
		if(realm == null) {
			realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
			webRealmTable.put(moduleName, realm);
		}
        JeusSecurityManager.unlinkRoleRef(rolerefname, realm);
    }

    private static final void unlinkRoleRef(String rolerefname, Realm realm) 
    		throws JSMException {
        // A refused unlink throws with the reference name.
        if (realm.unlinkRoleRef(rolerefname) == false)
            throw new JSMException(8317, rolerefname);
    }

    public static final String getRoleDescription(String rolename) throws JSMException {
        // An empty string stands for the description while security is off.
        if (securityOff) return "";

        return JeusSecurityManager.getRoleDescription(rolename, defaultSystemRealm);
    }

    public static final String getEJBRoleDescription(String rolename) throws JSMException {
        if (securityOff) return "";

		// Role name prefix selects the EJB realm.
		String moduleName = getModuleName(rolename);
		ApplicationRealm realm = ejbRealmTable.get(moduleName);
		if(realm == null) {
			realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
			ejbRealmTable.put(moduleName, realm);
		}
		
        return JeusSecurityManager.getRoleDescription(rolename, realm);
    }
    
    public static final String getWEBRoleDescription(String rolename) throws JSMException {
        if (securityOff) return "";

		// ExecutionContext name selects the web realm.
		String moduleName = ExecutionContext.getExecutionContext().getName();
		ApplicationRealm realm = webRealmTable.get(moduleName);
		if(realm == null) {
			realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
			webRealmTable.put(moduleName, realm);
		}
		
        return JeusSecurityManager.getRoleDescription(rolename, realm);
    }
    
    private static final String getRoleDescription(String rolename, Realm realm)
            throws JSMException {
        return realm.getRoleDescription(rolename);
    }

    //
    // Resource Functions
    //
    public static final Resource getProtectedResource(Resource resource) {
        // Returns null while security is off, when no realm can be chosen, or when any exception
        // occurs, after printing it.
        if (securityOff) return null;

        Resource result = null;
        
    	String moduleName = null;
    	// Same module and realm routing as authorize(resource): EJB by name prefix, servlet by
    	// ExecutionContext name, others by the default realm.
    	if (resource.getResTypeIndex() == Resource.TYPE_EJB) {
    		String resourceName = resource.getResName();
    		moduleName = getModuleName(resourceName);
    	} 
    	else if (resource.getResTypeIndex() == Resource.TYPE_SERVLET) {
    		moduleName = ExecutionContext.getExecutionContext().getName();
    	}

    	Realm realm = null;
    	try{
			switch(resource.getResTypeIndex()) {
				case Resource.TYPE_SERVLET:
					realm = webRealmTable.get(moduleName);
					if(realm == null) {
						realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
						webRealmTable.put(moduleName, (ApplicationRealm)realm);
					}
					break;
				case Resource.TYPE_EJB:
					realm = ejbRealmTable.get(moduleName);
					if(realm == null) {
						realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
						ejbRealmTable.put(moduleName, (ApplicationRealm)realm);
					}
					break;
				default:
					realm = defaultSystemRealm;
					break;
			}
			// Only the default branch can give null here; that case answers null instead of
			// throwing.
			if(realm == null) {
				return null;
			}
			
			return getProtectedResource(resource, realm);
    	} catch(Exception e) {
    		e.printStackTrace();
    		return null;
    	}
    }

    private static final Resource getProtectedResource(Resource resource, Realm realm)
    		throws JSMException { 
        // Returns the realm's protected entry matching the resource, as the realm defines it.
        return realm.getProtectedResource(resource);
    }

    public static final void protectResource(Resource resource, boolean cast)
            throws JSMException {
        // Same module and realm routing as authorize(resource). A JSMException is rethrown, and
        // any other failure is wrapped with the resource name.
        if (securityOff) return;

    	String moduleName = null;
    	if (resource.getResTypeIndex() == Resource.TYPE_EJB) {
    		String resourceName = resource.getResName();
    		moduleName = getModuleName(resourceName);
    	} 
    	else if (resource.getResTypeIndex() == Resource.TYPE_SERVLET) {
    		moduleName = ExecutionContext.getExecutionContext().getName();
    	}

    	Realm realm = null;
    	try{
			switch(resource.getResTypeIndex()) {
				case Resource.TYPE_SERVLET:
					realm = webRealmTable.get(moduleName);
					if(realm == null) {
						realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
						webRealmTable.put(moduleName, (ApplicationRealm)realm);
					}
					break;
				case Resource.TYPE_EJB:
					realm = ejbRealmTable.get(moduleName);
					if(realm == null) {
						realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
						ejbRealmTable.put(moduleName, (ApplicationRealm)realm);
					}
					break;
				default:
					realm = defaultSystemRealm;
					break;
			}
			if(realm == null) {
				throw new JSMException(8202, moduleName);
			}
			
			// The cast flag passes through, but only JEUS and JNDI resources are ever broadcast
			// (see the helper).
			protectResource(resource, cast, realm);
    	} catch(JSMException e) {
    		e.printStackTrace();
    		throw e;
    	} catch(Exception e) {
    		e.printStackTrace();
    		throw new JSMException(8204, resource.getResName());
    	}
    }

    private static final void protectResource(Resource resource, boolean cast, Realm realm)
            throws JSMException {
        // A refused protection throws with the resource text before any broadcast.
        if (realm.protectResource(resource) == false)
            throw new JSMException(8318, resource.toString());

        // Servlet, EJB and any other types stay local even with cast set; only JEUS and JNDI
        // resources reach peers.
        if (securityNetwork != null && cast &&
            (resource.getResTypeIndex() == Resource.TYPE_JEUS ||
             resource.getResTypeIndex() == Resource.TYPE_JNDI)) {
            Message message = new Message(Constant.OP_PROTECTRESOURCE, resource, null);
            securityNetwork.broadcastMessage(message);
            Logger.log(8013, "Protect Resource", 3);
        }
    }

    public static final void protectResource(Vector resourcevector, boolean cast) 
    		throws JSMException {
        if (securityOff) return;

    	// An empty vector returns before any realm is looked up or created.
    	if(resourcevector.isEmpty()) return;
    	//assuming all resource is same type. so that check first resource only
    	Resource resource = (Resource) resourcevector.elementAt(0);

    	// The module name and realm chosen from the first element are used for every element in
    	// the vector.
    	String moduleName = null;
    	if (resource.getResTypeIndex() == Resource.TYPE_EJB) {
    		String resourceName = resource.getResName();
    		moduleName = getModuleName(resourceName);
    	}     	
    	else if (resource.getResTypeIndex() == Resource.TYPE_SERVLET) {
    		moduleName = ExecutionContext.getExecutionContext().getName();
    	}

    	Realm realm = null;
    	try{
			switch(resource.getResTypeIndex()) {
				case Resource.TYPE_SERVLET:
					realm = webRealmTable.get(moduleName);
					if(realm == null) {
						realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
						webRealmTable.put(moduleName, (ApplicationRealm)realm);
					}
					break;
				case Resource.TYPE_EJB:
					realm = ejbRealmTable.get(moduleName);
					if(realm == null) {
						realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
						ejbRealmTable.put(moduleName, (ApplicationRealm)realm);
					}
					break;
				default:
					realm = defaultSystemRealm;
					break;
			}
			if(realm == null) {
				throw new JSMException(8202, moduleName);
			}

			protectResource(resourcevector, cast, realm);

    	} catch(JSMException e) {
    		e.printStackTrace();
    		throw e;
    	} catch(Exception e) {
    		e.printStackTrace();
    		// Wrapped failures always name the first resource, whichever element was being
    		// processed.
    		throw new JSMException(8204, resource.getResName());
    	}

    }

    private static final void protectResource(Vector resourcevector, boolean cast, Realm realm) 
    		throws JSMException {
        Resource resource;
        JSMException jsmex = null;
        Enumeration e = resourcevector.elements();
        while (e.hasMoreElements()) {
            try {
                // Each element must be a Resource; a wrong type fails the cast with
                // ClassCastException, which is not caught here.
                resource = (Resource) e.nextElement();
                protectResource(resource, cast, realm);
            } catch (JSMException ex) {
                // keep going; the last failure is rethrown
                jsmex = ex;
            }
        }
        if (jsmex != null)
            throw jsmex;
    }
    
    /**
     * Mirror of protectResource(Resource, boolean): the same routing, error handling and broadcast
     * rules.
     */
    public static final void unprotectResource(Resource resource, boolean cast)
            throws JSMException {
        if (securityOff) return;

    	String moduleName = null;
    	if (resource.getResTypeIndex() == Resource.TYPE_EJB) {
    		String resourceName = resource.getResName();
    		moduleName = getModuleName(resourceName);
    	}
    	else if (resource.getResTypeIndex() == Resource.TYPE_SERVLET) {
    		moduleName = ExecutionContext.getExecutionContext().getName();
    	}

    	Realm realm = null;
    	try{
			switch(resource.getResTypeIndex()) {
				case Resource.TYPE_SERVLET:
					realm = webRealmTable.get(moduleName);
					if(realm == null) {
						realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
						webRealmTable.put(moduleName, (ApplicationRealm)realm);
					}
					break;
				case Resource.TYPE_EJB:
					realm = ejbRealmTable.get(moduleName);
					if(realm == null) {
						realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
						ejbRealmTable.put(moduleName, (ApplicationRealm)realm);
					}
					break;
				default:
					realm = defaultSystemRealm;
					break;
			}
			if(realm == null) {
				throw new JSMException(8202, moduleName);
			}
			
			// The cast flag passes through; the helper broadcasts only JEUS and JNDI resources.
			unprotectResource(resource, cast, realm);
    	} catch(JSMException e) {
    		e.printStackTrace();
    		throw e;
    	} catch(Exception e) {
    		e.printStackTrace();
    		throw new JSMException(8204, resource.getResName());
    	}
    }

    private static final void unprotectResource(Resource resource, boolean cast, Realm realm)
            throws JSMException {
        // A refused unprotection throws with the resource text before any broadcast.
        if (realm.unprotectResource(resource) == false)
            throw new JSMException(8319, resource.toString());

        // Only JEUS and JNDI resources are sent to peers.
        if (securityNetwork != null && cast && 
            (resource.getResTypeIndex() == Resource.TYPE_JEUS ||
             resource.getResTypeIndex() == Resource.TYPE_JNDI)) {
            Message message = new Message(Constant.OP_UNPROTECTRESOURCE, resource, null);
            securityNetwork.broadcastMessage(message);
            Logger.log(8013, "Unprotect Resource", 3);
        }
    }

    public static final void unprotectResource(Vector resourcevector, boolean cast) 
    		throws JSMException {
        if (securityOff) return;

    	// An empty vector returns before any realm is looked up or created.
    	if(resourcevector.isEmpty()) return;
    	//assuming all resource is same type. so that check first resource only
    	Resource resource = (Resource) resourcevector.elementAt(0);

    	// The module and realm chosen from the first element serve every element in the vector.
    	String moduleName = null;
    	if (resource.getResTypeIndex() == Resource.TYPE_EJB) {
    		String resourceName = resource.getResName();
    		moduleName = getModuleName(resourceName);
    	}
    	else if (resource.getResTypeIndex() == Resource.TYPE_SERVLET) {
    		moduleName = ExecutionContext.getExecutionContext().getName();
    	}

    	Realm realm = null;
    	try{
			switch(resource.getResTypeIndex()) {
				case Resource.TYPE_SERVLET:
					realm = webRealmTable.get(moduleName);
					if(realm == null) {
						realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
						webRealmTable.put(moduleName, (ApplicationRealm)realm);
					}
					break;
				case Resource.TYPE_EJB:
					realm = ejbRealmTable.get(moduleName);
					if(realm == null) {
						realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
						ejbRealmTable.put(moduleName, (ApplicationRealm)realm);
					}
					break;
				default:
					realm = defaultSystemRealm;
					break;
			}
			if(realm == null) {
				throw new JSMException(8202, moduleName);
			}
			
			unprotectResource(resourcevector, cast, realm);
    	} catch(JSMException e) {
    		e.printStackTrace();
    		throw e;
    	} catch(Exception e) {
    		e.printStackTrace();
    		// Wrapped failures name the first resource of the vector.
    		throw new JSMException(8204, resource.getResName());
    	}
    }

    private static final void unprotectResource(Vector resourcevector, boolean cast, Realm realm) 
    		throws JSMException {
        Resource resource;
        JSMException jsmex = null;
        Enumeration e = resourcevector.elements();

        while (e.hasMoreElements()) {
            try {
                // Elements must be Resource instances.
                resource = (Resource) e.nextElement();
                unprotectResource(resource, cast, realm);
            } catch (JSMException ex) {
                // keep going; the last failure is rethrown
                jsmex = ex;
            }
        }

        if (jsmex != null)
            throw jsmex;
    }

    /**
     * Grants a role access to a resource in the realm chosen by the resource's type and module.
     */
    public static final void grantRole(Resource resource, String rolename, boolean cast)
            throws JSMException {
        if (securityOff) return;

    	String moduleName = null;
    	if (resource.getResTypeIndex() == Resource.TYPE_EJB) {
    		String resourceName = resource.getResName();
    		moduleName = getModuleName(resourceName);
    	}     	
    	else if (resource.getResTypeIndex() == Resource.TYPE_SERVLET) {
    		moduleName = ExecutionContext.getExecutionContext().getName();
    	}

    	Realm realm = null;
    	try{
			switch(resource.getResTypeIndex()) {
				case Resource.TYPE_SERVLET:
					realm = webRealmTable.get(moduleName);
					if(realm == null) {
						realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
						webRealmTable.put(moduleName, (ApplicationRealm)realm);
					}
					break;
				case Resource.TYPE_EJB:
					realm = ejbRealmTable.get(moduleName);
					if(realm == null) {
						realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
						ejbRealmTable.put(moduleName, (ApplicationRealm)realm);
					}
					break;
				default:
					realm = defaultSystemRealm;
					break;
			}
			if(realm == null) {
				throw new JSMException(8202, moduleName);
			}
			// The cast flag passes through; the helper decides whether to broadcast by resource
			// type.
			grantRole(resource, rolename, cast, realm);
    	} catch(JSMException e) {
    		e.printStackTrace();
    		throw e;
    	} catch(Exception e) {
    		e.printStackTrace();
    		throw new JSMException(8204, resource.getResName());
    	}
    }

    private static final void grantRole(Resource resource, String rolename, boolean cast, Realm realm)
            throws JSMException {
        // A refused grant throws with the resource and role before any broadcast.
        if (realm.grantRole(resource, rolename) == false)
            throw new JSMException(8320, new String[]{resource.toString(), rolename});

        // As with protection, only JEUS and JNDI resources reach peers; the message carries the
        // resource and the role name.
        if (securityNetwork != null && cast &&
            (resource.getResTypeIndex() == Resource.TYPE_JEUS ||
             resource.getResTypeIndex() == Resource.TYPE_JNDI)) {
            Message message = new Message(Constant.OP_GRANTROLE, resource, rolename);
            securityNetwork.broadcastMessage(message);
            Logger.log(8013, "Grant Role", 3);
        }
    }

    public static final void grantRole(Vector resourcevector, String rolename, boolean cast) 
    		throws JSMException {
        if (securityOff) return;

    	// An empty vector returns before any realm is looked up or created.
    	if(resourcevector.isEmpty()) return;
    	//assuming all resource is same type. so that check first resource only
    	Resource resource = (Resource) resourcevector.elementAt(0);

    	// The realm is chosen from the first element and used for every element.
    	String moduleName = null;
    	if (resource.getResTypeIndex() == Resource.TYPE_EJB) {
    		String resourceName = resource.getResName();
    		moduleName = getModuleName(resourceName);
    	}     	
    	else if (resource.getResTypeIndex() == Resource.TYPE_SERVLET) {
    		moduleName = ExecutionContext.getExecutionContext().getName();
    	}

    	Realm realm = null;
    	try{
			switch(resource.getResTypeIndex()) {
				case Resource.TYPE_SERVLET:
					realm = webRealmTable.get(moduleName);
					if(realm == null) {
						realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
						webRealmTable.put(moduleName, (ApplicationRealm)realm);
					}
					break;
				case Resource.TYPE_EJB:
					realm = ejbRealmTable.get(moduleName);
					if(realm == null) {
						realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
						ejbRealmTable.put(moduleName, (ApplicationRealm)realm);
					}
					break;
				default:
					realm = defaultSystemRealm;
					break;
			}
			if(realm == null) {
				throw new JSMException(8202, moduleName);
			}
			
			grantRole(resourcevector, rolename, cast, realm);
    	} catch(JSMException e) {
    		e.printStackTrace();
    		throw e;
    	} catch(Exception e) {
    		e.printStackTrace();
    		throw new JSMException(8204, resource.getResName());
    	}
    }

    private static final void grantRole(Vector resourcevector, String rolename, boolean cast, Realm realm) 
    		throws JSMException {
        Resource resource;
        JSMException jsmex = null;
        Enumeration e = resourcevector.elements();
        while (e.hasMoreElements()) {
            try {
                // Elements must be Resource instances.
                resource = (Resource) e.nextElement();
                grantRole(resource, rolename, cast, realm);
            } catch (JSMException ex) {
                // keep going; the last failure is rethrown
                jsmex = ex;
            }
        }
        
        if (jsmex != null)
            throw jsmex;
    }
 
    /**
     * Mirror of grantRole that records a denial instead, with the same routing and errors.
     */
    public static final void denyRole(Resource resource, String rolename, boolean cast)
            throws JSMException {
        if (securityOff) return;

    	String moduleName = null;
    	if (resource.getResTypeIndex() == Resource.TYPE_EJB) {
    		String resourceName = resource.getResName();
    		moduleName = getModuleName(resourceName);
    	}     	
    	else if (resource.getResTypeIndex() == Resource.TYPE_SERVLET) {
    		moduleName = ExecutionContext.getExecutionContext().getName();
    	}

    	Realm realm = null;
    	try{
			switch(resource.getResTypeIndex()) {
				case Resource.TYPE_SERVLET:
					realm = webRealmTable.get(moduleName);
					if(realm == null) {
						realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
						webRealmTable.put(moduleName, (ApplicationRealm)realm);
					}
					break;
				case Resource.TYPE_EJB:
					realm = ejbRealmTable.get(moduleName);
					if(realm == null) {
						realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
						ejbRealmTable.put(moduleName, (ApplicationRealm)realm);
					}
					break;
				default:
					realm = defaultSystemRealm;
					break;
			}
			if(realm == null) {
				throw new JSMException(8202, moduleName);
			}
			
			// The cast flag passes through; the helper broadcasts only JEUS and JNDI resources.
			denyRole(resource, rolename, cast, realm);
    	} catch(JSMException e) {
    		e.printStackTrace();
    		throw e;
    	} catch(Exception e) {
    		e.printStackTrace();
    		throw new JSMException(8204, resource.getResName());
    	}
    }

    private static final void denyRole(Resource resource, String rolename, boolean cast, Realm realm) 
    		throws JSMException {
        // A refused denial throws with the resource and role before any broadcast.
        if (realm.denyRole(resource, rolename) == false)
            throw new JSMException(8321, new String[] {resource.toString(), rolename});

        // Only JEUS and JNDI resources are broadcast.
        if (securityNetwork != null && cast &&
            (resource.getResTypeIndex() == Resource.TYPE_JEUS ||
             resource.getResTypeIndex() == Resource.TYPE_JNDI)) {
            Message message = new Message(Constant.OP_DENYROLE, resource, rolename);
            securityNetwork.broadcastMessage(message);
            Logger.log(8013, "Deny Role", 3);
        }
    }

    public static final void denyRole(Vector resourcevector, String rolename, boolean cast) 
    		throws JSMException {
        if (securityOff) return;

    	// An empty vector returns before any realm is looked up or created.
    	if(resourcevector.isEmpty()) return;
    	//assuming all resource is same type. so that check first resource only
    	Resource resource = (Resource) resourcevector.elementAt(0);

    	// The realm is chosen from the first element and used for every element.
    	String moduleName = null;
    	if (resource.getResTypeIndex() == Resource.TYPE_EJB) {
    		String resourceName = resource.getResName();
    		moduleName = getModuleName(resourceName);
    	}     	
    	else if (resource.getResTypeIndex() == Resource.TYPE_SERVLET) {
    		moduleName = ExecutionContext.getExecutionContext().getName();
    	}

    	Realm realm = null;
    	try{
			switch(resource.getResTypeIndex()) {
				case Resource.TYPE_SERVLET:
					realm = webRealmTable.get(moduleName);
					if(realm == null) {
						realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
						webRealmTable.put(moduleName, (ApplicationRealm)realm);
					}
					break;
				case Resource.TYPE_EJB:
					realm = ejbRealmTable.get(moduleName);
					if(realm == null) {
						realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
						ejbRealmTable.put(moduleName, (ApplicationRealm)realm);
					}
					break;
				default:
					realm = defaultSystemRealm;
					break;
			}
			if(realm == null) {
				throw new JSMException(8202, moduleName);
			}

			denyRole(resourcevector, rolename, cast, realm);
    	} catch(JSMException e) {
    		e.printStackTrace();
    		throw e;
    	} catch(Exception e) {
    		e.printStackTrace();
    		throw new JSMException(8204, resource.getResName());
    	}
    }

    private static final void denyRole(Vector resourcevector, String rolename, boolean cast, Realm realm) 
    		throws JSMException {
        Resource resource;
        JSMException jsmex = null;
        Enumeration e = resourcevector.elements();
        while (e.hasMoreElements()) {
            try {
                // Elements must be Resource instances.
                resource = (Resource) e.nextElement();
                denyRole(resource, rolename, cast, realm);
            } catch (JSMException ex) {
                // Failures do not stop the loop; only the last one is kept and rethrown after
                // every element has been tried.
                jsmex = ex;
            }
        }
        
        if (jsmex != null)
            throw jsmex;
    }    

    public static final Vector getResources()
            throws JSMException {
        if (securityOff) return emptyVector;
        // Resources of the default realm.
        return JeusSecurityManager.getResources(defaultSystemRealm);
    }

    public static final Vector getEJBResources()
    throws JSMException {
	    if (securityOff) return emptyVector;

		// Keyed by the ExecutionContext name, like the other EJB getters that take no role or
		// resource name.
		String moduleName = ExecutionContext.getExecutionContext().getName();
		ApplicationRealm realm = ejbRealmTable.get(moduleName);
		if(realm == null) {
			realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
			ejbRealmTable.put(moduleName, realm);
		}	
    	return JeusSecurityManager.getResources(realm);
    }
    
    public static final Vector getWEBResources()
    throws JSMException {
        if (securityOff) return emptyVector;

		// Web realm of the current ExecutionContext, created on first use.
		String moduleName = ExecutionContext.getExecutionContext().getName();
		ApplicationRealm realm = webRealmTable.get(moduleName);
		if(realm == null) {
			realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
			webRealmTable.put(moduleName, realm);
		}
    	return JeusSecurityManager.getResources(realm);
    }
    
 	private static final Vector getResources(Realm realm)
            throws JSMException {
        return realm.getResources();
    }
    
    public static final Vector getGrantRoles(Resource resource)
            throws JSMException {
        // Same routing as authorize(resource). A JSMException is rethrown, and any other failure
        // is wrapped with the resource name.
        if (securityOff) return emptyVector;

    	String moduleName = null;
    	if (resource.getResTypeIndex() == Resource.TYPE_EJB) {
    		String resourceName = resource.getResName();
    		moduleName = getModuleName(resourceName);
    	}     	
    	else if (resource.getResTypeIndex() == Resource.TYPE_SERVLET) {
    		moduleName = ExecutionContext.getExecutionContext().getName();
    	}

    	Realm realm = null;
    	try{
			switch(resource.getResTypeIndex()) {
				case Resource.TYPE_SERVLET:
					realm = webRealmTable.get(moduleName);
					if(realm == null) {
						realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
						webRealmTable.put(moduleName, (ApplicationRealm)realm);
					}
					break;
				case Resource.TYPE_EJB:
					realm = ejbRealmTable.get(moduleName);
					if(realm == null) {
						realm = new ApplicationRealm(moduleName, defaultSystemRealm.getRealmDescriptor());
						ejbRealmTable.put(moduleName, (ApplicationRealm)realm);
					}
					break;
				default:
					realm = defaultSystemRealm;
					break;
			}
			if(realm == null) {
				throw new JSMException(8202, moduleName);
			}
			
			// Returns the roles the chosen realm grants for this resource.
			return getGrantRoles(resource, realm);
    	} catch(JSMException e) {
    		e.printStackTrace();
    		throw e;
    	} catch(Exception e) {
    		e.printStackTrace();
    		throw new JSMException(8204, resource.getResName());
    	}
    }

    private static final Vector getGrantRoles(Resource resource, Realm realm)
            throws JSMException {
        return realm.getGrantRoles(resource);
    }

    //
    // Security Descriptor Functions.
    //

    public static final RealmDescriptor getRealmDescriptor() throws JSMException {
        // Builds a descriptor from the default realm each call; while security is off it returns
        // the shared default descriptor.
        if (securityOff) return defaultRealmDescriptor;
        return defaultSystemRealm.createDescriptor();
    }

    public static final boolean saveRealm() throws JSMException {
        // Every save and drop method answers false while security is off and otherwise reports the
        // default realm's result.
        if (securityOff) return false;
        return defaultSystemRealm.saveRealm();
    }

    /**
     * Writes the default realm to the named XML file.
     */
    public static final boolean saveRealmToXMLFile(String xml_filename) throws JSMException {
        if (securityOff) return false;
        return defaultSystemRealm.saveRealmToXMLFile(xml_filename);
    }

    /**
     * Driver, URL and account are passed straight to the realm, which opens its own connection.
     */
    public static final boolean saveRealmToDB(String driver, String url,
                                              String username, String password)
            throws JSMException {
    	if (securityOff) return false;
        return defaultSystemRealm.saveRealmToDB(driver, url, username, password);
    }

    /**
     * Removes the realm's data from the given database.
     */
    public static final boolean dropRealmFromDB(String driver, String url,
                                              String username, String password)
            throws JSMException {
    	if (securityOff) return false;
        return defaultSystemRealm.dropRealmFromDB(driver, url, username, password);
    }

    /**
     * Saves the given descriptor through the default realm instead of the realm's own state.
     */
    public static final boolean saveRealm(RealmDescriptor realmDescriptor) throws JSMException {
        if (securityOff) return false;
        return defaultSystemRealm.saveRealm(realmDescriptor);
    }

    /**
     * Writes the given descriptor to the named XML file through the default realm.
     */
    public static final boolean saveRealmToXMLFile(String xml_filename,
                                                   RealmDescriptor realmDescriptor) 
                                                   throws JSMException {
        if (securityOff) return false;
        return defaultSystemRealm.saveRealmToXMLFile(xml_filename, realmDescriptor);
    }

    /**
     * Stores the given descriptor in the database through the default realm.
     */
    public static final boolean saveRealmToDB(String driver, String url,
                                              String username, String password,
                                              RealmDescriptor realmDescriptor) 
                                              throws JSMException {
    	if (securityOff) return false;
        return defaultSystemRealm.saveRealmToDB(driver, url, username, password, realmDescriptor);
    }

    /**
     * No securityOff check; defaultSystemRealm must be set.
     */
    public static final String getRealmType() throws JSMException {
        return defaultSystemRealm.getRealmType();
    }

    /**
     * No securityOff check; defaultSystemRealm must be set.
     */
    public static final String getRealmSourcePath() throws JSMException {
        return defaultSystemRealm.getRealmSourcePath();
    }

	/**
	 * Extracts the module part of a role or resource name: the text before the first slash. For
	 * example, "shop/admin" gives "shop" and "plain" gives "plain".
	 */
	private static String getModuleName(String domainName) {
		String moduleName = null;
		int division = domainName.indexOf('/');
		if (division > 0)
			moduleName = domainName.substring(0, division);
		else if (division == 0) {
			String _domainName = "_" + domainName.substring(1);
			division = _domainName.indexOf('/');
			if (division > 0)
				moduleName = _domainName.substring(0, division);
			else 
				moduleName = _domainName; 
		} else  {
			moduleName = domainName;
		}
		
		return moduleName;
	}

	/**
	 * Asks the default realm rather than the thread's SecurityContext, unlike getRunAsPrincipal.
	 */
	public static Principal getRunPrincipal() throws JSMException {
		return defaultSystemRealm.getRunPrincipal();
	}

	/**
	 * Asks the default realm rather than the thread's SecurityContext, unlike getCallerPrincipal.
	 */
	public static Principal getCallPrincipal() throws JSMException {
		return defaultSystemRealm.getCallPrincipal();
	}
	
    private static String getHostName(String hostname) {
    	if(hostname.equals("localhost") || 
			hostname.equals(JeusProperties.LOCAL_HOSTNAME) ||
			hostname.equals(JeusProperties.LOCAL_HOSTADDRESS) ||
			hostname.equals(JeusProperties.LOCAL_FULL_HOSTNAME)
			) {
			hostname = "127.0.0.1";
		}
    	
    	return hostname;
    }

}
