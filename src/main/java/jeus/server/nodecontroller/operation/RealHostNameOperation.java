/*
 * Translates a virtual host name sent by the client into the real node name through VirtualDNS and
 * writes it back. The request is a single length-prefixed UTF string, guarded by the
 * read_virtualhost permission.
 */
package jeus.server.nodecontroller.operation;

import jeus.io.impl.StreamHandlerImpl;
import jeus.security.util.LoginUtil;
import jeus.security.util.PermissionMaker;
import jeus.server.JeusServer;
import jeus.server.nodecontroller.NodeControllerSession;
import jeus.util.VirtualDNS;
import jeus.util.message.JeusMessage_Manager;

public final class RealHostNameOperation extends AbstractOperation {
	public RealHostNameOperation(NodeControllerSession session) {
		super(session);
		this.permission = PermissionMaker.makeResourcePermission(this.permissionName, "read_virtualhost");
		dataType = new DataType[] { DataType.SHORT, DataType.UTF };
		opcode = OperationFactory.REAL_HOSTNAME;
	}

	/**
	 * Overrides the inherited check so the read_virtualhost permission goes through LoginUtil.
	 */
	@Override
	protected void checkPermission() throws Exception {
		LoginUtil.checkPermissionWithRuntimeException(permission);
	}

	public void execute(StreamHandlerImpl handler, JeusServer server) throws Exception {
		if (logger.isLoggable(JeusMessage_Manager.MGR_391_LEVEL)) {
			logger.log(JeusMessage_Manager.MGR_391_LEVEL, JeusMessage_Manager.MGR_391);
		}
		String virtualhost = (String) dataList.get(0);
		handler.write(VirtualDNS.getRealNodeName(virtualhost));
	}
}
