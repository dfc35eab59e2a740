/*
 * Turns the appcompiler command line into plain fields that the compiler reads through getters.
 * The constructor builds each option, registers it with the inherited argument handler and stores
 * a usage example under the same name constant. checkArguments runs the inherited consume on the
 * arguments, rejects conflicting combinations, and only then copies each set option into its
 * field. Callers should read the getters only after checkArguments returns true, since until then
 * every field keeps its default. The interactive-console hooks return null or 0, and main hands
 * the arguments to the inherited mainMethod.
 */
package jeus.util.console;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.naming.NoInitialContextException;

import jeus.management.JMXManagerException;
import jeus.util.JeusImproperCommanderException;
import jeus.util.JeusRuntimeException;

/**
 * This class defines application compiler commander.
 *
 */
public class AppcompilerConsole extends AbstractConsole {
	/**
	 * Option objects are kept as fields because checkArguments and printHelp query them again
	 * after parsing.
	 */
	private Option verboseOption; // verbose
	private Option keepOption; // keep
	private Option jspmapOption; // JSP mapping file
	private Option batchOption; // batch
	private Option donotaddOption; // donotadd
	private Option delOldGenOption; // deloldgen
	private Option exitOnErrorOption; // q
	
	private ArgumentedOption dirNameArgumentedOption; // dir 
	private ArgumentedOption clientviewfilenameArgumentedOption; //client
	private ArgumentedOption ejbJarXmlArgumentedOption; //ejb-jar
	private ArgumentedOption jeusEjbDdXmlArgumentedOption; //jeus-ejb-dd
	private ArgumentedOption systemPropertyAndValueArgumentedOption; //D
	private ArgumentedOption systemPropertyFileArgumentedOption;    //properties
	
	private Argument appNameOptionalArgument; // app_name
		
	private Option webOnlyOption;
	private Option ejbOnlyOption;
	
	/**
	 * Parsed results start false or null and checkArguments only ever sets them, never clears
	 * them, so an option left out keeps its default.
	 */
	private boolean verbose = false;
	private boolean keep = false;
	private boolean jspmap = false;	
	private boolean batch = false;
	private boolean donotadd = false;
	private boolean exitOnError = false;
	private boolean dirTargeted = false;
	
	private String dirName = null;
	private String clientViewFileName = null;
	
	private String ejbJarXml = null;
	private String jeusEjbDdXml = null;
	private String systemPropertyAndValue = null;
	private String systemPropertyFile = null;
	private String appName = null;
	
	private boolean delOldGen = false;	
	private boolean ejbOnly = false;
	private boolean webOnly = false;
	
	/**
	 * These constants are the option names passed to the constructors, the keys of exampleMap and
	 * the values printHelp compares against, so renaming one must keep all three uses in step.
	 */
	private final String VERBOSE = "verbose"; // verbose
	private final String KEEP = "keep"; // keep
	private final String JSP_MAP = "jspmap"; // jspmap
	private final String BATCH = "batch"; // batch
	private final String EXIT_ON_ERROR = "q"; // q
	private final String DIR = "dir"; // dir
	private final String CLIENT = "client"; // client
	private final String DO_NOT_ADD = "donotadd"; // donotadd
	private final String DEL_OLD_GEN = "deloldgen"; // deloldgen
	private final String EJB_JAR = "ejb-jar"; // ejb-jar
	private final String JEUS_EJB_DD = "jeus-ejb-dd"; // jeus-ejb-dd
	private final String SYSTEM_PROPERTY = "D"; // D
	private final String PROPERTIES = "properties"; // properties
	private final String APP_NAME = "app_name";
	private final String EJB_ONLY = "ejb-only";
	private final String WEB_ONLY = "web-only";
	
