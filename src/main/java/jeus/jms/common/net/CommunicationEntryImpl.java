/*
 * Wraps one SocketEntry per connection and can run a background monitor that pings the link and
 * reports its loss to the observer. openEntry or openEntryInServer builds the SocketEntry once,
 * with a MessageReceiver feeding the dispatcher and a MessageSender writing; only openEntry starts
 * the monitor. reopenEntry closes the current socket and builds a fresh entry on a new socket.
 * Sends and address lookups delegate to the current socketEntry, so it must be opened first.
 */
package jeus.jms.common.net;

import java.net.Socket;

import javax.jms.JMSException;

import jeus.jms.client.JMSServerEntry;
import jeus.jms.common.dispatcher.DataDispatcher;
import jeus.jms.common.jms.session.SessionImpl;
import jeus.jms.common.message.MessageReceiver;
import jeus.jms.common.message.MessageSender;
import jeus.jms.common.util.ThreadPool;

public class CommunicationEntryImpl implements CommunicationEntry
{
	/**
	 * Volatile so the unlocked null check in the open methods sees an entry published inside the
	 * synchronized block; stays null until an open call runs.
	 */
	protected volatile SocketEntry socketEntry = null;
	private CommunicationObserver observer;
	private DataDispatcher dispatcher;
	public String host;
	public int port;

	/**
	 * Only the two-argument constructor sets this; while it is false, startMonitor and stopMonitor
	 * do nothing.
	 */
	private boolean isMonitoring = false;
	
	/**
	 * Reconnection attempts the monitor makes after a failed ping before it gives up; 3 is passed
	 * as the default.
	 */
	public static int maxRetries = ThreadPool.getIntParamValue(
			"jeus.jms.common.net.ConnectionMaxRetries", 3);	
	public static long ReconnectionInterval = ThreadPool.getLongParamValue(
			"jeus.jms.common.net.ReconnectionInterval", 3000);
	
	/**
	 * Milliseconds between monitor passes, and also the idle time SocketEntry.pingCheck waits for
	 * before it sends a ping.
	 */
	static long monitorInterval = ThreadPool.getLongParamValue(
            "jeus.jms.common.net.ConnectionMonitorInterval", 10000);
	/**
	 * A failed ping leads to reconnection attempts only when this is true; false is passed as the
	 * default.
	 */
	static boolean pingFailClose = ThreadPool.getBooleanParamValue(
			"jeus.jms.client.pingFailClose", false);
	private static boolean UseClientMonitor = ThreadPool.getBooleanParamValue(
			"jeus.jms.common.net.UseClientMonitor", true);
	private CMonitor cmon;
	
	public CommunicationEntryImpl(CommunicationObserver observer)
	{
		this.observer = observer;
	}
	
	public CommunicationEntryImpl(CommunicationObserver observer, boolean _isMonitoring)
	{
		this.observer = observer;
		isMonitoring = _isMonitoring;
	}
	
	/**
	 * A thread starts only when monitoring is on both globally and for this entry and no monitor
	 * is already running, so repeated opens do not stack threads.
	 */
	private void startMonitor()
	{
		if (!UseClientMonitor)
			return;
		if (!isMonitoring)
			return;
		if (cmon != null && cmon.isRunning)
			return ;
		
		cmon = new CMonitor();
	}
	
	private void stopMonitor()
	{
		if (!UseClientMonitor)
			return ;
		if (!isMonitoring)
			return ;
		
		if (cmon != null && cmon.isRunning)
			cmon.stop();
		return ;
	}
		
	/**
	 * Daemon thread started by its constructor; each pass sleeps monitorInterval, then, if pings
	 * are allowed, the ping failed and pingFailClose is set, tries to reconnect up to maxRetries
	 * times.
	 */
	private class CMonitor implements Runnable
	{
		Thread currentThread = new Thread(this);
		boolean isRunning;
		
		public CMonitor()
		{
			currentThread.setDaemon(true);
			isRunning = true;
			currentThread.start();
		}
		
		/**
		 * Clearing the flag before the interrupt lets the interrupted sleep in run exit instead of
		 * looping again.
		 */
		public void stop()
		{
			isRunning = false;
			try
			{
				currentThread.interrupt();
			}catch(Exception ex)
			{}
		}
		
