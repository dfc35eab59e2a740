/*
 * Collects package-private constants for a text message format: a header built from a magic prefix
 * and fixed-width request, length and id fields, six-letter request codes with SUCCESS and FAILURE
 * replies, and short field tags ending in a colon, separated by a slash delimiter.
 */
package jeus.webserver;

public class WTBMessage {
	/* Protocol Header */
	static final int MAGICLEN = 4;
	static final int REQLENGTH = 6;
	static final int LENLENGTH = 6;
	static final int IDLENGTH = 3;
	/**
	 * The magic prefix is four characters long, matching MAGICLEN.
	 */
	static final String MAGIC = "935/";

	/* JSV requests */
	static final String WSBOOT = "WSBOOT";
	static final String WSDOWN = "WSDOWN";
	static final String SVBOOT = "SVBOOT";
	static final String SVDOWN = "SVDOWN";

	static final String SHMREG = "SHMREG";
	static final String SHMEXT = "SHMEXT";
	static final String CFCOMP = "CFCOMP";
	static final String GETCFG = "GETCFG";
	static final String SAVCFG = "SAVCFG";
	static final String CFGDAT = "CFGDAT";

	static final String NDINFO = "NDINFO";
	static final String SVINFO = "SVINFO";
	static final String SVSTAT = "SVSTAT";
	static final String SVAVRG = "SVAVRG";
	static final String SVCNTN = "SVCNTN";
	static final String SVSPRI = "SVSPRI";
	static final String HTHSTA = "HTHSTA";
	static final String SUCCESS = "SUCCESS";
	static final String FAILURE = "FAILURE";

	static final String NODENAME = "NN:";
	static final String NODEPORT = "NP:";
	static final String NPORT = "PT:";
	static final String NJSVPORT = "JP:";
	static final String NSSLFLAG = "SF:";
	static final String NSVRCOUNT = "SC:";
	static final String NHTHCOUNT = "HC:";
	static final String DELIM = "/";
	static final String SSERVER = "SV:";
	static final String SSINDEX = "SI:";
	static final String SEINDEX = "EI:";
	static final String SMAXPRO = "MX:";
	static final String SMINPRO = "MN:";

	/**
	 * ZEROS[n] holds n+1 zero characters, one to five in all; for example ZEROS[3] is "0000",
	 * enough to left-pad a two-digit value to the six-character LENLENGTH width.
	 */
	static final String[] ZEROS = {
		"0", "00", "000", "0000", "00000"
	};
}
