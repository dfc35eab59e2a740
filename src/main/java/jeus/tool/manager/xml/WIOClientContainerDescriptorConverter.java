/*
 * Converts a client container descriptor to and from a jeus-client-dd XML tree. constructXMLTree
 * reads the descriptor's getters and builds module-info, system-log, an optional security-info, a
 * scheduler flag, one env element per environment entry, and ejb-ref, res-ref and res-env-ref
 * groups of jndi-info children. load parses a stream without validation into an XMLTree and hands
 * it to getUserObject. getUserObject walks the same element names back into a new descriptor,
 * checks required fields, and maps level words and env type names back to values. Both directions
 * use the same string constants, and the number 1001 sets the converter's type and picks its
 * system and public IDs.
 */
package jeus.tool.manager.xml;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import jeus.descriptor.ejb.JNDIInfo;
import jeus.descriptor.jeusserver.ClientContainerDescriptor;
import jeus.tool.common.xml.XMLConverter;
import jeus.tool.common.xml.XMLConverterException;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.manager.WIOParameters;
import jeus.util.Logger;

/**
 * Declares no instance fields, only constants, so one converter can be used for many descriptors
 * in either direction.
 */
public class WIOClientContainerDescriptorConverter extends XMLConverter
{
    /**
     * Element names used both by constructXMLTree and getUserObject; changing one value changes
     * both what is written and what is looked up, so documents using the old name would no longer
     * be read for that element.
     */
    public static final String JEUS_CLIENT_DD = "jeus-client-dd";
    public static final String MODULE_INFO = "module-info";
    public static final String LOGGING = "system-log";
    public static final String LOG_FILE_NAME = "file-name";
    public static final String TARGET = "target";
    public static final String BUFFER_SIZE = "buffer-size";
    public static final String LEVEL = "level";
    public static final String SECURITY_INFO = "security-info";
    public static final String PROVIDER_NODE_NAME = "provider-node-name";
    public static final String USER = "user";
    public static final String PASSWORD = "password";
    public static final String ENV="env";
    public static final String EJB_REF="ejb-ref";
    public static final String RES_REF="res-ref";
    public static final String RES_ENV_REF="res-env-ref";
    public static final String JNDI_INFO="jndi-info";
    public static final String REF_NAME="ref-name";
    public static final String EXPORT_NAME="export-name";
    public static final String NAME="name";
    public static final String VALUE="value";
    public static final String MODULE_NAME="module-name";
    public static final String APP_MAIN_CLASS="app-main-class";
    public static final String APP_ARGUMENT="app-argument";
    public static final String SCHEDULER="scheduler";

    public static final String TYPE="type";

    /**
     * getUserObject reads this element with a default of "1", so documents without it still load.
     */
    public static final String FILES_PER_DAY="files-per-day";
    
    public WIOClientContainerDescriptorConverter()
    {
    }

	/**
	 * Type code 1001; the same number picks the system and public IDs below and is passed to
	 * XMLUtil.process in load, so these uses must stay in step.
	 */
	public int getType()
	{
    	return 1001;
	}

    public String getSystemID()
    {
        return WIOParameters.getSystemID(1001);
    }

    public String getPublicID()
    {
        return WIOParameters.getPublicID(1001);
    }

