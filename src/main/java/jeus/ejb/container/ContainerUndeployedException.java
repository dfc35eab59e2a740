package jeus.ejb.container;

/**
 * Thrown by a container that has been undeployed; the caller may look the container up again.
 */
public class ContainerUndeployedException extends ContainerException {
    public ContainerUndeployedException(String message) {
        super(message);
    }

    public ContainerUndeployedException(int msgID, Object arg) {
        super(msgID, arg);
    }
}
