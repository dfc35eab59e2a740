/*
 * Base ServletOutputStream for a web-server connection. On the first write or flush it picks one
 * of five protocol adaptors, which share the socket stream and the header and body arrays, and
 * then hands all output to that adaptor. The choice depends on the request method, the protocol
 * number, the declared content length, the status code, and whether a zero buffer size forced full
 * buffering. Subclasses must call initializeAdaptor after construction, and setRequestAndResponse
 * must be called before any write. finish clears per-response state so the instance can serve the
 * next request, and calls webServerFinish only when keep-alive is off.
 */
package jeus.servlet.engine.io;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.ServletOutputStream;

import jeus.servlet.engine.HttpServletRequestImpl;
import jeus.servlet.engine.HttpServletResponseImpl;
import jeus.servlet.property.PropertyUtil;
import jeus.servlet.property.WebProperties;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer2;

import java.nio.charset.CharsetEncoder;

/**
 * {@code WebServerOutputStream} is a ServletOutputStream that provides function useful 
 * in servlet and container.  
 * 
 */
public abstract class WebServerOutputStream extends ServletOutputStream 
{	
	/**
	 * Context logger
	 */
	protected static final JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.servlet.engine");	
	
	/**
	 * Size of the header array, and also the smallest body buffer used when a positive size is
	 * requested.
	 */
	static final int DEFAULT_HEADER_BUF_SIZE = 1024;
	// The default size of the buffer allocated by this class for the body of the response.
	static final int DEFAULT_BUF_SIZE = 8 * 1024;
	
	/** The Server header to be sent in the response */
	protected static final String serverInfo = "Jeus WebContainer/JEUS 5.0 (fix #16)";

	protected HttpServletRequestImpl request = null;
	protected HttpServletResponseImpl response = null;

	/** adaptor handles the whole response header and whole response body */
	protected ProtocolOutputAdaptor adaptor = null;

	/** The output stream that writes to socket. */
	protected OutputStream out = null;
	
	/**
	 * Set only when the constructor receives bufsize 0. It makes HTTP 1.0 and 1.1 requests use the
	 * full-buffered adaptor regardless of content length.
	 */
	protected boolean forceFullBuffering = false;
	
	/**
	 * True when the buffered or chunked adaptor is chosen, false for the full-buffered, HEAD and
	 * 0.9 adaptors; subclasses read it when framing messages.
	 */
	protected boolean bufferedMode = false;

	/** This object performs the date header value generation. */
	protected SimpleDateFormat dateHeaderFormat = null;
	
	/**
	 * GMT calendar in the US locale, used only to stamp the Date header.
	 */
	protected Calendar calendar = null;

	/** The array which holds the response header to be written to socket. */
	protected byte[] httpHeader;

	/** The array which holds the response body to be written to socket. */
	protected byte[] httpBody;

	/** Indicates the status of connection with the current request-response. */
	protected boolean keepAlive = false;

	/** Message written directly to the socket by sendUrgentMessage() */
	protected byte[] urgentMessage;

	/**
	 * Non-null only while the ENSURE_CONTENT_ORDER property is on and a writer has registered;
	 * finish clears it.
	 */
	private ServletOutputStreamWriter muxedWriter;

	/**
	 * All five adaptors are built by initializeAdaptor over the same stream and arrays;
	 * selectOutputAdaptor points adaptor at one of them.
	 */
	protected ChunkedOutputAdaptor chunkedAdaptor;
	protected BufferedOutputAdaptor bufferedAdaptor;
	protected FullBufferedOutputAdaptor fullBufferedAdaptor;
	protected HeadOutputAdaptor headAdaptor;
	protected Http09OutputAdaptor http09Adaptor;

	/**
	 * Body buffer sizing: bufsize 500 becomes 1024, 4096 stays 4096, 0 becomes 8192 and forces
	 * full buffering, and -1 becomes 8192 without forcing it.
	 */
	protected WebServerOutputStream(OutputStream out, int bufsize)
	{		
		this.out = out;
		
		muxedWriter = null;

		Locale loc = Locale.US;
		TimeZone zone = TimeZone.getTimeZone("GMT");
		calendar = new GregorianCalendar(zone, loc);

		// The US locale and GMT zone keep day and month names in English and the zone name as GMT,
		// whatever the server's default locale.
		String pattern = "EEE, dd MMM yyyy HH:mm:ss z";
		dateHeaderFormat = new SimpleDateFormat(pattern, loc);
		dateHeaderFormat.setTimeZone(zone);

		int initBodyBufferSize = 0;

		if(bufsize > 0)
		{
			initBodyBufferSize = bufsize;
		
			if(initBodyBufferSize < DEFAULT_HEADER_BUF_SIZE)
			{
				initBodyBufferSize = DEFAULT_HEADER_BUF_SIZE;
			}
		}
		else if (bufsize == 0)
		{
			initBodyBufferSize = DEFAULT_BUF_SIZE;
			forceFullBuffering = true;
		}
		else
		{
			initBodyBufferSize = DEFAULT_BUF_SIZE;
		}

		httpHeader = new byte[DEFAULT_HEADER_BUF_SIZE];
		httpBody = new byte[initBodyBufferSize];
		
		// Remembers the initial array so ensureUserBody can tell when setBufferSize has replaced
		// it, and so finish can restore it.
		defaultHttpBody = httpBody;
	}

