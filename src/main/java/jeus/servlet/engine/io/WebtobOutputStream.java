/*
 * Fills the fixed-size WebtobHeader block that precedes each output message. Each int field is
 * written big-endian, and the values come from the request, the response and the base class's
 * bufferedMode. Across the messages of one response it keeps a running payload total, writes it
 * into the last message's header, and then resets it. It also builds header-only shutdown, suspend
 * and resume messages through the urgent-message slot of the base class. Of these, only resume is
 * sent at once.
 */
package jeus.servlet.engine.io;

import java.io.OutputStream;

import jeus.servlet.engine.WebtobServletRequest;
import jeus.servlet.engine.WebtobSocketInfo;

public class WebtobOutputStream extends WebServerOutputStream implements WebtobHeader
{
	/**
	 * Payload bytes summed across one response's messages, excluding their WebtobHeader blocks;
	 * reset after the last message.
	 */
	private int webtobClenCount = 0;
	
	public WebtobOutputStream(OutputStream out, int bufsize)
	{
		super(out, bufsize);
		// Adaptors are built here, after the base constructor has allocated the arrays they
		// capture.
		initializeAdaptor();
	}
	
	public int getWebServerHeaderSize()
	{
		return WEBTOB_HEADER_SIZE;
	}
	
	/**
	 * Zeroes the header block at off, then writes each int field most significant byte first. For
	 * example, totalCount 1096 gives a message size of 1000, stored as bytes 00 00 03 E8.
	 */
	public void setWebServerHeader(boolean last, int totalCount, int off, byte[] buf)
	{
		//clear header first
		for (int i=off; i < off+WEBTOB_HEADER_SIZE;i++) {
			buf[i] = 0;
		}

		// The stored size excludes the header block itself.
		totalCount = totalCount - WEBTOB_HEADER_SIZE;

		webtobClenCount += totalCount;

		// The cast requires the current request to be a WebtobServletRequest.
		WebtobServletRequest webtobreq = (WebtobServletRequest)request;

  		//set magic number
		buf[off+0] = (byte)(MAGIC_NUMBER >> 24);
		buf[off+1] = (byte)(MAGIC_NUMBER >> 16);
		buf[off+2] = (byte)(MAGIC_NUMBER >> 8);
		buf[off+3] = (byte)(MAGIC_NUMBER);


		//set total message length
		buf[off+MSIZE_OFFSET] = (byte)(totalCount >> 24);		
		buf[off+MSIZE_OFFSET+1] = (byte)(totalCount >> 16);		
		buf[off+MSIZE_OFFSET+2] = (byte)(totalCount >> 8);		
		buf[off+MSIZE_OFFSET+3] = (byte)(totalCount);
		
		//set message type
		int type;
		// With the buffered or chunked adaptor, a response may span several messages: non-last
		// ones are REPLY_CONT and the last is REPLY_END. Otherwise a single REPLY carries the
		// whole response.
		if (bufferedMode)  // multiple write and multiple read policy
		{
			if (last)
				type = TM_HTTP_REPLY_END;
			else
				type = TM_HTTP_REPLY_CONT;
		}
		
		// case single write and single read policy
		else
		{
		       type = TM_HTTP_REPLY;
		}
		buf[off+TYPE_OFFSET] = (byte)(type >> 24);		
		buf[off+TYPE_OFFSET+1] = (byte)(type >> 16);		
		buf[off+TYPE_OFFSET+2] = (byte)(type >> 8);		
		buf[off+TYPE_OFFSET+3] = (byte)(type);

		//set tm sequence number
		int value = webtobreq.getWebtobSequenceNumber();
		buf[off+SEQNO_OFFSET] = (byte)(value >> 24);		
		buf[off+SEQNO_OFFSET+1] = (byte)(value >> 16);		
		buf[off+SEQNO_OFFSET+2] = (byte)(value >> 8);		
		buf[off+SEQNO_OFFSET+3] = (byte)(value);

		//set status code
		value = response.getStatus();
		buf[off+RCODE_OFFSET] = (byte)(value >> 24);		
		buf[off+RCODE_OFFSET+1] = (byte)(value >> 16);		
		buf[off+RCODE_OFFSET+2] = (byte)(value >> 8);		
		buf[off+RCODE_OFFSET+3] = (byte)(value);

		//set client id
		value = webtobreq.getWebtobClientId();
		buf[off+CLIID_OFFSET] = (byte)(value >> 24);		
		buf[off+CLIID_OFFSET+1] = (byte)(value >> 16);		
		buf[off+CLIID_OFFSET+2] = (byte)(value >> 8);		
		buf[off+CLIID_OFFSET+3] = (byte)(value);

		//set etc
		value = webtobreq.getWebtobEtc();
		buf[off+ETC_OFFSET] = (byte)(value >> 24);		
		buf[off+ETC_OFFSET+1] = (byte)(value >> 16);		
		buf[off+ETC_OFFSET+2] = (byte)(value >> 8);		
		buf[off+ETC_OFFSET+3] = (byte)(value);
		
		//set svciflags
		value = webtobreq.getWebtobSvciFlags();
		buf[off+SVCIFLAG_OFFSET] = (byte)(value >> 24);		
		buf[off+SVCIFLAG_OFFSET+1] = (byte)(value >> 16);		
		buf[off+SVCIFLAG_OFFSET+2] = (byte)(value >> 8);		
		buf[off+SVCIFLAG_OFFSET+3] = (byte)(value);

		//set svcicd
		value = webtobreq.getWebtobSvciCd();
		buf[off+SVCICD_OFFSET] = (byte)(value >> 24);		
		buf[off+SVCICD_OFFSET+1] = (byte)(value >> 16);		
		buf[off+SVCICD_OFFSET+2] = (byte)(value >> 8);		
		buf[off+SVCICD_OFFSET+3] = (byte)(value);
		
		//set Clen in etc2 when last
		if (last)
		{
			// Removes the HTTP header bytes from the running total. For example, payloads of 1000
			// and 500 with a 200-byte HTTP header store 1300 in etc2.
			webtobClenCount -= adaptor.getHttpHeaderSize();
			
			buf[off+ETC2_OFFSET] = (byte)(webtobClenCount >> 24);		
			buf[off+ETC2_OFFSET+1] = (byte)(webtobClenCount >> 16);		
			buf[off+ETC2_OFFSET+2] = (byte)(webtobClenCount >> 8);		
			buf[off+ETC2_OFFSET+3] = (byte)webtobClenCount;

			// Resetting here makes the next response count from zero.
			webtobClenCount = 0;
		}
	}
	