    public XMLTree constructXMLTree(Object object)
    {
        // The root name must equal the one getUserObject checks, or reading the result back yields
        // null.
        XMLTree xmlTree = new XMLTree(JEUS_CLIENT_DD);

        // Set values to Tree
        ClientContainerDescriptor desc = (ClientContainerDescriptor) object;
        
        // module-info holds the module name, the main class and one app-argument element per
        // argument, in the vector's order.
        XMLTree moduleInfoTree = new XMLTree(MODULE_INFO);
        XMLUtil.constructSubtree(moduleInfoTree, MODULE_NAME, desc.getName());
        XMLUtil.constructSubtree(moduleInfoTree, APP_MAIN_CLASS, desc.getAppMainClassName());
        Vector argVector = desc.getAppArgs();
        String argument = null;
        // A null or empty argument vector writes no app-argument elements, and getUserObject then
        // reads back an empty vector.
        if(argVector != null && argVector.size() > 0)
        {
        	for(int i = 0 ; i < argVector.size() ; i++)
        	{
        			// Each element is cast to String, so the argument vector must hold only
        			// strings.
        			argument = (String)argVector.elementAt(i);
        			XMLUtil.constructSubtree(moduleInfoTree, APP_ARGUMENT, argument);
        	}
        }
        xmlTree.addElement(moduleInfoTree);

        // Constructing Logging Values
        XMLTree loggingTree = new XMLTree(LOGGING);
        
		// Logging Destination
		int destination = desc.getLogDestination();
        // The shared helper writes the destination; its reading counterpart in getUserObject is
        // WIOCommonXMLConverter.getLogDestination.
        WIOCommonXMLConverter.constructLogDestination(loggingTree, destination);
		
        // Log File Name
        if(desc.getLogDestination() == 1 || desc.getLogDestination() == 2)
        	XMLUtil.constructSubtree(loggingTree, LOG_FILE_NAME, desc.getLogFileName());
        
        // Buffer Size
        int bufferSize = desc.getLogBufferSize();
        // The buffer size is written as a decimal string, for example 4096 becomes "4096", which
        // getUserObject parses back with Integer.valueOf.
        XMLUtil.constructSubtree(loggingTree, BUFFER_SIZE, String.valueOf(bufferSize));

        // Level
        int level= desc.getLogLevel();
        // Levels 0, 1 and 2 map to fatal, notice and information; any other value, such as 5 or
        // -1, is written as debug, which reads back as 3.
        if(level == 0)
            XMLUtil.constructSubtree(loggingTree, LEVEL, "fatal");
        else if(level == 1)
            XMLUtil.constructSubtree(loggingTree, LEVEL, "notice");
        else if(level == 2)
            XMLUtil.constructSubtree(loggingTree, LEVEL, "information");
        else 
            XMLUtil.constructSubtree(loggingTree, LEVEL, "debug");
        
        // files-per-day is always written here, so the reader's default of "1" only matters for
        // documents that lack it.
        XMLUtil.constructSubtree(loggingTree, FILES_PER_DAY, String.valueOf(desc.getLogFilesPerDay()));
        
        xmlTree.addElement(loggingTree);

        // security-info is written only when the switch is on, and getUserObject turns the switch
        // on exactly when this element is present, so the flag round-trips through the element's
        // presence alone.
        if(desc.getSecuritySwitch())
        {
            XMLTree securityTree = new XMLTree(SECURITY_INFO);
            XMLUtil.constructSubtree(securityTree, PROVIDER_NODE_NAME, desc.getSecurityProviderNodeName());
            XMLUtil.constructSubtree(securityTree, USER, desc.getUserName());
            XMLUtil.constructSubtree(securityTree, PASSWORD, desc.getPassword());
            xmlTree.addElement(securityTree);
        }
        
		// scheduler is always written as true or false; the reader treats anything but "true"
		// (ignoring case and surrounding blanks) as false.
		if(desc.isScheduling())
			XMLUtil.constructSubtree(xmlTree, SCHEDULER, "true");
		else
			XMLUtil.constructSubtree(xmlTree, SCHEDULER, "false");

        // Each environment entry becomes its own env element directly under the root, not a child
        // of a wrapper as in the three reference groups below.
        Vector vector = desc.getEnvs();
        if(vector != null && !vector.isEmpty())
        {
            XMLTree envTree = null;
            Object target = null;
            JNDIInfo info = null;
            String type = "";
            for(int i = 0; i < vector.size(); i++)
            {
                envTree = new XMLTree(ENV);
                info = (JNDIInfo)vector.get(i);
                XMLUtil.constructSubtree(envTree, NAME, info.getRefName());
                target = info.getTarget();
                // Only these eight wrappers get their own type name; any other target is written
                // as java.lang.String. Each name written here is one that getUserObject accepts,
                // so such other entries read back as a String.
                if(target instanceof Integer)
                    type = "java.lang.Integer";
                else if(target instanceof Float)
                    type = "java.lang.Float";
                else if(target instanceof Long)
                    type = "java.lang.Long";
                else if(target instanceof Short)
                    type = "java.lang.Short";
                else if(target instanceof Boolean)
                    type = "java.lang.Boolean";
                else if(target instanceof Byte)
                    type = "java.lang.Byte";
                else if(target instanceof Double)
                    type = "java.lang.Double";
                else if(target instanceof Character)
                    type = "java.lang.Character";
                else
                    type = "java.lang.String";
                XMLUtil.constructSubtree(envTree, TYPE, type);
                // The value is the target's string form, for example Integer 42 gives "42" and
                // Character 'x' gives "x", which the reader turns back through the matching
                // valueOf or by taking the first character.
                XMLUtil.constructSubtree(envTree, VALUE, String.valueOf(info.getTarget()));
                xmlTree.addElement(envTree);
            }
        }

        // The three reference groups share one shape: a wrapper holding one jndi-info per entry
        // with ref-name and export-name; a group is left out when its vector is null or empty.
        vector = desc.getEJBRefs();
        if(vector != null && !vector.isEmpty())
        {
            XMLTree ejbRefTree = new XMLTree(EJB_REF);
            for(int i = 0; i < vector.size(); i++)
            {
                XMLTree jndiTree = new XMLTree(JNDI_INFO);
                JNDIInfo info = (JNDIInfo)vector.get(i);
                XMLUtil.constructSubtree(jndiTree, REF_NAME, info.getRefName());
                // A reference entry's target is cast to String, so these vectors must hold string
                // targets.
                XMLUtil.constructSubtree(jndiTree, EXPORT_NAME, (String)info.getTarget());
                ejbRefTree.addElement(jndiTree);
            }
            xmlTree.addElement(ejbRefTree);
        }
    
        vector = desc.getResourceRefs();
        if(vector != null && !vector.isEmpty())
        {
            XMLTree resRefTree = new XMLTree(RES_REF);
            for(int i = 0; i < vector.size(); i++)
            {
                XMLTree jndiTree= new XMLTree(JNDI_INFO);
                JNDIInfo info = (JNDIInfo)vector.get(i);
                XMLUtil.constructSubtree(jndiTree, REF_NAME, info.getRefName());
                XMLUtil.constructSubtree(jndiTree, EXPORT_NAME, (String)info.getTarget());
                resRefTree.addElement(jndiTree);
            }
            xmlTree.addElement(resRefTree);
        }
    
        vector = desc.getResourceEnvRefs();
        if(vector != null && !vector.isEmpty())
        {
            XMLTree resEnvRefTree = new XMLTree(RES_ENV_REF);
            for(int i = 0; i < vector.size(); i++)
            {
                XMLTree jndiTree = new XMLTree(JNDI_INFO);
                JNDIInfo info = (JNDIInfo)vector.get(i);
                XMLUtil.constructSubtree(jndiTree, REF_NAME, info.getRefName());
                XMLUtil.constructSubtree(jndiTree, EXPORT_NAME, (String)info.getTarget());
                resEnvRefTree.addElement(jndiTree);
            }
            xmlTree.addElement(resEnvRefTree);
        }
    
        return xmlTree;
    }

