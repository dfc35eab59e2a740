/*
 * Copies a local file to the JEUS manager node through the node controller connection from
 * NodeControllerCommand. The destination must start with jeus:/, ear:/ or servlet:/, which is
 * checked before any connection is opened. Then stub.ftp is called, its boolean reply picks the
 * message, and the connection is closed in finally.
 */
package jeus.util.console.command;

import java.io.PrintStream;

import jeus.server.JeusServerException;
import jeus.util.console.Argument;
import jeus.util.console.Example;
import jeus.util.message.JeusMessage_Manager;

/**
 * ftp command
 * 
 */
public class FtpCommand extends NodeControllerCommand {
	private Argument source;
	private Argument destination;

	public FtpCommand(String nodeName, String realNodeName) {
		super("ftp", "ftp transfer to the JEUS Manager", nodeName, realNodeName);
		this.source = new Argument("source", "the file path to transfer");
		registerArgument(this.source);
		this.destination = new Argument("ftpRoot:/destination",
				"the url to save the file$CHANGE_LINE$ftpRoot : jeus ( = $JeusHome) , ear ( = $webhome), servlet ( = $ServletHome)");
		registerArgument(this.destination);
		registerExample(new Example("ftp d:\\dir1\\a.dat jeus:/temp/b.dat", "ftp d:\\dir1\\a.dat of the local node to $JeusHome/temp/b.dat in martin node"));
	}

	public void run(PrintStream out) throws Exception {
		String destinationValue = this.destination.getValue();
		// Checking first means a bad destination fails before a connection is opened, with nothing
		// to close.
		checkFtpRoot(destinationValue);
		if (!openConnection(out)) {
			return;
		}

		try {
			String sourceValue = this.source.getValue();
			boolean ret = this.stub.ftp(sourceValue, destinationValue, false);
			if (ret) {
				out.println(sourceValue + " -> " + destinationValue + " ftp successful");
			}
			else {
				out.println(sourceValue + " -> " + destinationValue + " ftp failed");
			}
		}
		finally {
			closeConnection();
		}
	}

	/**
	 * For example "jeus:/temp/b.dat" passes, while "/temp/b.dat" or "jeus:temp" throws
	 * JeusServerException with message MGR_40.
	 */
	public static void checkFtpRoot(String cmds) throws JeusServerException {
        if (!cmds.startsWith("jeus:/") && !cmds.startsWith("ear:/") && !cmds.startsWith("servlet:/")) {
            throw new JeusServerException(JeusMessage_Manager.MGR_40);
        }
    }
}
