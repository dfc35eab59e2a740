/*
 * Converts a parsed web-app descriptor tree into a WebCommonDescriptor. configWebCommon walks the
 * WebApp's top-level child list once and hands each element, chosen by its runtime type, to a
 * private helper. The helpers for session timeout, MIME mappings, welcome files, error pages, tag
 * libraries and login configuration write straight into the descriptor. Security roles, security
 * constraints and the five kinds of environment and reference entries are instead returned as
 * value objects, collected in lists and stored as typed arrays after the loop. Most helpers
 * null-check each optional child node and leave the matching field null when the node is absent.
 */
package jeus.servlet.deployment;

import java.util.ArrayList;
import java.util.List;

import jeus.descriptor.tool.AuthConstraint;
import jeus.descriptor.tool.EJBReference;
import jeus.descriptor.tool.EnvironEntry;
import jeus.descriptor.tool.FormLoginConfig;
import jeus.descriptor.tool.LoginConfig;
import jeus.descriptor.tool.ResourceEnvironReference;
import jeus.descriptor.tool.ResourceReference;
import jeus.descriptor.tool.SecurityConstraint;
import jeus.descriptor.tool.SecurityRole;
import jeus.descriptor.tool.UserDataConstraint;
import jeus.descriptor.tool.WEBResource;
import jeus.servlet.deployment.descriptor.WebCommonDescriptor;
import jeus.xml.binding.j2ee.AuthConstraintType;
import jeus.xml.binding.j2ee.AuthMethodType;
import jeus.xml.binding.j2ee.DescriptionType;
import jeus.xml.binding.j2ee.EjbLinkType;
import jeus.xml.binding.j2ee.EjbRefNameType;
import jeus.xml.binding.j2ee.EjbRefTypeType;
import jeus.xml.binding.j2ee.EnvEntryTypeValuesType;
import jeus.xml.binding.j2ee.ErrorCodeType;
import jeus.xml.binding.j2ee.FormLoginConfigType;
import jeus.xml.binding.j2ee.FullyQualifiedClassType;
import jeus.xml.binding.j2ee.HomeType;
import jeus.xml.binding.j2ee.HttpMethodType;
import jeus.xml.binding.j2ee.JndiEnvironmentRefsGroupEjbLocalRef;
import jeus.xml.binding.j2ee.JndiEnvironmentRefsGroupEjbRef;
import jeus.xml.binding.j2ee.JndiEnvironmentRefsGroupEnvEntry;
import jeus.xml.binding.j2ee.JndiEnvironmentRefsGroupResourceEnvRef;
import jeus.xml.binding.j2ee.JndiEnvironmentRefsGroupResourceRef;
import jeus.xml.binding.j2ee.JndiNameType;
import jeus.xml.binding.j2ee.LocalHomeType;
import jeus.xml.binding.j2ee.LocalType;
import jeus.xml.binding.j2ee.MimeTypeType;
import jeus.xml.binding.j2ee.PathType;
import jeus.xml.binding.j2ee.RemoteType;
import jeus.xml.binding.j2ee.ResAuthType;
import jeus.xml.binding.j2ee.ResSharingScopeType;
import jeus.xml.binding.j2ee.RoleNameType;
import jeus.xml.binding.j2ee.TransportGuaranteeType;
import jeus.xml.binding.j2ee.UrlPatternType;
import jeus.xml.binding.j2ee.UserDataConstraintType;
import jeus.xml.binding.j2ee.WarPathType;
import jeus.xml.binding.j2ee.WebApp;
import jeus.xml.binding.j2ee.WebAppType;
import jeus.xml.binding.j2ee.WebResourceCollectionType;
import jeus.xml.binding.j2ee.XsdIntegerType;
import jeus.xml.binding.j2ee.XsdStringType;

/**
 * Holds only static helpers and no fields, so each configWebCommon call fills its own fresh
 * descriptor and shares no state with other calls.
 */
public class WebCommonConfiguration implements ConfigConstants2 {

