/*
 * Catalogs the trace and error messages of the transaction manager, grouped by number. 11xx covers
 * client UserTransaction calls, 12xx a remote GTID and its propagation context, and 14xx requests
 * from remote clients. 18xx to 24xx cover responses received, 28xx the root coordinator proxy
 * taking requests for a subordinate, and 29xx the subordinate coordinator proxy handling
 * registrations and responses. Within a group an attempt is mostly FINER, its outcome FINE, a
 * missing coordinator FINE and a send or handling failure WARNING. Codes hold Java's default 0
 * until the closing ErrorMsgManager.init call assigns them.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog for the "TM" module. Each entry is a triple that shares one number: an int
 * code field assigned by ErrorMsgManager.init, a Level, and a pattern string with {n} placeholders
 * for the values the call passes.
 */
public final class JeusMessage_TM0 extends JeusMessage {
    /**
     * Same value as moduleName in JeusMessage_TM, so both catalogs carry the TM module name.
     */
    public static final String moduleName = "TM";

    public static int _1101;
    /**
     * FINEST places creation of the client UserTransaction below the FINER and FINE begin, commit
     * and rollback messages that follow.
     */
    public static final Level _1101_LEVEL = Level.FINEST;
    public static final String _1101_MSG = "client UserTransaction is created";

    /**
     * Each client operation from 1102 to 1118 pairs a FINER attempt message with a FINE outcome
     * message, as _1102 and _1103 do for begin.
     */
    public static int _1102;
    public static final Level _1102_LEVEL = Level.FINER;
    public static final String _1102_MSG = "try to begin a client transaction";

    public static int _1103;
    public static final Level _1103_LEVEL = Level.FINE;
    public static final String _1103_MSG = "client transaction is begun";

    public static int _1104;
    public static final Level _1104_LEVEL = Level.FINER;
    public static final String _1104_MSG = "try to commit the client transaction";

    public static int _1105;
    public static final Level _1105_LEVEL = Level.FINE;
    public static final String _1105_MSG = "client transaction is committed";

    public static int _1106;
    public static final Level _1106_LEVEL = Level.FINER;
    public static final String _1106_MSG = "try to roll back the client transaction";

    public static int _1107;
    public static final Level _1107_LEVEL = Level.FINE;
    public static final String _1107_MSG = "client transaction is rolled back";

    public static int _1108;
    public static final Level _1108_LEVEL = Level.FINER;
    public static final String _1108_MSG = "try to mark the client transaction for rollback";

    public static int _1109;
    public static final Level _1109_LEVEL = Level.WARNING;
    /**
     * Shares the reason "associated with no transaction" with _1112; both are WARNING, while the
     * status query in _1115 treats the same case as FINE.
     */
    public static final String _1109_MSG = "cannot mark for rollback: the current thread is associated with no transaction";

    public static int _1110;
    public static final Level _1110_LEVEL = Level.FINE;
    public static final String _1110_MSG = "client transaction is marked for rollback";

    public static int _1111;
    public static final Level _1111_LEVEL = Level.FINER;
    public static final String _1111_MSG = "try to get the rollback-only state of the client transaction";

    public static int _1112;
    public static final Level _1112_LEVEL = Level.WARNING;
    public static final String _1112_MSG = "cannot get the rollback-only state: the current thread is associated with no transaction";

    public static int _1113;
    public static final Level _1113_LEVEL = Level.FINE;
    /**
     * {0} is joined straight to "marked" with no space, so any word passed in must end with its
     * own space; _1207 and _1210 use the same form.
     */
    public static final String _1113_MSG = "client transaction is {0}marked for rollback";

    public static int _1114;
    public static final Level _1114_LEVEL = Level.FINER;
    public static final String _1114_MSG = "try to get the status of the client transaction";

    public static int _1115;
    public static final Level _1115_LEVEL = Level.FINE;
    public static final String _1115_MSG = "the current thread is associated with no transaction; status is STATUS_NO_TRANSACTION";

    public static int _1116;
    public static final Level _1116_LEVEL = Level.FINE;
    /**
     * {0} is the status the caller passes; the no-transaction case has its own message, _1115.
     */
    public static final String _1116_MSG = "status of the client transaction is {0}";

