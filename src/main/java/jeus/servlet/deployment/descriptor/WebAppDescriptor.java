/*
 * Holds one web application's deployment settings: context parameters, servlets and their URL
 * mappings, filter definitions and mappings, and listeners. Session, MIME, welcome file, error
 * page, taglib, security and reference settings are passed through to a WebCommonDescriptor. Add
 * methods create their collection on first use, and getters return the live collection, or null
 * when nothing was added. setWebApp stores the bound XML root, copies its display name into the
 * servlet context name and then validates it, so servlet mappings must already be added for the
 * URL pattern check to see them. merge brings in another descriptor's servlets and mappings
 * without replacing names already present.
 */
package jeus.servlet.deployment.descriptor;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import jeus.descriptor.tool.Descriptor;
import jeus.descriptor.tool.EJBReference;
import jeus.descriptor.tool.EnvironEntry;
import jeus.descriptor.tool.LoginConfig;
import jeus.descriptor.tool.ResourceEnvironReference;
import jeus.descriptor.tool.ResourceReference;
import jeus.descriptor.tool.SecurityConstraint;
import jeus.descriptor.tool.SecurityRole;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.filter2.FilterDef;
import jeus.servlet.filter2.FilterMap;
import jeus.servlet.filter2.util.URLPattern;
import jeus.util.message.JeusMessage_WebContainer2;
import jeus.xml.binding.BindingHelper;
import jeus.xml.binding.j2ee.DescriptionGroupDisplayName;
import jeus.xml.binding.j2ee.WebApp;
import jeus.xml.binding.j2ee.DispatcherType;

/**
 * isWebApp_2_3 is transient, so a deserialized descriptor reports false until setWebApp_2_3 is
 * called again.
 */
public class WebAppDescriptor extends Descriptor implements Serializable {
	/**
	 * Stays null until setServletContextName or setWebApp supplies a display name.
	 */
	private String servletContextName = null;
	private Vector contextParams = null;
	/**
	 * Maps servlet name to ServletDescriptor.
	 */
	private Hashtable servlets = null;
	/**
	 * Maps servlet name to a Vector of URL pattern strings, kept in the order they were added.
	 */
	private Hashtable servletMappings = null;

	/**
	 * Maps filter name to FilterDef; null, not empty, after clearFilterDefs.
	 */
	private HashMap filterDefs = null;
	/**
	 * FilterMap entries in call order, which is the order the filter mappings are kept in.
	 */
	private ArrayList filterMaps = null;

	private ArrayList listeners = null;

	private WebCommonDescriptor webCommonDesc;
	/**
	 * Only affects addFilterMapping, where it allows URL patterns without a leading slash.
	 */
	private transient boolean isWebApp_2_3;
	private WebApp webApp;

	/**
	 * The common descriptor is created here so the delegating setters and getters work at once;
	 * every other collection stays null until its first add.
	 */
	public WebAppDescriptor() {
		webCommonDesc = new WebCommonDescriptor();
		isWebApp_2_3 = false;
	}

	/** 
	 *  copy constructor protected level.
	 *
	 *  @param desc copy source descriptor
	 */
	protected WebAppDescriptor(WebAppDescriptor desc) {
		// Copies references, not contents, so both descriptors share the same collections and
		// WebCommonDescriptor: a servlet added to one shows in the other, and destroy on either
		// empties collections the other still holds.
		servletContextName = desc.servletContextName;
		contextParams = desc.contextParams;
		servlets = desc.servlets;
		servletMappings = desc.servletMappings;

		filterDefs = desc.filterDefs;
		filterMaps = desc.filterMaps;
		filterDescriptors = desc.filterDescriptors;

		listeners = desc.listeners;

		webCommonDesc = desc.webCommonDesc;

		isWebApp_2_3 = desc.isWebApp_2_3;
		distributable = desc.distributable;
		webApp = desc.webApp;
	}

	public void setServletContextName(String name) {
		servletContextName = name;
	}

	public void setContextParams(ContextParamDescriptor[] paramContextParams) {
		// Appends to any parameters already present rather than replacing them; a null array
		// throws NullPointerException at the length check.
		if (contextParams == null)
			contextParams = new Vector();

		for (int i = 0; i < paramContextParams.length; i++) {
			contextParams.addElement(paramContextParams[i]);
		}
	}

