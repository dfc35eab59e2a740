/*
 * Logs the session in with a Subject sent by the client. The request carries a fixed magic number,
 * the length of the serialized Subject, and its bytes. parseData rejects a wrong magic number and
 * lets a negative length skip the Subject. execute authenticates a Subject that is neither
 * anonymous nor a code subject, installs the result with SystemPassword and LoginService, and
 * replies byte 0. On failure it replies 0xff and closes the session.
 */
package jeus.server.nodecontroller.operation;

import java.io.IOException;

import jeus.io.impl.StreamHandlerImpl;
import jeus.security.base.AnonymousSubject;
import jeus.security.base.CodeSubject;
import jeus.security.base.Subject;
import jeus.security.resource.SystemPassword;
import jeus.security.spi.AuthenticationService;
import jeus.security.spi.LoginService;
import jeus.security.util.LoginUtil;
import jeus.server.JeusServer;
import jeus.server.nodecontroller.NodeControllerSession;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessage_Manager;

/**
 전송받은 Subject로 로그인하는 Operation.

 @see AbstractOperation
 */
public final class LoginOperation extends AbstractOperation {
    /**
     * The first integer of every login request must equal this value, or parsing fails with a
     * JeusRuntimeException.
     */
    private static final int MAGIC_NUMBER = 973630;
    public LoginOperation(NodeControllerSession node) {
        super(node);

        dataType = new DataType[]{DataType.INT, DataType.INT, DataType.BYTEARRAY};
        opcode = -2;
        // Set up front, so no permission is checked before the login itself runs.
        isAuthorized = true;
    }

    public void parseData(byte[] data) {
        switch (dataType[dataIndex]) {
        case INT:
            int i = ((data[0] & 0xff) << 24)
                    + ((data[1] & 0xff) << 16)
                    + ((data[2] & 0xff) << 8)
                    + (data[3] & 0xff);
            if (dataIndex == 0) {
                if (i != MAGIC_NUMBER) {
                    if (logger.isLoggable(JeusMessage_Manager._203_LEVEL)) {
                        logger.log(JeusMessage_Manager._203_LEVEL, JeusMessage_Manager._203);
                    }
                    throw new JeusRuntimeException("wrong magic number");
                }
            } else if (dataIndex == 1) {
                // A negative length means no Subject is sent. The extra step skips the BYTEARRAY
                // field and leaves dataList empty, which execute answers with a SecurityException.
                if (i < 0) {
                    dataIndex++;
                    break;
                }
                nextDataLength = i;
            }
            break;
        case BYTEARRAY:
            dataList.add(data);
            break;
        }
        dataIndex++;
    }

    public void execute(StreamHandlerImpl handler, JeusServer server) throws Exception {
        try {
            if (dataList.size() >= 1) {
                Subject origin = Subject.deserialize((byte[]) dataList.get(0));
                if (logger.isLoggable(JeusMessage_Manager._343_LEVEL)) {
                    logger.log(JeusMessage_Manager._343_LEVEL, JeusMessage_Manager._343, origin);
                }
                Subject currentSubject = null;
                // Authentication runs while a code subject is logged in, and the finally logs it
                // out whether or not authentication throws. Anonymous and code subjects are used
                // as sent.
                if (!AnonymousSubject.isAnonymous(origin) && !CodeSubject.isCode(origin)) {
                    LoginUtil.loginCodeSubjectWithRuntimeException();
                    try {
                        currentSubject = AuthenticationService.authenticate(origin);
                    } finally {
                        LoginUtil.logoutWithRuntimeException();
                    }
                } else {
                    currentSubject = origin;
                }

                SystemPassword.setSystemPassword(currentSubject);
                LoginService.login(currentSubject);

                if (logger.isLoggable(JeusMessage_Manager._344_LEVEL)) {
                    logger.log(JeusMessage_Manager._344_LEVEL, JeusMessage_Manager._344);
                }
                // Byte 0 tells the client the login succeeded. Both failure paths send 0xff
                // instead and close the session.
                handler.write(Byte.valueOf((byte) 0));
            } else {
                throw new jeus.security.base.SecurityException();
            }
        } catch (jeus.security.base.SecurityException e) {
            if (logger.isLoggable(JeusMessage_Manager._345_LEVEL)) {
                logger.log(JeusMessage_Manager._345_LEVEL, JeusMessage_Manager._345);
            }
            try {
                handler.write(Byte.valueOf((byte) 0xff));
                session.close(e);
            } catch (IOException ioe) {
            }
        } catch (Exception e) {
            if (logger.isLoggable(JeusMessage_Manager._340_LEVEL)) {
                logger.log(JeusMessage_Manager._340_LEVEL, JeusMessage_Manager._340, e);
            }
            try {
                handler.write(Byte.valueOf((byte) 0xff));
                session.close(e);
            } catch (IOException ioe) {
            }
        }
    }
}
