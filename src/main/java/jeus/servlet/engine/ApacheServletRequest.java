/*
 * Turns a request sent as a marker-byte stream into the fields of an HttpServletRequestImpl.
 * readRequest reads the request block, the headers and the end marker, then splits the raw request
 * string into URI and query and sets a new trace id. It then passes the request to
 * processCommonRequest and limits the input stream to the content length before the body is read.
 * It returns -1 when the stream ends at a marker read and 1 after a request or a control signal.
 */
package jeus.servlet.engine;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import jeus.util.ErrorMsgManager;
import jeus.util.StringUtil;
import jeus.util.message.JeusMessage_WebContainer2;
import jeus.util.trace.GID;

public class ApacheServletRequest extends HttpServletRequestImpl {

  ApacheServletRequest(ContextGroup ctxGroup, ThreadPoolManager manager) {
    super(ctxGroup, manager);
  }
  
  
  /**
   * An unknown marker raises IOException; exceptions other than IOException are logged,
   * InterruptedException is rethrown as is, and any other exception is wrapped in an IOException
   * with the original as its cause.
   */
  public int readRequest(int readTimeout, int postdataReadTimeout) throws IOException, InterruptedException {
    boolean more = true;
    int marker = -1;
    String name = null;
    String value = null;
    String requestString = null;
    String dummy = null;
    String contextName = null;

    try {
      while (more) {
        marker = in.read();
        switch (marker) {
          case -1 :
            return -1;

          case 0 :
            break;

          // The block is positional, 25 strings in a fixed order, so reads must keep this exact
          // order and count or every later field shifts.
          case 1 : // request fields

            method = in.readString(null);
            contextName = in.readString(null);
            dummy = in.readString(null);
            dummy = in.readString(null);
            dummy = in.readString(null);
            dummy = in.readString(null);
            dummy = in.readString(null);
            queryString = in.readString(null,"ISO-8859-1");
            remoteAddr = in.readString(null);
            remoteHost = in.readString(null);
            remoteUser = in.readString(null);
            authType = in.readString(null);
            dummy = in.readString(null);
            dummy = in.readString(null);
            requestString = in.readString("","ISO-8859-1");
            dummy = in.readString(null);
            dummy = in.readString(null);
            dummy = in.readString(null);

            // A port field that does not parse falls back to 80, e.g. "abc" gives 80.
            try {
                serverPort = Integer.parseInt(in.readString("80"));
            }
            catch (Exception e){
                serverPort = 80;
            }
            protocol = in.readString(null);
            dummy = in.readString(null);
            dummy = in.readString(null);
            dummy = in.readString(null);
            dummy = in.readString(null);
            dummy = in.readString(null);
            break;
          case 3 : // http header
            name = in.readString(null,"ISO-8859-1");
            value = in.readString("","ISO-8859-1");
            addHeader(name, value);
            break;
          case 4 : // end header
          case 255 :
            more = false;
            break;
          // Both branches return 1 without parsing a request, so the URI, headers and trace id are
          // left untouched; failures while acknowledging or closing are only logged.
          case 254 : // control signal; 0 is acknowledged with a 0 byte
            int signal = in.read();
            if (signal == 0) {
              try {
                socket.getOutputStream().write(0);
                in.close();
                return 1;
              }
              catch (IOException ignored) {
                if (logger.isLoggable(JeusMessage_WebContainer2._3308_LEVEL)) {
                  logger.log(JeusMessage_WebContainer2._3308_LEVEL, JeusMessage_WebContainer2._3308, ignored);
                }
                return 1;
              }
            }
            else {
              try {
                in.close();
              }
              catch (IOException ignored) {
                if (logger.isLoggable(JeusMessage_WebContainer2._3308_LEVEL)) {
                  logger.log(JeusMessage_WebContainer2._3308_LEVEL, JeusMessage_WebContainer2._3308, ignored);
                }
              }
              if (logger.isLoggable(JeusMessage_WebContainer2._3309_LEVEL)) {
                  logger.log(JeusMessage_WebContainer2._3309_LEVEL, JeusMessage_WebContainer2._3309, String.valueOf(signal));
              }
              return 1;
            }
          default :
            throw new java.io.IOException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3307));
        }
      }
    }
    catch (IOException ioe) {
      throw ioe;
    }
    catch (Exception e) {
      if (logger.isLoggable(JeusMessage_WebContainer2._3305_LEVEL)) {
          logger.log(JeusMessage_WebContainer2._3305_LEVEL, JeusMessage_WebContainer2._3305, e);
      }
      if (e instanceof InterruptedException) {
        throw (InterruptedException) e;
      }
      IOException wrapped = new IOException(String.valueOf(e));
      wrapped.initCause(e);
      throw wrapped;
    }
    // set GlobalID
    GID gid = new GID();
    // The trace id is set only after a full header block has been read.
    GID.setCurrentGID(gid);
    GID.increaseSeqNumber();
    // "/app/list?x=1" gives URI "/app/list" and query "x=1", replacing the query read from the
    // block; without "?" the whole string is the URI and the block's query stays.
    int indexQ = requestString.indexOf("?");
    if (indexQ > -1) {
      requestURI = requestString.substring(0,indexQ);
      queryString = requestString.substring(indexQ+1,requestString.length());
    } else {
      requestURI = requestString;
    }
    
    processCommonRequest(requestURI, null, contextName);
    
    // Each parsed field and every value of every header goes on its own line, built only when this
    // level is enabled.
    if (logger.isLoggable(JeusMessage_WebContainer2._3261_LEVEL)) {
        StringBuffer buf = new StringBuffer();
        buf.append("\tcontext-name : "+contextName+StringUtil.lineSeparator);
        buf.append("\trequest-uri  : "+requestURI+StringUtil.lineSeparator);
        buf.append("\tquery-string : "+queryString+StringUtil.lineSeparator);
        buf.append("\tserver-name  : "+getServerName()+StringUtil.lineSeparator);
        buf.append("\tprotocol     : "+protocol+StringUtil.lineSeparator);
        buf.append("\tcontent-len  : "+contentLength+StringUtil.lineSeparator);
        Enumeration headerNames = headers3.keys();
        while (headerNames.hasMoreElements()) {
            String headerName = (String)headerNames.nextElement();
            Vector values = (Vector)headers3.get(headerName);
            Enumeration valueElements = values.elements();
            while (valueElements.hasMoreElements()) {
                String headerValue = (String)valueElements.nextElement();
                buf.append("\theaders      : "+headerName+":"+headerValue+StringUtil.lineSeparator);            
            }
        }
        logger.log(JeusMessage_WebContainer2._3261_LEVEL, JeusMessage_WebContainer2._3261, buf.toString());        
    }
    
    // Body reads are limited to the content length; zero or negative gives a limit of 0.
    int clen = getContentLength();
    if (clen > 0) {
      in.setLimit(clen);
    }
    else {
      in.setLimit(0);
    }

    // For the body phase the socket read timeout becomes the post-data timeout when it is
    // positive; a failure to set it is ignored.
    try {
      if (postdataReadTimeout > 0 && socket != null) {
        socket.setSoTimeout(postdataReadTimeout);
      }
    }
    catch (Exception e) {}

    return 1;
  }
}