	public void addContextParam(String name, String value, String desc) {
		// A parameter with a null name or value is dropped silently; a null description is kept.
		if (name == null || value == null)
			return;

		if (contextParams == null)
			contextParams = new Vector();

		ContextParamDescriptor contextParam = new ContextParamDescriptor(name, value, desc);

		contextParams.addElement(contextParam);
	}

	public void setServletDescriptor(ServletDescriptor paramServlet) {
		if (servlets == null)
			servlets = new Hashtable();

		// Keyed by the descriptor's own servlet name, so a later descriptor with the same name
		// replaces the earlier one.
		servlets.put(paramServlet.getServletName(), paramServlet);
	}
	
	public void setServletDescriptors(ServletDescriptor[] paramServlets) {
		if (servlets == null)
			servlets = new Hashtable();

		for (int i = 0; i < paramServlets.length; i++) {
			String servletName = paramServlets[i].getServletName();
			servlets.put(servletName, paramServlets[i]);
		}
	}

	public void setServletDescriptors(Hashtable paramServlets) {
		// Adopts the caller's table itself, so later adds go into that table and the previous
		// contents are dropped.
		this.servlets = paramServlets;
	}

	public void addFilterDefs(FilterDef[] filterDefs) {
		if (this.filterDefs == null) {
			this.filterDefs = new HashMap();
		}

		for (int i = 0; i < filterDefs.length; i++) {
			String filterName = filterDefs[i].getFilterName();
			// When two definitions share a name, the one later in the array wins.
			this.filterDefs.put(filterName, filterDefs[i]);
		}
	}

	public void addFilterDef(String name, FilterDef filterDef) {
		if (filterDefs == null)
			filterDefs = new HashMap();
		filterDefs.put(name, filterDef);
	}

	public void removeFilterDef(String name) {
		if (filterDefs == null || filterDefs.isEmpty()) {
			return;
		}
		filterDefs.remove(name);
	}

	public void clearFilterDefs() {
		if (filterDefs == null)
			return;
		// The map is emptied before being dropped, so a map handed out earlier by getFilterDefs
		// also becomes empty, and getFilterDefs then returns null.
		filterDefs.clear();
		filterDefs = null;
	}

	public HashMap getFilterDefs() {
		return filterDefs;
	}

	public void addFilterMapping(String filterName, String mappingName, boolean isUrl, List dispatchers) {

		// Mappings with a null filter or target name are ignored without an error.
		if (filterName == null || mappingName == null)
			return;

		FilterMap filterMap = new FilterMap();
		filterMap.setFilterName(filterName);
		if (isUrl) {
			if (isWebApp_2_3 && !mappingName.startsWith("/") && !mappingName.startsWith("*.")) {
				// also allow url patterns without '/' prefix.
				mappingName = "/" + mappingName;
			}

			// Throwing here, before the FilterMap is stored, leaves filterMaps unchanged.
			if (!URLPattern.isValid(mappingName))
				throw new IllegalArgumentException("Invalid URL Pattern: [" + mappingName + "]");

			filterMap.setURLPattern(mappingName);
		} else
			filterMap.setServletName(mappingName);

		// A null list sets no dispatcher on the FilterMap.
		if (dispatchers != null) {
			// iterates and add dispatcher to filter mapping
			Iterator iter = dispatchers.iterator();
			while (iter.hasNext()) {
				// Each dispatcher element must be a DispatcherType, or this throws
				// ClassCastException.
				DispatcherType dispatchType = (DispatcherType) iter.next();
				
				// Dispatchers are handed to the FilterMap in list order.
				filterMap.setDispatcher(dispatchType.getValue());
			}
		}

		if (filterMaps == null)
			filterMaps = new ArrayList();
			
		filterMaps.add(filterMap);
	}

	public ArrayList getFilterMappings() {
		return filterMaps;
	}

	/** Maps a filter to a URL pattern (isUrl) or to a servlet name, for every dispatcher. */
	public void addFilterMapping(String filterName, String mappingName, boolean isUrl) {
		addFilterMapping(filterName, mappingName, isUrl, null);
	}

