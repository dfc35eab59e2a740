/*
 * Holds the descriptor-URI and deployment-plan-path rules shared by module appliers. Both depend
 * on whether the module deployer belongs to an EAR deployer. Subclasses fill the location fields
 * these methods read, and the deployer must be a ModuleDeployer for the casts to succeed.
 */
package jeus.deploy.plan;

import java.io.File;

import jeus.deploy.deployer.AbstractDeployer;
import jeus.deploy.deployer.EARDeployer;
import jeus.deploy.deployer.ModuleDeployer;
import jeus.server.JeusEnvironment;

public abstract class ModuleDeploymentPlanApplier extends DeploymentPlanApplier {
    public ModuleDeploymentPlanApplier(AbstractDeployer deployer) {
        super(deployer);
    }

    /**
     * Reads the location fields, so determineDDLocationAndFile must run first. A standalone
     * module's URIs equal the archive-relative locations, such as META-INF/ejb-jar.xml. Inside an
     * EAR they are prefixed with the module URI, so module ejb.jar gives
     * ejb.jar/META-INF/ejb-jar.xml.
     */
    public void determineDDURI() {
        if (((ModuleDeployer) deployer).getEARDeployer() == null) {
            standardDDURI = standardDDLocation;
            jEUSDDURI = jEUSDDLocation;
        } else {
            if (((ModuleDeployer) deployer).getIsDirectoryModeModule()) {
                standardDDURI = ((ModuleDeployer) deployer).getModuleUri() + File.separator + standardDDLocation;
                jEUSDDURI = ((ModuleDeployer) deployer).getModuleUri() + File.separator + jEUSDDLocation;
            } else {
                standardDDURI = ((ModuleDeployer) deployer).getModuleUri() + File.separator + standardDDLocation;
                jEUSDDURI = ((ModuleDeployer) deployer).getModuleUri() + File.separator + jEUSDDLocation;
            }
        }
    }

    /**
     * A module inside an EAR takes the EAR deployer's application ID and plan name. Its plan file
     * is therefore the EAR's, for example deployedDir/earApp/plan.xml, not one under the module's
     * own ID.
     */
    public void determineDeploymentPlanPath() {
        if (((ModuleDeployer) deployer).getEARDeployer() == null) {
            jEUSDeploymentPlanPath =
                    JeusEnvironment.currentServerContext().getDeployedDirPath() + File.separator +
                            deployer.getApplicationDeploymentDescription().getApplicationId() + File.separator +
                            deployer.getApplicationDeploymentDescription().getDeploymentPlanName();
        } else {
            EARDeployer earDeployer =
                    ((ModuleDeployer) deployer).getEARDeployer();
            jEUSDeploymentPlanPath =
                    JeusEnvironment.currentServerContext().getDeployedDirPath() + File.separator +
                            earDeployer.getApplicationDeploymentDescription().getApplicationId() + File.separator +
                            earDeployer.getApplicationDeploymentDescription().getDeploymentPlanName();
        }

        if (jEUSDeploymentPlanPath != null) {
            jEUSDeploymentPlanFile = new File(jEUSDeploymentPlanPath);
        }
    }
}