	/**
	 * Builds the descriptor in a single pass over the list from
	 * getDescriptionAndDisplayNameAndIcon, which this method treats as the source of every
	 * top-level element it handles; an element that matches none of the tested types is skipped.
	 */
	public static WebCommonDescriptor configWebCommon(WebApp webApp) {
		WebCommonDescriptor webcommon = new WebCommonDescriptor();
		List listt = webApp.getDescriptionAndDisplayNameAndIcon();

		// One list for each kind of entry that ends up as an array on the descriptor; entries keep
		// the order in which they appear in the source list.
		ArrayList roles = new ArrayList();
		ArrayList constraints = new ArrayList();
		ArrayList envs = new ArrayList();
		ArrayList ejbEnvs = new ArrayList();
		ArrayList ejbLocalEnvs = new ArrayList();
		ArrayList resRefs = new ArrayList();
		ArrayList resEnvRefs = new ArrayList();

		// The instanceof chain takes the first matching type, so each element is handled at most
		// once. Session config, MIME mapping, welcome files, error page, taglib and login config
		// change webcommon at once, so their effects follow document order.
		for (int i = 0; i < listt.size(); i++) {
			Object element = listt.get(i);
			if (element instanceof jeus.xml.binding.j2ee.WebAppType.SessionConfig)
				processSessionTimeOut((jeus.xml.binding.j2ee.WebAppType.SessionConfig) element, webcommon);
			else if (element instanceof jeus.xml.binding.j2ee.WebAppType.MimeMapping)
				processMimeMappings((jeus.xml.binding.j2ee.WebAppType.MimeMapping) element, webcommon);
			else if (element instanceof jeus.xml.binding.j2ee.WebAppType.WelcomeFileList)
				processWelcomeFiles((jeus.xml.binding.j2ee.WebAppType.WelcomeFileList) element, webcommon);
			else if (element instanceof jeus.xml.binding.j2ee.WebAppType.ErrorPage)
				processErrorPages((jeus.xml.binding.j2ee.WebAppType.ErrorPage) element, webcommon);
			else if (element instanceof jeus.xml.binding.j2ee.WebAppType.Taglib)
				processTagLibConfigs((jeus.xml.binding.j2ee.WebAppType.Taglib) element, webcommon);
			else if (element instanceof jeus.xml.binding.j2ee.WebAppType.SecurityRole)
				roles.add(processSecurityRoles((jeus.xml.binding.j2ee.WebAppType.SecurityRole) element));
			else if (element instanceof jeus.xml.binding.j2ee.WebAppType.SecurityConstraint)
				constraints.add(processSecurityConstraints((jeus.xml.binding.j2ee.WebAppType.SecurityConstraint) element));
			else if (element instanceof jeus.xml.binding.j2ee.WebAppType.LoginConfig)
				processLoginConfig((jeus.xml.binding.j2ee.WebAppType.LoginConfig) element, webcommon);
			else if (element instanceof JndiEnvironmentRefsGroupEnvEntry)
				envs.add(processEnvironEntry((JndiEnvironmentRefsGroupEnvEntry) element));
			else if (element instanceof JndiEnvironmentRefsGroupEjbRef)
				ejbEnvs.add(processEJBReference((JndiEnvironmentRefsGroupEjbRef) element));
			else if (element instanceof JndiEnvironmentRefsGroupEjbLocalRef)
				ejbLocalEnvs.add(processEJBLocalReference((JndiEnvironmentRefsGroupEjbLocalRef) element));
			else if (element instanceof JndiEnvironmentRefsGroupResourceRef)
				resRefs.add(processResourceReference((JndiEnvironmentRefsGroupResourceRef) element));
			else if (element instanceof JndiEnvironmentRefsGroupResourceEnvRef)
				resEnvRefs.add(processResourceEnvironReference((JndiEnvironmentRefsGroupResourceEnvRef) element));
		}

		// Each array is set even when its list is empty, so the descriptor gets zero-length arrays
		// rather than null; a descriptor with no security-role element yields new SecurityRole[0].
		webcommon.setSecurityRoles((SecurityRole[]) roles.toArray(new SecurityRole[roles.size()]));
		webcommon.setSecurityConstraints((SecurityConstraint[]) constraints.toArray(new SecurityConstraint[constraints.size()]));
		webcommon.setEnvironEntries((EnvironEntry[]) envs.toArray(new EnvironEntry[envs.size()]));
		webcommon.setEJBRefs((EJBReference[]) ejbEnvs.toArray(new EJBReference[ejbEnvs.size()]));
		webcommon.setEJBLocalRefs((EJBReference[]) ejbLocalEnvs.toArray(new EJBReference[ejbLocalEnvs.size()]));
		webcommon.setResourceRefs((ResourceReference[]) resRefs.toArray(new ResourceReference[resRefs.size()]));
		webcommon.setResourceEnvRefs((ResourceEnvironReference[]) resEnvRefs.toArray(new ResourceEnvironReference[resEnvRefs.size()]));

		return webcommon;
	}

