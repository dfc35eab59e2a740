/*
 * Converts an ejb-engine XML tree to an EJBMainDescriptor and back. getUserObject reads the root's
 * scalar settings, then the optional system-log and active-management blocks, then the repeated
 * startup-class, shutdown-class and module-list elements, and last the invoke-http block through
 * fillHttpInvoke. It throws XMLConverterException when a required value is missing or a value
 * fails to parse. constructXMLTree walks the descriptor the other way, using the same element
 * names and default strings, leaving out empty blocks, and ends with constructHttpInvokeTree. The
 * static addModuleList and removeModuleList edit the module-list entries of an existing tree in
 * place, without a descriptor.
 */
package jeus.tool.manager.xml;

import java.util.Enumeration;
import java.util.Vector;

import jeus.descriptor.ejb.EJBMainDescriptor;
import jeus.descriptor.jeusserver.EmailDescriptor;
import jeus.tool.common.xml.XMLConverter;
import jeus.tool.common.xml.XMLConverterException;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.manager.WIOParameters;
import jeus.util.Logger;

/**
 * XMLConverter implementation class
 */

public class  WIOEJBMainConfigConverter extends XMLConverter {

	/**
	 * Root element name: getUserObject returns null for a tree whose root has any other name, and
	 * constructXMLTree always names its root with it.
	 */
	public static final String EJB_MAIN_CONFIG = "ejb-engine";
	public static final String RESOLUTION = "resolution";
	public static final String GC_LEVEL = "gc-level";
	/**
	 * Repeated element holding one module name per occurrence; the module list is the ordered set
	 * of these texts.
	 */
	public static final String MODULE_LIST = "module-list";

    public static final String FAST_DEPLOY = "fast-deploy";

    public static final String ENABLE_USER_NOTIFY = "enable-user-notify";

    public static final String WS_PORT = "ws-port";

    // default Logging
    public static final String LOGGING = "system-log";
	public static final String STARTUP_PREINVOKE = "startup-preinvoke";
    /**
     * Each startup-class element holds a startup-method and a startup-parameter child, read into
     * two parallel vectors on the descriptor.
     */
    public static final String STARTUP_CLASS = "startup-class";
    public static final String STARTUP_METHOD = "startup-method";
    public static final String STARTUP_PARAMETER = "startup-parameter";
    /**
     * Shutdown counterpart of startup-class, stored the same way in two parallel vectors.
     */
    public static final String SHUTDOWN_CLASS = "shutdown-class";
    public static final String SHUTDOWN_METHOD = "shutdown-method";
    public static final String SHUTDOWN_PARAMETER = "shutdown-parameter";
    public static final String USER_CLASSPATH = "user-class-path";
    /**
     * Block holding max-blocked-thread, max-idle-time and an optional email-notify child; email
     * settings are read only from inside this block.
     */
    public static final String ACTIVE_MANAGEMENT = "active-management";
    public static final String MAX_BLOCKED_THREAD = "max-blocked-thread";
    public static final String MAX_IDLE_TIME = "max-idle-time";

    public static final String ENABLE_INTEROP = "enable-interop";

    public static final String TARGET = "target";
    public static final String BUFFER_SIZE = "buffer-size";
    public static final String LEVEL = "level";

    public static final int DEFAULT_BUFFER_SIZE = 1024;
    /**
     * Integer log levels kept in the descriptor. getUserObject maps level names to them ignoring
     * case, and constructXMLTree maps them back; an unknown name or number becomes FATAL_LEVEL in
     * both directions.
     */
    public static final int FATAL_LEVEL = 0;
    public static final int NOTICE_LEVEL = 1;
    public static final int INFORMATION_LEVEL = 2;
    public static final int DEBUG_LEVEL = 3;

    public static final int DEFAULT_PORT = 9739;

    /**
     * The smtp, from and to addresses are required inside email-notify; cc and bcc are optional.
     */
    public static final String EMAIL_NOTIFICATION = "email-notify";
    public static final String EMAIL_SMTP_ADDRESS = "smtp-address";
    public static final String EMAIL_TO_ADDRESS = "to-address";
    public static final String EMAIL_FROM_ADDRESS = "from-address";
    public static final String EMAIL_CC_ADDRESS = "cc-address";
    public static final String EMAIL_BCC_ADDRESS = "bcc-address";

