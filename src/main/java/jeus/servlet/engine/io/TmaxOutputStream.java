/*
 * Response stream that always installs one full-buffered TmaxOutputAdaptor and fills the headers
 * in front of each buffer. getWebServerHeaderSize tells the adaptor how many bytes to reserve,
 * getWebServerSpecificBody supplies HTTP header metadata, and setWebServerHeader writes into the
 * reserved space once a segment's length is known. For plain requests that space holds only the
 * response's own header; for gateway requests (isHttpGW) it also holds a second header in the
 * classic layout, and webtobClenCount carries the byte count across segments until the last one.
 */
package jeus.servlet.engine.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jeus.servlet.tcp.TmaxServletRequestImpl;
import jeus.servlet.tcp.TmaxServletResponse;
import jeus.util.message.JeusMessage_WebContainer4;

public class TmaxOutputStream extends WebServerOutputStream 
{
	/**
	 * The only adaptor this stream installs, built once per stream.
	 */
	private TmaxOutputAdaptor tmaxAdaptor;

	/**
	 * HTTP header and body bytes summed over the segments of one gateway response; cleared after
	 * the last segment.
	 */
	private int webtobClenCount = 0;

	/**
	 * Layout (classic or version 4) of the response header, deciding the reserved size and the
	 * offsets patched in it.
	 */
	private TmaxHeader tmaxHeader;
	
	public TmaxOutputStream(TmaxHeader tmaxHeader, OutputStream os) 
	{
		super(os, 0);
		this.tmaxHeader = tmaxHeader;
		initializeAdaptor();
	}
	
	public TmaxOutputStream(TmaxHeader tmaxHeader, OutputStream os, int bufsize) 
	{
		super(os, 0);
		this.tmaxHeader = tmaxHeader;
		initializeAdaptor();
	}

	protected void initializeAdaptor()
	{
		// The adaptor casts this stream back to reach getWebServerSpecificBody during writeHeader.
		tmaxAdaptor = new TmaxOutputAdaptor(out, this, httpHeader, httpBody);
	}
	
	public void selectOutputAdaptor() throws IOException 
	{
		// Both are required because the header callbacks cast them to the Tmax request and
		// response types.
		if (request == null || response == null)
			throw new IOException("a request and response must be set");
		// Repeat calls keep the adaptor already chosen.
		if (adaptor != null)
			return;
		// the Tmax adaptor is a FullBufferedOutputAdaptor
		adaptor = tmaxAdaptor;
		// With bufferedMode false, setWebServerHeader tags gateway segments with type 1301.
		bufferedMode = false;
		adaptor.setOutputStream(out);
	}
	
	byte[] getWebServerSpecificBody()
	{
		TmaxServletRequestImpl tmaxreq = (TmaxServletRequestImpl)request;
		// Only gateway requests carry metadata; a null or plain request gives null, which
		// writeHeader skips.
		if (tmaxreq != null && tmaxreq.isHttpGW)
		{
			byte[] metadata = makeMetaData();
			if ((logger.isLoggable(JeusMessage_WebContainer4._4501_LEVEL))) {
	            logger.log(JeusMessage_WebContainer4._4501_LEVEL, JeusMessage_WebContainer4._4501, String.valueOf(metadata.length));
	        }
			return metadata;
		}
		else
			return null;
	}
	
	public int getWebServerHeaderSize()
	{
		TmaxServletRequestImpl tmaxreq = (TmaxServletRequestImpl)request;
		if (tmaxreq != null && tmaxreq.isHttpGW)
		{
			if ((logger.isLoggable(JeusMessage_WebContainer4._4503_LEVEL))) {
	            logger.log(JeusMessage_WebContainer4._4503_LEVEL, JeusMessage_WebContainer4._4503, String.valueOf(tmaxHeader.TMAX_HEADER_SIZE()+TmaxUtil.VER3_HEADER.TMAX_HEADER_SIZE()));
	        }
			// E.g. a version 4 header reserves 136 + 96 = 232 bytes; a classic one 96 + 96 = 192.
			return tmaxHeader.TMAX_HEADER_SIZE()+TmaxUtil.VER3_HEADER.TMAX_HEADER_SIZE();
		}
		else
		{
			if ((logger.isLoggable(JeusMessage_WebContainer4._4502_LEVEL))) {
	            logger.log(JeusMessage_WebContainer4._4502_LEVEL, JeusMessage_WebContainer4._4502, String.valueOf(tmaxHeader.TMAX_HEADER_SIZE()));
	        }
			return tmaxHeader.TMAX_HEADER_SIZE();		
		}
	}

