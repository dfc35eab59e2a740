package jeus.util.console.command;

import java.io.PrintStream;
import java.rmi.RemoteException;

import javax.management.MBeanServerConnection;

import jeus.jdbc.console.ConnectionPoolControllerException;
import jeus.jdbc.info.CPInfo;
import jeus.management.j2ee.JDBCResourceMBean;
import jeus.util.console.ArgumentedOption;
import jeus.util.JeusImproperCommanderException;
import jeus.util.message.JeusMessage_JDBC;

/**
 * Console command "info" that prints a table of every connection pool of the JDBC resource MBean
 * in the connected container. With neither interval nor repeat set, it prints once. With both set,
 * it prints the given number of times, waiting the interval between prints. Setting only one of
 * the two is rejected with JeusImproperCommanderException.
 */
public class JDBCInfoCommand extends JeusMBeanCommand {
	// Container Name
	private String containerName;

	// Options
	private ArgumentedOption intervalOption;
	private ArgumentedOption repeatOption;

	//
	// Constructors
	//

	public JDBCInfoCommand(MBeanServerConnection utility, String containerConnected) {
		super("info", "show JDBC DataSource information", utility);

		this.containerName = containerConnected;
		this.intervalOption = new ArgumentedOption("i", "interval");
		registerArgument(this.intervalOption);
		this.repeatOption = new ArgumentedOption("k", "repeat_number");
		registerArgument(this.repeatOption);

	}

	//==========================================
	//
	//    Overridden Methods of JeusMBeanCommand
	//
	//==========================================

	@Override
	public void run(PrintStream out) throws Exception {
		JDBCResourceMBean resourceMBean;
		if (!(this.intervalOption.isSet()) && !(this.repeatOption.isSet())) {
			resourceMBean = getJDBCResource(this.containerName);
			printCPInfo(resourceMBean, out);
		} else {
			if ((this.intervalOption.isSet()) && (this.repeatOption.isSet())) {
				int interval = Integer.parseInt(this.intervalOption.getValue());
				int count = Integer.parseInt(this.repeatOption.getValue());
				for (int i = 0; i < count; i++) {
					// The MBean is looked up again on every round, so each printed table reflects
					// a fresh lookup. The same table header is repeated each time.
					resourceMBean = getJDBCResource(this.containerName);
					printCPInfo(resourceMBean, out);
					// No wait follows the last round. For example, a count of 2 with an interval
					// of 5 prints, waits 5, and prints again; a count of 0 or less prints nothing.
					if (i < count - 1) {
						waitForSeconds(interval);
					}
				}
			} else {
				throw new JeusImproperCommanderException(JeusMessage_JDBC._85);
			}
		}
	}

	//------------------------------------------------
	//
	//    Private Implementation Methods
	//
	//------------------------------------------------

	private void printCPInfo(JDBCResourceMBean resourceMBean, PrintStream out) throws ConnectionPoolControllerException {
		CPInfo[] cp;
		try {
			cp = resourceMBean.getCPInfo();
		}
		catch (RemoteException e) {
			// A remote failure while reading the pool list is wrapped in
			// ConnectionPoolControllerException, and nothing is printed for that round.
			throw new ConnectionPoolControllerException(JeusMessage_JDBC._78, e);
		}

		out.println("==========================================================================");
		out.println("id     name       min  max  current  idle  disposable  waiting   working");
		out.println("==========================================================================");

		// Rows are numbered from 1 in the first column. The pool's toString value serves as the
		// name, and the counts are padded by printFixSize to the widths of the header.
		for (int i = 0; i < cp.length; i++) {
			String cpName = printFixSize(cp[i].toString(), 15);
			out.println(printFixSize((i + 1) + "", 3)
					+ cpName
					+ printFixSize(cp[i].getMin() + "", 5)
					+ printFixSize(cp[i].getMax() + "", 5)
					+ printFixSize(cp[i].getSize() + "", 7)
					+ printFixSize(cp[i].getIdle() + "", 7)
					+ printFixSize(cp[i].getDisposableCount() + "", 8)
					+ printFixSize(cp[i].isWaiting() + "", 10)
					+ cp[i].isWorking());
		}

		out.println("==========================================================================");
	}
}
