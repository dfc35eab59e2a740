/*
 * Wraps a plain ContextDescriptor and forwards most getters and setters to it, while keeping the
 * parsed JeusWebDd XML binding alongside it so that run-as principals and the default-login flag
 * can be read straight from the XML. The static factories read a jeus-web-dd document, from a
 * caller's stream or from a file in a config directory, through WebRuntimeDDFile and call
 * fillDefault on the result. getContextDescriptor0 then copies the bound values into a fresh
 * ContextDescriptor and returns a new ContextDescriptorJB holding both that descriptor and the
 * binding. An instance made with the no-argument constructor has a null delegate until
 * setDescritpor is called, so the forwarding methods throw NullPointerException before then.
 */
package jeus.servlet.deployment.descriptor.bind;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import jeus.deploy.io.runtime.WebRuntimeDDFile;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.DescriptorException;
import jeus.servlet.deployment.descriptor.FileCachingDescriptor;
import jeus.servlet.deployment.descriptor.RoleMappingDescriptor;
import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.tool.common.xml.XMLConverterException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer0;
import jeus.xml.binding.jeusDD.AddedClasspathType;
import jeus.xml.binding.jeusDD.AliasType;
import jeus.xml.binding.jeusDD.AliasingType;
import jeus.xml.binding.jeusDD.AllowIndexingType;
import jeus.xml.binding.jeusDD.AutoReloadType;
import jeus.xml.binding.jeusDD.DenyDownloadType;
import jeus.xml.binding.jeusDD.EjbRefType;
import jeus.xml.binding.jeusDD.FileCachingType;
import jeus.xml.binding.jeusDD.JeusWebDd;
import jeus.xml.binding.jeusDD.JndiInfoType;
import jeus.xml.binding.jeusDD.JndiPropertiesType;
import jeus.xml.binding.jeusDD.JspEngineType;
import jeus.xml.binding.jeusDD.JspResourceType;
import jeus.xml.binding.jeusDD.PropertiesType;
import jeus.xml.binding.jeusDD.ResEnvRefType;
import jeus.xml.binding.jeusDD.ResRefType;
import jeus.xml.binding.jeusDD.ServletType;
import jeus.xml.binding.jeusDD.UserLogType;

/**
 * Work done through the inherited ContextDescriptor methods goes to the contextDesc delegate
 * through the overrides below.
 */
public class ContextDescriptorJB extends ContextDescriptor implements Serializable, BindedDescriptor {

	/**
	 * Root of the bound XML; null unless setElement was called, in which case
	 * getUserPrincipalForRunAs returns null and isDefaultLogin returns false.
	 */
	private JeusWebDd webDDElem;
	/**
	 * Delegate that receives the forwarded calls; getContextDescriptor0 fills it before wrapping.
	 */
	private ContextDescriptor contextDesc;
	