	/**
	 * Usage examples keyed by option name; printOptionHelp looks one up by arg.getName(), and a
	 * missing key would print the text "null" after the tab.
	 */
	private Map<String, String> exampleMap = new HashMap<String, String>();
	/**
	 * This constructs {@link AppcompilerConsole} which has specified parameters
	 *
	 * @param consoleName Console name
	 * @param simpleHelp Simple help
	 */
	public AppcompilerConsole(String consoleName, String simpleHelp)
	{
		super(consoleName, simpleHelp, false, true);
		
		// The -help text for every option comes from the description strings given here, which
		// printOptionHelp wraps to 80 columns.
		verboseOption = new Option(VERBOSE, "set verbose mode (loglevel: FINEST)");
		keepOption = new Option(KEEP, "keep the generated impl, skel and stub sources to the application file(directory)");
		jspmapOption = new Option(JSP_MAP, "generate servlet-mapping table (jeus_jspmap.xml)");
		batchOption = new Option(BATCH, "compile applications in batch mode. Without this option, compile applications in each mode");
		exitOnErrorOption = new Option(EXIT_ON_ERROR, "stop compilation on compile error");
		dirNameArgumentedOption = new ArgumentedOption(DIR, "directory_name(path)", "set the target to all applications in specified directory");
		clientviewfilenameArgumentedOption = 
			new ArgumentedOption(CLIENT, "clientview_filename", "specify the clientview file name. "+
															"\"clientview_filename\" file which is " +
															"an EJB archived file format (JAR) and contains interfaces and stub files " +
															"will be generated. This option is only used for EJB application or EAR application " +
															"which has EJB module(application). " +
															"\"clientview_filename\" SHOULD NOT be the same name of application file or directory. " +
															"We support only the normal file name for \"clientview_filename\" and " +
															"the clientview file will be generated in the same directory " +
															"which the target application exists. ",
															null, true, false);
		donotaddOption = new Option(DO_NOT_ADD, 
									"DO NOT add the generated impl, skel, and stub files to the " +
									"application file(directory). ONLY IF the client option is avaliable, this option can be used.");
		delOldGenOption = new Option(DEL_OLD_GEN, "Remove old version application's impl, skel and stub files.");
		
		ejbJarXmlArgumentedOption = new ArgumentedOption(EJB_JAR, "ejb-jar.xml_path", "specify ejb-jar.xml path which the EJB application will use", null, true, false);
		jeusEjbDdXmlArgumentedOption = new ArgumentedOption(JEUS_EJB_DD, "jeus-ejb-dd.xml_path", "specify jeus-ejb-dd.xml path which the EJB application will use", null, true, false);
		systemPropertyAndValueArgumentedOption = new ArgumentedOption(SYSTEM_PROPERTY, "property=value", "set system property. This option can be used more than once.", null, true, true);
		systemPropertyFileArgumentedOption = new ArgumentedOption(PROPERTIES, "filename", "set system properties from the specified system property file.", null, true, false);
		
		appNameOptionalArgument = new OptionalArgument(APP_NAME, "specify the application (EAR, EJB, WAR) file or directory name to make " +
																 "EJB interface impl, skel and stub classes, jsp servlets and webservice endpoint for application. " +
																 "The generated files will be added to the specified application file or directory.");
		
		ejbOnlyOption = new Option(EJB_ONLY, "compile ejb modules only in EAR");
		webOnlyOption = new Option(WEB_ONLY, "compile web modules only in EAR");
		
		// Each option built above is registered once here; an option left out of this list would
		// be unknown to consume even though its field exists.
		registerArgument(verboseOption);
		registerArgument(keepOption);
		registerArgument(jspmapOption);
		registerArgument(batchOption);
		registerArgument(exitOnErrorOption);
		registerArgument(dirNameArgumentedOption);
		registerArgument(clientviewfilenameArgumentedOption);
		registerArgument(donotaddOption);
		registerArgument(delOldGenOption);
		registerArgument(ejbOnlyOption);
		registerArgument(webOnlyOption);
		registerArgument(ejbJarXmlArgumentedOption);
		registerArgument(jeusEjbDdXmlArgumentedOption);
		registerArgument(systemPropertyAndValueArgumentedOption);
		registerArgument(systemPropertyFileArgumentedOption);
		registerArgument(appNameOptionalArgument);
		
		// There is one example per registered name, sixteen in all, so every name printHelp
		// accepts finds an entry.
		exampleMap.put(VERBOSE, "appcompiler -verbose app.ear");
		exampleMap.put(KEEP, "appcompiler -keep app");
		exampleMap.put(JSP_MAP, "appcompiler -jspmap app.war");
		exampleMap.put(BATCH, "appcompiler -batch app.ear");
		exampleMap.put(EXIT_ON_ERROR, "appcompiler -q app.jar");
		exampleMap.put(DIR, "appcompiler -verbose -dir /jeus6/webhome/app_home");
		exampleMap.put(CLIENT, "appcompiler -client client.jar app.jar");
		exampleMap.put(DO_NOT_ADD, "appcompiler -donotadd app.jar");
		exampleMap.put(DEL_OLD_GEN, "appcompiler -deloldgen app.jar");
		exampleMap.put(EJB_JAR, "appcompiler app.jar -ejb-jar /jeus6/temp/ejb-jar.xml");
		exampleMap.put(JEUS_EJB_DD, "appcompiler app.jar -jeus-ejb-dd /jeus6/temp/jeus-ejb-dd.xml");
		exampleMap.put(SYSTEM_PROPERTY, "appcompiler app.jar -Djeus.jvm.version=hotspot");
		exampleMap.put(PROPERTIES, "appcompiler app.jar -properties /jeus6/config/compile.properties");
		exampleMap.put(APP_NAME, "appcompiler -keep /jeus6/webhome/app_home/app.jar");
		exampleMap.put(EJB_ONLY, "appcompiler -ejb-only app");
		exampleMap.put(WEB_ONLY, "appcompiler -web-only app");
		
	}

