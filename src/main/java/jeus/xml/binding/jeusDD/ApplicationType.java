/*
 * Binds one application entry, the root element named application. It holds names and paths,
 * component lists, deployment target, class loading, security settings, deploy flags and
 * permissions. JAXB reads and writes the fields directly; flags are Boolean wrappers, so null
 * means absent, and lists are created lazily and returned live. fillDefault and cleanDefault move
 * deployWhenBooting between null and its default of true. strip2, cloneApplicationType and
 * cloneType hand rendering and copying to BindingSupport.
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
 * XmlRootElement lets this type be marshalled and unmarshalled on its own as an application
 * document, not only as an entry in ApplicationsType's application list.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "applicationType", propOrder = {
    "name",
    "path",
    "deploymentType",
    "ejbComponent",
    "webComponent",
    "clientComponent",
    "connectorComponent",
    "absolutePath",
    "deploymentTarget",
    "classloading",
    "classFtpUnit",
    "securityDomainName",
    "keepGenerated",
    "fastDeploy",
    "libraryDirectory",
    "autoDeploy",
    "deployWhenBooting",
    "rolePermission",
    "javaSecurityPermission"
})
@XmlRootElement(name = "application")
public class ApplicationType extends JeusBinding {

    @XmlElement(name = "name")
    protected String name;

    @XmlElement(name = "path")
    protected String path;

    // A plain string rather than the ApplicationTypeType enum, so unmarshalling accepts any text
    // here.
    @XmlElement(name = "deployment-type")
    protected String deploymentType;

    // Each component list has no setter; its getter creates it on demand, and callers change
    // contents through the returned list.
    @XmlElement(name = "ejb-component")
    protected List<EjbComponentType> ejbComponent;

    @XmlElement(name = "web-component")
    protected List<WebComponentType> webComponent;

    @XmlElement(name = "client-component")
    protected List<ClientComponentType> clientComponent;

    @XmlElement(name = "connector-component")
    protected List<ConnectorComponentType> connectorComponent;

    @XmlElement(name = "absolute-path")
    protected String absolutePath;

    @XmlElement(name = "deployment-target")
    protected DeploymentTargetType deploymentTarget;

    @XmlElement(name = "classloading")
    protected String classloading;

    @XmlElement(name = "class-ftp-unit")
    protected String classFtpUnit;

    @XmlElement(name = "security-domain-name")
    protected String securityDomainName;

    // Boolean wrappers let an absent flag stay null; the is-getters map null to false, except for
    // deployWhenBooting, which maps it to true.
    @XmlElement(name = "keep-generated")
    protected Boolean keepGenerated;

    @XmlElement(name = "fast-deploy")
    protected Boolean fastDeploy;

    @XmlElement(name = "library-directory")
    protected String libraryDirectory;

    @XmlElement(name = "auto-deploy")
    protected AutoDeployType autoDeploy;

    // Absent means true here. isDeployWhenBooting returns true for null, and fillDefault and
    // cleanDefault convert between the null form and the explicit form.
    @XmlElement(name = "deploy-when-booting")
    protected Boolean deployWhenBooting;

    @XmlElement(name = "role-permission")
    protected List<RolePermissionType> rolePermission;

    // A single nested element, unlike the role permission list above it.
    @XmlElement(name = "java-security-permission")
    protected SecurityPermissionType javaSecurityPermission;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name != null);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String value) {
        this.path = value;
    }

    public boolean isSetPath() {
        return (this.path != null);
    }

    public String getDeploymentType() {
        return deploymentType;
    }

    public void setDeploymentType(String value) {
        this.deploymentType = value;
    }

    public boolean isSetDeploymentType() {
        return (this.deploymentType != null);
    }

    public List<EjbComponentType> getEjbComponent() {
        // Later calls return the same instance, so two callers share changes; after
        // unsetEjbComponent the next call starts an empty list.
        if (ejbComponent == null) {
            ejbComponent = new ArrayList<EjbComponentType>();
        }
        return this.ejbComponent;
    }

    public boolean isSetEjbComponent() {
        // An empty list reports unset, so it is omitted on output just like a missing one.
        return ((this.ejbComponent != null) && (!this.ejbComponent.isEmpty()));
    }

    public void unsetEjbComponent() {
        this.ejbComponent = null;
    }

    public List<WebComponentType> getWebComponent() {
        if (webComponent == null) {
            webComponent = new ArrayList<WebComponentType>();
        }
        return this.webComponent;
    }

    public boolean isSetWebComponent() {
        return ((this.webComponent != null) && (!this.webComponent.isEmpty()));
    }

    public void unsetWebComponent() {
        this.webComponent = null;
    }

    public List<ClientComponentType> getClientComponent() {
        if (clientComponent == null) {
            clientComponent = new ArrayList<ClientComponentType>();
        }
        return this.clientComponent;
    }

    public boolean isSetClientComponent() {
        return ((this.clientComponent != null) && (!this.clientComponent.isEmpty()));
    }

    public void unsetClientComponent() {
        this.clientComponent = null;
    }

    public List<ConnectorComponentType> getConnectorComponent() {
        if (connectorComponent == null) {
            connectorComponent = new ArrayList<ConnectorComponentType>();
        }
        return this.connectorComponent;
    }

    public boolean isSetConnectorComponent() {
        return ((this.connectorComponent != null) && (!this.connectorComponent.isEmpty()));
    }

    public void unsetConnectorComponent() {
        this.connectorComponent = null;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String value) {
        this.absolutePath = value;
    }

    public boolean isSetAbsolutePath() {
        return (this.absolutePath != null);
    }

    public DeploymentTargetType getDeploymentTarget() {
        // Returns the nested target itself, so changes made through it alter this application.
        return deploymentTarget;
    }

    public void setDeploymentTarget(DeploymentTargetType value) {
        this.deploymentTarget = value;
    }

    public boolean isSetDeploymentTarget() {
        return (this.deploymentTarget != null);
    }

    public String getClassloading() {
        return classloading;
    }

    public void setClassloading(String value) {
        this.classloading = value;
    }

    public boolean isSetClassloading() {
        return (this.classloading != null);
    }

    public String getClassFtpUnit() {
        return classFtpUnit;
    }

    public void setClassFtpUnit(String value) {
        this.classFtpUnit = value;
    }

    public boolean isSetClassFtpUnit() {
        return (this.classFtpUnit != null);
    }

    public String getSecurityDomainName() {
        return securityDomainName;
    }

    public void setSecurityDomainName(String value) {
        this.securityDomainName = value;
    }

    public boolean isSetSecurityDomainName() {
        return (this.securityDomainName != null);
    }

    public boolean isKeepGenerated() {
        // Null reads as false, so an absent keep-generated and an explicit false look the same to
        // callers; isSetKeepGenerated tells them apart.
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

    public boolean isFastDeploy() {
        return (fastDeploy == null) ? false : fastDeploy;
    }

    public void setFastDeploy(boolean value) {
        this.fastDeploy = value;
    }

    public boolean isSetFastDeploy() {
        return (this.fastDeploy != null);
    }

    // Returns the flag to absent, which isFastDeploy then reads as false.
    public void unsetFastDeploy() {
        this.fastDeploy = null;
    }

    public String getLibraryDirectory() {
        return libraryDirectory;
    }

    public void setLibraryDirectory(String value) {
        this.libraryDirectory = value;
    }

    public boolean isSetLibraryDirectory() {
        return (this.libraryDirectory != null);
    }

    public AutoDeployType getAutoDeploy() {
        return autoDeploy;
    }

    public void setAutoDeploy(AutoDeployType value) {
        this.autoDeploy = value;
    }

    public boolean isSetAutoDeploy() {
        return (this.autoDeploy != null);
    }

    public boolean isDeployWhenBooting() {
        // Unlike the other flags, null reads as true: with no deploy-when-booting element this
        // returns true, and only a stored false yields false.
        return (deployWhenBooting == null) ? true : deployWhenBooting;
    }

    // Any call leaves the field set, even with true; cleanDefault later turns a stored true back
    // into null.
    public void setDeployWhenBooting(boolean value) {
        this.deployWhenBooting = value;
    }

    public boolean isSetDeployWhenBooting() {
        return (this.deployWhenBooting != null);
    }

    // After this call isDeployWhenBooting still returns true, because null stands for the default.
    public void unsetDeployWhenBooting() {
        this.deployWhenBooting = null;
    }

    public List<RolePermissionType> getRolePermission() {
        // Created lazily and returned live; unsetRolePermission drops it, and the next call starts
        // empty.
        if (rolePermission == null) {
            rolePermission = new ArrayList<RolePermissionType>();
        }
        return this.rolePermission;
    }

    public boolean isSetRolePermission() {
        return ((this.rolePermission != null) && (!this.rolePermission.isEmpty()));
    }

    public void unsetRolePermission() {
        this.rolePermission = null;
    }

    public SecurityPermissionType getJavaSecurityPermission() {
        return javaSecurityPermission;
    }

    public void setJavaSecurityPermission(SecurityPermissionType value) {
        this.javaSecurityPermission = value;
    }

    public boolean isSetJavaSecurityPermission() {
        return (this.javaSecurityPermission != null);
    }

    /**
     * Renders the properties that are set, one per line, for log output.
     */
    public String strip2() {
        // Delegates entirely to BindingSupport.toText, so the output format is decided there.
        return BindingSupport.toText(this);
    }

    /**
     * Returns a deep copy of this object and everything below it.
     */
    public ApplicationType cloneApplicationType() throws JAXBException {
        // The result is cast back to ApplicationType, so deepCopy must return an object of this
        // class; a JAXBException from the copy reaches the caller.
        return (ApplicationType) BindingSupport.deepCopy(this);
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        // Only deployWhenBooting is handled here: null becomes true and an explicit false is kept.
        // Example: on an unset field, isSetDeployWhenBooting changes from false to true, and the
        // element is then written. Nested components are not visited by this method.
        if (deployWhenBooting == null) {
            deployWhenBooting = true;
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        // The null check keeps equals off a null field, and equals(true) autoboxes to compare
        // against Boolean.TRUE, so only a stored true is cleared and false survives. Example: an
        // unset field run through fillDefault and then cleanDefault ends unset again.
        if ((deployWhenBooting != null) && deployWhenBooting.equals(true)) {
            deployWhenBooting = null;
        }
    }

    /**
     * Copies this application's values into target, the lists into new lists, and returns
     * target.
     */
    public ApplicationType cloneType(ApplicationType target) {
        // The superclass copies its own state first, then BindingSupport.copyFields copies the
        // fields declared here. The same target object passed in is returned, so the caller
        // chooses which instance receives the values.
        super.cloneType(target);
        BindingSupport.copyFields(this, target);
        return target;
    }
}
