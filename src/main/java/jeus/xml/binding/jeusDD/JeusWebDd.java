/*
 * Maps the jeus-web-dd root element: web-application settings such as flags, a context path and a
 * pool size, single nested configuration elements, and a lazily created servlet list. Boolean and
 * Integer fields use null to mean absent from the XML, so each primitive getter turns null into
 * false or 0, while isSet reports whether a value was actually given; unset returns such a
 * property to absent. Object-valued children have set and isSet but no unset, so passing null to
 * the setter plays that role. fillDefault and cleanDefault reach only the user-log child.
 */
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

/**
 * The written element order follows this propOrder list, not the field declaration order; each
 * entry must match a bound field name exactly.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jeus-web-ddType", propOrder = {
    "fastDeploy",
    "keepGenerated",
    "servlet",
    "contextPath",
    "userLog",
    "enableJsp",
    "urlRewriting",
    "jndiProperties",
    "autoReload",
    "webinfFirst",
    "maxInstancePoolSize",
    "jspEngine",
    "addedClasspath",
    "allowIndexing",
    "denyDownload",
    "aliasing",
    "fileCaching",
    "ejbRef",
    "resRef",
    "resEnvRef",
    "jspResource",
    "properties",
    "enableDefaultLogin",
    "serviceRef"
})
@XmlRootElement(name = "jeus-web-dd")
public class JeusWebDd extends JeusBinding {

    // A wrapper Boolean rather than boolean so that null can stand for an element missing from the
    // file; the same holds for every Boolean and Integer field below.
    @XmlElement(name = "fast-deploy")
    protected Boolean fastDeploy;

    @XmlElement(name = "keep-generated")
    protected Boolean keepGenerated;

    @XmlElement(name = "servlet")
    protected List<ServletType> servlet;

    // Plain string with null meaning not given; the element is left out when marshalled while it
    // is null.
    @XmlElement(name = "context-path")
    protected String contextPath;

    @XmlElement(name = "user-log")
    protected UserLogType userLog;

    @XmlElement(name = "enable-jsp")
    protected Boolean enableJsp;

    @XmlElement(name = "url-rewriting")
    protected Boolean urlRewriting;

    @XmlElement(name = "jndi-properties")
    protected JndiPropertiesType jndiProperties;

    @XmlElement(name = "auto-reload")
    protected AutoReloadType autoReload;

    @XmlElement(name = "webinf-first")
    protected Boolean webinfFirst;

    // Null means not given; the getter reports 0 in that case, the same as an explicit 0.
    @XmlElement(name = "max-instance-pool-size")
    protected Integer maxInstancePoolSize;

    @XmlElement(name = "jsp-engine")
    protected JspEngineType jspEngine;

    @XmlElement(name = "added-classpath")
    protected AddedClasspathType addedClasspath;

    @XmlElement(name = "allow-indexing")
    protected AllowIndexingType allowIndexing;

    @XmlElement(name = "deny-download")
    protected DenyDownloadType denyDownload;

    @XmlElement(name = "aliasing")
    protected AliasingType aliasing;

    @XmlElement(name = "file-caching")
    protected FileCachingType fileCaching;

    @XmlElement(name = "ejb-ref")
    protected EjbRefType ejbRef;

    @XmlElement(name = "res-ref")
    protected ResRefType resRef;

    @XmlElement(name = "res-env-ref")
    protected ResEnvRefType resEnvRef;

    @XmlElement(name = "jsp-resource")
    protected JspResourceType jspResource;

    @XmlElement(name = "properties")
    protected PropertiesType properties;

    @XmlElement(name = "enable-default-login")
    protected Boolean enableDefaultLogin;

    @XmlElement(name = "service-ref")
    protected JeusWebservicesClientDdType serviceRef;

    // Returns false for both an absent element and an explicit false; call isSetFastDeploy to tell
    // the two apart.
    public boolean isFastDeploy() {
        return (fastDeploy == null) ? false : fastDeploy;
    }

    // The primitive is autoboxed, so after this call isSetFastDeploy is true even when value is
    // false.
    public void setFastDeploy(boolean value) {
        this.fastDeploy = value;
    }

    public boolean isSetFastDeploy() {
        return (this.fastDeploy != null);
    }

    // Returns the property to the absent state: isFastDeploy reports false again and the element
    // is omitted when marshalled.
    public void unsetFastDeploy() {
        this.fastDeploy = null;
    }

    public boolean isKeepGenerated() {
        return (keepGenerated == null) ? false : keepGenerated;
    }

    public void setKeepGenerated(boolean value) {
        this.keepGenerated = value;
    }

    public boolean isSetKeepGenerated() {
        return (this.keepGenerated != null);
    }

    public void unsetKeepGenerated() {
        this.keepGenerated = null;
    }

    // Live list created on first call; servlets are added to the returned list, there being no
    // setter.
    public List<ServletType> getServlet() {
        if (servlet == null) {
            servlet = new ArrayList<ServletType>();
        }
        return this.servlet;
    }

    // Empty counts as unset, so a bare getServlet() call does not turn this true.
    public boolean isSetServlet() {
        return ((this.servlet != null) && (!this.servlet.isEmpty()));
    }

    public void unsetServlet() {
        this.servlet = null;
    }

    public String getContextPath() {
        return contextPath;
    }

    public void setContextPath(String value) {
        this.contextPath = value;
    }

    // Only null counts as unset; an empty context path is still reported as set.
    public boolean isSetContextPath() {
        return (this.contextPath != null);
    }

    public UserLogType getUserLog() {
        return userLog;
    }

    // There is no unsetUserLog; passing null here clears the child, and isSetUserLog then reports
    // false.
    public void setUserLog(UserLogType value) {
        this.userLog = value;
    }

    public boolean isSetUserLog() {
        return (this.userLog != null);
    }

    public boolean isEnableJsp() {
        return (enableJsp == null) ? false : enableJsp;
    }

    public void setEnableJsp(boolean value) {
        this.enableJsp = value;
    }

    public boolean isSetEnableJsp() {
        return (this.enableJsp != null);
    }

    public void unsetEnableJsp() {
        this.enableJsp = null;
    }

    public boolean isUrlRewriting() {
        return (urlRewriting == null) ? false : urlRewriting;
    }

    public void setUrlRewriting(boolean value) {
        this.urlRewriting = value;
    }

    public boolean isSetUrlRewriting() {
        return (this.urlRewriting != null);
    }

    public void unsetUrlRewriting() {
        this.urlRewriting = null;
    }

    public JndiPropertiesType getJndiProperties() {
        return jndiProperties;
    }

    public void setJndiProperties(JndiPropertiesType value) {
        this.jndiProperties = value;
    }

    public boolean isSetJndiProperties() {
        return (this.jndiProperties != null);
    }

    public AutoReloadType getAutoReload() {
        return autoReload;
    }

    public void setAutoReload(AutoReloadType value) {
        this.autoReload = value;
    }

    public boolean isSetAutoReload() {
        return (this.autoReload != null);
    }

    public boolean isWebinfFirst() {
        return (webinfFirst == null) ? false : webinfFirst;
    }

    public void setWebinfFirst(boolean value) {
        this.webinfFirst = value;
    }

    public boolean isSetWebinfFirst() {
        return (this.webinfFirst != null);
    }

    public void unsetWebinfFirst() {
        this.webinfFirst = null;
    }

    // Null yields 0, so a caller cannot tell a missing pool size from an explicit 0 without
    // isSetMaxInstancePoolSize.
    public int getMaxInstancePoolSize() {
        return (maxInstancePoolSize == null) ? 0 : maxInstancePoolSize;
    }

    // Any int is stored as given, with no range check at this point.
    public void setMaxInstancePoolSize(int value) {
        this.maxInstancePoolSize = value;
    }

    public boolean isSetMaxInstancePoolSize() {
        return (this.maxInstancePoolSize != null);
    }

    public void unsetMaxInstancePoolSize() {
        this.maxInstancePoolSize = null;
    }

    public JspEngineType getJspEngine() {
        return jspEngine;
    }

    public void setJspEngine(JspEngineType value) {
        this.jspEngine = value;
    }

    public boolean isSetJspEngine() {
        return (this.jspEngine != null);
    }

    public AddedClasspathType getAddedClasspath() {
        return addedClasspath;
    }

    public void setAddedClasspath(AddedClasspathType value) {
        this.addedClasspath = value;
    }

    public boolean isSetAddedClasspath() {
        return (this.addedClasspath != null);
    }

    public AllowIndexingType getAllowIndexing() {
        return allowIndexing;
    }

    public void setAllowIndexing(AllowIndexingType value) {
        this.allowIndexing = value;
    }

    public boolean isSetAllowIndexing() {
        return (this.allowIndexing != null);
    }

    public DenyDownloadType getDenyDownload() {
        return denyDownload;
    }

    public void setDenyDownload(DenyDownloadType value) {
        this.denyDownload = value;
    }

    public boolean isSetDenyDownload() {
        return (this.denyDownload != null);
    }

    public AliasingType getAliasing() {
        return aliasing;
    }

    public void setAliasing(AliasingType value) {
        this.aliasing = value;
    }

    public boolean isSetAliasing() {
        return (this.aliasing != null);
    }

    public FileCachingType getFileCaching() {
        return fileCaching;
    }

    public void setFileCaching(FileCachingType value) {
        this.fileCaching = value;
    }

    public boolean isSetFileCaching() {
        return (this.fileCaching != null);
    }

    public EjbRefType getEjbRef() {
        return ejbRef;
    }

    public void setEjbRef(EjbRefType value) {
        this.ejbRef = value;
    }

    public boolean isSetEjbRef() {
        return (this.ejbRef != null);
    }

    public ResRefType getResRef() {
        return resRef;
    }

    public void setResRef(ResRefType value) {
        this.resRef = value;
    }

    public boolean isSetResRef() {
        return (this.resRef != null);
    }

    public ResEnvRefType getResEnvRef() {
        return resEnvRef;
    }

    public void setResEnvRef(ResEnvRefType value) {
        this.resEnvRef = value;
    }

    public boolean isSetResEnvRef() {
        return (this.resEnvRef != null);
    }

    public JspResourceType getJspResource() {
        return jspResource;
    }

    public void setJspResource(JspResourceType value) {
        this.jspResource = value;
    }

    public boolean isSetJspResource() {
        return (this.jspResource != null);
    }

    public PropertiesType getProperties() {
        return properties;
    }

    public void setProperties(PropertiesType value) {
        this.properties = value;
    }

    public boolean isSetProperties() {
        return (this.properties != null);
    }

    // Same null-to-false rule as the other flags: absent and explicit false read alike here.
    public boolean isEnableDefaultLogin() {
        return (enableDefaultLogin == null) ? false : enableDefaultLogin;
    }

    public void setEnableDefaultLogin(boolean value) {
        this.enableDefaultLogin = value;
    }

    public boolean isSetEnableDefaultLogin() {
        return (this.enableDefaultLogin != null);
    }

    public void unsetEnableDefaultLogin() {
        this.enableDefaultLogin = null;
    }

    // The service-ref element is bound to the client webservices type, which holds a list of
    // service-client entries.
    public JeusWebservicesClientDdType getServiceRef() {
        return serviceRef;
    }

    public void setServiceRef(JeusWebservicesClientDdType value) {
        this.serviceRef = value;
    }

    public boolean isSetServiceRef() {
        return (this.serviceRef != null);
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        // Only userLog is visited; other nested children and the servlet list are left as they are
        // by this call.
        if (userLog != null) {
            userLog.fillDefault();
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        // Mirrors fillDefault, touching only userLog and leaving the other children as they are.
        if (userLog != null) {
            userLog.cleanDefault();
        }
    }
}
