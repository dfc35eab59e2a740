/*
 * Holds the settings of one listener connection, taking most values as text and either validating
 * them or falling back to defaults, then handing them back through getters. Listener type, port,
 * connection port count and key or trust store paths throw DescriptorException on bad input, while
 * the other setters keep or reset a default without complaint. Store paths are resolved against a
 * config directory and must exist on disk. Backup servers are nested ConnectionDescriptor
 * instances: printDescriptor reports this listener according to its type, then each backup through
 * printDescriptor2. setAccessControl must run before any allowed-server call, or those addresses
 * are dropped.
 */
package jeus.servlet.deployment.descriptor;

import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import jeus.servlet.util.FileUtil;
import jeus.util.JeusProperties;
import jeus.util.VirtualDNS;
import jeus.util.message.JeusMessage_WebContainer0;

public class ConnectionDescriptor implements Serializable {
	/**
	 * Default for postdataReadTimeout, set by the constructor and kept when the setter gets null
	 * or unparsable text.
	 */
	public static final int DEFAULT_POSTDATA_READ_TIMEOUT = 30000;

	public static final String DEFAULT_SCHEME = "http";

	private String listenerId;

	private String listenerType;

	private int port;

	private boolean accessControl;

	private int backlog;

	private String webServerAddress;

	private int connectionPortNum;

	private String registerId;

	private String busyNotifyPage;

	/**
	 * Stays null until an address is accepted while access control is on; getAllowedServers hides
	 * the null behind an empty Vector.
	 */
	private Vector allowedServers;

	private int postdataReadTimeout;

	private ThreadPoolDescriptor tpoolDesc;

	/**
	 * Null until the first backup is added, and getBackupServerDescriptor returns that null as is.
	 */
	private Vector backupServerDescs;

	private int inputBufferSize;

	private int outputBufferSize;

	private boolean requestPrefetch;

	private boolean disablePipe;

	private String webtobHome;

	private int webtobIpcbaseport;

	private String XAResourceClass;

	private boolean enableSecure;

	private boolean clientAuth;

	private String sslProtocol;

	private List cipherSuites;

	private String keyStoreFile;
	private String keyAlias;

	private String keyStorePass;

	private String keyStoreType;

	private String keyManagementAlgorithm;

	private String trustStoreFile;

	private String trustStorePass;

	private String trustStoreType;

	private String trustManagementAlgorithm;

	/**
	 * Flag for checkStoreFile that sends the resolved path to keyStoreFile.
	 */
	private final int STORE_FILE_TYPE_KEY = 1;

	/**
	 * Flag for checkStoreFile that sends the resolved path to trustStoreFile.
	 */
	private final int STORE_FILE_TYPE_TRUST = 2;

	// webtob read timeout
	private int readTimeout = 0;

	private String dispatcherConfigClass = null;

	/**
	 * -1 marks "not set"; the setter turns any negative or unparsable value into -1.
	 */
	private long reconnectTimeout = -1;

	private String scheme = DEFAULT_SCHEME;

	private boolean adminChannel = false;

	// for tmax
	private String serverGroupName = null;

	private String serverType = null;

	private String serverName = null;

	private String tmaxBackupAddress = null;

	private String tmaxBackupPort = null;

	private String backupServerGroupName = null;

	/**
	 * Default version; setTmaxVersion ignores null, so this stays until a non-null value arrives.
	 */
	private String tmaxVersion = "3X";

	private boolean isKeepAlive = true;

	private int maxKeepAliveRequests = 100;

	private boolean useNio = false;

	/**
	 * Defaults: port 8080, backlog 50, loopback address, one connection port, registration id
	 * "default", 8192-byte buffers, and -1 for the IPC base port as "unset".
	 */
	public ConnectionDescriptor() {
		port = 8080;
		accessControl = false;
		listenerId = null;
		listenerType = null;
		backlog = 50;
		webServerAddress = "127.0.0.1";
		connectionPortNum = 1;
		registerId = "default";
		allowedServers = null;
		inputBufferSize = 8192;
		outputBufferSize = 8192;
		webtobIpcbaseport = -1;
		postdataReadTimeout = DEFAULT_POSTDATA_READ_TIMEOUT;

		disablePipe = false;
		requestPrefetch = true;
		webtobHome = null;
	}

