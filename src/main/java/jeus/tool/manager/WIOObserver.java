package jeus.tool.manager;

/**
 * Receives a context pushed to it by a source it registered with.
 */
public interface WIOObserver {

    public void sendNotify(WIOContext context);
}
