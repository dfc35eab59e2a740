/*
 * Converts between a WebAppDescriptor object and an XMLTree of web-app elements, in both
 * directions. constructXMLTree writes the descriptor's fields as child elements through one
 * private helper per element group. It hands the shared settings to a WebCommonDescriptorConverter
 * and the icon and security-role-ref elements to CommonXMLConverter. getUserObject reads a tree
 * back into a new WebAppDescriptor through the get helpers, and attaches the common part only when
 * it carries some setting. Both directions use the same tag constants, so changing a constant
 * changes both what is written and what is read back.
 */
package jeus.tool.common.xml;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.servlet.deployment.descriptor.ContextParamDescriptor;
import jeus.servlet.deployment.descriptor.FilterDescriptor;
import jeus.servlet.deployment.descriptor.ListenerDescriptor;
import jeus.servlet.deployment.descriptor.ServletDescriptor;
import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.servlet.deployment.descriptor.WebCommonDescriptor;
import jeus.tool.manager.WIOParameters;

/**
 * getType, getSystemID and getPublicID all use the same code 1101, so the three must be changed
 * together.
 */
public class WebAppDescriptorConverter extends XMLConverter {

	//  TAGS
	public static final String WEB_APP = "web-app";
	public static final String DESCRIPTION = "description";
	public static final String DISPLAY_NAME = "display-name";
	public static final String DISTRIBUTABLE = "distributable";

	public static final String CONTEXT_PARAM = "context-param";
	public static final String PARAM_NAME = "param-name";
	public static final String PARAM_VALUE = "param-value";

	public static final String SERVLET = "servlet";
	public static final String SERVLET_NAME = "servlet-name";
	public static final String SERVLET_CLASS = "servlet-class";
	public static final String JSP_FILE = "jsp-file";
	public static final String INIT_PARAM = "init-param";
	public static final String LOAD_ON_STARTUP = "load-on-startup";

	public static final String SERVLET_MAPPING = "servlet-mapping";
	public static final String URL_PATTERN = "url-pattern";

	public static final String FILTER = "filter";
	public static final String FILTER_MAPPING = "filter-mapping";
	public static final String LISTENER = "listener";
	public static final String FILTER_NAME = "filter-name";
	public static final String FILTER_CLASS = "filter-class";
	public static final String LISTENER_CLASS = "listener-class";

	private static final String RUN_AS = "run-as";
	private static final String ROLE_NAME = "role-name";


	/**
	 * A single instance serves both directions: it builds the root tree in constructXMLTree and
	 * parses that same root in getUserObject.
	 */
	private WebCommonDescriptorConverter commonConverter = new WebCommonDescriptorConverter();

	/** return type */
	public int getType() {
		// The same code is passed to WIOParameters in the two ID getters below, which keeps the
		// type and the document IDs in step.
		return 1101;
	}

	public String getSystemID() {
		return WIOParameters.getSystemID(1101);
	}

	public String getPublicID() {
		return WIOParameters.getPublicID(1101);
	}

	/**
	 * The argument must be a WebAppDescriptor, or the cast fails with ClassCastException. When a
	 * common descriptor exists, the common converter's tree becomes the root and the elements
	 * below are appended after whatever it holds; otherwise a bare web-app root is made. Children
	 * are then appended in a fixed order: icon, display-name, description, distributable,
	 * context-param, filter, filter-mapping, listener, servlet, servlet-mapping.
	 */
	public XMLTree constructXMLTree(Object object) {

		XMLTree webTree = null;
		WebAppDescriptor webDescriptor = (WebAppDescriptor) object;
		WebCommonDescriptor commonDescriptor = webDescriptor.getWebCommonDescriptor();

		if (commonDescriptor != null) {
			webTree = commonConverter.constructXMLTree(commonDescriptor);
		} else {
			webTree = new XMLTree(WEB_APP);
		}

		CommonXMLConverter.constructIconTree(webTree, webDescriptor.getIconInfo());
		XMLUtil.constructSubtree(webTree, DISPLAY_NAME, webDescriptor.getDisplayName());
		XMLUtil.constructSubtree(webTree, DESCRIPTION, webDescriptor.getDescription());

		// distributable is an empty marker element written only when the flag is true, and
		// getUserObject sets the flag from its mere presence.
		if (webDescriptor.isDistributable()) {
			XMLTree distributable = new XMLTree(DISTRIBUTABLE);
			webTree.addElement(distributable);
		}

		constructContextParamTree(webTree, webDescriptor.getContextParams());
		constructFilterTree(webTree, webDescriptor.getFilterDescriptors());
		// true selects the table keyed by URL pattern and false the table keyed by servlet name,
		// which matches the flag that getUserObject passes to addFilterMapping.
		constructFilterMappingTree(webTree, webDescriptor.getFilterMappings(true), webDescriptor.getFilterMappings(false));
		constructListenerTree(webTree, webDescriptor.getListenerDescriptors());
		constructServletTree(webTree, webDescriptor.getServletDescriptors());
		constructServletMappingTree(webTree, webDescriptor.getServletMappings());

		return webTree;
	}