	/**
	 * Block with url and http-port children; its presence alone switches on HTTP invocation in the
	 * descriptor.
	 */
	public static final String INVOKE_HTTP = "invoke-http";
    public static final String URL = "url";
    public static final String HTTP_PORT = "http-port";

	/**
	 * The same number 2 is passed to WIOParameters for the system and public identifiers below.
	 */
	public int getType() {
		return 2;
	}

	public String getSystemID() {
		return WIOParameters.getSystemID(2);
	}

	public String getPublicID() {
		return WIOParameters.getPublicID(2);
	}

	/**
	 * Appends a module-list element for moduleName only if none of the existing ones has that
	 * text, so adding "a" to a tree listing [a, b] leaves it unchanged; moduleName must be
	 * non-null because equals is called on it.
	 */
	public static void addModuleList(XMLTree mainTree, String moduleName){

		boolean alreadyThere = false;

		Enumeration enumeration = mainTree.elements(MODULE_LIST);

		while (enumeration.hasMoreElements()) {
			XMLTree mTree = (XMLTree) enumeration.nextElement();
			String val = mTree.getValue();
			if (moduleName.equals(val)) alreadyThere = true;
		}

		if (!alreadyThere) XMLUtil.constructSubtree(mainTree, MODULE_LIST, moduleName);

	}

	/**
	 * Removes module-list elements whose text equals moduleName; moduleName must be non-null
	 * because equals is called on it.
	 */
	public static void removeModuleList(XMLTree mainTree, String moduleName) {
		Enumeration enumeration = mainTree.elements(MODULE_LIST);

		while (enumeration.hasMoreElements()) {
			XMLTree mTree = (XMLTree) enumeration.nextElement();
			String val = mTree.getValue();
			if (moduleName.equals(val)) mainTree.removeElement(mTree);
		}
	}

