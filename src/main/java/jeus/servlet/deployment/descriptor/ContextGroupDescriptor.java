/*
 * Holds the settings of one context group: its name, request, postdata and response encodings,
 * session options, JSP settings, connections, virtual hosts and response headers. The string
 * setters normalize their input: an empty encoding becomes null, flags are on only for the exact
 * text "true", and an unparsable timeout keeps the previous value. Contexts go either into a
 * default virtual host, created with the object, or into named virtual hosts kept in a table keyed
 * by host name. Lookup by context name searches the named hosts first and then falls back to the
 * default host. Adding a virtual host or connection whose key is already present throws
 * DescriptorException.
 */
package jeus.servlet.deployment.descriptor;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer0;
import jeus.xml.binding.jeusDD.LoggingType;
import jeus.xml.binding.jeusDD.PropertiesType;
import jeus.xml.binding.jeusDD.SessionConfigType;

/**
 * ContextGroupDescriptor class contains information that specified in
 * &lt;context-group&gt; section of JEUS specific DD.
 *
 *
 * @see ContextDescriptor
 * @see VirtualHostDescriptor
 * @see ConnectionDescriptor
 * @see SessionClusterDescriptor
 * @see ResponseHeaderDescriptor
 */
public class ContextGroupDescriptor implements Serializable {

    /**
     * Null until setGroupName succeeds; after that it is trimmed and not empty.
     */
    private String groupName;
    
    /**
     * For all six encoding fields, null means no encoding was configured, because each setter
     * turns both null and "" into null.
     */
    private String forcedRequestEncoding;
    private String forcedPostdataEncoding;
    private String forcedResponseEncoding;
    private String defaultRequestEncoding;
    private String defaultPostdataEncoding;
    private String defaultResponseEncoding;
    /**
     * Set to true only by the exact lowercase string "true"; "TRUE" or "yes" turn it off.
     */
    private boolean strictPostDataEncoding = false;	
    
    /**
     * Defaults to true, and setSharedSession keeps it true for null input, unlike the other flags,
     * which fall back to false.
     */
    private boolean sharedSession = true;
    private boolean persistentSession = false;
    /**
     * Default of 30, kept when setSessionTimeout gets null or text that is not a number.
     */
    private int sessionTimeout = 30;   

    private boolean printErrorToBrowser = false;
    
    /**
     * printDescriptor casts both the keys and the values of this table to String.
     */
    private Hashtable jspConfig;
    
    /**
     * Keyed by the id given to addConnectionDescriptor; getConnectionDescriptor(String port) looks
     * entries up by that same key.
     */
    private Hashtable connDescs = new Hashtable();
    /**
     * Null until setDistributedSessionDescriptor converts a DistributedSessionDescriptor into this
     * form.
     */
    private SessionClusterDescriptor dsessServerDesc;

    private ResponseHeaderDescriptor respHeaderDesc
            = new ResponseHeaderDescriptor();

    /**
     * Keyed by virtual host name; the default host is kept separately and is never put in this
     * table.
     */
    private Hashtable virtualHosts = new Hashtable();
    /**
     * Created eagerly, so getDefaultVirtualHostDescriptor and the context lookups never see null.
     */
    private VirtualHostDescriptor defaultVirtualHostDescriptor
            = new VirtualHostDescriptor();
    private LoggingType logging;
    private PropertiesType properties;
    /**
     * If this is set before setSessionTimeout runs, the parsed timeout is also copied into it; if
     * it is set afterwards, it keeps whatever timeout it already had.
     */
    private SessionConfigType sessionConfigType;
    
    public ContextGroupDescriptor() {
        // Marks the eagerly created host as the default one.
        defaultVirtualHostDescriptor.setDefaultVirtualHost(true);
    }

	public SessionConfigType getSessionConfigType() { return this.sessionConfigType; }
	public void setSessionConfigType(SessionConfigType sc) { this.sessionConfigType = sc; }
    
    //----------------------------------------
    // overriden methods
    //----------------------------------------
    public String toString() {
        // Returns null until a group name has been set.
        return groupName;
    }