	/**
	 * The filter mappings as the configuration tools show them: URL pattern (isUrl) or servlet
	 * name -> Vector of filter names; null when there is none of that kind.
	 */
	public Hashtable getFilterMappings(boolean isUrl) {
		if (filterMaps == null)
			return null;
		// Example: mappings (f1, "/a"), (f2, "/a") and (f3, servlet S) give {"/a": [f1, f2]} for
		// isUrl true and {"S": [f3]} for false, because a mapping whose key of the asked kind is
		// null is skipped.
		Hashtable table = new Hashtable();
		for (Iterator iter = filterMaps.iterator(); iter.hasNext();) {
			FilterMap filterMap = (FilterMap) iter.next();
			String key = isUrl ? filterMap.getURLPattern() : filterMap.getServletName();
			if (key == null)
				continue;
			Vector names = (Vector) table.get(key);
			if (names == null)
				table.put(key, names = new Vector());
			names.add(filterMap.getFilterName());
		}
		// Callers get null, not an empty table, when no mapping of the asked kind exists.
		return table.isEmpty() ? null : table;
	}

	/**
	 * Stored and returned only.
	 */
	private boolean distributable = false;

	/** The filter descriptors the tools set, kept with the init-param descriptions. */
	private Hashtable filterDescriptors = null;

	public boolean isDistributable() {
		return distributable;
	}

	public void setDistributable(boolean distributable) {
		this.distributable = distributable;
	}

	/** Sets the filters (also as filter definitions of the web module); null clears them. */
	public void setFilterDescriptors(FilterDescriptor[] descs) {
		// All existing filter definitions are discarded first, including ones added through
		// addFilterDef, so the array fully replaces them.
		clearFilterDefs();
		filterDescriptors = null;
		// A null array leaves both the descriptors and the definitions cleared.
		if (descs == null)
			return;
		filterDescriptors = new Hashtable();
		for (int i = 0; i < descs.length; i++) {
			FilterDescriptor desc = descs[i];
			filterDescriptors.put(desc.getFilterName(), desc);
			FilterDef def = new FilterDef();
			def.setFilterName(desc.getFilterName());
			def.setFilterClass(desc.getFilterClass());
			// Init parameter keys and values are cast to String, so a value of any other type
			// throws ClassCastException.
			if (desc.getInitParamValues() != null) {
				for (Iterator it = desc.getInitParamValues().entrySet().iterator(); it.hasNext();) {
					java.util.Map.Entry e = (java.util.Map.Entry) it.next();
					def.addInitParameter((String) e.getKey(), (String) e.getValue());
				}
			}
			// Each descriptor is mirrored as a FilterDef, so getFilterDefs reflects what was set
			// here.
			addFilterDef(desc.getFilterName(), def);
		}
	}

	/** Filter name -> FilterDescriptor, built from the filter definitions when none was set; or null. */
	public Hashtable getFilterDescriptors() {
		// A stored table is returned as is; with neither a stored table nor definitions the result
		// is null.
		if (filterDescriptors != null || filterDefs == null)
			return filterDescriptors;
		// A new table is built on every call and never stored, so changes to it are not kept.
		Hashtable table = new Hashtable();
		for (Iterator iter = filterDefs.values().iterator(); iter.hasNext();) {
			FilterDef def = (FilterDef) iter.next();
			FilterDescriptor desc = new FilterDescriptor(def.getFilterName());
			desc.setFilterClass(def.getFilterClass());
			for (Iterator it = def.getParameterMap().entrySet().iterator(); it.hasNext();) {
				java.util.Map.Entry e = (java.util.Map.Entry) it.next();
				// A FilterDef has no init-param descriptions, so each is rebuilt with a null one.
				desc.addInitParam((String) e.getKey(), (String) e.getValue(), null);
			}
			table.put(desc.getFilterName(), desc);
		}
		return table;
	}

	/**
	 * Empties the list before dropping it, so a list handed out earlier by getFilterMappings also
	 * becomes empty.
	 */
	public void clearFilterMapings() {
		if (filterMaps == null)
			return;
		filterMaps.clear();
		filterMaps = null;
	}

	/**
	 * Leaves filterDescriptors, the common descriptor, webApp and the context name as they are.
	 */
	public void destroy() {
		clearFilterDefs();
		clearFilterMapings();

		if (contextParams != null) {
			contextParams.clear();
			contextParams = null;
		}

		if (servlets != null) {
			servlets.clear();
			servlets = null;
		}

		if (servletMappings != null) {
			servletMappings.clear();
			servletMappings = null;
		}

		if (listeners != null) {
			listeners.clear();
			listeners = null;
		}

	}

	/**
	 * Unlike setServletDescriptor, the key is the caller's name, which may differ from the
	 * descriptor's own.
	 */
	public void addServletDescriptor(String servletName, ServletDescriptor desc) {
		if (servlets == null)
			servlets = new Hashtable();

		servlets.put(servletName, desc);
	}

