/*
 * Holds the deployment settings common to every kind of bean described here: names, generated
 * class names, export names, pool sizes and limits, timeouts, reference lists, security, HTTP and
 * cluster options. Callers fill it through setters, which store values without checking them, and
 * then call validate. validate checks the whole combination in a fixed order and throws a
 * JeusException for the first rule broken, carrying a numeric code and, for most rules, the module
 * and bean names. Subclasses extend validate by calling it first and then adding their own checks.
 */
package jeus.descriptor.ejb;

import java.io.Serializable;
import java.util.Vector;

import jeus.util.JeusException;

public class EJBDescriptor implements Serializable {
    /**
     * Name fields start as empty strings rather than null, so validate can test them with
     * equals("") without a null check; a setter given null would make that test throw
     * NullPointerException.
     */
    protected String beanName = new String("");
    protected String moduleName = new String("");

    private String ejbBeanClassName = new String("");
    private String ejbObjectClassName = new String("");
    private String ejbLocalObjectClassName = new String("");
    private String ejbObjectImplClassName = new String("");
    private String ejbLocalObjectImplClassName = new String("");

    private String ejbHomeClassName = new String("");
    private String ejbLocalHomeClassName = new String("");
    private String ejbHomeImplClassName = new String("");
    private String ejbLocalHomeImplClassName = new String("");

    private int exportPort = 0; //initial export port value
    private String exportName = new String("");
    private String localExportName = new String("");

    private boolean exportIIOP = false;
    /**
     * Each pool has a starting size, a maximum and a resizing period. validate requires size >= 0,
     * 0 < max, size <= max and a period above zero, which the defaults (0, 100, 3600000) meet.
     */
    private int connectPoolSize = 0;
    private int connectPoolMax = 100;
    private long connectPoolResizingPeriod = 3600000;

    private int ejbBeanPoolSize = 0;
    private int ejbBeanPoolMax = 100;
    private long ejbBeanPoolResizingPeriod = 3600000;

    private int threadPoolSize = 0;
    /**
     * threadPoolStep must stay between 0 and threadPoolMax inclusive; the default 20 against a
     * maximum of 100 passes.
     */
    private int threadPoolStep = 20;
    private int threadPoolMax = 100;
    private long threadPoolResizingPeriod = 3600000;

    /**
     * capacity must be above zero for validate to pass.
     */
    private int capacity = 10000;

    // must be -1 or greater
    private long passivationTimeout = -1L;

    // must be -1 or greater
    private long disconnectTimeout = -1L;

    /**
     * The getters for these lists hand out the stored Vector itself, so changes a caller makes to
     * it show up in this descriptor.
     */
    private Vector envs = new Vector(0);
    private Vector ejbRefs = new Vector(0);
    private Vector resourceRefs = new Vector(0);
    private Vector resourceEnvRefs = new Vector(0);

    private Vector roleLinkTable = new Vector(0);

    // for  security-identity
    private String runAsName = new String("");
    private String runAsRole = new String("");

    //for http invocation
    private boolean isInvocationWithHttp = false;
    /**
     * Stays null until setHttpURL is called; once set, it always begins with a slash.
     */
    private String httpURL = null;
    private int httpPort = 0;

    // Cluster
    EJBClusterDescriptor clusterDesc = null;

    private boolean localInvocationOptimized = true;
    private boolean singleVMOnly = false;

    // for RMI/IIOP
    private EJBCSIDescriptor csiDesc = null;

    //resource adapter name for message-driven-bean
    private String resourceAdapter;