    public static int _1117;
    public static final Level _1117_LEVEL = Level.WARNING;
    /**
     * {0} is the rejected timeout; the text states the accepted range, 0 or above, and _1118
     * reports a timeout that was set, in seconds.
     */
    public static final String _1117_MSG = "transaction timeout must be 0 or positive : {0}";

    public static int _1118;
    public static final Level _1118_LEVEL = Level.FINE;
    public static final String _1118_MSG = "transaction timeout of the client transaction is set to {0} seconds";

    /**
     * _1201 to _1221 trace a remote GTID, and all of them but _1208 and _1211, which are FINER,
     * log at FINEST.
     */
    public static int _1201;
    public static final Level _1201_LEVEL = Level.FINEST;
    public static final String _1201_MSG = "remote GTID is created";

    public static int _1202;
    public static final Level _1202_LEVEL = Level.FINEST;
    /**
     * {0} is a time in milliseconds, while _1118 above reports a timeout in seconds, so the two
     * units differ.
     */
    public static final String _1202_MSG = "remote GTID deadline is {0} ms";

    public static int _1206;
    public static final Level _1206_LEVEL = Level.FINEST;
    public static final String _1206_MSG = "check whether remote GTID {0} is specified";

    public static int _1207;
    public static final Level _1207_LEVEL = Level.FINEST;
    public static final String _1207_MSG = "remote GTID is {0}specified";

    public static int _1208;
    public static final Level _1208_LEVEL = Level.FINER;
    public static final String _1208_MSG = "remote GTID is specified by the propagation context {0}";

    public static int _1209;
    public static final Level _1209_LEVEL = Level.FINEST;
    public static final String _1209_MSG = "check whether remote GTID {0} is marked for rollback";

    public static int _1210;
    public static final Level _1210_LEVEL = Level.FINEST;
    public static final String _1210_MSG = "remote GTID is {0}marked for rollback";

    public static int _1211;
    public static final Level _1211_LEVEL = Level.FINER;
    public static final String _1211_MSG = "remote GTID is marked for rollback";

    public static int _1217;
    public static final Level _1217_LEVEL = Level.FINEST;
    public static final String _1217_MSG = "status of remote GTID {0} is {1}";

    public static int _1218;
    public static final Level _1218_LEVEL = Level.FINEST;
    public static final String _1218_MSG = "get the propagation context of remote GTID {0}";

    public static int _1220;
    public static final Level _1220_LEVEL = Level.FINEST;
    /**
     * _1220 and _1221 differ only in the "unspecified" prefix; {0} is the context in both.
     */
    public static final String _1220_MSG = "unspecified propagation context : {0}";

    public static int _1221;
    public static final Level _1221_LEVEL = Level.FINEST;
    public static final String _1221_MSG = "propagation context : {0}";

    public static int _1401;
    public static final Level _1401_LEVEL = Level.FINER;
    /**
     * {1} sits where a verb belongs ("to {1} the transaction"), so the caller passes the action's
     * word, and {2} is the ltid. _1404 has the same gap as {0} after "failure in".
     */
    public static final String _1401_MSG = "remote request from {0} to {1} the transaction with ltid {2}";

    public static int _1402;
    public static final Level _1402_LEVEL = Level.FINE;
    public static final String _1402_MSG = "no root coordinator for the remote request; the transaction is already gone";

    public static int _1403;
    /**
     * Send failures such as this one are WARNING, unlike the FINE case _1402 above, where the
     * transaction is already gone.
     */
    public static final Level _1403_LEVEL = Level.WARNING;
    public static final String _1403_MSG = "cannot send the remote commit response to {0}";

    public static int _1404;
    public static final Level _1404_LEVEL = Level.WARNING;
    public static final String _1404_MSG = "failure in {0} the transaction with ltid {1} for a remote client";

    /**
     * _1405 to _1408 pair a FINER request with a WARNING failure for XA prepare and commit, none
     * of them with placeholders.
     */
    public static int _1405;
    public static final Level _1405_LEVEL = Level.FINER;
    public static final String _1405_MSG = "remote request to prepare an XA transaction";

