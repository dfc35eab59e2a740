/*
 * Starts a web container from the command line. main builds the container from the engine name in
 * args[0], which checks JEUS_HOME, picks the runner type and reads the standalone property. It
 * then applies the remaining flags with parseArgs and finally calls configure, which locates the
 * configuration file, loads the descriptor and properties into a WebContainerManager, validates
 * them and starts the container. Each of the three phases runs between a code-subject login and a
 * logout. configure reads the mode, standalone flag and XML choice set by the earlier phases, so
 * the phases must run in that order.
 */
package jeus.servlet.deployment;

import java.io.File;

import jeus.security.util.LoginUtil;
import jeus.servlet.common.WebContainerControl;
import jeus.servlet.common.WebContainerManager;
import jeus.servlet.common.WebContainerVersionInfo;
import jeus.servlet.deployment.descriptor.WebContainerDescriptor;
import jeus.servlet.deployment.descriptor.bind.WebMainDescriptorJB;
import jeus.servlet.property.ContainerProperties;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusBootstrapProperties;
import jeus.util.Runner;
import jeus.util.message.JeusMessage_WebContainer0;

public class WebContainer
{
	public final static String CONTAINER_CONF_FILE_NAME = "WEBMain.conf";
	public final static String CONTAINER_XML_FILE_NAME = "WEBMain.xml";	
	
	
	/**
	 * Set by -p or -port=, and accepted only when positive.
	 */
	private int adminPort;
	
	private boolean standaloneMode = false;
	private boolean configByXML = false;
	private String engineName = null;
	
	
	/**
	 * Created by configure and reset to null if configure fails.
	 */
	private WebContainerManager containerManager = null;
	
	
	/**
	 * Runner type chosen by check during init and handed to the manager in configure.
	 */
	private int runningMode;

	public WebContainer(String engineName) throws StartingException
	{
		this.engineName = engineName;
		
		init();
	}
	
	
	// Returns the first runner type for which Runner.check succeeds
	public static int check() throws StartingException
	{
		// Types are tried in the order BASE, SKYMAIL, DEVELOPER, ACADEMIC; if none passes, startup
		// fails with a StartingException.
		if ( ! Runner.check(Runner.BASE) )
		{
			if ( ! Runner.check(Runner.SKYMAIL) )
			{
				if ( ! Runner.check(Runner.DEVELOPER) )
				{
					if ( ! Runner.check(Runner.ACADEMIC) )
					{
						throw new StartingException(JeusMessage_WebContainer0._1211);
					}
					else
					{
						return Runner.ACADEMIC;
					}
				}
				else
				{
					return Runner.DEVELOPER;
				}
			}
			else
			{
				return Runner.SKYMAIL;
			}
		}
		else
		{
			return Runner.BASE;
		}
	}

