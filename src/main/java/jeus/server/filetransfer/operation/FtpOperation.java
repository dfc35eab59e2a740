/*
 * Receives an uploaded file over a file-transfer session and writes it to a server-side path.
 * getNextDataLength and parseData read the header fields one at a time in dataType order and fill
 * dataList. execute then resolves the destination and skips files whose timestamp already matches.
 * Otherwise it either copies locally or writes byte chunks taken from packetQueue until an
 * EmptyOperation marker arrives. handleError and execute share the done flag, the lock and the
 * channel, so a failure can stop the write loop and delete the partial file.
 */
package jeus.server.filetransfer.operation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Calendar;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import jeus.server.JeusEnvironment;
import jeus.server.Server;
import jeus.server.ServerContext;
import jeus.server.filetransfer.FileTransferSession;
import jeus.server.service.internal.DomainApplicationManagementService;
import jeus.server.service.internal.DomainApplicationManagementServiceMBean;
import jeus.server.util.ServerUtil;
import jeus.util.file.FileUtils;
import jeus.util.logging.FileRotator;
import jeus.util.message.JeusMessage_Server;

public class FtpOperation extends AbstractOperation {
	/**
	 * These are positions in dataList, not in dataType: the SHORT length prefixes and the INT size
	 * add nothing to dataList, so the seven values land at 0 to 6 in wire order.
	 */
	private static final int DESTINATION_FILENAME_INDEX = 0;
	private static final int SOURCE_FILENAME_INDEX = 1;
	private static final int LAST_MODIFIED_TIME_INDEX = 2;
	private static final int APPLICATION_ID_INDEX = 3;
	private static final int SAME_MACHINE_INDEX = 4;
	private static final int FORCIBLY_INDEX = 5;
	private static final int UPGRADE_INDEX = 6;
	
	protected String destinationFileName = null;
	protected Long lastModifiedTime = (long)0;
	protected String applicationId;
	protected boolean sameMachine;
	protected boolean forcibly;
	protected boolean upgrade;

	protected File ftpFile = null;
	protected FileChannel destination;
	protected FileLock fileLock;
	
	/**
	 * Bytes still expected; set from the INT field and lowered by each data chunk, zero means
	 * nothing is left to stream.
	 */
	protected int remainFileSize = 0;
	/**
	 * Shared by execute and handleError; compareAndSet in handleError lets it act only while no
	 * other path has finished the transfer.
	 */
	protected AtomicBoolean done = new AtomicBoolean(false);
	/**
	 * Carries byte arrays from offerPacket to the blocking loop in execute, plus an EmptyOperation
	 * end marker or an Exception that stops the loop.
	 */
	private final BlockingQueue<Object> packetQueue;

	public FtpOperation(FileTransferSession session) {
		super(session, FileTransferOPcode.FILE_UPLOAD);
		this.permission = Server.getInstance().getPermissions().ftp;
		packetQueue = new LinkedBlockingQueue<Object>();
		
		dataType = new DataType[] { DataType.SHORT, // DestinationFilenameLength
				DataType.UTF, // DestinationFilename
				DataType.SHORT, // SourceFilenameLength
				DataType.UTF, // SourceFilename
				DataType.LONG, // LastModifiedTime
				DataType.SHORT, // ApplicationIdLength  	
				DataType.UTF,	// ApplicationId		
				DataType.BOOLEAN, // sameMachine
				DataType.BOOLEAN, // forcibly
				DataType.BOOLEAN, // upgrade
				DataType.INT// FileSize
				};
	}

	@Override
	public int getNextDataLength() {
		// UTF fields use the length read by the SHORT just before them; chunks are capped at 256
		// KiB, so 600,000 remaining bytes arrive as 262,144, 262,144 and 75,712.
		switch (dataType[dataIndex]) {
		case INT:
			return 4;
		case SHORT:
			return 2;
		case LONG:
			return 8;
		case BOOLEAN:
			return 1;
		case UTF:
			return nextDataLength;
		case BYTEARRAY:
			return (256 * 1024 < remainFileSize) ? 256 * 1024
					: remainFileSize;
		}
		throw new RuntimeException("invalid DataType");
	}

