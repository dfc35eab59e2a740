/*
 * Builds a JACC PermissionMap for one web application from three sources: the deployment
 * descriptor's JAXB tree, programmatic ServletSecurityElement entries keyed by URL, and security
 * annotations keyed by URL. createPermissionMap first flattens the descriptor into the private
 * InternalWebAppType model of servlets, roles, URL patterns and security constraints. It then
 * appends constraints from the programmatic entries and from the annotations, and processWebApp
 * turns the whole model into role-ref, resource and user-data permissions. A constraint's role set
 * decides its kind throughout: null means unchecked, an empty set means excluded, and a non-empty
 * set means role-based.
 */
package jeus.security.container.web;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.security.jacc.WebResourcePermission;
import javax.security.jacc.WebRoleRefPermission;
import javax.security.jacc.WebUserDataPermission;
import javax.servlet.HttpConstraintElement;
import javax.servlet.HttpMethodConstraintElement;
import javax.servlet.ServletSecurityElement;
import javax.servlet.annotation.ServletSecurity;
import javax.xml.bind.JAXBElement;

import jeus.container.security.WebSecurityAnnotationInfo;
import jeus.security.base.PermissionMap;
import jeus.security.base.Role;
import jeus.security.base.ServiceException;
import jeus.security.resource.RoleImpl;
import jeus.security.util.XMLConverter;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusProperties;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.xml.binding.j2ee.AuthConstraintType;
import jeus.xml.binding.j2ee.HttpMethodType;
import jeus.xml.binding.j2ee.RoleNameType;
import jeus.xml.binding.j2ee.SecurityConstraintType;
import jeus.xml.binding.j2ee.SecurityRoleRefType;
import jeus.xml.binding.j2ee.SecurityRoleType;
import jeus.xml.binding.j2ee.ServletType;
import jeus.xml.binding.j2ee.TransportGuaranteeType;
import jeus.xml.binding.j2ee.UrlPatternType;
import jeus.xml.binding.j2ee.UserDataConstraintType;
import jeus.xml.binding.j2ee.WebAppType;
import jeus.xml.binding.j2ee.WebResourceCollectionType;

/**
 * This is the class to convert items in the
 * XML descriptor to java objects(PermissionMap)
 */

public class XMLJ2EEWebDDConverter extends XMLConverter {
	/**
	 * Maps a URL pattern to its programmatic security element; each entry becomes constraints in
	 * processServletSecurityElement.
	 */
	private Map<String, ServletSecurityElement> servletSecurityElementMap;
	/**
	 * Maps a URL pattern to annotation info; reading descriptor URL patterns removes matching keys
	 * from this same map, so the descriptor wins for a URL both sources name.
	 */
	private Map<String, WebSecurityAnnotationInfo> annotationInfos;
    /**
     * Role names registered outside the descriptor; any name the descriptor does not also declare
     * is added as a role.
     */
    private Set<String> addedRolesByServletContext;

	public XMLJ2EEWebDDConverter(Map<String, ServletSecurityElement> servletSecurityElementMap, Map<String, WebSecurityAnnotationInfo> securityAnnotationInfos, Set<String> addedRolesByServletContext)	throws Exception
	{
		super(WebAppType.class.getPackage().getName());

		this.servletSecurityElementMap = servletSecurityElementMap;
		this.annotationInfos = securityAnnotationInfos;
        this.addedRolesByServletContext = addedRolesByServletContext;
	}

    /**
     * The descriptor must be converted before processAnnotation runs, because conversion removes
     * annotation entries for URLs the descriptor already covers. A null descriptor still yields a
     * map, built only from programmatic entries, annotations and the final unchecked pass over the
     * default pattern.
     */
    public PermissionMap createPermissionMap(WebAppType webAppType) throws Exception
	{
		InternalWebAppType internalInternalWebAppType;
		if (webAppType != null) {
			internalInternalWebAppType = convertJaxbToWebApp(webAppType);
		} else {
			internalInternalWebAppType = new InternalWebAppType();
		}
		internalInternalWebAppType = processServletSecurityElement(internalInternalWebAppType);
		internalInternalWebAppType = processAnnotation(internalInternalWebAppType);
		PermissionMap pc = new PermissionMap();
        processWebApp(internalInternalWebAppType, pc);
		return pc;
	}

