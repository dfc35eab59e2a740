package jeus.servlet.engine.io;

/**
 * Layout of the fixed 96-byte header. Each offset is the first byte of a 4-byte big-endian int,
 * and the magic number sits at offset 0.
 */
public interface WebtobHeader
{
	int WEBTOB_HEADER_SIZE=96;

	int MAGIC_NUMBER=9999;
	
	int SEQNO_OFFSET=4;
	int CONTYPE_OFFSET=8;
	int TYPE_OFFSET=16;
	int RCODE_OFFSET=20;
	int CLIID_OFFSET=24;
	int ETC_OFFSET=28;
	int ETC2_OFFSET=32;
	int NODENAME_OFFSET=68;
	int MSIZE_OFFSET=84;
	int SVCIFLAG_OFFSET=88;
	int SVCICD_OFFSET=92;
	
	//---------------------------------
	// webtob message type
	//---------------------------------

	//tm http request message 
	int TM_HTTP_REG=101;

	//tm http reguest message reply
	int TM_HTTP_REG_REPLY=1101;

	//tm http rel message
	int TM_HTTP_REPLY=1301;

	//tm http erel message
	int TM_HTTP_EREPLY=2301;

	//tm http reply_cont message
	int TM_HTTP_REPLY_CONT=5301;

	//tm http reply_end message
	int TM_HTTP_REPLY_END=5302;

	//tm tproc unreg message
	int TM_TPROC_UNREG=105;

	//tm tproc unreg reply message
	int TM_TPROC_UNREG_REPLY=1105;

	//tm tproc unreg ereply message
	int TM_TPROC_UNREG_EREPLY=2105;

	//tm tprod down request message
	int TM_DOWN_REQUEST=108;

	//tm ping request message
	int TM_PING_REQUEST=203;

	//tm ping reply message
	int TM_PING_REPLY=1203;

	//tm client close message
	int TM_CLIENT_CLOSED=140;
	
	// tm request suspend message
	int TM_SUSPEND_REQUEST=124;

	// tm suspend reply message
	int TM_SUSPEND_REPLY=1124;

	// tm request resume message
	int TM_RESUME_REQUEST=125;

	//---- webtob message type end ----
	
	//---------------------------------	
	// available bit values of 'svciflags'
	//---------------------------------	
	
	int PIPE_CON_TYPE=3;

	int SERVLET_SIDE_QUEUEING=2;

	/**
	 * 0x10000, 0x20000, 0x40000 and 0x200000 are the single bits 16, 17, 18 and 21, so they can be
	 * combined with OR.
	 */
	int WRITE_ONLY_CONNECTION=0x10000;  

	int NODEID_REQUEST=0x20000;

	int DISCONNECT_REQUEST=0x40000;

	int QSIZE_REQUEST=4;

	int SPR_SUSPEND_RESUME_REQ=0x200000;
	
	//---- available bit values of 'svciflags' end ----

}
