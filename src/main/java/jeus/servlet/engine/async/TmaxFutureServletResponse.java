/*
 * A TMAX servlet response that is also typed as a FutureServletResponse; the constructor only
 * passes the context group and output stream to the TMAX response superclass.
 */
package jeus.servlet.engine.async;

import jeus.servlet.async.FutureServletResponse;
import jeus.servlet.connector.protocol.tmax.TMAXServletResponseImpl;
import jeus.servlet.connector.protocol.tmax.TMAXWebConnector;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.io.WebServerOutputStream;

public class TmaxFutureServletResponse extends TMAXServletResponseImpl implements FutureServletResponse {
    TMAXWebConnector tmaxWebConnector;
    private TMAXServletResponseImpl originalResponse;

    public TmaxFutureServletResponse(ContextGroup ctxGroup, WebServerOutputStream out) {
        super(ctxGroup, out);
    }

}