	public String toString() {
		return new StringBuffer().append(listenerType).append("[").append(
				listenerId).append("(").append(webServerAddress).append(":")
				.append(port).append(")]").toString();
	}

	public void setListenerId( String id ) throws DescriptorException {
		listenerId = id;
	}

	/**
	 * Matches the name ignoring case and stores the canonical spelling, so "httplistener" becomes
	 * "HttpListener". Unknown names throw with the given text, and null throws a separate message;
	 * either way listenerType keeps its old value.
	 */
	public void setListenerType( String type ) throws DescriptorException {
		if( type != null ) {
			if( type.equalsIgnoreCase("WebtobListener") )
				listenerType = "WebtobListener";
			else if( type.equalsIgnoreCase("ApacheListener") )
				listenerType = "ApacheListener";
			else if( type.equalsIgnoreCase("HttpListener") )
				listenerType = "HttpListener";
			else if( type.equalsIgnoreCase("TCPListener") )
				listenerType = "TCPListener";
			else if( type.equalsIgnoreCase("Ajp13Listener") )
				listenerType = "Ajp13Listener";
			else if( type.equalsIgnoreCase("TmaxListener") )
				listenerType = "TmaxListener";
			else if( type.equalsIgnoreCase("UDPListener") )
				listenerType = "UDPListener";
			else {
				throw new DescriptorException(
						JeusMessage_WebContainer0._1250, new String[] { type });
			}
		} else {
			throw new DescriptorException(JeusMessage_WebContainer0._1251);
		}
	}

	/**
	 * "pipe" in any case is stored as -1, which is why every other value must be positive. "abc"
	 * throws _1252, while "0" or "-5" throw _1253 after the field has already taken the parsed
	 * number. Null throws _1254.
	 */
	public void setPort( String port ) throws DescriptorException {
		if( port != null ) {
			if( port.equalsIgnoreCase("pipe") ) {
				this.port = -1;
			} else {
				try {
					this.port = Integer.parseInt(port);
				} catch( NumberFormatException nfe ) {
					throw new DescriptorException(JeusMessage_WebContainer0._1252,
							String.valueOf(port));
				}
				if( this.port <= 0 ) {
					throw new DescriptorException(JeusMessage_WebContainer0._1253,
							String.valueOf(port));
				}
			}
		} else {
			throw new DescriptorException(JeusMessage_WebContainer0._1254);
		}
	}

	/**
	 * Null leaves the backlog unchanged. Unparsable text keeps the previous value, which is then
	 * checked too, and any result at or below zero becomes 50: "0" gives 50, "128" gives 128.
	 */
	public void setBacklog( String blog ) {
		if( blog != null ) {
			try {
				backlog = Integer.parseInt(blog);
			} catch( NumberFormatException nfe ) {
			}
			if( backlog <= 0 )
				backlog = 50;
		}
	}

	public void setAccessControl( String access ) {
		// Only the exact lowercase "true" turns access control on; "TRUE", null or anything else
		// turns it off.
		if( access != null && access.equals("true"))
			accessControl = true;
		else
			accessControl = false;
	}

	public void setWebServerAddress( String addr ) {
		if( addr != null ) {
			webServerAddress = addr;
		}
	}

	/**
	 * Null keeps the current count. Unparsable text throws and leaves the field unchanged.
	 */
	public void setConnectionPortNum( String ports )
			throws DescriptorException {
		if( ports != null ) {
			try {
				connectionPortNum = Integer.parseInt(ports);
			} catch( NumberFormatException nfe ) {
				throw new DescriptorException(JeusMessage_WebContainer0._1255,
						String.valueOf(ports));
			}

			// The field is reset to 1 before throwing, so a caller that catches the exception
			// still holds a usable count instead of 0 or a negative number.
			if( connectionPortNum <= 0 ) {
				connectionPortNum = 1;
				throw new DescriptorException(JeusMessage_WebContainer0._1255,
						String.valueOf(ports));
			}
		}
	}

