/*
 * Command-line entry point for the connection pool controller, adding its welcome text, help
 * output and one option mapping on top of the generic commander.
 */
package jeus.jdbc.connectionpool;

import com.martiansoftware.jsap.JSAPException;
import com.martiansoftware.jsap.JSAPResult;

import jeus.server.manager.NewJeusCommander;
import jeus.util.message.JeusMessage_JDBC;

public class NewConnectionPoolController extends NewJeusCommander {
	
	public NewConnectionPoolController() throws JSAPException { }
	
	protected void overrideResult(JSAPResult result) throws Exception {
		// Copies a user-given somename option into the datasource option, so later handling only
		// needs to read datasource.
		if(result.userSpecified("somename")) {
			result.set("datasource", result.getString("somename"));  
		}
	}

	protected String getWelcomeMessage() {
		return getMessage(JeusMessage_JDBC._69);
	}
	
	protected void printCommandHelp() {
		logger.log(JeusMessage_JDBC._66_LEVEL, JeusMessage_JDBC._66);
	}
	
	protected void printHelp() {
		logger.directLog("=============================================================");
		logger.log(JeusMessage_JDBC._84_LEVEL, JeusMessage_JDBC._84);
		logger.directLog("=============================================================");		
	}


	/**
	 * Builds a controller and hands the raw arguments to the inherited mainMethod.
	 */
	public static void main(String[] args) throws JSAPException {
		NewConnectionPoolController controller = new NewConnectionPoolController();
		controller.mainMethod(args);
	}
	
}
