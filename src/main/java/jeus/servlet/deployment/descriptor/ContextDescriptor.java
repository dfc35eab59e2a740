/*
 * Holds the deployment settings of one web context and checks or normalizes them as they arrive,
 * mostly through setters that take strings. A context path must start with "/", the document base
 * must be absolute, directory entries are wrapped in slashes by correctDirFormat, and alias
 * targets get a trailing file separator. The class-path, indexing, deny-download and aliasing
 * collections are created on their first add, so their getters return null until then. Boolean and
 * number settings parse their strings in different ways per setter. printDescriptor writes the
 * collected state as a readable report.
 */
package jeus.servlet.deployment.descriptor;

import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.servlet.util.FileUtil;
import jeus.util.message.JeusMessage_WebContainer0;
import jeus.xml.binding.jeusDD.AutoReloadType;
import jeus.xml.binding.jeusDD.JspResourceType;
import jeus.xml.binding.jeusDD.PropertiesType;
import jeus.xml.binding.jeusDD.UserLogType;

public class ContextDescriptor implements Serializable {

    private String contextName = null;
    private String contextPath = null;
    private String docBase = null;
    /**
     * isAutoReload returns this field, while getAutoReload reads autoReloadType only, so the two
     * can report different values.
     */
    private boolean autoReload = false;
    private boolean checkOnDemand = false;
    /**
     * Defaults to true; setEnableJSP turns it off only for the exact string "false".
     */
    private boolean enableJsp = true;
    /**
     * Stays null until addAddedClassPath gets a non-null entry, and keeps entries in insertion
     * order, duplicates included.
     */
    private Vector addedClassPath = null;
    /**
     * -1 until setMaxInstancePoolSize parses a number; unparsable input keeps the current value.
     */
    private int maxInstancePoolSize = -1;
    private Vector allowIndexing = null;
    /**
     * Maps a kind key to a Vector of values; printDescriptor reads only the keys "file",
     * "extension" and "directory".
     */
    private Hashtable denyDownload = null;
    /**
     * Maps a slash-wrapped alias name to an absolute path that ends with the platform separator.
     */
    private Hashtable aliasing = null;
    private FileCachingDescriptor fileCaching = null;
    private RoleMappingDescriptor roleMapping = null;
    private Hashtable ejbRefs ;
    private Hashtable resRefs ;
    private Hashtable resEnvRefs ;
    private WebAppDescriptor webAppDesc = null;
    private String webServiceURL = null;
    private boolean urlRewriting = false;
    private Hashtable jspConfig ;
    private boolean earDeploy = false;	
    private boolean warDeploy = false;	
    private boolean webinfFirst = false;
    private boolean jndiLocalBindings = false;
    /**
     * A null here means the setting was never given, which differs from an explicit false.
     */
    private Boolean isFastDeploy = null;
    private Boolean isKeepGenerated = null;
    private String contextGroup;    
    private UserLogType logging;	
    private JspResourceType jspResource ;
    private PropertiesType properties;
    
    private AutoReloadType autoReloadType;	

    public AutoReloadType getAutoReloadType() {
        return autoReloadType;
    }
	
    /**
     * Reports "false" whenever autoReloadType is null, even after setAutoReload("true").
     */
    public String getAutoReload() {
        if (autoReloadType != null)
            return String.valueOf(autoReloadType.isEnableReload());
        else
            return String.valueOf(false);
    }
	
    public void setAutoReloadType(AutoReloadType autoReloadType) {
        this.autoReloadType = autoReloadType;
    }	
	
    public String toString() {
        return contextName;
    }

    /**
     * Null is ignored and leaves the current name; a value that is empty after trimming is
     * rejected.
     */
    public void setContextName(String name) throws DescriptorException {

        if (name != null) {	
            contextName = name.trim();
            if (contextName.length() == 0) {
                throw new DescriptorException(
                        JeusMessage_WebContainer0._1256);
            }
        }
    }

    public void setContextGroup(String _contextGroupName) {
        this.contextGroup = _contextGroupName;
    }

    public String getContextGroup() {
        return contextGroup;
    }

    /**
     * The "/" check runs on the untrimmed value, so " /app" is rejected while "/app " is accepted
     * and stored as "/app"; null is ignored.
     */
    public void setContextPath(String path) throws DescriptorException {

        if (path != null) {	
            if (!path.startsWith("/")) {
                throw new DescriptorException(
                        JeusMessage_WebContainer0._1300, path);
            }
            contextPath = path.trim();	
        }
    }

