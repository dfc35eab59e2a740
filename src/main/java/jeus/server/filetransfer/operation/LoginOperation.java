package jeus.server.filetransfer.operation;

import jeus.security.base.AnonymousSubject;
import jeus.security.base.CodeSubject;
import jeus.security.base.Subject;
import jeus.security.resource.SystemPassword;
import jeus.security.spi.AuthenticationRepositoryService;
import jeus.security.spi.LoginService;
import jeus.security.util.LoginUtil;
import jeus.server.filetransfer.FileTransferSession;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessage_Server;

/**
 * The first message of a connection: the magic number and the client's serialized subject. The
 * subject (as the server's security knows it, with its credentials) is logged in for the later
 * operations of the connection; the client is answered 0, or -1 and the connection is closed.
 */
public final class LoginOperation extends AbstractOperation {
	private static final int MAGIC_NUMBER = 973630;

	public LoginOperation(FileTransferSession session) {
		super(session, FileTransferOPcode.LOGIN);
		dataType = new DataType[] { DataType.INT, DataType.INT, DataType.BYTEARRAY };
		isAuthorized = true;
	}

	public void parseData(byte[] data) {
		switch (dataType[dataIndex]) {
		case INT:
			int i = ((data[0] & 0xff) << 24) + ((data[1] & 0xff) << 16) + ((data[2] & 0xff) << 8) + (data[3] & 0xff);
			if (dataIndex == 0) {
				if (i != MAGIC_NUMBER)
					throw new JeusRuntimeException("wrong magic number");
			} else {
				nextDataLength = i;
			}
			break;
		case BYTEARRAY:
			dataList.add(data);
			break;
		default:
			break;
		}
		dataIndex++;
	}

	public void run() {
		try {
			execute();
		} catch (Exception e) {
			handleError(e);
		}
	}

	protected void execute() throws Exception {
		try {
			Subject origin = Subject.deserialize((byte[]) dataList.get(0));
			Subject subject;
			if (!AnonymousSubject.isAnonymous(origin) && !CodeSubject.isCode(origin)) {
				LoginUtil.loginCodeSubjectWithRuntimeException();
				try {
					subject = AuthenticationRepositoryService.getSubject(origin.getPrincipal().getName());
				} finally {
					LoginUtil.logoutWithRuntimeException();
				}
			} else {
				subject = origin;
			}
			// the credentials are checked here; the subject is logged in again for each operation
			SystemPassword.setSystemPassword(subject);
			LoginService.login(origin);
			LoginService.logout();
			session.setSubject(subject);
			streamHandler.write(Integer.valueOf(0));
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Server._215_LEVEL))
				logger.log(JeusMessage_Server._215_LEVEL, JeusMessage_Server._215, e);
			streamHandler.write(Integer.valueOf(-1));
			session.close(e);
		}
	}
}
