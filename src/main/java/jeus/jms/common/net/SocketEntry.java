/*
 * Owns one socket and two daemon threads: a reader thread running the supplied DataReader on the
 * socket's input stream, and a writer thread that drains a send queue into the DataWriter. Callers
 * queue objects through sendData and return at once; the writer takes all queued items as one
 * batch per pass. closeEntry marks the entry closed, wakes the writer with a dummy object, and
 * shuts down and closes the socket. A failed write closes the entry, and pingCheck uses the
 * writer's busy flag and last send time to decide whether a ping is due.
 */
package jeus.jms.common.net;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

import javax.jms.JMSException;

import jeus.jms.client.JMSServerEntry;
import jeus.util.Logger;
import jeus.util.Queue;

public class SocketEntry
{
	private java.net.Socket socket;
	private SocketEntryParameter parameter;
	private SocketReader reader;
	private SocketWriter writer;
	/**
	 * Set once by closeEntry and never reset; sendData and the writer loop both check it.
	 */
	boolean isClosed;
	private boolean reOpen;

	private static class SocketReader extends Thread
	{
		private boolean reOpen;
        private final SocketEntry owner;
		/**
		 * The reader thread starts as soon as the input stream is set.
		 */
		private SocketReader(SocketEntry owner, DataReader dr) throws IOException
		{
			super(dr);
            this.owner = owner;
			// If the input stream cannot be obtained, the error is thrown to the caller and no
			// reader thread starts.
			try
			{
				owner.parameter.reader.setInputStream(owner.socket.getInputStream());
				setDaemon(true);
				start();
			}catch(SocketException ex)
			{
				throw ex;
			}
			catch(Exception ex)
			{
				// Other failures are wrapped in an IOException that keeps the original as its
				// cause, while a SocketException passes through unchanged.
				IOException ioe = new IOException(ex.toString());
				ioe.initCause(ex);
				throw ioe;
			}
		}

		/**
		 * Same as the first constructor, but reads from the socket passed in.
		 */
		private SocketReader(SocketEntry owner, DataReader dr, boolean reOpen, Socket _dSocket) throws IOException
		{
			super(dr);
            this.owner = owner;
			this.reOpen = reOpen;
			try
			{
				owner.parameter.reader.setInputStream(_dSocket.getInputStream());
				setDaemon(true);
				start();
			}catch(SocketException ex)
			{
				throw ex;
			}
			catch(Exception ex)
			{
				IOException ioe = new IOException(ex.toString());
				ioe.initCause(ex);
				throw ioe;
			}
		}

	}

	private static class SocketWriter extends Thread
	{
        private final SocketEntry owner;
        /**
         * Objects waiting to be written; also the lock shared by sendData, the run loop and
         * pingCheck.
         */
        Queue sendQueue;
    /**
     * True from taking a batch until the DataWriter's sendData returns; pingCheck takes this as
     * proof the link is in use.
     */
    boolean isLoaded;
    	/**
    	 * Time the last batch was taken from the queue, -1 before the first; pingCheck measures
    	 * idle time from it.
    	 */
    	long lastSentTime;

		private SocketWriter(SocketEntry owner) throws IOException
		{
            this.owner = owner;
			sendQueue = new Queue();
        isLoaded = false;
        lastSentTime = -1;
			owner.parameter.writer.setOutputStream(owner.socket.getOutputStream());
			setDaemon(true);
			start();
		}

		public void run()
		{
			Object[] data;
			try
			{

				while(!owner.isClosed)
				{
					synchronized(sendQueue)
					{
						if (sendQueue.isEmpty())
							sendQueue.wait();
						// All queued objects are taken together, so several sends go out as one
						// batch.
						data = sendQueue.getAll();
                isLoaded = true;
                lastSentTime = System.currentTimeMillis();
					}
					// Checked after waking so the dummy object queued by closeEntry ends the
					// thread without being written.
					if(owner.isClosed)
						break;

					owner.parameter.writer.sendData(data);
					isLoaded = false;
				}

			}catch (InterruptedException ex){
				return ;
			}
			catch (SocketException ex)
			{
				// A failed write closes the whole entry, which shuts the socket down; an interrupt
				// only ends this thread.
				owner.closeEntry();
				return ;
			}
			catch (Exception ex)
			{
				owner.closeEntry();
				return ;
			}

		}