	/**
	 * Writes one context-param element per vector entry, in vector order; a null or empty vector
	 * writes nothing.
	 */
	private void constructContextParamTree(XMLTree xmlTree, Vector contextParams) {
		if (contextParams == null) {
			return;
		}

		int i;
		ContextParamDescriptor contextParam;
		XMLTree contextParamTree;

		for (i = 0; i < contextParams.size(); i++) {
			contextParam = (ContextParamDescriptor) contextParams.get(i);
			contextParamTree = new XMLTree(CONTEXT_PARAM);
			XMLUtil.constructSubtree(contextParamTree, PARAM_NAME, contextParam.getParamName());
			XMLUtil.constructSubtree(contextParamTree, PARAM_VALUE, contextParam.getParamValue());
			XMLUtil.constructSubtree(contextParamTree, DESCRIPTION, contextParam.getDescription());
			xmlTree.addElement(contextParamTree);
		}
	}

	/**
	 * Writes one listener element per list entry, in list order; a null list writes nothing.
	 */
	private void constructListenerTree(XMLTree xmlTree, ArrayList listenerList) {
		if (listenerList == null) {
			return;
		}

		int i;
		ListenerDescriptor listenerDesc;
		XMLTree listenerTree;
		String listenerClass;
		for (i = 0; i < listenerList.size(); i++) {
			listenerDesc = (ListenerDescriptor) listenerList.get(i);
			listenerTree = new XMLTree(LISTENER);

			listenerClass = listenerDesc.getListenerClass();
			// A listener with no class still produces an empty listener element, so the number of
			// listeners survives; reading it back gives a ListenerDescriptor with no class set.
			if (listenerClass != null) {
				XMLUtil.constructSubtree(listenerTree, LISTENER_CLASS, listenerClass);
			}

			xmlTree.addElement(listenerTree);
		}
	}

	/**
	 * Only the table's values are used, and Hashtable enumeration order is unspecified, so filters
	 * come out in no fixed order. This does not matter on the way back, because getUserObject
	 * finds them by tag name.
	 */
	private void constructFilterTree(XMLTree xmlTree, Hashtable filterTable) {
		if (filterTable == null) {
			return;
		}

		Enumeration e;
		FilterDescriptor filterDescriptor;
		XMLTree filterTree;

		e = filterTable.elements();

		while (e.hasMoreElements()) {
			filterDescriptor = (FilterDescriptor) e.nextElement();
			filterTree = new XMLTree(FILTER);

			CommonXMLConverter.constructIconTree(filterTree, filterDescriptor.getIconInfo());
			XMLUtil.constructSubtree(filterTree, FILTER_NAME, filterDescriptor.getFilterName());
			XMLUtil.constructSubtree(filterTree, DISPLAY_NAME, filterDescriptor.getDisplayName());
			XMLUtil.constructSubtree(filterTree, DESCRIPTION, filterDescriptor.getDescription());
			XMLUtil.constructSubtree(filterTree, FILTER_CLASS, filterDescriptor.getFilterClass());
			constructInitParamTree(filterTree,
			                       filterDescriptor.getInitParamValues(),
			                       filterDescriptor.getInitParamDescs());
			xmlTree.addElement(filterTree);
		}
	}