	/**
	 * Builds a descriptor from the tree in a fixed order of sections, stopping at the first value
	 * that fails to convert by throwing XMLConverterException with code 5120, 5135, 5104 or 12100.
	 */
	public Object getUserObject(XMLTree xmlTree) throws XMLConverterException {

		String subTreeValue, _tempValue;	//temporary value

		// A tree for some other element is not an error here; the caller gets null instead of a
		// descriptor.
		if(! xmlTree.getName().equals(EJB_MAIN_CONFIG))
			return null;

		EJBMainDescriptor descriptor = new EJBMainDescriptor();

		// Resolution must parse as an int: "300000" gives 300000, while "1.5" or "5m" throws 5120
		// naming resolution.
		subTreeValue = XMLUtil.getSubtreeValueDefault(xmlTree, RESOLUTION, "300000");
		if(subTreeValue != null) {
			try {
                _tempValue = subTreeValue;
				descriptor.setResolution( Integer.valueOf(_tempValue).intValue() );
			} catch ( Exception ex ) {
				throw new XMLConverterException( 5120, new String[]{RESOLUTION, "wrong type of value"} );
			}
		}

		subTreeValue = XMLUtil.getSubtreeValueDefault(xmlTree, GC_LEVEL, "0.0");
		if(subTreeValue != null) {
			try {
                _tempValue = subTreeValue;                
				// Parsed with Float.valueOf, so "0.5" and "1e-2" are accepted and text such as
				// "high" throws 5120.
				descriptor.setGCLevel( Float.valueOf(_tempValue).floatValue() );
			} catch ( Exception ex ) {
				throw new XMLConverterException( 5120, new String[]{GC_LEVEL, "wrong type of value"} );
			}
		}

        subTreeValue = XMLUtil.getSubtreeValueDefault(xmlTree, FAST_DEPLOY, "false");
		if(subTreeValue != null) {
			try {
                _tempValue = subTreeValue;                                
				// Boolean.valueOf accepts any string: only "true", ignoring case, gives true, so
				// "yes" or "1" silently becomes false here and in the other boolean settings
				// below.
				descriptor.setFastDeploy( Boolean.valueOf(_tempValue).booleanValue() );
			} catch ( Exception ex ) {
				throw new XMLConverterException( 5120, new String[]{FAST_DEPLOY, "wrong type of value"} );
			}
		}

		subTreeValue = XMLUtil.getSubtreeValueDefault(xmlTree, ENABLE_USER_NOTIFY, "false");
		if(subTreeValue != null) {
			try {
                _tempValue = subTreeValue;
				descriptor.setUserLogging( Boolean.valueOf(_tempValue).booleanValue() );
			} catch ( Exception ex ) {
				throw new XMLConverterException( 5120, new String[]{ENABLE_USER_NOTIFY, "wrong type of value"} );
			}

		}

		subTreeValue = XMLUtil.getSubtreeValueDefault(xmlTree, ENABLE_INTEROP, "false");
		if(subTreeValue != null) {
			try {
                _tempValue = subTreeValue;
				descriptor.setEnableInterop( Boolean.valueOf(_tempValue).booleanValue() );
			} catch ( Exception ex ) {
				throw new XMLConverterException( 5120, new String[]{ENABLE_INTEROP, "wrong type of value"} );
			}
		}

		//Logging
        XMLTree logTree;

        // Log settings are touched only when a system-log element exists; otherwise the descriptor
        // keeps its own logging values.
        logTree = xmlTree.getFirstElement(LOGGING);
		if( logTree != null ) {
			subTreeValue = XMLUtil.getSubtreeValueDefault(logTree, TARGET, "stdout");
			// "file" and "default" both mean logging to a file, compared ignoring case.
			if(subTreeValue.equalsIgnoreCase("file") || subTreeValue.equalsIgnoreCase("default"))
			{
				descriptor.setLogtoFile( true );
			}
			else
			if(subTreeValue.equalsIgnoreCase("stdout"))
			{
				descriptor.setLogtoFile( false );
			} else {
                // An unknown target is not fatal: it is logged with code 5400 and treated as
                // stdout.
                Logger.log(5400, "Target value is wrong. Set default type [stdout].",
                        0);
                descriptor.setLogtoFile(false);
			}

			subTreeValue = XMLUtil.getSubtreeValueDefault(logTree, BUFFER_SIZE, "4096");

            // An unparsable buffer size is swallowed, so setLogBufferSize is not called and the
            // descriptor keeps whatever size it already had.
            try {
                int buffersize = Integer.valueOf(subTreeValue).intValue();
				descriptor.setLogBufferSize( buffersize );
			}
            catch (Exception ex) {
            }

			subTreeValue = XMLUtil.getSubtreeValueDefault(logTree, LEVEL, "fatal");
			if (subTreeValue != null) {
				if (subTreeValue.equalsIgnoreCase("fatal")) {
					descriptor.setLogLevel(FATAL_LEVEL);
				} else if (subTreeValue.equalsIgnoreCase("notice")) {
					descriptor.setLogLevel(NOTICE_LEVEL);
				} else if (subTreeValue.equalsIgnoreCase("information")) {
					descriptor.setLogLevel(INFORMATION_LEVEL);
				} else if (subTreeValue.equalsIgnoreCase("debug")) {
					descriptor.setLogLevel(DEBUG_LEVEL);
				} else {
					//default level: fatal
					descriptor.setLogLevel(FATAL_LEVEL);
				}
			}
		}

		subTreeValue = XMLUtil.getSubtreeValueDefault(xmlTree, STARTUP_PREINVOKE, "false");
		if(subTreeValue != null) {
			try {
                _tempValue = subTreeValue;
				descriptor.setIsPrevious( Boolean.valueOf(_tempValue).booleanValue() );
			} catch ( Exception ex ) {
				throw new XMLConverterException( 5120, new String[]{STARTUP_PREINVOKE, "wrong type of value"} );
			}
		}

		XMLTree subTree;

        // Walks every startup-class element in document order, collecting its method and parameter
        // texts.
        Enumeration enumtemp = xmlTree.elements(STARTUP_CLASS);
        Vector startupMethods = new Vector(),
               startupParameters = new Vector();

        while(enumtemp.hasMoreElements())
        {
        	subTree = (XMLTree) enumtemp.nextElement();
            String _subtreeValue = XMLUtil.getSubtreeValue(subTree, STARTUP_METHOD);
            String _subtreeValue2 = XMLUtil.getSubtreeValue(subTree, STARTUP_PARAMETER);
            // Both texts are added on every pass, so the two vectors stay the same length and
            // index i in each comes from the same element.
            startupMethods.add(_subtreeValue);
            startupParameters.add(_subtreeValue2);
        }
        descriptor.setStartupMethods(startupMethods);
        descriptor.setStartupParameters(startupParameters);

        enumtemp = xmlTree.elements(SHUTDOWN_CLASS);
        Vector shutdownMethods = new Vector(),
               shutdownParameters = new Vector();

        while(enumtemp.hasMoreElements())
        {
        	subTree = (XMLTree) enumtemp.nextElement();
            String _subtreeValue = XMLUtil.getSubtreeValue(subTree, SHUTDOWN_METHOD);
            String _subtreeValue2 = XMLUtil.getSubtreeValue(subTree, SHUTDOWN_PARAMETER);
            shutdownMethods.add(_subtreeValue);
            shutdownParameters.add(_subtreeValue2);
        }
        descriptor.setShutdownMethods(shutdownMethods);
        descriptor.setShutdownParameters(shutdownParameters);

		subTreeValue = XMLUtil.getSubtreeValue(xmlTree, USER_CLASSPATH);
        // A class path of only whitespace counts as absent and is not set.
        if( (subTreeValue != null) && (subTreeValue.trim().compareTo("") != 0))
		{
			descriptor.setClassPath(subTreeValue);
		}

		XMLTree emailTree;

        subTree = xmlTree.getFirstElement(ACTIVE_MANAGEMENT);
		if( subTree != null ) {

            String _subtreeValue;
            // Max-blocked-thread falls back to "-1" here, matching the -1 that constructXMLTree
            // treats as "not configured"; bad numbers throw 5135.
            _subtreeValue = XMLUtil.getSubtreeValueDefault(subTree, MAX_BLOCKED_THREAD, "-1");
            try {
                int mablockth = Integer.valueOf(_subtreeValue).intValue();
				descriptor.setMaxBlockedThread( mablockth );
			}
            catch (Exception ex) {
				throw new XMLConverterException( 5135, new String[]{MAX_BLOCKED_THREAD, "wrong type of value"} );
			}

            _subtreeValue = XMLUtil.getSubtreeValueDefault(subTree, MAX_IDLE_TIME, "300000");
            try {
                int maxidle = Integer.valueOf(_subtreeValue).intValue();
				descriptor.setMaxIdleTime( maxidle );
			}
            catch ( Exception ex ) {
            	throw new XMLConverterException( 5135, new String[]{ MAX_IDLE_TIME, "wrong type of value" } );
			}

            // Email notification is looked up only under active-management, never at the root.
            emailTree = subTree.getFirstElement(EMAIL_NOTIFICATION);

			if(emailTree != null) {
				EmailDescriptor emailConfig = getEmailDescriptor(emailTree);
				descriptor.setEmailDescriptor(emailConfig);
			}
		}

		// Module names are collected in document order with no duplicate check, unlike
		// addModuleList.
		Enumeration moduleenum = xmlTree.elements(MODULE_LIST);
		Vector moduleList = new Vector();

		while(moduleenum.hasMoreElements()) {
			subTree = (XMLTree) moduleenum.nextElement();
			moduleList.addElement(subTree.getValue());
		}
		descriptor.setModuleList(moduleList);
		// Runs last, so an invoke-http error is raised only after every other section has been
		// converted.
		fillHttpInvoke(descriptor, xmlTree);

		// The result descriptor
		return descriptor;
	}

