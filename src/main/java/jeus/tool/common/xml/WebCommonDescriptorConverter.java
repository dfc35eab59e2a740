/*
 * Converts the shared web.xml sections in both directions: constructXMLTree walks the descriptor's
 * fields in a fixed order and appends one child tree per entry to a web-app root, and
 * getUserObject looks up the same element names in a parsed tree and fills a new
 * WebCommonDescriptor. The security-constraint and login-config sections are built and read by
 * helper methods in this class. The role, environment, EJB and resource reference sections go to
 * the static methods of CommonXMLConverter in both directions. The element-name constants are the
 * only link between the two directions, so renaming one changes both reading and writing.
 */
package jeus.tool.common.xml;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.descriptor.tool.AuthConstraint;
import jeus.descriptor.tool.FormLoginConfig;
import jeus.descriptor.tool.LoginConfig;
import jeus.descriptor.tool.SecurityConstraint;
import jeus.descriptor.tool.UserDataConstraint;
import jeus.descriptor.tool.WEBResource;
import jeus.servlet.deployment.descriptor.WebCommonDescriptor;
import jeus.tool.manager.WIOParameters;

/**
 * Converts the parts of a web.xml that the web descriptors share (session timeout, MIME
 * mappings, welcome files, error pages, tag libraries, the references and the security
 * settings) between a web-app XMLTree and a WebCommonDescriptor. WebAppDescriptorConverter adds
 * the web-app specific parts to the tree this converter builds.
 */
public class WebCommonDescriptorConverter extends XMLConverter {
	/**
	 * Element names shared by the writer and the reader; a name changed here changes what is
	 * written and what is looked up when reading.
	 */
	public static final String WEB_APP = "web-app";
	public static final String SESSION_CONFIG = "session-config";
	public static final String SESSION_TIMEOUT = "session-timeout";
	public static final String MIME_MAPPING = "mime-mapping";
	public static final String EXTENSION = "extension";
	public static final String MIME_TYPE = "mime-type";
	public static final String WELCOME_FILE_LIST = "welcome-file-list";
	public static final String WELCOME_FILE = "welcome-file";
	public static final String ERROR_PAGE = "error-page";
	public static final String ERROR_CODE = "error-code";
	public static final String EXCEPTION_TYPE = "exception-type";
	public static final String LOCATION = "location";
	public static final String TAGLIB = "taglib";
	public static final String TAGLIB_URI = "taglib-uri";
	public static final String TAGLIB_LOCATION = "taglib-location";
	public static final String SECURITY_CONSTRAINT = "security-constraint";
	public static final String WEB_RESOURCE_COLLECTION = "web-resource-collection";
	public static final String WEB_RESOURCE_NAME = "web-resource-name";
	public static final String DESCRIPTION = "description";
	public static final String URL_PATTERN = "url-pattern";
	public static final String HTTP_METHOD = "http-method";
	public static final String AUTH_CONSTRAINT = "auth-constraint";
	public static final String ROLE_NAME = "role-name";
	public static final String USER_DATA_CONSTRAINT = "user-data-constraint";
	public static final String TRANSPORT_GUARANTEE = "transport-guarantee";
	public static final String LOGIN_CONFIG = "login-config";
	public static final String AUTH_METHOD = "auth-method";
	public static final String REALM_NAME = "realm-name";
	public static final String FORM_LOGIN_CONFIG = "form-login-config";
	public static final String FORM_LOGIN_PAGE = "form-login-page";
	public static final String FORM_ERROR_PAGE = "form-error-page";

	/**
	 * XMLConverter.loadXMLTree passes this code to XMLUtil.process, and getSystemID and
	 * getPublicID look up their identifiers with the same code, so the three methods must stay in
	 * step.
	 */
	public int getType() {
		return 1101;
	}

	public String getSystemID() {
		return WIOParameters.getSystemID(1101);
	}

	public String getPublicID() {
		return WIOParameters.getPublicID(1101);
	}

