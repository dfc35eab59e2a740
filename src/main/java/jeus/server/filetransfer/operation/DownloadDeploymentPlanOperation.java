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
import jeus.server.exceptions.DeploymentPlanManagementException;
import jeus.server.filetransfer.FileTransferSession;
import jeus.server.service.internal.DeploymentPlanManagementService;
import jeus.server.util.ServerUtil;
import jeus.util.file.FileUtils;
import jeus.util.logging.FileRotator;
import jeus.util.message.JeusMessage_Server;

public class DownloadDeploymentPlanOperation extends AbstractOperation {
	private static final int DESTINATION_FILENAME_INDEX = 0;
	private static final int SOURCE_FILENAME_INDEX = 1;
	private static final int LAST_MODIFIED_TIME_INDEX = 2;
	private static final int SAME_MACHINE_INDEX = 3;
	private static final int FORCIBLY_INDEX = 4;
	
	protected String destinationFileName = null;
	protected String deploymentPlanName;
	protected Long lastModifiedTime = (long)0;
	protected boolean sameMachine;
	protected boolean forcibly;

	protected File ftpFile = null;
	protected FileChannel destination;	
	protected FileLock fileLock;
	
	protected int remainingFileSize = 0;
	protected AtomicBoolean done = new AtomicBoolean(false);
	private final BlockingQueue<Object> packetQueue;

	public DownloadDeploymentPlanOperation(FileTransferSession session) {
		super(session, FileTransferOPcode.DEPLOYMENT_PLAN_UPLOAD);
		this.permission = Server.getInstance().getPermissions().ftp;
		packetQueue = new LinkedBlockingQueue<Object>();
		
		dataType = new DataType[] { 
				DataType.SHORT, // Destination Filename Length 
				DataType.UTF, // Destination Filename 
				DataType.SHORT, // Source Filename Length 
				DataType.UTF, // Source Filename 
				DataType.LONG, // Last Modified Time 
				DataType.BOOLEAN, // sameMachine?
				DataType.BOOLEAN, // forcibly?
				DataType.INT // File size 
		};
	}

	@Override
	public int getNextDataLength() {
		switch (dataType[dataIndex]) {
			case INT :
				return 4;
			case SHORT :
				return 2;
			case LONG :
				return 8;
			case BOOLEAN :
				return 1;
			case UTF :
				return nextDataLength;
			case BYTEARRAY :
				return (256 * 1024 < remainingFileSize) ? 256 * 1024 : remainingFileSize;
		}

		throw new RuntimeException("invalid DataType");
	}

	/**
	 * Set Data from received data
	 * 
	 * @param data
	 */
	@Override
	public void parseData(byte[] data) {
		switch (dataType[dataIndex]) {
			case INT :
				nextDataLength = ((data[0] & 0xFF) << 24) + ((data[1] & 0xFF) << 16) + ((data[2] & 0xFF) << 8)
						+ (data[3] & 0xFF);
				remainingFileSize = nextDataLength;
				break;
			case SHORT :
				nextDataLength = ((data[0] & 0xFF) << 8) + (data[1] & 0xFF);
				break;
			case LONG :
				long tempLong = 0;
				for (int i = 0; i < 8; i++) {
					tempLong += (long) (data[i] & 0xFF) << ((7 - i) * 8);
				}
				dataList.add(tempLong);
				break;
			case BOOLEAN :
				if (data[0] == 1)
					dataList.add(true); 
				else
					dataList.add(false);
				break;
			case UTF :
				dataList.add(convertUTFtoString(data));
				break;
			case BYTEARRAY :
				remainingFileSize -= data.length;
				dataList.add(data);
				// remaining file size
				dataList.add(remainingFileSize);
				break;
			default :
				break;
		}

		dataIndex++;
	}