    /**
     * Checks run in a fixed order and stop at the first failure, so one call reports one error.
     * Bean and module names are checked first because most later messages embed them.
     */
    public void validate() throws JeusException {

        if (beanName.equals("")) {
            throw new JeusException(3005);
        }

        if (moduleName.equals("")) {
            throw new JeusException(3006);
        }

        if (ejbBeanClassName.equals("")) {
            throw new JeusException(3007, new String[]{moduleName, beanName});
        }
        // Message-driven beans skip this check. Other beans need at least one complete interface
        // pair: remote object and remote home, or local object and local home. For example, a
        // remote object with no remote home still passes if both local names are set, but fails
        // with 3008 if either local name is empty.
        if (!(this instanceof EJBMessageDrivenDescriptor)) {
            if (ejbObjectClassName.equals("") || ejbHomeClassName.equals("")) {
                if (ejbLocalObjectClassName.equals("") || ejbLocalHomeClassName.equals("")) {
                    throw new JeusException(3008, new String[]{moduleName, beanName});
                }
            }
        }

        // The export name must be set exactly when a remote object class is set. A remote object
        // without an export name fails with 3009, and an export name without a remote object fails
        // with 3759.
        if (!ejbObjectClassName.equals("")) {
            if (exportName.equals("")) {
                throw new JeusException(3009, new String[]{moduleName, beanName});
            }
        } else {
            if (!exportName.equals("")) {
                throw new JeusException(3759, new String[]{moduleName, beanName});
            }
        }

        // The same two-way rule links the local object class and the local export name.
        if (!ejbLocalObjectClassName.equals("")) {
            if (localExportName.equals("")) {
                throw new JeusException(3010, new String[]{moduleName, beanName});
            }
        } else {
            if (!localExportName.equals("")) {
                throw new JeusException(3760, new String[]{moduleName, beanName});
            }
        }

        // Size is checked before max, so a negative size is reported even if max is also out of
        // range. With size 150 and max 100 the second test fails, and the message carries the max,
        // 100.
        if (connectPoolSize < 0) {
            throw new JeusException(3011, new String[]{moduleName, beanName, Integer.toString(connectPoolSize)});
        } else if (!((0 < connectPoolMax) && (connectPoolSize <= connectPoolMax))) {
            throw new JeusException(3012, new String[]{moduleName, beanName, Integer.toString(connectPoolMax)});
        }

        if (connectPoolResizingPeriod <= 0) {
            throw new JeusException(3014, new String[]{moduleName, beanName, Long.toString(connectPoolResizingPeriod)});
        }

        if (ejbBeanPoolSize < 0) {
            throw new JeusException(3015, new String[]{moduleName, beanName, Integer.toString(ejbBeanPoolSize)});
        } else if (!((0 < ejbBeanPoolMax) && (ejbBeanPoolSize <= ejbBeanPoolMax))) {
            throw new JeusException(3016, new String[]{moduleName, beanName, Integer.toString(ejbBeanPoolMax)});
        }

        if (ejbBeanPoolResizingPeriod <= 0) {
            throw new JeusException(3018, new String[]{moduleName, beanName, Long.toString(ejbBeanPoolResizingPeriod)});
        }

        if (threadPoolSize < 0) {
            throw new JeusException(3019, new String[]{moduleName, beanName, Integer.toString(threadPoolSize)});
        } else if (!((0 < threadPoolMax) && (threadPoolSize <= threadPoolMax))) {
            throw new JeusException(3020, new String[]{moduleName, beanName, Integer.toString(threadPoolMax)});
        }

        // Step may be 0 but may not exceed the thread pool maximum; with max 100, a step of 120
        // fails.
        if ((threadPoolStep < 0) || (threadPoolStep > threadPoolMax)) {
            throw new JeusException(3021, new String[]{moduleName, beanName, Integer.toString(threadPoolStep)});
        }

        if (threadPoolResizingPeriod <= 0) {
            throw new JeusException(3022, new String[]{moduleName, beanName, Long.toString(threadPoolResizingPeriod)});
        }

        if (capacity <= 0) {
            throw new JeusException(3023, new String[]{moduleName, beanName, Integer.toString(capacity)});
        }

        // -1 is the lowest accepted timeout; 0 and any positive value also pass.
        if (passivationTimeout < -1L) {
            throw new JeusException(3024, new String[]{moduleName, beanName, Long.toString(passivationTimeout)});
        }

        if (disconnectTimeout < -1L) {
            throw new JeusException(3025, new String[]{moduleName, beanName, Long.toString(disconnectTimeout)});
        }

        // Cluster settings are optional and are checked last, through their own validate.
        if (clusterDesc != null) {
            clusterDesc.validate();
        }
    }

    public String getBeanName() {
        return beanName;
    }

