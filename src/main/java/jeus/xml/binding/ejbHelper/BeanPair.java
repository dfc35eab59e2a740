package jeus.xml.binding.ejbHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;

import jeus.ejb.EnterpriseBeanType;
import jeus.xml.binding.j2ee.EjbLocalRefType;
import jeus.xml.binding.j2ee.EjbRefType;
import jeus.xml.binding.j2ee.EnvEntryType;
import jeus.xml.binding.j2ee.MessageDestinationRefType;
import jeus.xml.binding.j2ee.ResourceEnvRefType;
import jeus.xml.binding.j2ee.ResourceRefType;
import jeus.xml.binding.j2ee.SecurityRoleRefType;
import jeus.xml.binding.j2ee.ServiceRefType;
import jeus.xml.binding.jeusDD.ClusteringType;
import jeus.xml.binding.jeusDD.DurableTimerServiceType;
import jeus.xml.binding.jeusDD.ExportIiopType;
import jeus.xml.binding.jeusDD.JeusBeanType;
import jeus.xml.binding.jeusDD.SecurityInteropType;
import jeus.xml.binding.jeusDD.ServiceClientType;
import jeus.xml.binding.webservicesHelper.WebservicesPair;

/**
 * One enterprise bean as the pair of its ejb-jar.xml element and its jeus-ejb-dd.xml element
 * (which may be absent). Settings that the JEUS descriptor does not give take their defaults:
 * the bean is exported under its ejb-name, its local home under "local/" + ejb-name, and the
 * generated classes are named after the bean class.
 */
public abstract class BeanPair {
    /** Transaction attribute codes, as the engine numbers them. */
    public static final int TX_NOT_SUPPORTED = 0;
    public static final int TX_REQUIRED = 1;
    public static final int TX_SUPPORTS = 2;
    public static final int TX_REQUIRES_NEW = 3;
    public static final int TX_MANDATORY = 4;
    public static final int TX_NEVER = 5;
    public static final int TX_BEAN_MANAGED = 6;

    protected final ModulePair modulePair;
    protected final JeusBeanType jeusBean;
    private final String beanName;
    private final String beanClassFullName;
    private String ejbHomeClassName;
    private String ejbObjectClassName;
    private String ejbLocalHomeClassName;
    private String ejbLocalObjectClassName;
    private String ejbHomeImplClassName;
    private String ejbObjectImplClassName;
    private String ejbLocalHomeImplClassName;
    private String ejbLocalObjectImplClassName;
    private String iiopEJBHomeImplClassName;
    private String iiopEJBObjectImplClassName;
    private String httpURL;
    private int httpPort;
    private List serviceRefPairs = new ArrayList();
    /** The EJB 3 engine's metadata of the bean (a jeus.ejb.metadata.BeanInfo), once it made one. */
    private Object beanInfo;
    protected List envs, ejbRefs, ejbLocalRefs, serviceRefs, resourceRefs, resourceEnvRefs,
            messageDestinationRefs, roleLinks;

    protected BeanPair(ModulePair modulePair, String beanName, String beanClass, JeusBeanType jeusBean) {
        this.modulePair = modulePair;
        this.beanName = beanName;
        this.beanClassFullName = beanClass;
        this.jeusBean = jeusBean;
    }

    protected void setInterfaces(String home, String remote, String localHome, String local) {
        ejbHomeClassName = home;
        ejbObjectClassName = remote;
        ejbLocalHomeClassName = localHome;
        ejbLocalObjectClassName = local;
        String base = getBeanPackageName().length() == 0 ? beanName : getBeanPackageName() + "." + beanName;
        base = base.replace('-', '_');
        ejbHomeImplClassName = base + "HomeImpl";
        ejbObjectImplClassName = base + "ObjectImpl";
        ejbLocalHomeImplClassName = base + "LocalHomeImpl";
        ejbLocalObjectImplClassName = base + "LocalObjectImpl";
        iiopEJBHomeImplClassName = base + "HomeImpl_IIOP";
        iiopEJBObjectImplClassName = base + "ObjectImpl_IIOP";
    }

    protected static String value(jeus.xml.binding.j2ee.String s) {
        return s == null ? null : s.getValue().trim();
    }

    public abstract EnterpriseBeanType getEJBType();

    public boolean isEntityBean() {
        return false;
    }

    public ModulePair getModulePair() {
        return modulePair;
    }

    public String getModuleName() {
        return modulePair.getModuleName();
    }

    public String getBeanName() {
        return beanName;
    }

    public JeusBeanType getJeusBeanType() {
        return jeusBean;
    }

    public String getBeanClassFullName() {
        return beanClassFullName;
    }

    /** The simple name of the bean class. */
    public String getBeanClassName() {
        int dot = beanClassFullName.lastIndexOf('.');
        return dot < 0 ? beanClassFullName : beanClassFullName.substring(dot + 1);
    }