    //----------------------------------------
    // methods for indirectly building
    // information to this class
    //----------------------------------------
    public void setGroupName(String n) throws DescriptorException {
        // Surrounding whitespace is trimmed, so "  web  " is stored as "web"; null, or a name that
        // is blank after trimming such as "   ", throws with the same message.
        if (n != null) {
            groupName = n.trim();
            if (groupName.length() == 0) {
                throw new DescriptorException(JeusMessage_WebContainer0._1261);
            }
        } else {
            throw new DescriptorException(JeusMessage_WebContainer0._1261);
        }
    }
    
    public void setForcedRequestEncoding(String charset) {
    	// Only null and the exact empty string clear the value; a whitespace-only charset such as
    	// " " is stored unchanged. The other five encoding setters below use the same rule.
    	if (charset == null || charset.equals("")) {
    		forcedRequestEncoding = null;
    	} else {
    		forcedRequestEncoding = charset;
    	}
    }

    public void setForcedPostdataEncoding(String charset) {
    	if (charset == null || charset.equals("")) {
    		forcedPostdataEncoding = null;
    	} else {
    		forcedPostdataEncoding = charset;
    	}    	
    }
    
    public void setForcedResponseEncoding(String charset) {
    	if (charset == null || charset.equals("")) {
    		forcedResponseEncoding = null;
    	} else {
    		forcedResponseEncoding = charset;
    	}   	
    }

    public void setDefaultRequestEncoding(String charset) {
    	if (charset == null || charset.equals("")) {
    		defaultRequestEncoding = null;
    	}else {
    		defaultRequestEncoding = charset;
    	}  	
    }

    public void setDefaultPostdataEncoding(String charset) {
    	if (charset == null || charset.equals("")) {
    		defaultPostdataEncoding = null;
    	} else {
    		defaultPostdataEncoding = charset;
    	}    	
    }
    
    public void setDefaultResponseEncoding(String charset) {
    	if (charset == null || charset.equals("")) {
    		defaultResponseEncoding = null;
    	} else {
    		defaultResponseEncoding = charset;
    	}  	
    }
    
    public void setStrictPostDataEncoding(String value) {
        if (value != null && value.equals("true")) {
            strictPostDataEncoding = true;
        } else {
            strictPostDataEncoding = false;
        }
    }

    public void setSharedSession(String shared) {
        // A missing value means sharing stays on; only a non-null value other than "true" disables
        // it.
        if (shared == null) {
            sharedSession = true;
        } else if (shared.equals("true")) {
            sharedSession = true;
        } else {
            sharedSession = false;
        }
    }

    public void setPersistentSession(String persist) {
        // Null and any text other than "true" both give false.
        if (persist == null) {
            persistentSession = false;
        } else if (persist.equals("true")) {
            persistentSession = true;
        } else {
            persistentSession = false;
        }
    }

    public void setSessionTimeout(String timeout) {
        // Null changes neither the timeout nor the session config. Text such as "abc" fails to
        // parse and leaves the old value (30 by default), but that old value is still copied into
        // sessionConfigType.
        if (timeout != null) {
            try {
                sessionTimeout = Integer.parseInt(timeout);
            } catch(NumberFormatException nfe) { /* nothing */ }
            if (sessionConfigType != null) {
            	sessionConfigType.setTimeout(sessionTimeout);
            }
        }
    }

    public void setPrintErrorToBrowser(String printing) {
        if (printing != null && printing.equals("true")) {
            printErrorToBrowser = true;
        } else {
            printErrorToBrowser = false;
        }
    }

    public void setJspConfig(Hashtable jspConf) {
        // The caller's table is stored as the same object, so changes the caller makes to it later
        // show up here.
        jspConfig = jspConf;
    }

    public void addContextDescriptorToDefaultVHostDesc(ContextDescriptor desc)
            throws DescriptorException {
        // Contexts added here are found by getContextDescriptorByName only when no named virtual
        // host has a context with the same name.
        defaultVirtualHostDescriptor.addContextDescriptor(desc);
    }

    public void addVirtualHostDescriptor(VirtualHostDescriptor desc)
            throws DescriptorException {
        // Rejects a second host with the same name and uses message _1342 filled in with that
        // name.
        String vhostName = desc.getVirtualHostName();
        Object dup = virtualHosts.get(vhostName);
        if (dup != null) {
            throw new DescriptorException(
                ErrorMsgManager.getLocalizedString(
                JeusMessage_WebContainer0._1342, vhostName));
        }
        virtualHosts.put(desc.getVirtualHostName(), desc);
    }