	/**
	 * Set on each setWebServerHeader call from the response start time and the current clock.
	 */
	long startTime;
	long endTime;
	
	public void setWebServerHeader(boolean isLastSegment, int bufferCount, int offset, byte[] buf)
	{
		TmaxServletRequestImpl tmaxreq = (TmaxServletRequestImpl)request;
		TmaxServletResponse tmaxres = (TmaxServletResponse)response;
		byte[] headerBytes = tmaxres.getTmaxHeader();
		startTime = tmaxres.getStartTime();		
		endTime = System.currentTimeMillis();
		
		//Process Time is set
		long processingTime = endTime - startTime;
	    
		// E.g. 2345 ms gives sec 2 and msec 345, stored as bytes 0, 2, 1, 89; more than 32767
		// seconds wraps in the short cast.
		short sec  = (short) (processingTime/1000);
		short msec = (short) (processingTime%1000);

		//Write Process Time
		headerBytes[4] =  (byte) (sec >> 8);
		headerBytes[5] = (byte) sec;
		headerBytes[6] = (byte) (msec >> 8);
		headerBytes[7] = (byte) msec;
		
		// Plain requests get the response header copied unchanged apart from the time bytes.
		if (!tmaxreq.isHttpGW)
		{
			// write header
			System.arraycopy(headerBytes, 0, buf, offset, headerBytes.length);
			if ((logger.isLoggable(JeusMessage_WebContainer4._4504_LEVEL))) {
	            logger.log(JeusMessage_WebContainer4._4504_LEVEL, JeusMessage_WebContainer4._4504, String.valueOf(TmaxUtil.readInt(headerBytes, tmaxHeader.SVCILEN_OFFSET())));
	        }
			return;
		}

		// update tmax header
		int size = bufferCount - tmaxHeader.TMAX_HEADER_SIZE();
		int msgtype = TmaxUtil.readInt(headerBytes, tmaxHeader.MSGTYPE_OFFSET());
		// The reply message type is the request's type plus 1000.
		TmaxUtil.writeInt(headerBytes, msgtype+1000, tmaxHeader.MSGTYPE_OFFSET());
		TmaxUtil.writeInt(headerBytes, size, tmaxHeader.SVCILEN_OFFSET()); // size
		// write header
		System.arraycopy(headerBytes, 0, buf, offset, headerBytes.length);
		if ((logger.isLoggable(JeusMessage_WebContainer4._4505_LEVEL))) {
            logger.log(JeusMessage_WebContainer4._4505_LEVEL, JeusMessage_WebContainer4._4505, String.valueOf(TmaxUtil.readInt(headerBytes, tmaxHeader.SVCILEN_OFFSET())));
        }
		// write the WebTob header after the tmax header
		offset += headerBytes.length;
		// Zeroes the 96-byte classic header area so fields not set below stay 0.
		for (int i=offset; i<offset+TmaxUtil.VER3_HEADER.TMAX_HEADER_SIZE(); i++)
			buf[i] = 0;

		// bufferCount is a local copy; after both subtractions it is this segment's HTTP bytes,
		// e.g. 1000 - 136 - 96 = 768.
		bufferCount -= tmaxHeader.TMAX_HEADER_SIZE();
		bufferCount -= TmaxUtil.VER3_HEADER.TMAX_HEADER_SIZE();
		
		webtobClenCount+=bufferCount;
		
		// magic number 9999
		buf[offset+0] = (byte)0;
		buf[offset+1] = (byte)0;
		buf[offset+2] = (byte)39;
		buf[offset+3] = (byte)15;
		
		// Offsets here follow the classic layout: 84 length, 16 type, 4 sequence, 20 status, 24
		// client id, 28 etc, 88 flags, 92 cd and 32 content length.
		buf[offset+84] = (byte)(bufferCount >> 24);
		buf[offset+84+1] = (byte)(bufferCount >> 16);
		buf[offset+84+2] = (byte)(bufferCount >> 8);
		buf[offset+84+3] = (byte)bufferCount;

		// Full-buffered mode keeps 1301; buffered mode marks the final segment 5302 and earlier
		// ones 5301.
		int type = 1301;
		if (bufferedMode)
		{
			if (isLastSegment)
				type = 5302;
			else
				type = 5301;
		}
		buf[offset+16] = (byte)(type >> 24);
		buf[offset+16+1] = (byte)(type >> 16);
		buf[offset+16+2] = (byte)(type >> 8);
		buf[offset+16+3] = (byte)type;

		int value = tmaxreq.getWebtobSequenceNumber();
		buf[offset+4] = (byte)(value >> 24);
		buf[offset+4+1] = (byte)(value >> 16);
		buf[offset+4+2] = (byte)(value >> 8);
		buf[offset+4+3] = (byte)value;

		// The HTTP status goes into the result-code slot.
		value = response.getStatus();
		buf[offset+20] = (byte)(value >> 24);
		buf[offset+20+1] = (byte)(value >> 16);
		buf[offset+20+2] = (byte)(value >> 8);
		buf[offset+20+3] = (byte)value;

		value = tmaxreq.getWebtobClientId();
		buf[offset+24] = (byte)(value >> 24);
		buf[offset+24+1] = (byte)(value >> 16);
		buf[offset+24+2] = (byte)(value >> 8);
		buf[offset+24+3] = (byte)value;

		value = tmaxreq.getWebtobEtc();
		buf[offset+28] = (byte)(value >> 24);
		buf[offset+28+1] = (byte)(value >> 16);
		buf[offset+28+2] = (byte)(value >> 8);
		buf[offset+28+3] = (byte)value;

		value = tmaxreq.getWebtobSvciFlags();
		buf[offset+88] = (byte)(value >> 24);
		buf[offset+88+1] = (byte)(value >> 16);
		buf[offset+88+2] = (byte)(value >> 8);
		buf[offset+88+3] = (byte)value;

		value = tmaxreq.getWebtobSvciCd();
		buf[offset+92] = (byte)(value >> 24);
		buf[offset+92+1] = (byte)(value >> 16);
		buf[offset+92+2] = (byte)(value >> 8);
		buf[offset+92+3] = (byte)value;

		// Only the last segment carries the summed length, at the classic etc2 offset; earlier
		// segments leave 0 there.
		if (isLastSegment) {
			/*
			 * the http header size was counted as well, so it is subtracted
			 * to leave the content length.
			 */
			webtobClenCount -= adaptor.getHttpHeaderSize();
			
			buf[offset+32] = (byte)(webtobClenCount >> 24);
			buf[offset+32+1] = (byte)(webtobClenCount >> 16);
			buf[offset+32+2] = (byte)(webtobClenCount >> 8);
			buf[offset+32+3] = (byte)webtobClenCount;
			// Reset so the next response on this stream counts from zero.
			webtobClenCount = 0;
		}
	}

