package jeus.jms.client.message;

/**
 * Destination names that carry a command instead of a plain name, in the form
 * "!command=argument", for example "!create=broker:orders".
 */
public class SessionCommand {

	/**
	 * Gives the argument of the named command, trimmed: "!create = orders" with "create" gives
	 * "orders". The command is matched ignoring case; any other text is rejected.
	 */
	public static String getDestinationName(String text, String command) {
		int index = text.indexOf('=');
		if (!text.startsWith("!") || index < 0
				|| !text.substring(1, index).trim().equalsIgnoreCase(command))
			throw new IllegalArgumentException("invalid command " + text);
		return text.substring(index + 1).trim();
	}
}