	private void constructServletMappingTree(XMLTree xmlTree, Hashtable servletMappingTable) {
		if (servletMappingTable == null) {
			return;
		}

		Enumeration e;
		XMLTree servletMappingTree;
		String servletName;
		Vector urlPatterns;
		int i;

		// Keys are servlet names, each mapped to a Vector of URL patterns, and each pattern gets
		// its own servlet-mapping element. For example, "s" -> ["/a", "/b"] writes two elements
		// that both name s.
		e = servletMappingTable.keys();
		while (e.hasMoreElements()) {
			servletName = (String) e.nextElement();
			urlPatterns = (Vector) servletMappingTable.get(servletName);

			for (i = 0; i < urlPatterns.size(); i++) {
				servletMappingTree = new XMLTree(SERVLET_MAPPING);
				XMLUtil.constructSubtree(servletMappingTree, SERVLET_NAME, servletName);
				XMLUtil.constructSubtree(servletMappingTree, URL_PATTERN, (String) urlPatterns.get(i));
				xmlTree.addElement(servletMappingTree);
			}
		}
	}

	private void constructFilterMappingTree(XMLTree xmlTree,
	                                        Hashtable urlFilterMapTable,
	                                        Hashtable servletFilterMapTable) {
		int i;
		Enumeration e;
		String urlPattern, svrPattern;
		Vector filterNames;
		XMLTree filterMappingTree;

		if (urlFilterMapTable != null) {

			e = urlFilterMapTable.keys();

			while (e.hasMoreElements()) {
				urlPattern = (String) e.nextElement();
				filterNames = (Vector) urlFilterMapTable.get(urlPattern);

				for (i = 0; i < filterNames.size(); i++) {
					filterMappingTree = new XMLTree(FILTER_MAPPING);
					XMLUtil.constructSubtree(filterMappingTree, FILTER_NAME, (String) filterNames.get(i));
					XMLUtil.constructSubtree(filterMappingTree, URL_PATTERN, urlPattern);
					xmlTree.addElement(filterMappingTree);
				}
			}
		}

		if (servletFilterMapTable != null) {

			e = servletFilterMapTable.keys();

			while (e.hasMoreElements()) {
				svrPattern = (String) e.nextElement();
				filterNames = (Vector) servletFilterMapTable.get(svrPattern);

				for (i = 0; i < filterNames.size(); i++) {
					filterMappingTree = new XMLTree(FILTER_MAPPING);
					XMLUtil.constructSubtree(filterMappingTree, FILTER_NAME, (String) filterNames.get(i));
					// The key here is a servlet name, so it goes under servlet-name instead of
					// url-pattern, and getUserObject relies on that to tell the two kinds apart.
					XMLUtil.constructSubtree(filterMappingTree, SERVLET_NAME, svrPattern);
					xmlTree.addElement(filterMappingTree);
				}
			}
		}
	}

	/**
	 * Like constructFilterTree, this loops over the table's values only, in unspecified order.
	 * Each servlet element is filled in this order: icon, servlet-name, display-name, description,
	 * servlet-class, jsp-file, init-params, load-on-startup, then the optional run-as and the
	 * security-role-refs.
	 */
	private void constructServletTree(XMLTree xmlTree, Hashtable servletTable) {
		if (servletTable == null) {
			return;
		}

		Enumeration e;
		ServletDescriptor servletDescriptor;
		XMLTree servletTree, runAsTree;

		e = servletTable.elements();

		while (e.hasMoreElements()) {
			servletDescriptor = (ServletDescriptor) e.nextElement();
			servletTree = new XMLTree(SERVLET);

			CommonXMLConverter.constructIconTree(servletTree, servletDescriptor.getIconInfo());
			XMLUtil.constructSubtree(servletTree, SERVLET_NAME, servletDescriptor.getServletName());
			XMLUtil.constructSubtree(servletTree, DISPLAY_NAME, servletDescriptor.getDisplayName());
			XMLUtil.constructSubtree(servletTree, DESCRIPTION, servletDescriptor.getDescription());
			XMLUtil.constructSubtree(servletTree, SERVLET_CLASS, servletDescriptor.getServletClass());
			XMLUtil.constructSubtree(servletTree, JSP_FILE, servletDescriptor.getJSPFile());
			constructInitParamTree(servletTree,
			                       servletDescriptor.getInitParamValues(),
			                       servletDescriptor.getInitParamDescs());
			// load-on-startup is always written, as the text of whatever getLoadOnStartUp returns.
			XMLUtil.constructSubtree(servletTree,
			                         LOAD_ON_STARTUP,
			                         String.valueOf(servletDescriptor.getLoadOnStartUp()));

			// run-as is filled first and attached only if at least one child went in, so a servlet
			// with neither a run-as description nor a role name gets no empty run-as element.
			runAsTree = new XMLTree(RUN_AS);
			XMLUtil.constructStrictSubtree(runAsTree, DESCRIPTION, servletDescriptor.getRunAsDes());
			XMLUtil.constructSubtree(runAsTree, ROLE_NAME, servletDescriptor.getRoleName());

			if (runAsTree.getElementCount() > 0) {
				servletTree.addElement(runAsTree);
			}

			CommonXMLConverter.constructSecurityRoleRefTree(servletTree, servletDescriptor.getSecurityRoleRefs());
			xmlTree.addElement(servletTree);
		}
	}