	private void init() throws StartingException
	{
		// JEUS_HOME is checked before the runner check, so a missing home fails with its own
		// message.
		if ( JeusBootstrapProperties.JEUS_HOME == null )
		{
			throw new StartingException(JeusMessage_WebContainer0._1210);
		}
		
		runningMode = check();

		// Only the literal "true" turns standalone mode on. A later "-m" value overrides the
		// property.
		String mode = System.getProperty("jeus.standalone");

		setContainerMode(mode);
	}
	
	
	/**
	 * Usable only after configure has succeeded; before that, or after a failed configure,
	 * containerManager is null and this call throws NullPointerException.
	 */
	public WebContainerControl getController()
	{
		return containerManager.getController();
	}

	
	/**
	 * Steps run in a fixed order: create the manager, resolve and check the file, load the
	 * descriptor and properties, validate, start. Any exception shuts down a manager that was
	 * already created, clears the field and is rethrown wrapped in a StartingException.
	 */
	public void configure() throws StartingException
	{
		try {
		    containerManager = new WebContainerManager(runningMode);
		    containerManager.initConstants(engineName, standaloneMode, false);
		    containerManager.setConfigByXML(configByXML);
			
			String configPath = null;
			String fileSeparator = System.getProperty("file.separator");
			
			// The XML flag picks the file name; with -xml the path is CONFIG_DIR, the separator
			// and "WEBMain.xml", otherwise it ends in "WEBMain.conf".
			if ( configByXML)
			{
				configPath = new StringBuffer().append(containerManager.CONFIG_DIR)
                .append(fileSeparator)
                .append(CONTAINER_XML_FILE_NAME).toString();
			}
			else
			{
				configPath = new StringBuffer().append(containerManager.CONFIG_DIR)
                .append(fileSeparator)
                .append(CONTAINER_CONF_FILE_NAME).toString();
			}

			File tmpConfigPath = new File(configPath);
			
			// A missing path and a directory are rejected with different messages before anything
			// is loaded.
			if (!tmpConfigPath.exists()) {
				throw new StartingException(JeusMessage_WebContainer0._1215, configPath);
			} else if (tmpConfigPath.isDirectory()) {
				throw new StartingException(JeusMessage_WebContainer0._1216, configPath);
			}
			
			containerManager.setConfigFile(tmpConfigPath);
			
			WebContainerDescriptor desc = null;
			
			// The descriptor is looked up by engine name; the cast below requires the returned
			// object to be a WebMainDescriptorJB.
			desc = WebMainDescriptorJB.getWebMainDescriptor(engineName);

			containerManager.setWebContainerDescriptor(desc);

			ContainerProperties containerProperties = new ContainerProperties();

			containerProperties.init(((WebMainDescriptorJB) desc).getWebMainConfiguration()
					.getProperties());

			containerManager.setContainerProperties(containerProperties);
			
			// Validation runs only after both the descriptor and the properties are set, and it
			// must pass before the container starts.
			containerManager.validateConfiguration();

			containerManager.startContainer();	
		} catch (Exception e) {
			if ( null != containerManager ) {
				containerManager.shutdown();
				containerManager = null;
			}
			throw new StartingException(e); 
		}
			
	}
	
	
	/**
	 * Applies the flags that follow args[0], and ignores any argument it does not recognise. A
	 * flag that takes a value advances i past that value, so "-p 8080 -xml" reads 8080 as the port
	 * and then sets the XML flag.
	 */
	public void parseArgs(String[] args) throws StartingException
	{
		String arg = null;
		String argName = null;
		String argValue = null;
		
		if ( args.length <= 1 )
			return;
		
		// args[0] is the engine name
		for ( int i = 1; i < args.length; i++ )
		{
			if ( args[i].equals("-xml") )
			{
				configByXML = true;
			}
			else if ( args[i].equals("-p") )
			{
				// A -p with no following argument is an error.
				if ( ++i == args.length )
					throw new StartingException(JeusMessage_WebContainer0._1217);
								
				setAdminPort(args[i]);
			}
			else if ( args[i].startsWith("-port=") )
			{
				// Everything after the first '=' is the port, so "-port=8080" yields "8080".
				int pos = args[i].indexOf("=");
				setAdminPort( args[i].substring( pos+1 ) );
			}
			else if ( args[i].equals("-m") )
			{
				if ( ++i == args.length )
					throw new StartingException(JeusMessage_WebContainer0._1219);
				
				setContainerMode( args[i] );
			}
			else if ( args[i].equals("-d") )
			{
				// -d consumes the next argument when there is one; a trailing -d is ignored.
				if ( ++i < args.length )
				{
					setDebugType( args[i] );
				}
			}
			else if ( args[i].equals("-h") || args[i].equals("-?") || args[i].equals("-help") )
			{
				// Help and version output both exit the JVM, so arguments after them are never
				// processed.
				printUsage();
			}
			else if ( args[i].equals("-v") || args[i].equals("-ver") || args[i].equals("-version") )
			{
				printVersion();
			}
			
		}
	}