	/**
	 * Builds a zero-length unregister message and only queues it; it goes out when
	 * sendUrgentMessage is called. Without a stream, nothing is queued.
	 */
	public void requestShutdown()
	{
		if (out == null )
			return;
		
		byte[] header= new byte[WEBTOB_HEADER_SIZE];
		int msglen = 0;
		
		header[0]=0x0;
		header[1]=0x0;
		header[2]=0x27;
		header[3]=0x0f;
		
		header[TYPE_OFFSET+0]=(byte)(TM_TPROC_UNREG>>24);
		header[TYPE_OFFSET+1]=(byte)(TM_TPROC_UNREG>>16);
		header[TYPE_OFFSET+2]=(byte)(TM_TPROC_UNREG>>8);
		header[TYPE_OFFSET+3]=(byte)TM_TPROC_UNREG;
			
		header[MSIZE_OFFSET+0]=(byte)(msglen>>24);
		header[MSIZE_OFFSET+1]=(byte)(msglen>>16);
		header[MSIZE_OFFSET+2]=(byte)(msglen>>8);
		header[MSIZE_OFFSET+3]=(byte)msglen;
		
		setUrgentMessage(header);
	}
	
	/**
	 * Queued only, like shutdown, with socket details from info added; it is not sent until
	 * sendUrgentMessage runs.
	 */
	public void requestSuspend(WebtobSocketInfo info)
	{
		if (out == null)
			return;
		
		byte[] header= new byte[WEBTOB_HEADER_SIZE];
		int msglen = 0;
		
		header[0]=0x0;
		header[1]=0x0;
		header[2]=0x27;
		header[3]=0x0f;
		
		header[TYPE_OFFSET+0]=(byte)(TM_SUSPEND_REQUEST>>24);
		header[TYPE_OFFSET+1]=(byte)(TM_SUSPEND_REQUEST>>16);
		header[TYPE_OFFSET+2]=(byte)(TM_SUSPEND_REQUEST>>8);
		header[TYPE_OFFSET+3]=(byte)TM_SUSPEND_REQUEST;
			
		header[MSIZE_OFFSET+0]=(byte)(msglen>>24);
		header[MSIZE_OFFSET+1]=(byte)(msglen>>16);
		header[MSIZE_OFFSET+2]=(byte)(msglen>>8);
		header[MSIZE_OFFSET+3]=(byte)msglen;
		
		fillWebtobInfo(header, info);
		
		setUrgentMessage(header);
	}
	
