package jeus.gms.listener;

/**
 * A message a member sent to a component.
 */
public class MessageNotification {

	private final String memberToken;
	private final String componentName;
	private final byte[] message;

	public MessageNotification(String memberToken, String componentName, byte[] message) {
		this.memberToken = memberToken;
		this.componentName = componentName;
		this.message = message;
	}

	/**
	 * The member that sent the message.
	 */
	public String getMemberToken() {
		return memberToken;
	}

	public String getComponentName() {
		return componentName;
	}

	public byte[] getMessage() {
		return message;
	}
}