	public void setRegistrationId( String id ) {
		if( id != null ) {
			registerId = id;
		}
	}

	public void setBusyNotifyPage( String page ) {
		if( page != null ) {
			busyNotifyPage = page;
		}
	}

	/**
	 * Ignored when access control is off, so this depends on setAccessControl having run first.
	 * Duplicate addresses are all appended.
	 */
	public void addAllowedServer( String addr ) {
		// if access control is disabled, do not add the allowed server address
		// to the list
		if( accessControl && addr != null ) {
			if( allowedServers == null ) {
				allowedServers = new Vector();
			}
			allowedServers.addElement(addr);
		}
	}

	public void setAllowedServer( Vector servers ) {
		// if access control is disabled, do not set the list.
		if( accessControl && servers != null && servers.size() > 0 )
			allowedServers = servers;
	}

	// inputBufferSize
	public void setInputBufferSize( String size ) {
		if( size != null ) {
			try {
				inputBufferSize = Integer.parseInt(size);
			} catch( NumberFormatException nfe ) {
				// default buffer size is 8192
				inputBufferSize = 8192;
			}

			if( inputBufferSize < 0 )
				inputBufferSize = 8192;
		}
	}

	// outputBufferSize
	public void setOutputBufferSize( String size ) {
		if( size != null ) {
			try {
				outputBufferSize = Integer.parseInt(size);
			} catch( NumberFormatException nfe ) {
				outputBufferSize = 8192;
			}

			if( outputBufferSize < 0 )
				outputBufferSize = 0;
		}
	}

	/**
	 * Unparsable text prints a stack trace and keeps the previous value. Null prints a notice to
	 * standard output and also keeps it.
	 */
	public void setReadTimeout( String timeout ) {
		if( timeout != null ) {
			try {
				readTimeout = Integer.parseInt(timeout);
			} catch( Exception e ) {
				e.printStackTrace();
			}
		} else {
			System.out.println("***** timeout null");
		}

	}

	/**
	 * Null or unparsable text keeps the current value. There is no range check, so zero or
	 * negative numbers are stored.
	 */
	public void setPostdataReadTimeout( String timeout ) {
		if( timeout != null ) {
			try {
				postdataReadTimeout = Integer.parseInt(timeout) ;
			} catch( Exception e ) {
			}
		}
	}

	public void setThreadPoolDescriptor( ThreadPoolDescriptor desc ) {
		tpoolDesc = desc;
	}

	public void addBackupServerDescriptor( ConnectionDescriptor desc ) {
		if( backupServerDescs == null ) {
			backupServerDescs = new Vector();
		}
		backupServerDescs.addElement(desc);
	}

	public void setRequestPrefetch( boolean value ) {
		this.requestPrefetch = value;
	}

	/** The tools' name of the request prefetch (request queueing) setting; null keeps it. */
	public void setRequestQueueing( String value ) {
		// Boolean.valueOf ignores case, so " TRUE " becomes true after trimming, and any other
		// text becomes false.
		if (value != null)
			this.requestPrefetch = Boolean.valueOf(value.trim()).booleanValue();
	}

	public void setWebtobHome( String value ) {
		this.webtobHome = value;
	}

	/**
	 * Null or "" keeps the current value, which is -1 unless set before. Negative numbers and
	 * unparsable text both become -1.
	 */
	public void setReconnectTimeout( String value ) {

		if( value == null || value.equals("") ) {
			return;
		}

		try {
			reconnectTimeout = Long.parseLong(value);
			if( reconnectTimeout < 0 )
				reconnectTimeout = -1;
		} catch( Exception e ) {
			reconnectTimeout = -1;
		}
	}