    public static int _1406;
    public static final Level _1406_LEVEL = Level.WARNING;
    public static final String _1406_MSG = "failure in preparing an XA transaction for a remote client";

    public static int _1407;
    public static final Level _1407_LEVEL = Level.FINER;
    public static final String _1407_MSG = "remote request to commit an XA transaction";

    public static int _1408;
    public static final Level _1408_LEVEL = Level.WARNING;
    public static final String _1408_MSG = "failure in committing an XA transaction for a remote client";

    /**
     * Messages 1802 to 2302 follow nearly one shape, "... response {0} is received", all at
     * FINEST; only the kind of response changes.
     */
    public static int _1802;
    public static final Level _1802_LEVEL = Level.FINEST;
    public static final String _1802_MSG = "beforeCompletion response {0} is received";

    public static int _1902;
    public static final Level _1902_LEVEL = Level.FINEST;
    public static final String _1902_MSG = "commit response {0} is received";

    public static int _2002;
    public static final Level _2002_LEVEL = Level.FINEST;
    public static final String _2002_MSG = "flush request response {0} is received";

    public static int _2102;
    public static final Level _2102_LEVEL = Level.FINEST;
    public static final String _2102_MSG = "flush response {0} is received";

    public static int _2202;
    public static final Level _2202_LEVEL = Level.FINEST;
    public static final String _2202_MSG = "local XA resource {0} response is received";

    public static int _2302;
    public static final Level _2302_LEVEL = Level.FINEST;
    public static final String _2302_MSG = "one-phase commit response {0} is received";

    public static int _2402;
    public static final Level _2402_LEVEL = Level.FINEST;
    /**
     * Takes two arguments here, {0} the response and {1} its sender; _2905 lists the same pair in
     * the opposite order, sender {0} and response {1}.
     */
    public static final String _2402_MSG = "prepare response {0} is received from {1}";

    /**
     * _2403 to _2408 name the outcomes of a subordinate's prepare, and _2409 and _2410 then report
     * counts as {0}.
     */
    public static int _2403;
    public static final Level _2403_LEVEL = Level.FINEST;
    public static final String _2403_MSG = "subordinate coordinator is prepared";

    public static int _2404;
    public static final Level _2404_LEVEL = Level.FINEST;
    public static final String _2404_MSG = "subordinate coordinator voted for rollback";

    public static int _2405;
    public static final Level _2405_LEVEL = Level.FINEST;
    public static final String _2405_MSG = "subordinate coordinator is read-only";

    public static int _2406;
    public static final Level _2406_LEVEL = Level.FINEST;
    public static final String _2406_MSG = "subordinate coordinator failed in preparing";

    public static int _2407;
    public static final Level _2407_LEVEL = Level.FINEST;
    public static final String _2407_MSG = "subordinate coordinator is prepared with a local XA resource";

    public static int _2408;
    public static final Level _2408_LEVEL = Level.FINEST;
    public static final String _2408_MSG = "subordinate coordinator is read-only with a local XA resource";

    public static int _2409;
    public static final Level _2409_LEVEL = Level.FINEST;
    public static final String _2409_MSG = "{0} subordinate coordinators are prepared";

    public static int _2410;
    public static final Level _2410_LEVEL = Level.FINEST;
    public static final String _2410_MSG = "{0} subordinate coordinators hold a local XA resource";

    public static int _2801;
    /**
     * Creation of the root coordinator proxy is FINEST; the requests it receives from 2802 on are
     * logged at FINER when they arrive.
     */
    public static final Level _2801_LEVEL = Level.FINEST;
    public static final String _2801_MSG = "root coordinator proxy is created";

    public static int _2802;
    public static final Level _2802_LEVEL = Level.FINER;
    public static final String _2802_MSG = "beforeCompletion request for transaction {0} is received";

    public static int _2803;
    public static final Level _2803_LEVEL = Level.FINE;
    /**
     * Each request kind has its own no-subordinate message stating the answer. The answer is
     * rollback here, failure for prepare (_2808), one-phase commit (_2828) and flush (_2838), and
     * ignoring for the registration acknowledgement (_2832).
     */
    public static final String _2803_MSG = "no subordinate coordinator for transaction {0}; beforeCompletion answers rollback";