	/**
	 * Sets the timeout only when a session-timeout node exists, and stores its value as a string,
	 * so a timeout of 30 becomes "30". A session-config without the node leaves the descriptor
	 * unchanged.
	 */
	private static void processSessionTimeOut(WebAppType.SessionConfig config, WebCommonDescriptor webcommon) {
		XsdIntegerType sessionTimeoutNode = config.getSessionTimeout();
		if (sessionTimeoutNode != null) {
			String sessionTimeOut = sessionTimeoutNode.getValue().toString();
			webcommon.setSessionTimeout(sessionTimeOut);
		}
	}

	/**
	 * The role name and the description each stay null when absent; when several descriptions
	 * exist, only the first is used. The SecurityRole constructor takes the description first,
	 * then the name.
	 */
	private static SecurityRole processSecurityRoles(jeus.xml.binding.j2ee.WebAppType.SecurityRole config) {
		RoleNameType roleNameElement = config.getRoleName();
		String roleName = null;
		if (roleNameElement != null)
			roleName = roleNameElement.getValue();
		List descriptionElement = config.getDescription();
		String description = null;
		if (descriptionElement.size() > 0)
			description = ((DescriptionType) descriptionElement.get(0)).getValue();

		return new SecurityRole(description, roleName);
	}

	/**
	 * Builds one SecurityConstraint from three optional parts: the web resource collections, the
	 * auth constraint and the user-data constraint. A part whose node is missing reaches the
	 * constraint as null rather than as an empty object.
	 */
	private static SecurityConstraint processSecurityConstraints(jeus.xml.binding.j2ee.WebAppType.SecurityConstraint config) {
		WEBResource[] webRes = null;

		List webResourceNodes = config.getWebResourceCollection();
		int resourceCount = webResourceNodes.size();
		// webRes stays null when the constraint lists no web-resource-collection; otherwise it has
		// one slot per collection, in source order.
		if (resourceCount > 0) {
			webRes = new WEBResource[resourceCount];
			for (int j = 0; j < resourceCount; j++) {
				WebResourceCollectionType resourceNode = (WebResourceCollectionType) webResourceNodes.get(j);

				jeus.xml.binding.j2ee.String resourceNameNode = resourceNode.getWebResourceName();
				String resName = null;
				if (resourceNameNode != null) {
					resName = resourceNameNode.getValue();
				}

				//URL Pattern
				List nodes = resourceNode.getUrlPattern();
				int nodeCount = nodes.size();
				String[] urlPatterns = null;
				// urlPatterns is null when no pattern is given. A null node leaves its slot null
				// so indexes still match the source list; three nodes with the second null give
				// {p0, null, p2}.
				if (nodeCount > 0) {
					urlPatterns = new String[nodeCount];
					for (int k = 0; k < nodeCount; k++) {
						UrlPatternType node = (UrlPatternType) nodes.get(k);
						if (node != null) {
							urlPatterns[k] = node.getValue();
						}
					}
				}

				//Http Method
				nodes = resourceNode.getHttpMethod();
				nodeCount = nodes.size();
				String[] httpMethods = null;
				// Same scheme as the URL patterns: the array is null when no http-method is
				// listed, and the WEBResource receives it as is.
				if (nodeCount > 0) {
					httpMethods = new String[nodeCount];
					for (int k = 0; k < nodeCount; k++) {
						HttpMethodType node = (HttpMethodType) nodes.get(k);
						if (node != null) {
							httpMethods[k] = node.getValue();
						}
					}
				}

				// Each collection becomes a new WEBResource holding its name, patterns and
				// methods.
				webRes[j] = new WEBResource();
				webRes[j].setResourceName(resName);
				webRes[j].setURLPatterns(urlPatterns);
				webRes[j].setHttpMethods(httpMethods);
			}//for - each WebResource
		}

		AuthConstraint authConstraint = null;
		AuthConstraintType authConstraintNode = config.getAuthConstraint();

		// An auth-constraint with no role names still yields an AuthConstraint, but its roleNames
		// is null instead of an empty array.
		if (authConstraintNode != null) {
			String[] roleNames = null;
			// webResourceNodes and resourceCount are reused here for the role-name list; their
			// earlier values are no longer read after the collection loop.
			webResourceNodes = authConstraintNode.getRoleName();
			resourceCount = webResourceNodes.size();
			if (resourceCount > 0) {
				roleNames = new String[resourceCount];

				for (int j = 0; j < resourceCount; j++) {
					RoleNameType roleNameTree = (RoleNameType) webResourceNodes.get(j);
					if (roleNameTree != null) {
						roleNames[j] = roleNameTree.getValue();
					}
				}

			}

			String acDescription = null;
			List acDescriptionTree = authConstraintNode.getDescription();
			if (acDescriptionTree.size() > 0) {
				acDescription = ((DescriptionType) acDescriptionTree.get(0)).getValue();
			}

			authConstraint = new AuthConstraint();
			authConstraint.setRoleNames(roleNames);
			authConstraint.setDescription(acDescription);
		}

		UserDataConstraint userDataConstraint = null;
		UserDataConstraintType userDataConstraintNode = config.getUserDataConstraint();
		// The transport guarantee is copied as its raw string value, and only the first
		// description is kept.
		if (userDataConstraintNode != null) {

			String transpotGuarantee = null;
			TransportGuaranteeType transpotGuaranteeTree = userDataConstraintNode.getTransportGuarantee();
			if (transpotGuaranteeTree != null) {
				transpotGuarantee = transpotGuaranteeTree.getValue();
			}

			String udcDescription = null;
			List udcDescriptionTree = userDataConstraintNode.getDescription();
			if (udcDescriptionTree.size() > 0) {
				udcDescription = ((DescriptionType) udcDescriptionTree.get(0)).getValue();
			}

			userDataConstraint = new UserDataConstraint();
			userDataConstraint.setTransGuarantee(transpotGuarantee);
			userDataConstraint.setDescription(udcDescription);
		}

		SecurityConstraint constraint = new SecurityConstraint();
		constraint.setWEBResourceCollection(webRes);
		constraint.setAuthConstraint(authConstraint);
		constraint.setUserDataConstraint(userDataConstraint);

		return constraint;
	}