		public void run()
		{
			while (isRunning)
			{
				try
				{
					currentThread.sleep(monitorInterval);
				}catch(InterruptedException ex)
				{
					// An interrupt that arrives while still running only restarts the sleep.
					if (!isRunning)
						return ;
					continue;
				}
				
				if (SessionImpl.isPingAllow() && !pingCheck() && pingFailClose)
				{
					// Example with maxRetries 3: three failing reconnect calls reach i = 2, where
					// (i + 1) >= 3 stops the monitor and notifies the observer once.
					for (int i = 0 ; i < maxRetries ; i++)
					{
						boolean isSuccess = false;
						try
						{
							// For an observer that is not a JMSServerEntry nothing is called, and
							// the attempt counts as a success.
							if (observer instanceof JMSServerEntry)
								((JMSServerEntry) observer).tryReconnectPrimaryHost();
							isSuccess = true;
						}catch(Exception ex)
						{
						}
						if (isSuccess)
							break;
						if ((i + 1) >= maxRetries)
						{
							isRunning = false;
							JMSException jmsex = new JMSException(
									"[JMS] CommnunicationImpl host("+host+"), port ("+port+") is out of reach, probably dead");
						
							try
							{
								observer.notifyDisconnection(jmsex);
							}catch(Exception ex2)
							{}
						}
					}			
				}
			}
		}
	}
	public void closeEntry()
	{
		closeEntry(true);
	}

	/**
	 * Errors from stopping the monitor or closing the socket are swallowed, so closing an entry
	 * that was never opened returns quietly.
	 */
	private void closeEntry(boolean stopMonitor)
	{
		if (stopMonitor)
		try
		{
			stopMonitor();
		}catch (Exception ex)
		{
			
		}
		try
		{
			socketEntry.closeEntry();
		}catch(Exception ex)
		{
		}
	}
	
	/**
	 * Server-side open with double-checked locking: the entry is built once, later calls are
	 * ignored, and no monitor is started.
	 */
	public void openEntryInServer(Socket socket, DataDispatcher dispatcher) throws Exception
	{
		if (socketEntry != null)
			return;
		synchronized(this)
		{
			if (socketEntry != null)
				return ;
			SocketEntry.SocketEntryParameter parameter = new SocketEntry.SocketEntryParameter();
			parameter.reader = new MessageReceiver(this, dispatcher);
			parameter.writer = new MessageSender();

			socketEntry = new SocketEntry(socket, parameter);
			
			this.dispatcher = dispatcher;
		}		
	}
	
	/**
	 * Client-side open: the same once-only creation as openEntryInServer, then the monitor starts
	 * if monitoring is on.
	 */
	public void openEntry(Socket socket, DataDispatcher dispatcher) throws Exception
	{
		if (socketEntry != null)
		{
			return;
		}

		synchronized(this)
		{
			if (socketEntry != null)
				return ;

			SocketEntry.SocketEntryParameter parameter = new SocketEntry.SocketEntryParameter();
			parameter.reader = new MessageReceiver(this, dispatcher);
			parameter.writer = new MessageSender();

			socketEntry = new SocketEntry(socket, parameter);
			this.dispatcher = dispatcher;
		
			startMonitor();
		}
	}

	/**
	 * Stops the monitor and closes the old socket outside the lock, ignoring failures, then always
	 * builds a new entry in reopen mode on the given socket and restarts the monitor.
	 */
	public void reopenEntry(Socket socket, DataDispatcher dispatcher) throws Exception
	{
		try
		{
			stopMonitor();
		}catch (Exception ex)
		{
			
		}
		try
		{
			socketEntry.closeEntry();
		}catch (Exception ex)
		{}

		synchronized(this)
		{
			SocketEntry.SocketEntryParameter parameter = new SocketEntry.SocketEntryParameter();  

			parameter.reader = new MessageReceiver(this, dispatcher, true);  
			parameter.writer = new MessageSender();

			socketEntry = new SocketEntry(socket, parameter, true);
			this.dispatcher = dispatcher;

			startMonitor();
		}
	}

	/**
	 * Any exception, including one from an entry that was never opened, is printed and counts as a
	 * failed ping.
	 */
	public boolean pingCheck()
	{
		try
		{
			return socketEntry.pingCheck();
		}catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}

	public void sendData(Object data) throws Exception
	{
		socketEntry.sendData(data);
	}
	
	public java.net.InetAddress getLocalAddress()
	{
		return socketEntry.getLocalAddress();
	}

	public int getLocalPort()
	{
		return socketEntry.getLocalPort();
	}

	public java.net.InetAddress getInetAddress()
	{
		return socketEntry.getInetAddress();
	}

	public int getPort()
	{
		return socketEntry.getPort();
	}

	public Socket getSocket()
	{
		return socketEntry.getSocket();
	}

	/**
	 * Closes the socket first, then passes the exception to the observer; each step swallows its
	 * own errors.
	 */
	public void notifyDisconnection(Exception ex)
	{
		try
		{
			socketEntry.closeEntry();
		}catch (Exception ex2){}
		try
		{
			observer.notifyDisconnection(ex);
		}catch (Exception ex1){}
	}

	/**
	 * An entry that was never opened counts as closed.
	 */
	public boolean isClosed()
	{
		return ((socketEntry == null) || socketEntry.isClosed);
	}

	public String toString()
	{
		// A closed SocketEntry has dropped its socket.
		Socket socket = (socketEntry == null) ? null : socketEntry.getSocket();
		return (socket == null) ? " closed socketEntry" : socket.toString();
	}
}
