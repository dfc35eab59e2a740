package jeus.util.message;

/**
 * The deployment tool's table in the Korean locale, for ErrorMsgManagerTest: one entry that no
 * other table has.
 */
public class JeusMessage_JDeploy_ko extends JeusMessage {
	public JeusMessage_JDeploy_ko() {
		messages = new String[] { "12503=\uBC30\uCE58 \uB2E8\uC704 {0}" };
	}
}
