package jeus.ejb;

/**
 * A failure to deploy an EJB module or one of its beans.
 */
public class EJBDeploymentException extends jeus.deploy.JeusDeploymentException {
    public EJBDeploymentException(String message) {
        super(message);
    }

    public EJBDeploymentException(Throwable cause) {
        super(cause);
    }

    public EJBDeploymentException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * A failure to deploy the bean beanName of the module moduleId.
     */
    public EJBDeploymentException(Throwable cause, String moduleId, String beanName) {
        super("failed to deploy the bean " + beanName + " of the module " + moduleId, cause);
    }
}