	/**
	 * This method check arguments and set variable.
	 *
	 * @param args this arguments.
	 * @exception JeusImproperCommanderException occurs if arguments is not matched.
	 */
	public boolean checkArguments(String args[]) throws JeusImproperCommanderException {
		// A JeusImproperCommanderException from consume is rethrown unchanged; any other Throwable
		// is wrapped in the unchecked JeusRuntimeException so the method declares only the one
		// checked exception.
		try{
			consume(args);
		}catch (JeusImproperCommanderException ice){
			throw ice;
		}catch (Throwable t){
			throw new JeusRuntimeException(t);
		}
		
		// Help returns false before any field is filled, so the getters still hold their defaults
		// when help was printed.
		if (getHelpOption().isSet()){
			printHelp();
			return false;
		}

		if(ejbOnlyOption.isSet())
			ejbOnly = true;
		if(webOnlyOption.isSet())
			webOnly = true;
		
		// The mutual-exclusion check runs after ejbOnly and webOnly are set, so a rejected call
		// leaves both flags true.
		if(webOnly && ejbOnly)
		{
			throw new JeusImproperCommanderException("Please choose only one option, [-ejb-only] or [-web-only].");
		}
		
		// -dir compiles everything under a directory, so it is refused together with -client,
		// -donotadd or an application name; for example "-dir /apps app.jar" throws the
		// application-name message. These checks run before any value is copied, so a thrown
		// exception leaves dirName and the other strings null.
		if(dirNameArgumentedOption.isSet())
		{
			if(clientviewfilenameArgumentedOption.isSet())
			{
				throw new JeusImproperCommanderException("client and dir option cannot be used together");				
			}				
			if(donotaddOption.isSet())
			{
				throw new JeusImproperCommanderException("donotadd and dir option cannot be used together");				
			}
			if(appNameOptionalArgument.isSet())
			{
				throw new JeusImproperCommanderException("aplication name and dir option cannot be used together");
			}
			// dirTargeted becomes true only after all three conflict checks pass.
			dirTargeted = true;
		}	

		if(verboseOption.isSet())
		{
			verbose = true;
		}
		if(keepOption.isSet())
		{
			keep = true;
		}
		if(jspmapOption.isSet())
		{
			jspmap = true;
		}
		if(batchOption.isSet())
		{
			batch = true;
		}
		if(exitOnErrorOption.isSet())
		{
			exitOnError = true;
		}
		// The directory is read again here, separately from the validation block above, so that
		// all value copying happens in one pass.
		if(dirNameArgumentedOption.isSet())
		{
			dirName = dirNameArgumentedOption.getValue();
		}
		if(clientviewfilenameArgumentedOption.isSet())
		{
			clientViewFileName = clientviewfilenameArgumentedOption.getValue();
		}
		if(donotaddOption.isSet())
		{
			donotadd = true;
		}
		if(delOldGenOption.isSet())
		{
			delOldGen = true;
		}
		if(ejbJarXmlArgumentedOption.isSet())
		{
			ejbJarXml = ejbJarXmlArgumentedOption.getValue();
		}		
		if(jeusEjbDdXmlArgumentedOption.isSet())
		{
			jeusEjbDdXml = jeusEjbDdXmlArgumentedOption.getValue();
		}
		// Only the single value returned by getValue is kept here, and nothing is applied to the
		// JVM's system properties in this class.
		if(systemPropertyAndValueArgumentedOption.isSet())
		{
			systemPropertyAndValue = systemPropertyAndValueArgumentedOption.getValue();
		}		
		if(systemPropertyFileArgumentedOption.isSet())
		{
			systemPropertyFile = systemPropertyFileArgumentedOption.getValue();
		}
		if(appNameOptionalArgument.isSet())
		{
			appName = appNameOptionalArgument.getValue();
		}
		
		// True tells the caller that validation passed and every getter now reflects the parsed
		// arguments.
		return true;
	}
	