	/**
	 * A null mode leaves the flag unchanged; any non-null value other than "true" turns standalone
	 * mode off.
	 */
	private void setContainerMode( String mode ) throws StartingException
	{
		if ( mode != null )
		{
			standaloneMode = mode.equals("true");
		}
	}

	private void setDebugType(String type)
	{
	}

	/**
	 * Rejects non-numeric input and values of zero or less, so "abc" and "0" both raise
	 * StartingException.
	 */
	private void setAdminPort(String port) throws StartingException
	{
		try {
			adminPort = Integer.parseInt(port);
		} catch(NumberFormatException nfe) {
			throw new StartingException(JeusMessage_WebContainer0._1221, String.valueOf(port));
		}

		if (adminPort <= 0) {
			throw new StartingException(JeusMessage_WebContainer0._1221, String.valueOf(port));
		}
	}

	private void printUsage()
	{
		printUsageText();
		System.exit(1);
	}

	/**
	 * Kept apart from printUsage so main can show the text after a bad flag without exiting.
	 */
	private void printUsageText()
	{		
		System.out.println("Startup flags");
		System.out.println();
		System.out.println("\t-h                    this message");
		System.out.println("\t-xml                  configuration by xml");		
		System.out.println("\t-f config_file        configuration file name");
		System.out.println("\t-p admin_port         admin port");
		System.out.println("\t-m [true|false]       standalone mode");
		System.out.println("\t-v                    version information");
	}
	
	private void printVersion()
	{		
		System.out.println(new StringBuffer().append("JEUS Web Container version: ").append(
	        WebContainerVersionInfo.VERSION).toString());
		System.exit(1);		
	}
	
	/**
	 * Runs construction, argument parsing and configuration, each between a code-subject login and
	 * a logout in finally, so the login is undone even when a phase fails. Each failure prints the
	 * generic startup-failure message and leaves as a StartingException.
	 */
	public static void main(String[] args) throws StartingException
	{
		WebContainer webContainer = null;
		
		// args[0] must be the engine name.
		if (args.length == 0 || args[0] == null)
		{
			throw new StartingException(JeusMessage_WebContainer0._1212);
		}
        
        LoginUtil.loginCodeSubjectWithRuntimeException();
		try
		{
			webContainer = new WebContainer(args[0]);
		}
		catch (StartingException se)
		{
			
			se.printStackTrace(System.out);
			// The wrapped cause is printed on its own after the outer trace.
			Throwable rootCause = se.getCause();
			if (rootCause != null) {
				rootCause.printStackTrace(System.out);
			}
			
			System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1222));
			throw se;
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
        
        LoginUtil.loginCodeSubjectWithRuntimeException();
		try
		{
			webContainer.parseArgs(args);
		}
		catch (StartingException se)
		{
			// A bad flag gets the usage text instead of a stack trace; the exception still
			// propagates.
			webContainer.printUsageText();
			
			System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1222));
           
			throw se;
		}
		catch (Throwable t)
		{
			System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1222));
			t.printStackTrace(System.out);
			
			// Anything other than StartingException is wrapped, so main only ever throws
			// StartingException.
			throw new StartingException(JeusMessage_WebContainer0._1222, t);
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
		
		
        LoginUtil.loginCodeSubjectWithRuntimeException();
		try
		{
			webContainer.configure();
		}
		catch (StartingException se)
		{
			se.printStackTrace(System.out);
			Throwable rootCause = se.getCause();
			if (rootCause != null) {
				rootCause.printStackTrace(System.out);
			}
			
			System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1222));
			
			throw se;
		}
		catch (Throwable t)
		{
			System.out.println(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1222));
			t.printStackTrace(System.out);
			
			// Same wrapping as in the parsing phase, here for failures raised by configure.
			throw new StartingException(JeusMessage_WebContainer0._1222, t);
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
	}
}