    public String getBeanPackageName() {
        int dot = beanClassFullName.lastIndexOf('.');
        return dot < 0 ? "" : beanClassFullName.substring(0, dot);
    }

    public String getEJBHomeClassName() { return ejbHomeClassName; }
    public String getEJBObjectClassName() { return ejbObjectClassName; }
    public String getEJBLocalHomeClassName() { return ejbLocalHomeClassName; }
    public void setEJBLocalHomeClassName(String name) { ejbLocalHomeClassName = name; }
    public String getEJBLocalObjectClassName() { return ejbLocalObjectClassName; }
    public void setEJBLocalObjectClassName(String name) { ejbLocalObjectClassName = name; }
    public String getEJBHomeImplClassName() { return ejbHomeImplClassName; }
    public void setEJBHomeImplClassName(String name) { ejbHomeImplClassName = name; }
    public String getEJBObjectImplClassName() { return ejbObjectImplClassName; }
    public void setEJBObjectImplClassName(String name) { ejbObjectImplClassName = name; }
    public String getEJBLocalHomeImplClassName() { return ejbLocalHomeImplClassName; }
    public void setEJBLocalHomeImplClassName(String name) { ejbLocalHomeImplClassName = name; }
    public String getEJBLocalObjectImplClassName() { return ejbLocalObjectImplClassName; }
    public void setEJBLocalObjectImplClassName(String name) { ejbLocalObjectImplClassName = name; }
    public String getIIOPEJBHomeImplClassName() { return iiopEJBHomeImplClassName; }
    public void setIIOPEJBHomeImplClassName(String name) { iiopEJBHomeImplClassName = name; }
    public String getIIOPEJBObjectImplClassName() { return iiopEJBObjectImplClassName; }
    public void setIIOPEJBObjectImplClassName(String name) { iiopEJBObjectImplClassName = name; }

    /** The global JNDI name of the remote home: its export-name in jeus-ejb-dd.xml, else the bean name. */
    public String getExportName() {
        return jeusBean != null && jeusBean.getExportName() != null ? jeusBean.getExportName().trim() : beanName;
    }

    public String getJndiName() {
        return getExportName();
    }

    /** The JNDI name an ejb-ref refers to: the export name of the bean its ejb-link names, else the ref name. */
    public String getJndiName(EjbRefType ref) throws EJBDescriptorValidationException {
        BeanPair linked = linked(ref.getEjbLink() == null ? null : ref.getEjbLink().getValue());
        if (linked != null)
            return linked.getExportName();
        return value(ref.getEjbRefName());
    }

    /** The local JNDI name an ejb-local-ref refers to. */
    public String getJndiName(EjbLocalRefType ref) throws EJBDescriptorValidationException {
        BeanPair linked = linked(ref.getEjbLink() == null ? null : ref.getEjbLink().getValue());
        if (linked != null)
            return linked.getLocalExportName();
        return value(ref.getEjbRefName());
    }

    /** A resource is bound under its ref name. */
    public String getJndiName(ResourceRefType ref) throws EJBDescriptorValidationException {
        return value(ref.getResRefName());
    }

    public String getJndiName(ResourceEnvRefType ref) throws EJBDescriptorValidationException {
        return value(ref.getResourceEnvRefName());
    }

    /** A message destination is bound under its link name, else its ref name. */
    public String getJndiName(MessageDestinationRefType ref) throws EJBDescriptorValidationException {
        jeus.xml.binding.j2ee.String link = ref.getMessageDestinationLink();
        if (link != null && link.getValue() != null && link.getValue().trim().length() > 0) {
            String l = link.getValue().trim();
            return l.indexOf('#') >= 0 ? l.substring(l.indexOf('#') + 1) : l;
        }
        return value(ref.getMessageDestinationRefName());
    }

    private BeanPair linked(String link) throws EJBDescriptorValidationException {
        if (link == null || link.trim().length() == 0)
            return null;
        String name = link.trim();
        if (name.indexOf('#') >= 0)
            name = name.substring(name.indexOf('#') + 1);
        BeanPair pair = modulePair == null ? null : modulePair.getBeanPair(name);
        if (pair == null)
            throw new EJBDescriptorValidationException("the ejb-link " + link + " of " + beanName + " names no bean of the module");
        return pair;
    }

    public String getLocalExportName() {
        return "local/" + beanName;
    }

    public int getExportPort() { return 0; }
    public int getJeusRmiExportPort() { return 0; }
    public boolean getExportIIOP() { return false; }
    public ExportIiopType getExportIiopType() { return null; }
    public boolean isLocalInvocationOptimized() { return true; }
    public boolean isSingleVMOnly() { return false; }
    public boolean isUseAccessControl() { return false; }
    public String getRunAsName() { return null; }
    public SecurityInteropType getEJBCSIDescriptor() { return null; }
    public DurableTimerServiceType getDurableTimerSetting() { return null; }

