/*
 * Turns Xids into readable strings and XA error codes into messages. getXidString picks a layout
 * by global transaction id length alone: an 8-byte id goes to getTmaxXidString, which splits it
 * into two halves and strips leading zeros through removeFrontPaddingFromHex, while any other
 * length gets a bracketed dump of both ids plus the format id. XidHashTable uses getXidString's
 * result as its map key. getXidHexString gives a second, unstripped layout, and convertXids
 * rewraps foreign Xids as XidImpl.
 */
package jeus.transaction.util;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

import jeus.transaction.XidImpl;
import jeus.util.logging.Utility;

/**
 * Builds string representations of Xids and XA error codes.
 **/

public class XidToString {
	/**
	 * Byte count of each half of an 8-byte global transaction id.
	 */
	private static final int TMAX_SINGLE_GTID_LENGTH = 4;
	private static final String ZERO = "0";

	/**
	 * returns Xid string
	 */
	public static String getXidString(Xid xid) {
		// A null Xid yields an empty string instead of throwing.
		if (xid == null) {
			return "";
		}

		// Only the global id's length chooses the layout; the branch qualifier and format id play
		// no part in the choice.
		if (xid.getGlobalTransactionId().length == 8) { // Tmax
			return getTmaxXidString(xid);
		} else {
			String gtidString = Utility.getDump(xid.getGlobalTransactionId());
			String bqString = Utility.getDump(xid.getBranchQualifier());
			int formatId = xid.getFormatId();

			// Builds "(gtidDump: bqDump: formatId)", with both dumps taken from Utility.getDump
			// unchanged.
			StringBuffer xidBuf = new StringBuffer();
			xidBuf.append('(');
			xidBuf.append(gtidString);

			xidBuf.append(": ");
			xidBuf.append(bqString);
			xidBuf.append(": ");

			xidBuf.append(formatId);
			xidBuf.append(')');

			return xidBuf.toString();
		}
	}

	private static String getTmaxXidString(Xid xid) {
		// Dumps bytes 0-3 and 4-7 of the global id separately so each half loses its own leading
		// zeros. For example, if the halves dump as 0000001a and 00000203, the branch qualifier as
		// 0001, and the format id is 7, the result is 1a-203-1:7.
		String gtidString = removeFrontPaddingFromHex(Utility
				.getDumpWoSpace(xid.getGlobalTransactionId(), 0,
						TMAX_SINGLE_GTID_LENGTH));
		String gtid2String = removeFrontPaddingFromHex(Utility
				.getDumpWoSpace(xid.getGlobalTransactionId(),
						TMAX_SINGLE_GTID_LENGTH, TMAX_SINGLE_GTID_LENGTH));
		String bqString = removeFrontPaddingFromHex(Utility
				.getDumpWoSpace(xid.getBranchQualifier()));
		int formatId = xid.getFormatId();

		StringBuffer xidBuf = new StringBuffer();

		xidBuf.append(gtidString);
		xidBuf.append('-');
		xidBuf.append(gtid2String);
		xidBuf.append('-');
		xidBuf.append(bqString);
		xidBuf.append(':');
		xidBuf.append(formatId);

		return xidBuf.toString();
	}

	/**
	 * Strips leading '0' characters: 000a3f gives a3f and a3 comes back unchanged, while a string
	 * of only zeros, or an empty one, gives "0" because the scan reaches the end. A null argument
	 * throws NullPointerException.
	 */
	public static String removeFrontPaddingFromHex(String string) {
		int fIndex = 0;
		for (; fIndex < string.length(); fIndex++) {
			if (string.charAt(fIndex) != '0') {
				break;
			}
		}

		if (fIndex == string.length()) {
			return ZERO;
		} else if (fIndex > 0) {
			return string.substring(fIndex);
		} else {
			return string;
		}
	}

	/**
	 * The Xid in hex for the console: "formatId-gtid-bqual", e.g. "9736-0103a8-00".
	 */
	public static String getXidHexString(Xid xid) {
		// Unlike getXidString, keeps every leading zero, puts the format id first and has no null
		// check, so a null Xid throws NullPointerException.
		return xid.getFormatId() + "-" + Utility.getDumpWoSpace(xid.getGlobalTransactionId()) + "-"
				+ Utility.getDumpWoSpace(xid.getBranchQualifier());
	}

