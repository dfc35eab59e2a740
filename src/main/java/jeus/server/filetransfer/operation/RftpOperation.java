/*
 * Serves a file download for one session. parseData decodes the request fields one call at a time
 * into dataList, then execute opens the requested file and writes a fixed sequence of replies
 * through streamHandler: an open flag, a changed flag, the last-modified time, and then either a
 * local copy or an int size followed by 32 KB chunks. On the admin server, a directory request
 * that names an application is redirected to that application's DAS path, provided the application
 * is deployed in staging mode.
 */
package jeus.server.filetransfer.operation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import jeus.deploy.DeploymentInformation;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.server.JeusServerException;
import jeus.server.Server;
import jeus.server.filetransfer.FileTransferSession;
import jeus.server.service.internal.DomainApplicationManagementService;
import jeus.server.util.ServerUtil;
import jeus.util.file.FileUtils;
import jeus.util.message.JeusMessage_Server;

public class RftpOperation extends AbstractOperation {
	public RftpOperation (FileTransferSession session) {
		super(session, FileTransferOPcode.FILE_DOWNLOAD);
		permission = Server.getInstance().getPermissions().rftp;
		// Each SHORT is the byte length of the UTF that follows it, so only UTF, LONG and BOOLEAN
		// values reach dataList. That gives the source name, destination name, last-modified time,
		// same-machine flag and application id at indices 0 to 4.
		dataType = new DataType[] {DataType.SHORT, DataType.UTF, DataType.SHORT, DataType.UTF, DataType.LONG, DataType.BOOLEAN, DataType.SHORT, DataType.UTF};
	}

	/**
	 * These index dataList, not dataType, so they hold only while SHORT fields are never added to
	 * the list.
	 */
	private static final int SORUCE_FILE_INDEX = 0;
	private static final int DEST_FILE_INDEX = 1;
	private static final int LMT_INDEX = 2;
	private static final int SAME_MACHINE_INDEX = 3;
	private static final int APPLICATION_ID_INDEX = 4;

	/**
	 * Called once per field with that field's bytes. dataIndex picks the decoding and advances
	 * after every call, so calls must follow the dataType order exactly.
	 */
	@Override
	public void parseData (byte[] data) {
		long tempLong = 0;

		switch (dataType[dataIndex]) {
			case SHORT:
				// Big-endian unsigned 16-bit length: bytes 0x01 0x02 give 256 + 2 = 258. It is
				// kept for the next UTF field rather than stored.
				nextDataLength = ((data[0]&0xFF)<<8) + (data[1]&0xFF);
				break;

			case UTF:
				dataList.add(convertUTFtoString(data));
				break;

			case BOOLEAN:
				// Only a byte of exactly 1 counts as true; any other value is false.
				if(data[0] == 1)
					dataList.add(true);
				else
					dataList.add(false);
				break;

			case LONG:
				// Byte i is shifted left by (7-i)*8, so six zero bytes followed by 0x01 0x02 give
				// 258. The 0xFF mask stops negative bytes from sign-extending.
				for (int i=0 ; i<8 ; i++)
		            tempLong += ((long)(data[i]&0xFF)<<((7-i)*8));
				dataList.add(tempLong);
		        break;
		}

		dataIndex++;
	}

