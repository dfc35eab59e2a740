package jeus.util.console;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import jeus.util.JeusImproperCommanderException;
import jeus.util.logging.JeusLogger;

/**
 * A console command: a name with aliases, its arguments and examples, and run. The console parses
 * the rest of the command line with consume before it calls run. Commands share the console
 * properties (such as "container.name"); a group registered as a listener of a key is told when
 * the key changes.
 */
public abstract class Command {
	protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.console");

	/**
	 * The time stamp format of repeated command output.
	 */
	protected static final SimpleDateFormat logformat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

	private static final Hashtable<String, String> properties = new Hashtable<String, String>();

	private static final Hashtable<String, List<Group>> groupListeners = new Hashtable<String, List<Group>>();

	/**
	 * The node of the console connection when the command was made.
	 */
	protected String nodeName = Group.nodeName;

	private final String name;

	private final String simpleHelp;

	private final List<String> aliasNames = new ArrayList<String>();

	private final ArgumentHandler handler = new ArgumentHandler();

	private final List<Example> examples = new ArrayList<Example>();

	public Command(String name, String simpleHelp) {
		this.name = name;
		this.simpleHelp = simpleHelp;
	}

	public abstract void run(PrintStream out) throws Throwable;

	public String getName() {
		return name;
	}

	public String getSimpleHelp() {
		return simpleHelp;
	}

	public void addAliasName(String aliasName) {
		aliasNames.add(aliasName);
	}

	public List<String> getAliasNames() {
		return aliasNames;
	}

	public boolean isNamed(String commandName) {
		if (name.equalsIgnoreCase(commandName) || aliasNames.contains(commandName))
			return true;
		for (String aliasName : aliasNames) {
			if (aliasName != null && aliasName.equalsIgnoreCase(commandName))
				return true;
		}
		return false;
	}

	public void registerArgument(Argument argument) {
		handler.registerArgument(argument);
	}

	public void registerExample(Example example) {
		examples.add(example);
	}

	public List<Example> getExamples() {
		return examples;
	}

	public ArgumentHandler getArgumentHandler() {
		return handler;
	}

	/**
	 * Parses the arguments that follow the command name.
	 */
	public void consume(String[] args) throws JeusImproperCommanderException {
		handler.consume(args);
	}

	//
	// console properties
	//

	public static String getProperty(String key) {
		return properties.get(key);
	}

	/**
	 * Sets (or with null removes) a property and notifies the groups listening to the key.
	 */
	public static void setProperty(String key, String value) {
		if (value == null)
			properties.remove(key);
		else
			properties.put(key, value);
		List<Group> groups = groupListeners.get(key);
		if (groups != null) {
			for (Group group : new ArrayList<Group>(groups))
				group.notifyToChangeProperty(key);
		}
	}

	/**
	 * The property split into its items, or null if it is not set.
	 */
	public static String[] getListProperty(String key) {
		return getListValue(getProperty(key));
	}

	/**
	 * Splits a list value at ',' and ';', e.g. "c1,c2" or "c1;c2;". Null for null.
	 */
	public static String[] getListValue(String value) {
		if (value == null)
			return null;
		StringTokenizer st = new StringTokenizer(value, ",;");
		List<String> list = new ArrayList<String>();
		while (st.hasMoreTokens()) {
			String item = st.nextToken().trim();
			if (item.length() > 0)
				list.add(item);
		}
		return list.toArray(new String[list.size()]);
	}

	public static void setGroupListener(String key, Group group) {
		List<Group> groups = groupListeners.get(key);
		if (groups == null) {
			groups = new ArrayList<Group>();
			groupListeners.put(key, groups);
		}
		if (!groups.contains(group))
			groups.add(group);
	}

	//
	// helpers of the commands
	//

	/**
	 * The names that match the pattern as a whole. Without isRegEx the pattern is a wildcard
	 * pattern where '*' is any text and '?' one character.
	 */
	protected static String[] getMatchedString(String pattern, String[] names, boolean isRegEx) {
		if (!isRegEx) {
			pattern = pattern.replaceAll("\\.", "\\\\.");
			pattern = pattern.replaceAll("\\*", ".*");
			pattern = pattern.replace('?', '.');
		}
		Pattern compiled = Pattern.compile(pattern);
		List<String> matched = new ArrayList<String>();
		for (int i = 0; i < names.length; i++) {
			if (compiled.matcher(names[i]).matches())
				matched.add(names[i]);
		}
		return matched.toArray(new String[matched.size()]);
	}

	/**
	 * The text padded with spaces to the size, or cut to it.
	 */
	protected static String printFixSize(String text, int size) {
		if (text == null)
			text = "null";
		if (text.length() >= size)
			return text.substring(0, size);
		return text + ArgumentHandler.getSpaceString(size - text.length());
	}

	protected static void printStringList(String prefix, Vector list, PrintStream out) {
		for (int i = 0; list != null && i < list.size(); i++)
			out.println(prefix + list.get(i));
	}

	protected static void writeString(String[] strings, PrintStream out) {
		for (int i = 0; strings != null && i < strings.length; i++)
			out.println(strings[i]);
	}

	protected static void writeString(String title, String[] strings, PrintStream out) {
		out.println(title);
		for (int i = 0; strings != null && i < strings.length; i++)
			out.println("\t" + strings[i]);
	}

	protected static void waitForSeconds(int seconds) throws InterruptedException {
		Thread.sleep(seconds * 1000L);
	}
}
