package jeus.webservices.uddi.transport.axis;

import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.juddi.transport.axis.AxisProcessor;

/**
 * Represents a UDDI service as an Axis service. This object builds requests to 
 * the registry engine by implementing the Handler class as required by Axis. 
 */
public class AxisHandler extends BasicHandler
{   
	public void init()
	{
		super.init();
	}

	public void cleanup()
	{
		super.cleanup();
	}
  /**
   * Processes the request and sets the response message on the context.
   *
   * @param msgContext
   */
  public void invoke(MessageContext msgContext)
    {
    //populate normal response
    Message normalResp = new Message( new SOAPEnvelope() );
     // The processor is kept only for what its constructor does with normalResp and msgContext;
     // the instance is discarded.
     new AxisProcessor(normalResp, msgContext);
     // The response is normalResp, including whatever the processor wrote into it.
     msgContext.setResponseMessage(normalResp);
    }
}