	/**
	 * Set Data from received data
	 * @param data
	 */
	@Override
	public void parseData(byte[] data) {
		switch (dataType[dataIndex]) {
		case INT:
			// Big-endian 32-bit value, e.g. bytes 00 01 00 00 give 65,536; it becomes both the
			// next read length and the file size.
			nextDataLength = ((data[0] & 0xFF) << 24)
					+ ((data[1] & 0xFF) << 16)
					+ ((data[2] & 0xFF) << 8)
					+ (data[3] & 0xFF);
			remainFileSize = nextDataLength;
			break;
		case SHORT:
			// Big-endian unsigned 16-bit length of the following UTF field; it is not stored in
			// dataList.
			nextDataLength =((data[0] & 0xFF)<<8)+(data[1]&0xFF);
			break;
		case LONG:
			long tempLong = 0;
			// Eight bytes combined big-endian, first byte highest.
			for (int i = 0; i < 8; i++)
				tempLong += (long) (data[i] & 0xFF) << ((7 - i) * 8);
			dataList.add(tempLong);
			break;
		case BOOLEAN:
			// Only the byte value 1 means true; any other value reads as false.
			if(data[0]==1)
				dataList.add(true);				
			else
				dataList.add(false);						
			break;
		case UTF:
			dataList.add(convertUTFtoString(data));
			break;
		case BYTEARRAY:
			// Each chunk is stored followed by the count still left after it.
			remainFileSize -= data.length;
			dataList.add(data);
			// remaining file size
			dataList.add(remainFileSize);
			break;
		}
		// Advancing here makes the next getNextDataLength call read the next declared type.
		dataIndex++;
	}

