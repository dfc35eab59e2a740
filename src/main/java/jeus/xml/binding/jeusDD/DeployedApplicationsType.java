/*
 * Holds the repeated deployed-application children of a deployed-applications element as one list
 * in document order.
 */
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deployed-applicationsType", propOrder = {
    "deployedApplication"
})
public class DeployedApplicationsType extends JeusBinding {

    @XmlElement(name = "deployed-application")
    protected List<DeployedApplicationType> deployedApplication;

    // Creates the list lazily and hands back the live instance; adding a DeployedApplicationType
    // to it is how an application gets recorded, since there is no setter.
    public List<DeployedApplicationType> getDeployedApplication() {
        if (deployedApplication == null) {
            deployedApplication = new ArrayList<DeployedApplicationType>();
        }
        return this.deployedApplication;
    }

    // Empty and null are both reported as unset.
    public boolean isSetDeployedApplication() {
        return ((this.deployedApplication != null) && (!this.deployedApplication.isEmpty()));
    }

    public void unsetDeployedApplication() {
        this.deployedApplication = null;
    }
}