    public ClusteringType getClusterDesc() {
        return jeusBean == null ? null : jeusBean.getClustering();
    }

    /** Instance pool: initial size, maximum and resizing period (ms). */
    public int getEJBBeanPoolSize() { return 2; }
    public int getEJBBeanPoolMax() { return 100; }
    public long getEJBBeanResizingPeriod() { return 60000L; }
    /** Remote connection pool of the bean's objects. */
    public int getConnectPoolSize() { return 2; }
    public int getConnectPoolMax() { return 100; }
    public long getConnectPoolResizingPeriod() { return 60000L; }
    public int getThreadPoolMax() { return 100; }
    /** Stateful beans and entity caches kept in memory before passivation. */
    public int getCapacity() { return 10000; }
    public long getPassivationTimeout() { return 300000L; }
    public long getDisconnectTimeout() { return 1800000L; }

    public boolean isInvocationWithHttp() {
        return httpURL != null;
    }

    public void setInvocationWithHttp(String url, int port) throws JAXBException {
        httpURL = url;
        httpPort = port;
    }

    public String getHttpURL() { return httpURL; }
    public int getHttpPort() { return httpPort; }

    public String getSecurityPolicyID() {
        return modulePair.getSecurityPolicyID();
    }

    public List<EnvEntryType> getEnvs() { return envs; }
    public List<EjbRefType> getEJBRefs() { return ejbRefs; }
    public List<EjbLocalRefType> getEJBLocalRefs() { return ejbLocalRefs; }
    public List<ServiceRefType> getServiceRefs() { return serviceRefs; }
    public List<ResourceRefType> getResourceRefs() { return resourceRefs; }
    public List<ResourceEnvRefType> getResourceEnvRefs() { return resourceEnvRefs; }
    public List<MessageDestinationRefType> getMessageDestinationRefs() { return messageDestinationRefs; }
    public List<SecurityRoleRefType> getRoleLinkList() { return roleLinks; }

    public List getServiceRefPairs() {
        return serviceRefPairs;
    }

    public void setServiceRefPairs(List pairs) {
        serviceRefPairs = pairs;
    }

    /** The jeus-webservices-client entry of jeus-ejb-dd.xml for a service-ref, or null. */
    public ServiceClientType getWebservicesClientDD(ServiceRefType serviceRef) {
        if (jeusBean == null || jeusBean.getServiceRef() == null || serviceRef.getServiceRefName() == null)
            return null;
        String name = serviceRef.getServiceRefName().getValue();
        for (Iterator i = jeusBean.getServiceRef().getServiceClient().iterator(); i.hasNext();) {
            ServiceClientType client = (ServiceClientType) i.next();
            if (name.equals(client.getServiceRefName()))
                return client;
        }
        return null;
    }

    public WebservicesPair getWebservicesPair() {
        return modulePair.getWebservicesPair();
    }

    public Object getBeanInfo() {
        return beanInfo;
    }

    public void setBeanInfo(Object beanInfo) {
        this.beanInfo = beanInfo;
    }

    /** The attribute of methods that no container-transaction names. */
    public int getUnspecifiedTransactionIntType() {
        return TX_REQUIRED;
    }

    /**
     * The transaction attribute of a method, looked up in the module's container-transaction
     * table by the keys the engine builds: "name(params)" with the interface suffix of intfType
     * (0 remote "R", 1 home "RH", 2 local "L", 3 local home "LH", 5 service endpoint "S"), then
     * without suffix, then "name", then "*".
     */
    public int getTxAttributeWithTxInfo(Method m, int intfType) {
        Map info = modulePair.getTransactionInfo(beanName);
        if (info == null)
            return getUnspecifiedTransactionIntType();
        StringBuilder sig = new StringBuilder(m.getName()).append('(');
        Class[] params = m.getParameterTypes();
        for (int i = 0; i < params.length; i++) {
            if (i > 0)
                sig.append(',');
            sig.append(typeName(params[i]));
        }
        sig.append(')');
        String[] suffixes = { "R", "RH", "L", "LH", "", "S" };
        String suffix = intfType >= 0 && intfType < suffixes.length ? suffixes[intfType] : "";
        String[] keys = { sig + suffix, sig.toString(), m.getName() + suffix, m.getName(), "*" };
        for (int i = 0; i < keys.length; i++) {
            Integer type = (Integer) info.get(keys[i]);
            if (type != null)
                return type.intValue();
        }
        return getUnspecifiedTransactionIntType();
    }

    private static String typeName(Class c) {
        return c.isArray() ? typeName(c.getComponentType()) + "[]" : c.getName();
    }

    public String toString() {
        return getClass().getSimpleName() + "[" + getModuleName() + "/" + beanName + "]";
    }
}