    /**
     * contextRoot takes precedence over contextName, and at least one of the two must be non-null.
     */
    public void setContextPathByContextRoot(String contextRoot, String contextName) throws DescriptorException {
        String tempPath = null;
        if(contextRoot == null && contextName == null){
            throw new DescriptorException(JeusMessage_WebContainer0._1301);
        }
        else if(contextRoot == null){
            tempPath = contextName;
        }
        else {
            tempPath = contextRoot;
        }
        // Adds the leading slash before trimming: contextRoot null, contextName "shop" gives
        // "/shop", and contextRoot "/cart" stays "/cart".
        if(!tempPath.startsWith("/")) {
            tempPath = "/" + tempPath;
        }
        tempPath = tempPath.trim();
        this.setContextPath(tempPath);
    }

    /**
     * Needs a non-null, non-empty value that FileUtil.isAbsolutePath accepts; the test runs on the
     * untrimmed value, and the exception text carries the raw input.
     */
    public void setDocBase(String base) throws DescriptorException {

        if (base != null && !base.equals("") && FileUtil.isAbsolutePath(base)) {
            docBase = base.trim();	
            // Only where the separator is a backslash: "C:/web/app" becomes "C:\web\app", while
            // mixed or backslash-only paths keep their backslashes.
            if(File.separatorChar == '\\' && docBase.indexOf("/") >= 0) {
                docBase = docBase.replace('/', File.separatorChar);
            }
        } else {
            throw new DescriptorException("Docbase must be set with a absolute path:"
                    + base);
        }
    }

    /**
     * Boolean.valueOf is true only for "true" in any letter case, and null gives false. The value
     * reaches autoReloadType only if that object is already set; one set later keeps its own flag.
     */
    public void setAutoReload(String reloading) {
        
        autoReload = Boolean.valueOf(reloading).booleanValue();	
        if (autoReloadType != null) {
            autoReloadType.setEnableReload(autoReload);
        }
    }

    public void setCheckOnDemand(String ondemand) {

        checkOnDemand = Boolean.valueOf(ondemand).booleanValue();	
    }

    /**
     * Exact comparison, so "FALSE" or null leave JSP enabled, unlike the Boolean.valueOf parsing
     * in setAutoReload.
     */
    public void setEnableJSP(String enable) {

        if ((enable != null) && enable.equals("false")) {
            enableJsp = false;	
        } else {
            enableJsp = true;	
        }
    }

    public void addAddedClassPath(String classPath) {

        if (classPath != null) {
            if (addedClassPath == null) {
                addedClassPath = new Vector();
            }
            addedClassPath.addElement(classPath);
        }
    }

    /**
     * Parses without trimming, so " 10" fails and the previous value stays.
     */
    public void setMaxInstancePoolSize(String size) {

        if (size != null) {
            try {
                maxInstancePoolSize = Integer.parseInt(size);
            } catch (NumberFormatException nfe) {
            }
        }
    }

    /**
     * Only the exact, case-sensitive "true" enables local bindings; anything else, null included,
     * sets false.
     */
    public void setJndiLocalBindings(String jndiLocalBinding) {
        if ((jndiLocalBinding != null) && jndiLocalBinding.equals("true")) {
            jndiLocalBindings = true;	
        } else {
            jndiLocalBindings = false;	
        }
    }

    /**
     * Entries are normalized, so "img" is stored as "/img/".
     */
    public void addAllowIndexing(String dir) {
        
        if (dir != null) {
            if (allowIndexing == null) {
                allowIndexing = new Vector();
            }

            dir = correctDirFormat(dir);

            allowIndexing.addElement(dir);
        }
    }

    /**
     * The key must be non-null, since Hashtable rejects null keys; a null value skips the call
     * entirely, and a key's Vector is created on its first value.
     */
    public void addDenyDownload(String key, String value) {

        if (value != null) {
            if (denyDownload == null) {
                denyDownload = new Hashtable();
            }

            Vector v = (Vector)denyDownload.get(key);
            if (v == null) {
                v = new Vector();
                denyDownload.put(key, v);
            }

            // ".jsp" under "extension" is stored as "jsp", and "WEB-INF" under "directory" as
            // "/WEB-INF/"; other keys keep the value as given.
            if (key.equals("extension") && value.startsWith(".")) {
                value = value.substring(1);
            } else if (key.equals("directory")) {
                value = correctDirFormat(value);
            }
            v.addElement(value);
        }
    }

    /**
     * A null name or path makes this a no-op. The path must be absolute by java.io.File rules, and
     * a repeated name replaces the earlier path.
     */
    public void addAliasing(String name, String path) throws DescriptorException {

        if ((name != null) && (path != null)) {
            name = correctDirFormat(name);
            
            // On a slash-separated system ("docs", "/var/docs") is stored as "/docs/" =>
            // "/var/docs/"; the exception reports the already normalized name.
            File realpath = new File(path);

            if (!realpath.isAbsolute()) {
                throw new DescriptorException(
                        JeusMessage_WebContainer0._1259,
                        new String[] {name, path});
            }

            if (aliasing == null) {
                aliasing = new Hashtable();
            }

            if (!path.endsWith(File.separator)) {
                path += File.separator;
            }

            aliasing.put(name, path);
        }
    }
    
