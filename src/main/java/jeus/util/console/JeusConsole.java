package jeus.util.console;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.naming.NoInitialContextException;

import jeus.management.JMXManagerException;
import jeus.util.JeusImproperCommanderException;

/**
 * This class defines JEUS commander.
 * 
 */
public class JeusConsole extends AbstractConsole {
	private Option protectkeyOption; // protect mode (use secretkey)
	private Option dynamicOption; // d
	private Option xmlOption; // xml

	private ArgumentedOption usernameArgumentOption; // set username
	private ArgumentedOption passwordArgumentOption; // set password
	private ArgumentedOption filenameArgumentOption; // set filename

	private ArgumentedOption systemPropertyAndValueArgumentedOption; //set system property
	private ArgumentedOption systemPropertyFileArgumentedOption;    //set system property file

	/**
	 * These fields are filled by checkArguments and read through the getters below. The system
	 * properties given by -D and -properties= are set by checkArguments itself.
	 */
	private boolean isProtectMode = false; // true means using secretkey
	private boolean isDynamic = false;
	private boolean usexml = false;

	private String username = null;
	private String password = null;
	private String filename = null;

	private String systemPropertyAndValue = null;	
	private String systemPropertyFile = null;

	/**
	 * This constructs {@link JeusConsole} which has specified parameters
	 * 
	 * @param consoleName Console name
	 * @param simpleHelp Simple help
	 */
	public JeusConsole(String consoleName, String simpleHelp)
	{
		super(consoleName, simpleHelp, false);

		protectkeyOption = new Option("protectkey", "use protected secret key");
		dynamicOption = new Option("d", "boot dynamic mode");
		xmlOption = new Option("xml", "use XML (deprecated)");
		usernameArgumentOption = new ArgumentedOption("U", "username", "set username", null, true, true);
		passwordArgumentOption = new ArgumentedOption("P", "password", "set password", null, true, true);
		filenameArgumentOption = new ArgumentedOption("f", "filename", "set filename of username and password", null, true, true);
		
		systemPropertyAndValueArgumentedOption = new ArgumentedOption("D", "property=value", "set system property. This option can be used more than once.", null, true, true);
		systemPropertyFileArgumentedOption = new ArgumentedOption("properties=", "filename", "set system properties from the specified system property file.", null, true, true);

		registerArgument(protectkeyOption);
		registerArgument(dynamicOption);
		registerArgument(xmlOption);
		registerArgument(usernameArgumentOption);
		registerArgument(passwordArgumentOption);
		registerArgument(filenameArgumentOption);		
		registerArgument(systemPropertyAndValueArgumentedOption);
		registerArgument(systemPropertyFileArgumentedOption);		
	}

	/**
	 * This method check arguments and set variable.
	 * 
	 * @param args this arguments.
	 * @return false if arguments are invalid or help was requested
	 */
	public boolean checkArguments(String args[]) {
		try{
			consume(args);
		}catch (JeusImproperCommanderException e){
			StringBuffer buf=new StringBuffer();
			for(String arg: args){
				buf.append(arg+" ");
			}
			out.println("Invalid argument : "+buf.toString());
			return false;
		}catch (Throwable t){
			// Any other failure from parsing is rethrown as an unchecked exception.
			throw new RuntimeException(t);
		}

		// Help prints only the full console help; no per-option help is offered. Returning false
		// skips reading the other options.
		if (getHelpOption().isSet()){
			printConsoleHelp();
			return false;
		}
		
		// Each value is taken only when its option was given. Otherwise the field keeps its null
		// or false default.
		if (usernameArgumentOption.isSet()) 
			username = usernameArgumentOption.getValue();
		
		if (passwordArgumentOption.isSet()) 
			password = passwordArgumentOption.getValue();
		
		if (filenameArgumentOption.isSet()) 
			filename = filenameArgumentOption.getValue();
		
		if (protectkeyOption.isSet()) 
			isProtectMode = true;
		
		if (dynamicOption.isSet()) 
			isDynamic = true;
		
		if (xmlOption.isSet()) 
			usexml = true;
		
		// The properties of the file are set first, so that a -D option of the same name wins.
		if (systemPropertyFileArgumentedOption.isSet()) {
			systemPropertyFile = systemPropertyFileArgumentedOption.getValue();
			Properties properties = new Properties();
			try {
				FileInputStream in = new FileInputStream(systemPropertyFile);
				try {
					properties.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				out.println("Invalid argument : " + systemPropertyFile + " (" + e.getMessage() + ")");
				return false;
			}
			System.getProperties().putAll(properties);
		}
		
		// "-Dkey=value" sets key to value; only the first '=' splits, and "-Dkey" sets key to "".
		if (systemPropertyAndValueArgumentedOption.isSet()) {
			systemPropertyAndValue = systemPropertyAndValueArgumentedOption.getValue();
			int index = systemPropertyAndValue.indexOf('=');
			if (index < 0)
				System.setProperty(systemPropertyAndValue, "");
			else
				System.setProperty(systemPropertyAndValue.substring(0, index), systemPropertyAndValue.substring(index + 1));
		}
		
		return true;
	}

	public String getUsername() 
	{
		return username;
	}

	public String getPassword() 
	{
		return password;
	}

	public boolean isProtectMode()
	{
		return isProtectMode;
	}

	public String getFilename()
	{
		return filename;
	}

	public boolean getIsDynamic() 
	{
		return isDynamic;
	}

	public boolean getUsexml() 
	{
		return usexml;
	}

	/**
	 * This method can not used in JeusConsole class so it do nothing.
	 * 
	 * @return Success code
	 */
	protected int runConsole() throws JeusImproperCommanderException
	{
		return 0;
	}

	/**
	 * This method can not used in JeusConsole class so it do nothing.
	 */
	protected void registerCommands()
	{		
	}

	/**
	 * This method return null.
	 * 
	 * @return Prompt
	 */
	protected String getPrompt()
	{
		return null;
	}

	/**
	 * This method return null.
	 * 
	 * @return Welcome message
	 */
	protected String getWelcomeMessage()
	{
		return null;
	}

	@Override
	protected MBeanServerConnection initializeConnection()
			throws JMXManagerException, NoInitialContextException {
		return null;
	}

	@Override
	protected ObjectName getTargetObjectName() throws Exception {
		return null;
	}
}
