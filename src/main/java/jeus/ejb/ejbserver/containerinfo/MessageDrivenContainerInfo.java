package jeus.ejb.ejbserver.containerinfo;

/**
 * The run-time figures of a message-driven bean container.
 */
public final class MessageDrivenContainerInfo extends ContainerInfo {
    public MessageDrivenContainerInfo() {
        super(4);
    }
}
