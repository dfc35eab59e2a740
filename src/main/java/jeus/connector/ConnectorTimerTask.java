/*
 * Declares three periodic pool maintenance actions, each paired with a getter for its period or
 * timeout.
 */
package jeus.connector;

public interface ConnectorTimerTask {
	public void shrink();
	public void dissociate();
	public void invalidate();
	public long getShrinkPeriod();
	public long getDissociationTimeout();
	public long getInvalidationPeriod();
}