    public void setFileCaching(FileCachingDescriptor fc) {
        fileCaching = fc;
    }

    public void setRoleMapping(RoleMappingDescriptor rm) {
        roleMapping = rm;
    }

    public void setEJBRefs(Hashtable refs) {
        ejbRefs = refs;
    }

    public void setResourceRefs(Hashtable refs) {
        resRefs = refs;
    }

    public void setResourceEnvRefs(Hashtable refs) {
        resEnvRefs = refs;
    }

    public void setWebAppDescriptor(WebAppDescriptor desc) {
        webAppDesc = desc;
    }

    public void setWebServiceURL(String url) {
        webServiceURL = url;
    }

    /**
     * Null keeps the current value; other input follows Boolean.valueOf, so only "true" in any
     * case enables rewriting.
     */
    public void setURLRewriting(String value) {
        if (value != null) {
            urlRewriting = Boolean.valueOf(value).booleanValue();
        }
    }

    public void setJspConfig(Hashtable jspConf) {
        jspConfig = jspConf ;
    }

    public void setEarDeploy(boolean value) {
        earDeploy = value;
    }

    public void setWarDeploy(boolean value) {
        warDeploy = value;
    }

    /**
     * Same parsing as setURLRewriting: null keeps the current value.
     */
    public void setWebinfFitst(String value) {
        if (value != null) {
            webinfFirst = Boolean.valueOf(value).booleanValue();
        }
    }

    public String getContextName() {
        return contextName;
    }

    public String getContextPath() {
        return contextPath;
    }

    public String getDocBase() {
        return docBase;
    }

    public boolean isAutoReload() {
        return autoReload;
    }

    public boolean isCheckOnDemand() {
        return checkOnDemand;
    }

    public boolean isJspEnable() {
        return enableJsp;
    }

    /**
     * Returns the field itself, so callers see and can change later additions; null until the
     * first add.
     */
    public Vector getAddedClassPath() {
        return addedClassPath;
    }	

    public int getMaxInstancePoolSize() {
        return maxInstancePoolSize;
    }

    public Vector getAllowIndexing() {
        return allowIndexing;
    }

    public Hashtable getDenyDownload() {
        return denyDownload;
    }

    public Hashtable getAliasing() {
        return aliasing;
    }

    public FileCachingDescriptor getFileCaching() {
        return fileCaching;
    }

    public RoleMappingDescriptor getRoleMapping() {
        return roleMapping;
    }

    public Hashtable getEJBRefs() {
        return ejbRefs;
    }

    public Hashtable getResourceRefs() {
        return resRefs;
    }

    public Hashtable getResourceEnvRefs() {
        return resEnvRefs;
    }

    /**
     * Always uses "/" whatever the platform separator: "a" gives "/a/", "/a/" is unchanged, and ""
     * gives "/".
     */
    private String correctDirFormat(String dir) {
        String fs = "/";
        if (!dir.startsWith(fs)) {
            dir = fs + dir;
        }

        if (!dir.endsWith(fs)) {
            dir = dir + fs;
        }

        return dir;
    }

    public WebAppDescriptor getWebAppDescriptor() {
        return webAppDesc;
    }

    public String getWebServiceURL() {
        return webServiceURL;
    }

    public boolean isURLRewriting() {
        return urlRewriting;
    }

    public Hashtable getJspConfig() {
        return jspConfig;
    }

    public boolean isEarDeploy() {
        return earDeploy;
    }

    public boolean isWarDeploy() {
        return warDeploy;
    }

    public boolean isWebinfFirst() {
        return webinfFirst;
    }

    public boolean isJndiLocalBindings() {
        return jndiLocalBindings;
    }

