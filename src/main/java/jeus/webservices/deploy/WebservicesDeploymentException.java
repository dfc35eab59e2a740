/*
 * Unchecked exception raised when deployment validation fails; the constructors take a message, a
 * cause, or both.
 */
package jeus.webservices.deploy;

public class WebservicesDeploymentException extends RuntimeException {

  public WebservicesDeploymentException(String message) {
    super(message);
  }

  public WebservicesDeploymentException(String message, Throwable cause) {
    super(message, cause);
  }

  public WebservicesDeploymentException(Throwable cause) {
    super(cause);
  }
}