	public void addServletMapping(String servletName, String urlPattern) {
		if (servletMappings == null)
			servletMappings = new Hashtable();

		// Example: " foo " is trimmed to "foo" and stored as "/foo"; "*.do" and "/bar" stay as
		// they are. A null pattern throws NullPointerException here.
		urlPattern = urlPattern.trim();
		// This prefixing happens for every descriptor version, and the pattern is not checked with
		// URLPattern.
		if (!urlPattern.startsWith("*.") && !urlPattern.startsWith("/")) {
			urlPattern = "/" + urlPattern;
		}

		Vector urlPatterns = (Vector) servletMappings.get(servletName);
		if (urlPatterns == null) {
			urlPatterns = new Vector();
			servletMappings.put(servletName, urlPatterns);
		}
		// Duplicate patterns for the same servlet are stored again, not merged.
		urlPatterns.addElement(urlPattern);
	}

	public void addListenerDescriptor(ListenerDescriptor desc) {
		if (listeners == null)
			listeners = new ArrayList();

		// Listeners keep their order of addition.
		listeners.add(desc);
	}

	/**
	 * A null descriptor turns the delegating setters below into no-ops and makes the delegating
	 * getters return null, or -1 for the session timeout.
	 */
	public void setWebCommonDescriptor(WebCommonDescriptor desc) {
		webCommonDesc = desc;
	}

	public void setSessionTimeout(String timeout) {
		if (webCommonDesc != null)
			webCommonDesc.setSessionTimeout(timeout);
	}

	public void setMimeMappings(String extension, String mimeType) {
		if (webCommonDesc != null)
			webCommonDesc.setMimeMappings(extension, mimeType);
	}

	public void setWelcomeFileList(String[] paramFileList) {
		if (webCommonDesc != null)
			webCommonDesc.setWelcomeFileList(paramFileList);
	}
	
	public void addWelcomeFileList(String welcomeFile) {
		if (webCommonDesc != null)
			webCommonDesc.addWelcomeFileList(welcomeFile);
	}

	public void addErrorPage(String key, String errorPage) {
		if (webCommonDesc != null)
			webCommonDesc.addErrorPage(key, errorPage);
	}

	public void addTaglib(String uri, String location) {
		if (webCommonDesc != null) {
			webCommonDesc.addTaglib(uri, location);
		}
	}
	
	public void setSecurityConstraints(SecurityConstraint[] paramConstraints) {
		if (webCommonDesc != null)
			webCommonDesc.setSecurityConstraints(paramConstraints);
	}

	public void setLoginConfig(LoginConfig paramLoginConfig) {
		if (webCommonDesc != null)
			webCommonDesc.setLoginConfig(paramLoginConfig);
	}

	public void setSecurityRoles(SecurityRole[] paramSecurityRoles) {
		if (webCommonDesc != null)
			webCommonDesc.setSecurityRoles(paramSecurityRoles);
	}

	public void setEnvironEntries(EnvironEntry[] paramEnvironEntries) {
		if (webCommonDesc != null)
			webCommonDesc.setEnvironEntries(paramEnvironEntries);
	}

	public void setEJBRefs(EJBReference[] paramEJBRefs) {
		if (webCommonDesc != null)
			webCommonDesc.setEJBRefs(paramEJBRefs);
	}

	public void setEJBLocalRefs(EJBReference[] paramEJBRefs) {
		if (webCommonDesc != null)
			webCommonDesc.setEJBLocalRefs(paramEJBRefs);
	}

	public String getServletContextName() {
		return servletContextName;
	}

	public Vector getContextParams() {
		return contextParams;
	}

	public Hashtable getServletDescriptors() {
		return servlets;
	}

	public ServletDescriptor getServletDescriptor(String servletName) {
		if (servlets != null)
			return (ServletDescriptor) servlets.get(servletName);

		return null;
	}

	public Hashtable getServletMappings() {
		return servletMappings;
	}

	public ArrayList getListenerDescriptors() {
		return listeners;
	}

	public WebCommonDescriptor getWebCommonDescriptor() {
		return webCommonDesc;
	}

	public int getSessionTimeout() {
		if (webCommonDesc != null)
			return webCommonDesc.getSessionTimeout();

		// -1 is returned only when there is no common descriptor.
		return -1;
	}

	public Hashtable getMimeMappings() {
		if (webCommonDesc != null)
			return webCommonDesc.getMimeMappings();

		return null;
	}

	public String getMimeMapping(String extension) {
		if (webCommonDesc != null)
			return webCommonDesc.getMimeMapping(extension);

		return null;
	}