    public void setVirtualHostDescriptors(Hashtable value) {
        // Replaces the whole table with the caller's object and skips the duplicate-name check
        // done by addVirtualHostDescriptor.
        virtualHosts = value;
    }

    public void addConnectionDescriptor(String id, ConnectionDescriptor desc)
            throws DescriptorException {
        // A second descriptor with an id already in the table is rejected rather than replacing
        // the first.
        Object dup = connDescs.get(id);
        if (dup != null) {
            throw new DescriptorException(JeusMessage_WebContainer0._1013, id);
        }
        connDescs.put(id, desc);
    }

    public void updateConnectionDescriptor(String id, ConnectionDescriptor desc)
            throws DescriptorException {
        // Unlike addConnectionDescriptor, this inserts the entry or overwrites an existing one
        // without a duplicate check.
        connDescs.put(id, desc);
    }

    public void setDistributedSessionDescriptor(DistributedSessionDescriptor desc) {
        // The stored form is whatever SessionClusterDescriptor.valueOf builds from the given
        // descriptor.
        dsessServerDesc = SessionClusterDescriptor.valueOf(desc);
    }

    public void setResponseHeaderDescriptor(ResponseHeaderDescriptor desc) {
        // Replaces the descriptor created at construction; passing null makes
        // getResponseHeaderDescriptor return null.
        respHeaderDesc = desc;
    }

    //----------------------------------------
    // methods for directly retrieving
    // information from this class
    //----------------------------------------
    public String getGroupName() {
        return groupName;
    }

    public String getForcedRequestEncoding() {
    	return forcedRequestEncoding;
    }
    
    public String getForcedPostdataEncoding() {
    	return forcedPostdataEncoding;
    }
    
    public String getForcedResponseEncoding() {
    	return forcedResponseEncoding;
    }

    public String getDefaultRequestEncoding() {
    	return defaultRequestEncoding;
    }
    
    public String getDefaultPostdataEncoding() {
    	return defaultPostdataEncoding;
    }
    
    public String getDefaultResponseEncoding() {
    	return defaultResponseEncoding;
    }
    
    public boolean getStrictPostDataEncoding() {
        return strictPostDataEncoding;
    }

    public boolean isSharedSession() {
        return sharedSession;
    }

    public boolean isPersistentSession() {
        return persistentSession;
    }

    public int getSessionTimeout() {
        return sessionTimeout;
    }
    
    public boolean isPrintErrorToBrowser() {
        return printErrorToBrowser;
    }

    public Hashtable getJspConfig() {
        return jspConfig;
    }

    public VirtualHostDescriptor getDefaultVirtualHostDescriptor() {
        return defaultVirtualHostDescriptor;
    }

    public VirtualHostDescriptor getVirtualHostDescriptor(String vhostName) {
        // Hashtable.get throws NullPointerException for a null key, so null is answered with null
        // instead.
        if (vhostName == null) {
            return null;
        }
        return (VirtualHostDescriptor)virtualHosts.get(vhostName);
    }

    public Hashtable getVirtualHostDescriptors() {
        // Returns the live table, so changes made by the caller affect this group.
        return virtualHosts;
    }

    public ContextDescriptor getContextDescriptorByName(String ctxName) {
        // Named hosts are visited in Hashtable enumeration order, which is not defined, and the
        // first match wins. If "shop" exists in both host A and host B, either one may be
        // returned. The default host is checked only after every named host misses.
        Enumeration enumeration = virtualHosts.elements();
        while (enumeration.hasMoreElements()) {
            VirtualHostDescriptor vhDesc
                    = (VirtualHostDescriptor)enumeration.nextElement();
            ContextDescriptor ctxDesc = vhDesc.getContextDescriptor(ctxName);
            if (ctxDesc != null) {
                return ctxDesc;
            }
        }
        return defaultVirtualHostDescriptor.getContextDescriptor(ctxName);
    }

    public ContextDescriptor getContextDescriptorFromDefaultVHostDesc(
            String ctxName) {
        // Searches only the default host, unlike getContextDescriptorByName.
        return defaultVirtualHostDescriptor.getContextDescriptor(ctxName);
    }

    public Hashtable getContextDescriptorsFromDefaultVHostDesc() {
        return defaultVirtualHostDescriptor.getContextDescriptors();
    }

    public ConnectionDescriptor getConnectionDescriptor(String port) {
        return (ConnectionDescriptor)connDescs.get(port);
    }

