package jeus.util;

/**
 * The licence check of the server. check(edition) tells whether the installed licence covers an
 * edition; the other methods report the licence (edition, type, due date).
 *
 * This build holds no licence and no means to install or verify one: no licence is installed,
 * so check refuses every edition, getLicenseDue answers -1 (not valid), getLicenseEdition 0 and
 * getLicenseType -1 (both "not valid" to their callers).
 */
public final class Runner {
	/** Editions, as getLicenseEdition reports them. */
	public static final int BASE = 1;
	public static final int BASEPLUS = 2;
	public static final int STANDARD = 3;
	public static final int ENTERPRISE = 5;
	/** Restricted editions and the session server option. */
	public static final int DEVELOPER = 6;
	public static final int SKYMAIL = 7;
	public static final int ACADEMIC = 8;
	public static final int SESSIONSERVER = 9;

	/** getLicenseDue: no valid licence. */
	public static final long DUE_INVALID = -1L;

	private Runner() {
	}

	/** Whether the installed licence covers the edition; without a licence, never. */
	public static boolean check(int edition) {
		return false;
	}

	/** The due time of the licence in epoch milliseconds, or -1 when there is no valid licence. */
	public static long getLicenseDue() {
		return DUE_INVALID;
	}

	/** The edition of the licence, or 0 when there is no valid licence. */
	public static int getLicenseEdition() {
		return 0;
	}

	/** The type of the licence (demo, real...), or -1 when there is no valid licence. */
	public static int getLicenseType() {
		return -1;
	}

	/** Prints what the installed licence allows. */
	public static void getLicenseInfo() {
		System.out.println("Invalid License: no license is installed.");
	}
}
