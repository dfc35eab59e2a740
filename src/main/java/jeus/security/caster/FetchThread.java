/*
 * Reads objects from one connection until it ends. Each Message is forwarded by a new CastThread
 * and applied through serviceMessage. The string "CloseCaster", or any read error, detaches the
 * connection and stops the loop; other strings are ignored.
 */
package jeus.security.caster;

import java.net.Socket;

import jeus.security.Message;
import jeus.util.RMIDeserializer;
import jeus.util.RMISerializer;

public class FetchThread extends Thread
{
	private static final int magicNum = 970380;
	private int bufferSize = 20 * 1024;
	private boolean running = false;
	private Caster caster = null;
	private Socket client;
	private RMIDeserializer input;
	private RMISerializer output;

	public FetchThread(Caster _caster, Socket _socket, RMIDeserializer _input, RMISerializer _output, int _bufferSize)
	{
		this.caster = _caster;
		this.client = _socket;
		this.input = _input;
		this.output = _output;
		this.bufferSize = _bufferSize;

		setName("Caster FetchThread" + _socket);
	}

	public void run()
	{
		running = true;

		while ( running )
			fetchMessage();
	}

	public void fetchMessage()
   {
		Object object = null;
		Message msg = null;

		try
      {
			object = input.readObject();

			if ( object instanceof Message )
         {
				msg = (Message) object;

				// The CastThread starts before serviceMessage, so relaying to other nodes does not
				// wait for the local update; both use the same Message object.
				CastThread castThread = new CastThread(caster, msg, output);
				castThread.start();
				caster.serviceMessage(msg);
			}
			else if ( object instanceof String )
         {
				String str = (String) object;
				if ( str.equals("CloseCaster") )
            {
					caster.disconnect(client);
					running = false;
				}
			}
		}
      catch (Exception ex)
      {
			// On a read failure, such as the peer closing, the connection is removed from the
			// Caster's tables and running is cleared even if disconnect throws.
			try
         {
				caster.disconnect(client);
			}
			catch(Exception _ex) { }
			finally
         {
				running = false;
			}
		}
	}
}