    public Hashtable getConnectionDescriptor() {
        // Returns the live connection table itself.
        return connDescs;
    }

    public SessionClusterDescriptor getDistributedSessionDescriptor() {
        return dsessServerDesc;
    }

    public ResponseHeaderDescriptor getResponseHeaderDescriptor() {
        return respHeaderDesc;
    }

    //----------------------------------------
    // methods for printing
    // the information of this class
    //----------------------------------------
    public void printDescriptor(PrintWriter out) {
        // Fields that were never set print as "null".
        out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        out.println("+                                                     +");
        out.println("+             ContextGroup Information                +");
        out.println("+                                                     +");
        out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        out.println();
        out.println("- ContextGroup name          : " + groupName);
        out.println("- forced request encoding    : " + forcedRequestEncoding);
        out.println("- forced postdata encoding   : " + forcedPostdataEncoding);
        out.println("- forced response encoding   : " + forcedResponseEncoding);
        out.println("- default request encoding   : " + defaultRequestEncoding);
		out.println("- default postdata encoding  : " + defaultPostdataEncoding);
		out.println("- default response encoding  : " + defaultResponseEncoding);
        out.println("- session config         : ");
        out.println("    - shared                 : " + sharedSession);
        out.println("    - persistent             : " + persistentSession);
        out.println("    - timeout (stm)          : " + sessionTimeout);
        out.println("- print error to browser     : " + printErrorToBrowser);

        // The JSP section is printed only when a table was set; a key or value that is not a
        // String would throw ClassCastException here.
        if (jspConfig != null) {
            String dirName;
            String attrName;

            out.println("- jsp configuration          :");
            Enumeration enumeration = jspConfig.keys();
            while (enumeration.hasMoreElements()) {
                dirName = (String)enumeration.nextElement();
                attrName = (String)jspConfig.get(dirName);
                out.println("    + " + dirName + " : " + attrName);
            }
        }

        // Only named hosts are listed, because the default host is not in this table.
        if (virtualHosts.size() > 0) {
            out.println("- virtual host List          :");
            Enumeration enumeration = virtualHosts.elements();
            while (enumeration.hasMoreElements()) {
                VirtualHostDescriptor desc
                        = (VirtualHostDescriptor)enumeration.nextElement();
                out.println("    + " + desc.getVirtualHostName());
            }
        }

        out.println();
    }

	public LoggingType getLogging() {
		return logging;
	}
	public void setLogging(LoggingType logging) {
		this.logging = logging;
	}
	public PropertiesType getProperties() {
		return properties;
	}
	public void setProperties(PropertiesType p) {
		this.properties = p;
	}

	// settings kept for the configuration tools (web admin, manager)
	private String groupDocBase;
	private String servletHome;
	private boolean notSerializableSession = false;
	private LoggerDescriptor loggerDescriptor;
	private EmailNotifyDescriptor emailNotifyDescriptor;
	private int serialNo;

	public String getGroupDocBase() {
		return groupDocBase;
	}
	public void setGroupDocBase(String groupDocBase) throws DescriptorException {
		// Stores the value unchanged, with no trimming or check, unlike setGroupName.
		this.groupDocBase = groupDocBase;
	}
	public String getServletHome() {
		return servletHome;
	}
	public void setServletHome(String servletHome) {
		this.servletHome = servletHome;
	}
	/** Only "true" allows sessions holding objects that are not serializable. */
	public void setNotSerializableSession(String value) {
		// Calling equals on the literal also makes null safe and turns it into false.
		notSerializableSession = "true".equals(value);
	}
	public boolean isNotSerializableSession() {
		return notSerializableSession;
	}
	public LoggerDescriptor getLoggerDescriptor() {
		return loggerDescriptor;
	}
	/**
	 * Sets the value read by getLoggerDescriptor; it is separate from the logging field.
	 */
	public void setLoggingDescriptor(LoggerDescriptor loggerDescriptor) {
		this.loggerDescriptor = loggerDescriptor;
	}
	public EmailNotifyDescriptor getEmailNotifyDescriptor() {
		return emailNotifyDescriptor;
	}
	public void setEmailNotifyDescriptor(EmailNotifyDescriptor emailNotifyDescriptor) {
		this.emailNotifyDescriptor = emailNotifyDescriptor;
	}
	public void setSerialNo(int serialNo) {
		this.serialNo = serialNo;
	}
}
