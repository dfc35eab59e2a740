package jeus.util.console.command;

import java.io.PrintStream;

import javax.management.MBeanServerConnection;

import jeus.management.j2ee.JDBCResourceMBean;
import jeus.util.console.Argument;

/**
 * Console command "enable", which enables the connection pool of the named data source in the
 * connected container.
 */
public class JDBCEnableCommand extends JeusMBeanCommand {
	// Container Name
	private String containerName;

	// Options
	private Argument exportNameArg;

	//
	// Constructors
	//

	public JDBCEnableCommand(MBeanServerConnection utility, String containerConnected) {
		super("enable", "enable JDBC DataSource", utility);

		this.containerName = containerConnected;
		this.exportNameArg = new Argument("export_name", "export name of DataSource");
		registerArgument(this.exportNameArg);
	}

	//==========================================
	//
	//    Overridden Methods of JeusMBeanCommand
	//
	//==========================================

	@Override
	public void run(PrintStream out) throws Exception {
		JDBCResourceMBean resourceMBean = getJDBCResource(this.containerName);

		// Failures are caught and their stack trace goes to standard error, not to out; the
		// exception is then rethrown so a failed enable reaches the caller.
		try {
			resourceMBean.enableCP(this.exportNameArg.getValue());
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
}
