/*
 * Hooks JeusDeploymentManager into the javax.enterprise.deploy API. A static initializer registers
 * one instance with DeploymentFactoryManager when the class loads. From then on the factory claims
 * URIs that begin with the deployer prefix and builds connected or disconnected managers for them.
 */
package jeus.deploy.factories;

import javax.enterprise.deploy.shared.factories.DeploymentFactoryManager;
import javax.enterprise.deploy.spi.DeploymentManager;
import javax.enterprise.deploy.spi.exceptions.DeploymentManagerCreationException;
import javax.enterprise.deploy.spi.factories.DeploymentFactory;

import jeus.deploy.JeusDeploymentManager;
import jeus.util.JeusVersion;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Deploy;

public class DeploymentFactoryImpl implements DeploymentFactory {
	private static final JeusLogger logger = (JeusLogger) JeusLogger
			.getLogger("jeus.deploy");
	private static final String DEPLOY_URI = "deployer:Jeus:";
	private static final String DISPLAY_NAME = "JEUS Deployment API Implementation";  //NOI18N
    private static final String VERSION = JeusVersion.getVersion();

    static {
        // Runs once when the class is loaded, so loading this class alone is enough to make the
        // factory known to DeploymentFactoryManager.
        DeploymentFactoryManager.getInstance().registerDeploymentFactory(new DeploymentFactoryImpl());
    }

    public DeploymentFactoryImpl() {
    }

    public boolean handlesURI(String uri) {
        // A null uri makes startsWith throw; the catch logs the error and reports the uri as not
        // handled instead of letting it propagate.
        try {
			return uri.startsWith(DEPLOY_URI);
        } catch (Exception ex) {
            logger.log(JeusMessage_Deploy._1_LEVEL, JeusMessage_Deploy._1, uri, ex);
            return false;
        }
    }

    public DeploymentManager getDeploymentManager(String uri, String username, String password) throws DeploymentManagerCreationException {
        // No check of the uri happens here; it goes straight to the manager, together with the
        // credentials.
        return new JeusDeploymentManager(uri, username, password);
    }

    public DeploymentManager getDisconnectedDeploymentManager(String uri) throws DeploymentManagerCreationException {
        return new JeusDeploymentManager(uri);
    }

    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    public String getProductVersion() {
        return VERSION;
    }
}
