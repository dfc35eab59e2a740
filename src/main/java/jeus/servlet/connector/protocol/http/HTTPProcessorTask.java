/*
 * Runs HTTP requests on top of the TCP processing task. Its factory methods supply the HTTP
 * request, response and output stream types, readRequest copies a parsed HTTPMessage onto the
 * request, and sendError turns a failure into an HTTP status. readRequest needs an HTTPMessage and
 * an HTTPServletRequestImpl; otherwise it logs the problem and throws IOException. For synchronous
 * requests sendError writes the status itself. For asynchronous ones it lets an
 * AbstractTcpAsyncServlet answer, or it ends the connection.
 */
package jeus.servlet.connector.protocol.http;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServletResponse;

import jeus.servlet.async.AbstractTcpAsyncServlet;
import jeus.servlet.async.FutureServletResponse;
import jeus.servlet.connector.MaxConnectionReachedException;
import jeus.servlet.connector.NIOWebServerOutputStream;
import jeus.servlet.connector.protocol.tcp.TCPProcessorTask;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.HttpServletRequestImpl;
import jeus.servlet.engine.HttpServletResponseImpl;
import jeus.servlet.engine.ServletWrapper;
import jeus.servlet.loader.WebAppContextSwitch;
import jeus.servlet.util.NotAllowedAddressException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer10;

public class HTTPProcessorTask extends TCPProcessorTask {

    ContextGroup contextGroup;

    protected HttpServletRequestImpl createRequest(ContextGroup contextGroup) {
        // Pairs with createResponse and createOutputStream so that readRequest can cast the
        // request and response to their HTTP types.
        return new HTTPServletRequestImpl(contextGroup, null);
    }

    protected HttpServletResponseImpl createResponse(ContextGroup contextGroup, NIOWebServerOutputStream outputStream) {
        return new HTTPServletResponseImpl(contextGroup, outputStream);
    }

    protected NIOWebServerOutputStream createOutputStream(int bufferSize) {
        return new HTTPOutputStream(bufferSize);
    }

    /**
     * Left empty, so this task releases nothing of its own when it is destroyed.
     */
    protected void destroy() {
        //will not use it.
    }

    public void readRequest(Object message) throws IOException, InterruptedException {
        // message parameter is expected to be an HTTPMessage.
        //1. object type check.
        //2. set contents from msg to field.
        if (message == null || !(message instanceof HTTPMessage)) {
            // A null or wrongly typed message is logged with the worker thread id and rejected
            // before any request field changes.
            IOException ie = new IOException("message type is not instance of HTTPMessage");
            if (logger.isLoggable(JeusMessage_WebContainer10._10122_LEVEL)) {
                logger.log(JeusMessage_WebContainer10._10122_LEVEL, JeusMessage_WebContainer10._10122,
                        requestStatistic.getStringWorkerThreadID(), ie);
            }
            throw ie;
        }

        if (request instanceof HTTPServletRequestImpl) {
            HTTPServletRequestImpl httpRequest = (HTTPServletRequestImpl) request;
            HTTPServletResponseImpl httpResponse = (HTTPServletResponseImpl) response;
            HTTPMessage httpMsg = (HTTPMessage) message;

            // Every field is copied before processCommonRequest runs, so the request holds this
            // message's values when that call is made.
            httpRequest.setHeaderLength(httpMsg.getHeaderLength());
            httpRequest.setHeader(httpMsg.getHeader());
            httpRequest.setBody(httpMsg.getBody());
            // This is the message's explicit length, the body's own length, or -1 when the message
            // has no body.
            httpRequest.setContentLength(httpMsg.getContentLength());
            // The message's context path becomes both the request URI and the path passed to
            // processCommonRequest.
            String requestURI = httpMsg.getContextPath();
            httpRequest.setRequestURI(requestURI);
            httpRequest.setQueryString(httpMsg.getQueryString());
            httpRequest.setSSL(httpMsg.isSSL());
            httpRequest.setMethod(httpMsg.getMethod());
            httpRequest.setProtocol(httpMsg.getProtocol());
            httpRequest.setHeaders(httpMsg.getHeaders());
            // getInputStream later uses the blocking mode and the stream handler to wait for the
            // content reader.
            httpRequest.setBlockingMode(httpMsg.getBlockingMode());
            httpRequest.setSelector(httpMsg.getSelector());
            httpRequest.setStreamHandler(httpMsg.getStreamHandler());
            
            httpRequest.processCommonRequest(requestURI, null, null);
        } else {
            IOException ie = new IOException("request type is not instance of HTTPServletRequestImpl");
            if (logger.isLoggable(JeusMessage_WebContainer10._10122_LEVEL)) {
                logger.log(JeusMessage_WebContainer10._10122_LEVEL, JeusMessage_WebContainer10._10122,
                        requestStatistic.getStringWorkerThreadID(), ie);
            }
            throw ie;
        }
    }