	/**
	 * The keys of the value table drive the loop, and each parameter's description is looked up
	 * under the same name in the description table. A null value table writes nothing.
	 */
	private void constructInitParamTree(XMLTree xmlTree,
	                                    Hashtable valueTable,
	                                    Hashtable descriptionTable) {
		if (valueTable == null) {
			return;
		}

		Enumeration e;
		XMLTree initParamTree;
		String paramName, paramValue, description;

		e = valueTable.keys();
		while (e.hasMoreElements()) {
			initParamTree = new XMLTree(INIT_PARAM);
			paramName = (String) e.nextElement();
			paramValue = (String) valueTable.get(paramName);
			description = (String) descriptionTable.get(paramName);

			XMLUtil.constructSubtree(initParamTree, PARAM_NAME, paramName);
			XMLUtil.constructSubtree(initParamTree, PARAM_VALUE, paramValue);
			XMLUtil.constructSubtree(initParamTree, DESCRIPTION, description);

			xmlTree.addElement(initParamTree);
		}
	}

	/**
	 * Returns null instead of throwing when the root is not web-app. The display-name text sets
	 * both the display name and the servlet context name.
	 */
	public Object getUserObject(XMLTree xmlTree) throws XMLConverterException {
		if (!xmlTree.getName().equals(WEB_APP)) {
			return null;
		}

		WebAppDescriptor webDescriptor = new WebAppDescriptor();
		webDescriptor.setDescription(XMLUtil.getSubtreeValue(xmlTree, DESCRIPTION));
		webDescriptor.setDisplayName(XMLUtil.getSubtreeValue(xmlTree, DISPLAY_NAME));
		webDescriptor.setServletContextName(XMLUtil.getSubtreeValue(xmlTree, DISPLAY_NAME));

		if (xmlTree.getFirstElement(DISTRIBUTABLE) != null) {
			webDescriptor.setDistributable(true);
		}

		webDescriptor.setIconInfo(CommonXMLConverter.getIconInfo(xmlTree));
		webDescriptor.setContextParams(getContextParams(xmlTree));
		webDescriptor.setServletDescriptors(getServletDescriptors(xmlTree));
		webDescriptor.setFilterDescriptors(getFilterDescriptors(xmlTree));

		XMLTree filterMappingTree;
		String filterName, urlName, servletName;
		Vector filterMappingTrees = xmlTree.getElements(FILTER_MAPPING);

		// A mapping that has a url-pattern is stored as URL-keyed, and servlet-name is used only
		// when url-pattern is absent, so an element that carries both keeps only the URL form.
		for (int k = 0; k < filterMappingTrees.size(); k++) {
			filterMappingTree = (XMLTree) filterMappingTrees.get(k);
			filterName = XMLUtil.getSubtreeValue(filterMappingTree, FILTER_NAME);
			urlName = XMLUtil.getSubtreeValue(filterMappingTree, URL_PATTERN);
			servletName = XMLUtil.getSubtreeValue(filterMappingTree, SERVLET_NAME);

			if (urlName != null) {
				webDescriptor.addFilterMapping(filterName, urlName, true);
			} else {
				webDescriptor.addFilterMapping(filterName, servletName, false);
			}
		}

		XMLTree listenerTree;
		ListenerDescriptor listenerDesc;
		String listenerClass;
		Vector listenerTrees = xmlTree.getElements(LISTENER);

		// Each listener element becomes one descriptor, in document order, whether or not it names
		// a class.
		for (int i = 0; i < listenerTrees.size(); i++) {
			listenerTree = (XMLTree) listenerTrees.get(i);
			if (listenerTree != null) {
				listenerDesc = new ListenerDescriptor();
				listenerClass = XMLUtil.getSubtreeValue(listenerTree, LISTENER_CLASS);

				if (listenerClass != null) {
					listenerDesc.setListenerClass(listenerClass);
				}
				webDescriptor.addListenerDescriptor(listenerDesc);
			}
		}

		XMLTree servletMappingTree;
		String servletName2, urlPattern;
		Vector servletMappingTrees = xmlTree.getElements(SERVLET_MAPPING);

		// Each servlet-mapping element is passed to addServletMapping as one name and pattern
		// pair, in document order.
		for (int i = 0; i < servletMappingTrees.size(); i++) {
			servletMappingTree = (XMLTree) servletMappingTrees.get(i);
			servletName2 = XMLUtil.getSubtreeValue(servletMappingTree, SERVLET_NAME);
			urlPattern = XMLUtil.getSubtreeValue(servletMappingTree, URL_PATTERN);
			webDescriptor.addServletMapping(servletName2, urlPattern);
		}

		// The common converter parses the same root. Its result is attached only if at least one
		// listed field is set, with Integer.MIN_VALUE counting as no session timeout. A tree
		// without any common settings therefore leaves the common descriptor unset, and
		// constructXMLTree would then start from a bare web-app root.
		WebCommonDescriptor commonDescriptor =
				(WebCommonDescriptor) commonConverter.getUserObject(xmlTree);
		if ((commonDescriptor.getSessionTimeout() != Integer.MIN_VALUE) ||
		    (commonDescriptor.getMimeMappings() != null) ||
		    (commonDescriptor.getWelcomeFileList() != null) ||
		    (commonDescriptor.getErrorPages() != null) ||
		    (commonDescriptor.getTagLibs() != null) ||
		    (commonDescriptor.getEJBRefs() != null) ||
		    (commonDescriptor.getResourceRefs() != null) ||
		    (commonDescriptor.getEnvironEntries() != null) ||
		    (commonDescriptor.getLoginConfig() != null) ||
		    (commonDescriptor.getSecurityConstraints() != null) ||
		    (commonDescriptor.getSecurityRoles() != null)) {
			webDescriptor.setWebCommonDescriptor(commonDescriptor);
		}

		return webDescriptor;
	}