	/**
	 * Each adaptor captures the stream and arrays when it is built, so this must run after the
	 * constructor has allocated them.
	 */
	protected void initializeAdaptor()
	{
		chunkedAdaptor = new ChunkedOutputAdaptor(out, this, httpHeader, httpBody);
		bufferedAdaptor = new BufferedOutputAdaptor(out, this, httpHeader, httpBody);
		fullBufferedAdaptor = new FullBufferedOutputAdaptor(out, this, httpHeader, httpBody);
		headAdaptor = new HeadOutputAdaptor(out, this, httpHeader, httpBody);
		http09Adaptor = new Http09OutputAdaptor(out, this, httpHeader, httpBody);
	}

	public void setUrgentMessage(byte[] msg)
	{
		urgentMessage = msg;
	}

	/**
	 * Writes and flushes straight to the socket, bypassing the adaptor. The message is cleared
	 * only when the write succeeds; any exception is ignored and the message stays set.
	 */
	public void sendUrgentMessage()
	{
		// send urgentMesage (if necessnary)
		if (urgentMessage != null && out != null)
		{
			try
			{
				out.write(urgentMessage);
				out.flush();
				urgentMessage = null;
			}
			catch (Exception ioe)
			{}
		}
	}

	/**
	 * Allocates a new zeroed array of newsize, dropping the old header bytes; callers must use the
	 * returned array.
	 */
	public byte[] resizeHttpHeader(int newsize)
	{
		httpHeader = new byte[newsize];
		return httpHeader;
	}

	public void setOutputStream(OutputStream out) 
	{
		this.out=out;
	}
	
	public void setRequestAndResponse(HttpServletRequestImpl request, HttpServletResponseImpl response) 
	{
		this.request = request;
		this.response = response;
	}

	/** The adaptor chosen for the current response, or null before the first write or flush. */
	public ProtocolOutputAdaptor getAdaptor() {
		return adaptor;
	}

	public HttpServletRequestImpl getRequest() {
		return request;
	}

	/**
	 * The first call for a response fixes the adaptor until finish clears it, and later calls
	 * return early. For example, an HTTP 1.1 GET with no content length and status 200 gets the
	 * chunked adaptor, while the same request with status 304 gets the buffered adaptor with no
	 * maximum.
	 */
	public void selectOutputAdaptor() throws IOException
	{
		if (request == null || response == null) 
			throw new IOException("both request and response must be set");

		if (adaptor != null) return;

		int contentLength, statusCode;
		String method = request.getMethod();
		if (method == null) {
			adaptor = fullBufferedAdaptor;
			bufferedMode = false;
		} else if (method.equals("HEAD")) {
			adaptor = headAdaptor;
			bufferedMode = false;
		} else {
			switch (request.getProtocolInt()) {
				case 10:
					if (forceFullBuffering) {
						adaptor = fullBufferedAdaptor;
						bufferedMode = false;
					}
					else if ((contentLength = response.getContentLength()) != -1) {
						// use contentLength
						adaptor = bufferedAdaptor;
						bufferedMode = true;
						adaptor.setMaxContentLength(contentLength);
					}
					else { // use fully-buffered mode
						adaptor = fullBufferedAdaptor;
						bufferedMode = false;
					}
					break;
					
				case 11:					
					if (forceFullBuffering) {
						adaptor = fullBufferedAdaptor;
						bufferedMode = false;
					}
					else if ((contentLength = response.getContentLength())
												   != -1) {
						// use contentLength
						adaptor = bufferedAdaptor;
						bufferedMode = true;
						adaptor.setMaxContentLength(contentLength);
					}
					else if (((statusCode = response.getStatus()) != 204)
								 && (statusCode != 205)
								 && (statusCode != 304)) {
						// use chunked encoding
						adaptor = chunkedAdaptor;
						bufferedMode = true;
					}
					else { // 204/205/304: buffered without a maximum content length
						adaptor = bufferedAdaptor;
						bufferedMode = true;
					}
					break;
					
				case 9:
					adaptor = http09Adaptor;
					bufferedMode = false;
					break;
					
				default:
					adaptor = fullBufferedAdaptor;
					bufferedMode = false;
			}
		}
		// Reached only when initializeAdaptor never ran, which leaves the chosen field null.
		if (adaptor == null)
			throw new IOException("adaptor must be initialized");
		// A replaced body array is attached first. The stream is then re-attached, because
		// setOutputStream may have changed it after the adaptors were built.
		ensureUserBody();
		adaptor.setOutputStream(out);
	}