    /**
     * Parsing runs with validation off, so a malformed structure is caught only by the checks in
     * getUserObject.
     */
    public Object load(InputStream inputStream) throws Exception
    {
        XMLUtil xmlUtil = new XMLUtil();
        boolean validate = false;
        // getType() tells the parser which document type to expect.
        XMLTree xmlTree = xmlUtil.process(inputStream, validate, getType());

        return getUserObject(xmlTree);
    }

    public Object getUserObject(XMLTree xmlTree)
        throws XMLConverterException
    {
        // Any other root name makes the method return null rather than throw.
        if(xmlTree.getName().equals(JEUS_CLIENT_DD))
        {
            ClientContainerDescriptor desc = new ClientContainerDescriptor();
    
            String name = null, value = null;
            
            //Constructing application Info
            XMLTree moduleInfoTree = xmlTree.getFirstElement(MODULE_INFO);
            if(moduleInfoTree != null)
            {
            	name = XMLUtil.getSubtreeValue(moduleInfoTree, MODULE_NAME);
            	value = XMLUtil.getSubtreeValue(moduleInfoTree, APP_MAIN_CLASS);
            }
                
            // Name and main class are set only when they contain something besides blanks; the
            // untrimmed text is stored, and a blank or missing value leaves the descriptor's own
            // default.
            if(name != null)
            	if(name.trim().compareTo("") != 0)
            		desc.setName(name);
            	
            if(value != null)
            	if(value.trim().compareTo("") != 0)
            		desc.setAppMainClassName(value);
            
            // The argument vector is always set, in element order, and is empty when module-info
            // or app-argument is absent.
            Vector arguments = new Vector();
            if(moduleInfoTree != null)
            {
                Enumeration e = moduleInfoTree.elements(APP_ARGUMENT);
                while(e.hasMoreElements())
                {
                	XMLTree tree = (XMLTree)e.nextElement();
                	String argument = tree.getValue();
                	arguments.addElement(argument);
                }
            }
            desc.setAppArgs(arguments);
            
            // scheduler is looked up directly under the root, which is where constructXMLTree puts
            // it.
            value= XMLUtil.getSubtreeValue(xmlTree, SCHEDULER);
            if(value != null && value.trim().compareToIgnoreCase("true") == 0)
            	desc.setScheduling(true);
            else 
            	desc.setScheduling(false);

            // When system-log is missing, every logging setting keeps the descriptor's default.
            XMLTree loggingTree = xmlTree.getFirstElement(LOGGING);
            if(loggingTree != null)
            {
  				int destination = WIOCommonXMLConverter.getLogDestination(loggingTree);
            	desc.setLogDestination(destination);

                // A buffer size that Integer.valueOf cannot parse, such as "4k", is logged and
                // turned into an XMLConverterException; a missing element keeps the default.
                value = XMLUtil.getSubtreeValue(loggingTree, BUFFER_SIZE);
				if(value!= null) {
                    try {
                        int number = Integer.valueOf(value);
                        desc.setLogBufferSize(number);
                    } catch(Exception ex){
                    	Logger.log(5121, new String[]{BUFFER_SIZE, "wrong type of value"}, 
                    			3);
                        throw new XMLConverterException(5121,
                        		new String[]{BUFFER_SIZE, "wrong type of value"});
                    }
				}
                
                // Level words are matched ignoring case but without trimming, so "Debug" gives 3
                // while " debug" goes to the error branch; a missing level keeps the default.
                value = XMLUtil.getSubtreeValue(loggingTree, LEVEL);
                if(value != null){
                    if (value.compareToIgnoreCase("fatal")==0){
                        desc.setLogLevel(0);
                    }
                    else if (value.compareToIgnoreCase("notice")==0){
                        desc.setLogLevel(1);
                    }
                    else if (value.compareToIgnoreCase("information")==0){
                        desc.setLogLevel(2);
                    }
                    else if (value.compareToIgnoreCase("debug")==0){
                        desc.setLogLevel(3);
                    }
                    else{
                    	Logger.log(5121, 
                    		new String[]{LEVEL, "wrong type of value"}, 3);
                        throw new XMLConverterException(5121, 
                        		new String[]{LEVEL, "wrong type of value"});
                    }
                }
                
                // The file name is set even when the element is absent, which stores null.
                value = XMLUtil.getSubtreeValue(loggingTree, LOG_FILE_NAME);
                desc.setLogFileName(value);

                // A files-per-day value that cannot be parsed is ignored, and the descriptor keeps
                // its current count.
                String filesPerDay = XMLUtil.getSubtreeValueDefault(loggingTree, FILES_PER_DAY, "1");

				try
				{
                    int number = Integer.parseInt(filesPerDay);
					desc.setLogFilesPerDay(number);
				}
                catch(Exception ex)
                {
				}
            }

            // Constructing Security Values
            XMLTree securityTree = xmlTree.getFirstElement(SECURITY_INFO);
            
            // The switch depends only on whether the element exists; an empty security-info still
            // turns it on, with null provider, user and password.
            if(securityTree == null)
                desc.setSecuritySwitch(false);
            else
            {
                desc.setSecuritySwitch(true);
                name = XMLUtil.getSubtreeValue(securityTree, PROVIDER_NODE_NAME);
                value = XMLUtil.getSubtreeValue(securityTree, USER);
                String password = XMLUtil.getSubtreeValue(securityTree, PASSWORD);
                desc.setSecurityProviderNodeName(name);
                desc.setUserName(value);
                desc.setPasswrod(password);
            }
            
            // getElements(ENV) collects every env element directly under the root, in document
            // order.
            Vector startOptionVector = xmlTree.getElements(ENV);
            XMLTree envTree = null;
            String type = null;
            Object target = null;
            Vector vector = new Vector();
            for(int i = 0; i < startOptionVector.size(); i++)
            {
                envTree = (XMLTree)startOptionVector.get(i);
                name = XMLUtil.getSubtreeValue(envTree, NAME);
                // Each env entry needs a name and a type; a missing one stops the whole load with
                // an XMLConverterException.
                if(name == null)
                {
                    throw new XMLConverterException(12100,
                    		new String[]{"ENV_NAME", "setting required"});
                }
                type = XMLUtil.getSubtreeValue(envTree, TYPE);
                if(type == null)
                {
                    throw new XMLConverterException(12100,
                    		new String[]{"ENV_TYPE", "setting required"});
                }
                value = XMLUtil.getSubtreeValue(envTree, VALUE);

                target="";
                // Short type words match ignoring case ("int" and "Integer" both give an Integer),
                // while full class names must match exactly: type "LONG" with "42" gives Long 42,
                // but "java.lang.long" matches neither test and keeps "42" as a String.
                if(type.compareToIgnoreCase("int") == 0 || type.compareToIgnoreCase("Integer") == 0 || type.equals("java.lang.Integer"))
                {
                    target = Integer.valueOf(value);
                }
                else if(type.compareToIgnoreCase("long") == 0 || type.equals("java.lang.Long"))
                {
                    target = Long.valueOf(value);
                }
                else if(type.compareToIgnoreCase("float") == 0 || type.equals("java.lang.Float"))
                {
                    target = Float.valueOf(value);
                }
                else if(type.compareToIgnoreCase("boolean") == 0 || type.equals("java.lang.Boolean"))
                {
                    target = Boolean.valueOf(value);
                }
                else if(type.compareToIgnoreCase("double") == 0 || type.equals("java.lang.Double"))
                {
                    target = Double.valueOf(value);
                }
                else if(type.compareToIgnoreCase("byte") == 0 || type.equals("java.lang.Byte"))
                {
                    target = Byte.valueOf(value);
                }
                else if(type.compareToIgnoreCase("short") == 0 || type.equals("java.lang.Short"))
                {
                    target = Short.valueOf(value);
                }
                else if(type.compareToIgnoreCase("char") == 0 || type.equals("java.lang.Character"))
                {
                    // Only the first character of the value is kept, so "yes" becomes 'y'.
                    char[] carray = value.toCharArray();
                    target = new Character(carray[0]);
                }
                else
                    target = value;

                JNDIInfo info = new JNDIInfo(name, 	target);
                vector.addElement(info);
            }
            // The env vector is always set, and is empty when the document has no env elements.
            desc.setEnvs(vector);
            
            // Only the first ejb-ref element is read, so any further ejb-ref elements are skipped.
            XMLTree ejbRefTree = xmlTree.getFirstElement(EJB_REF);
            vector = new Vector();
            if(ejbRefTree != null)
            {
                // getElements() returns every child of the wrapper whatever its tag, so each child
                // is read as a jndi-info entry.
                Vector tempVector = ejbRefTree.getElements();
            
                XMLTree tempTree = null;
                for(int i = 0; i < tempVector.size(); i++)
                {
                    tempTree = (XMLTree)tempVector.get(i);
                    name = XMLUtil.getSubtreeValue(tempTree, REF_NAME);
                    if(name == null)
                    {
                        throw new XMLConverterException(12100, 
                        		new String[]{"EJB_REF's REF_NAME", "setting required"});
                    }
                    value = XMLUtil.getSubtreeValue(tempTree, EXPORT_NAME);
                    if(value == null)
                    {
                        throw new XMLConverterException(12100, 
                        		new String[]{"EJB_REF's EXPORT_NAME", "setting required"});
                    }
                    JNDIInfo info = new JNDIInfo(name, value);
                    vector.addElement(info);
                }
            }
            // Each reference vector is set even when empty, so the descriptor never keeps
            // references from anywhere but this document.
            desc.setEJBRefs(vector);
        
            // res-ref is read in the same way as ejb-ref, with its own labels in the
            // required-setting errors.
            XMLTree resRefTree = xmlTree.getFirstElement(RES_REF);
            vector = new Vector();
            if(resRefTree != null)
            {
                Vector tempVector = resRefTree.getElements();
                XMLTree tempTree = null;
                for(int i = 0; i < tempVector.size(); i++)
                {
                    tempTree = (XMLTree)tempVector.get(i);
                    name = XMLUtil.getSubtreeValue(tempTree, REF_NAME);
                    if(name == null)
                    {
                        throw new XMLConverterException(12100, 
                        		new String[]{"RES_REF's REF_NAME", "setting required"});
                    }
                    value = XMLUtil.getSubtreeValue(tempTree, EXPORT_NAME);
                    if(value == null)
                    {
                        throw new XMLConverterException(12100, 
                        		new String[]{"RES_REF's EXPORT_NAME", "setting required"});
                    }
                    JNDIInfo info = new JNDIInfo(name, value);
                    vector.addElement(info);
                }
            }
            desc.setResourceRefs(vector);
        
            // res-env-ref follows the same pattern, again with only the first wrapper element
            // read.
            XMLTree resEnvRefTree = xmlTree.getFirstElement(RES_ENV_REF);
            vector = new Vector();
            if(resEnvRefTree != null)
            {
                Vector tempVector = resEnvRefTree.getElements();
                XMLTree tempTree = null;
                for(int i = 0; i < tempVector.size(); i++)
                {
                    tempTree = (XMLTree)tempVector.get(i);
                    name = XMLUtil.getSubtreeValue(tempTree, REF_NAME);
                    if(name == null)
                    {
                        throw new XMLConverterException(12100, 
                        		new String[]{"RES_ENV_REF's REF_NAME", "setting required"});
                    }
                    value = XMLUtil.getSubtreeValue(tempTree, EXPORT_NAME);
                    if(value == null)
                    {
                        throw new XMLConverterException(12100, 
                        		new String[]{"RES_ENV_REF's EXPORT_NAME", "setting required"});
                    }
                    JNDIInfo info = new JNDIInfo(name, value);
                    vector.addElement(info);
                }
            }
            desc.setResourceEnvRefs(vector);

            // A descriptor is returned only after every env and reference entry has passed its
            // required-field checks.
            return desc;
        }

        return null;
    }
}
