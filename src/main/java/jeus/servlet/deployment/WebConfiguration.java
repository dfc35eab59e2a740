/*
 * Translates a bound web.xml tree (WebApp) into a WebAppDescriptor. configureWeb first sets the
 * servlet-spec flag and the context name. It then walks the mixed element list once and hands each
 * context-param, servlet, servlet-mapping, filter, filter-mapping and listener entry to a private
 * process method, which reads the entry's child nodes and registers the result on the shared
 * descriptor. Most of these methods pass an absent child node on as null. Entries are handled in
 * document order, and the common web settings plus the source tree are attached last.
 */
package jeus.servlet.deployment;

import java.util.List;

import jeus.descriptor.tool.SecurityRoleReference;
import jeus.servlet.deployment.descriptor.ListenerDescriptor;
import jeus.servlet.deployment.descriptor.ServletDescriptor;
import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.servlet.deployment.descriptor.WebCommonDescriptor;
import jeus.servlet.filter2.FilterDef;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer0;
import jeus.xml.binding.j2ee.DescriptionGroupDisplayName;
import jeus.xml.binding.j2ee.DescriptionType;
import jeus.xml.binding.j2ee.FilterNameType;
import jeus.xml.binding.j2ee.FullyQualifiedClassType;
import jeus.xml.binding.j2ee.JspFileType;
import jeus.xml.binding.j2ee.ParamValueType;
import jeus.xml.binding.j2ee.RoleNameType;
import jeus.xml.binding.j2ee.RunAsType;
import jeus.xml.binding.j2ee.SecurityRoleRefType;
import jeus.xml.binding.j2ee.ServletNameType;
import jeus.xml.binding.j2ee.UrlPatternType;
import jeus.xml.binding.j2ee.WebApp;
import jeus.xml.binding.j2ee.WebAppType;
import jeus.xml.binding.j2ee.XsdIntegerType;
import jeus.xml.binding.j2ee.XsdStringType;

public class WebConfiguration implements ConfigConstants2
{
	
	/**
	 * Convenience entry that fills a fresh descriptor through the two-argument form.
	 */
	public static WebAppDescriptor configureWeb(WebApp webApp)
	        throws StartingException
	{
		WebAppDescriptor webAppDesc = new WebAppDescriptor();
		
		return configureWeb(webApp, webAppDesc);		
	}
	