	protected void ensureUserBody()
	{
		if (httpBody != defaultHttpBody)
			adaptor.setBodyBuffer(httpBody);
	}

	public int getContentCount()
	{
		if (adaptor != null)
			return adaptor.getContentCount();
		else
			return 0;
	}

	/**
	 * Before an adaptor is chosen, this reports the local body array's length.
	 */
	public int getBufferSize()
	{
		if (adaptor != null)
			return adaptor.getBufferSize();
		else
			return httpBody.length;
	}
	
	/**
	 * In J2EE-compatible mode, any call made after content is written throws, even one that would
	 * shrink the buffer. Otherwise, only a growth after content throws, and sizes that are not
	 * larger are ignored. For example, 10000 grows the body to 16384.
	 */
	public void setBufferSize(int size) throws IllegalStateException
	{
		WebProperties props = PropertyUtil.getContextProperties();
		if (props.J2EE_COMPATIBLE.value && adaptor != null && !adaptor.isEmpty()) {
			String msg = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3425);
			throw new IllegalStateException(msg);
		}

		// the buffer is never shrunk
		if(size <= httpBody.length)
			return;

		if (!props.J2EE_COMPATIBLE.value && adaptor != null && !adaptor.isEmpty()) {
			String msg = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3425);
			throw new IllegalStateException(msg);
		}
							
		int size2 = roundup8k(size);
		httpBody = new byte[size2];
		
		if (adaptor != null)
			adaptor.setBodyBuffer(httpBody);
	}
	
	/**
	 * Rounds up to a multiple of 8192: 8193 becomes 16384, and 8192 stays 8192.
	 */
	private int roundup8k(int size)
	{
		if (size % DEFAULT_BUF_SIZE != 0)
			size = (size / DEFAULT_BUF_SIZE + 1) * DEFAULT_BUF_SIZE;
		
		return size;
	}

	public void setUsingWriter(ServletOutputStreamWriter writer)
	{
		WebProperties props = PropertyUtil.getContextProperties();
		if (props.ENSURE_CONTENT_ORDER.value)
			muxedWriter = writer;
	}
	
	/**
	 * Flushes characters still pending in the registered writer, so that bytes written next follow
	 * them on the wire.
	 */
	private void ensureContentOrder() throws IOException 
	{
		if (muxedWriter != null)
			muxedWriter.flushBuffer();
	}

	public ResponseHeaderInfo getResponseHeader()
	{
		return getResponseHeader(response.getResponseHeader());
	}

	/**
	 * Connection code 0 sends close for protocol 10, and for protocol 11 without keep-alive. Code
	 * 1 sends Keep-Alive only when no error was sent and keepAlive is set. Code 2 always sends
	 * close. Other codes leave Connection untouched. processResponseHeader runs after all headers
	 * are set.
	 */
	protected ResponseHeaderInfo getResponseHeader(ResponseHeaderInfo headerInfo)
	{
		WebProperties props = PropertyUtil.getContextProperties();
		if (props.RESPONSE_HEADER_INCLUDE_SERVER_INFO.value) {
			headerInfo.setHeader("Server", serverInfo);	
		}

		// The Date value is taken from the current time on each call.
		calendar.setTime(new Date(System.currentTimeMillis()));
		headerInfo.setHeader("Date", dateHeaderFormat.format(calendar.getTime()));

		// Set Connection.
		switch (request.getConnectionHeaderInt()) 
		{
			case 0:
			{
				int protocolInt = request.getProtocolInt();
				if (protocolInt == 10) {
					headerInfo.setHeader("Connection", "close");
				} else if (protocolInt == 11 && keepAlive == false) {
					headerInfo.setHeader("Connection", "close");
				}
				break;
			}
			
			case 1: {
			// Try to keep this connection.
			if ((response.errorSent() == false) && keepAlive)
				headerInfo.setHeader("Connection", "Keep-Alive");
			else
				headerInfo.setHeader("Connection", "close");
			break;
			}
	
			case 2: {
			headerInfo.setHeader("Connection", "close");
			break;
			}
		}

		headerInfo.processResponseHeader();

		return headerInfo;
	}

	/**
	 * Choosing the adaptor before the first byte fixes the framing for the whole response; pending
	 * writer output is flushed next to keep ordering.
	 */
	public void write(int i) throws IOException
	{
		selectOutputAdaptor();

		if (adaptor != null)
		{
	 		ensureContentOrder();

			adaptor.write(i);
		}
	}

	public void write(byte[] b) throws IOException
	{
		selectOutputAdaptor();

		if (adaptor != null)
		{
	 		ensureContentOrder();

			adaptor.write(b, 0, b.length);
		}
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		selectOutputAdaptor();

		if (adaptor != null)
		{
	 		ensureContentOrder();

			adaptor.write(b, off, len);
		}
	}

	public void write(char[] cbuf, int off, int len, CharsetEncoder ctb) throws IOException
	{
		selectOutputAdaptor();

		if (adaptor != null)
			adaptor.write(cbuf, off, len, ctb);
	}

	/**
	 * flush passes (false, false), forceFlush passes (true, false) outside a forward phase, and
	 * finalFlush passes (true, true).
	 */
	public void flush() throws IOException
	{
		selectOutputAdaptor();

		if (adaptor != null)
			adaptor.flush(false, false);
	}

	/**
	 * While set, forceFlush passes false as its first flush argument.
	 */
	private boolean forwardFlushPhase = false;
	
	// while set, forceFlush() passes false as the adaptor's first flush argument
	public final void beginForwardFlush()
	{		
		forwardFlushPhase = true;
	}

	public final void endForwardFlush()
	{
		forwardFlushPhase = false;
	}

	public final void forceFlush() throws IOException
	{
		selectOutputAdaptor();

		if (adaptor != null)
		{
			adaptor.flush(!forwardFlushPhase, false);
		}
	}

	/**
	 * Guards finalFlush so the adaptor gets its final flush once per response; finish and unclose
	 * re-arm it.
	 */
	private boolean finalFlush = false;
	public void finalFlush() throws IOException 
	{
		if (!finalFlush) {
			finalFlush = true;
			selectOutputAdaptor();
			
			if (adaptor != null) {
				adaptor.flush(true, true);
				}
			}
   }

   public boolean isCommitted() 
	{
		return (adaptor != null && adaptor.isCommitted());
   }

	/**
	 * The writer is reset before the adaptor, so neither keeps buffered output.
	 */
	public void reset() throws IllegalStateException 
	{
		if (muxedWriter != null)
			muxedWriter.reset();
		
		if (adaptor != null)
			adaptor.reset();
	}

	public void resetContent() throws IllegalStateException 
	{
		if (adaptor != null)
			adaptor.resetContent();
   }

	/**
	 * The adaptor is finished and dropped so the next response selects afresh, and the body array
	 * returns to its default, dropping any enlarged buffer. keepAlive is read before being
	 * cleared, so webServerFinish runs only for non-keep-alive responses, and the next response
	 * must set keepAlive again.
	 */
	public void finish()
	{
		bufferedMode = false;
		
		muxedWriter = null;
		
		if (adaptor != null)
		{
			adaptor.finish();
			adaptor = null;
		}
		httpBody = defaultHttpBody; 

		if (!keepAlive)
			webServerFinish();
		
		keepAlive = false;
		finalFlush = false;
	}
	
	protected abstract void webServerFinish();
	public abstract void setWebServerHeader(boolean last, int totalCount, int off, byte[] buf);
	public abstract int getWebServerHeaderSize();
	
	/**
	 * Closes only the adaptor's buffer, not the socket stream; unclose reverses this and also
	 * re-arms finalFlush.
	 */
	public void close() throws IOException 
	{
		if (adaptor != null)
			adaptor.closeBuffer();
	}
	
	public void unclose()
	{
		if (adaptor != null)
			adaptor.uncloseBuffer();
			
		finalFlush = false;
	}
	
	public boolean isKeepAlive()
	{
		return keepAlive; 
	} 
	
	/**
	 * keepAlive affects the Connection header and whether finish calls webServerFinish.
	 */
	public void setKeepAlive()
	{
		keepAlive = true;
	}
	
	public void unsetKeepAlive()
	{
		keepAlive = false;
	}

	private byte[] defaultHttpBody;
}