		/**
		 * Callers only hold the queue lock briefly and never block on the network.
		 */
		public void sendData(Object obj)
		{
			synchronized(sendQueue)
			{
				sendQueue.add(obj);
				sendQueue.notifyAll();
			}
		}

	}

	public static class SocketEntryParameter
	{
		public DataReader reader;
		public DataWriter writer;
	}

	/**
	 * The reader thread starts before the writer is built, and the DataWriter receives the socket
	 * last.
	 */
	public SocketEntry(java.net.Socket socket, SocketEntryParameter parameter) throws Exception
	{
		this.socket = socket;
		this.parameter = parameter;
		this.reader = new SocketReader(this, parameter.reader);
		this.writer = new SocketWriter(this);
		parameter.writer.setSocket(socket);
	}

	public SocketEntry(java.net.Socket socket, SocketEntryParameter parameter, boolean reOpen) throws Exception
	{
		this.socket = socket;
		this.parameter = parameter;
		this.reOpen = reOpen;

		this.reader = new SocketReader(this, parameter.reader, reOpen, socket);
		this.writer = new SocketWriter(this);
			parameter.writer.setSocket(socket);
	}

	/**
	 * Once closed this throws JMSException; otherwise the object is only queued, so a later write
	 * failure is not reported to this caller.
	 */
	public void sendData(Object obj) throws Exception
	{
		if (isClosed)
			throw new JMSException("[JMS] Connection is closed now");

		writer.sendData(obj);
	}

	/**
	 * A second call returns at once. Shutting input makes the reader's stream report end of data;
	 * afterwards the socket field is null, so getSocket returns null.
	 */
	public void closeEntry()
	{
		if(isClosed)
			return ;
		isClosed = true;
		try
		{
			// wakes the writer thread so it notices the close and exits
			writer.sendData(new Object());
		}catch (Exception ex)
		{
		}
		try
		{
			socket.shutdownInput();
			socket.shutdownOutput();
		}catch(Exception ex)
		{
			if (JMSServerEntry.DEBUG)
				Logger.directLog("[SocketEntry] got problem while closeEntry ", ex);
		}
		finally
		{
			if (socket != null)
			{
				try
				{
				  socket.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			socket = null;
		}
	}

	/**
	 * Returns true while a batch is being written, before anything has been sent, or when the link
	 * has been idle no longer than monitorInterval. Otherwise it sends a ping directly under the
	 * queue lock and returns false only if that ping throws. Example: with a 10000 ms interval and
	 * the last send 12000 ms ago, a ping goes out.
	 */
	public boolean pingCheck()
	{
		if (!writer.isLoaded)
		{
			synchronized(writer.sendQueue)
			{
				// Checked again under the lock because the writer may have taken a batch since the
				// first check.
				if (writer.isLoaded)
					return true;
				long current = System.currentTimeMillis();
				if (writer.lastSentTime != -1 && (current - writer.lastSentTime) > CommunicationEntryImpl.monitorInterval)
				{
					try
					{
						parameter.writer.sendPing();
						return true;
					}catch(Exception ex)
					{
						Logger.directLog("[JMS] SocketEntry fails to ping check. The target server is assumed to be dead.", ex);
						return false;
					}
				}
			}
		}
		return true;
	}

	public Socket getSocket()
	{
		return socket;
	}

	public java.net.InetAddress getLocalAddress()
	{
		return socket.getLocalAddress();
	}

	public int getLocalPort()
	{
		return socket.getLocalPort();
	}

	public java.net.InetAddress getInetAddress()
	{
		return socket.getInetAddress();
	}

	public int getPort()
	{
		return socket.getPort();
	}

}
