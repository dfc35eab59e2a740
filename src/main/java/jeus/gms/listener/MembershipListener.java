package jeus.gms.listener;

/**
 * Is told when a member joins the group, leaves it in order, or fails.
 */
public interface MembershipListener extends GMSListener {

	/**
	 * Whether this member's own join is left out.
	 */
	boolean ignoreLoopback();

	void processJoin(JoinNotification notification);

	void processPlannedShutdown(PlannedShutdownNotification notification);

	void processFailure(FailureNotification notification);
}
