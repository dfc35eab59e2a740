/*
 * Console command "testdsconfig" that asks the JDBC resource service MBean to test the
 * configuration of the data source named by its single argument, then prints whether it is valid.
 */
package jeus.util.console.command.connectionpool;

import java.io.IOException;
import java.io.PrintStream;

import jeus.jdbc.datasource.DBDataSourceException;
import jeus.server.service.JDBCResourceServiceMBean;
import jeus.util.console.Argument;
import jeus.util.console.command.JeusMBeanCommand;

public class JDBCTestConfigCommand extends JeusMBeanCommand {
	private Argument dataSourceID;

	public JDBCTestConfigCommand() {
		super("testdsconfig", "test configuration of JDBC DataSource and connnection");
		dataSourceID =
			new Argument("data_source_id", "data source ID, if not configured, same as data source export name");
		registerArgument(dataSourceID);
	}

	public void run(PrintStream out) throws Exception
	{
		// The outcome reaches the user only through the printed message; the boolean testDBConfig
		// returns is not used here.
		testDBConfig(out);
	}

	private boolean testDBConfig(PrintStream out) {
		JDBCResourceServiceMBean tMngr;
		try {
			tMngr = getJDBCResourceService();
			tMngr.testDBConfiguration(dataSourceID.getValue());
		} catch (DBDataSourceException e) {
			out.println("Configuration is NOT valid : " + e.getMessage());
			return false;
		} catch (IOException e) {
			out.println("Configuration test failed due to MBean problem : " + e.getMessage());
			return false;
		}

		out.println("Configuration is valid. You can use it.");
		return true;
	}
}
