/*
 * Binds the root domain element of a configuration document. It holds servers, clusters,
 * resources, session settings, deployed applications, backup and repository settings, and
 * domain-wide flags. JAXB reads and writes the fields directly in propOrder sequence, and any
 * child left null is simply absent from the XML. Most getters return raw values. The id is mapped
 * from null to 0, and three enable flags offer getDefault methods, so callers must combine isSet
 * and getDefault themselves. cloneDomainType lets a caller work on a copy of the whole tree.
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
 * Field access means JAXB ignores the getters, so the int id getter plays no part in reading or
 * writing. The XmlRootElement below makes this the only type here that marshals on its own, under
 * the name domain.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "domainType", propOrder = {
    "servers",
    "clusters",
    "id",
    "securityManager",
    "groupCommunicationInfo",
    "gms",
    "lifecycleInvocation",
    "resources",
    "httpSessionConfig",
    "sessionClusterConfig",
    "productionMode",
    "adminServerName",
    "enableWebadmin",
    "enableJsonCommand",
    "enableToResynchronizeApplications",
    "deployedApplications",
    "domainBackup",
    "applicationRepositories",
    "domainLogHome",
    "description"
})
@XmlRootElement(name = "domain")
public class DomainType extends JeusBinding {

    @XmlElement(name = "servers")
    protected ServersType servers;

    @XmlElement(name = "clusters")
    protected ClustersType clusters;

    // An Integer so that an absent id stays null; getId reports it as 0.
    @XmlElement(name = "id")
    protected Integer id;

    @XmlElement(name = "security-manager")
    protected SecurityManagerType securityManager;

    @XmlElement(name = "group-communication-info")
    protected GroupCommunicationInfoType groupCommunicationInfo;

    @XmlElement(name = "gms")
    protected GmsType gms;

    // The only list in the domain; repeated lifecycle-invocation elements are kept in document
    // order.
    @XmlElement(name = "lifecycle-invocation")
    protected List<LifecycleInvocationType> lifecycleInvocation;

    @XmlElement(name = "resources")
    protected ResourcesType resources;

    // The http-session-config element is bound to a SessionRouterConfigType, so the element name
    // and the Java type differ; when tracing its fields, look up the type, not the element.
    @XmlElement(name = "http-session-config")
    protected SessionRouterConfigType httpSessionConfig;

    @XmlElement(name = "session-cluster-config")
    protected SessionClusterConfigType sessionClusterConfig;

    // Unlike the three enable flags, this one has no getDefault method, so null is its only unset
    // answer.
    @XmlElement(name = "production-mode")
    protected Boolean productionMode;

    @XmlElement(name = "admin-server-name")
    protected String adminServerName;

    @XmlElement(name = "enable-webadmin")
    protected Boolean enableWebadmin;

    @XmlElement(name = "enable-json-command")
    protected Boolean enableJsonCommand;

    @XmlElement(name = "enable-to-resynchronize-applications")
    protected Boolean enableToResynchronizeApplications;

    @XmlElement(name = "deployed-applications")
    protected DeployedApplicationsType deployedApplications;

    @XmlElement(name = "domain-backup")
    protected DomainBackupType domainBackup;

    @XmlElement(name = "application-repositories")
    protected ApplicationRepositoryType applicationRepositories;

    @XmlElement(name = "domain-log-home")
    protected String domainLogHome;

    @XmlElement(name = "description")
    protected String description;

    public ServersType getServers() {
        return servers;
    }

    public void setServers(ServersType value) {
        this.servers = value;
    }

    public boolean isSetServers() {
        return (this.servers != null);
    }

    public ClustersType getClusters() {
        return clusters;
    }

    public void setClusters(ClustersType value) {
        this.clusters = value;
    }

    public boolean isSetClusters() {
        return (this.clusters != null);
    }

    // Example: a domain file without an id element gives getId() 0 and isSetId() false; after
    // setId(0), the calls return 0 and true.
    public int getId() {
        return (id == null) ? 0 : id;
    }

    // Takes an int, so unsetId is the only way to make the id absent again.
    public void setId(int value) {
        this.id = value;
    }

    public boolean isSetId() {
        return (this.id != null);
    }

    public void unsetId() {
        this.id = null;
    }

    public SecurityManagerType getSecurityManager() {
        return securityManager;
    }

    public void setSecurityManager(SecurityManagerType value) {
        this.securityManager = value;
    }

    public boolean isSetSecurityManager() {
        return (this.securityManager != null);
    }

    public GroupCommunicationInfoType getGroupCommunicationInfo() {
        return groupCommunicationInfo;
    }

    public void setGroupCommunicationInfo(GroupCommunicationInfoType value) {
        this.groupCommunicationInfo = value;
    }

    public boolean isSetGroupCommunicationInfo() {
        return (this.groupCommunicationInfo != null);
    }

    public GmsType getGms() {
        return gms;
    }

    public void setGms(GmsType value) {
        this.gms = value;
    }

    public boolean isSetGms() {
        return (this.gms != null);
    }

    // Returns the live list, created on the first call. Add invocations to it directly, since
    // there is no setter, and use unsetLifecycleInvocation to drop it.
    public List<LifecycleInvocationType> getLifecycleInvocation() {
        if (lifecycleInvocation == null) {
            lifecycleInvocation = new ArrayList<LifecycleInvocationType>();
        }
        return this.lifecycleInvocation;
    }

    // An empty list counts as unset, so a cleared list and a missing one are reported alike.
    public boolean isSetLifecycleInvocation() {
        return ((this.lifecycleInvocation != null) && (!this.lifecycleInvocation.isEmpty()));
    }

    public void unsetLifecycleInvocation() {
        this.lifecycleInvocation = null;
    }

    public ResourcesType getResources() {
        return resources;
    }

    public void setResources(ResourcesType value) {
        this.resources = value;
    }

    public boolean isSetResources() {
        return (this.resources != null);
    }

    public SessionRouterConfigType getHttpSessionConfig() {
        return httpSessionConfig;
    }

    public void setHttpSessionConfig(SessionRouterConfigType value) {
        this.httpSessionConfig = value;
    }

    public boolean isSetHttpSessionConfig() {
        return (this.httpSessionConfig != null);
    }

    public SessionClusterConfigType getSessionClusterConfig() {
        return sessionClusterConfig;
    }

    public void setSessionClusterConfig(SessionClusterConfigType value) {
        this.sessionClusterConfig = value;
    }

    public boolean isSetSessionClusterConfig() {
        return (this.sessionClusterConfig != null);
    }

    public Boolean getProductionMode() {
        return productionMode;
    }

    public void setProductionMode(Boolean value) {
        this.productionMode = value;
    }

    public boolean isSetProductionMode() {
        return (this.productionMode != null);
    }

    public String getAdminServerName() {
        return adminServerName;
    }

    public void setAdminServerName(String value) {
        this.adminServerName = value;
    }

    public boolean isSetAdminServerName() {
        return (this.adminServerName != null);
    }

    // Returns null when the element is absent, even though the default is true. Compute the
    // effective value as isSetEnableWebadmin() ? getEnableWebadmin() : getDefaultEnableWebadmin().
    public Boolean getEnableWebadmin() {
        return enableWebadmin;
    }

    public void setEnableWebadmin(Boolean value) {
        this.enableWebadmin = value;
    }

    public boolean isSetEnableWebadmin() {
        return (this.enableWebadmin != null);
    }

    // Fixed at true and never written into the field; only a caller can apply it.
    public boolean getDefaultEnableWebadmin() {
        return true;
    }

    public Boolean getEnableJsonCommand() {
        return enableJsonCommand;
    }

    public void setEnableJsonCommand(Boolean value) {
        this.enableJsonCommand = value;
    }

    public boolean isSetEnableJsonCommand() {
        return (this.enableJsonCommand != null);
    }

    public boolean getDefaultEnableJsonCommand() {
        return true;
    }

    public Boolean getEnableToResynchronizeApplications() {
        return enableToResynchronizeApplications;
    }

    public void setEnableToResynchronizeApplications(Boolean value) {
        this.enableToResynchronizeApplications = value;
    }

    public boolean isSetEnableToResynchronizeApplications() {
        return (this.enableToResynchronizeApplications != null);
    }

    // Follows the other enable flags: an absent element gives null from the getter and true from
    // this method.
    public boolean getDefaultEnableToResynchronizeApplications() {
        return true;
    }

    // Returns the wrapper object, whose own list is created on demand; null here means the whole
    // deployed-applications element was absent.
    public DeployedApplicationsType getDeployedApplications() {
        return deployedApplications;
    }

    public void setDeployedApplications(DeployedApplicationsType value) {
        this.deployedApplications = value;
    }

    public boolean isSetDeployedApplications() {
        return (this.deployedApplications != null);
    }

    public DomainBackupType getDomainBackup() {
        return domainBackup;
    }

    public void setDomainBackup(DomainBackupType value) {
        this.domainBackup = value;
    }

    public boolean isSetDomainBackup() {
        return (this.domainBackup != null);
    }

    public ApplicationRepositoryType getApplicationRepositories() {
        return applicationRepositories;
    }

    public void setApplicationRepositories(ApplicationRepositoryType value) {
        this.applicationRepositories = value;
    }

    public boolean isSetApplicationRepositories() {
        return (this.applicationRepositories != null);
    }

    // Kept as a plain string; this class does no path handling.
    public String getDomainLogHome() {
        return domainLogHome;
    }

    public void setDomainLogHome(String value) {
        this.domainLogHome = value;
    }

    public boolean isSetDomainLogHome() {
        return (this.domainLogHome != null);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public boolean isSetDescription() {
        return (this.description != null);
    }

    /**
     * Returns a deep copy of this object and everything below it.
     */
    public DomainType cloneDomainType() throws JAXBException {
        // The result is cast to DomainType, so deepCopy must return an object of this class or a
        // ClassCastException follows; any JAXBException from the copy passes straight to the
        // caller.
        return (DomainType) BindingSupport.deepCopy(this);
    }
}