	public void setDisablePipe( String value ) {

		// Only the exact lowercase "true" disables the pipe; any other value, null included,
		// enables it.
		if( value != null && value.equals("true") ) {
			this.disablePipe = true;
		} else {
			this.disablePipe = false;
		}
	}

	public void setDispatcherConfigClass( String value ) {
		this.dispatcherConfigClass = value;
	}

	/**
	 * Surrounding blanks are trimmed. A null or blank value keeps the current scheme, "http" by
	 * default.
	 */
	public void setScheme( String s ) {
		if( s != null ) {
			s = s.trim();
			if( !s.equals("") )
				scheme = s;
		}
	}

	public void setAdminChannel( String value ) {
		// Exact lowercase "true" only; anything else clears the flag.
		if( value != null && value.equals("true") ) {
			this.adminChannel = true;
		} else {
			this.adminChannel = false;
		}
	}

	/**
	 * Unparsable, zero or negative values all become -1, the value that printDescriptor skips.
	 */
	public void setWebtobIpcbaseport( String port ) {
		if( port != null ) {
			try {
				webtobIpcbaseport = Integer.parseInt(port);
			} catch( NumberFormatException nfe ) {
				webtobIpcbaseport = -1;
			}

			if( webtobIpcbaseport <= 0 )
				webtobIpcbaseport = -1;
		}
	}

	public void setIsKeepAlive( boolean isKeepAlive ) {
		this.isKeepAlive = isKeepAlive;
	}

	public void setMaxKeepAliveRequests( int maxKeepAliveRequests ) {
		this.maxKeepAliveRequests = maxKeepAliveRequests;
	}

	public void setEnableSecure( boolean enableSecure ) {
		this.enableSecure = enableSecure;
	}

	public void setClientAuth( boolean clientAuth ) {
		this.clientAuth = clientAuth;
	}

	public void setSslProtocol( String sslProtocol ) {
		this.sslProtocol = sslProtocol;
	}

	public void setCipherSuites( List cipherSuites ) {
		this.cipherSuites = cipherSuites;
	}

	/**
	 * Goes through checkStoreFile, so the key store path is resolved and stored before the
	 * existence check. It stays stored even when that check throws.
	 */
	public void setKeyStoreFile( String keyStoreFile )
			throws DescriptorException {
		checkStoreFile(STORE_FILE_TYPE_KEY, keyStoreFile);
	}

	public void setKeyStorePass( String keyStorePass ) {
		this.keyStorePass = keyStorePass;
	}

	public void setKeyStoreType( String keyStoreType ) {
		this.keyStoreType = keyStoreType;
	}

	public void setKeyManagementAlgorithm( String keyManagementAlgorithm ) {
		this.keyManagementAlgorithm = keyManagementAlgorithm;
	}

	/**
	 * Same path as setKeyStoreFile, but the result goes to trustStoreFile.
	 */
	public void setTrustStoreFile( String trustStoreFile )
			throws DescriptorException {
		checkStoreFile(STORE_FILE_TYPE_TRUST, trustStoreFile);
	}

	public void setTrustStorePass( String trustStorePass ) {
		this.trustStorePass = trustStorePass;
	}

	public void setTrustStoreType( String trustStoreType ) {
		this.trustStoreType = trustStoreType;
	}

	public void setTrustManagementAlgorithm( String trustManagementAlgorithm ) {
		this.trustManagementAlgorithm = trustManagementAlgorithm;
	}

	public String getListenerId() {
		return listenerId;
	}

	public String getListenerType() {
		return listenerType;
	}

	public int getPort() {
		return port;
	}

	public boolean isAccessControl() {
		return accessControl;
	}

	public int getBacklog() {
		return backlog;
	}

	public String getWebServerAddress() {
		return webServerAddress;
	}

	public int getConnectionPortNum() {
		return connectionPortNum;
	}

	public String getRegistrationId() {
		return registerId;
	}

	public String getBusyNotifyPage() {
		return busyNotifyPage;
	}