	/**
	 * The array length equals the number of context-param elements, so a tree without any gives an
	 * empty array rather than null, and the entries follow the order getElements returns.
	 */
	private ContextParamDescriptor[] getContextParams(XMLTree xmlTree) {
		int i, size;
		XMLTree contextParamTree;
		ContextParamDescriptor contextParam;
		Vector contextParamTrees = xmlTree.getElements(CONTEXT_PARAM);
		size = contextParamTrees.size();
		ContextParamDescriptor[] contextParams = new ContextParamDescriptor[size];

		for (i = 0; i < size; i++) {
			contextParamTree = (XMLTree) contextParamTrees.get(i);
			contextParam = new ContextParamDescriptor();
			contextParam.setDescription(XMLUtil.getSubtreeValue(contextParamTree, DESCRIPTION));
			contextParam.setParamName(XMLUtil.getSubtreeValue(contextParamTree, PARAM_NAME));
			contextParam.setParamValue(XMLUtil.getSubtreeValue(contextParamTree, PARAM_VALUE));
			contextParams[i] = contextParam;
		}

		return contextParams;
	}

	/**
	 * Builds one descriptor per filter element in the order getElements returns, adding each
	 * init-param's name, value and description together through addInitParam.
	 */
	private FilterDescriptor[] getFilterDescriptors(XMLTree xmlTree)
			throws XMLConverterException {
		int i, j, size;
		XMLTree filterTree, initParamTree;
		FilterDescriptor filterDescriptor;
		String paramName, paramValue, description;
		Vector filterTrees = xmlTree.getElements(FILTER);
		size = filterTrees.size();
		FilterDescriptor[] filterDescriptors = new FilterDescriptor[size];

		for (i = 0; i < size; i++) {
			filterTree = (XMLTree) filterTrees.get(i);
			filterDescriptor = new FilterDescriptor();
			filterDescriptor.setDescription(XMLUtil.getSubtreeValue(filterTree, DESCRIPTION));
			filterDescriptor.setDisplayName(XMLUtil.getSubtreeValue(filterTree, DISPLAY_NAME));
			filterDescriptor.setIconInfo(CommonXMLConverter.getIconInfo(filterTree));
			filterDescriptor.setFilterName(XMLUtil.getSubtreeValue(filterTree, FILTER_NAME));
			filterDescriptor.setFilterClass(XMLUtil.getSubtreeValue(filterTree, FILTER_CLASS));

			Vector initParamTrees = filterTree.getElements(INIT_PARAM);

			for (j = 0; j < initParamTrees.size(); j++) {
				initParamTree = (XMLTree) initParamTrees.get(j);
				paramName = XMLUtil.getSubtreeValue(initParamTree, PARAM_NAME);
				paramValue = XMLUtil.getSubtreeValue(initParamTree, PARAM_VALUE);
				description = XMLUtil.getSubtreeValue(initParamTree, DESCRIPTION);
				filterDescriptor.addInitParam(paramName, paramValue, description);
			}

			filterDescriptors[i] = filterDescriptor;
		}

		return filterDescriptors;
	}