    public void setBeanName(String str) {
        this.beanName = str;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String str) {
        this.moduleName = str;
    }

    public String getEJBBeanClassName() {
        return ejbBeanClassName;
    }

    public void setEJBBeanClassName(String str) {
        this.ejbBeanClassName = str;
    }

    public String getEJBObjectClassName() {
        return ejbObjectClassName;
    }

    public void setEJBObjectClassName(String str) {
        this.ejbObjectClassName = str;
    }

    public String getEJBLocalObjectClassName() {
        return ejbLocalObjectClassName;
    }

    public void setEJBLocalObjectClassName(String str) {
        this.ejbLocalObjectClassName = str;
    }

    public String getEJBObjectImplClassName() {
        return ejbObjectImplClassName;
    }

    public void setEJBObjectImplClassName(String str) {
        this.ejbObjectImplClassName = str;
    }

    public String getEJBLocalObjectImplClassName() {
        return ejbLocalObjectImplClassName;
    }

    public void setEJBLocalObjectImplClassName(String str) {
        this.ejbLocalObjectImplClassName = str;
    }

    public String getEJBHomeClassName() {
        return ejbHomeClassName;
    }

    public void setEJBHomeClassName(String str) {
        this.ejbHomeClassName = str;
    }

    public String getEJBLocalHomeClassName() {
        return ejbLocalHomeClassName;
    }

    public void setEJBLocalHomeClassName(String str) {
        this.ejbLocalHomeClassName = str;
    }

    public String getEJBHomeImplClassName() {
        return ejbHomeImplClassName;
    }

    public void setEJBHomeImplClassName(String str) {
        this.ejbHomeImplClassName = str;
    }

    public String getEJBLocalHomeImplClassName() {
        return ejbLocalHomeImplClassName;
    }

    public void setEJBLocalHomeImplClassName(String str) {
        this.ejbLocalHomeImplClassName = str;
    }

    public int getExportPort() {
        return exportPort;
    }

    public void setExportPort(int i) {
        exportPort = i;
    }

    public String getExportName() {
        return exportName;
    }

    public void setExportName(String name) {
        exportName = name;
    }

    public String getLocalExportName() {
        return localExportName;
    }

    public void setLocalExportName(String name) {
        localExportName = name;
    }

    public boolean getExportIIOP() {
        return exportIIOP;
    }

    public void setExportIIOP(boolean b) {
        exportIIOP = b;
    }

    public int getConnectPoolSize() {
        return connectPoolSize;
    }

    public void setConnectPoolSize(int size) {
        connectPoolSize = size;
    }

    public int getConnectPoolMax() {
        return connectPoolMax;
    }

    public void setConnectPoolMax(int size) {
        connectPoolMax = size;
    }

    public long getConnectPoolResizingPeriod() {
        return connectPoolResizingPeriod;
    }

    public void setConnectPoolResizingPeriod(long l) {
        connectPoolResizingPeriod = l;
    }

    public int getEJBBeanPoolSize() {
        return ejbBeanPoolSize;
    }

    public void setEJBBeanPoolSize(int size) {
        ejbBeanPoolSize = size;
    }

    public int getEJBBeanPoolMax() {
        return ejbBeanPoolMax;
    }

    public void setEJBBeanPoolMax(int size) {
        ejbBeanPoolMax = size;
    }

    public long getEJBBeanPoolResizingPeriod() {
        return ejbBeanPoolResizingPeriod;
    }

    public void setEJBBeanPoolResizingPeriod(long l) {
        ejbBeanPoolResizingPeriod = l;
    }

    public int getThreadPoolSize() {
        return threadPoolSize;
    }

    public void setThreadPoolSize(int size) {
        threadPoolSize = size;
    }

    public int getThreadPoolStep() {
        return threadPoolStep;
    }

    public void setThreadPoolStep(int size) {
        threadPoolStep = size;
    }

    public int getThreadPoolMax() {
        return threadPoolMax;
    }

    public void setThreadPoolMax(int size) {
        threadPoolMax = size;
    }

    public long getThreadPoolResizingPeriod() {
        return threadPoolResizingPeriod;
    }

