package jeus.security.impl.login;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Security;

public class LdapAuthenticator {
	protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.security.loginmodule");

	private String contextFactory;
	private String providerUrl;
	private String connectionUsername;
	private String connectionPassword;
	private String userBase;

	private MessageFormat userSearchMapping;

	private String userPasswordAttr;
	private String userRoleAttr;

	private String roleBase;
	private String roleNameAttr;
	private MessageFormat roleSearchMapping;

	private DirContext context;

	ArrayList roles = new ArrayList();

	public LdapAuthenticator() {
	}

	public LdapAuthenticator(String providerUrl, String principal,
			String credential) {
		this.providerUrl = providerUrl;
		this.connectionUsername = principal;
		this.connectionPassword = credential;
	}

	public boolean authenticate(String username, String password)
			throws Exception {
		DirContext context = openContext();
		boolean succeeded = false;

		try {
			String filter = userSearchMapping.format(new String[] {
					username == null ? null : doRFC2254Encoding(username) });
			SearchControls constraints = createSearchConstrols();

			logger.log(JeusMessage_Security._104_LEVEL,
					ErrorMsgManager.getErrorStringMessage(
							JeusMessage_Security._104, new Object[] {
									userBase, filter }));
			NamingEnumeration results = context.search(userBase, filter,
					constraints);

			if ((results == null) || (results.hasMore() == false)) {
				if (results != null) {
					results.close();
				}
				logger.log(JeusMessage_Security._105_LEVEL,
						ErrorMsgManager.getErrorStringMessage(
								JeusMessage_Security._105, username));

				return false;
			}

			SearchResult result = (SearchResult) results.next();

			if (results.hasMore()) {
			}
			results.close();

			Attributes attrs = result.getAttributes();

			if (attrs == null) {
				logger.log(JeusMessage_Security._106_LEVEL,
						ErrorMsgManager.getErrorStringMessage(
								JeusMessage_Security._106, result.getName()));

				return false;
			}

			if (userRoleAttr != null) {
				addAttributeValues(attrs, userRoleAttr, roles);
			}

			String dn = getUserDN(context, userBase, result.getName());

			if (userPasswordAttr == null) {
				// password is not a user attribute. Authenticate the
				// user against
				// the ldap directory using the user password

				// an empty password would result in an anonymous bind
				if ((password != null) && (password.length() > 0)
						&& !password.equals("no_pass")) {
					succeeded = bindAsUser(context, dn, password);
				} else {
					succeeded = false;
				}

				if (!succeeded) {
					logger.log(JeusMessage_Security._107_LEVEL,
							ErrorMsgManager.getErrorStringMessage(
									JeusMessage_Security._107, dn));
				}
			}

			if ((roleBase != null) && (roleNameAttr != null)
					&& (roleSearchMapping != null)) {
				getRoles(context, dn, username, roles);
			}
		} catch (NamingException e) {
			if (context != null) {
				closeContext();
			}
		}

		return succeeded;
	}

	public ArrayList getRoles() {
		return roles;
	}

	private ArrayList addAttributeValues(Attributes attrs, String attrId,
			ArrayList values) throws NamingException {
		if ((attrId == null) || (attrs == null)) {
			return values;
		}

		if (values == null) {
			values = new ArrayList();
		}

		Attribute attr = attrs.get(attrId);

		if (attr == null) {
			return values;
		}

		NamingEnumeration e = attr.getAll();

		while (e.hasMore()) {
			String value = (String) e.next();
			values.add(value);
		}

		return values;
	}

	private ArrayList getRoles(DirContext context, String dn, String username,
			ArrayList roles) throws NamingException {
		String filter = roleSearchMapping.format(new String[] {
				doRFC2254Encoding(dn),
				username == null ? null : doRFC2254Encoding(username) });
		SearchControls constraints = new SearchControls();
		constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

		// Perform the search
		NamingEnumeration results = context.search(roleBase, filter,
				constraints);

		// Iterate over the search results
		while (results.hasMore()) {
			SearchResult result = (SearchResult) results.next();
			Attributes attrs = result.getAttributes();

			if (attrs == null) {
				continue;
			}

			addAttributeValues(attrs, roleNameAttr, roles);
		}
		results.close();

		return roles;
	}

	/**
	 * Escapes the characters in a string using Hex 2 representation.
	 * 
	 * @param inputString
	 *            the string to encode.
	 * @return the encoded string.
	 */
	private String doRFC2254Encoding(String inputString) {
		StringBuffer buf = new StringBuffer(inputString.length());

		for (int i = 0; i < inputString.length(); i++) {
			char c = inputString.charAt(i);

			switch (c) {
			case '\\':
				buf.append("\\5c");

				break;

			case '*':
				buf.append("\\2a");

				break;

			case '(':
				buf.append("\\28");

				break;

			case ')':
				buf.append("\\29");

				break;

			case '\u0000':
				buf.append("\\00");

				break;

			default:
				buf.append(c);
			}
		}

		return buf.toString();
	}