	@Override
	protected Object fromXMLTree(Object contentTree) throws Exception
	{
		return null;
	}

	@Override
	protected Object toXMLTree(Object object, Object tree)
	{
		return null;
	}

	private InternalWebAppType convertJaxbToWebApp(WebAppType app)
	{
        // Works on a copy so that removing descriptor-declared names below leaves the caller's set
        // unchanged.
        Set<String> addedRolesByServletContextCloned = new HashSet<>();
        if (addedRolesByServletContext != null)
            addedRolesByServletContextCloned.addAll(addedRolesByServletContext);
		List items = app.getDescriptionAndDisplayNameAndIcon();
		InternalWebAppType webApp = new InternalWebAppType();
		for (int i = 0; i < items.size(); i++) {
			// An item wrapped in a JAXBElement is unwrapped. Only servlets, security constraints
			// and security roles are used, and everything else is ignored.
			Object o = items.get(i);
			if (o instanceof JAXBElement) o = ((JAXBElement) o).getValue();
			if (o instanceof ServletType) {
				webApp.addServlet(getServlet((ServletType) o));
			} else if (o instanceof SecurityConstraintType) {
				webApp.addSecurityConstraint(getSecurityConstraint((SecurityConstraintType) o, webApp));
			} else if (o instanceof SecurityRoleType) {
				SecurityRoleType srt = (SecurityRoleType) o;
				RoleNameType rnt = srt.getRoleName();
				webApp.addRole(new RoleImpl(rnt.getValue()));
                // Removing by name keeps a role that is declared both in the descriptor and by the
                // context from being added a second time below.
                addedRolesByServletContextCloned.remove(rnt.getValue());
			}
		}

        for (String roleName : addedRolesByServletContextCloned) {
			webApp.addRole(new RoleImpl(roleName));
        }
		return webApp;
	}

	/**
	 * The auth-constraint sets the kind. With none, roles stays null (unchecked). With one that
	 * names no role, the set is empty (excluded). With role names, the constraint is role-based.
	 */
	private SecurityConstraint getSecurityConstraint(SecurityConstraintType sct, InternalWebAppType app)
	{
		SecurityConstraint sc = new SecurityConstraint();
		AuthConstraintType act = sct.getAuthConstraint();
		if (act != null) {
			List<RoleNameType> roles = act.getRoleName();
			if (roles != null && !roles.isEmpty()) {
				for (RoleNameType rnt : roles) {
					sc.addRole(new RoleImpl(rnt.getValue()));
				}
			} else {
				// addRole ignores null but still creates the set, so this leaves an empty role set
				// that marks the constraint as excluded.
				sc.addRole(null);
			}
		}
		UserDataConstraintType udct = sct.getUserDataConstraint();
		if (udct != null) {
			TransportGuaranteeType tgt = udct.getTransportGuarantee();
			// Without a user-data-constraint the guarantee keeps its default empty string, which
			// the transport pass treats as no guarantee.
			sc.transportGuarantee = tgt.getValue();
		}
		Iterator collections = sct.getWebResourceCollection().iterator();
		while (collections.hasNext()) {
			WebResourceCollectionType wrct = (WebResourceCollectionType) collections.next();
			sc.addCollection(getWebResourceCollection(wrct, app));
		}
		return sc;
	}

	/**
	 * Each URL is registered as a pattern of the app, so later qualification and the final
	 * unchecked pass also see it.
	 */
	private InternalWebAppType processServletSecurityElement(InternalWebAppType webType) throws ServiceException {
		if (servletSecurityElementMap != null) {
			for (String url : servletSecurityElementMap.keySet()) {
				webType.addPattern(new URLPattern(url));
				ServletSecurityElement securityElement = servletSecurityElementMap.get(url);
				List<SecurityConstraint> scList = getSecurityConstraint(securityElement, url);
				for (SecurityConstraint sc : scList) {
					webType.addSecurityConstraint(sc);
				}
			}
		}
		return webType;
	}