	private void printHelp()
	{
		// A null help value means help was asked for with no option name, so the whole console
		// help is printed; otherwise the value must equal one of the name constants exactly, e.g.
		// "keep" prints only the keep option.
		String helpValue = getHelpOption().getValue();
		if(helpValue == null){
			printHelpAll();
		}else if(helpValue.equals(VERBOSE)){
			printOptionHelp(verboseOption);
		}else if(helpValue.equals(KEEP)){
			printOptionHelp(keepOption);
		}else if(helpValue.equals(JSP_MAP)){
			printOptionHelp(jspmapOption);
		}else if(helpValue.equals(BATCH)){
			printOptionHelp(batchOption);
		}else if(helpValue.equals(EXIT_ON_ERROR)){
			printOptionHelp(exitOnErrorOption);
		}else if(helpValue.equals(DIR)){
			printOptionHelp(dirNameArgumentedOption);
		}else if(helpValue.equals(CLIENT)){
			printOptionHelp(clientviewfilenameArgumentedOption);
		}else if(helpValue.equals(DO_NOT_ADD)){
			printOptionHelp(donotaddOption);
		}else if(helpValue.equals(DEL_OLD_GEN)){
			printOptionHelp(delOldGenOption);
		}else if(helpValue.equals(EJB_JAR)){
			printOptionHelp(ejbJarXmlArgumentedOption);
		}else if(helpValue.equals(JEUS_EJB_DD)){
			printOptionHelp(jeusEjbDdXmlArgumentedOption);
		}else if(helpValue.equals(SYSTEM_PROPERTY)){
			printOptionHelp(systemPropertyAndValueArgumentedOption);
		}else if(helpValue.equals(PROPERTIES)){
			printOptionHelp(systemPropertyFileArgumentedOption);
		}else if(helpValue.equals(APP_NAME)){
			printOptionHelp(appNameOptionalArgument);
		}else if(helpValue.equals(EJB_ONLY)){
			printOptionHelp(ejbOnlyOption);
		}else if(helpValue.equals(WEB_ONLY)){
			printOptionHelp(webOnlyOption);
		}else {
			out.println(helpValue + " option help is not supported");
		}
	}
	
	/**
	 * Prints the option name followed by its description wrapped to the line size, then an example.
	 */
	private void printOptionHelp(Argument arg) {
		// The option name starts after one space and is padded in 4-space blocks so that
		// descriptions start at column 12 (3 blocks of 4). For " verbose" (8 chars) tabIndent is
		// 2, so one block is added and the indent is 12.
		int tabSize = 4;
		int tabNum = 3;
		int lineSize = 80;
		StringBuffer buf = new StringBuffer(" " + arg.getName());
		
		String optionName = buf.toString();
		int tabIndent = optionName.length() / tabSize;
		for(int j = 0 ; j < tabNum - tabIndent ; j++)
			buf.append(ArgumentHandler.getSpaceString(tabSize));
		
		// When the name already fills 12 or more columns the loop adds nothing, so one extra block
		// keeps it apart from the text; " jeus-ejb-dd" (12 chars) gets tabIndent 3 and ends up
		// with an indent of 16.
		if ( (tabNum - tabIndent) < 1 )
			buf.append(ArgumentHandler.getSpaceString(tabSize));
		
		String indentString = buf.toString();
		int indentSize = indentString.length();
		// Positions are counted one past the indent, and a word wraps when it plus its trailing
		// space would pass column 80. With an indent of 12, start is 13, and a 10-letter word
		// moves the position to 24.
		int startPosition = indentSize + 1;
		int currentPosition = startPosition;
		
		String description = arg.getComment();
		
		// StringTokenizer skips runs of spaces, so doubled spaces in a description collapse to
		// one; an empty description yields no tokens and prints only the padded name.
		StringTokenizer st = new StringTokenizer(description, " ");
		int count = st.countTokens();
		
		for(int i = 0 ; i < count ; i++)
		{
			String nextToken = st.nextToken();
			if(currentPosition + nextToken.length() + 1 > lineSize)
			{
				// Continuation lines are indented by the same width as the first, so the
				// description stays in one column, and the position counter starts over.
				buf.append("\n");
				buf.append(ArgumentHandler.getSpaceString(indentSize));
				currentPosition = startPosition;
			}				
			// Every word, including the last, is followed by a space, so each output line ends
			// with one trailing space.
			buf.append(nextToken);
			buf.append(" ");		
			currentPosition = currentPosition + nextToken.length() + 1;
		}
		buf.append("\n");
		out.println(buf.toString());
		out.println(" example:");
		// The example line is taken from exampleMap under the argument's name and printed after a
		// tab.
		out.println("\t" + exampleMap.get(arg.getName()));
		out.println("");
	}
	
