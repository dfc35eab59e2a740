/*
 * Answers a node-controller request for the virtual host name of a given host. The constructor
 * sets the read_virtualhost permission, the expected request fields and opcode 48. execute then
 * reads the host from the decoded request and writes back the name that VirtualDNS resolves for
 * it.
 */
package jeus.server.nodecontroller.operation;

import jeus.io.impl.StreamHandlerImpl;
import jeus.security.util.LoginUtil;
import jeus.security.util.PermissionMaker;
import jeus.server.JeusServer;
import jeus.server.nodecontroller.NodeControllerSession;
import jeus.util.VirtualDNS;
import jeus.util.message.JeusMessage_Manager;

/**
 * NodeController에서 Virtual한 HostName을 받아 오는Operation 
 */
public final class VirtualHostNameOperation extends AbstractOperation {
	public VirtualHostNameOperation(NodeControllerSession session) {
		super(session);

		permission = PermissionMaker.makeResourcePermission(permissionName, "read_virtualhost");

		dataType = new DataType[] {DataType.SHORT, DataType.UTF};
		opcode = 48;
	}

	protected void checkPermission() throws Exception {
		LoginUtil.checkPermissionWithRuntimeException(permission);
	}

	public void execute(StreamHandlerImpl streamHandler, JeusServer server) throws Exception {
        if (logger.isLoggable(JeusMessage_Manager.MGR_391_LEVEL)) {
            logger.log(JeusMessage_Manager.MGR_391_LEVEL, JeusMessage_Manager.MGR_391);
        }
		
		// The first decoded value is cast to String, so the request must carry the host as its
		// first data item.
		String host = (String) dataList.get(0);
		streamHandler.write(VirtualDNS.getVirtualHostName(host));				
	}
}
