package jeus.tool.manager;

/**
 * A link in the chain of responsibility of the manager's panels: a context that one panel does
 * not handle is handed to the next one.
 */
public interface WIOChain {
	public void addChain(WIOChain chain);

	public void sendToChain(WIOContext context);

	public WIOChain getChain();
}
