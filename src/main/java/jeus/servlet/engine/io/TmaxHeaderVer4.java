/*
 * Version 4 layout of the same header, also served as one shared instance. It keeps the classic
 * offsets up to the name at 68, widens the name to 31 characters and adds 4-byte fields until the
 * header reaches 136 bytes. Its magic number differs from the classic one, which is how
 * TmaxUtil.detectHeader tells the two layouts apart.
 */
package jeus.servlet.engine.io;

public class TmaxHeaderVer4 implements TmaxHeader
{
	private static final TmaxHeaderVer4 header = new TmaxHeaderVer4();
	
	public static TmaxHeader getInstnace()
	{
		return header;
	}

	public int TMAX_NAME_LENGTH()
	{
		return 31;
	}

	public int TMAX_SUBTYPE_LENGTH()
	{
		return 15;
	}

	public int TMAX_HEADER_SIZE()
	{
		return 136;
	}

	public int MAGIC_NUMBER()
	{
		return 0x90352082;
	}

	public int SEQNO_OFFSET()
	{
		return 0+4;
	}

	public int TYPE_OFFSET()
	{
		return 0+8;
	}

	public int ASIZE_OFFSET()
	{
		return 0+12;
	}

	public int MSGTYPE_OFFSET()
	{
		return 0+16;
	}

	public int RCODE_OFFSET()
	{
		return 0+20;
	}
	
	public int CLID_OFFSET()
	{
		return 0+24;
	}	
	
	public int ETC_OFFSET()
	{
		return 0+28;
	}
	
	public int ETC2_OFFSET()
	{
		return 0+32;
	}

	public int TXCLII_OFFSET()
	{
		return 0+36;
	}

	public int XID_NCLHNO_OFFSET()
	{
		return 0+40;
	}
	
	public int XID_SEQNO_OFFSET()
	{
		return 0+44;
	}

	public int XID_BQUALNO_OFFSET()
	{
		return 0+48;
	}
	
	public int SUBTYPE_OFFSET()
	{
		return 0+52;
	}
	
	public int SVCINAME_OFFSET()
	{
		return 0+52+TMAX_SUBTYPE_LENGTH()+1;
	}

	public int SVCILEN_OFFSET()
	{
		// 68 + 31 + 1 = 100, so every later field sits 16 bytes further on than in the classic
		// layout, e.g. flags at 104 instead of 88.
		return 0+68+TMAX_NAME_LENGTH()+1;
	}
	
	public int SVCIFLAGS_OFFSET()
	{
		return 0+100+4;
	}
	public int SVCICD_OFFSET()
	{
		return 0+100+8;
	}
	public int THRI_OFFSET()
	{
		return 0+100+12;
	}
	public int RSVD_OFFSET()
	{
		return 0+100+16;
	}
	public int CLID2_OFFSET()
	{
		return 0+100+20;
	}
	public int RSVD1_OFFSET()
	{
		return 0+100+24;
	}
	public int RSVD2_OFFSET()
	{
		return 0+100+28;
	}
	/**
	 * This field spans 132 to 135, filling the 136-byte header exactly.
	 */
	public int RSVD3_OFFSET()
	{
		return 0+100+32;
	}
}