	/**
	 * This method print help details of all options.
	 */
	public void printHelpAll()
	{
		// Full help is delegated to the inherited printConsoleHelp, which lists all registered
		// arguments.
		printConsoleHelp();
	}	
	
	/**
	 * These getters return whatever checkArguments stored; before a successful call they give
	 * false or null.
	 */
	public boolean isVerbose()
	{
		return verbose;
	}
	
	public boolean isKeep()
	{
		return keep;
	}	
	
	public boolean isJspmap()
	{
		return jspmap;
	}
	
	public boolean isBatch()
	{
		return batch;
	}
	
	public boolean isDelOldGen()
	{
		return delOldGen;
	}
	
	public boolean isExitOnError()
	{
		return exitOnError;
	}
	
	/**
	 * When this is true, a successful checkArguments has already ensured that no client file,
	 * donotadd flag or application name was given.
	 */
	public boolean isDirTargeted()
	{
		return dirTargeted;
	}
	
	/**
	 * Null unless -dir was given; it is non-null exactly when isDirTargeted is true after a
	 * successful parse.
	 */
	public String getDirectoryName()
	{
		return dirName;
	}
	
	/**
	 * Holds the -client value unchanged; checkArguments does not compare it with the application
	 * name.
	 */
	public String getClientViewFileName()
	{
		return clientViewFileName;
	}
	
	public boolean isDonotadd()
	{
		return donotadd;
	}
	
	public String getEjbJarXml()
	{
		return ejbJarXml;
	}

	public String getJeusEjbDdXml()
	{
		return jeusEjbDdXml;
	}

	public String getSystemPropertyAndValue()
	{
		return systemPropertyAndValue;
	}

	public String getSystemPropertyFile()
	{
		return systemPropertyFile;
	}

	/**
	 * Null when no application name was given, including every run that uses -dir.
	 */
	public String getAppName() {
		return appName;
	}
	
	/**
	 * After checkArguments returns true, at most one of isEjbOnly and isWebOnly is true.
	 */
	public boolean isEjbOnly() {
		return ejbOnly;
	}

	public boolean isWebOnly() {
		return webOnly;
	}	
	
	/**
	 * This method can not used in AppcompilerConsole so it do nothing.
	 * @return Success code
	 */
	protected int runConsole() throws JeusImproperCommanderException
	{
		// The compiler has no interactive session, so the console loop does no work and reports 0.
		return 0;
	}
	
	/**
	 * This method can not used in AppcompilerConsole so it do nothing.
	 */
	protected void registerCommands()
	{		
	}
	
	/**
	 * This method return null.
	 * @return Prompt
	 */
	protected String getPrompt()
	{
		return null;
	}
	
	/**
	 * This method return null.
	 * @return Welcome message
	 */
	protected String getWelcomeMessage()
	{
		return null;
	}

	@Override
	protected MBeanServerConnection initializeConnection() throws JMXManagerException, NoInitialContextException {
		// No JMX connection is opened here, and getTargetObjectName likewise returns null, because
		// this console only parses arguments.
		return null;
	}

	@Override
	protected ObjectName getTargetObjectName() throws Exception {
		return null;
	}

	/**
	 * This is main method of  AppcompilerConsole
	 *
	 * @param   args    appcompiler options.
	 */
	public static void main(String[] args)
	{
		// The short help string given here is passed to the base class along with the console name
		// "appcompiler".
		AppcompilerConsole commander = new AppcompilerConsole("appcompiler", "make EJB interface impl, skel and stub classes, jsp servlets and webservice endpoint for application");
		int result = commander.mainMethod(args);

		// A negative result from mainMethod skips System.exit, so the process is not ended with an
		// explicit status code.
		if (result >= 0)
		{
			System.exit(result);
		}
	}
}