	public void requestResume(WebtobSocketInfo info)
	{
		if (out == null)
			return;
		
		byte[] header= new byte[WEBTOB_HEADER_SIZE];
		int msglen = 0;
		
		header[0]=0x0;
		header[1]=0x0;
		header[2]=0x27;
		header[3]=0x0f;
		
		header[TYPE_OFFSET+0]=(byte)(TM_RESUME_REQUEST>>24);
		header[TYPE_OFFSET+1]=(byte)(TM_RESUME_REQUEST>>16);
		header[TYPE_OFFSET+2]=(byte)(TM_RESUME_REQUEST>>8);
		header[TYPE_OFFSET+3]=(byte)TM_RESUME_REQUEST;
			
		header[MSIZE_OFFSET+0]=(byte)(msglen>>24);
		header[MSIZE_OFFSET+1]=(byte)(msglen>>16);
		header[MSIZE_OFFSET+2]=(byte)(msglen>>8);
		header[MSIZE_OFFSET+3]=(byte)msglen;
		
		fillWebtobInfo(header, info);
		
		setUrgentMessage(header);

		// write the resume message directly and flush it
		sendUrgentMessage();
	}

	/**
	 * A null info leaves these fields zero. The RCODE and SVCICD slots here carry socket values
	 * rather than a status or service code.
	 */
	private void fillWebtobInfo(byte[] header, WebtobSocketInfo info)
	{
		if (info != null) {

			int value = info.getThreadId();
			header[ETC_OFFSET+0]=(byte)(value >> 24);
			header[ETC_OFFSET+1]=(byte)(value >> 16);
			header[ETC_OFFSET+2]=(byte)(value >> 8);
			header[ETC_OFFSET+3]=(byte)value;

			value = info.getSvri();
			header[RCODE_OFFSET+0]=(byte)(value >> 24);
			header[RCODE_OFFSET+1]=(byte)(value >> 16);
			header[RCODE_OFFSET+2]=(byte)(value >> 8);
			header[RCODE_OFFSET+3]=(byte)value;

			value = info.getClid();
			header[CLIID_OFFSET+0]=(byte)(value >> 24);
			header[CLIID_OFFSET+1]=(byte)(value >> 16);
			header[CLIID_OFFSET+2]=(byte)(value >> 8);
			header[CLIID_OFFSET+3]=(byte)value;

			value = info.getSpri();
			header[SVCICD_OFFSET+0]=(byte)(value >> 24);
			header[SVCICD_OFFSET+1]=(byte)(value >> 16);
			header[SVCICD_OFFSET+2]=(byte)(value >> 8);
			header[SVCICD_OFFSET+3]=(byte)value;
		}

	}

	/**
	 * No extra work is done for this stream when a non-keep-alive response finishes.
	 */
	protected void webServerFinish()
	{
	}
}