	@Override
	protected void execute() throws Exception {
		if ( logger.isLoggable( JeusMessage_Server._208_LEVEL ) )
			logger.log( JeusMessage_Server._208_LEVEL, JeusMessage_Server._208, opcode );

		// Get Information of the application.
		destinationFileName = (String) dataList.get(DESTINATION_FILENAME_INDEX);
		String sourceFileName = (String) dataList.get(SOURCE_FILENAME_INDEX);
		lastModifiedTime =(Long) dataList.get(LAST_MODIFIED_TIME_INDEX);
		applicationId = (String) dataList.get(APPLICATION_ID_INDEX);
		sameMachine = (Boolean) dataList.get(SAME_MACHINE_INDEX);
		forcibly=(Boolean) dataList.get(FORCIBLY_INDEX);
		upgrade = (Boolean) dataList.get(UPGRADE_INDEX);
		
		byte [] fileBuffer = new byte[0];
		
		if (logger.isLoggable(JeusMessage_Server._209_LEVEL))
			logger.log(JeusMessage_Server._209_LEVEL, JeusMessage_Server._209, destinationFileName);

		// The path is resolved before the File is built, so all later checks and writes use the
		// resolved path.
		destinationFileName = ServerUtil.getDasDependentPath(destinationFileName);
		ftpFile = new File(destinationFileName);

		if (!ftpFile.exists()) {
			ftpFile.getParentFile().mkdirs();
		} 
		else {
			// Uploading into an existing directory keeps the source's file name, e.g. source
			// "/apps/a.war" into directory "d" becomes "d/a.war"; with neither separator the
			// upload fails.
			if(ftpFile.isDirectory()) {
				int idx = sourceFileName.lastIndexOf("/");
				if ( idx < 0 ) {
					idx = sourceFileName.lastIndexOf("\\");
					if ( idx < 0 )
						throw new IOException("The destination file is a directory["+destinationFileName+"].");
				}
					
				ftpFile = new File(ftpFile, sourceFileName.substring(idx+1));
				destinationFileName = ftpFile.getAbsolutePath();
			}
			
			// A positive, matching timestamp means the file is unchanged: reply false and stream
			// nothing; nextOperation makes the same check so no continued operation waits for
			// data.
			if(ftpFile.exists() && lastModifiedTime > 0 && lastModifiedTime == ftpFile.lastModified()) {
				if (logger.isLoggable(JeusMessage_Server._211_LEVEL))
					logger.log( JeusMessage_Server._211_LEVEL, JeusMessage_Server._211 );

				remainFileSize = 0;
				done.set(true);
	
				streamHandler.write(false);
				return;
			} 
			else if(applicationId != null && !applicationId.isEmpty()) {				
				// The existing file is rotated away only for uploads tied to an application.
				FileRotator.FileRotatorBuilder builder= new FileRotator.FileRotatorBuilder();
				FileRotator fileRotator= builder.fileName(destinationFileName).rotationType(FileRotator.FileRotationType.HOUR).build();
				fileRotator.generate(Calendar.getInstance());				
	        }
		}

		// Send overwrite information
		streamHandler.write(true);

		// When DAS and managed server are in the same machine, copy the file directly.
		if (sameMachine) {
			// Size is zeroed and done set before copying; the reply is true when source and
			// destination are the same path and nothing is copied, false after a copy.
			remainFileSize = 0;
			done.set(true);
			if(sourceFileName.equals(destinationFileName)) {
				if(logger.isLoggable(JeusMessage_Server._217_LEVEL)) {
					logger.log(JeusMessage_Server._217_LEVEL, JeusMessage_Server._217, destinationFileName);
				}
				streamHandler.write(true);
			}
			else {
				FileUtils.copyWithLastModified(sourceFileName, destinationFileName, true);
				if(logger.isLoggable(JeusMessage_Server._219_LEVEL)) {
					logger.log(JeusMessage_Server._219_LEVEL, JeusMessage_Server._219, sourceFileName, destinationFileName);
				}
				streamHandler.write(false);
			}
			
			return;
		}

		// Opening the stream truncates any existing file; the exclusive lock is held for the whole
		// receive loop.
		FileOutputStream fout = new FileOutputStream(ftpFile);
		destination = fout.getChannel();
		
		ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
		Object obj = null;
		try {
			fileLock = destination.lock();
			
			// Start to get data file.
			while (true) {
				
				try {
					// take blocks until a packet arrives; the interrupt flag is restored before
					// rethrowing.
					obj = packetQueue.take(); 
				} catch (InterruptedException ex) { 
					Thread.currentThread().interrupt();
					throw ex;
				}
				
				if (obj instanceof EmptyOperation) { //if file send operation has completed
					// Data is forced to disk before leaving the loop so the timestamp and success
					// reply follow a durable file.
					destination.force(true); 
					fout.getFD().sync(); 
					break;
				} 
				else if (obj instanceof Exception) {  // If an Exception occurs, it ends immediately.
					// This packet comes from handleError, which closes the channel, deletes the
					// file and replies itself.
					return;
				} 
				else {
					fileBuffer = (byte[]) obj;
					// The buffer holds 256 KiB, the largest chunk getNextDataLength asks for; the
					// write loop repeats until a partial write has drained it.
					buffer.put(fileBuffer);
					
					buffer.flip();
					while(buffer.remaining() > 0) {
						destination.write(buffer);				
					}
					buffer.clear();
				}
			}

		} 
		catch (Exception ex) {
			throw ex;
		} 
		finally {
			// Synchronizing on this matches handleError, so the lock is released once and nulled.
			synchronized (this) {
				if (fileLock != null) {
					fileLock.release();
					fileLock = null;
				}
			}
			
			try {
				if (destination != null)
					destination.close();
			}
			catch (IOException e) {
			}
			
			try {
				if (fout != null)
					fout.close();
			}
			catch (IOException e) {
			}
		}
		
		// Copying the sender's timestamp lets a later upload of the same file be skipped by the
		// check above.
		ftpFile.setLastModified(lastModifiedTime);

		try {
			streamHandler.write(true);
		} 
		catch (IOException e) {
		}
		// done turns true only after the reply, so an error before this point still runs
		// handleError's cleanup.
		done.set(true);

		if (logger.isLoggable(JeusMessage_Server._220_LEVEL))
			logger.log(JeusMessage_Server._220_LEVEL, JeusMessage_Server._220, ftpFile.getAbsolutePath());
	}