	/** A web-app tree with the common parts of the descriptor, in web.xml order. */
	public XMLTree constructXMLTree(Object object) {
		WebCommonDescriptor desc = (WebCommonDescriptor) object;
		XMLTree webTree = new XMLTree(WEB_APP);
		// The NO_SESSION_TIMEOUT sentinel marks an unset timeout; without this check every saved
		// file would gain a session-config holding the sentinel value.
		if (desc.getSessionTimeout() != WebCommonDescriptor.NO_SESSION_TIMEOUT) {
			XMLTree sessionTree = new XMLTree(SESSION_CONFIG);
			XMLUtil.constructSubtree(sessionTree, SESSION_TIMEOUT, String.valueOf(desc.getSessionTimeout()));
			webTree.addElement(sessionTree);
		}
		// A Hashtable's key enumeration has no fixed order, so the mime-mapping elements, like the
		// error pages and taglibs below, may come out in a different order from save to save.
		Hashtable mimes = desc.getMimeMappings();
		for (Enumeration e = keys(mimes); e.hasMoreElements();) {
			String extension = (String) e.nextElement();
			XMLTree mimeTree = new XMLTree(MIME_MAPPING);
			XMLUtil.constructSubtree(mimeTree, EXTENSION, extension);
			XMLUtil.constructSubtree(mimeTree, MIME_TYPE, (String) mimes.get(extension));
			webTree.addElement(mimeTree);
		}
		Vector welcomeFiles = desc.getWelcomeFileList();
		// A null list writes nothing, but an empty list still writes an empty welcome-file-list
		// element.
		if (welcomeFiles != null) {
			XMLTree welcomeTree = new XMLTree(WELCOME_FILE_LIST);
			XMLUtil.constructSubtrees(welcomeTree, WELCOME_FILE, welcomeFiles.toArray());
			webTree.addElement(welcomeTree);
		}
		Hashtable errorPages = desc.getErrorPages();
		for (Enumeration e = keys(errorPages); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			XMLTree errorTree = new XMLTree(ERROR_PAGE);
			// The key's text decides the child element: "404", or " 500 " after trimming, gives
			// error-code, while "java.lang.Exception" gives exception-type. The key is written
			// untrimmed.
			XMLUtil.constructSubtree(errorTree, isNumber(key) ? ERROR_CODE : EXCEPTION_TYPE, key);
			XMLUtil.constructSubtree(errorTree, LOCATION, (String) errorPages.get(key));
			webTree.addElement(errorTree);
		}
		Hashtable taglibs = desc.getTagLibs();
		for (Enumeration e = keys(taglibs); e.hasMoreElements();) {
			String uri = (String) e.nextElement();
			XMLTree taglibTree = new XMLTree(TAGLIB);
			XMLUtil.constructSubtree(taglibTree, TAGLIB_URI, uri);
			XMLUtil.constructSubtree(taglibTree, TAGLIB_LOCATION, (String) taglibs.get(uri));
			webTree.addElement(taglibTree);
		}
		// The order of these calls fixes the order of the sections in the written document, so a
		// new section must go in at the place web.xml expects it.
		constructSecurityConstraintTree(webTree, desc.getSecurityConstraints());
		constructLoginConfigTree(webTree, desc.getLoginConfig());
		CommonXMLConverter.constructSecurityRoleTree(webTree, desc.getSecurityRoles());
		CommonXMLConverter.constructEnvironTree(webTree, desc.getEnvironEntries());
		CommonXMLConverter.constructEJBReferenceTree(webTree, desc.getEJBRefs());
		CommonXMLConverter.constructEJBLocalReferenceTree(webTree, desc.getEJBLocalRefs());
		CommonXMLConverter.constructResourceRefTree(webTree, desc.getResourceRefs());
		CommonXMLConverter.constructResourceEnvironRefTree(webTree, desc.getResourceEnvRefs());
		return webTree;
	}

	/**
	 * Lets the loops above treat a missing table like an empty one instead of failing on null.
	 */
	private static Enumeration keys(Hashtable table) {
		return table == null ? new Vector().elements() : table.keys();
	}