	private String getUserDN(Context context, String userBase,
			String searchedName) throws NamingException {
		NameParser parser = context.getNameParser("");
		Name contextName = parser.parse(context.getNameInNamespace());
		Name baseName = parser.parse(userBase);
		Name entryName = parser.parse(searchedName);
		Name name = contextName.addAll(baseName);
		name = name.addAll(entryName);

		return name.toString();
	}

	private SearchControls createSearchConstrols() {
		// Create the search controls
		SearchControls constraints = new SearchControls();
		// Search the whole subtree
		constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

		ArrayList attrlist = new ArrayList();

		if (userRoleAttr != null) {
			attrlist.add(userRoleAttr);
		}

		if (userPasswordAttr != null) {
			attrlist.add(userPasswordAttr);
		}

		String[] attrs = new String[attrlist.size()];
		attrlist.toArray(attrs);
		constraints.setReturningAttributes(attrs);

		return constraints;
	}

	private boolean bindAsUser(DirContext context, String dn, String passwd)
			throws NamingException {
		boolean valid = false;

		// Connect as user to validate the password
		context.addToEnvironment(Context.SECURITY_PRINCIPAL, dn);
		context.addToEnvironment(Context.SECURITY_CREDENTIALS, passwd);

		try {
			context.getAttributes("", null);
			valid = true;
		} catch (AuthenticationException e) {
			valid = false;
		}

		// Return the LDAP context to its original state
		if (connectionUsername != null) {
			context.addToEnvironment(Context.SECURITY_PRINCIPAL,
					connectionUsername);
		} else {
			context.removeFromEnvironment(Context.SECURITY_PRINCIPAL);
		}

		if (connectionPassword != null) {
			context.addToEnvironment(Context.SECURITY_CREDENTIALS,
					connectionPassword);
		} else {
			context.removeFromEnvironment(Context.SECURITY_CREDENTIALS);
		}

		return valid;
	}

	private DirContext openContext() throws NamingException {
		if (context != null) {
			return context;
		}

		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory);
		env.put(Context.PROVIDER_URL, providerUrl);
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		if (connectionUsername != null) {
			env.put(Context.SECURITY_PRINCIPAL, connectionUsername);
		}
		if (connectionPassword != null) {
			env.put(Context.SECURITY_CREDENTIALS, connectionPassword);
		}
		logger.log(JeusMessage_Security._108_LEVEL,
				ErrorMsgManager.getErrorStringMessage(
						JeusMessage_Security._108, new Object[] {
								contextFactory, providerUrl,
								connectionUsername }));
		context = new InitialDirContext(env);

		return context;
	}

	private void closeContext() {
		try {
			context.close();
		} catch (Throwable t) {
			t.printStackTrace();
		}

		context = null;
	}

	public String getConnectionPassword() {
		return this.connectionPassword;
	}

	public void setConnectionPassword(String connectionPassword) {
		this.connectionPassword = connectionPassword;
	}

	public String getConnectionUsername() {
		return this.connectionUsername;
	}

	public void setConnectionUsername(String connectionUsername) {
		this.connectionUsername = connectionUsername;
	}

	public String getContextFactory() {
		return this.contextFactory;
	}

	public void setContextFactory(String contextFactory) {
		this.contextFactory = contextFactory;
	}

	public String getProviderUrl() {
		return this.providerUrl;
	}

	public void setProviderUrl(String providerUrl) {
		this.providerUrl = providerUrl;
	}

	public String getRoleBase() {
		return this.roleBase;
	}

	public void setRoleBase(String roleBase) {
		this.roleBase = roleBase;
	}

	public String getRoleNameAttr() {
		return this.roleNameAttr;
	}

	public void setRoleNameAttr(String roleNameAttr) {
		this.roleNameAttr = roleNameAttr;
	}

	public MessageFormat getRoleSearchMapping() {
		return this.roleSearchMapping;
	}

	public void setRoleSearchMapping(MessageFormat roleSearchMapping) {
		this.roleSearchMapping = roleSearchMapping;
	}

	public String getUserBaseDN() {
		return this.userBase;
	}

	public void setUserBase(String userBase) {
		this.userBase = userBase;
	}

	public String getUserPasswordAttr() {
		return this.userPasswordAttr;
	}

	public void setUserPasswordAttr(String userPasswordAttr) {
		this.userPasswordAttr = userPasswordAttr;
	}

	public String getUserRoleAttr() {
		return this.userRoleAttr;
	}

	public void setUserRoleAttr(String userRoleAttr) {
		this.userRoleAttr = userRoleAttr;
	}

	public MessageFormat getUserSearchMapping() {
		return this.userSearchMapping;
	}

	public void setUserSearchMapping(MessageFormat userSearchMapping) {
		this.userSearchMapping = userSearchMapping;
	}
}