	public Vector getWelcomeFileList() {
		if (webCommonDesc != null)
			return webCommonDesc.getWelcomeFileList();

		return null;
	}

	public Hashtable getErrorPages() {
		if (webCommonDesc != null)
			return webCommonDesc.getErrorPages();

		return null;
	}

	public String getErrorPage(String key) {
		if (webCommonDesc != null)
			return webCommonDesc.getErrorPage(key);

		return null;
	}

	public Hashtable getTagLibs() {
		if (webCommonDesc != null)
			return webCommonDesc.getTagLibs();

		return null;
	}

	public String getTagLib(String uri) {
		if (webCommonDesc != null)
			return webCommonDesc.getTagLib(uri);

		return null;
	}

	public ResourceReference[] getResourceRefs() {
		if (webCommonDesc != null)
			return webCommonDesc.getResourceRefs();

		return null;
	}

	public ResourceEnvironReference[] getResourceEnvRefs() {
		if (webCommonDesc != null)
			return webCommonDesc.getResourceEnvRefs();

		return null;
	}

	public SecurityConstraint[] getSecurityConstraints() {
		if (webCommonDesc != null)
			return webCommonDesc.getSecurityConstraints();

		return null;
	}

	public LoginConfig getLoginConfig() {
		if (webCommonDesc != null) {
			return webCommonDesc.getLoginConfig();
		}
		return null;
	}

	public SecurityRole[] getSecurityRoles() {
		if (webCommonDesc != null) {
			return webCommonDesc.getSecurityRoles();
		}
		return null;
	}

	public EnvironEntry[] getEnvironEntries() {
		if (webCommonDesc != null)
			return webCommonDesc.getEnvironEntries();

		return null;
	}

	public EJBReference[] getEJBRefs() {
		if (webCommonDesc != null)
			return webCommonDesc.getEJBRefs();

		return null;
	}

	public EJBReference[] getEJBLocalRefs() {
		if (webCommonDesc != null)
			return webCommonDesc.getEJBLocalRefs();

		return null;
	}

	/**
	 * print out web application descriptor data.
	 * @param out: a write stream for printing.
	 */
	public void printDescriptor(PrintWriter out) {
		// Prints context parameters, then servlets, then the common settings; servlet order
		// follows Hashtable enumeration, and filters, filter mappings and listeners are not
		// printed.
		out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++");
		out.println("+                                                     +");
		out.println("+            Web Application Information              +");
		out.println("+                                                     +");
		out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++");
		out.println();
		if (contextParams != null) {
			out.println("++ context parameters ++");
			Enumeration contextParamEnum = contextParams.elements();
			while (contextParamEnum.hasMoreElements()) {
				ContextParamDescriptor contextParam = (ContextParamDescriptor) contextParamEnum.nextElement();
				contextParam.printDescriptor(out);
			}
		}

		if (servlets != null) {
			out.println("++ servlets ++");
			Enumeration servletEnum = servlets.elements();
			while (servletEnum.hasMoreElements()) {
				ServletDescriptor servletDesc = (ServletDescriptor) servletEnum.nextElement();
				servletDesc.printDescriptor(out);
			}
		}

		if (webCommonDesc != null)
			webCommonDesc.printDescriptor(out);
	}

	public boolean isWebApp_2_3() {
		return isWebApp_2_3;
	}

	public void setWebApp_2_3(boolean isWebApp_2_3) {
		this.isWebApp_2_3 = isWebApp_2_3;
	}

	/**
	 * For a servlet name present in both descriptors, this descriptor's entry is kept; filters,
	 * listeners and context parameters are not merged.
	 */
	public void merge(WebAppDescriptor other) {
		Hashtable table = other.getServletDescriptors();
		if (table != null) {
			Iterator it = table.values().iterator();
			ServletDescriptor desc;
			while (it.hasNext()) {
				desc = (ServletDescriptor) it.next();
				if (getServletDescriptor(desc.getServletName()) == null) {
					setServletDescriptor(desc);
				}
			}
		}

		// Mappings merge per servlet name as a whole: if this descriptor already has any pattern
		// for a name, none of the other's patterns for that name are added.
		table = other.getServletMappings();
		if (table != null) {
			if (servletMappings == null)
				servletMappings = new Hashtable();

			Iterator it = table.keySet().iterator();
			String servletName;
			while (it.hasNext()) {
				servletName = (String) it.next();
				if (servletMappings.get(servletName) == null) {
					Vector patterns = (Vector) table.get(servletName);
					// The other descriptor's Vector is stored itself, so both descriptors then
					// share that pattern list.
					servletMappings.put(servletName,patterns);
				}
			}
		}

	}