	public String toString() {
		return contextDesc.toString();
	}
	public void setContextName(String name) throws DescriptorException {
		contextDesc.setContextName(name);
	}
	public void setContextPath(String path) throws DescriptorException {
		contextDesc.setContextPath(path);
	}
	public void setDocBase(String base) throws DescriptorException {
		contextDesc.setDocBase(base);
	}
	public void setAutoReload(String reloading) {
		contextDesc.setAutoReload(reloading);
	}
	public void setCheckOnDemand(String ondemand) {
		contextDesc.setCheckOnDemand(ondemand);
	}
	public void setWebinfFirst(String webinfFirst) {
		contextDesc.setWebinfFitst(webinfFirst);
	}
	public void setEnableJSP(String enable) {
		contextDesc.setEnableJSP(enable);
	}
	public void addAddedClassPath(String classPath) {
		contextDesc.addAddedClassPath(classPath);
	}
	public void setMaxInstancePoolSize(String size) {
		contextDesc.setMaxInstancePoolSize(size);
	}
	public void setJndiLocalBindings(String jndiLocalBindings) {
		contextDesc.setJndiLocalBindings(jndiLocalBindings);
	}
	public void addAllowIndexing(String dir) {
		contextDesc.addAllowIndexing(dir);
	}
	public void addDenyDownload(String key, String value) {
		contextDesc.addDenyDownload(key, value);
	}
	public void addAliasing(String name, String path)throws DescriptorException {
		contextDesc.addAliasing(name, path);
	}
	public void setFileCaching(FileCachingDescriptor fc) {
		contextDesc.setFileCaching(fc);
	}
	public void setRoleMapping(RoleMappingDescriptor rm) {
		contextDesc.setRoleMapping(rm);
	}
	public void setEJBRefs(Hashtable refs) {
		contextDesc.setEJBRefs(refs);
	}
	public void setResourceRefs(Hashtable refs) {
		contextDesc.setResourceRefs(refs);
	}
	public void setResourceEnvRefs(Hashtable refs) {
		contextDesc.setResourceEnvRefs(refs);
	}
	public void setWebAppDescriptor(WebAppDescriptor desc) {
		contextDesc.setWebAppDescriptor(desc);
	}
	public void setWebServiceURL(String url) {
		contextDesc.setWebServiceURL(url);
	}
	public void setURLRewriting(String value) {
		contextDesc.setURLRewriting(value);
	}
	public void setJspConfig(Hashtable table) {
		contextDesc.setJspConfig(table);
	}
	public String getContextName() {
		return contextDesc.getContextName();
	}
	public String getContextPath() {
		return contextDesc.getContextPath();
	}
	public String getDocBase() {
		return contextDesc.getDocBase();
	}
	public boolean isAutoReload() {
		return contextDesc.isAutoReload();
	}
	public boolean isCheckOnDemand() {
		return contextDesc.isCheckOnDemand();
	}
	public boolean isJspEnable() {
		return contextDesc.isJspEnable();
	}
	public boolean isWebinfFirst() {
		return contextDesc.isWebinfFirst();
	}
	public Vector getAddedClassPath() {
		return contextDesc.getAddedClassPath();
	}
	public int getMaxInstancePoolSize() {
		return contextDesc.getMaxInstancePoolSize();
	}
	public boolean isJndiLocalBindings() {
		return contextDesc.isJndiLocalBindings();
	}
	public Vector getAllowIndexing() {
		return contextDesc.getAllowIndexing();
	}
	public Hashtable getDenyDownload() {
		return contextDesc.getDenyDownload();
	}
	public Hashtable getAliasing() {
		return contextDesc.getAliasing();
	}
	public FileCachingDescriptor getFileCaching() {
		return contextDesc.getFileCaching();
	}
	public RoleMappingDescriptor getRoleMapping() {
		return contextDesc.getRoleMapping();
	}
	public Hashtable getEJBRefs() {
		return contextDesc.getEJBRefs();
	}
	public Hashtable getResourceRefs() {
		return contextDesc.getResourceRefs();
	}
	public Hashtable getResourceEnvRefs() {
		return contextDesc.getResourceEnvRefs();
	}
	public WebAppDescriptor getWebAppDescriptor() {
		return contextDesc.getWebAppDescriptor();
	}
	public String getWebServiceURL() {
		return contextDesc.getWebServiceURL();
	}
	public boolean isURLRewriting() {
		return contextDesc.isURLRewriting();
	}
	public Hashtable getJspConfig() {
		return contextDesc.getJspConfig();
	}
	public UserLogType getLogging() {
		return contextDesc.getLogging();
	}
	public void setLogging(UserLogType logging) {
		contextDesc.setLogging(logging);
	}
	public JspResourceType getJspResource() {
		return contextDesc.getJspResource();
	}
	public void setJspResource(JspResourceType jspResource) {
		contextDesc.setJspResource(jspResource);
	}
	public PropertiesType getProperties() {
		return contextDesc.getProperties();
	}
	public void setProperties(PropertiesType properties) {
		contextDesc.setProperties(properties);
	}
	public Boolean isKeepGenerated() {
		return contextDesc.isKeepGenerated();
	}
	public void setKeepGenerated(Boolean isKeepGenerated) {
		contextDesc.setKeepGenerated(isKeepGenerated);
	}
	public Boolean isFastDeploy() {
		return contextDesc.isFastDeploy();
	}
	public void setFastDeploy(Boolean isFastDeploy) {
		contextDesc.setFastDeploy(isFastDeploy);
	}
	public AutoReloadType getAutoReloadType() {
		return contextDesc.getAutoReloadType();
	}
	public String getAutoReload() {
		return contextDesc.getAutoReload();
	}
	public void setAutoReloadType(AutoReloadType autoReloadType) {
		contextDesc.setAutoReloadType(autoReloadType);
	}
	public boolean isEarDeploy() {
		return contextDesc.isEarDeploy();
	}
	public void setEarDeploy(boolean value) {
		contextDesc.setEarDeploy(value);
	}
	public boolean isWarDeploy() {
		return contextDesc.isWarDeploy();
	}
	public void setWarDeploy(boolean value) {
		contextDesc.setWarDeploy(value);
	}
	public void printDescriptor(PrintWriter out) {
		contextDesc.printDescriptor(out);
	}
	public JeusWebDd getElement() {
		return webDDElem;
	}
	public void setElement(JeusWebDd element) {
		this.webDDElem = element;
	}
	/**
	 * Replaces the delegate; every forwarding method acts on the new descriptor from then on, and
	 * webDDElem is not touched.
	 */
	public void setDescritpor(ContextDescriptor _contextDesc) {
		contextDesc=_contextDesc;
	}
	/**
	 * Scans the servlet elements of the bound XML in order and returns the run-as principal of the
	 * first one whose name equals servletName. It returns null when there is no XML, no servlet by
	 * that name, or that servlet has no run-as identity.
	 */
	public String getUserPrincipalForRunAs(String servletName){
		String principalName=null;
		if(webDDElem==null)return principalName;
		List servlets=webDDElem.getServlet();
		Iterator iter=servlets.iterator();
		while(iter.hasNext()){
			ServletType servlet=(ServletType)iter.next();
			if(servlet.getServletName().equals(servletName)){
				if(servlet.getRunAsIdentity() != null)
					principalName=servlet.getRunAsIdentity().getPrincipalName();
				// Stops at the first name match even when it has no run-as identity, so later
				// servlets with the same name are never examined.
				break;
			}
		}
		return principalName;
	}