    public static int _2804;
    public static final Level _2804_LEVEL = Level.FINER;
    /**
     * {0} is the answer sent; _2809, _2821, _2829, _2835 and _2840 report the other replies the
     * same way at FINER.
     */
    public static final String _2804_MSG = "beforeCompletion response is {0}";

    public static int _2805;
    public static final Level _2805_LEVEL = Level.WARNING;
    public static final String _2805_MSG = "cannot send the beforeCompletion response to {0}";

    public static int _2806;
    public static final Level _2806_LEVEL = Level.FINER;
    public static final String _2806_MSG = "prepare request for transaction {0} is received";

    /**
     * A failed prepare has two FINE reasons: _2807 when the transaction is no longer active and
     * _2808 when no subordinate coordinator is found.
     */
    public static int _2807;
    public static final Level _2807_LEVEL = Level.FINE;
    public static final String _2807_MSG = "transaction {0} is no longer active; prepare answers failure";

    public static int _2808;
    public static final Level _2808_LEVEL = Level.FINE;
    public static final String _2808_MSG = "no subordinate coordinator for transaction {0}; prepare answers failure";

    public static int _2809;
    public static final Level _2809_LEVEL = Level.FINER;
    public static final String _2809_MSG = "prepare response is {0}";

    public static int _2810;
    public static final Level _2810_LEVEL = Level.WARNING;
    /**
     * Unlike the other send failures, this text adds that the subordinate transaction is rolled
     * back when the prepare response cannot reach {0}.
     */
    public static final String _2810_MSG = "cannot send the prepare response to {0}; the subordinate transaction is rolled back";

    public static int _2811;
    public static final Level _2811_LEVEL = Level.FINE;
    /**
     * _2811 says the read-only transaction is ended and _2812 that it is completed; both are FINE
     * with no arguments.
     */
    public static final String _2811_MSG = "the subordinate transaction is read-only and is ended";

    public static int _2812;
    public static final Level _2812_LEVEL = Level.FINE;
    public static final String _2812_MSG = "the subordinate transaction is read-only and is completed";

    public static int _2817;
    public static final Level _2817_LEVEL = Level.FINER;
    public static final String _2817_MSG = "commit request for transaction {0} is received";

    public static int _2818;
    public static final Level _2818_LEVEL = Level.FINE;
    /**
     * Per this text, a commit for a transaction that is not prepared still answers committed, at
     * FINE.
     */
    public static final String _2818_MSG = "transaction {0} is not prepared; commit answers committed";

    public static int _2820;
    public static final Level _2820_LEVEL = Level.FINE;
    /**
     * For a commit with no subordinate coordinator, the text speaks of a recovered transaction
     * being completed; _2824 is the rollback counterpart.
     */
    public static final String _2820_MSG = "no subordinate coordinator for transaction {0}; the recovered transaction is completed";

    public static int _2821;
    public static final Level _2821_LEVEL = Level.FINER;
    public static final String _2821_MSG = "commit response is {0}";

    public static int _2822;
    public static final Level _2822_LEVEL = Level.WARNING;
    public static final String _2822_MSG = "cannot send the commit response to {0}";

    public static int _2823;
    public static final Level _2823_LEVEL = Level.FINER;
    public static final String _2823_MSG = "rollback request for transaction {0} is received";

    public static int _2824;
    public static final Level _2824_LEVEL = Level.FINE;
    public static final String _2824_MSG = "no subordinate coordinator for transaction {0}; the recovered transaction is rolled back";

    public static int _2825;
    public static final Level _2825_LEVEL = Level.FINE;
    /**
     * Has no placeholder, so a repeated rollback for an already completed transaction logs the
     * same line each time without naming the transaction.
     */
    public static final String _2825_MSG = "the transaction has already completed; rollback is ignored";

    public static int _2826;
    public static final Level _2826_LEVEL = Level.FINE;
    public static final String _2826_MSG = "transaction {0} is rolled back";

    public static int _2827;
    public static final Level _2827_LEVEL = Level.FINER;
    public static final String _2827_MSG = "one-phase commit request for transaction {0} is received";