	/**
	 * Each login-config element creates a new LoginConfig and passes it to setLoginConfig, whether
	 * or not any child is present. The auth method, realm name and form pages stay unset when
	 * their nodes are missing.
	 */
	private static void processLoginConfig(jeus.xml.binding.j2ee.WebAppType.LoginConfig config, WebCommonDescriptor webcommon) {
		LoginConfig loginConfig = new LoginConfig();
		AuthMethodType authMethodTree = config.getAuthMethod();
		if (authMethodTree != null) {
			loginConfig.setAuthMethod(authMethodTree.getValue());
		}

		jeus.xml.binding.j2ee.String realmNameTree = config.getRealmName();
		if (realmNameTree != null) {
			loginConfig.setRealmName(realmNameTree.getValue());
		}

		FormLoginConfigType formLoginConfigTree = config.getFormLoginConfig();
		// A FormLoginConfig is attached only when a form-login-config node exists; its login page
		// and error page are set independently of each other.
		if (formLoginConfigTree != null) {
			FormLoginConfig formLoginConfig = new FormLoginConfig();

			WarPathType formLoginPageTree = formLoginConfigTree.getFormLoginPage();
			if (formLoginPageTree != null)
				formLoginConfig.setLoginPage(formLoginPageTree.getValue());

			WarPathType formErrorPageTree = formLoginConfigTree.getFormErrorPage();
			if (formErrorPageTree != null)
				formLoginConfig.setErrorPage(formErrorPageTree.getValue());

			loginConfig.setFormLoginConfig(formLoginConfig);
		}

		webcommon.setLoginConfig(loginConfig);
	}

