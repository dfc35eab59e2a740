package jeus.gms.listener;

/**
 * A member left the group in order.
 */
public class PlannedShutdownNotification {

	private final String memberToken;

	public PlannedShutdownNotification(String memberToken) {
		this.memberToken = memberToken;
	}

	public String getMemberToken() {
		return memberToken;
	}
}