    public void setThreadPoolResizingPeriod(long l) {
        threadPoolResizingPeriod = l;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int i) {
        capacity = i;
    }

    public long getPassivationTimeout() {
        return passivationTimeout;
    }

    public void setPassivationTimeout(long t) {
        passivationTimeout = t;
    }

    public long getDisconnectTimeout() {
        return disconnectTimeout;
    }

    public void setDisconnectTimeout(long t) {
        disconnectTimeout = t;
    }

    public Vector getEnvs() {
        return envs;
    }

    public void setEnvs(Vector v) {
        envs = v;
    }

    public Vector getEJBRefs() {
        return ejbRefs;
    }

    public void setEJBRefs(Vector v) {
        ejbRefs = v;
    }

    public Vector getResourceRefs() {
        return resourceRefs;
    }

    public void setResourceRefs(Vector v) {
        resourceRefs = v;
    }

    public Vector getResourceEnvRefs() {
        return resourceEnvRefs;
    }

    public void setResourceEnvRefs(Vector v) {
        resourceEnvRefs = v;
    }

    public Vector getRoleLinkTable() {
        return roleLinkTable;
    }

    public void setRoleLinkTable(Vector v) {
        roleLinkTable = v;
    }

    //for security
    public String getRunAsName() {
        return runAsName;
    }

    public void setRunAsName(String s) {
        runAsName = s;
    }

    public String getRunAsRole() {
        return runAsRole;
    }

    public void setRunAsRole(String s) {
        runAsRole = s;
    }

    // for Cluster
    public EJBClusterDescriptor getClusterDesc() {
        return clusterDesc;
    }

    public void setClusterDesc(EJBClusterDescriptor clusterDesc) {
        this.clusterDesc = clusterDesc;
    }

    public boolean isLocalInvocationOptimized() {
        return localInvocationOptimized;
    }

    public void setLocalInvocationOptimized(boolean b) {
        localInvocationOptimized = b;
    }

    public boolean isSingleVMOnly() {
        return singleVMOnly;
    }

    public void setSingleVMOnly(boolean b) {
        singleVMOnly = b;
    }

    // for RMI/IIOP
    public EJBCSIDescriptor getEJBCSIDescriptor() {
        return csiDesc;
    }

    public void setEJBCSIDescriptor(EJBCSIDescriptor csiDesc) {
        this.csiDesc = csiDesc;
    }

    public void setInvocationWithHttp(boolean b) {
        isInvocationWithHttp = b;
    }

    public boolean isInvocationWithHttp() {
        return isInvocationWithHttp;
    }

    /**
     * Adds a slash when it is missing: "ejb/Bean" becomes "/ejb/Bean", while "/ejb/Bean" is kept
     * as it is. The url must not be null, because startsWith is called on it.
     */
    public void setHttpURL(String url) {
        if (!url.startsWith("/")) {
            url = "/" + url;
        }
        httpURL = url;
    }

    public String getHttpURL() {
        return httpURL;
    }

    public void setHttpPort(int i) {
        httpPort = i;
    }

    public int getHttpPort() {
        return httpPort;
    }

    /**
     * The string form is the bean name alone.
     */
    public String toString() {
        return beanName;
    }

    /**
     * Returns the resource adapter name of this bean.
     */
    public String getCorrespondResourceAdapter() {
        return resourceAdapter;
    }

    /** The application (EAR) the module belongs to, or empty for a standalone module. */
    private String applicationName = "";

    public String getApplicationName() { return applicationName; }
    /**
     * A null name is stored as empty, so isEAR can call length() without a null check and treats
     * null as a standalone module.
     */
    public void setApplicationName(String name) { applicationName = name == null ? "" : name; }
    /**
     * A non-empty application name marks the module as part of an EAR.
     */
    public boolean isEAR() { return applicationName.length() != 0; }

    /** The module name qualified by its application: "application_module" inside an EAR. */
    public String getApplicationModuleName() {
        // With application "shop" and module "orders" this returns "shop_orders"; with an empty
        // application name it returns "orders".
        return isEAR() ? applicationName + "_" + getModuleName() : getModuleName();
    }
}