	private static void processMimeMappings(WebAppType.MimeMapping config, WebCommonDescriptor webcommon) {
		jeus.xml.binding.j2ee.String mimeExtension = config.getExtension();
		String extension = null;
		String type = null;
		if (mimeExtension != null) {
			extension = mimeExtension.getValue();
		}

		MimeTypeType mimeType = config.getMimeType();
		if (mimeType != null) {
			type = mimeType.getValue();
		}

		// A mapping is registered only when both the extension and the MIME type are present; an
		// element with just one of them adds nothing.
		if (extension != null && type != null) {
			webcommon.setMimeMappings(extension, type);
		}
	}

	private static void processWelcomeFiles(WebAppType.WelcomeFileList config, WebCommonDescriptor webcommon) {
		List welcomeFiles = config.getWelcomeFile();
		// An empty list returns without touching the descriptor; otherwise each entry is cast
		// straight to String and added in order.
		if (welcomeFiles.size() == 0) {
			return;
		} else {
			for (int i = 0; i < welcomeFiles.size(); i++) {
				String welcomeFile = (String) welcomeFiles.get(i);
				webcommon.addWelcomeFileList(welcomeFile);
			}
		}
	}

	private static void processErrorPages(jeus.xml.binding.j2ee.WebAppType.ErrorPage config, WebCommonDescriptor webcommon) {
		String error = null;
		String location = null;
		// The error code takes precedence: exception-type is read only when no error code is
		// present. Code 404 is stored as the key "404", while an exception type is stored by its
		// class name.
		ErrorCodeType errorCode = config.getErrorCode();
		if (errorCode != null)
			error = errorCode.getValue().toString();
		else {
			FullyQualifiedClassType exceptionType = config.getExceptionType();
			if (exceptionType != null) {
				error = exceptionType.getValue();
			}
		}
		WarPathType locationNode = config.getLocation();
		if (locationNode != null)
			location = locationNode.getValue();
		// The page is added only when both a key and a location were found.
		if (error != null && location != null) {
			webcommon.addErrorPage(error, location);
		}
	}

	private static void processTagLibConfigs(jeus.xml.binding.j2ee.WebAppType.Taglib config, WebCommonDescriptor webcommon) {
		String uri = null;
		String location = null;
		jeus.xml.binding.j2ee.String uriNode = config.getTaglibUri();
		if (uriNode != null) {
			uri = uriNode.getValue();
		}
		PathType locationNode = config.getTaglibLocation();
		if (locationNode != null) {
			location = locationNode.getValue();
		}

		// The taglib is added without checking the values, so uri or location can be passed as
		// null when its node is missing.
		webcommon.addTaglib(uri, location);
	}

	private static EnvironEntry processEnvironEntry(JndiEnvironmentRefsGroupEnvEntry config) {
		String description = null;
		String name = null;
		String value = null;
		String type = null;

		List descriptionNode = config.getDescription();
		if (descriptionNode.size() > 0)
			description = ((DescriptionType) descriptionNode.get(0)).getValue();

		JndiNameType nameNode = config.getEnvEntryName();
		if (nameNode != null)
			name = nameNode.getValue();

		// The env-entry value is trimmed, so " 10 " becomes "10"; name, type and description are
		// used as they are.
		XsdStringType valueNode = config.getEnvEntryValue();
		if (valueNode != null)
			value = valueNode.getValue().trim();

		EnvEntryTypeValuesType typeNode = config.getEnvEntryType();
		if (typeNode != null)
			type = typeNode.getValue();

		// The EnvironEntry constructor takes name, type, value, then description, which is a
		// different order from SecurityRole and EJBReference.
		return new EnvironEntry(name, type, value, description);
	}

