package jeus.deploy.service;

import java.util.List;

import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.util.service.ServiceDiscovery;

/**
 * Class that performs application cleaning
 * 
 *
 */
public class ApplicationCleanerService {
	
	/**
	 * Created eagerly, so service discovery runs once, when this class is initialised.
	 */
	private static final ApplicationCleanerService instance = new ApplicationCleanerService();
	private List<IApplicationCleaner> cleaners;
	
	/**
	 * Method to get {@link ApplicationCleanerService} object
	 * 
	 * @return {@link ApplicationCleanerService} object
	 */
	public static ApplicationCleanerService getInstance() {
		return instance;
	}
	
	private ApplicationCleanerService() {
		ServiceDiscovery<IApplicationCleaner> discovery = new ServiceDiscovery<IApplicationCleaner>(IApplicationCleaner.class);
		// The discovered list is kept for the life of the singleton, so cleaners that become
		// available later are not picked up.
		this.cleaners = discovery.getServices();
	}
	
	/**
	 * Method that performs cleaning of application
	 * 
	 * @param applicationDeploymentDescription {@link ApplicationDeploymentDescription} of application to clean up
	 * 
	 * @throws Exception Exception occurs when there is a problem during cleanup 
	 */
	public void cleanup(ApplicationDeploymentDescription applicationDeploymentDescription) throws Exception {
		// Cleaners run in list order, and the first exception ends the loop, so the remaining
		// cleaners do not run for this application.
		for (IApplicationCleaner cleaner : this.cleaners) {
			cleaner.cleanup(applicationDeploymentDescription);
		}
	}
}
