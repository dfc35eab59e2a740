/*
 * Converts an XML tree rooted at EJBMainConfig into an EJBMainDescriptor, and a descriptor back
 * into such a tree. The wio flag starts true, and while it stays true both getUserObject and
 * constructXMLTree hand all work to a WIOEJBMainConfigConverter; setWIO(false) switches to the
 * local code. Reading runs in a fixed order: scalar settings with defaults, Logging,
 * StartupPreInvoke, the paired startup and shutdown lists, class path, ActiveManagement,
 * EmailNotification, ModuleList, and last the invoke-http block through fillHttpInvoke. Building
 * writes the same settings back, with constructHttpInvokeTree for the HTTP block. Bad values raise
 * XMLConverterException carrying a numeric code and the element name.
 */
package jeus.tool.common.xml;

import java.util.Enumeration;
import java.util.Vector;

import jeus.descriptor.ejb.EJBMainDescriptor;
import jeus.descriptor.jeusserver.EmailDescriptor;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.xml.WIOEJBMainConfigConverter;

/**
 * Holds the element names and the numeric log levels used by both directions. FATAL_LEVEL through
 * DEBUG_LEVEL (0 to 3) are the values passed to setLogLevel, and constructXMLTree maps them back
 * to the text fatal, notice, information and debug.
 */
public class EJBMainConfigConverter extends XMLConverter {

	public static final String SYSTEM_ID = "http://dtd.vendor.example/forum/DTD/3.1/ejb-main-config.dtd";
	public static final String PUBLIC_ID = "-//Example Vendor, Inc.//DTD EJB Main Config 1.0//EN";

	public static final String EJB_MAIN_CONFIG = "EJBMainConfig";
	public static final String RESOLUTION = "Resolution";
	public static final String GC_LEVEL = "GCLevel";
	public static final String MODULE_LIST = "ModuleList";
	public static final String FAST_DEPLOY = "FastDeploy";
	public static final String USER_LOGGING = "UserLogging";
	public static final String SCHEDULER = "Scheduler";
	public static final String WS_PORT = "WSPort";
	public static final String LOGGING = "Logging";

	public static final String STARTUP_CLASS = "StartupClass";
	public static final String STARTUP_METHOD = "StartupMethod";
	public static final String STARTUP_PARAMETER = "StartupParameters";

	public static final String SHUTDOWN_CLASS = "ShutdownClass";
	public static final String SHUTDOWN_METHOD = "ShutdownMethod";
	public static final String SHUTDOWN_PARAMETER = "ShutdownParameters";

	public static final String USER_CLASSPATH = "UserClassPath";
	public static final String ACTIVE_MANAGEMENT = "ActiveManagement";
	public static final String MAX_BLOCKED_THREAD = "MaxBlockedThread";
	public static final String MAX_IDLE_TIME = "MaxIdleTime";
	
	public static final String ENABLE_INTEROP = "EnableInterop";

	public static final String TARGET = "Target";
	public static final String BUFFER_SIZE = "BufferSize";
	public static final String LEVEL = "Level";
	public static final int DEFAULT_BUFFER_SIZE = 1024;
	public static final int FATAL_LEVEL = 0;
	public static final int NOTICE_LEVEL = 1;
	public static final int INFORMATION_LEVEL = 2;
	public static final int DEBUG_LEVEL = 3;
	
	public static final int DEFAULT_PORT = 9739;

	//EmailNotification element
	public static final String EMAIL_NOTIFICATION = "EmailNotification";
	public static final String EMAIL_SMTP_ADDRESS = "EmailSMTPAddress";
	public static final String EMAIL_TO_ADDRESS = "EmailToAddress";
	public static final String EMAIL_FROM_ADDRESS = "EmailFromAddress";
	public static final String EMAIL_CC_ADDRESS = "EmailCCAddress";
	public static final String EMAIL_BCC_ADDRESS = "EmailBCCAddress";

	public static final String PRE_INVOKE = "StartupPreInvoke";
	
	public static final String INVOKE_HTTP = "invoke-http";
	public static final String URL = "url";
	public static final String HTTP_PORT = "http-port";
	