	@Override
	protected void execute() throws Exception {
		
		if (logger.isLoggable(JeusMessage_Server._208_LEVEL))
			logger.log(JeusMessage_Server._208_LEVEL, JeusMessage_Server._208, opcode);

		// Get Information of the deployment plan.
		destinationFileName = (String) dataList.get(DESTINATION_FILENAME_INDEX);
		String sourceFileName = (String) dataList.get(SOURCE_FILENAME_INDEX);
		lastModifiedTime = (Long) dataList.get(LAST_MODIFIED_TIME_INDEX);
		sameMachine = (Boolean) dataList.get(SAME_MACHINE_INDEX);
		forcibly = (Boolean) dataList.get(FORCIBLY_INDEX);;

		byte[] fileBuffer = new byte[0];

		if (logger.isLoggable(JeusMessage_Server._291_LEVEL))
			logger.log(JeusMessage_Server._291_LEVEL, JeusMessage_Server._291, destinationFileName);

		destinationFileName = ServerUtil.getDasDependentPath(destinationFileName);
		ftpFile = new File(destinationFileName);
		deploymentPlanName = ftpFile.getName();

		if (!ftpFile.exists()) {
			ftpFile.getParentFile().mkdirs();
		} 
		else {
			if (lastModifiedTime > 0 && lastModifiedTime == ftpFile.lastModified()) {
				if (logger.isLoggable(JeusMessage_Server._211_LEVEL))
					logger.log(JeusMessage_Server._211_LEVEL, JeusMessage_Server._211);
				remainingFileSize = 0;
				done.set(true);
				
				if(canInstallDeploymentPlan()) {
					installDeploymentPlan();
				}
				
				streamHandler.write(false);
				return;
			} 
			else {
				FileRotator.FileRotatorBuilder builder = new FileRotator.FileRotatorBuilder();
				FileRotator fileRotator = builder.fileName(destinationFileName).rotationType(FileRotator.FileRotationType.HOUR).build();
				fileRotator.generate(Calendar.getInstance());
			}
		}

		// Send overwrite information
		streamHandler.write(true);
		
		// Send permission information.
		boolean canInstall = canInstallDeploymentPlan();
		if(!canInstall) {
			remainingFileSize = 0;
			done.set(true);
			streamHandler.write(canInstall);
			
			return;
		}
		streamHandler.write(canInstall);

		// When DAS and managed server are in the same machine, copy the file directly.
		if (sameMachine) {
			remainingFileSize = 0;
			done.set(true);
			if(sourceFileName.equals(destinationFileName)) {
				if(logger.isLoggable(JeusMessage_Server._217_LEVEL)) {
					logger.log(JeusMessage_Server._217_LEVEL, JeusMessage_Server._217, destinationFileName);
				}
				installDeploymentPlan();
				streamHandler.write(true);
			}
			else {
				FileUtils.copyWithLastModified(sourceFileName, destinationFileName, true);
				if(logger.isLoggable(JeusMessage_Server._219_LEVEL)) {
					logger.log(JeusMessage_Server._219_LEVEL, JeusMessage_Server._219, sourceFileName, destinationFileName);
				}
				installDeploymentPlan();
				streamHandler.write(false);
			}
			
			return;
		}

		FileOutputStream fout = new FileOutputStream(ftpFile);
		destination = fout.getChannel();

		ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
		Object obj = null;
		
		try {
			fileLock = destination.lock();
			// Start to get data file.
			while (true) {

				try {
					obj = packetQueue.take();
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
					throw ex;
				}

				if (obj instanceof EmptyOperation) { // if file send
															// operation has
															// completed
					destination.force(true);
					fout.getFD().sync();

					break;
				} 
				else if (obj instanceof Exception) {
					return; // If an Exception occurs, it ends immediately.
				} 
				else {
					fileBuffer = (byte[]) obj;
					buffer.put(fileBuffer);

					buffer.flip();
					while (buffer.remaining() > 0) {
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

		ftpFile.setLastModified(lastModifiedTime);

		try {
			streamHandler.write(true);
		} 
		catch (IOException e) {
		}
		done.set(true);

		if (logger.isLoggable(JeusMessage_Server._220_LEVEL))
			logger.log(JeusMessage_Server._220_LEVEL, JeusMessage_Server._220, ftpFile.getAbsolutePath());
		
		installDeploymentPlan();
	}

	public void handleError(Exception e) {
		if (!done.compareAndSet(false, true)) {
			return;
		}

		try {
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
			uninstallDeploymentPlan();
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
		Operation nextOperation = new DownloadDeploymentPlanContinuedOperation(this.session, remainingFileSize, this);
		if (remainingFileSize == 0) {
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
		long lastModified = (Long) this.dataList.get(LAST_MODIFIED_TIME_INDEX);
		if (file.exists() && lastModified > 0 && file.lastModified() == lastModified)
			return super.nextOperation();

		return nextOperation;
	}

	public void offerPacket(Object packet) {
		packetQueue.offer(packet);
	}
	
	/* Check whether the new deployment plan can be installed in current state.
	 * 
	 * 	Installation of new deployment plan is available if
	 * 	no other deployment plan has the name of the new deployment plan, or
	 * 	there is one, the forcibly flag is true and
	 * 	   no application is applied by the deployment plan of the same name.
	 * 	It must be run on DAS only.
	 */
	private boolean canInstallDeploymentPlan() {
		/* If not DAS, return false immediately */
		if(!JeusEnvironment.currentServerContext().isAdminServer())
			return false;
		
		DeploymentPlanManagementService deploymentPlanManagementService = DeploymentPlanManagementService.getInstance();
		
		/* case 1. same deployment plan name is not installed. */
		if(!deploymentPlanManagementService.isDeploymentPlanInstalled(deploymentPlanName))
			return true;
		
		/* case 2. otherwise, deployment plan of same name will be replaced. 
		 * 	In this case, we check that no application is applied by
		 * 	the deployment plan of same name,
		 * 	and the forcibly flag is set to true.
		 */
		
		/* flag check */		
		if(!forcibly)
			return false;
		
		/* deployment plan check*/
		try {
			if(deploymentPlanManagementService.
					getApplicationsDeploymentPlanApplied(deploymentPlanName).isEmpty())
				return true;
			else {
				if(logger.isLoggable(JeusMessage_Server._904_LEVEL))
					logger.log(JeusMessage_Server._904_LEVEL, JeusMessage_Server._904, opcode);
				
				return false;
			}
		}
		catch (DeploymentPlanManagementException deploymentManagementException) {
			/* An exception here is treated as if no application is applied by the deployment plan. */
			return true;
		}
	}
	
	private void installDeploymentPlan() throws DeploymentPlanManagementException {
		/* If not DAS, return immediately */
		if(!JeusEnvironment.currentServerContext().isAdminServer())
			return;
		
		DeploymentPlanManagementService deploymentPlanManagementService = DeploymentPlanManagementService.getInstance();
		
		// Install deployment plan.
		deploymentPlanManagementService.installDeploymentPlan(destinationFileName, deploymentPlanName, forcibly);
	}
	
	private void uninstallDeploymentPlan() throws DeploymentPlanManagementException {
		/* If not DAS, return immediately */
		if(!JeusEnvironment.currentServerContext().isAdminServer())
			return;
		
		DeploymentPlanManagementService deploymentPlanManagementService = DeploymentPlanManagementService.getInstance();
		
		deploymentPlanManagementService.uninstallDeploymentPlan(deploymentPlanName);
	}
}