    public static int _2828;
    public static final Level _2828_LEVEL = Level.FINE;
    public static final String _2828_MSG = "no subordinate coordinator for transaction {0}; one-phase commit answers failure";

    public static int _2829;
    public static final Level _2829_LEVEL = Level.FINER;
    public static final String _2829_MSG = "one-phase commit response is {0}";

    public static int _2830;
    public static final Level _2830_LEVEL = Level.WARNING;
    public static final String _2830_MSG = "cannot send the one-phase commit response to {0}";

    public static int _2831;
    public static final Level _2831_LEVEL = Level.FINER;
    public static final String _2831_MSG = "registration acknowledgement for transaction {0} is received";

    public static int _2832;
    public static final Level _2832_LEVEL = Level.FINE;
    public static final String _2832_MSG = "no subordinate coordinator for transaction {0}; the registration acknowledgement is ignored";

    /**
     * The local XA commit request has its own reply chain: _2833 for arrival, _2834 for the
     * rollback answer without a subordinate, _2835 for the reply and _2836 for a send failure.
     */
    public static int _2833;
    public static final Level _2833_LEVEL = Level.FINER;
    public static final String _2833_MSG = "request to commit the local XA resource of transaction {0} is received";

    public static int _2834;
    public static final Level _2834_LEVEL = Level.FINE;
    public static final String _2834_MSG = "no subordinate coordinator for transaction {0}; the local XA resource answers rollback";

    public static int _2835;
    public static final Level _2835_LEVEL = Level.FINER;
    public static final String _2835_MSG = "local XA resource commit response is {0}";

    public static int _2836;
    public static final Level _2836_LEVEL = Level.WARNING;
    public static final String _2836_MSG = "cannot send the local XA resource commit response to {0}";

    public static int _2837;
    public static final Level _2837_LEVEL = Level.FINER;
    public static final String _2837_MSG = "flush request for transaction {0} is received";

    public static int _2838;
    public static final Level _2838_LEVEL = Level.FINE;
    public static final String _2838_MSG = "no subordinate coordinator for transaction {0}; flush answers failure";

    public static int _2839;
    public static final Level _2839_LEVEL = Level.WARNING;
    /**
     * A flush that itself fails logs at WARNING with {0} the transaction, separate from a failed
     * reply send.
     */
    public static final String _2839_MSG = "flush of transaction {0} failed";

    public static int _2840;
    public static final Level _2840_LEVEL = Level.FINER;
    public static final String _2840_MSG = "flush response is {0}";

    public static int _2841;
    public static final Level _2841_LEVEL = Level.WARNING;
    /**
     * A general reply failure with {0} the destination; the send failures above name the response
     * kind instead.
     */
    public static final String _2841_MSG = "cannot send a reply to {0}";

    public static int _2842;
    public static final Level _2842_LEVEL = Level.FINER;
    /**
     * {1}, the response, is printed before {0}, the transaction, so the arguments go in as
     * (transaction, response) even though the text reads the other way.
     */
    public static final String _2842_MSG = "flush request response {1} for transaction {0} is received";

    public static int _2843;
    public static final Level _2843_LEVEL = Level.FINE;
    public static final String _2843_MSG = "no subordinate coordinator for transaction {0}; the flush request response is ignored";

    public static int _2844;
    public static final Level _2844_LEVEL = Level.WARNING;
    /**
     * Has no placeholder, so the pattern names neither the transaction nor the response.
     */
    public static final String _2844_MSG = "failure in handling the flush request response";

    public static int _2901;
    /**
     * Creation of the subordinate coordinator proxy is FINEST. From 2902 on, the proxy's messages
     * cover registration and the prepare, commit, beforeCompletion and flush responses, each with
     * a FINE case for a missing root coordinator.
     */
    public static final Level _2901_LEVEL = Level.FINEST;
    public static final String _2901_MSG = "subordinate coordinator proxy is created";

    public static int _2902;
    public static final Level _2902_LEVEL = Level.FINER;
    /**
     * {0} is the subordinate coordinator and {1} the transaction; _2903 refuses the registration
     * when no root coordinator is found, and _2904 confirms a handled one.
     */
    public static final String _2902_MSG = "registration of subordinate coordinator {0} to transaction {1} is requested";