	/**
	 * Picks which implementation converts. It starts true, so every conversion goes to
	 * wioConverter until setWIO(false) is called on this instance.
	 */
	boolean wio = true;

	/**
	 * Delegate for both directions while wio is true. Each converter instance creates its own.
	 */
	WIOEJBMainConfigConverter wioConverter = new WIOEJBMainConfigConverter();

	@Override
	public String getSystemID() {
		// Both identifiers come from WIOParameters under type code 2, the same code getType
		// returns, whatever the wio flag says.
		return WIOParameters.getSystemID(2);
	}

	@Override
	public String getPublicID() {
		return WIOParameters.getPublicID(2);
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public void setWIO(boolean val) {
		wio = val;
	}

	/*
	 * @return jeus.descriptor.ejb.EJBMainDescriptor
	 */
	@Override
	public Object getUserObject(XMLTree xmlTree) throws XMLConverterException {
		// Delegation happens before the root name check, so in WIO mode the delegate alone decides
		// what a tree of any name produces.
		if (wio) {
			return wioConverter.getUserObject(xmlTree);
		}

		XMLTree subTree;
		String subString;

		// A root with any other name yields null rather than an exception, so callers must handle
		// a null result.
		if (xmlTree.getName().equals(EJBMainConfigConverter.EJB_MAIN_CONFIG) == false) {
			return null;
		}

		EJBMainDescriptor descriptor = new EJBMainDescriptor();

		// Resolution defaults to 300000 when absent. Text such as 30s makes Integer.valueOf throw
		// NumberFormatException, which is reported as code 5120 naming the element.
		subString = XMLUtil.getSubtreeValueDefault(xmlTree,
				EJBMainConfigConverter.RESOLUTION, "300000");
		if (subString != null) {
			try {
				int value = Integer.valueOf(subString);
				descriptor.setResolution(value);
			} catch (Exception ex) {
				throw new XMLConverterException(5120,
					new String[] { EJBMainConfigConverter.RESOLUTION,
							"wrong type of value" });
			}
		}

		subString = XMLUtil.getSubtreeValueDefault(xmlTree,
				EJBMainConfigConverter.GC_LEVEL, "0.0");
		if (subString != null) {
			try {
				float value = Float.valueOf(subString);
				descriptor.setGCLevel(value);
			} catch (Exception ex) {
				throw new XMLConverterException(5120,
					new String[] { EJBMainConfigConverter.GC_LEVEL,
							"wrong type of value" });
			}
		}

		// Boolean.valueOf does not throw; any text other than true, ignoring case, such as yes,
		// gives false. The same holds for UserLogging, EnableInterop and StartupPreInvoke.
		subString = XMLUtil.getSubtreeValueDefault(xmlTree,
				EJBMainConfigConverter.FAST_DEPLOY, "false");
		if (subString != null) {
			try {
				boolean value = Boolean.valueOf(subString);
				descriptor.setFastDeploy(value);
			} catch (Exception ex) {
				throw new XMLConverterException(5120,
					new String[] { EJBMainConfigConverter.FAST_DEPLOY,
							"wrong type of value" });
			}
		}

		subString = XMLUtil.getSubtreeValueDefault(xmlTree,
				EJBMainConfigConverter.USER_LOGGING, "false");
		if (subString != null) {
			try {
				boolean value = Boolean.valueOf(subString);
				descriptor.setUserLogging(value);
			} catch (Exception ex) {
				throw new XMLConverterException(5120,
					new String[] { USER_LOGGING, "wrong type of value" });
			}
		}

		subString =
			XMLUtil.getSubtreeValueDefault(xmlTree, ENABLE_INTEROP, "false");
		if (subString != null) {
			try {
				boolean value = Boolean.valueOf(subString);
				descriptor.setEnableInterop(value);
			} catch (Exception ex) {
				throw new XMLConverterException(
					5120, new String[] {
						ENABLE_INTEROP, "wrong type of value" });
			}
		}

		// Logging values are applied only when a Logging element exists; otherwise the descriptor
		// keeps whatever log settings it was created with.
		XMLTree logTree = xmlTree
				.getFirstElement(EJBMainConfigConverter.LOGGING);
		if (logTree != null) {

			// Target accepts only file or stdout, ignoring case, and an absent Target counts as
			// stdout. Any other value, for example console, fails with code 5121.
			String target = XMLUtil.getSubtreeValueDefault(logTree,
					EJBMainConfigConverter.TARGET, "stdout");
			if (target.equalsIgnoreCase("file") == true) {
				descriptor.setLogtoFile(true);
			} else if (target.equalsIgnoreCase("stdout") == true) {
				descriptor.setLogtoFile(false);
			} else {
				throw new XMLConverterException(5121,
					new String[] { EJBMainConfigConverter.TARGET,
							"wrong type of value" });
			}

			// Buffer size defaults to 4096. Any text Integer.valueOf rejects is reported as code
			// 5121.
			subString = XMLUtil.getSubtreeValueDefault(logTree,
					EJBMainConfigConverter.BUFFER_SIZE, "4096");
			try {
				int value = Integer.valueOf(subString);
				descriptor.setLogBufferSize(value);
			} catch (Exception ex) {
				throw new XMLConverterException(5121,
					new String[] { EJBMainConfigConverter.BUFFER_SIZE,
							"wrong type of value" });
			}

			// An unknown level name such as warn falls back to FATAL_LEVEL instead of failing,
			// unlike an unknown Target.
			subString = XMLUtil.getSubtreeValueDefault(logTree,
					EJBMainConfigConverter.LEVEL, "fatal");
			if (subString != null) {
				if (subString.compareToIgnoreCase("fatal") == 0)
					descriptor.setLogLevel(FATAL_LEVEL);
				else if (subString.compareToIgnoreCase("notice") == 0)
					descriptor.setLogLevel(NOTICE_LEVEL);
				else if (subString.compareToIgnoreCase("information") == 0)
					descriptor.setLogLevel(INFORMATION_LEVEL);
				else if (subString.compareToIgnoreCase("debug") == 0)
					descriptor.setLogLevel(DEBUG_LEVEL);
				else
					descriptor.setLogLevel(FATAL_LEVEL);
			}
		}

		// StartupPreInvoke is stored through setIsPrevious and written back from isPrevious.
		subString = XMLUtil.getSubtreeValueDefault(xmlTree, PRE_INVOKE, "false");
		if (subString != null) {
			try {
				boolean value = Boolean.valueOf(subString);
				descriptor.setIsPrevious(value);
			} catch (Exception ex) {
				throw new XMLConverterException(5120, new String[] {
						PRE_INVOKE, "wrong type of value" });
			}
		}
		
		// Each StartupClass adds one method and one parameter at the same index, so the two
		// vectors stay the same length and keep document order. For a missing child, whatever
		// getSubtreeValue returns is stored in that slot.
		Enumeration enumSt = xmlTree
				.elements(EJBMainConfigConverter.STARTUP_CLASS);
		Vector startupMethods = new Vector();
		Vector startupParameters = new Vector();
		while (enumSt.hasMoreElements()) {
			XMLTree startupTree = (XMLTree) enumSt.nextElement();

			String startupMethod = XMLUtil.getSubtreeValue(startupTree,
					EJBMainConfigConverter.STARTUP_METHOD);
			String startupParameter = XMLUtil.getSubtreeValue(startupTree,
					EJBMainConfigConverter.STARTUP_PARAMETER);

			startupMethods.add(startupMethod);
			startupParameters.add(startupParameter);
		}
		descriptor.setStartupMethods(startupMethods);
		descriptor.setStartupParameters(startupParameters);

		// Shutdown entries use the same index pairing as the startup ones.
		Enumeration enumSh = xmlTree
				.elements(EJBMainConfigConverter.SHUTDOWN_CLASS);
		Vector shutdownMethods = new Vector();
		Vector shutdownParameters = new Vector();
		while (enumSh.hasMoreElements()) {
			XMLTree shutdownTree = (XMLTree) enumSh.nextElement();

			String shutdownMethod = XMLUtil.getSubtreeValue(shutdownTree,
					EJBMainConfigConverter.SHUTDOWN_METHOD);
			String shutdownParameter = XMLUtil.getSubtreeValue(shutdownTree,
					EJBMainConfigConverter.SHUTDOWN_PARAMETER);

			shutdownMethods.add(shutdownMethod);
			shutdownParameters.add(shutdownParameter);
		}
		descriptor.setShutdownMethods(shutdownMethods);
		descriptor.setShutdownParameters(shutdownParameters);

		// A blank or whitespace-only class path is skipped, and the descriptor's value is left
		// untouched.
		subString = XMLUtil.getSubtreeValue(xmlTree,
				EJBMainConfigConverter.USER_CLASSPATH);
		if (subString != null && subString.trim().compareTo("") != 0) {
			descriptor.setClassPath(subString);
		}

		// ActiveManagement is parsed only when present. MaxBlockedThread defaults to -1 and
		// MaxIdleTime to 300000, and non-integer text for either raises code 5135.
		subTree = xmlTree.getFirstElement(EJBMainConfigConverter.ACTIVE_MANAGEMENT);
		if (subTree != null) {
			subString = XMLUtil.getSubtreeValueDefault(subTree,
					EJBMainConfigConverter.MAX_BLOCKED_THREAD, "-1");
			try {
				int value = Integer.valueOf(subString);
				descriptor.setMaxBlockedThread(value);
			} catch (Exception ex) {
				throw new XMLConverterException(5135,
					new String[] { EJBMainConfigConverter.MAX_BLOCKED_THREAD,
							"wrong type of value" });
			}

			subString = XMLUtil.getSubtreeValueDefault(subTree,
					EJBMainConfigConverter.MAX_IDLE_TIME, "300000");
			try {
				int value = Integer.valueOf(subString);
				descriptor.setMaxIdleTime(value);
			} catch (Exception ex) {
				throw new XMLConverterException(5135,
					new String[] { EJBMainConfigConverter.MAX_IDLE_TIME,
							"wrong type of value" });
			}
		}

		//EmailNotification element
		XMLTree emailTree = xmlTree.getFirstElement(EMAIL_NOTIFICATION);
		if (emailTree != null) {
			// getEmailDescriptor needs the SMTP, from and to addresses. The first one missing
			// stops the whole conversion with code 5104.
			EmailDescriptor emailConfig = getEmailDescriptor(emailTree);
			descriptor.setEmailDescriptor(emailConfig);
		}

		// Each ModuleList element adds its text value in document order. With none present the
		// descriptor still gets an empty vector.
		Enumeration e = xmlTree.elements(EJBMainConfigConverter.MODULE_LIST);
		Vector moduleList = new Vector();
		while (e.hasMoreElements()) {
			XMLTree moduleTree = (XMLTree) e.nextElement();
			moduleList.addElement(moduleTree.getValue());
		}
		descriptor.setModuleList(moduleList);

		// The HTTP block is read last, so a missing URL or a bad port fails the conversion after
		// every other field has already been parsed.
		fillHttpInvoke(descriptor, xmlTree);
		
		return descriptor;
	}

	/**
	 * Checks the SMTP, from and to addresses in that order and throws code 5104 naming the first
	 * one absent. CC and BCC are optional and are set only when present.
	 */
	private EmailDescriptor getEmailDescriptor(XMLTree emailTree) throws XMLConverterException {
		String smtp, from, to, cc, bcc;
		// A null element returns null. getUserObject checks for null before calling, so this
		// branch only matters to other callers.
		if (emailTree == null) {
			return null;
		}

		EmailDescriptor emailConfig = new EmailDescriptor();
		smtp = XMLUtil.getSubtreeValue(emailTree, EMAIL_SMTP_ADDRESS);
		if (smtp != null) {
			emailConfig.setSMTPHostAddress(smtp);
		} else {
			throw new XMLConverterException(5104, new String[] {
					EMAIL_SMTP_ADDRESS, "setting required" });
		}
		from = XMLUtil.getSubtreeValue(emailTree, EMAIL_FROM_ADDRESS);
		if (from != null) {
			emailConfig.setFromEmailAddress(from);
		} else {
			throw new XMLConverterException(5104, new String[] {
					EMAIL_FROM_ADDRESS, "setting required" });
		}
		to = XMLUtil.getSubtreeValue(emailTree, EMAIL_TO_ADDRESS);
		if (to != null) {
			emailConfig.setToRecipients(to);
		} else {
			throw new XMLConverterException(5104, new String[] {
					EMAIL_TO_ADDRESS, "setting required" });
		}
		cc = XMLUtil.getSubtreeValue(emailTree, EMAIL_CC_ADDRESS);
		if (cc != null) {
			emailConfig.setCcRecipients(cc);
		}
		bcc = XMLUtil.getSubtreeValue(emailTree, EMAIL_BCC_ADDRESS);
		if (bcc != null) {
			emailConfig.setBccRecipients(bcc);
		}
		return emailConfig;
	}

	@Override
	public XMLTree constructXMLTree(Object object) {
		// In WIO mode the delegate builds the tree, and the object is never cast here.
		if (wio) {
			return wioConverter.constructXMLTree(object);
		}

		XMLTree subTree;
		XMLTree xmlTree = new XMLTree(EJBMainConfigConverter.EJB_MAIN_CONFIG);
		// The argument must be an EJBMainDescriptor; anything else fails with ClassCastException.
		EJBMainDescriptor descriptor = (EJBMainDescriptor) object;

		// Each scalar is passed together with the same default that getUserObject applies when
		// reading it, for example 300000 for Resolution and 0.0 for GCLevel.
		XMLUtil.constructSubtreeDefault(xmlTree,
				EJBMainConfigConverter.RESOLUTION,
				String.valueOf(descriptor.getResolution()), "300000");

		XMLUtil.constructSubtreeDefault(xmlTree,
				EJBMainConfigConverter.GC_LEVEL,
				String.valueOf(descriptor.getGCLevel()), "0.0");

		XMLUtil.constructSubtreeDefault(xmlTree,
				EJBMainConfigConverter.FAST_DEPLOY,
				String.valueOf(descriptor.getFastDeploy()), "false");

		XMLUtil.constructSubtreeDefault(xmlTree,
				EJBMainConfigConverter.USER_LOGGING, 
				String.valueOf(descriptor.isUserLogging()),	"false");
		
		XMLUtil.constructSubtreeDefault(xmlTree,
				EJBMainConfigConverter.ENABLE_INTEROP, 
				String.valueOf(descriptor.isEnableInterop()),
				"false");
		// invoke-http is written here, ahead of StartupPreInvoke, and only when
		// isInvocationWithHttp is true.
		constructHttpInvokeTree(xmlTree, descriptor);

		XMLUtil.constructSubtreeDefault(xmlTree,
				PRE_INVOKE, 
				String.valueOf(descriptor.isPrevious()), 
				"false");
		
		Vector methods = descriptor.getStartupMethods();
		Vector parameters = descriptor.getStartupParameters();
		// Startup entries are written only when both vectors are non-empty. The two enumerations
		// advance together, so entry i pairs methods[i] with parameters[i].
		if (methods.isEmpty() == false && parameters.isEmpty() == false) {
			Enumeration enumeration = methods.elements();
			Enumeration enumeration2 = parameters.elements();
			while (true) {
				String startupMethod;
				String startupParameter;
				// If methods outnumber parameters, for example 3 methods against 2 parameters, a
				// message is printed and the whole build returns null. Parameters beyond the last
				// method are not written.
				if (enumeration.hasMoreElements() == true) {
					if (enumeration2.hasMoreElements() == false) {
						System.out.println("Startup Class element is not appropriate");
						return null;
					}
					startupMethod = (String) enumeration.nextElement();
					startupParameter = (String) enumeration2.nextElement();
				} else {
					break;
				}

				XMLTree startupTree = new XMLTree(STARTUP_CLASS);
				XMLUtil.constructSubtree(startupTree, STARTUP_METHOD,
						startupMethod);
				XMLUtil.constructSubtree(startupTree, STARTUP_PARAMETER,
						startupParameter);

				xmlTree.addElement(startupTree);
			}
		}

		methods = descriptor.getShutdownMethods();
		parameters = descriptor.getShutdownParameters();
		if (methods.isEmpty() == false && parameters.isEmpty() == false) {
			Enumeration enumeration = methods.elements();
			Enumeration enumeration2 = parameters.elements();
			while (true) {
				String shutdownMethod;
				String shutdownParameter;
				if (enumeration.hasMoreElements() == true) {
					// Same pairing as for startup, but a shorter parameter list returns null
					// without printing anything.
					if (enumeration2.hasMoreElements() == false) {
						return null;
					}
					shutdownMethod = (String) enumeration.nextElement();
					shutdownParameter = (String) enumeration2.nextElement();
				} else {
					break;
				}

				XMLTree shutdownTree = new XMLTree(SHUTDOWN_CLASS);
				XMLUtil.constructSubtree(shutdownTree, SHUTDOWN_METHOD,
						shutdownMethod);
				XMLUtil.constructSubtree(shutdownTree, SHUTDOWN_PARAMETER,
						shutdownParameter);

				xmlTree.addElement(shutdownTree);
			}
		}

		// The class path is written only when it is non-blank, the same test the read side uses.
		String classPathVal = descriptor.getClassPath();
		if(classPathVal != null && classPathVal.trim().compareTo("") != 0) {
			XMLUtil.constructSubtree(xmlTree, USER_CLASSPATH, descriptor
					.getClassPath());
		}

		// ActiveManagement is written only when MaxBlockedThread is not -1, so a MaxIdleTime set
		// while MaxBlockedThread is -1 does not appear in the tree.
		if (descriptor.getMaxBlockedThread() != -1) {
			subTree = new XMLTree(ACTIVE_MANAGEMENT);
			XMLUtil.constructSubtreeDefault(subTree, MAX_BLOCKED_THREAD,
					String.valueOf(descriptor.getMaxBlockedThread()), "-1");

			XMLUtil.constructSubtreeDefault(subTree, MAX_IDLE_TIME, String
					.valueOf(descriptor.getMaxIdleTime()), "300000");

			xmlTree.addElement(subTree);
		}

		//EmailNotification Element
		EmailDescriptor emailConfig = descriptor.getEmailDescriptor();
		// The SMTP, from and to addresses that getEmailDescriptor requires are written first; CC
		// and BCC follow through constructStrictSubtree.
		if(emailConfig != null) {
			XMLTree emailTree = new XMLTree(EMAIL_NOTIFICATION);
			XMLUtil.constructSubtree(emailTree, EMAIL_SMTP_ADDRESS, emailConfig.getSMTPHostAddress());
			XMLUtil.constructSubtree(emailTree, EMAIL_FROM_ADDRESS, emailConfig.getFromEmailAddress());
			XMLUtil.constructSubtree(emailTree, EMAIL_TO_ADDRESS, emailConfig.getToRecipients());
			XMLUtil.constructStrictSubtree(emailTree, EMAIL_CC_ADDRESS, emailConfig.getCcRecipients());
			XMLUtil.constructStrictSubtree(emailTree, EMAIL_BCC_ADDRESS, emailConfig.getBccRecipients());
			xmlTree.addElement(emailTree);
		}

		// Target is written only for file. stdout is left out, and reading treats an absent Target
		// as stdout.
		XMLTree logTree = new XMLTree(EJBMainConfigConverter.LOGGING);
		boolean logToFile = descriptor.getLogtoFile();
		if (logToFile == true) {
			XMLUtil.constructSubtree(logTree, EJBMainConfigConverter.TARGET, "file");
		}

		int bufferSize = descriptor.getLogBufferSize();
		XMLUtil.constructSubtreeDefault(logTree,
				EJBMainConfigConverter.BUFFER_SIZE,
				String.valueOf(bufferSize), "4096");

		// Each level code maps back to its name. FATAL_LEVEL and any unknown code go through
		// constructSubtreeDefault with fatal as both the value and the default.
		int level = descriptor.getLogLevel();
		if( level == FATAL_LEVEL ) {
			XMLUtil.constructSubtreeDefault(logTree,
					EJBMainConfigConverter.LEVEL, "fatal", "fatal");
		}
		else if ( level == NOTICE_LEVEL ) {
			XMLUtil.constructSubtree(logTree,
					EJBMainConfigConverter.LEVEL, "notice");
		}
		else if ( level == INFORMATION_LEVEL ) {
			XMLUtil.constructSubtree(logTree,
					EJBMainConfigConverter.LEVEL, "information");
		}
		else if ( level == DEBUG_LEVEL ) {
			XMLUtil.constructSubtree(logTree,
					EJBMainConfigConverter.LEVEL, "debug");
		}
		else {
			XMLUtil.constructSubtreeDefault(logTree,
					EJBMainConfigConverter.LEVEL, "fatal", "fatal");
		}

		// Logging is attached only if at least one child was added to it.
		if (logTree.getElementCount() > 0) {
			xmlTree.addElement(logTree);
		}

		// Module entries must be Strings, or the cast throws. Each one becomes its own ModuleList
		// element, the form getUserObject reads back.
		Enumeration e = descriptor.getModuleList().elements();
		while (e.hasMoreElements()) {
			XMLUtil.constructSubtree(xmlTree,
					EJBMainConfigConverter.MODULE_LIST, (String) e.nextElement());
		}
		
		return xmlTree;
	}

	/**
	 * Adds an invoke-http element holding url and http-port when the descriptor enables HTTP
	 * invocation, and otherwise leaves the tree unchanged. The port is written as decimal text, so
	 * 8080 becomes "8080".
	 */
	public void constructHttpInvokeTree(XMLTree xmlTree,
            EJBMainDescriptor descriptor) {

        if (!descriptor.isInvocationWithHttp()) {
            return;
        }

        XMLTree invokeHttpTree = new XMLTree(INVOKE_HTTP);

        XMLUtil.constructSubtree(invokeHttpTree, URL, descriptor.getHttpURL());
        XMLUtil.constructSubtree(invokeHttpTree, HTTP_PORT,
                String.valueOf(descriptor.getHttpPort()));

        xmlTree.addElement(invokeHttpTree);
    }

    /**
     * Reads invoke-http back into the descriptor. It returns without any change when either
     * argument is null or the element is absent.
     */
    public void fillHttpInvoke(EJBMainDescriptor descriptor, XMLTree xmlTree)
            throws XMLConverterException {

        if (descriptor == null || xmlTree == null) {
            return;
        }

        XMLTree httpInvokeTree = xmlTree.getFirstElement(INVOKE_HTTP);

        if (httpInvokeTree == null) {
            return;
        }

        String urlPath = XMLUtil.getSubtreeValue(httpInvokeTree, URL);
        // A missing or blank url fails with code 12100 before any descriptor field is touched, so
        // HTTP invocation is never enabled without a URL.
        if (urlPath == null || urlPath.trim().equals("")) {
            throw new XMLConverterException(12100, new String[] {
					URL, "setting required" });
        }

        // The flag and URL are set before the port is parsed, so a bad port throws after these two
        // fields have already changed on the descriptor.
        descriptor.setInvocationWithHttp(true);
        descriptor.setHttpURL(XMLUtil.getSubtreeValue(httpInvokeTree, URL));

        String port = XMLUtil.getSubtreeValue(httpInvokeTree, HTTP_PORT);

        // http-port has no default. Text that Integer.parseInt rejects, such as 80a, and a null
        // value are both reported as code 12100.
        int portNum = 0;
        try {
            portNum = Integer.parseInt(port);
            descriptor.setHttpPort(portNum);
        } catch (Exception e) {
            throw new XMLConverterException(12100,
				new String[] { HTTP_PORT, "wrong type of value" });
        }
    }
    
}
