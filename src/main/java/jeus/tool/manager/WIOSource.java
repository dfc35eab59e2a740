package jeus.tool.manager;

/**
 * Accepts an observer to be given contexts later through its sendNotify.
 */
public interface WIOSource{
 	public void registerInterest(WIOObserver v);
}