	/**
	 * Builds one descriptor per servlet element, in the same way as getFilterDescriptors, plus
	 * load-on-startup, run-as and security-role-refs.
	 */
	private ServletDescriptor[] getServletDescriptors(XMLTree xmlTree)
			throws XMLConverterException {
		int i, j, size;
		XMLTree servletTree, initParamTree, runAsTree;
		ServletDescriptor servletDescriptor;
		String paramName, paramValue, description;
		Vector servletTrees = xmlTree.getElements(SERVLET);
		size = servletTrees.size();
		ServletDescriptor[] servletDescriptors = new ServletDescriptor[size];

		for (i = 0; i < size; i++) {
			servletTree = (XMLTree) servletTrees.get(i);
			servletDescriptor = new ServletDescriptor();
			servletDescriptor.setDescription(XMLUtil.getSubtreeValue(servletTree, DESCRIPTION));
			servletDescriptor.setDisplayName(XMLUtil.getSubtreeValue(servletTree, DISPLAY_NAME));
			servletDescriptor.setIconInfo(CommonXMLConverter.getIconInfo(servletTree));
			servletDescriptor.setServletName(XMLUtil.getSubtreeValue(servletTree, SERVLET_NAME));
			servletDescriptor.setServletClass(XMLUtil.getSubtreeValue(servletTree, SERVLET_CLASS));
			servletDescriptor.setJSPFile(XMLUtil.getSubtreeValue(servletTree, JSP_FILE));

			Vector initParamTrees = servletTree.getElements(INIT_PARAM);

			for (j = 0; j < initParamTrees.size(); j++) {
				initParamTree = (XMLTree) initParamTrees.get(j);
				paramName = XMLUtil.getSubtreeValue(initParamTree, PARAM_NAME);
				paramValue = XMLUtil.getSubtreeValue(initParamTree, PARAM_VALUE);
				description = XMLUtil.getSubtreeValue(initParamTree, DESCRIPTION);
				servletDescriptor.addInitParam(paramName, paramValue, description);
			}

			// The load-on-startup text goes to setLoadOnStartUp as read, without being parsed
			// here.
			servletDescriptor.setLoadOnStartUp(XMLUtil.getSubtreeValue(servletTree, LOAD_ON_STARTUP));

			// Only the first run-as element is read. Without one, the role name and run-as
			// description stay unset, which matches the writer leaving out an empty run-as.
			runAsTree = servletTree.getFirstElement(RUN_AS);

			if (runAsTree != null) {
				servletDescriptor.setRoleName(XMLUtil.getSubtreeValue(runAsTree, ROLE_NAME));
				servletDescriptor.setRunAsDes(XMLUtil.getSubtreeValue(runAsTree, DESCRIPTION));
			}

			servletDescriptor.setSecurityRoleRefs(CommonXMLConverter.getSecurityRoleReferences(
					servletTree));

			servletDescriptors[i] = servletDescriptor;
		}

		return servletDescriptors;
	}
}