	/**
	 * When nothing was added, each call returns a fresh empty Vector, so adding to it does not
	 * change the descriptor. Otherwise the stored list itself is returned.
	 */
	public Vector getAllowedServers() {
		if( allowedServers == null )
			return new Vector(); //return an empty Vector
		else
			return allowedServers;
	}

	public ThreadPoolDescriptor getThreadPoolDescriptor() {
		return tpoolDesc;
	}

	public Vector getBackupServerDescriptor() {
		return backupServerDescs;
	}

	public int getInputBufferSize() {
		return inputBufferSize;
	}

	public int getOutputBufferSize() {
		return outputBufferSize;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public int getPostdataReadTimeout() {
		return postdataReadTimeout;
	}

	public boolean getRequestPrefetch() {
		return requestPrefetch;
	}

	/**
	 * Reads the same field as getRequestPrefetch.
	 */
	public boolean getRequestQueueing() {
		return requestPrefetch;
	}

	public String getWebtobHome() {
		return webtobHome;
	}

	public long getReconnectTimeout() {
		return reconnectTimeout;
	}

	public boolean getDisablePipe() {
		return this.disablePipe;
	}

	public String getDispatcherConfigClass() {
		return this.dispatcherConfigClass;
	}

	public String getScheme() {
		return this.scheme;
	}

	public boolean getAdminChannel() {
		return this.adminChannel;
	}

	public int getWebtobIpcbasePort() {
		return this.webtobIpcbaseport;
	}

	public boolean isKeepAlive() {
		return isKeepAlive;
	}

	public int getMaxKeepAliveRequests() {
		return maxKeepAliveRequests;
	}

	public boolean isEnableSecure() {
		return enableSecure;
	}

	public boolean isClientAuth() {
		return clientAuth;
	}

	/** The client authentication setting as text, "true" or "false". */
	public String getClientAuth() {
		return String.valueOf(clientAuth);
	}

	/** The alias of the server key in the key store; null lets JSSE choose. */
	public String getKeyAlias() {
		return keyAlias;
	}

	public String getSslProtocol() {
		return sslProtocol;
	}

	public List getCipherSuites() {
		return cipherSuites;
	}

	public String getKeyStoreFile() {
		return keyStoreFile;
	}

	public String getKeyStorePass() {
		return keyStorePass;
	}

	public String getKeyStoreType() {
		return keyStoreType;
	}

	public String getKeyManagementAlgorithm() {
		return keyManagementAlgorithm;
	}

	public String getTrustStoreFile() {
		return trustStoreFile;
	}

	public String getTrustStorePass() {
		return trustStorePass;
	}

	public String getTrustStoreType() {
		return trustStoreType;
	}

	public String getTrustManagementAlgorithm() {
		return trustManagementAlgorithm;
	}

	/**
	 * A relative name such as "server.jks" becomes
	 * JEUS_HOME/config/<LOCAL_VIRTUALNAME>/server.jks; an absolute path is kept as is. The chosen
	 * field is assigned first, then a missing file throws "File Not Found: " followed by the full
	 * path.
	 */
	private void checkStoreFile( int flag, String storeFile )
			throws DescriptorException {
		String jeusHome = JeusProperties.JEUS_HOME;

		if( FileUtil.isAbsolutePath(storeFile) == false ) {
			storeFile = new StringBuffer().append(jeusHome).append(File.separator).append(
					"config").append(File.separator).append(
					VirtualDNS.LOCAL_VIRTUALNAME).append(File.separator).append(
					storeFile).toString();
		}

		if( flag == STORE_FILE_TYPE_KEY ) {
			this.keyStoreFile = storeFile;
		} else {
			this.trustStoreFile = storeFile;
		}

		if( (new File(storeFile)).exists() == false ) {
			throw new DescriptorException(new StringBuffer().append(
					"File Not Found: ").append(storeFile).toString());
		}
	}

	/**
	 * Dereferences listenerType and tpoolDesc without null checks, so both must be set before this
	 * is called.
	 */
	public void printDescriptor( PrintWriter out ) {
		out.println(new StringBuffer().append("<<< connection [").append(listenerId).append("] >>>").toString());
		out.println(new StringBuffer().append("  - type                  : ").append(listenerType).toString());
		out.println(new StringBuffer().append("  - address               : ").append(webServerAddress).toString());
		out.println(new StringBuffer().append("  - port                  : ").append(port).toString());
		out.println(new StringBuffer().append("  - scheme                : ").append(scheme).toString());

		// Backlog is printed for every type except WebtobListener.
		if( !listenerType.equals("WebtobListener") )
			out.println(new StringBuffer().append("  - backlog             : ").append(backlog).toString());

		out.println(new StringBuffer().append("  - output buffer size    : ").append(outputBufferSize).toString());

		// The busy notify page applies only to types other than WebtobListener and TCPListener.
		if( !listenerType.equals("WebtobListener")
				&& !listenerType.equals("TCPListener") ) {
			out.println(new StringBuffer().append("  - busy notify page      : ").append(busyNotifyPage).toString());
		}

		// Block printed only for WebtobListener. The IPC base port inside it is printed only when
		// positive, that is, when it was explicitly set.
		if( listenerType.equals("WebtobListener") ) {
			out.println(new StringBuffer().append("  - hth count                : ").append(connectionPortNum).toString());
			out.println(new StringBuffer().append("  - registration id          : ").append(registerId).toString());
			out.println(new StringBuffer().append("  - disable pipe             : ").append(disablePipe).toString());
			out.println(new StringBuffer().append("  - webtob request prefetch  : ").append(requestPrefetch).toString());
			out.println(new StringBuffer().append("  - webtob read timeout      : ").append(readTimeout).toString());
			out.println(new StringBuffer().append("  - webtob reconnect timeout : ").append(reconnectTimeout).toString());
			out.println(new StringBuffer().append("  - enable admin channel     : ").append(adminChannel).toString());
			if( webtobIpcbaseport > 0 ) {
				out.println(new StringBuffer().append("  - webtob ipc base port     : ").append(webtobIpcbaseport).toString());
			}
		}

		// print allowed server address list
		out.println(new StringBuffer().append("  - server access ctrl    : ").append(accessControl).toString());
		// Allowed addresses are listed with indexes starting at 0, and only when access control is
		// on. A null list prints no entries.
		if( accessControl ) {
			out.println("  ++ allowd server address ++");

			int size = allowedServers == null ? 0 : allowedServers.size();
			for( int i = 0 ; i < size ; ++i )
				out.println(new StringBuffer().append("  - [").append(i).append("] ").append(allowedServers.elementAt(i)).toString());
		}

		// The dispatcher class is shown only for TCPListener.
		if( listenerType.equals("TCPListener") )
			out.println(new StringBuffer().append("  - dispatcher cfg class   : ").append(dispatcherConfigClass).toString());

		out.println(new StringBuffer().append("  - postdata read timeout : ").append(postdataReadTimeout).toString());
		tpoolDesc.printDescriptor(out);

		// Backups are numbered from 1 in the order they were added, and each prints through
		// printDescriptor2.
		if( backupServerDescs != null ) {
			int cnt = 1;
			Enumeration backupServers = backupServerDescs.elements();
			while( backupServers.hasMoreElements() ) {
				out.println(new StringBuffer().append("  ++ backup web server(").append(cnt).append(") ++").toString());
				ConnectionDescriptor desc = (ConnectionDescriptor) backupServers
						.nextElement();
				desc.printDescriptor2(out);
				cnt++;
			}
		}
	}

	/**
	 * for printing backup server's information
	 */
	public void printDescriptor2( PrintWriter out ) {
		// Prints the same fields whatever the listener type, and prints the thread pool only when
		// one is set, so it works on backups that were given only address-level settings.
		out.println(new StringBuffer().append("    - address                  : ").append(webServerAddress).toString());
		out.println(new StringBuffer().append("    - port                     : ").append(port).toString());
		out.println(new StringBuffer().append("    - scheme                   : ").append(scheme).toString());
		out.println(new StringBuffer().append("    - output buffer size       : ").append(outputBufferSize).toString());
		out.println(new StringBuffer().append("    - hth count                : ").append(connectionPortNum).toString());
		out.println(new StringBuffer().append("    - registration id          : ").append(registerId).toString());
		out.println(new StringBuffer().append("    - disable pipe             : ").append(disablePipe).toString());
		out.println(new StringBuffer().append("    - webtob request queueing  : ").append(requestPrefetch).toString());
		out.println(new StringBuffer().append("    - webtob read timeout      : ").append(readTimeout).toString());
		out.println(new StringBuffer().append("    - webtob reconnect timeout : ").append(reconnectTimeout).toString());
		out.println(new StringBuffer().append("    - postdata read timeout    : ").append(postdataReadTimeout).toString());
		out.println(new StringBuffer().append("    - enable admin channel     : ").append(adminChannel).toString());
		if( webtobIpcbaseport > 0 ) {
			out.println(new StringBuffer().append("    - webtob ipc base port     : ").append(webtobIpcbaseport).toString());
		}

		if( tpoolDesc != null ) {
			tpoolDesc.printDescriptor2(out);
		}
	}

	/**
	 * @return Returns the serverGroupName.
	 */
	public String getServerGroupName() {
		return serverGroupName;
	}

	/**
	 * @param serverGroupName
	 *            The serverGroupName to set.
	 */
	public void setServerGroupName( String serverGroupName ) {
		this.serverGroupName = serverGroupName;
	}

	/**
	 * @return Returns the serverName.
	 */
	public String getServerName() {
		return serverName;
	}

	/**
	 * @param serverName
	 *            The serverName to set.
	 */
	public void setServerName( String serverName ) {
		this.serverName = serverName;
	}

	/**
	 * @return Returns the serverType.
	 */
	public String getServerType() {
		return serverType;
	}

	/**
	 * @param serverType
	 *            The serverType to set.
	 */
	public void setServerType( String serverType ) {
		this.serverType = serverType;
	}

	/**
	 * @return Returns the tmaxBackupAddress.
	 */
	public String getTmaxBackupAddress() {
		return tmaxBackupAddress;
	}

	/**
	 * @param tmaxBackupAddress
	 *            The tmaxBackupAddress to set.
	 */
	public void setTmaxBackupAddress( String tmaxBackupAddress ) {
		this.tmaxBackupAddress = tmaxBackupAddress;
	}

	/**
	 * @return Returns the tmaxBackupPort.
	 */
	public String getTmaxBackupPort() {
		return tmaxBackupPort;
	}
	
	public void setBackupServerGroupName(String backupServerGroupName){
		this.backupServerGroupName = backupServerGroupName;
	}
	
	public String getBackupServerGroupName(){
		return this.backupServerGroupName;
	}

	/**
	 * @param tmaxBackupPort
	 *            The tmaxBackupPort to set.
	 */
	public void setTmaxBackupPort( String tmaxBackupPort ) {
		this.tmaxBackupPort = tmaxBackupPort;
	}

	/**
	 * @param tmaxVersion
	 *            The tmaxVersion to set; null is ignored.
	 */
	public void setTmaxVersion( String tmaxVersion ) {
		// Null is ignored, so the "3X" default or an earlier value remains.
		if( tmaxVersion != null )
			this.tmaxVersion = tmaxVersion;
	}

	public String getTmaxVersion() {
		return tmaxVersion;
	}

	/**
	 * @return Returns the XAResource class name.
	 */
	public String getXAResourceClass() {
		return XAResourceClass;
	}

	/**
	 * @param s
	 *            the XAResource class name to set
	 */
	public void setXAResourceClass( String s ) {
		this.XAResourceClass = s;
	}

	public void setUseNIO( boolean b ) {
		this.useNio = b;
	}

	/**
	 * @return whether NIO is used
	 */
	public boolean isUseNio() {
		return useNio;
	}
}
