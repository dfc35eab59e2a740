package jeus.jndi.jns.local;

import java.util.Hashtable;

import javax.naming.Context;

import jeus.jndi.jns.common.NamingServerException;
import jeus.jndi.jns.util.StoppableTimer;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusPort;
import jeus.util.JeusProperties;
import jeus.util.Logger;

/**
 * A client side <code>JNSLocal</code> that connects to a JNSServer.
 *
 *@see jeus.jndi.jns.local.JNSLocal 
 */
public class JNSLocalClient extends JNSLocal {
	protected long connectionDuration = -1;
	protected StoppableTimer timer;

	static {
		location = 2;
	}

	public static JNSLocal getLocalServer()	throws NamingServerException {
		// This key equals the one the Hashtable overload builds when no provider URL is given, so
		// both overloads share that instance.
		String urlKey = "127.0.0.1"+":"+JeusPort.JNDI;
		JNSLocal localServer = (JNSLocal)localServerTable.get(urlKey);
		if (localServer == null) {
			synchronized (synch) {
				// Read again under the lock so that two racing callers do not both construct a
				// client.
				localServer = (JNSLocal)localServerTable.get(urlKey);
				if (localServer == null) {
					localServer = new JNSLocalClient(null, "127.0.0.1", JeusPort.JNDI);
					localServerTable.put(urlKey, localServer);
				}
			}
		}
		return localServer;
	}
	
	
	public static JNSLocal getLocalServer(Hashtable table)	throws NamingServerException {
		String serverUrl = null;
		String hostname = null;
		//default tcp connection port number of JNS
		int jndiport = JeusPort.JNDI;


		if(table.containsKey("java.naming.provider.url")) {
			serverUrl = (String)table.get("java.naming.provider.url");
			int index = serverUrl.indexOf(":");
			if (index > 0) {
				// For example, "host:9736" gives port 9738. A non-numeric port makes parseInt
				// throw NumberFormatException, and a URL beginning with ":" falls to the else
				// branch whole.
				jndiport = Integer.parseInt(serverUrl.substring(index+1)) + 2;
				hostname = serverUrl.substring(0,index);
			}
			else {
				hostname = serverUrl;
			}

			if(hostname.equals("localhost") ||
				hostname.equals(JeusProperties.LOCAL_HOSTNAME) ||
				hostname.equals(JeusProperties.LOCAL_HOSTADDRESS) ||
				hostname.equals(JeusProperties.LOCAL_FULL_HOSTNAME))
				hostname = "127.0.0.1";

			serverUrl = hostname+":"+jndiport;
		}
		else {
			hostname = "127.0.0.1";
			serverUrl = hostname+":"+jndiport;
		}
		JNSLocal localServer = (JNSLocal)localServerTable.get(serverUrl);
		if (localServer == null) {
			synchronized (synch) {
				localServer = (JNSLocal)localServerTable.get(serverUrl);
				if (localServer == null) {
					// The key holds only host and port, so later calls with a different
					// environment get this instance with its first environment.
					localServer = new JNSLocalClient(table, hostname, jndiport);
					localServerTable.put(serverUrl, localServer);
				}
			}
		}
		return localServer;
	}
	
	/**
	 * Constructs a <code>JNSLocalClient</code> that connects
	 * to the JNS server on the given host and port
	 * 
	 */
	protected JNSLocalClient(Hashtable table, String serverUrl, int jndiport)
		throws NamingServerException {
		serverName = serverUrl;
		slnPort = jndiport;
		resolution = 30000;
		threadPoolMinSize = 2;
		threadPoolMaxSize = 10;
		threadPoolStep = 2;
		threadPoolResizePeriod= 60000;	
		connectTimeout = 600;
		
		if(table != null) {
			setEnvironment(table);
		} else {
			// Without a table, the provider URL is rebuilt from the normalized host and the
			// derived port.
			env = new Hashtable();
			
			env.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JEUSContextFactory");
			env.put(Context.PROVIDER_URL, serverName+":"+slnPort);
			env.put(Context.URL_PKG_PREFIXES, "jeus.jndi.jns.url");
		} 
		// running is set before startup; reconnect does nothing once it is false.
		running = true;
		startup();
	}
	
	protected JNSLocalClient() throws NamingServerException{
	}
	
	/**
	 * Sets environmental parameters in this <code>JNSLocalClient</code> object.
	 *
	 * @param	table	contains environmental parameters 
	 *
	 * @throws 	NamingServerException
	 */
	protected void setEnvironment(Hashtable table) throws NamingServerException
	{
		if(table.containsKey("jeus.jndi.jns.connectionduration")) {
			try { 
				// A non-numeric value fails with 7025 and anything below -1 fails with 7026; -1
				// disables the idle check and 0 cancels at the first tick after any elapsed time.
				connectionDuration = Long.parseLong((String)table.get("jeus.jndi.jns.connectionduration"));
			} catch (Exception e) {
				throw new NamingServerException(ErrorMsgManager.getLocalizedString( 7025));
			}
			if(connectionDuration < -1) {
				throw new NamingServerException(ErrorMsgManager.getLocalizedString(7026));
			}
		} else {
			connectionDuration = -1;
		}
		
		// The subclass value is read first, and the rest of the table is then handled by the
		// parent.
		super.setEnvironment(table);
	}
	
	
	public void reconnect() throws NamingServerException {
		if(!running) return;
		super.reconnect();
	}
	
	
	public void startup() throws NamingServerException {
		super.startup();

		// open timer
		try {
			// The timer is created only after the parent startup has returned normally, and
			// resolution is passed as its first argument.
			timer = new StoppableTimer(resolution, this); 
			timer.setName("JNSLocal.StoppableTimer");
			timer.setDaemon(true);
			timer.start();
		} catch (Exception ex) {
			throw new NamingServerException("Fail to start the timer "+ex);
		}
		// Idle time is measured from the end of startup.
		setLastAccessTime();
	}
	
	
	public void cancel() {
		super.cancel();
		// timer stays null if cancel runs before startup has created it.
		if(timer != null) {
			timer.finish();
		}
	}
	
	
	// GC Timer
	public void TimerTimeout() {
		// With connectionDuration=60000 and the last access 70 s ago, 70000 > 60000, so the
		// instance is cancelled; the parent timeout still runs afterwards.
		if(connectionDuration != -1) {
			try {
				if(System.currentTimeMillis() - lastAccessTime > connectionDuration) {
					cancel();
				}
			} catch (Exception e) {
				Logger.log(7036, e, 0);
			}
		}
		super.TimerTimeout();
	}
}
