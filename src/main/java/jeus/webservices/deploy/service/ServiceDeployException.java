/*
 * Checked exception for service deployment failures, with an optional message.
 */
package jeus.webservices.deploy.service;

public class ServiceDeployException extends Exception {

	public ServiceDeployException() {
		super();
	}

	public ServiceDeployException(String message) {
		super(message);
	}


}
