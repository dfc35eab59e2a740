package jeus.server.filetransfer.operation;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import jeus.server.JeusEnvironment;
import jeus.server.Server;
import jeus.server.filetransfer.FileTransferSession;
import jeus.util.message.JeusMessage_Server;

/**
 * Sends a configuration file of the domain (a path relative to the domain's config directory) to
 * a server that synchronizes its configuration with the domain administration server. After the
 * authorization the client is answered whether the file exists; if so whether it differs from the
 * client's copy (by the last-modified time the client sent); if so its last-modified time, its
 * size and its bytes.
 */
public class DownloadConfigOperation extends AbstractOperation {
	private static final int PATH_INDEX = 0;
	private static final int LAST_MODIFIED_TIME_INDEX = 1;

	public DownloadConfigOperation(FileTransferSession session) {
		super(session, FileTransferOPcode.DOWNLOAD_CONFIG);
		permission = Server.getInstance().getPermissions().rftp;
		dataType = new DataType[] { DataType.SHORT, DataType.UTF, DataType.LONG };
	}

	protected void execute() throws Exception {
		String relativePath = (String) dataList.get(PATH_INDEX);
		long lastModifiedTime = (Long) dataList.get(LAST_MODIFIED_TIME_INDEX);
		if (logger.isLoggable(JeusMessage_Server._208_LEVEL))
			logger.log(JeusMessage_Server._208_LEVEL, JeusMessage_Server._208, opcode + "[" + relativePath + "]");

		File configDir = new File(JeusEnvironment.currentDomain().getConfigDirPath()).getCanonicalFile();
		File file = new File(configDir, relativePath).getCanonicalFile();
		// only the files under the config directory are sent
		if (!file.getPath().startsWith(configDir.getPath() + File.separator) || !file.isFile()) {
			streamHandler.write(Boolean.FALSE);
			return;
		}
		streamHandler.write(Boolean.TRUE);
		if (file.lastModified() == lastModifiedTime) {
			streamHandler.write(Boolean.FALSE);
			return;
		}
		streamHandler.write(Boolean.TRUE);
		FileInputStream in = new FileInputStream(file);
		try {
			FileChannel source = in.getChannel();
			long size = source.size();
			streamHandler.write(Long.valueOf(file.lastModified()));
			streamHandler.write(Integer.valueOf((int) size));
			long position = 0;
			while (position < size) {
				ByteBuffer buffer = ByteBuffer.allocate(32 * 1024);
				int read = source.read(buffer);
				if (read < 0)
					break;
				streamHandler.write(buffer);
				position += read;
			}
		} finally {
			in.close();
		}
		if (logger.isLoggable(JeusMessage_Server._224_LEVEL))
			logger.log(JeusMessage_Server._224_LEVEL, JeusMessage_Server._224, file.getPath());
	}
}