    /**
     * Prints the deny-download kinds in a fixed order file, extension, directory, while aliasing
     * and jspConfig follow Hashtable enumeration order.
     */
    public void printDescriptor(PrintWriter out) {
        out.println("<<< Context [" + contextName + "] Information >>>");
        out.println("- context path    : " + contextPath);
        out.println("- document base   : " + docBase);
        out.println("- is ear deploy ? : " + earDeploy);

        out.println("- auto reloading  : ");
        out.println("    + enable      : " + autoReload);
        out.println("    + on demand   : " + checkOnDemand);
        out.println("- url rewriting       : " + urlRewriting);

        if (addedClassPath != null) {
            out.println("  ++ added classpath ++");

            for (int i = 0; i < addedClassPath.size(); i++) {
                out.println("  - [" + i + "] " + addedClassPath.elementAt(i));
            }
        }

        if (allowIndexing != null) {
            out.println("  ++ allowed directories to be indexed ++");
            for (int i = 0; i < allowIndexing.size(); i++) {
                out.println("  - [" + i + "] " + allowIndexing.elementAt(i));
            }
        }

        if (denyDownload != null) {
            out.println("  ++ denied files and directories to be downloaded ++");

            Vector v = (Vector)denyDownload.get("file");
            if (v != null) {
                for (int i = 0; i < v.size(); i++) {
                    out.println("  - [file] " + v.elementAt(i));
                }
            }

            v = (Vector)denyDownload.get("extension");
            if (v != null) {
                for (int i = 0; i < v.size(); i++) {
                    out.println("  - [extension] " + v.elementAt(i));
                }
            }

            v = (Vector)denyDownload.get("directory");
            if (v != null) {
                for (int i = 0; i < v.size(); i++) {
                    out.println("  - [directory] " + v.elementAt(i));
                }
            }
        }

        if (aliasing != null) {
            out.println("  ++ aliasing ++");
            for (Enumeration enum1 = aliasing.keys(); enum1.hasMoreElements();) {
                String name = (String)enum1.nextElement();
                String path = (String)aliasing.get(name);
                out.println("  - " + name + " => " + path);
            }
        }

        if (fileCaching != null) {
            fileCaching.printDescriptor(out);
        }

        if (roleMapping != null) {
            roleMapping.printDescriptor(out);
        }

        if (jspConfig != null) {
            out.println("- jsp configuration          :");

            for (Enumeration enum1 = jspConfig.keys();
                 enum1.hasMoreElements();) {
                String name = (String)enum1.nextElement();
                // Every jspConfig value must be a String, or the cast throws ClassCastException
                // while printing.
                String value = (String)jspConfig.get(name);

                out.println("    + " + name + " : " + value);
            }
        }
    }

    /**
     * Returns null for every servlet name.
     */
    public String getUserPrincipalForRunAs(String servletName) {
        return null;
    }

    /**
     * Always false here.
     */
    public boolean isDefaultLogin() {
        return false;
    }

    public UserLogType getLogging() {
        return logging;
    }

    public void setLogging(UserLogType logging) {
        this.logging = logging;
    }

    /**
     * Returns the wrapper as stored, so callers must handle null before unboxing.
     */
    public Boolean isFastDeploy() {
        return isFastDeploy;
    }

    public void setFastDeploy(Boolean isFastDeploy) {
        this.isFastDeploy = isFastDeploy;
    }

    public Boolean isKeepGenerated() {
        return isKeepGenerated;
    }

    public void setKeepGenerated(Boolean isKeepGenerated) {
        this.isKeepGenerated = isKeepGenerated;
    }

    public JspResourceType getJspResource() {
        return jspResource;
    }

    public void setJspResource(JspResourceType jspResource) {
        this.jspResource = jspResource;
    }
    
    public PropertiesType getProperties() {
        return properties;
    }

    public void setProperties(PropertiesType properties) {
        this.properties = properties;
    }

    // user log settings as the configuration tools (web admin, manager) keep them
    private String userLog = null;
    /**
     * Kept when setUserLogBufferSize gets null or a non-number.
     */
    private int userLogBufferSize = 512;
    /**
     * -1 until a valid count is parsed.
     */
    private int userLogValidDays = -1;
    private boolean webappAutoDeploy = false;

    /** The user log target: a file name, "console", or another target word. */
    public void setUserLog(String userLog) {
        this.userLog = userLog;
    }

    /**
     * Returns whatever setUserLog stored, which may be a target word rather than a file name.
     */
    public String getUserLogFile() {
        return userLog;
    }

    /** A null or unparsable size keeps the value held. */
    public void setUserLogBufferSize(String size) {
        // Trims before parsing, so " 1024 " gives 1024, unlike setMaxInstancePoolSize.
        if (size != null) {
            try {
                userLogBufferSize = Integer.parseInt(size.trim());
            } catch (NumberFormatException nfe) {
            }
        }
    }

    public int getUserLogBufferSize() {
        return userLogBufferSize;
    }

    /** A null or unparsable count keeps the value held. */
    public void setUserLogValidDays(String days) {
        // Trims before parsing, as setUserLogBufferSize does.
        if (days != null) {
            try {
                userLogValidDays = Integer.parseInt(days.trim());
            } catch (NumberFormatException nfe) {
            }
        }
    }

    public int getUserLogValidDays() {
        return userLogValidDays;
    }

    public void setWebappAutoDeploy(String value) {
        // Case-insensitive and null-safe: "TRUE" enables, while null or any other text disables,
        // unlike setJndiLocalBindings which needs exact "true".
        webappAutoDeploy = "true".equalsIgnoreCase(value);
    }

    public boolean isWebappAutoDeploy() {
        return webappAutoDeploy;
    }
}