	/**
	 * Only the int range counts as a number, so "99999999999" fails parseInt and its page is
	 * written as an exception-type.
	 */
	private static boolean isNumber(String key) {
		try {
			Integer.parseInt(key.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	void constructSecurityConstraintTree(XMLTree webTree, SecurityConstraint[] constraints) {
		// A null array writes no constraints. Each element is dereferenced without a check, so a
		// null entry inside the array would throw.
		for (int i = 0; constraints != null && i < constraints.length; i++) {
			SecurityConstraint constraint = constraints[i];
			XMLTree constraintTree = new XMLTree(SECURITY_CONSTRAINT);
			WEBResource[] resources = constraint.getWEBResourceCollection();
			// Each resource collection becomes its own web-resource-collection element, with one
			// url-pattern or http-method child per array entry.
			for (int j = 0; resources != null && j < resources.length; j++) {
				XMLTree resourceTree = new XMLTree(WEB_RESOURCE_COLLECTION);
				XMLUtil.constructSubtree(resourceTree, WEB_RESOURCE_NAME, resources[j].getResourceName());
				XMLUtil.constructSubtree(resourceTree, DESCRIPTION, resources[j].getDescription());
				XMLUtil.constructSubtrees(resourceTree, URL_PATTERN, resources[j].getURLPatterns());
				XMLUtil.constructSubtrees(resourceTree, HTTP_METHOD, resources[j].getHttpMethods());
				constraintTree.addElement(resourceTree);
			}
			AuthConstraint auth = constraint.getAuthConstraint();
			// The auth and user-data parts are optional; a null part leaves its element out of the
			// constraint.
			if (auth != null) {
				XMLTree authTree = new XMLTree(AUTH_CONSTRAINT);
				XMLUtil.constructSubtree(authTree, DESCRIPTION, auth.getDescription());
				XMLUtil.constructSubtrees(authTree, ROLE_NAME, auth.getRoleNames());
				constraintTree.addElement(authTree);
			}
			UserDataConstraint userData = constraint.getUserDataConstraint();
			if (userData != null) {
				XMLTree userDataTree = new XMLTree(USER_DATA_CONSTRAINT);
				XMLUtil.constructSubtree(userDataTree, DESCRIPTION, userData.getDescription());
				XMLUtil.constructSubtree(userDataTree, TRANSPORT_GUARANTEE, userData.getTransGuarantee());
				constraintTree.addElement(userDataTree);
			}
			webTree.addElement(constraintTree);
		}
	}

	void constructLoginConfigTree(XMLTree webTree, LoginConfig config) {
		// A descriptor without a login configuration writes no login-config element.
		if (config == null)
			return;
		XMLTree loginTree = new XMLTree(LOGIN_CONFIG);
		XMLUtil.constructSubtree(loginTree, AUTH_METHOD, config.getAuthMethod());
		XMLUtil.constructSubtree(loginTree, REALM_NAME, config.getRealmName());
		FormLoginConfig form = config.getFormLoginConfig();
		if (form != null) {
			XMLTree formTree = new XMLTree(FORM_LOGIN_CONFIG);
			XMLUtil.constructSubtree(formTree, FORM_LOGIN_PAGE, form.getLoginPage());
			XMLUtil.constructSubtree(formTree, FORM_ERROR_PAGE, form.getErrorPage());
			loginTree.addElement(formTree);
		}
		webTree.addElement(loginTree);
	}

	/** The common parts of a web-app tree; the parts the tree lacks stay unset. */
	public Object getUserObject(XMLTree xmlTree) throws XMLConverterException {
		WebCommonDescriptor desc = new WebCommonDescriptor();
		// Only the first session-config is read, and the timeout is passed on as text for the
		// descriptor to interpret.
		XMLTree sessionTree = xmlTree.getFirstElement(SESSION_CONFIG);
		if (sessionTree != null)
			desc.setSessionTimeout(XMLUtil.getSubtreeValue(sessionTree, SESSION_TIMEOUT));
		for (Enumeration e = xmlTree.elements(MIME_MAPPING); e.hasMoreElements();) {
			XMLTree mimeTree = (XMLTree) e.nextElement();
			desc.setMimeMappings(XMLUtil.getSubtreeValue(mimeTree, EXTENSION), XMLUtil.getSubtreeValue(mimeTree, MIME_TYPE));
		}
		XMLTree welcomeTree = xmlTree.getFirstElement(WELCOME_FILE_LIST);
		if (welcomeTree != null)
			desc.setWelcomeFileList(XMLUtil.getSubtreeValues(welcomeTree, WELCOME_FILE));
		for (Enumeration e = xmlTree.elements(ERROR_PAGE); e.hasMoreElements();) {
			XMLTree errorTree = (XMLTree) e.nextElement();
			// error-code is taken first and exception-type only when it is absent. When both are
			// missing, the page is added with a null key.
			String key = XMLUtil.getSubtreeValue(errorTree, ERROR_CODE);
			if (key == null)
				key = XMLUtil.getSubtreeValue(errorTree, EXCEPTION_TYPE);
			desc.addErrorPage(key, XMLUtil.getSubtreeValue(errorTree, LOCATION));
		}
		// Taglibs directly under web-app are read first, then any inside jsp-config, so both
		// places end up in one table.
		Vector taglibTrees = xmlTree.getElements(TAGLIB);
		XMLTree jspConfig = xmlTree.getFirstElement("jsp-config");
		if (jspConfig != null)
			taglibTrees.addAll(jspConfig.getElements(TAGLIB));
		for (int i = 0; i < taglibTrees.size(); i++) {
			XMLTree taglibTree = (XMLTree) taglibTrees.get(i);
			desc.addTaglib(XMLUtil.getSubtreeValue(taglibTree, TAGLIB_URI), XMLUtil.getSubtreeValue(taglibTree, TAGLIB_LOCATION));
		}
		Vector constraintTrees = xmlTree.getElements(SECURITY_CONSTRAINT);
		// Without any security-constraint element the setter is never called and the descriptor
		// keeps its default. The resource array inside each constraint, by contrast, is always
		// set.
		if (constraintTrees.size() > 0) {
			SecurityConstraint[] constraints = new SecurityConstraint[constraintTrees.size()];
			for (int i = 0; i < constraints.length; i++)
				constraints[i] = getSecurityConstraint((XMLTree) constraintTrees.get(i));
			desc.setSecurityConstraints(constraints);
		}
		XMLTree loginTree = xmlTree.getFirstElement(LOGIN_CONFIG);
		// The form-login part is set only when its element exists, so a config without it keeps
		// its default form configuration.
		if (loginTree != null) {
			LoginConfig config = new LoginConfig();
			config.setAuthMethod(XMLUtil.getSubtreeValue(loginTree, AUTH_METHOD));
			config.setRealmName(XMLUtil.getSubtreeValue(loginTree, REALM_NAME));
			XMLTree formTree = loginTree.getFirstElement(FORM_LOGIN_CONFIG);
			if (formTree != null)
				config.setFormLoginConfig(new FormLoginConfig(XMLUtil.getSubtreeValue(formTree, FORM_LOGIN_PAGE),
						XMLUtil.getSubtreeValue(formTree, FORM_ERROR_PAGE)));
			desc.setLoginConfig(config);
		}
		// These reference setters run whatever the tree holds, taking whatever CommonXMLConverter
		// returns for a missing section.
		desc.setSecurityRoles(CommonXMLConverter.getSecurityRoles(xmlTree));
		desc.setEnvironEntries(CommonXMLConverter.getEnvironEntries(xmlTree));
		desc.setEJBRefs(CommonXMLConverter.getEJBReferences(xmlTree));
		desc.setEJBLocalRefs(CommonXMLConverter.getEJBLocalReferences(xmlTree));
		desc.setResourceRefs(CommonXMLConverter.getResourceReferences(xmlTree));
		desc.setResourceEnvRefs(CommonXMLConverter.getResourceEnvironReferences(xmlTree));
		return desc;
	}

	/**
	 * Rebuilds one constraint from its element. The resource collection is always set, with a
	 * length-0 array when the element has none, while the auth and user-data parts are set only
	 * when their elements are present, mirroring the writer.
	 */
	SecurityConstraint getSecurityConstraint(XMLTree constraintTree) {
		SecurityConstraint constraint = new SecurityConstraint();
		Vector resourceTrees = constraintTree.getElements(WEB_RESOURCE_COLLECTION);
		WEBResource[] resources = new WEBResource[resourceTrees.size()];
		for (int i = 0; i < resources.length; i++) {
			XMLTree resourceTree = (XMLTree) resourceTrees.get(i);
			resources[i] = new WEBResource();
			resources[i].setResourceName(XMLUtil.getSubtreeValue(resourceTree, WEB_RESOURCE_NAME));
			resources[i].setDescription(XMLUtil.getSubtreeValue(resourceTree, DESCRIPTION));
			resources[i].setURLPatterns(XMLUtil.getSubtreeValues(resourceTree, URL_PATTERN));
			resources[i].setHttpMethods(XMLUtil.getSubtreeValues(resourceTree, HTTP_METHOD));
		}
		constraint.setWEBResourceCollection(resources);
		XMLTree authTree = constraintTree.getFirstElement(AUTH_CONSTRAINT);
		if (authTree != null) {
			AuthConstraint auth = new AuthConstraint();
			auth.setDescription(XMLUtil.getSubtreeValue(authTree, DESCRIPTION));
			auth.setRoleNames(XMLUtil.getSubtreeValues(authTree, ROLE_NAME));
			constraint.setAuthConstraint(auth);
		}
		XMLTree userDataTree = constraintTree.getFirstElement(USER_DATA_CONSTRAINT);
		if (userDataTree != null)
			constraint.setUserDataConstraint(new UserDataConstraint(XMLUtil.getSubtreeValue(userDataTree, DESCRIPTION),
					XMLUtil.getSubtreeValue(userDataTree, TRANSPORT_GUARANTEE)));
		return constraint;
	}
}