	/**
	 * Convert Xid array to XidImpl array
	 */
	public static Xid[] convertXids(Xid xids[]) {
		// The array's runtime type is XidImpl[], so storing another Xid type in it later throws
		// ArrayStoreException; a null array throws NullPointerException at xids.length and an
		// empty one gives an empty array.
		Xid xidImpls[] = new XidImpl[xids.length];
		Xid xid;
		for (int i = 0; i < xids.length; i++) {
			xid = xids[i];
			xidImpls[i] = new XidImpl(xid);
		}
		return xidImpls;
	}

	public static String getXAErrorCode(int i) {
		// Each message names the constant and its meaning; any code not listed falls to the
		// default text, which still shows the number.
		switch (i) {
		case XAException.XA_HEURCOM:
			return "error code : " + i + ", XA_HEURCOM, The transaction branch has been heuristically committed.";
		case XAException.XA_HEURRB:
			return "error code : " + i + ", XA_HEURRB, The transaction branch has been heuristically rolled back.";
		case XAException.XA_HEURMIX:
			return "error code : " + i + ", XA_HEURMIX, The transaction branch has been heuristically committed and rolled back.";
		case XAException.XA_HEURHAZ:
			return "error code : " + i + ", XA_HEURHAZ, The transaction branch may have been heuristically completed.";
		case XAException.XA_RDONLY:
			return "error code : " + i + ", XA_RDONLY, The transaction branch was read-only and has been committed.";
		case XAException.XAER_ASYNC:
			return "error code : " + i + ", XAER_ASYNC, There is an asynchronous operation already outstanding.";
		case XAException.XAER_RMERR:
			return "error code : " + i + ", XAER_RMERR, A resource manager error has occurred in the transaction branch.";
		case XAException.XAER_NOTA:
			return "error code : " + i + ", XAER_NOTA, The XID is not valid.";
		case XAException.XAER_INVAL:
			return "error code : " + i + ", XAER_INVAL, Invalid arguments were given.";
		case XAException.XAER_PROTO:
			return "error code : " + i + ", XAER_PROTO, Routine was invoked in an improper context.";
		case XAException.XAER_RMFAIL:
			return "error code : " + i + ", XAER_RMFAIL, Resource manager is unavailable.";
		case XAException.XAER_DUPID:
			return "error code : " + i + ", XAER_DUPID, The XID already exists.";
		case XAException.XAER_OUTSIDE:
			return "error code : " + i + ", XAER_OUTSIDE, The resource manager is doing work outside a global transaction.";
		case XAException.XA_RETRY:
			return "error code : " + i + ", XA_RETRY, Routine returned with no effect and may be reissued.";
		case XAException.XA_NOMIGRATE:
			return "error code : " + i + ", XA_NOMIGRATE, Resumption must occur where the suspension occurred.";
		case XAException.XA_RBROLLBACK:
			return "error code : " + i + ", XA_RBROLLBACK, Indicates that the rollback was caused by an unspecified reason.";
		case XAException.XA_RBCOMMFAIL:
			return "error code : " + i + ", XA_RBCOMMFAIL, Indicates that the rollback was caused by a communication failure.";
		case XAException.XA_RBDEADLOCK:
			return "error code : " + i + ", XA_RBDEADLOCK, A deadlock was detected.";
		case XAException.XA_RBINTEGRITY:
			return "error code : " + i + ", XA_RBINTEGRITY, A condition that violates the integrity of the resource was detected.";
		case XAException.XA_RBOTHER:
			return "error code : " + i + ", XA_RBOTHER, The resource manager rolled back the transaction branch for a reason not on this list.";
		case XAException.XA_RBPROTO:
			return "error code : " + i + ", XA_RBPROTO, A protocol error occurred in the resource manager.";
		case XAException.XA_RBTIMEOUT:
			return "error code : " + i + ", XA_RBTIMEOUT, A transaction branch took too long.";
		// XAException gives XA_RBEND the same value as XA_RBTRANSIENT, so a separate case would
		// not compile and both names share this message.
		case XAException.XA_RBTRANSIENT:
			return "error code : " + i + ", XA_RBTRANSIENT, May retry the transaction branch. or XA_RBEND, The inclusive upper bound of the rollback error code.";
		default:
			return "error code : " + i + ", Unknown XAException error code";
		}
	}
}
