package jeus.server.filetransfer;

/**
 * The file transfer service of the domain administration server that the managed servers use
 * while they boot, to bring their configuration files up to date (ConfigurationSynchronizer). It
 * is the file transfer under an id of its own.
 */
public class BootTimeFileTransfer extends FileTransfer {
	public static final String BOOT_TIME_FILE_TRANSFER_ID = "BootTimeFileTransfer";

	@Override
	public String getId() {
		return BOOT_TIME_FILE_TRANSFER_ID;
	}
}
