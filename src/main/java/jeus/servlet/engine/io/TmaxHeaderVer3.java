/*
 * Fixed byte layout of the classic header, served as one shared instance from getInstnace: 96
 * bytes, with 4-byte fields at offsets 0 to 48, a subtype at 52 and a service name at 68, then
 * length, flags and cd at 84, 88 and 92.
 */
package jeus.servlet.engine.io;

public class TmaxHeaderVer3 implements TmaxHeader
{
	private static final TmaxHeaderVer3 header = new TmaxHeaderVer3();
	
	public static TmaxHeader getInstnace()
	{
		return header;
	}
	
	public int TMAX_NAME_LENGTH()
	{
		return 15;
	}

	public int TMAX_SUBTYPE_LENGTH()
	{
		return 15;
	}

	public int TMAX_HEADER_SIZE()
	{
		return 96;
	}

	public int MAGIC_NUMBER()
	{
		return 9999;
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
		// The subtype holds 15 characters plus a zero terminator, so the name starts at 52 + 15 +
		// 1 = 68.
		return 0+52+TMAX_SUBTYPE_LENGTH()+1;
	}

	public int SVCILEN_OFFSET()
	{
		// 68 + 15 + 1 = 84; the three 4-byte fields after it end at 96, the header size.
		return 0+68+TMAX_NAME_LENGTH()+1;
	}
	
	public int SVCIFLAGS_OFFSET()
	{
		return 0+84+4;
	}
	public int SVCICD_OFFSET()
	{
		return 0+88+4;
	}
	
}
