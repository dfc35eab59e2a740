package jeus.util.console;

/**
 * The legacy console base with the login step split out: processLogin logs in with the leading
 * "-Uuser -Ppassword" or "-ffile" arguments, or asks for the login name and password, and returns
 * the arguments that follow the login ones.
 */
public abstract class AbstractConsoleUtil extends jeus.util.ConsoleUtil {
	protected String[] processLogin(String[] commands) {
		String[] logins = checkLoginCmd(commands);
		if (logins == null) {
			logins = getUserPassword(logger, input);
		} else if (commands[0].startsWith("-f")) {
			commands = removeElements(commands);
		} else {
			commands = removeElements(commands, new int[] { 0, 1 });
		}
		checkSecurity(logins[0], logins[1]);
		return commands;
	}
}
