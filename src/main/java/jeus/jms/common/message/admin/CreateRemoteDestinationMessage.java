package jeus.jms.common.message.admin;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jeus.jms.common.message.MetaHeader;
import jeus.jms.common.util.ProtocolUtil;

/**
 * The <code>CreateRemoteDestinationMessage</code> message is used to
 * create a destination on a given broker. Besides the broker and
 * destination names, it carries a <code>userName</code> and a
 * <code>password</code> to validate the request.
 * 
 */

public class CreateRemoteDestinationMessage extends CommandMessage {

	private String userName;
	private String password;

	public CreateRemoteDestinationMessage(String brokerName, String destName, String userName, String password) {
		super(CREATE_REMOTE_DESTINATION, brokerName, destName);
		this.userName = userName;
		this.password = password;
	}

	public CreateRemoteDestinationMessage(MetaHeader metaHeader) {
		super(metaHeader, CREATE_REMOTE_DESTINATION);
	}

	/**
	 * Retrieve the user name used to validate the request.
	 * 
	 * @return The user name.
	 */
	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Set the destination type: queue(<code>true</code>) or
	 * topic(<code>false</code>).
	 * 
	 * @param v
	 *            if <code>true</code> then queue, else a topic is created.
	 */
	public void setDestinationType(boolean v) {
		setBooleanFlag(v);
	}

	/**
	 * Retrieve the destination type flag: <code>true</code> for a queue,
	 * <code>false</code> for a topic.
	 * 
	 * @return The queue creation flag.
	 */
	public boolean isQueue() {
		return getBooleanFlag();
	}

	public void readBody(DataInput in) throws IOException {
		super.readBody(in);
		userName = ProtocolUtil.readString(in);
		password = ProtocolUtil.readString(in);
	}

	public void writeBody(DataOutput out) throws IOException {
		super.writeBody(out);
		ProtocolUtil.writeString(userName, out);
		ProtocolUtil.writeString(password, out);
	}
}