	/**
	 * Maps a remote EJB reference. Each of the six fields stays null when its node is absent, and
	 * only the first description is used.
	 */
	private static EJBReference processEJBReference(JndiEnvironmentRefsGroupEjbRef config) {
		String description = null;
		String name = null;
		String type = null;
		String home = null;
		String remote = null;
		String link = null;

		List descriptionNode = config.getDescription();
		if (descriptionNode.size() > 0)
			description = ((DescriptionType) descriptionNode.get(0)).getValue();

		EjbRefNameType nodeName = config.getEjbRefName();
		if (nodeName != null)
			name = nodeName.getValue();

		EjbRefTypeType nodeType = config.getEjbRefType();
		if (nodeType != null)
			type = nodeType.getValue();

		HomeType nodeHome = config.getHome();
		if (nodeHome != null)
			home = nodeHome.getValue();

		RemoteType nodeRemote = config.getRemote();
		if (nodeRemote != null)
			remote = nodeRemote.getValue();

		EjbLinkType nodeLink = config.getEjbLink();
		if (nodeLink != null)
			link = nodeLink.getValue();

		return new EJBReference(description, name, type, home, remote, link);
	}

	/**
	 * Mirrors processEJBReference but reads local-home into the home slot and local into the
	 * remote slot. Local and remote references therefore share the EJBReference shape and differ
	 * only in which descriptor array they are stored in.
	 */
	private static EJBReference processEJBLocalReference(JndiEnvironmentRefsGroupEjbLocalRef config) {
		String description = null;
		String name = null;
		String type = null;
		String home = null;
		String remote = null;
		String link = null;

		List descriptionNode = config.getDescription();
		if (descriptionNode.size() > 0)
			description = ((DescriptionType) descriptionNode.get(0)).getValue();

		EjbRefNameType nodeName = config.getEjbRefName();
		if (nodeName != null)
			name = nodeName.getValue();

		EjbRefTypeType nodeType = config.getEjbRefType();
		if (nodeType != null)
			type = nodeType.getValue();

		LocalHomeType nodeHome = config.getLocalHome();
		if (nodeHome != null)
			home = nodeHome.getValue();

		LocalType nodeRemote = config.getLocal();
		if (nodeRemote != null)
			remote = nodeRemote.getValue();

		EjbLinkType nodeLink = config.getEjbLink();
		if (nodeLink != null)
			link = nodeLink.getValue();

		return new EJBReference(description, name, type, home, remote, link);
	}

	/**
	 * Builds a ResourceReference from the res-ref name, the first description, res-type and
	 * res-auth; the constructor takes the name before the description.
	 */
	private static ResourceReference processResourceReference(JndiEnvironmentRefsGroupResourceRef config) {
		String description = null;
		String name = null;
		String type = null;
		String auth = null;
		String scope = null;

		List descriptionNode = config.getDescription();
		if (descriptionNode.size() > 0)
			description = ((DescriptionType) descriptionNode.get(0)).getValue();

		JndiNameType nodeName = config.getResRefName();
		if (nodeName != null)
			name = nodeName.getValue();

		FullyQualifiedClassType nodeType = config.getResType();
		if (nodeType != null)
			type = nodeType.getValue();

		ResAuthType nodeAuth = config.getResAuth();
		if (nodeAuth != null)
			auth = nodeAuth.getValue();

		ResSharingScopeType nodeScope = config.getResSharingScope();
		if (nodeScope != null)
			scope = nodeScope.getValue();

		return new ResourceReference(name, description, type, auth);
	}

	/**
	 * Resource environment references are filled through setters instead of a constructor; any of
	 * name, type and description may be null when its node is missing.
	 */
	private static ResourceEnvironReference processResourceEnvironReference(JndiEnvironmentRefsGroupResourceEnvRef config) {
		String description = null;
		String name = null;
		String type = null;

		List descriptionNode = config.getDescription();
		if (descriptionNode.size() > 0)
			description = ((DescriptionType) descriptionNode.get(0)).getValue();

		JndiNameType nodeName = config.getResourceEnvRefName();
		if (nodeName != null)
			name = nodeName.getValue();

		FullyQualifiedClassType nodeType = config.getResourceEnvRefType();
		if (nodeType != null)
			type = nodeType.getValue();

		ResourceEnvironReference env = new ResourceEnvironReference();
		env.setName(name);
		env.setType(type);
		env.setDescription(description);
		return env;
	}
}
