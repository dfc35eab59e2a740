/*
 * Binds the applications element: shared absolute paths, a deployment target, an auto-deploy
 * setting and the list of ApplicationType entries. JAXB fills the fields directly. The application
 * list is created lazily, returned live, and counted as unset when empty. fillDefault and
 * cleanDefault walk only the application list, delegating to each entry, so default handling for
 * application fields is decided in ApplicationType.
 */
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "applicationsType", propOrder = {
    "absolutePath",
    "absoluteEjbJar",
    "absoluteJeusEjbDd",
    "deploymentTarget",
    "autoDeploy",
    "application"
})
public class ApplicationsType extends JeusBinding {

    @XmlElement(name = "absolute-path")
    protected String absolutePath;

    @XmlElement(name = "absolute-ejb-jar")
    protected String absoluteEjbJar;

    @XmlElement(name = "absolute-jeus-ejb-dd")
    protected String absoluteJeusEjbDd;

    @XmlElement(name = "deployment-target")
    protected DeploymentTargetType deploymentTarget;

    @XmlElement(name = "auto-deploy")
    protected AutoDeployType autoDeploy;

    // No setter exists; callers add or remove applications through the list returned by
    // getApplication.
    @XmlElement(name = "application")
    protected List<ApplicationType> application;

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String value) {
        this.absolutePath = value;
    }

    public boolean isSetAbsolutePath() {
        return (this.absolutePath != null);
    }

    public String getAbsoluteEjbJar() {
        return absoluteEjbJar;
    }

    public void setAbsoluteEjbJar(String value) {
        this.absoluteEjbJar = value;
    }

    public boolean isSetAbsoluteEjbJar() {
        return (this.absoluteEjbJar != null);
    }

    public String getAbsoluteJeusEjbDd() {
        return absoluteJeusEjbDd;
    }

    public void setAbsoluteJeusEjbDd(String value) {
        this.absoluteJeusEjbDd = value;
    }

    public boolean isSetAbsoluteJeusEjbDd() {
        return (this.absoluteJeusEjbDd != null);
    }

    public DeploymentTargetType getDeploymentTarget() {
        return deploymentTarget;
    }

    public void setDeploymentTarget(DeploymentTargetType value) {
        this.deploymentTarget = value;
    }

    public boolean isSetDeploymentTarget() {
        return (this.deploymentTarget != null);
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

    public List<ApplicationType> getApplication() {
        // Creates the list only once; every later call returns the same instance until
        // unsetApplication sets it back to null.
        if (application == null) {
            application = new ArrayList<ApplicationType>();
        }
        return this.application;
    }

    public boolean isSetApplication() {
        // Returns false for a missing list and for an empty one.
        return ((this.application != null) && (!this.application.isEmpty()));
    }

    public void unsetApplication() {
        this.application = null;
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        // Reading the field instead of calling getApplication leaves an absent list null rather
        // than creating it. A JAXBException from one entry stops the loop, so earlier entries stay
        // filled and later ones are not.
        if (application != null) {
            for (ApplicationType item : application) {
                // A null entry in the list would throw NullPointerException here, so every element
                // must be non-null.
                item.fillDefault();
            }
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        // Each entry clears its own default-valued fields; deploymentTarget and autoDeploy are not
        // visited by this walk.
        if (application != null) {
            for (ApplicationType item : application) {
                item.cleanDefault();
            }
        }
    }
}
