/*
 * Exports the file-transfer endpoint, plus the boot-time endpoint on the admin server, when
 * started, and unexports them when stopped. Whether a server is the admin server is read once when
 * the class loads and used by both start and stop. Any failure during start is wrapped in a
 * JeusServerException.
 */
package jeus.server.service;

import jeus.security.base.SecurityCommonService;
import jeus.server.JeusEnvironment;
import jeus.server.JeusServerException;
import jeus.server.filetransfer.BootTimeFileTransfer;
import jeus.server.filetransfer.FileTransfer;
import jeus.util.message.JeusMessage_Server;

/**
 * Controls a FileTransfer Service.
 */
public class FileTransferService  implements JeusLifeCycleService {
	private static final FileTransferService instance;
	private static final String ServiceName = "FileTransferService";

	private boolean startOnBoot;
	private FileTransfer controller;
	private BootTimeFileTransfer btftp = null;
    /**
     * Read once at class initialization from the current server context, so it cannot change
     * afterwards.
     */
    private static final boolean  isAdminServer = JeusEnvironment.currentServerContext().isAdminServer();
    
	static {
		instance = new FileTransferService();
	}
	
	public FileTransferService() {
		startOnBoot = true;
	}
	
	@Override
	public String getServiceName() {
		return ServiceName;
	}

	public static FileTransferService getInstance() {
		return instance;
	}
	
	/**
	 * get instance of the FileTransfer.
	 * 
	 */
	@Override
	public void startService() throws JeusServerException {
		// The code-subject check runs before anything is exported.
		SecurityCommonService.checkCodeSubject();
		try{
			controller = new FileTransfer();
			controller.export();
			
			if(isAdminServer){	// DAS멤버에서만 Boottime FTP서버를 엑스포트한다.
				btftp = new BootTimeFileTransfer();
				btftp.export();
			}
		}catch( Throwable  t ){
			// Any Throwable, including an Error, is rethrown as a JeusServerException with message
			// _178.
			throw new JeusServerException(JeusMessage_Server._178, t);
		}
	}

	@Override
	public void stopService() throws JeusServerException {
		// Must follow a successful startService, because controller and, on the admin server,
		// btftp are assigned only there.
		controller.unexport();
		if(isAdminServer){
			btftp.unexport();
		}
	}
	
	/**
	 * is this service auto started
	 */
	@Override
	public boolean isStartOnBoot() {
		return startOnBoot;
	}
	
	/**
	 * set the value of boolean indicating whether this service starts or not.
	 */
	@Override
	public void setStartOnBoot(boolean start) {
		this.startOnBoot = start;
	}
}
