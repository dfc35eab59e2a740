package jeus.node;

import java.io.File;
import java.io.IOException;

import jeus.server.NodeControllerStub;
import jeus.util.VirtualDNS;

/**
 * Access of a server to the node controllers: the name of its own node, and files sent to
 * another node through that node's controller.
 */
public class NodeManagerService {
	private static final NodeManagerService instance = new NodeManagerService();

	public static NodeManagerService getInstance() {
		return instance;
	}

	/** The (virtual) name of the node this process runs on. */
	public String getMyNodeName() {
		return VirtualDNS.LOCAL_VIRTUALNAME;
	}

	/** Copies file into the directory remoteDirPath of the node targetNode. */
	public void sendBackupToNode(File file, String targetNode, String remoteDirPath) throws IOException {
		NodeControllerStub stub = new NodeControllerStub();
		try {
			stub.connectTo(targetNode);
			String dest = remoteDirPath + (remoteDirPath.endsWith("/") || remoteDirPath.endsWith(File.separator) ? "" : "/")
					+ file.getName();
			if (!stub.ftp(file.getPath(), dest, false))
				throw new IOException("fail to send " + file + " to " + targetNode + ":" + dest);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("fail to send " + file + " to " + targetNode + ": " + e, e);
		} finally {
			stub.close();
		}
	}
}
