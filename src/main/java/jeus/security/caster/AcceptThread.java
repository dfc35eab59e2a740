/*
 * Runs a listener on one port that accepts TCP connections. For each connection it reads a leading
 * magic integer and then a connection-type integer, and hands the socket with its wrapped streams
 * to the Caster as either a JSM peer (type 1) or another caster (type 2). startAccept binds the
 * server socket and starts the thread. stopAccept clears the running flag, stops the worker pool
 * and opens a local connection to the port so that the blocked accept returns and the loop can see
 * the flag. When accept fails, run closes and rebinds the server socket, waiting longer between
 * attempts.
 */
package jeus.security.caster;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import jeus.security.remote.WorkerPool;
import jeus.util.JeusPort;
import jeus.util.JeusSocket;
import jeus.util.Logger;
import jeus.util.RMIDeserializer;
import jeus.util.RMISerializer;

public class AcceptThread extends Thread
{
	/**
	 * Every peer must send this value as its first int; a socket that sends anything else is
	 * closed without a log entry.
	 */
	private static final int magicNum = 970380;

	private ServerSocket acceptSocket;
	private int port = JeusPort.Security;
	private int backLogSize = 50;
	private int bufferSize = 20 * 1024;

	private Caster caster;
	/**
	 * Volatile because stopAccept writes it from the caller's thread while the accept loop reads
	 * it on this thread.
	 */
	private volatile boolean running = false;

   private WorkerPool workerPool;

	public AcceptThread(Caster _caster, int _port, int _bklog, int _bufsize)
	{
		this.caster = _caster;
		this.port = _port;
		this.backLogSize = _bklog;
		this.bufferSize = _bufsize;

      workerPool = new WorkerPool();

		setName("Caster AcceptThread " + _port);
	}

	public void startAccept() throws Exception
	{
		// Repeated calls return early, so start() is never invoked twice on the same Thread
		// object.
		if ( running )  return;
		running = true;

		try
      {
			acceptSocket = new ServerSocket(port, backLogSize);
		}
		catch (Exception ex)
      {
			Logger.log(8201, Integer.toString(port), ex, 0);
			// The bind failure is rethrown after logging, so the caller learns the port could not
			// be opened and start() is not reached.
			throw ex;
		}

		start();
	}

	public void stopAccept()
	{
		if ( !running )   return;
		running = false;

      workerPool.stop();

		try
      {
         // connect dummy socket to wake up the blocked accept()
         Socket dSocket = JeusSocket.getConnection("127.0.0.1", port, 1000);
			dSocket.close();
		}
		catch (Exception _ex)
      {
		}
		finally
      {
         try { acceptSocket.close(); } catch (Exception _ex) {}
		}
	}

	public void run()
	{
		Socket acceptedSocket = null;
		int retryInterval = 1;

		while (running)
      {
			try
         {
				acceptedSocket = null;
            acceptedSocket = acceptSocket.accept();

            // A connection that arrives after stopAccept, including the wake-up connection, is
            // closed without being processed, and the server socket is closed as well.
            if ( !running )
            {
					try {
                  acceptedSocket.close();
               } catch (Exception _ex) {}
					try
               {
						acceptSocket.close();
						acceptSocket = null;
					} catch (Exception _ex) { }  
					continue;
				}
				try
				{
					processMessage(acceptedSocket);
				}
				catch (Exception pex)
				{
					Logger.log(8200, pex.getMessage(), pex, 0);
					try { acceptedSocket.close(); } catch (Exception _ex) {}
				}
			}
			catch (Exception ex)
         {
				// A message containing "socket closed" is the normal result of stopAccept closing
				// the server socket, so it is not logged.
				if ( ex.getMessage() != null && ex.getMessage().toLowerCase().indexOf("socket closed") == -1 )
					Logger.log(8200, ex.getMessage(), ex, 0);

				try {
               acceptedSocket.close();
            } catch (Exception _ex) {}

				try
            {
               acceptSocket.close();
               acceptSocket = null;
				}
				catch(Exception _ex)
            {
				}
				finally
            {
					// wait and reopen the server socket, doubling the interval up to a limit
					try
					{
						// retryInterval starts at 1 second and doubles after each successful
						// rebind while it is below 60, giving 1, 2, 4, 8, 16, 32, 64; the longest
						// wait is therefore 64 seconds, and the interval is never reset.
						Thread.sleep(retryInterval*1000);
					}
					catch(Exception _ex)	{}

					try
					{
						acceptSocket = new ServerSocket(port, backLogSize);
						// If stop happened during the sleep, the new socket is closed at once and
						// the loop condition then ends the thread.
						if ( !running )
							acceptSocket.close();
						if ( retryInterval < 60 )
                     retryInterval = retryInterval * 2;
					}
					catch (Exception _ex)
               {
						Logger.log(8201, Integer.toString(port), _ex, 0);
					}
				}
			} // try
		} // while
	}

	private void processMessage(Socket _socket) throws Exception
	{
		int magic = 0;
		int type = 0;

		RMISerializer output = null;
		RMIDeserializer input = null;

		try
      {
         // The 30-second timeout only bounds the wait for the magic number. It is cleared
         // afterwards because the socket becomes a long-lived connection read by a FetchThread.
         _socket.setSoTimeout(30000);
			_socket.setTcpNoDelay(true);

			output = new RMISerializer(new BufferedOutputStream(_socket.getOutputStream(), bufferSize));
			input = new RMIDeserializer(new BufferedInputStream(_socket.getInputStream(), bufferSize));

			magic = input.readInt();
			_socket.setSoTimeout(0);

			if ( magic != magicNum )
         {
				try
            {
					input.close();
               output.close();
               _socket.close();
				}
				catch ( Exception ex) {}

				return;
			}

			// Type 1 registers the peer as a JSM and type 2 as a caster; any other value closes
			// the connection.
			type = input.readInt();

			if ( type == 1 )
			{         // JSM connected
				caster.addConnectedJSM(_socket, input, output);
			}
			else if( type == 2 )
			{   // caster connected
				caster.addConnectedCaster(_socket, input, output);
			}
			else
			{
				try
            {
					input.close();
					output.close();
					_socket.close();
				}
				catch (Exception ex) {}
			}
		}
		catch (Exception ex)
      {
			try
         {
				input.close();
				output.close();
				_socket.close();
			}
			catch (Exception _ex) {}

			// Rethrown so that run logs the failure.
			throw ex;
		}
	}
}