	/**
	 * Empty and final, so subclasses cannot add finishing output here.
	 */
	protected final void webServerFinish()
	{
		// NOP
	}
	
	public void clearing()
	{
		// NOP
	}

	public void clearing(boolean isKeepAlive)
	{
		try
		{
			// Keep-alive leaves the socket open for the next request; otherwise it is closed once
			// and out nulled so later calls do nothing, with close errors ignored.
			if (!isKeepAlive && out != null)
			{
				out.close(); // close socket
				out = null;
			}
		} catch (IOException ioex) { }
	}

	/**
	 * Record type bytes written after each 4-digit length in the metadata.
	 */
	private static final byte STATUS = (byte)'O'; // Response
	private static final byte HTTP_HEADER = (byte)'H';
	private static final byte X_HEADER = (byte)'X';
	
	private byte[] makeMetaData()
	{
		// Metadata is a run of records, each a 4-digit ASCII length, a type byte and a payload,
		// ending with 0000; for headers the payload is key, tab, value and the length counts those
		// bytes but not the type byte, so key Server with value x gives 0008, then H, then Server,
		// a tab and x.
		TmaxServletResponse tmaxres = (TmaxServletResponse)response;

		HashMap headerMap = tmaxres.getHeaders();
		try
		{
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
	
			// HashMap keys come out in no fixed order, so header records have no set order;
			// lengths use default-charset bytes, matching what is written.
			Iterator iter = headerMap.keySet().iterator();
	
			while(iter.hasNext())
			{
				String key = (String)iter.next();
				ArrayList list = (ArrayList)headerMap.get(key);
	
				if(list != null && list.size() != 0)
				{
					// Skipped here and re-sent below with the buffered byte count.
					if(key.equals("Content-Length"))
						continue;
					Iterator it2 = list.iterator();
					while(it2.hasNext())
					{
						String value = (String)it2.next();
						// A record longer than the 4-digit length field can hold is not sent.
						if (key.getBytes().length+value.getBytes().length+1 > 9999)
							continue;
	
						// X- headers get type X, all others type H; the payload format is the
						// same.
						if(key.startsWith("X-"))
						{
							bout.write(convertLength(key.getBytes().length+value.getBytes().length+1));
							bout.write(X_HEADER);
							bout.write(new StringBuffer()
									.append(key).append("\t")
									.append(value).toString()
									.getBytes());
						}
						else
						{
							bout.write(convertLength(key.getBytes().length+value.getBytes().length+1));
							bout.write(HTTP_HEADER);
							bout.write(new StringBuffer()
								.append(key).append("\t")
								.append(value).toString()
								.getBytes());
						}
						if (logger.isLoggable(JeusMessage_WebContainer4._4507_LEVEL)) {
                            logger.log(JeusMessage_WebContainer4._4507_LEVEL, JeusMessage_WebContainer4._4507, new String[] {key, value});
                        }
					}
				}
	
			}//end while
	
			/** Response Content-Length : Set from BufferCount **/
			String key = "Content-Length";
			// The adaptor's buffered byte count at the moment writeHeader runs.
			String value = String.valueOf(adaptor.getBufferCount());

			bout.write(convertLength(key.getBytes().length+value.getBytes().length+1));
			bout.write(HTTP_HEADER);
			bout.write(new StringBuffer().append(key).append("\t")
					.append(value).toString().getBytes());
			if (logger.isLoggable(JeusMessage_WebContainer4._4507_LEVEL)) {
	            logger.log(JeusMessage_WebContainer4._4507_LEVEL, JeusMessage_WebContainer4._4507, new String[] {key, value});
	        }
			/** Response Status-Code **/
			String status = Integer.toString(tmaxres.getStatus());

            // The status length counts only its digits, e.g. 200 gives 0003, then O, then 200.
            bout.write(convertLength(status.getBytes().length));
            bout.write(STATUS);
            bout.write(status.getBytes());

			if (logger.isLoggable(JeusMessage_WebContainer4._4508_LEVEL)) {
                logger.log(JeusMessage_WebContainer4._4508_LEVEL, JeusMessage_WebContainer4._4508, status);
            }
			/** Response Terminator **/
			bout.write("0000".getBytes());
	
			return bout.toByteArray();
	
		} catch (Exception e)	{
			// On any failure the metadata is just the terminator, so no header records are sent.
			e.printStackTrace();
			return "0000".getBytes();
		}
	}
	
	/*
	 * Converts integer value to 4byte length string(byte[])
	 */
	private byte[] convertLength(int len)
	{
		// Left-pads the decimal length with '0' to 4 bytes, e.g. 42 gives 0042; a fifth digit
		// would make off negative and arraycopy throw, which the 9999 check above prevents for
		// header records.
		byte[] b = new byte[4];
		for(int i = 0; i < 4; i++) b[i] = (byte)'0';
		String s = String.valueOf(len);
		byte[] bb = s.getBytes();
		int off = 4 - bb.length;
		System.arraycopy(bb, 0, b, off, bb.length);
		return b;
	}
}
