package jeus.sessionmanager.distributed.network;

import java.util.Iterator;

import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.net.SocketStreamResurrectListener;
import jeus.sessionmanager.distributed.DistributedSessionManager;

/**
 * Told when a backup server that was down can be connected to again: every manager of this JVM
 * whose sessions that server keeps sends it all its sessions anew.
 */
public class SessionManagerResurrectListener implements SocketStreamResurrectListener {

	public void socketStreamResurrected(SocketID socketID, SocketStream sockStream) {
		Iterator i = SCTransceiver.getAllManagers().iterator();
		while (i.hasNext()) {
			DistributedSessionManager manager = (DistributedSessionManager) i.next();
			SCAddress backup = manager.getLocalId().getBackupAddress();
			if (backup != null && backup.getSocketId().equals(socketID))
				manager.dumpBackup();
		}
	}
}