    /**
     * Builds an EmailDescriptor from an email-notify element; returns null for a null element.
     */
    private EmailDescriptor getEmailDescriptor(XMLTree emailTree) throws XMLConverterException {
		
		if (emailTree == null) return null;

		EmailDescriptor emailConfig = new EmailDescriptor();

		String _subtreeValue = XMLUtil.getSubtreeValue(emailTree, EMAIL_SMTP_ADDRESS);

        // Required addresses are checked in the order smtp, from, to, so only the first missing
        // one is reported with code 5104.
        if(_subtreeValue == null ) {
                throw new XMLConverterException( 5104, new String[]{EMAIL_SMTP_ADDRESS, "setting required"} );
		}
		emailConfig.setSMTPHostAddress(_subtreeValue);

		_subtreeValue = XMLUtil.getSubtreeValue(emailTree, EMAIL_FROM_ADDRESS);
        if(_subtreeValue == null) {
                 throw new XMLConverterException( 5104, new String[]{EMAIL_FROM_ADDRESS, "setting required"} );
		}

		emailConfig.setFromEmailAddress(_subtreeValue);

		_subtreeValue = XMLUtil.getSubtreeValue(emailTree, EMAIL_TO_ADDRESS);
        if(_subtreeValue == null)  {
            throw new XMLConverterException( 5104, new String[]{EMAIL_TO_ADDRESS, "setting required"} );
		}
		emailConfig.setToRecipients(_subtreeValue);

		// Optional recipients are set only when the element is present.
		_subtreeValue = XMLUtil.getSubtreeValue(emailTree, EMAIL_CC_ADDRESS);
        if(_subtreeValue != null) {
            emailConfig.setCcRecipients(_subtreeValue);
		}

		_subtreeValue = XMLUtil.getSubtreeValue(emailTree, EMAIL_BCC_ADDRESS);
        if(_subtreeValue != null) {
            emailConfig.setBccRecipients(_subtreeValue);
		}

		return emailConfig;
	}

