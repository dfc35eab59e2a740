package jeus.servlet.connector.protocol.tmax;

import java.io.IOException;

import jeus.servlet.connector.WebConnector;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.io.ProtocolOutputAdaptor;
import jeus.servlet.engine.io.WebServerOutputStream;
import jeus.servlet.tcp.TmaxServletResponse;

/**
 * The response of a request that came over a Tmax CLH connection. TMAXOutputStream answers with
 * the Tmax header the request arrived with (set by TMAXServletRequestImpl).
 */
public class TMAXServletResponseImpl extends TmaxServletResponse {

	private WebConnector webConnector;

	public TMAXServletResponseImpl(ContextGroup ctxGroup, WebServerOutputStream out) {
		super(ctxGroup, null, out);
	}

	public void setWebConnector(WebConnector webConnector) {
		this.webConnector = webConnector;
	}

	public WebConnector getWebConnector() {
		return webConnector;
	}

	/**
	 * socketReused is not used; clearing is the same whether or not the connection is kept.
	 */
	public void clearing(boolean socketReused) {
		super.clearing();
	}

	/**
	 * Flushes the response through the output adaptor, selecting one first if none has been
	 * chosen yet.
	 */
	public void send() throws IOException {
		ProtocolOutputAdaptor adaptor = out.getAdaptor();
		if (adaptor == null) {
			out.selectOutputAdaptor();
			adaptor = out.getAdaptor();
		}
		adaptor.internalFlush(true, true);
	}
}