	@Override
	protected void execute() throws Exception {
		int bufferSize = 32*1024;
		File rftpFile;
		int size;
		long position;
		ByteBuffer fileBuffer;
		String sourceFileName;
		String destinationFileName;
		long lastModifiedTime;
	    boolean sameMachine;
		FileInputStream fis = null;
		FileChannel source = null;

		try {
			sourceFileName = (String)dataList.get(SORUCE_FILE_INDEX);
			destinationFileName = (String)dataList.get(DEST_FILE_INDEX);
			lastModifiedTime = (Long)dataList.get(LMT_INDEX);
		    sameMachine = (Boolean)dataList.get(SAME_MACHINE_INDEX);
			// A null or empty id skips the application redirect below.
			final String applicationId = (String) dataList.get(APPLICATION_ID_INDEX);

			if(logger.isLoggable(JeusMessage_Server._208_LEVEL)) {
				logger.log(JeusMessage_Server._208_LEVEL, JeusMessage_Server._208, opcode + "[" + sourceFileName + "]");
			}

			// From here on the resolved name is used, including in the same-machine comparison
			// with destinationFileName.
			sourceFileName = ServerUtil.getDasDependentPath(sourceFileName);
			rftpFile = new File(sourceFileName);

			// The redirect applies only when all three hold: the path is a directory, an
			// application id was sent, and this server is the admin server.
			if ((rftpFile.isDirectory()) && (applicationId != null && !applicationId.isEmpty() && Server.getInstance().isAdminServer())) {
				DeploymentInformation deploymentInformation = DomainApplicationManagementService.getInstance().getApplicationInfo(applicationId, false);
				if(deploymentInformation == null){
					// Each failure path writes false as the first reply so the peer can stop. The
					// JeusServerException is caught below and only logged, so execute returns
					// normally.
					streamHandler.write(false);
					throw new JeusServerException("application [" + applicationId + "] not found");
				}				
				ApplicationDeploymentDescription deploymentDescription = deploymentInformation.getDeploymentDescription();
				if(deploymentDescription == null || !deploymentDescription.isStagingMode()){
					streamHandler.write(false);
					throw new JeusServerException("cannot send application file["+ sourceFileName +"] on directory mode");
				}
				rftpFile = new File(deploymentDescription.getDASApplicationPath());
			}

			try {
				fis = new FileInputStream(rftpFile);
				source = fis.getChannel();
				// A first reply of true means the file opened.
				streamHandler.write(true);
			} catch (FileNotFoundException fe) {
				streamHandler.write(false);
				throw new JeusServerException(sourceFileName + " not found", fe);
			}

			// Times are compared at one-second precision: 5123 and 5999 both become 5, so the file
			// counts as unchanged. A zero or negative time always forces a send.
			if(lastModifiedTime > 0 && ((lastModifiedTime/1000) == (rftpFile.lastModified()/1000))) {
				// A second reply of false tells the peer its copy is current, and nothing more is
				// written.
				streamHandler.write(false);

				if(logger.isLoggable(JeusMessage_Server._223_LEVEL)) {
					logger.log(JeusMessage_Server._223_LEVEL, JeusMessage_Server._223);
				}
				return;
			}

			streamHandler.write(true);

			streamHandler.write(rftpFile.lastModified());

			// No file bytes cross the stream here. Equal paths need nothing; otherwise the file is
			// copied locally with its timestamp and a trailing false is written.
			if(sameMachine) {
				if(sourceFileName.equals(destinationFileName)) {
					if(logger.isLoggable(JeusMessage_Server._217_LEVEL)) {
						logger.log(JeusMessage_Server._217_LEVEL, JeusMessage_Server._217, sourceFileName);
					}
				} else {
					FileUtils.copyWithLastModified(rftpFile.getPath(), destinationFileName, true);

					if(logger.isLoggable(JeusMessage_Server._219_LEVEL)) {
						logger.log(JeusMessage_Server._219_LEVEL, JeusMessage_Server._219, sourceFileName, destinationFileName);
					}

					streamHandler.write(false);
				}

				return;
			}

			// The size goes out as an int, while the loop below bounds itself by the full long
			// length.
			size = (int)rftpFile.length();

			streamHandler.write(size);

			position = 0;
			long totalSize = rftpFile.length();

			while (position < totalSize) {

				// A fresh buffer is used on each pass. position advances by the count actually
				// read, so a short read just adds another pass.
				fileBuffer = ByteBuffer.allocate(bufferSize);

				int readSize = source.read(fileBuffer);
				streamHandler.write(fileBuffer);
				position += readSize;
			}

			if(logger.isLoggable(JeusMessage_Server._224_LEVEL)) {
				logger.log(JeusMessage_Server._224_LEVEL, JeusMessage_Server._224, sourceFileName);
			}
		} catch (JeusServerException je) {
			if(logger.isLoggable(JeusMessage_Server._215_LEVEL)) {
				logger.log(JeusMessage_Server._215_LEVEL, JeusMessage_Server._215, je);
			}
		} catch (IOException ie) {
			if(logger.isLoggable(JeusMessage_Server._215_LEVEL)) {
				logger.log(JeusMessage_Server._215_LEVEL, JeusMessage_Server._215, ie);
			}

			throw ie;
		} finally {
			// Both the channel and the stream are closed. Close failures are swallowed so they
			// cannot hide an error from the try block.
			try {
				if (source != null)
					source.close();
				if (fis != null)
					fis.close();
			} catch (IOException ieo) {}
		}
	}
}