    public static int _2903;
    public static final Level _2903_LEVEL = Level.FINE;
    public static final String _2903_MSG = "no root coordinator for transaction {0}; the registration is refused";

    public static int _2904;
    public static final Level _2904_LEVEL = Level.FINE;
    public static final String _2904_MSG = "registration of subordinate coordinator {0} is handled";

    public static int _2905;
    public static final Level _2905_LEVEL = Level.FINER;
    public static final String _2905_MSG = "prepare response {1} is received from {0}";

    public static int _2906;
    public static final Level _2906_LEVEL = Level.FINE;
    public static final String _2906_MSG = "no root coordinator for transaction {0}; the subordinate coordinator is told to roll back";

    public static int _2907;
    public static final Level _2907_LEVEL = Level.FINE;
    /**
     * {0} is the requester whose transactions are recovered, logged at FINE, the same level as the
     * missing-coordinator cases around it.
     */
    public static final String _2907_MSG = "replay completion is requested by {0}; its transactions are recovered";

    public static int _2914;
    public static final Level _2914_LEVEL = Level.FINER;
    /**
     * Same text as _1902 but at FINER instead of FINEST, so the two codes are told apart by number
     * and level, not by text.
     */
    public static final String _2914_MSG = "commit response {0} is received";

    public static int _2915;
    public static final Level _2915_LEVEL = Level.FINE;
    public static final String _2915_MSG = "no root coordinator for transaction {0}; the commit response is ignored";

    public static int _2916;
    public static final Level _2916_LEVEL = Level.FINER;
    public static final String _2916_MSG = "one-phase commit response {0} is received";

    public static int _2917;
    public static final Level _2917_LEVEL = Level.FINE;
    public static final String _2917_MSG = "no root coordinator for transaction {0}; the one-phase commit response is ignored";

    public static int _2918;
    public static final Level _2918_LEVEL = Level.FINER;
    /**
     * {0} is the committed flag and {1} the transaction, so the call passes the flag before the
     * transaction id.
     */
    public static final String _2918_MSG = "local XA resource commit response (committed : {0}) for transaction {1} is received";

    public static int _2919;
    public static final Level _2919_LEVEL = Level.FINE;
    public static final String _2919_MSG = "no root coordinator for transaction {0}; the local XA resource commit response is ignored";

    public static int _2920;
    public static final Level _2920_LEVEL = Level.FINER;
    /**
     * Same text as _1802 but at FINER, placed in the 29xx group.
     */
    public static final String _2920_MSG = "beforeCompletion response {0} is received";

    public static int _2921;
    public static final Level _2921_LEVEL = Level.FINE;
    public static final String _2921_MSG = "no root coordinator for transaction {0}; the beforeCompletion response is ignored";

    public static int _2922;
    public static final Level _2922_LEVEL = Level.FINER;
    public static final String _2922_MSG = "flush response {0} is received";

    public static int _2923;
    public static final Level _2923_LEVEL = Level.FINE;
    public static final String _2923_MSG = "no root coordinator for transaction {0}; the flush response is ignored";

    public static int _2924;
    public static final Level _2924_LEVEL = Level.FINER;
    /**
     * {0} is the requester of the flush; _2925 covers the case with no root coordinator, _2926 the
     * response sent back and _2927 a failed send, at WARNING.
     */
    public static final String _2924_MSG = "flush is requested by {0}";

    public static int _2925;
    public static final Level _2925_LEVEL = Level.FINE;
    public static final String _2925_MSG = "no root coordinator for transaction {0}; the flush request is ignored";

    public static int _2926;
    public static final Level _2926_LEVEL = Level.FINER;
    public static final String _2926_MSG = "flush request response is {0}";

    public static int _2927;
    public static final Level _2927_LEVEL = Level.WARNING;
    public static final String _2927_MSG = "cannot send the flush request response to {0}";

    static {
        // last, so that every _LEVEL field is set when init reads them
        ErrorMsgManager.init(JeusMessage_TM0.class);
    }
}