	public void handleError(Exception e) {
		// Returns when the transfer already finished or another error was handled.
		if (!done.compareAndSet(false, true)) {
			return;
		}

		try {
			// Offering the exception wakes the loop blocked in take so execute returns.
			this.offerPacket(e);
			
			synchronized (this) {
				try {
					if (fileLock != null)
						fileLock.release();
				} finally {
					fileLock = null;
					if (destination != null)
						destination.close();
				}
			}
		} catch (Exception ex) {
		}

		try {
			// No-op without an application id or outside the admin server; failures are ignored so
			// the file is still deleted.
			uninstallApplication();
		} catch (Exception ex) {
		}

		try {
			if (ftpFile != null) {
				if (logger.isLoggable(JeusMessage_Server._210_LEVEL))
					logger.log(JeusMessage_Server._210_LEVEL, JeusMessage_Server._210, e);
				ftpFile.delete();
			}

			streamHandler.write(false);
		} catch (Exception ex) {
		}
	}

	@Override
	public Operation nextOperation() {		
		// Built up front but returned only when file bytes still have to be streamed.
		Operation nextOperation = new FtpContinuedOperation(this.session, remainFileSize,this);
		
		// Zero size: the end marker is queued at once so execute syncs an empty file and finishes.
		if (remainFileSize == 0) {
			// an empty file has no data to wait for
			offerPacket(new EmptyOperation(this.session));
			return super.nextOperation();
		}
		if ((Boolean) this.dataList.get(SAME_MACHINE_INDEX)) {
			return super.nextOperation();
		}

		String destinationFileName = (String) this.dataList.get(DESTINATION_FILENAME_INDEX);
		destinationFileName = ServerUtil.getDasDependentPath(destinationFileName);
		File file = new File(destinationFileName);
		// Repeats execute's directory resolution so both take the same skip decision.
		if (file.isDirectory()) {
			String sourceFileName = (String) this.dataList.get(SOURCE_FILENAME_INDEX);
			int idx = sourceFileName.lastIndexOf("/");
			if (idx < 0)
				idx = sourceFileName.lastIndexOf("\\");
			if (idx >= 0)
				file = new File(file, sourceFileName.substring(idx + 1));
		}
		long lastModified = (Long) this.dataList.get(LAST_MODIFIED_TIME_INDEX);
		if (file.exists() && lastModified > 0 && file.lastModified() == lastModified)
			return super.nextOperation();

		return nextOperation;
	}

	public void offerPacket(Object packet) {
		packetQueue.offer(packet);
	}

	/**
	 * Removes the application tied to the upload, preparing before uninstalling, only on the admin
	 * server.
	 */
	private void uninstallApplication() {
		if (applicationId == null || applicationId.isEmpty())
			return;

		ServerContext serverCtx = JeusEnvironment.currentServerContext();
		if (serverCtx.isAdminServer()) {
			DomainApplicationManagementServiceMBean domainApplicationManagementService = DomainApplicationManagementService.getInstance();
			domainApplicationManagementService.prepareUninstall(applicationId);
			domainApplicationManagementService.uninstall(applicationId);
			
			if (logger.isLoggable(JeusMessage_Server._222_LEVEL))
				logger.log(JeusMessage_Server._222_LEVEL, JeusMessage_Server._222);
		}
	}
}