	/**
	 * Writes the descriptor's settings as child elements in a fixed order, ending with
	 * invoke-http; returns null if a startup or shutdown method has no matching parameter.
	 */
	public XMLTree constructXMLTree(Object obj) {

		XMLTree xmlTree = new XMLTree(EJB_MAIN_CONFIG), subTree;

		// An object that is not an EJBMainDescriptor makes this cast throw ClassCastException.
		EJBMainDescriptor descriptor = (EJBMainDescriptor) obj;

		// A null descriptor yields a bare ejb-engine root with no children.
		if(descriptor == null)
			return xmlTree;

		// Each default string matches the one getUserObject uses when reading, so the pair of
		// methods round-trips these values.
		XMLUtil.constructSubtreeDefault(xmlTree, RESOLUTION, String.valueOf( descriptor.getResolution() ), "300000");
		XMLUtil.constructSubtreeDefault(xmlTree, GC_LEVEL, String.valueOf( descriptor.getGCLevel() ), "0.0");
		XMLUtil.constructSubtreeDefault(xmlTree, FAST_DEPLOY, String.valueOf( descriptor.getFastDeploy() ), "false");

		XMLTree logTree = new XMLTree(LOGGING);
		boolean logToFile = descriptor.getLogtoFile();

		// Only the file target is written; when logging to stdout the target is left out, and
		// reading it back with getUserObject's "stdout" default gives false again.
		if(logToFile)
			XMLUtil.constructSubtree(logTree, TARGET, "file");

		int bufferSize = descriptor.getLogBufferSize();
		XMLUtil.constructSubtreeDefault(logTree, BUFFER_SIZE, String.valueOf(bufferSize), "4096");

		int level = descriptor.getLogLevel();

		if (level == FATAL_LEVEL) {
			XMLUtil.constructSubtreeDefault(logTree, LEVEL, "fatal", "fatal");
		} else if (level == NOTICE_LEVEL) {
			XMLUtil.constructSubtreeDefault(logTree, LEVEL, "notice", "fatal");
		} else if (level == INFORMATION_LEVEL) {
			XMLUtil.constructSubtreeDefault(logTree, LEVEL, "information", "fatal");
		} else if (level == DEBUG_LEVEL) {
			XMLUtil.constructSubtreeDefault(logTree, LEVEL, "debug", "fatal");
		} else {
			//default level: fatal
			XMLUtil.constructSubtreeDefault(logTree, LEVEL, "fatal", "fatal");
		}

		// The system-log element is attached only if at least one child was written into it.
		if (logTree.getElementCount() > 0)
			xmlTree.addElement(logTree);

		XMLUtil.constructSubtreeDefault(xmlTree, ENABLE_USER_NOTIFY, String.valueOf( descriptor.isUserLogging() ), "false");

		// Each module list entry is cast to String and written as its own module-list element, in
		// vector order.
		Enumeration moduleenum = descriptor.getModuleList().elements();
		while(moduleenum.hasMoreElements()) {
			XMLUtil.constructSubtree(xmlTree, MODULE_LIST, (String) moduleenum.nextElement());
		}

		XMLUtil.constructSubtreeDefault(xmlTree, STARTUP_PREINVOKE, String.valueOf( descriptor.isPrevious() ), "false");

        Vector startupMethods = descriptor.getStartupMethods(),
               startupParameters = descriptor.getStartupParameters();

        // Startup elements are written only when both vectors are non-empty, pairing entries by
        // index.
        if( !startupMethods.isEmpty( ) && !startupParameters.isEmpty( ) ) {

        	Enumeration enumStartupClass = startupMethods.elements( ),
                        enumParameter = startupParameters.elements( );

        	while( enumStartupClass.hasMoreElements( ) ) {
              	// With 3 methods and 2 parameters the third pass finds no parameter, so the whole
              	// method returns null and the tree built so far is dropped; extra parameters
              	// beyond the methods are ignored.
              	if( !enumParameter.hasMoreElements( ) ) {
                	System.out.println("Startup Class element is not appropriate");
                    return null;
        		}

              	String startupMethod = (String)enumStartupClass.nextElement(), startupParameter =
                      	(String)enumParameter.nextElement();

               	subTree = new XMLTree(STARTUP_CLASS);
               	XMLUtil.constructSubtree( subTree, STARTUP_METHOD, startupMethod );
               	XMLUtil.constructSubtree( subTree, STARTUP_PARAMETER, startupParameter );

                xmlTree.addElement(subTree);
            }

        }

        Vector shutdownMethods = descriptor.getShutdownMethods(),
               shutdownParameters = descriptor.getShutdownParameters();

        // Paired the same way as startup classes; a method without a parameter also makes the
        // whole method return null, but no message is printed.
        if( !shutdownMethods.isEmpty( ) && !shutdownParameters.isEmpty( ) ) {

        	Enumeration enumShutdownClass = shutdownMethods.elements( ),
                        enumParameter = shutdownParameters.elements( );

        	while( enumShutdownClass.hasMoreElements( ) ) {

                if( !enumParameter.hasMoreElements( ) ) {
                	return null;
                }

                String shutdownMethod = (String)enumShutdownClass.nextElement(), shutdownParameter =
                       (String)enumParameter.nextElement();

               	subTree = new XMLTree(SHUTDOWN_CLASS);
               	XMLUtil.constructSubtree( subTree, SHUTDOWN_METHOD, shutdownMethod );
               	XMLUtil.constructSubtree( subTree, SHUTDOWN_PARAMETER, shutdownParameter );

                xmlTree.addElement(subTree);
            }
		}

		String classPathVal = descriptor.getClassPath();
		// Blank class paths are skipped, matching the check in getUserObject.
		if((classPathVal != null) && (classPathVal.trim().compareTo("") != 0))
			XMLUtil.constructSubtree(xmlTree, USER_CLASSPATH, descriptor.getClassPath());

        XMLTree _tempTree = new XMLTree( ACTIVE_MANAGEMENT );

        // Max-idle-time is written only together with max-blocked-thread, so a descriptor whose
        // max blocked thread is -1 does not write its idle time.
        if(descriptor.getMaxBlockedThread() != -1){
			XMLUtil.constructSubtreeDefault(_tempTree, MAX_BLOCKED_THREAD, String.valueOf(descriptor.getMaxBlockedThread()), "-1");
			XMLUtil.constructSubtreeDefault(_tempTree, MAX_IDLE_TIME, String.valueOf(descriptor.getMaxIdleTime()), "300000");
		}

        EmailDescriptor emailConfig = descriptor.getEmailDescriptor();

		// Email settings go inside active-management; cc and bcc use constructStrictSubtree, while
		// the three required addresses use constructSubtree.
		if ( emailConfig != null ) {

            subTree = new XMLTree( EMAIL_NOTIFICATION );

			XMLUtil.constructSubtree(subTree, EMAIL_SMTP_ADDRESS, emailConfig.getSMTPHostAddress());
			XMLUtil.constructSubtree(subTree, EMAIL_TO_ADDRESS, emailConfig.getToRecipients());
			XMLUtil.constructSubtree(subTree, EMAIL_FROM_ADDRESS, emailConfig.getFromEmailAddress());
			XMLUtil.constructStrictSubtree(subTree, EMAIL_CC_ADDRESS, emailConfig.getCcRecipients());
			XMLUtil.constructStrictSubtree(subTree, EMAIL_BCC_ADDRESS, emailConfig.getBccRecipients());

            _tempTree.addElement(subTree);
		}

		// Active-management is attached only when it received a thread setting or an email block.
		if (_tempTree.getElementCount() > 0)
			xmlTree.addElement(_tempTree);

        XMLUtil.constructSubtreeDefault(xmlTree, ENABLE_INTEROP, String.valueOf(descriptor.isEnableInterop ()), "false");

        // Invoke-http is appended last, after enable-interop.
        constructHttpInvokeTree(xmlTree, descriptor);

		return xmlTree;
	}