	/**
	 * Stream variant: the caller keeps ownership of is, which is not closed here. Unlike the file
	 * variant, it neither checks nor fills in a missing context path. Any parse failure is wrapped
	 * with only its message.
	 */
	public static ContextDescriptor getContextDescriptor(String contextName,InputStream is) throws XMLConverterException {

		JeusWebDd _jeusWebDD = null;
		try {
			_jeusWebDD = (JeusWebDd)new WebRuntimeDDFile(contextName).getDeploymentDescriptor(is);
			// fillDefault runs before conversion so that elements absent from the XML carry
			// defaults when getContextDescriptor0 reads them.
			_jeusWebDD.fillDefault();
		} catch (Exception e) {
			e.printStackTrace();
			throw new XMLConverterException(e.getMessage());
		}

		return getContextDescriptor0(_jeusWebDD,contextName);
	}

	/**
	 * File variant: builds the descriptor path from configDir and contextName, parses it, then
	 * makes sure a context path is set, either from the XML or from contextPath.
	 */
	public static ContextDescriptor getContextDescriptor(String contextName,String contextPath,String configDir,boolean useDefaultXMLName) throws XMLConverterException {

		// Appends a separator if needed. For example, with '/' as the separator, configDir "/conf"
		// and contextName "shop" give "/conf/jeus-web-dd.xml" when useDefaultXMLName is true and
		// "/conf/jeus-web-dd_shop.xml" when it is false.
		if(!configDir.endsWith(File.separator))
			configDir = configDir+File.separator;

		String fullpath = configDir;
		
		if(useDefaultXMLName) {
			fullpath=fullpath+"jeus-web-dd"+".xml";
		} else {
			fullpath=fullpath+"jeus-web-dd_";
			fullpath=fullpath+contextName+".xml";
		}
		
		JeusWebDd _jeusWebDD = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fullpath);
			_jeusWebDD = (JeusWebDd)new WebRuntimeDDFile(contextName).getDeploymentDescriptor(fis);
			_jeusWebDD.fillDefault();
		} catch (Exception e) {
			e.printStackTrace();
			throw new XMLConverterException(e.getMessage());
		} finally {
			// The stream is closed whether parsing succeeded or not, and a failure to close is
			// ignored.
			if(fis != null) {
				try {
					fis.close();
				} catch (IOException ignore) {
				}
			}
		}

		ContextDescriptor ctxDesc = getContextDescriptor0(_jeusWebDD,contextName);
		try {
			// getContextDescriptor0 already set this name on the inner descriptor; this call goes
			// through the wrapper, which forwards to that same descriptor.
			ctxDesc.setContextName(contextName);

			// context-path는 DD상 옵셔널하므로 일단 내려온 값을 읽어에 본다. 
			if(contextPath == null && ctxDesc.getContextPath() == null) {
				// Reached only when neither the caller nor the XML supplies a context path.
				throw new XMLConverterException(JeusMessage_WebContainer0._1257);
			}
			
			// DD상에 ctx-path가 없는 경우는 contextPath가 내려와야한다.
			String ctxPathDD = ctxDesc.getContextPath();
			// A non-blank path from the XML wins. A null, empty or whitespace-only one is replaced
			// by the caller's value; for example, an XML path of "  " with contextPath "/shop"
			// becomes "/shop".
			if(ctxPathDD == null || (ctxPathDD.trim()).equals("")) {
				ctxDesc.setContextPath(contextPath);
			}
		} catch (DescriptorException de) {
			// Keeps the cause so that the underlying descriptor error stays visible.
			throw new XMLConverterException(de.getMessage(),de.getCause());
		}

		return ctxDesc;
	}

	/**
	 * Copies each supported element of the bound XML into a new ContextDescriptor. Optional
	 * elements that are absent are skipped, which leaves the descriptor's own values for them. The
	 * result is wrapped together with the binding in a ContextDescriptorJB.
	 */
	private static ContextDescriptor getContextDescriptor0(JeusWebDd _contextType, String contextName) throws XMLConverterException {
		ContextDescriptor desc = new ContextDescriptor();
		try {
			desc.setContextName(contextName);
		} catch (DescriptorException e) {
			e.printStackTrace();
			// A rejected context name aborts the conversion with message _1202, which carries the
			// name.
			throw new XMLConverterException(JeusMessage_WebContainer0._1202,contextName, e);
		}

		try {
			desc.setContextPath(_contextType.getContextPath());
		} catch (DescriptorException e) {
			throw new XMLConverterException(JeusMessage_WebContainer0._1223,contextName, e);
		}

		desc.setLogging(_contextType.getUserLog());
		
		// The descriptor setters take strings, so booleans are passed as "true" or "false".
		desc.setEnableJSP(String.valueOf(_contextType.isEnableJsp()));
		desc.setURLRewriting(String.valueOf(_contextType.isUrlRewriting()));

		// JNDI properties are optional; without them local bindings are not set here.
		JndiPropertiesType jndipropertiesConf = _contextType.getJndiProperties();
		if(jndipropertiesConf != null) {
			desc.setJndiLocalBindings(String.valueOf(jndipropertiesConf.isLocalBindings()));
		}
	
		// One auto-reload element drives three settings: the reload flag, the on-demand check, and
		// the raw element itself, which getAutoReloadType returns later.
		AutoReloadType autoreloadConf = _contextType.getAutoReload();
		if(autoreloadConf != null) {
			desc.setAutoReload(String.valueOf(autoreloadConf.isEnableReload()));
			desc.setCheckOnDemand(String.valueOf(autoreloadConf.isCheckOnDemand()));
		
			desc.setAutoReloadType(autoreloadConf);
		}
		
		desc.setWebinfFitst(String.valueOf(_contextType.isWebinfFirst()));
		// The int pool size is passed as text; for example, 10 becomes "10".
		desc.setMaxInstancePoolSize(String.valueOf(_contextType.getMaxInstancePoolSize()));
	
		
		// Only options explicitly present in the XML (isSet) enter the table, under fixed key
		// names. For example, when only a compile encoding is given, the table holds just
		// "CompileEncoding". When no option is set, setJspConfig is not called.
		JspEngineType jspEngineType = _contextType.getJspEngine();
		if(jspEngineType != null) {
			Hashtable table = new Hashtable();

			if(jspEngineType.isSetKeepGenerated())
				table.put("KeepGenerated",String.valueOf(jspEngineType.isKeepGenerated()));
			if(jspEngineType.isSetCompileEncoding())
				table.put("CompileEncoding",jspEngineType.getCompileEncoding());
			if(jspEngineType.isSetJavaCompiler())
				table.put("JavaCompiler",jspEngineType.getJavaCompiler());
			if(jspEngineType.isSetCheckIncludedJspfile())
				table.put("CheckIncludedJspFile",String.valueOf(jspEngineType.isCheckIncludedJspfile()));
			if(jspEngineType.isSetJspWorkDir())
				table.put("JspWorkDir",jspEngineType.getJspWorkDir());
			if(jspEngineType.isSetCompileOutputDir())
				table.put("CompileOutputDir",jspEngineType.getCompileOutputDir());
			if(jspEngineType.isSetCompileOption())
				table.put("CompileOption",jspEngineType.getCompileOption());
		
			if(table.size() > 0)
				desc.setJspConfig(table);
		}
		

		// Extra classpath entries are added one by one in document order.
		AddedClasspathType _addedClasspath =_contextType.getAddedClasspath();
		if(_addedClasspath != null) {
			List _paths = _addedClasspath.getClassPath();
			if    (_paths != null) {
				for(int i=0; i<_paths.size(); i++) {
					String classPath = (String)_paths.get(i);
					desc.addAddedClassPath(classPath);
				}
			}
		}


		// Indexing is allowed per directory, in document order.
		AllowIndexingType _allowIndex = _contextType.getAllowIndexing();
		if(_allowIndex != null) {
			List _dirs = _allowIndex.getDirectory();
			for(int i=0; i<_dirs.size(); i++) {
				String directory = (String)_dirs.get(i);
				desc.addAllowIndexing(directory);
			}
		}

	
		// Each deny-download entry is passed with its kind as the key: "file", "extension" or
		// "directory". The same key is therefore passed once per entry of that kind.
		DenyDownloadType _denyDownload = _contextType.getDenyDownload();
		if(_denyDownload != null) {
			List files = _denyDownload.getFile();
			if(files != null && files.size() > 0){
				for(int i =0; i < files.size(); i++) {
					String file = (String)files.get(i);
					desc.addDenyDownload("file", file);
				}
			}
			
			List extensions = _denyDownload.getExtension();
			if(extensions != null && extensions.size() > 0){
				for(int i =0; i < extensions.size(); i++) {
					String extension = (String)extensions.get(i);
					desc.addDenyDownload("extension",extension);
				}
			}

			List directories = _denyDownload.getDirectory();
			for(int i=0; i<directories.size(); i++) {
				String directory = (String)directories.get(i);
				desc.addDenyDownload("directory", directory);
			}
		}

		// A rejected alias is printed and skipped, so one bad alias does not stop the remaining
		// aliases or the conversion.
		AliasingType aliasType = _contextType.getAliasing();
		if(aliasType != null) {
			List aliasList = aliasType.getAlias();
			if(aliasType != null && aliasList.size() > 0) {
				for(int i=0; i<aliasList.size(); i++) {
					AliasType alias = (AliasType)aliasList.get(i);
					String aliasName = alias.getAliasName();
					String realPath = alias.getRealPath();
					
					try {
						desc.addAliasing(aliasName, realPath);
					} catch (DescriptorException de) {
						System.out.println(ErrorMsgManager.getLocalizedString(de));
					}
				}
			}

		}


		// Cache memory and idle time are converted to text, and directories are added in order.
		// The file-caching descriptor is set even when it lists no directories.
		FileCachingType fileCachingType = _contextType.getFileCaching();
		if(fileCachingType != null) {
			FileCachingDescriptor fcDesc = new FileCachingDescriptor();

			fcDesc.setMaxCacheMemory(String.valueOf(fileCachingType.getMaxCacheMemory()));
			fcDesc.setMaxIdleTime(String.valueOf(fileCachingType.getMaxIdleTime()));
			List dirs = fileCachingType.getDirectory();
			
			if(dirs != null && dirs.size() > 0) {
				for(int i=0; i<dirs.size(); i++) {
					String s = (String)dirs.get(i);
					fcDesc.addCachingDirectory(s);
				}
			}

			desc.setFileCaching(fcDesc);
		}

		// Each reference kind is converted by getJNDIInfoMapping, which can return null, and in
		// that case null is passed to the setter.
		EjbRefType _ejbRefs = _contextType.getEjbRef();
		if(_ejbRefs != null) {
			desc.setEJBRefs(getJNDIInfoMapping(_ejbRefs.getJndiInfo()));
		}

		ResRefType _resRefs = _contextType.getResRef();
		if(_resRefs != null)
			desc.setResourceRefs(getJNDIInfoMapping(_resRefs.getJndiInfo()));

		ResEnvRefType _resEnvRefs = _contextType.getResEnvRef();
		if(_resEnvRefs != null) 
			desc.setResourceEnvRefs(getJNDIInfoMapping(_resEnvRefs.getJndiInfo()));

		// The isSet guard leaves the descriptor untouched when the element is absent, so an unset
		// value can stay distinct from an explicit false; the same applies to fast deploy below.
		if(_contextType.isSetKeepGenerated()) {
			desc.setKeepGenerated(_contextType.isKeepGenerated() ? Boolean.TRUE : Boolean.FALSE);
		}
		
		if(_contextType.isSetFastDeploy()) {
			desc.setFastDeploy(_contextType.isFastDeploy() ? Boolean.TRUE : Boolean.FALSE);
		}
		
		// A JSP resource element counts only when it names a provider class.
		JspResourceType _jspResource = _contextType.getJspResource();
		if(_jspResource != null) {
			if(_jspResource.isSetProviderClass())
				desc.setJspResource(_jspResource);
		}

		PropertiesType _properties = _contextType.getProperties();
		if(_properties != null)
			desc.setProperties(_properties);
		
		// The wrapper shares both the filled descriptor and the bound XML, so later reads through
		// it see these values.
		ContextDescriptorJB descJB=new ContextDescriptorJB();
		descJB.setDescritpor(desc);
		descJB.setElement(_contextType);
		return descJB;
	}

	/**
	 * Maps ref-name to export-name and skips entries where either name is null or empty. For a
	 * null or empty list it returns null rather than an empty table. A repeated ref-name keeps the
	 * last one; for example, ("ejb/A","A1"), ("","B"), ("ejb/A","A2") gives {"ejb/A"="A2"}.
	 */
	public static Hashtable getJNDIInfoMapping(List jndiList) {
		if(jndiList == null || jndiList.size() == 0)
			return null;

		Hashtable refs = new Hashtable();

		for(int i=0; i<jndiList.size(); i++) {
			JndiInfoType jndiInfoType = (JndiInfoType)jndiList.get(i);
			String exportName = jndiInfoType.getExportName();
			String refName = jndiInfoType.getRefName();

			if(refName == null || refName.equals("") || exportName == null || exportName.equals(""))
				continue;
			else {
				refs.put(refName, exportName);
			}
		}

		return refs;
	}
	/**
	 * Read straight from the bound XML rather than from the delegate.
	 */
	public boolean isDefaultLogin(){
		if(webDDElem==null)return false;
		return webDDElem.isEnableDefaultLogin();
	}

	public String getContextGroup() {
		return contextDesc.getContextGroup();
	}

	public void setContextGroup(String contextGroup) {
		contextDesc.setContextGroup(contextGroup);
	}
}
