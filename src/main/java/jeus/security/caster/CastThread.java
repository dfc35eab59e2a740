/*
 * Forwards one Message to the other connections the Caster holds, on its own thread so that the
 * FetchThread which read it is not blocked. A message from a JSM is relabelled as coming from a
 * caster, sent to every caster connection, and then sent to every JSM connection except the one it
 * arrived on. A message already marked as from a caster goes to JSMs only, so it is not passed on
 * between casters again. Each write is synchronized on its stream so that concurrent CastThreads
 * do not interleave objects on one connection.
 */
package jeus.security.caster;

import java.util.Enumeration;

import jeus.security.Constant;
import jeus.security.Message;
import jeus.util.Logger;
import jeus.util.RMISerializer;

public class CastThread extends Thread
{
	private static final int magicNum = 970380;
	private int bufferSize = 20 * 1024;
	private Caster caster;
	private boolean running = false;
	private Message message;
	private RMISerializer callersOutput;

   public CastThread(Caster _caster, Message _message, RMISerializer _callersOutput)
	{
		this.caster = _caster;
      this.message = _message;
      this.callersOutput = _callersOutput;
	}

	public void run()
	{
      if ( message != null )
			castMessage();
	}

	public void castMessage()
	{
      int type = message.getType();

		if ( type == Constant.MSG_FROMJSM )
      {
			// The type is changed before sending so that receiving casters take the second branch
			// and send it only to their JSMs. This mutates the same Message object that
			// FetchThread also passes to serviceMessage.
			message.setType(Constant.MSG_FROMCASTER);
			boolean casted = false;

			// Cast to other casters
			Enumeration outputs = caster.getCasterOutputs();
			while( outputs.hasMoreElements() )
         {
				RMISerializer output = (RMISerializer) outputs.nextElement();

				try
            {
					synchronized ( output )
					{
						output.writeObject(message);
						output.flush();
						casted = true;
					}
            }
				catch (Exception ex) {}
			}
			if ( casted )
				Logger.log(8102, 3);

			casted = false;

			// Cast to JSMs, except the caller
			outputs = caster.getJSMOutputs();
			while( outputs.hasMoreElements() )
         {
				RMISerializer output = (RMISerializer) outputs.nextElement();

				// callersOutput is the output stream of the connection the message came in on, so
				// the sending JSM does not receive its own change back.
				if (callersOutput.equals(output))  continue;
				try
            {
					synchronized ( output )
					{
						output.writeObject(message);
						output.flush();
						casted = true;
					}
				}
				catch (Exception ex) {}
			}

			if ( casted )
				Logger.log(8103, 3);
		}
		else if (type == Constant.MSG_FROMCASTER)
      {
			boolean casted = false;

			// Cast to JSMs
			Enumeration outputs = caster.getJSMOutputs();
			while( outputs.hasMoreElements() )
         {
				RMISerializer output = (RMISerializer) outputs.nextElement();

				try
            {
					synchronized ( output )
					{
						output.writeObject(message);
						output.flush();
						casted = true;
					}
				}
				catch (Exception ex)
            {
				}
			}

			if ( casted )
				Logger.log(8104, 3);
		}
	}
}