	public WebApp getWebApp() {
		return webApp;
	}

    /**
     * Each class is loaded by classForName on first use and reused afterwards.
     */
    static Class descriptionGroupDisplayNameClass;
    static Class loginConfigTypeClass;
    static Class sessionConfigTypeClass;
    static Class jspConfigTypeClass;

    public void setWebApp(WebApp jaxbElem) throws StartingException {
		// The root is stored and the display name applied before validation, so a validation
		// failure still leaves both in place.
		this.webApp = jaxbElem;
		getServletContextName24();
		validate(jaxbElem,this);
	}

	private void getServletContextName24() {
		if (webApp == null) return;
		try {
			// Looks for the first DescriptionGroupDisplayName in the mixed description,
			// display-name and icon list and uses its value as the context name.
			Object _obj = BindingHelper.getSubFirstElement(webApp.getDescriptionAndDisplayNameAndIcon(), descriptionGroupDisplayNameClass == null ? (descriptionGroupDisplayNameClass = classForName("jeus.xml.binding.j2ee.DescriptionGroupDisplayName")) : descriptionGroupDisplayNameClass);
			if (_obj != null) {
				DescriptionGroupDisplayName _display = (DescriptionGroupDisplayName)_obj;
				this.setServletContextName(_display.getValue());
			}
		} catch(Exception e) {
			// Any failure is printed and swallowed, leaving the context name unchanged and letting
			// setWebApp go on to validate.
			e.printStackTrace();
		}
	}

	private static void validate(WebApp _webApp, WebAppDescriptor _webDesc) throws StartingException {
		if (_webApp == null) return;

		// At most one login-config element is allowed; a second one fails the start.
		List _loginConfig = BindingHelper.getSubList(_webApp.getDescriptionAndDisplayNameAndIcon(), loginConfigTypeClass == null ? (loginConfigTypeClass = classForName("jeus.xml.binding.j2ee.LoginConfigType")) : loginConfigTypeClass);
		if (_loginConfig != null && _loginConfig.size() > 1) {
			throw new StartingException(JeusMessage_WebContainer2._3703);
		}

		// Likewise, only one session-config element is allowed.
		List _sessConfig = BindingHelper.getSubList(_webApp.getDescriptionAndDisplayNameAndIcon(), sessionConfigTypeClass == null ? (sessionConfigTypeClass = classForName("jeus.xml.binding.j2ee.SessionConfigType")) : sessionConfigTypeClass);
		if (_sessConfig != null && _sessConfig.size() > 1) {
			throw new StartingException(JeusMessage_WebContainer2._3708);
		}

		// Likewise, only one jsp-config element is allowed.
		List _jspConfig = BindingHelper.getSubList(_webApp.getDescriptionAndDisplayNameAndIcon(), jspConfigTypeClass == null ? (jspConfigTypeClass = classForName("jeus.xml.binding.j2ee.JspConfigType")) : jspConfigTypeClass);
		if (_jspConfig != null && _jspConfig.size() > 1) {
			throw new StartingException(JeusMessage_WebContainer2._3715);
		}

		// Without a descriptor only the element counts above are checked.
		if (_webDesc == null) return;
		Hashtable servletMap = _webDesc.getServletMappings();
		if (servletMap!=null && servletMap.size()>0) {
			// validate servlet url patterns
			Collection col = servletMap.values();
			Vector _urlPatterns;
			Enumeration enumeration;
			String _url;
			Iterator iterator = col.iterator();
			while(iterator.hasNext()) {
				_urlPatterns = (Vector) iterator.next();
				enumeration = _urlPatterns.elements();
				while(enumeration.hasMoreElements()) {
					_url = (String) enumeration.nextElement();
					// Rejects a servlet URL pattern when indexOf finds a line feed past index 0.
					if (_url!=null && _url.indexOf("\n")>0) {
						throw new StartingException(JeusMessage_WebContainer2._3709);
					}
				}
			}
		}

		return;
	}

	// loads a class by name, reporting a missing class as NoClassDefFoundError
	static Class classForName(String className) {
		try {
			// A missing class turns from the checked ClassNotFoundException into
			// NoClassDefFoundError, with the original kept as its cause, so the lazy lookups above
			// need no try block.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
