/*
 * Copies a file from the JEUS Manager node to a local path through the node controller stub. The
 * source path's ftp root is checked before any connection is made. The connection is then opened,
 * used for one rftp call, and closed in a finally block whether the transfer succeeds or throws.
 */
package jeus.util.console.command;

import java.io.PrintStream;

import jeus.util.console.Argument;
import jeus.util.console.Example;

public class RftpCommand extends NodeControllerCommand {
	/**
	 * The part before the colon selects the ftp root, which the help text maps to directories such
	 * as the JEUS home.
	 */
	private Argument source = new Argument("ftpRoot:/source",
			"the url to get the file$CHANGE_LINE$ftpRoot : jeus ( = $JeusHome) , ear ( = $webhome), servlet ( = $ServletHome)");

	private Argument destination;

	// constructor
	public RftpCommand(String nodeName, String realNodeName) {
		super("rftp", "ftp transfer from the JEUS Manager", nodeName, realNodeName);

		registerArgument(source);

		destination = new Argument("destination", "the local file path to save");
		registerArgument(destination);

		registerExample(new Example("rftp jeus:/temp/b.dat d:\\dir1\\a.dat", "ftp $JeusHome/temp/b.dat of the JEUS Manager node to d:\\dir1\\a.dat in the local node"));
	}

	@Override
	public void run(PrintStream out) throws Exception {
		String sourcePath = source.getValue();
		// Validates the ftp root before connecting, so an invalid source never opens a connection.
		FtpCommand.checkFtpRoot(sourcePath);

		// openConnection has already printed the failure, so run simply returns.
		if (!openConnection(out)) {
			return;
		}

		String destinationPath = destination.getValue();
		try {
			stub.rftp(sourcePath, destinationPath);
			out.println(sourcePath + " -> " + destinationPath + " ftp performed");
		} finally {
			closeConnection();
		}
	}
}