	/**
	 * Populates the caller's descriptor in place and returns the same instance it was given.
	 */
	public static WebAppDescriptor configureWeb(WebApp webApp,
	                                            WebAppDescriptor webAppDesc)
	        throws StartingException
	{
		String version = webApp.getVersion();
		// Only the exact version string "2.4" clears the 2.3 flag; a missing version or any other
		// value, such as "2.5", leaves the descriptor marked as 2.3.
		if (version != null && version.equals("2.4"))
			webAppDesc.setWebApp_2_3(false);
		else
			webAppDesc.setWebApp_2_3(true);

		List displayNameList = webApp.getDescriptionAndDisplayNameAndIcon();
		// The first display-name entry becomes the servlet context name and later ones are
		// ignored; if there is none, the name is never set.
		for (int i = 0; i < displayNameList.size(); i++)
		{
			Object o = displayNameList.get(i);
			if (o instanceof DescriptionGroupDisplayName)
			{
				DescriptionGroupDisplayName name = (DescriptionGroupDisplayName) o;
				webAppDesc.setServletContextName(name.getValue());
				break;
			}
		} 

		// The same mixed list is walked a second time; entry types not tested below, such as
		// descriptions or icons, fall through every branch and are skipped.
		List list = webApp.getDescriptionAndDisplayNameAndIcon();
		for (int i = 0; i < list.size(); i++)
		{
			Object o = list.get(i);
			if (o instanceof WebAppType.ContextParam)
			{
				processContextParameters((WebAppType.ContextParam) o, webAppDesc);
			}
			else if (o instanceof WebAppType.Servlet)
			{
				processServlets((WebAppType.Servlet) o, webAppDesc);
			}
			else if (o instanceof WebAppType.ServletMapping)
			{
				processServletMappings((WebAppType.ServletMapping) o, webAppDesc);
			}
			else if (o instanceof WebAppType.Filter)
			{
				processFilters((WebAppType.Filter) o, webAppDesc);
			}
			else if (o instanceof WebAppType.FilterMapping)
			{
				processFilterMappings((WebAppType.FilterMapping) o, webAppDesc);
			}
			else if (o instanceof WebAppType.Listener)
			{
				processListeners((WebAppType.Listener) o, webAppDesc);
			}
		} 
		// Common settings are read from the whole tree by a separate configuration step and
		// attached after the per-element entries have been registered.
		WebCommonDescriptor webCommonDesc = WebCommonConfiguration
		        .configWebCommon(webApp);
		webAppDesc.setWebCommonDescriptor(webCommonDesc);
		webAppDesc.setWebApp(webApp);
		return webAppDesc;
	}

	
	/**
	 * Registers one context-param; a missing name or value is passed on as null rather than
	 * rejected, and the third argument is null on every call from here.
	 */
	private static void processContextParameters(WebAppType.ContextParam contextParam,
	                                             WebAppDescriptor webAppDesc)
	{
		String name = null;
		String value = null;
		
		jeus.xml.binding.j2ee.String paramName = contextParam.getParamName();
		if (paramName != null)
		{
			name = paramName.getValue();
		}

		XsdStringType paramValue = contextParam.getParamValue();
		if (paramValue != null)
		{
			value = paramValue.getValue();
		}		
		webAppDesc.addContextParam(name, value, null);
	}

	
	/**
	 * Records one servlet-name to url-pattern pair; either side is null when its node is absent.
	 */
	private static void processServletMappings(WebAppType.ServletMapping config,
	                                           WebAppDescriptor webAppDesc)
	{
		String servletName = null;
		String urlPattern = null;
		
		ServletNameType servletNameNode = config.getServletName();
		if (servletNameNode != null)
		{
			servletName = servletNameNode.getValue();
		}

		UrlPatternType urlPatternNode = config.getUrlPattern();
		if (urlPatternNode != null)
		{
			urlPattern = urlPatternNode.getValue();
		}
		
		webAppDesc.addServletMapping(servletName, urlPattern);
	}

	
	/**
	 * Builds a ServletDescriptor and registers it under its servlet name. A servlet with neither a
	 * class nor a JSP file is reported on standard output and returns early, so it is never
	 * registered and its remaining settings are not read.
	 */
	private static void processServlets(WebAppType.Servlet servlet,
	                                    WebAppDescriptor webAppDesc)
	{
		ServletDescriptor servletDesc = new ServletDescriptor();

		String servletName = null;
		
		ServletNameType servletNameType = servlet.getServletName();
		if (servletNameType != null)
		{
			servletName = servletNameType.getValue();
			servletDesc.setServletName(servletName);
		}

		FullyQualifiedClassType servletClassType = servlet.getServletClass();
		if (servletClassType != null)
			servletDesc.setServletClass(servletClassType.getValue());
		else
		{
			// A servlet without a class must name a JSP file instead
			JspFileType jspFileType = servlet.getJspFile();
			if (jspFileType == null)
			{
				System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1208, servletDesc
						                                                              .getServletName()));
				return;
			}
			servletDesc.setJSPFile(jspFileType.getValue());
		}

		// load-on-startup is stored as the string form of the integer, so 1 becomes "1".
		XsdIntegerType loadOnStartupType = servlet.getLoadOnStartup();
		if (loadOnStartupType != null)
		{
			servletDesc.setLoadOnStartUp(loadOnStartupType.getValue().toString());
		}

		// getParamNameAndValue never returns a null value, so the trim here cannot hit null; a
		// param with no value is stored as an empty string.
		List initParams = servlet.getInitParam();
		for (int i = 0; i < initParams.size(); i++)
		{
			String[] nameValue = getParamNameAndValue((ParamValueType) initParams.get(i));
			servletDesc.addInitParam(nameValue[0], nameValue[1].trim(), null);
		}

		RunAsType runAsNode = servlet.getRunAs();
		if (runAsNode != null)
		{
			RoleNameType roleNameNode = runAsNode.getRoleName();
			String runAs = roleNameNode.getValue();
			servletDesc.setRunAs(runAs);
		}

		// Role references are copied into an array in document order; when the servlet has none,
		// setSecurityRoleRefs is not called at all.
		List securityRoleRefs = servlet.getSecurityRoleRef();
		int size = securityRoleRefs.size();
		if (size > 0)
		{
			SecurityRoleReference[] roleRefs = new SecurityRoleReference[size];
			SecurityRoleRefType roleRefTree = null;
			for (int i = 0; i < size; i++)
			{
				roleRefTree = (SecurityRoleRefType) securityRoleRefs.get(i);

				String roleName = null;
				RoleNameType element = roleRefTree.getRoleName();
				if (element != null)
				{
					roleName = element.getValue();
				}

				String roleLink = null;
				element = roleRefTree.getRoleLink();
				if (element != null)
				{
					roleLink = element.getValue();
				}

				String roleDescription = null;
				List descs = roleRefTree.getDescription();
				// Only the first description of a role reference is kept; with none, the
				// description stays null.
				if (descs.size() > 0)
				{
					roleDescription = ((DescriptionType) descs.get(0)).getValue();
				}

				roleRefs[i] = new SecurityRoleReference();
				roleRefs[i].setRoleName(roleName);
				roleRefs[i].setRoleLink(roleLink);
				roleRefs[i].setDescription(roleDescription);
			}
			servletDesc.setSecurityRoleRefs(roleRefs);
		}

		// servletName is null here when the servlet-name node was absent.
		webAppDesc.addServletDescriptor(servletName, servletDesc);
	}

	
	/**
	 * Returns a two-element array {name, value}. The name may be null, while the value defaults to
	 * an empty string and is trimmed, so "  x " yields "x".
	 */
	private static String[] getParamNameAndValue(ParamValueType paramValueType)
	{
		String paramName = null;
		String paramValue = "";
		
		jeus.xml.binding.j2ee.String nameNode = paramValueType.getParamName();
		if (nameNode != null)
		{
			paramName = nameNode.getValue();
		}

		XsdStringType valueNode = paramValueType.getParamValue();
		if (valueNode != null)
		{
			paramValue = valueNode.getValue();
		}
		
		return new String[]
		        { paramName, paramValue.trim() };
	}

	
    /**
     * Registers a filter only when it names a class, and init params are read only in that branch.
     * A filter without a class is reported on standard output and is not registered.
     */
    private static void processFilters(WebAppType.Filter config,
            WebAppDescriptor webAppDesc) {
        FilterDef filterDef = new FilterDef();

        String filterName = null;

        FilterNameType filterNameType = config.getFilterName();
        if (filterNameType != null) {
            filterName = filterNameType.getValue();
            filterDef.setFilterName(filterName);
        }

        FullyQualifiedClassType classType = config.getFilterClass();
        if (classType != null) {
            filterDef.setFilterClass(classType.getValue());
            List initParams = config.getInitParam();
            for (int i = 0; i < initParams.size(); i++) {
                String[] nameValue = getParamNameAndValue((ParamValueType) initParams
                        .get(i));
                filterDef.addInitParameter(nameValue[0], nameValue[1]);
            }

            webAppDesc.addFilterDef(filterName, filterDef);
        } else {
            System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1209,
                    filterDef.getFilterName()));
        }
    }

	
	/**
	 * Records one filter-mapping; isUrl tells the descriptor whether mappingName holds a URL
	 * pattern or a servlet name. With neither node present, mappingName stays null and isUrl
	 * false. The dispatcher list is passed on as the bound list.
	 */
	private static void processFilterMappings(WebAppType.FilterMapping config,
	                                          WebAppDescriptor webAppDesc)
	{
	    String filterName = null;
	    String mappingName = null;
	    boolean isUrl = false;

		FilterNameType filterNameNode = config.getFilterName();
		if (filterNameNode != null)
		{
			filterName = filterNameNode.getValue();
		}

		ServletNameType servletNameNode = config.getServletName();
		if (servletNameNode != null)
		{
			mappingName = servletNameNode.getValue();
			isUrl = false;
		}

		// A url-pattern takes precedence over a servlet-name
		UrlPatternType urlPatternNode = config.getUrlPattern();
		if (urlPatternNode != null)
		{
			mappingName = urlPatternNode.getValue();
			isUrl = true;
		}
		
		List dispatchers = config.getDispatcher();
		webAppDesc.addFilterMapping(filterName, mappingName, isUrl, dispatchers);
	}

	
	/**
	 * A listener entry without a listener-class is skipped without any message.
	 */
	private static void processListeners(WebAppType.Listener config,
	                                     WebAppDescriptor webAppDesc)
	{
		ListenerDescriptor listenerDesc = new ListenerDescriptor();
		
		FullyQualifiedClassType node = config.getListenerClass();
		if (node != null)
		{
			String listenerClass = node.getValue();
			listenerDesc.setListenerClass(listenerClass);			
			webAppDesc.addListenerDescriptor(listenerDesc);
		}
	}
}
