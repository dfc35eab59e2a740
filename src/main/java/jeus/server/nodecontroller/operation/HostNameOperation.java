/*
 * Answers a request for the local node's virtual host name by writing VirtualDNS.LOCAL_VIRTUALNAME
 * back to the client. It sets no dataType of its own and guards the reply with its read_hostname
 * permission.
 */
package jeus.server.nodecontroller.operation;

import jeus.io.impl.StreamHandlerImpl;
import jeus.security.spi.LoginService;
import jeus.security.util.PermissionMaker;
import jeus.server.JeusServer;
import jeus.server.nodecontroller.NodeControllerSession;
import jeus.util.VirtualDNS;
import jeus.util.message.JeusMessage_Manager;

/**
 * 로컬 Node의 가상 호스트 이름을 돌려주는 Operation
 */
public final class HostNameOperation extends AbstractOperation {
    public HostNameOperation(NodeControllerSession node) {
        super(node);
        this.permission = PermissionMaker.makeResourcePermission(this.permissionName, "read_hostname");
        opcode = OperationFactory.HOST_NAME;
    }

    /**
     * Overrides the inherited check so that the read_hostname permission is tested through
     * LoginService.checkPermission.
     */
    protected void checkPermission() throws Exception {
        LoginService.checkPermission(permission);
    }

    public void execute(StreamHandlerImpl handler, JeusServer server) throws Exception {
        if (logger.isLoggable(JeusMessage_Manager._222_LEVEL)) {
            logger.log(JeusMessage_Manager._222_LEVEL, JeusMessage_Manager._222);
        }
        handler.write(VirtualDNS.LOCAL_VIRTUALNAME);
    }
}
