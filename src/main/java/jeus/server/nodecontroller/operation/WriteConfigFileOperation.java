/*
 * Writes a config file from content sent through the node controller. execute takes the target
 * path, the charset name and the raw bytes from the decoded request, in that order. It decodes the
 * bytes with that charset, writes them through ConfigFile, and replies with the file's
 * last-modified time.
 */
package jeus.server.nodecontroller.operation;

import jeus.io.impl.StreamHandlerImpl;
import jeus.security.util.PermissionMaker;
import jeus.server.ConfigFile;
import jeus.server.JeusServer;
import jeus.server.nodecontroller.NodeControllerSession;

/**
 * Writes the received content to the given config file path with the given encoding
 * and returns the file's last modified time.
 */
public final class WriteConfigFileOperation extends AbstractOperation {
	public WriteConfigFileOperation(NodeControllerSession session) {
		super(session);
		permission = PermissionMaker.makeResourcePermission(permissionName, "write_config");
		dataType = new DataType[] {DataType.SHORT, DataType.UTF, DataType.SHORT, DataType.UTF, DataType.INT, DataType.BYTEARRAY};
		opcode = 46;
	}


	public void execute(StreamHandlerImpl streamHandler, JeusServer server) throws Exception {
		String configPath = (String) dataList.get(0);
		String encoding = (String) dataList.get(1);
		byte[] content = (byte[]) dataList.get(2);

		// An unknown charset name makes this constructor throw UnsupportedEncodingException, so
		// execute exits before anything is written.
		String configContent = new String(content, encoding);
		ConfigFile file = new ConfigFile(configContent, configPath, 0);

		file.setEncoding(encoding);

		file.writeConfigFile();

		// The reply is sent only after writeConfigFile has returned, so a write failure produces
		// an exception instead of a timestamp.
		streamHandler.write(file.lastModified());
	}
}