    public void prepareRequest() {
        super.prepareRequest();
    }

    /**
     * Logs the failure, then, for a synchronous request, picks the status from the throwable's
     * type. A missing file gives 404, and a servlet exception gives 404 when its root cause is a
     * missing file and 500 otherwise. A disallowed address gives 403, and anything not matched
     * gives 500.
     */
    public void sendError(Throwable t, String msg) {
        if (logger.isLoggable(JeusMessage_WebContainer10._10101_LEVEL)) {
            if (t != null) {
                logger.log(JeusMessage_WebContainer10._10101_LEVEL, JeusMessage_WebContainer10._10101, msg, t);
            } else {
                logger.log(JeusMessage_WebContainer10._10101_LEVEL, JeusMessage_WebContainer10._10101, msg);
            }
        }

        if (!async) {
            try {
                if (msg == null) {
                    // A null msg takes the throwable's message instead.
                    msg = t.getMessage();
                }

                if (t instanceof FileNotFoundException) {
                    response.sendError(HttpServletResponse.SC_NOT_FOUND, msg, t);
                } else if (t instanceof UnavailableException) {
                    // The flag is fixed to false here, so an UnavailableException is answered with
                    // 404 rather than 503.
                    boolean UsingUnavailMapping503 = false;
                    if (UsingUnavailMapping503) {
                        response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, msg, t);
                    } else {
                        response.sendError(HttpServletResponse.SC_NOT_FOUND, msg, t);
                    }
                } else if (t instanceof javax.servlet.ServletException) {
                    ServletException e = (ServletException) t;
                    Throwable rc = e.getRootCause();
                    if (rc != null && rc instanceof FileNotFoundException) {
                        response.sendError(HttpServletResponse.SC_NOT_FOUND, msg, e);
                    } else {
                        response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, msg, e);
                    }
                } else if (t instanceof NotAllowedAddressException) {
                    // 403 is sent with the message only, without the throwable.
                    response.sendError(HttpServletResponse.SC_FORBIDDEN, msg);
                } else if (t instanceof MaxConnectionReachedException) {
                    // Reaching the connection limit is answered with status 503, with the message
                    // as the body.
                    response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, msg);
                } else {
                    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, msg, t);
                }
            } catch (Throwable tt) {
                // A failure while sending the error page is only logged, so sendError never passes
                // it on to its caller.
                if (logger.isLoggable(JeusMessage_WebContainer10._10115_LEVEL)) {
                    logger.log(JeusMessage_WebContainer10._10115_LEVEL, JeusMessage_WebContainer10._10115, tt);
                }
            }
        } else { //async case  
            // Without a servlet wrapper there is no servlet to answer, so the connection is simply
            // finished.
            if (wrapper == null) { //request fault case
                finishConnection();
            } else {
                ServletWrapper executionWrapper = (ServletWrapper) wrapper;
                String servletName = executionWrapper.getServletName();

                // The web application's context is switched in before the servlet is used, and the
                // outer finally always switches it back.
                WebAppContextSwitch.preContextSwitch(executionWrapper.getReloader());

                try {
                    Servlet copy = null;
                    try {
                        requestStatistic.setStep(7);
                        // Borrows a servlet instance from the reloader; the finally below returns
                        // it even when error handling fails.
                        copy = executionWrapper.getReloader().getServlet();
                        // Only an AbstractTcpAsyncServlet writes the error, after which its
                        // response is sent as a FutureServletResponse. For any other servlet the
                        // connection is finished instead.
                        if (copy instanceof AbstractTcpAsyncServlet) {
                            ((AbstractTcpAsyncServlet) copy).sendError(t, msg,
                                    request, response);

                            ((FutureServletResponse) response).send();
                        } else { //not implements.
                            finishConnection();
                        }
                    } catch (Throwable t2) {
                        // Any failure in the servlet's error handling is logged with the servlet
                        // name and ends the connection.
                        String msg2 = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer10._10115, servletName);
                        logger.log(JeusMessage_WebContainer10._10115_LEVEL, msg2, t2);
                        finishConnection();
                    } finally {
                        if (copy != null) {
                            executionWrapper.getReloader().putServlet(copy);
                        }
                    }
                } finally {
                    WebAppContextSwitch.postContextSwitch();
                }
            }
        }
    }
}