	/**
	 * An entry without a ServletSecurity annotation still registers its URL as a pattern but adds
	 * no constraint.
	 */
	private InternalWebAppType processAnnotation(InternalWebAppType webType) throws ServiceException {
		if (annotationInfos != null) {
			for (String url : annotationInfos.keySet()) {
				webType.addPattern(new URLPattern(url));
				WebSecurityAnnotationInfo info = annotationInfos.get(url);
				ServletSecurity securityAnnotation = info.getSecurityAnnotation();
				if (securityAnnotation != null) {
					List<SecurityConstraint> scList = getSecurityConstraint(securityAnnotation, url);
					for (SecurityConstraint sc : scList) {
						webType.addSecurityConstraint(sc);
					}
				}
			}
		}
		return webType;
	}

	/**
	 * Yields one constraint per accepted method constraint plus one for all other methods.
	 * Example: rolesAllowed {admin} with a DENY constraint on GET gives an excluded constraint for
	 * GET on the URL, and an admin constraint on the inverse of {GET}.
	 */
	private List<SecurityConstraint> getSecurityConstraint(ServletSecurityElement securityElement, String url) throws ServiceException
	{
		List<SecurityConstraint> constraintList = new ArrayList<SecurityConstraint>();
		SecurityConstraint allHttpMethodsSecurityConstraint = new SecurityConstraint();
		addRolesAndTransportGuarantee(securityElement, allHttpMethodsSecurityConstraint);
		WebResourceCollection collection = new WebResourceCollection();
		// Colons are escaped the same way as descriptor patterns, and the one pattern object is
		// shared by the general and per-method collections.
		URLPattern urlPattern = new URLPattern(url.replace(":", "&#58;"));
		collection.addPattern(urlPattern);
		HttpMethodContainer methods = new HttpMethodContainer();

		Collection<HttpMethodConstraintElement> httpMethodConstraints = securityElement.getHttpMethodConstraints();
		if (httpMethodConstraints != null) {
			for (HttpMethodConstraintElement httpMethodConstraintElement : httpMethodConstraints) {
				SecurityConstraint httpMethodSecurityConstraint = new SecurityConstraint();
				addRolesAndTransportGuarantee(httpMethodConstraintElement, httpMethodSecurityConstraint);
				String methodName = httpMethodConstraintElement.getMethodName();
				// An unknown method name fails the whole conversion, unless the CTS property is
				// set, in which case that method constraint is dropped.
				if (!HttpMethodContainer.isLegitimate(methodName.toUpperCase())) {
					if (JeusProperties.CTS_ENABLED)
						continue;
					else
						throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._25, methodName));
				}

				methodName = methodName.toUpperCase();
				// Only accepted methods are recorded, so a skipped method stays covered by the
				// all-methods constraint.
				methods.addMethod(methodName);
				WebResourceCollection methodCollection = new WebResourceCollection();
				methodCollection.addPattern(urlPattern);
				HttpMethodContainer httpMethod = new HttpMethodContainer(methodName);
				methodCollection.addMethod(httpMethod);
				httpMethodSecurityConstraint.addCollection(methodCollection);
				constraintList.add(httpMethodSecurityConstraint);
			}
		}
		// When no method was recorded, the collection keeps its empty container, which applies to
		// every method.
		if(methods.getHTTPMethods() != null)
			collection.addMethod(methods.getInverseHTTPMethod());
		allHttpMethodsSecurityConstraint.addCollection(collection);
		constraintList.add(allHttpMethodsSecurityConstraint);
		return constraintList;
	}

	/**
	 * With no roles allowed, DENY leaves an empty set (excluded) and PERMIT leaves roles null
	 * (unchecked). Otherwise each allowed name becomes a role.
	 */
	private void addRolesAndTransportGuarantee(HttpConstraintElement httpConstraintElement, SecurityConstraint securityConstraint) {
		String[] rolesAllowed = httpConstraintElement.getRolesAllowed();
		if(rolesAllowed == null || rolesAllowed.length == 0) {
			ServletSecurity.EmptyRoleSemantic semantic = httpConstraintElement.getEmptyRoleSemantic();
			if(semantic == ServletSecurity.EmptyRoleSemantic.DENY) {
				securityConstraint.addRole(null);
			}
		} else {
				for(String role : rolesAllowed) {
					securityConstraint.addRole(new RoleImpl(role));
				}
		}
		ServletSecurity.TransportGuarantee transport = httpConstraintElement.getTransportGuarantee();
		// The enum name is NONE or CONFIDENTIAL; NONE is later treated like an empty guarantee
		// when actions are built.
		securityConstraint.transportGuarantee = transport.name();
	}

	private List<SecurityConstraint> getSecurityConstraint(ServletSecurity annotation, String url) throws ServiceException {
		return getSecurityConstraint(new ServletSecurityElement(annotation), url);
	}

	/**
	 * Each URL pattern is escaped and also registered with the app. The methods are the listed
	 * http-method values, or the inverse of the http-method-omission values, or the default
	 * all-methods container when neither is set.
	 */
	private WebResourceCollection getWebResourceCollection(WebResourceCollectionType wrct, InternalWebAppType app)
	{
		Iterator urls = wrct.getUrlPattern().iterator();
		WebResourceCollection wrc = new WebResourceCollection();
		while (urls.hasNext()) {
			UrlPatternType upt = (UrlPatternType) urls.next();
			String url = upt.getValue();
			// The descriptor overrides any annotation for the same URL, so that annotation is
			// dropped before processAnnotation sees it.
			if (annotationInfos != null && annotationInfos.containsKey(url))
				annotationInfos.remove(url);
			String pattern = url.replace(":", "&#58;");
			wrc.addPattern(new URLPattern(pattern));
			app.addPattern(new URLPattern(pattern));
		}
		if (wrct.isSetHttpMethod()) {
			List<HttpMethodType> methods = wrct.getHttpMethod();
			HttpMethodContainer httpMethod = new HttpMethodContainer();
			for (HttpMethodType method : methods) {
				httpMethod.addMethod(method.getValue());
			}
			wrc.addMethod(httpMethod);
		} else if (wrct.isSetHttpMethodOmission()) {
			List<HttpMethodType> methodOmissions = wrct.getHttpMethodOmission();
			HttpMethodContainer httpMethod = new HttpMethodContainer();
			for (HttpMethodType method : methodOmissions) {
				httpMethod.addMethod(method.getValue());
			}
			wrc.addMethod(httpMethod.getInverseHTTPMethod());
		}
		return wrc;
	}

	private Servlet getServlet(ServletType st)
	{
		// A role ref without a role-link keeps a null role. processWebApp then grants the ref only
		// when its name matches a declared role.
		Iterator roleRefs = st.getSecurityRoleRef().iterator();
		Servlet servlet = new Servlet();
		servlet.servletName = st.getServletName().getValue();
		while (roleRefs.hasNext()) {
			SecurityRoleRefType srrt = (SecurityRoleRefType) roleRefs.next();
			SecurityRoleRef srr = new SecurityRoleRef();
			srr.refName = srrt.getRoleName().getValue();
			RoleNameType rnt = srrt.getRoleLink();
			if (rnt != null) {
				srr.role = new RoleImpl(rnt.getValue());
			}
			servlet.addSecurityRoleRef(srr);
		}
		return servlet;
	}

	/**
	 * Permissions are added in a fixed sequence: role refs, excluded, role-based, unchecked
	 * resource, transport, and last the unchecked remainder per pattern. The first step must come
	 * first, because expanding "*" changes which table a constraint falls into.
	 */
	private void processWebApp(InternalWebAppType webApp, PermissionMap pc) throws Exception
	{
		if (webApp == null)
			return;
		Iterator scs = webApp.securityConstraints.iterator();
		while (scs.hasNext()) {
			SecurityConstraint sc = (SecurityConstraint) scs.next();
			// Each constraint gets a fresh iterator over all declared roles, because expandRoles
			// consumes the one it is given.
			sc.expandRoles(webApp.roles.iterator());
		}
		Iterator servlets = webApp.servlets.iterator();
		// The copy starts with all declared roles, and every ref name met in any servlet is
		// removed from it. Each servlet also gets its own copy, so its implicit permissions
		// depend only on its own ref names.
		HashSet rolesToAddTable = (HashSet)webApp.roles.clone();
		while (servlets.hasNext()) {
			Servlet servlet = (Servlet) servlets.next();
			HashSet servletRolesToAdd = (HashSet)webApp.roles.clone();
			Iterator securityRoleRefs = servlet.securityRoleRefs.iterator();
			while (securityRoleRefs.hasNext()) {
				SecurityRoleRef srr = (SecurityRoleRef) securityRoleRefs.next();
				Role roleRef = new RoleImpl(srr.refName);
				// A linked ref name is granted to the linked role, whether or not that role is
				// declared.
				if (srr.role != null) {
					WebRoleRefPermission perm = new WebRoleRefPermission(servlet.servletName, srr.refName);
					pc.addPermission(perm, new Object[] { srr.role }, false, false);
				} else if(webApp.roles.contains(roleRef)) {
					WebRoleRefPermission perm = new WebRoleRefPermission(servlet.servletName, srr.refName);
					pc.addPermission(perm, new Object[] { roleRef }, false, false);
				}
				// Removal works only when a RoleImpl built from the ref name equals the stored
				// declared role.
				rolesToAddTable.remove(roleRef);
				servletRolesToAdd.remove(roleRef);
			}
			// Every role not consumed by a ref name of this servlet is also granted under its own
			// name for this servlet.
			Iterator rolesToAddIter = servletRolesToAdd.iterator();
			while(rolesToAddIter.hasNext()) {
				Role role = (Role) rolesToAddIter.next();
				WebRoleRefPermission perm = new WebRoleRefPermission(servlet.servletName, role.getName());
				pc.addPermission(perm, new Object[] { role }, false, false);
			}			
		}
		// Declared roles that no servlet uses as a ref name are granted under the empty servlet
		// name.
		Iterator rolesToAddIter = rolesToAddTable.iterator();
		while(rolesToAddIter.hasNext()) {
			Role role = (Role) rolesToAddIter.next();
			WebRoleRefPermission perm = new WebRoleRefPermission("", role.getName());
			pc.addPermission(perm, new Object[] { role }, false, false);
		}
		// Type 0 gives, for each pattern of an excluded constraint, the merged methods across all
		// such constraints.
		Hashtable excluded = webApp.getMethodsAndPatterns(0);
		Iterator excludedPatterns = excluded.keySet().iterator();
		while (excludedPatterns.hasNext()) {
			URLPattern pattern = (URLPattern) excludedPatterns.next();
			Iterator allPatterns = webApp.patterns.iterator();
			String qualification = pattern.getQualifiedPattern(allPatterns);
			String httpMethods = null;
			Object o = excluded.get(pattern);
			if (o != null) {
				httpMethods = ((HttpMethodContainer) o).getHTTPMethods();
			}
			try {
				WebResourcePermission perm1 = new WebResourcePermission(qualification, httpMethods);
				// Only excluded entries pass true as the third flag, and only unchecked entries
				// pass true as the fourth; role-based grants pass false for both.
				pc.addPermission(perm1, null, true, false);
			} catch (Exception e) {
				throw e;
			}
			try {
				WebUserDataPermission perm2 = new WebUserDataPermission(qualification, httpMethods);
				pc.addPermission(perm2, null, true, false);
			} catch (Exception e) {
				throw e;
			}
		}
		// Type 2 is nested: role, then pattern, then merged methods. Each pattern and methods pair
		// becomes a resource permission granted to that role.
		Hashtable checked = webApp.getMethodsAndPatterns(2);
		Iterator checkedRoles = checked.keySet().iterator();
		while (checkedRoles.hasNext()) {
			Role role = (Role) checkedRoles.next();
			Object o = checked.get(role);
			if (o != null) {
				Hashtable pattMeth = (Hashtable) o;
				Iterator patterns = pattMeth.keySet().iterator();
				while (patterns.hasNext()) {
					URLPattern pattern = (URLPattern) patterns.next();
					Iterator allPatterns = webApp.patterns.iterator();
					String qualification = pattern.getQualifiedPattern(allPatterns);
					String httpMethods = null;
					Object o2 = pattMeth.get(pattern);
					if (o2 != null) {
						httpMethods = ((HttpMethodContainer) o2).getHTTPMethods();
					}
					try {
						WebResourcePermission perm = new WebResourcePermission(qualification, httpMethods);
						pc.addPermission(perm, new Object[] { role }, false, false);
					} catch (Exception e) {
						throw e;
					}
				}
			}
		}
		// Type 1 holds patterns from constraints without an auth-constraint; their resource
		// permissions are added as unchecked.
		Hashtable unchecked = webApp.getMethodsAndPatterns(1);
		Iterator uncheckedPatterns = unchecked.keySet().iterator();
		while (uncheckedPatterns.hasNext()) {
			URLPattern pattern = (URLPattern) uncheckedPatterns.next();
			Iterator allPatterns = webApp.patterns.iterator();
			String qualification = pattern.getQualifiedPattern(allPatterns);
			String httpMethods = null;
			Object o = unchecked.get(pattern);
			if (o != null) {
				httpMethods = ((HttpMethodContainer) o).getHTTPMethods();
			}
			try {
				WebResourcePermission perm = new WebResourcePermission(qualification, httpMethods);
				pc.addPermission(perm, null, false, true);
			} catch (Exception e) {
				throw e;
			}
		}
		// Type 3 is keyed by guarantee string and covers unchecked and role-based constraints.
		// Excluded ones already received an excluded user-data permission above.
		Hashtable transportTable = webApp.getMethodsAndPatterns(3);
		Iterator transports = transportTable.keySet().iterator();
		while (transports.hasNext()) {
			String transport = (String) transports.next();
			Object o = transportTable.get(transport);
			if (o != null) {
				Hashtable pattMeth = (Hashtable) o;
				Iterator patterns = pattMeth.keySet().iterator();
				while (patterns.hasNext()) {
					URLPattern pattern = (URLPattern) patterns.next();
					Iterator allPatterns = webApp.patterns.iterator();
					String qualification = pattern.getQualifiedPattern(allPatterns);
					String httpMethods = null;
					Object o2 = pattMeth.get(pattern);
					if (o2 != null) {
						httpMethods = ((HttpMethodContainer) o2).getHTTPMethods();
					}
					String actions;
					// Example: guarantee CONFIDENTIAL with methods GET gives "GET:CONFIDENTIAL".
					// CONFIDENTIAL with null methods gives "CONFIDENTIAL". NONE or an empty
					// guarantee gives just the methods, and an empty guarantee with null methods
					// gives null.
					if (transport.equals("") && httpMethods == null) {
						actions = null;
					} else if (transport.equals("") || transport.equals("NONE")) {
						actions = httpMethods;
					} else {
						if (httpMethods == null) {
							actions = transport;
						} else {
							actions = httpMethods + ":" + transport;
						}
					}
					try {
						WebUserDataPermission perm = new WebUserDataPermission(qualification, actions);
						pc.addPermission(perm, null, false, true);
					} catch (Exception e) {
						throw e;
					}
				}
			}
		}

		// Registering the default pattern here makes the loop below give it an unchecked
		// remainder, and qualifies every other pattern against it.
		webApp.addPattern(new URLPattern("/"));

		// Type 4 merges methods over every constraint, so the inverse is what no constraint
		// mentions for a pattern. A pattern with no constraint passes a null container and null
		// methods.
		Hashtable allPatternsInSCTable = webApp.getMethodsAndPatterns(4);
		Iterator allPatterns = webApp.patterns.iterator();
		while(allPatterns.hasNext()) {
			URLPattern pattern = (URLPattern)allPatterns.next();
			Iterator allPatternsInternal = webApp.patterns.iterator();
			String qualification = pattern.getQualifiedPattern(allPatternsInternal);
			Object o = allPatternsInSCTable.get(pattern);
			String httpMethods = null;
			HttpMethodContainer inverse = null;
			if(o != null) {
				inverse = ((HttpMethodContainer)o).getInverseHTTPMethod();
				// A constrained pattern whose inverse is null gets no unchecked update, since all
				// its methods are already constrained.
				if(inverse == null)
					continue;
				
				httpMethods = ((HttpMethodContainer)o).getInverseHTTPMethods();
			}
			try {
				pc.updateWebUncheckedPermission(qualification, inverse, httpMethods);
			} catch (Exception e) {
				// A failed update for one pattern is ignored, and the loop goes on with the next
				// pattern.
				continue;
			}	
		}
	}


	/**
	 * Mutable model of the web app. Every URL pattern seen is kept in patterns, which is used to
	 * qualify each permission's pattern. Tables per constraint type are cached in cache.
	 */
	private class InternalWebAppType
	{
		private HashSet servlets = new HashSet();
		private HashSet securityConstraints = new HashSet();
		private HashSet roles = new HashSet();
		private HashSet patterns = new HashSet();
		private HashMap cache = new HashMap();

		private InternalWebAppType()
		{
		}

		private void addServlet(Servlet servlet)
		{
			if (servlets == null)
				servlets = new HashSet();
			if (servlet != null)
				servlets.add(servlet);
		}

		private void addPattern(URLPattern pattern)
		{
			if (patterns == null)
				patterns = new HashSet();
			if (pattern != null)
				patterns.add(pattern);
		}

		private void addSecurityConstraint(SecurityConstraint sc)
		{
			if (securityConstraints == null)
				securityConstraints = new HashSet();
			if (sc != null)
				securityConstraints.add(sc);
		}

		private void addRole(Role role)
		{
			if (roles == null) {
				roles = new HashSet();
			}
			if (role != null)
				roles.add(role);
		}

		/**
		 * Type codes: 0 excluded, 1 unchecked, 2 role-based, 3 unchecked or role-based (for
		 * transport), 4 all constraints.
		 */
		private Iterator getSecurityConstraints(int type)
		{
			if (securityConstraints == null)
				return null;
			Iterator iter = securityConstraints.iterator();
			Vector v = new Vector();
			while (iter.hasNext()) {
				SecurityConstraint sc = (SecurityConstraint) iter.next();
				switch (type) {
				case 0:
					if (sc.isExcludingAuthConstraint()) {
						v.add(sc);
					}
					break;
				case 2:
					if (sc.isRoleAuthConstraint()) {
						v.add(sc);
					}
					break;
				case 1:
					if (sc.isUncheckedAuthConstraint()) {
						v.add(sc);
					}
					break;
					// Note : unchecked resources for transport guarantee includes all resources
					// unless user explicitly sets the auth-constraint to the protected resources.
				case 3:
					if (sc.isUncheckedAuthConstraint() || sc.isRoleAuthConstraint()) {
						v.add(sc);
					}
					break;
				case 4:
					v.add(sc);
				}
			}
			return v.iterator();
		}

		/**
		 * Each type is computed once and then served from the cache, so constraints added after
		 * the first call for a type are not reflected. Types 2 and 3 give a nested table, keyed by
		 * role or guarantee, of pattern to methods. The other types map pattern to methods.
		 * Repeats of a key are merged.
		 */
		private Hashtable getMethodsAndPatterns(int type)
		{
			Object cachedTable = cache.get(new Integer(type));
			if (cachedTable != null)
				return (Hashtable) cachedTable;
			Iterator scs = getSecurityConstraints(type);
			Hashtable ht = new Hashtable();
			if (scs != null) {
				while (scs.hasNext()) {
					SecurityConstraint sc = (SecurityConstraint) scs.next();
					// A constraint or collection without patterns adds nothing to any table.
					if (sc.collections == null)
						continue;
					Iterator collections = sc.collections.iterator();
					while (collections.hasNext()) {
						WebResourceCollection wrc = (WebResourceCollection) collections.next();
						if (wrc.patterns == null)
							continue;
						Iterator patterns = wrc.patterns.iterator();
						HttpMethodContainer httpMethods = wrc.methods;
						while (patterns.hasNext()) {
							URLPattern up = (URLPattern) patterns.next();
							if (type == 2) {
								if (sc.roles == null)
									continue;
								Iterator roles = sc.roles.iterator();
								while (roles.hasNext()) {
									Role role = (Role) roles.next();
									Object o = ht.get(role);
									if (o == null) {
										Hashtable pattMetHT = new Hashtable();
										ht.put(role, pattMetHT);
										pattMetHT.put(up, new HttpMethodContainer(httpMethods));
									} else {
										Hashtable pattMetHT = (Hashtable) o;
										Object o2 = pattMetHT.get(up);
										if (o2 == null) {
											pattMetHT.put(up, new HttpMethodContainer(httpMethods));
										} else {
											HttpMethodContainer ms = (HttpMethodContainer) o2;
											ms.merge(httpMethods);
										}
									}
								}
							} else if (type == 3) {
								String transport = sc.transportGuarantee;
								Object o = ht.get(transport);
								if (o == null) {
									Hashtable pattMetHT = new Hashtable();
									ht.put(transport, pattMetHT);
									pattMetHT.put(up, new HttpMethodContainer(httpMethods));
								} else {
									Hashtable pattMetHT = (Hashtable) o;
									Object o2 = pattMetHT.get(up);
									if (o2 == null) {
										pattMetHT.put(up, new HttpMethodContainer(httpMethods));
									} else {
										HttpMethodContainer ms = (HttpMethodContainer) o2;
										ms.merge(httpMethods);
									}
								}
							} else {
								Object o = ht.get(up);
								if (o == null) {
									ht.put(up, new HttpMethodContainer(httpMethods));
								} else {
									HttpMethodContainer ms = (HttpMethodContainer) o;
									ms.merge(httpMethods);
								}
							}

						}
					}
				}
			}
			cache.put(new Integer(type), ht);
			return ht;
		}

	}

	private class Servlet
	{
		private String servletName;
		private HashSet securityRoleRefs = new HashSet();

		private Servlet()
		{
		}

		private void addSecurityRoleRef(SecurityRoleRef ref)
		{
			if (securityRoleRefs == null)
				securityRoleRefs = new HashSet();
			if (ref != null)
				securityRoleRefs.add(ref);
		}

	}

	private class SecurityRoleRef
	{
		private String refName;
		private Role role;

		private SecurityRoleRef()
		{
		}
	}

	/**
	 * The kind is fixed by roles: null is unchecked, empty is excluded, non-empty is role-based.
	 * transportGuarantee defaults to the empty string.
	 */
	private class SecurityConstraint
	{
		private HashSet roles = null;
		private HashSet collections = null;
		private String transportGuarantee = "";

		private SecurityConstraint()
		{
		}

		/**
		 * Passing null only ensures the set exists, which turns a still-unset constraint into an
		 * excluded one.
		 */
		private void addRole(Role role)
		{
			if (roles == null) {
				roles = new HashSet();
			}
			if (role != null)
				roles.add(role);
		}

		private void addCollection(WebResourceCollection collection)
		{
			if (collections == null) {
				collections = new HashSet();
			}
			// Unlike the other adders, this does not skip null, so a null collection would be
			// stored.
			collections.add(collection);
		}

		private boolean isExcludingAuthConstraint()
		{
			return roles != null && roles.size() == 0;
		}

		private boolean isRoleAuthConstraint()
		{
			return roles != null && roles.size() > 0;
		}

		private boolean isUncheckedAuthConstraint()
		{
			return roles == null;
		}

		/**
		 * Replaces "*" with every declared role. Example: {*, guest} with declared {admin, user}
		 * becomes {guest, admin, user}. If no roles are declared, {*} becomes an empty set, and
		 * the constraint turns excluded.
		 */
		private void expandRoles(Iterator allRoles)
		{
			if (roles == null) {
				return;
			}
			Iterator iter = roles.iterator();
			while (iter.hasNext()) {
				Role role = (Role) iter.next();
				if (role.getName().equals("*")) {
					while (allRoles.hasNext()) {
						Role innerRole = (Role) allRoles.next();
						addRole(innerRole);
					}
					// The method returns right after removing "*", so the iterator over roles is
					// not advanced again after the set changed.
					roles.remove(role);
					return;
				}
			}
		}

	}

	private class WebResourceCollection
	{
		private HashSet patterns = null;
		/**
		 * Starts empty (all methods). The first addMethod sets it, and each later one merges into
		 * it.
		 */
		private HttpMethodContainer methods = new HttpMethodContainer();
		/**
		 * Records whether addMethod has run, so the first call replaces the default container and
		 * later calls merge into it.
		 */
		private boolean methodsAdded = false;

		private WebResourceCollection()
		{
		}

		private void addPattern(URLPattern pattern)
		{
			if (patterns == null)
				patterns = new HashSet();
			patterns.add(pattern);
		}

		private void addMethod(HttpMethodContainer method)
		{
			if (methodsAdded)
				methods.merge(method);
			else
				methods = new HttpMethodContainer(method);
			methodsAdded = true;
		}
	}


}
