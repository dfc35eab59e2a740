/*
 * Parses one raw TCP request. readRequest sets the socket timeouts, reads the fixed-length header,
 * asks the dispatcher config for the body length and path parts, builds the request URI and maps
 * it to a context. It then limits the input stream to the body length but leaves the body unread.
 * clearPostData2 consumes a body the application never read, and clearing drops the per-request
 * buffers before the inherited reset.
 */
package jeus.servlet.tcp;

import java.io.IOException;

import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.ThreadPoolManager;
import jeus.util.StringUtil;
import jeus.util.message.JeusMessage_WebContainer1;

public class TCPServletRequestImpl extends TCPServletRequest
{
	private int headerLength;

	public TCPServletRequestImpl(ContextGroup ctxGroup, ThreadPoolManager manager, 
		TCPDispatcherConfig config) {
		super(ctxGroup, manager, config);
	}

	public int readRequest(int readTimeout, int postdataReadTimeout) 
		throws IOException, InterruptedException {

		// A non-negative readTimeout applies to the header read. Otherwise the socket blocks with
		// no timeout, but only when a postdata timeout will be set afterwards.
		if (readTimeout >= 0) {
			try {
				if (socket != null)
					socket.setSoTimeout(readTimeout);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			try {
				if (postdataReadTimeout > 0 && socket != null) {
					socket.setSoTimeout(0);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		headerLength = config.getHeaderLength();
		// A negative length from the config is treated as no header and gives an empty array.
		if (headerLength < 0) {
            headerLength = 0;
        }

		// The header must be fully read before the config is asked for body length and paths,
		// because those values are taken from these bytes.
		header = new byte[headerLength];
		if (headerLength > 0) {
			in.readFully(header, 0, header.length);
		}

		// headerLine이 없어 정보가 없으므로
		// 일단 getXXX 함수들만을 위해 고정된 값을 setting해준다.
		method = TCP_SERVLET_METHOD;
		protocol = TCP_SERVLET_PROTOCOL;

		contentLength = config.getBodyLength(header);
		contextPath = config.getContextPath(header);
		servletPath = config.getServletPath(header);
		// Normalises the servlet path to start with a slash, so svc becomes /svc.
		if (servletPath != null && !servletPath.startsWith("/")) {
			servletPath = "/" + servletPath;
		}
		pathInfo = config.getPathInfo(header);
		
		// set request uri.
		requestURI = contextPath;
		// The URI is the context path, plus the servlet path unless it is just /, plus any path
		// info. For example, /app, /svc and /x give /app/svc/x.
		if (servletPath != null && !servletPath.equals("/")) {
			requestURI += servletPath;
		}
		if (pathInfo != null){
			requestURI += pathInfo;
		}
		
		// get context mapper.
		processCommonRequest(requestURI, null, null);

		if (logger.isLoggable(JeusMessage_WebContainer1._2401_LEVEL)) {
			StringBuffer buf = new StringBuffer();
			//requestInfo
			buf.append("\tcontext-path : " + this.contextPath + StringUtil.lineSeparator);
			buf.append("\tservlet-path : " + this.servletPath + StringUtil.lineSeparator);
			buf.append("\tpath-info    : " + this.pathInfo + StringUtil.lineSeparator);
			buf.append("\trequest-uri  : " + this.requestURI + StringUtil.lineSeparator);
			buf.append("\tcontent-len  : " + this.contentLength + StringUtil.lineSeparator);
			logger.log(JeusMessage_WebContainer1._2401_LEVEL, JeusMessage_WebContainer1._2401, buf.toString());
		}
		
		int clen = getContentLength();
		// Caps the stream at the body length, so reads cannot run into the bytes that follow. A
		// zero or negative length allows no bytes at all.
		if (clen > 0) {
			this.in.setLimit(clen);
		} else {
			this.in.setLimit(0);
		}
        
		try {
			// Switches the socket to the timeout for the body read, which happens later in
			// getBody.
			if (postdataReadTimeout > 0 && socket != null) {
				socket.setSoTimeout(postdataReadTimeout);
			}
		} catch (Exception ex) {}
		
		// body를 socket으로부터 읽지 않고 in stream에 그대로 둔다.
		// app에서 필요할경우 getBody를 호출하여야 하므로.

        return 1;
	}
	
	/**
	 * 아직 application에 의해 body를 읽지 않았을때 clear시 stream을 안쪽으로 소비한다.
	 */
	public final void clearPostData2() throws IOException {
		// Nothing to consume once the application has read the body.
		if (this.body != null)
			return;
		
		String servletName = "unknown";
		if (wrapper != null) servletName = wrapper.getClassName(); 

		if (logger.isLoggable(JeusMessage_WebContainer1._2402_LEVEL)) {
			logger.log(JeusMessage_WebContainer1._2402_LEVEL, JeusMessage_WebContainer1._2402, new String[]{servletName, String.valueOf(this.contentLength), String.valueOf(this.contentLength)});
		}
		// Reading and caching the body moves the stream past it. When there is no body, getBody
		// returns without reading.
		getBody();
	}

	/**
	 * Clears header and body so the next request on this object does not see stale data.
	 */
	public void clearing() {
		header = null;
		body = null;

		super.clearing();
	}

	/**
	 * hdrlen is the value stored by the last readRequest, and 0 after a negative config length.
	 */
	public String getRequestInfo() {
		String servletName = "unknown";
		if (wrapper != null) servletName = wrapper.getClassName(); 

		return "request from " + getRemoteAddr() + ":" +
			getRemotePort() + ". " +
			"servlet = " + servletName + ", hdrlen = " + headerLength +
			", bodylen = " + contentLength;
	}
}
