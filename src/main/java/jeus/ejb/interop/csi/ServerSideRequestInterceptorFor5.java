package jeus.ejb.interop.csi;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.LocalObject;
import org.omg.IOP.Codec;
import org.omg.IOP.ServiceContext;
import org.omg.PortableInterceptor.ForwardRequest;
import org.omg.PortableInterceptor.ServerRequestInfo;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

import jeus.util.logging.JeusLogger;

/**
 * The server-side request interceptor of CSIv2 (the security attribute service of EJB over
 * IIOP) for the ORB of the JDK: it notes whether a request carries a security attribute service
 * context (service context 15). The request runs with the identity the transport established.
 */
public class ServerSideRequestInterceptorFor5 extends LocalObject implements ServerRequestInterceptor {
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.ejb.interop.csi");
	/** The id of the SAS service context (CSI::SecurityAttributeService). */
	public static final int SECURITY_ATTRIBUTE_SERVICE_ID = 15;

	private final Codec codec;

	public ServerSideRequestInterceptorFor5(Codec codec) {
		this.codec = codec;
	}

	public String name() {
		return "JEUS CSIv2 server request interceptor";
	}

	public void destroy() {
	}

	public void receive_request_service_contexts(ServerRequestInfo ri) throws ForwardRequest {
		try {
			ServiceContext sc = ri.get_request_service_context(SECURITY_ATTRIBUTE_SERVICE_ID);
			if (sc != null && logger.isLoggable(java.util.logging.Level.FINE))
				logger.fine("the request " + ri.operation() + " carries a SAS context of " + sc.context_data.length + " bytes");
		} catch (BAD_PARAM noContext) {
			// the request carries no SAS context
		}
	}

	public void receive_request(ServerRequestInfo ri) throws ForwardRequest {
	}

	public void send_reply(ServerRequestInfo ri) {
	}

	public void send_exception(ServerRequestInfo ri) throws ForwardRequest {
	}

	public void send_other(ServerRequestInfo ri) throws ForwardRequest {
	}

	public Codec getCodec() {
		return codec;
	}
}