    /**
     * Appends an invoke-http element with url and http-port only when HTTP invocation is enabled;
     * otherwise the tree is left unchanged.
     */
    public void constructHttpInvokeTree(XMLTree xmlTree, EJBMainDescriptor descriptor) {
		if (!descriptor.isInvocationWithHttp()) return;
        XMLTree invokeHttpTree = new XMLTree(INVOKE_HTTP);
		XMLUtil.constructSubtree(invokeHttpTree, URL, descriptor.getHttpURL());
		XMLUtil.constructSubtree(invokeHttpTree, HTTP_PORT, String.valueOf(descriptor.getHttpPort()));
		xmlTree.addElement(invokeHttpTree);
	}

	/**
	 * Reads the optional invoke-http block into the descriptor; without that block the
	 * descriptor's HTTP settings are left as they were.
	 */
	public void fillHttpInvoke(EJBMainDescriptor descriptor, XMLTree xmlTree) throws XMLConverterException {
		if (descriptor == null || xmlTree == null) return;
		XMLTree httpInvokeTree = xmlTree.getFirstElement(INVOKE_HTTP);
		if (httpInvokeTree == null) return;

		String urlPath = XMLUtil.getSubtreeValue(httpInvokeTree, URL);
        // A missing or whitespace-only URL throws 12100 before anything on the descriptor is
        // changed.
        if (urlPath == null || urlPath.trim().equals("")) {
            throw new XMLConverterException(12100, new String[]{URL, "setting required"});
		}

		// The flag and URL are set before the port is parsed, so a bad port throws after the
		// descriptor has been changed; getUserObject then passes the exception on instead of
		// returning it.
		descriptor.setInvocationWithHttp(true);
		descriptor.setHttpURL(XMLUtil.getSubtreeValue(httpInvokeTree, URL));
		String port = XMLUtil.getSubtreeValue(httpInvokeTree, HTTP_PORT);
		try {
			// Integer.parseInt rejects null, empty and non-numeric text, and each of these is
			// reported as 12100 naming http-port.
			int portNum = Integer.parseInt(port);
			descriptor.setHttpPort(portNum);
		} catch (Exception e) {
			throw new XMLConverterException(12100, new String[]{HTTP_PORT, "wrong type of value"});
		}
	}

}
