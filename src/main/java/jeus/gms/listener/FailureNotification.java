package jeus.gms.listener;

/**
 * A member was not heard of within the failure detection timeout.
 */
public class FailureNotification {

	private final String memberToken;

	public FailureNotification(String memberToken) {
		this.memberToken = memberToken;
	}

	public String getMemberToken() {
		return memberToken;
	}
}
