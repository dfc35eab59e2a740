/*
 * Holds the wording and severity of the transaction manager's log lines: link startup and port
 * search, request handling, propagation-context exchange, coordinator and resource registration,
 * active and prepared timeouts, beforeCompletion, prepare, local XA resource handling, commit,
 * rollback, one-phase commit, afterCompletion, decision logging, teardown, flush and external
 * Xids. There are no methods; callers read the public static fields directly, and the only
 * executable code is the static block that passes the class object to ErrorMsgManager.init once,
 * during class initialization. Each _MSG field is a compile-time String constant, so reading one
 * does not initialize the class. Reading a _LEVEL or numeric field does initialize it, which runs
 * that block before the value is returned.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog for the "TM" module. Each entry is a triple that shares one number: an int
 * code field assigned by ErrorMsgManager.init, a Level, and a pattern string with {n} placeholders
 * for the values the call passes.
 */
public final class JeusMessage_TM1 extends JeusMessage {
    /**
     * A compile-time constant like every _MSG pattern, so the Java compiler copies "TM" into each
     * class that reads it, and reading it never runs the static block; seeing this value gives no
     * sign that the numeric fields have been set.
     */
    public static final String moduleName = "TM";

    /**
     * No initializer, so it holds the int default 0 unless assigned outside its declaration;
     * unlike a _MSG read, reading it from another class first initializes this class and runs the
     * static block.
     */
    public static int _3203;
    /**
     * Level.FINE is an object rather than a constant expression, so this field is filled in by
     * class initialization in textual order, not inlined into callers.
     */
    public static final Level _3203_LEVEL = Level.FINE;
    /**
     * Takes four values in this order: port, minimum worker threads, maximum worker threads,
     * resizing period in milliseconds; passing them in another order prints each value under the
     * wrong label.
     */
    public static final String _3203_MSG = "initializing the transaction manager link with port {0}, {1} worker threads at least, {2} at most, resizing period {3} ms";

    public static int _3205;
    public static final Level _3205_LEVEL = Level.FINE;
    /**
     * Only {0} is replaced; the "+ 30" after it is literal text, so a value rendered as P gives
     * "searching an available port from P + 30" and no sum is computed by the pattern.
     */
    public static final String _3205_MSG = "searching an available port from {0} + 30";

    public static int _3206;
    /**
     * FINEST is the lowest java.util.logging level, so this line, which can repeat once per port
     * tried, is the most detailed of the port-search entries around it.
     */
    public static final Level _3206_LEVEL = Level.FINEST;
    public static final String _3206_MSG = "port {0} is not available";

    public static int _3207;
    /**
     * One of only two SEVERE entries in this class, with _3752; the two values bound the searched
     * range, lower bound first.
     */
    public static final Level _3207_LEVEL = Level.SEVERE;
    public static final String _3207_MSG = "no available port between {0} and {1}";

    public static int _3208;
    public static final Level _3208_LEVEL = Level.FINE;
    public static final String _3208_MSG = "the transaction manager listens to port {0}";

    public static int _3209;
    public static final Level _3209_LEVEL = Level.FINE;
    /**
     * _3209 and _3210 have no placeholders, so any values passed with them have no slot to appear
     * in.
     */
    public static final String _3209_MSG = "the transaction manager link is initialized";

    public static int _3210;
    public static final Level _3210_LEVEL = Level.FINE;
    public static final String _3210_MSG = "the transaction manager link is closed";

    public static int _3301;
    public static final Level _3301_LEVEL = Level.FINEST;
    /**
     * FINEST and without values, so a run that creates many workers only shows these lines when
     * the most detailed level is enabled.
     */
    public static final String _3301_MSG = "transaction manager request worker is created";

    public static int _3304;
    public static final Level _3304_LEVEL = Level.WARNING;
    /**
     * No placeholder: nothing from the failing request is substituted into this text.
     */
    public static final String _3304_MSG = "failure in handling a transaction manager request";

    public static int _3307;
    public static final Level _3307_LEVEL = Level.FINEST;
    /**
     * Takes one value, the sender, while _3309 takes two: request first, sender second.
     */
    public static final String _3307_MSG = "request from {0} is received";

    public static int _3309;
    public static final Level _3309_LEVEL = Level.FINER;
    public static final String _3309_MSG = "request {0} from {1}";

    public static int _3313;
    public static final Level _3313_LEVEL = Level.WARNING;
    /**
     * WARNING with no placeholder; the text alone names the in-doubt subordinate case.
     */
    public static final String _3313_MSG = "failure in completing the in-doubt subordinate transaction for the root coordinator";

    public static int _3501;
    public static final Level _3501_LEVEL = Level.FINEST;
    public static final String _3501_MSG = "propagation context {0} is received";

    public static int _3502;
    public static final Level _3502_LEVEL = Level.FINE;
    /**
     * Receiving-side counterpart of _3509: both report a stopped transaction manager, this one for
     * an incoming context that is dropped, that one for an outgoing null context.
     */
    public static final String _3502_MSG = "the transaction manager is not started; the propagation context is ignored";

    /**
     * _3503 through _3506 name four kinds of incoming context (null, no transaction id, external
     * Xid without transaction id, with transaction id) and none takes a value.
     */
    public static int _3503;
    public static final Level _3503_LEVEL = Level.FINEST;
    public static final String _3503_MSG = "null transaction context is received";

    public static int _3504;
    public static final Level _3504_LEVEL = Level.FINEST;
    public static final String _3504_MSG = "transaction context without a transaction id is received";

    public static int _3505;
    public static final Level _3505_LEVEL = Level.FINEST;
    public static final String _3505_MSG = "transaction context with an external Xid and without a transaction id is received";

    public static int _3506;
    public static final Level _3506_LEVEL = Level.FINEST;
    public static final String _3506_MSG = "transaction context with a transaction id is received";

    public static int _3507;
    public static final Level _3507_LEVEL = Level.FINEST;
    public static final String _3507_MSG = "the propagation context is processed";

    public static int _3508;
    public static final Level _3508_LEVEL = Level.FINEST;
    /**
     * One value, the thread; _3511 and _3515 then print that thread as their second value, after
     * the context.
     */
    public static final String _3508_MSG = "get the propagation context of thread {0}";

    public static int _3509;
    public static final Level _3509_LEVEL = Level.FINE;
    public static final String _3509_MSG = "the transaction manager is not started; the null transaction context is sent";

    public static int _3510;
    public static final Level _3510_LEVEL = Level.FINEST;
    /**
     * Same pattern as _3514; the two entries differ only in number and field names, so rewording
     * one leaves the other unchanged.
     */
    public static final String _3510_MSG = "thread {0} is associated with no transaction; the null transaction context is sent";

    public static int _3511;
    public static final Level _3511_LEVEL = Level.FINEST;
    /**
     * Context is the first value and thread the second, the reverse of the order a reader might
     * expect from _3508; the text matches _3515 exactly.
     */
    public static final String _3511_MSG = "propagation context {0} of thread {1} is sent";

    public static int _3512;
    public static final Level _3512_LEVEL = Level.FINEST;
    /**
     * Client-side variant of _3509, logged at FINEST rather than FINE.
     */
    public static final String _3512_MSG = "the client transaction manager is not started; the null transaction context is sent";

    public static int _3513;
    /**
     * The only WARNING among the propagation entries; one value, the thread.
     */
    public static final Level _3513_LEVEL = Level.WARNING;
    public static final String _3513_MSG = "the transaction of thread {0} has already timed out";

    public static int _3514;
    public static final Level _3514_LEVEL = Level.FINEST;
    /**
     * Same wording as _3510, kept as a separate entry with its own level field.
     */
    public static final String _3514_MSG = "thread {0} is associated with no transaction; the null transaction context is sent";

    public static int _3515;
    public static final Level _3515_LEVEL = Level.FINEST;
    /**
     * Same wording as _3511; context first, thread second.
     */
    public static final String _3515_MSG = "propagation context {0} of thread {1} is sent";

    public static int _3516;
    public static final Level _3516_LEVEL = Level.FINEST;
    public static final String _3516_MSG = "check the registration of the subordinate coordinator";

    public static int _3517;
    public static final Level _3517_LEVEL = Level.FINEST;
    public static final String _3517_MSG = "no registration check is needed";

    public static int _3518;
    public static final Level _3518_LEVEL = Level.FINEST;
    /**
     * One value, the thread, covering both reasons for skipping the check named in the text.
     */
    public static final String _3518_MSG = "the transaction of thread {0} has timed out or is not a subordinate transaction; no registration check";

    public static int _3520;
    public static final Level _3520_LEVEL = Level.FINEST;
    public static final String _3520_MSG = "registration of the subordinate coordinator is checked";

    public static int _3601;
    public static final Level _3601_LEVEL = Level.FINER;
    /**
     * {0} is placed directly before the word coordinator, so the first value supplies that word's
     * qualifier, such as root or subordinate as other entries here name them; the timeout is the
     * third value, in milliseconds.
     */
    public static final String _3601_MSG = "{0} coordinator of transaction {1} is created with timeout {2} ms";

    public static int _3602;
    public static final Level _3602_LEVEL = Level.FINER;
    /**
     * Root coordinator first, transaction second; _3604 then takes only the root coordinator.
     */
    public static final String _3602_MSG = "try to register to root coordinator {0} for transaction {1}";

    public static int _3604;
    public static final Level _3604_LEVEL = Level.WARNING;
    /**
     * WARNING with one value; the transaction is not part of this text.
     */
    public static final String _3604_MSG = "cannot register to root coordinator {0}";

    public static int _3605;
    public static final Level _3605_LEVEL = Level.FINER;
    /**
     * Resource first, transaction second, the same order as _3613 and _3612's transaction-first
     * layout differs from it.
     */
    public static final String _3605_MSG = "try to register resource {0} to transaction {1}";

    public static int _3606;
    public static final Level _3606_LEVEL = Level.FINER;
    public static final String _3606_MSG = "subordinate coordinator is not registered to root coordinator {0} of transaction {1} yet";

    public static int _3607;
    public static final Level _3607_LEVEL = Level.FINER;
    public static final String _3607_MSG = "try to register subordinate coordinator {0} to transaction {1}";

    public static int _3608;
    public static final Level _3608_LEVEL = Level.WARNING;
    /**
     * The second value is printed inside the parentheses after "not active", so it should be the
     * transaction's state as text; _3612 and _3616 use the same layout.
     */
    public static final String _3608_MSG = "transaction {0} is not active ({1}); the subordinate coordinator is not registered";

    public static int _3609;
    public static final Level _3609_LEVEL = Level.FINER;
    /**
     * Three values: target first, ltid second, then the result after the colon.
     */
    public static final String _3609_MSG = "registration acknowledgement to {0} for ltid {1} : {2}";

    public static int _3610;
    public static final Level _3610_LEVEL = Level.WARNING;
    /**
     * Same first two values as _3609 but no result slot.
     */
    public static final String _3610_MSG = "cannot send the registration acknowledgement to {0} for ltid {1}";

    public static int _3611;
    public static final Level _3611_LEVEL = Level.FINE;
    /**
     * Subordinate coordinator first, transaction second, mirroring _3607.
     */
    public static final String _3611_MSG = "subordinate coordinator {0} is registered to transaction {1}";

    public static int _3612;
    public static final Level _3612_LEVEL = Level.WARNING;
    public static final String _3612_MSG = "transaction {0} is not active ({1}); the resource is not registered";

    public static int _3613;
    public static final Level _3613_LEVEL = Level.FINE;
    public static final String _3613_MSG = "resource {0} is registered to transaction {1}";

    public static int _3614;
    public static final Level _3614_LEVEL = Level.FINER;
    /**
     * Synchronization first, transaction second, as in _3619.
     */
    public static final String _3614_MSG = "try to register synchronization {0} to transaction {1}";

    public static int _3616;
    public static final Level _3616_LEVEL = Level.WARNING;
    public static final String _3616_MSG = "transaction {0} is not active ({1}); the synchronization is not registered";

    public static int _3617;
    public static final Level _3617_LEVEL = Level.FINE;
    /**
     * No values; FINE rather than FINER like the neighbouring synchronization entries.
     */
    public static final String _3617_MSG = "the transaction of the EJB synchronization is reset";

    public static int _3618;
    public static final Level _3618_LEVEL = Level.WARNING;
    /**
     * Unlike _3616 this pattern has no slot for the state, so a state passed as a second value is
     * not shown.
     */
    public static final String _3618_MSG = "transaction {0} is not active; the synchronization is not registered";

    public static int _3619;
    public static final Level _3619_LEVEL = Level.FINE;
    public static final String _3619_MSG = "synchronization {0} is registered to transaction {1}";

    public static int _3620;
    public static final Level _3620_LEVEL = Level.FINER;
    public static final String _3620_MSG = "check the registration to root coordinator {0}";

    public static int _3621;
    public static final Level _3621_LEVEL = Level.FINER;
    /**
     * Wait time in milliseconds is the first value and the root coordinator the second.
     */
    public static final String _3621_MSG = "waiting {0} ms for the registration acknowledgement of root coordinator {1}";

    public static int _3622;
    public static final Level _3622_LEVEL = Level.FINER;
    /**
     * The second value, after the colon, is the registration result.
     */
    public static final String _3622_MSG = "registration to root coordinator {0} : {1}";

    public static int _3623;
    public static final Level _3623_LEVEL = Level.WARNING;
    /**
     * WARNING with no values; the text ties the rollback to the failed registration.
     */
    public static final String _3623_MSG = "the subordinate coordinator is not registered; the transaction is rolled back";

    public static int _3624;
    public static final Level _3624_LEVEL = Level.FINER;
    public static final String _3624_MSG = "registration acknowledgement from root coordinator {0} is received";

    public static int _3625;
    public static final Level _3625_LEVEL = Level.FINEST;
    /**
     * The second value, after the colon, says whether the check is required.
     */
    public static final String _3625_MSG = "registration check with root coordinator {0} required : {1}";

    public static int _3626;
    public static final Level _3626_LEVEL = Level.FINER;
    public static final String _3626_MSG = "try to disable the active timeout of transaction {0}";

    /**
     * Transaction first; _3627 and _3628 then report the two outcomes of this attempt.
     */
    public static int _3627;
    public static final Level _3627_LEVEL = Level.FINE;
    public static final String _3627_MSG = "transaction {0} is not active; the active timeout is not disabled";

    public static int _3628;
    public static final Level _3628_LEVEL = Level.FINER;
    public static final String _3628_MSG = "active timeout of transaction {0} is disabled";

    public static int _3629;
    public static final Level _3629_LEVEL = Level.FINER;
    /**
     * Reached when the timer fires; _3630 and _3632 report the two ways it can end.
     */
    public static final String _3629_MSG = "active timeout of transaction {0} expired";

    public static int _3630;
    public static final Level _3630_LEVEL = Level.FINE;
    public static final String _3630_MSG = "transaction {0} is not active; the active timeout is ignored";

    public static int _3632;
    /**
     * WARNING because the transaction is rolled back; one value, the transaction.
     */
    public static final Level _3632_LEVEL = Level.WARNING;
    public static final String _3632_MSG = "transaction {0} is rolled back by its active timeout";

    public static int _3633;
    public static final Level _3633_LEVEL = Level.FINER;
    /**
     * Start of the beforeCompletion group; _3644 marks its end for the same transaction.
     */
    public static final String _3633_MSG = "beforeCompletion of transaction {0}";

    public static int _3634;
    public static final Level _3634_LEVEL = Level.FINER;
    public static final String _3634_MSG = "beforeCompletion of the subordinate coordinators of transaction {0}";

    public static int _3635;
    public static final Level _3635_LEVEL = Level.FINER;
    /**
     * Subordinate coordinator first, transaction second, like every send and cannot-send pair that
     * follows.
     */
    public static final String _3635_MSG = "send beforeCompletion to subordinate coordinator {0} of transaction {1}";

    public static int _3636;
    public static final Level _3636_LEVEL = Level.WARNING;
    /**
     * WARNING pair of _3635 with the same two values.
     */
    public static final String _3636_MSG = "cannot send beforeCompletion to subordinate coordinator {0} of transaction {1}";

    public static int _3637;
    public static final Level _3637_LEVEL = Level.FINER;
    public static final String _3637_MSG = "call beforeCompletion of the synchronizations of transaction {0}";

    public static int _3638;
    public static final Level _3638_LEVEL = Level.FINEST;
    /**
     * FINEST and logged per synchronization; _3639 is its WARNING failure counterpart with the
     * same two values.
     */
    public static final String _3638_MSG = "call beforeCompletion of synchronization {0} of transaction {1}";

    public static int _3639;
    public static final Level _3639_LEVEL = Level.WARNING;
    public static final String _3639_MSG = "beforeCompletion of synchronization {0} of transaction {1} failed";

    public static int _3641;
    public static final Level _3641_LEVEL = Level.FINER;
    /**
     * Milliseconds first, transaction second, the same layout as _3656, _3704 and _3777.
     */
    public static final String _3641_MSG = "waiting {0} ms for the beforeCompletion responses of transaction {1}";

    public static int _3642;
    public static final Level _3642_LEVEL = Level.FINE;
    /**
     * FINE, not WARNING: the text reports a rollback request, not a delivery failure.
     */
    public static final String _3642_MSG = "a subordinate coordinator of transaction {0} asked for rollback in beforeCompletion";

    public static int _3643;
    public static final Level _3643_LEVEL = Level.WARNING;
    /**
     * WARNING with one value, the transaction.
     */
    public static final String _3643_MSG = "beforeCompletion responses of transaction {0} timed out";

    public static int _3644;
    public static final Level _3644_LEVEL = Level.FINER;
    public static final String _3644_MSG = "beforeCompletion of transaction {0} is done";

    public static int _3645;
    public static final Level _3645_LEVEL = Level.FINER;
    /**
     * Start of the prepare group; _3672 reports the outcome for the same transaction.
     */
    public static final String _3645_MSG = "try to prepare transaction {0}";

    public static int _3646;
    public static final Level _3646_LEVEL = Level.FINER;
    public static final String _3646_MSG = "prepare the subordinate coordinators of transaction {0}";

    public static int _3647;
    public static final Level _3647_LEVEL = Level.FINER;
    public static final String _3647_MSG = "send prepare to subordinate coordinator {0} of transaction {1}";

    public static int _3648;
    public static final Level _3648_LEVEL = Level.WARNING;
    public static final String _3648_MSG = "cannot send prepare to subordinate coordinator {0} of transaction {1}";

    public static int _3649;
    public static final Level _3649_LEVEL = Level.FINER;
    public static final String _3649_MSG = "prepare the local resources of transaction {0}";

    public static int _3650;
    public static final Level _3650_LEVEL = Level.FINEST;
    /**
     * Logged before _3651 in the text's sense of ending a resource before preparing it; both are
     * FINEST with resource first.
     */
    public static final String _3650_MSG = "end resource {0} of transaction {1}";

    public static int _3651;
    public static final Level _3651_LEVEL = Level.FINEST;
    public static final String _3651_MSG = "prepare resource {0} of transaction {1}";

    public static int _3652;
    public static final Level _3652_LEVEL = Level.FINE;
    /**
     * _3652 through _3655 are the four FINE per-resource outcomes (prepared, rollback vote,
     * read-only, local XA resource), each with resource first and transaction second.
     */
    public static final String _3652_MSG = "resource {0} of transaction {1} is prepared";

    public static int _3653;
    public static final Level _3653_LEVEL = Level.FINE;
    public static final String _3653_MSG = "resource {0} of transaction {1} voted for rollback";

    public static int _3654;
    public static final Level _3654_LEVEL = Level.FINE;
    public static final String _3654_MSG = "resource {0} of transaction {1} is read-only";

    public static int _3655;
    public static final Level _3655_LEVEL = Level.FINE;
    public static final String _3655_MSG = "resource {0} of transaction {1} is a local XA resource";

    public static int _3656;
    public static final Level _3656_LEVEL = Level.FINER;
    /**
     * Milliseconds first, transaction second.
     */
    public static final String _3656_MSG = "waiting {0} ms for the prepare responses of transaction {1}";

    public static int _3657;
    public static final Level _3657_LEVEL = Level.WARNING;
    /**
     * WARNING with one value; the text does not name which subordinate coordinator.
     */
    public static final String _3657_MSG = "a subordinate coordinator of transaction {0} is not prepared";

    public static int _3658;
    public static final Level _3658_LEVEL = Level.WARNING;
    public static final String _3658_MSG = "prepare responses of transaction {0} timed out";

    public static int _3659;
    public static final Level _3659_LEVEL = Level.FINER;
    /**
     * Starts the local XA resource check; _3660, _3661 and _3666 report its outcomes.
     */
    public static final String _3659_MSG = "check the local XA resource optimization of transaction {0}";

    public static int _3660;
    public static final Level _3660_LEVEL = Level.WARNING;
    /**
     * WARNING; the text records both the condition and the rollback, with only the transaction as
     * a value.
     */
    public static final String _3660_MSG = "transaction {0} has more than one local XA resource; it is rolled back";

    public static int _3661;
    public static final Level _3661_LEVEL = Level.FINER;
    public static final String _3661_MSG = "the local XA resource of transaction {0} is at a subordinate coordinator";

    public static int _3662;
    public static final Level _3662_LEVEL = Level.FINER;
    /**
     * Subordinate coordinator first, transaction second; _3663 and _3664 are its failure lines
     * with the same values.
     */
    public static final String _3662_MSG = "ask subordinate coordinator {0} to commit the local XA resource of transaction {1}";

    public static int _3663;
    public static final Level _3663_LEVEL = Level.WARNING;
    public static final String _3663_MSG = "subordinate coordinator {0} did not commit the local XA resource of transaction {1}";

    public static int _3664;
    public static final Level _3664_LEVEL = Level.WARNING;
    public static final String _3664_MSG = "commit of the local XA resource at subordinate coordinator {0} of transaction {1} failed";

    public static int _3665;
    public static final Level _3665_LEVEL = Level.FINE;
    /**
     * Three values: transaction, outcome after the colon, then location after "at"; compare _3670,
     * whose first value is the resource.
     */
    public static final String _3665_MSG = "local XA resource of transaction {0} : {1} at {2}";

    public static int _3666;
    public static final Level _3666_LEVEL = Level.FINER;
    public static final String _3666_MSG = "the local XA resource of transaction {0} is here";

    public static int _3667;
    public static final Level _3667_LEVEL = Level.FINER;
    /**
     * Resource first, transaction second; _3668 and _3669 are its WARNING outcomes.
     */
    public static final String _3667_MSG = "commit local XA resource {0} of transaction {1}";

    public static int _3668;
    public static final Level _3668_LEVEL = Level.WARNING;
    public static final String _3668_MSG = "local XA resource {0} of transaction {1} is not committed";

    public static int _3669;
    public static final Level _3669_LEVEL = Level.WARNING;
    public static final String _3669_MSG = "commit of local XA resource {0} of transaction {1} failed";

    public static int _3670;
    public static final Level _3670_LEVEL = Level.FINE;
    /**
     * Resource first, transaction second, outcome third after the colon.
     */
    public static final String _3670_MSG = "local XA resource {0} of transaction {1} : {2}";

    public static int _3671;
    public static final Level _3671_LEVEL = Level.FINE;
    public static final String _3671_MSG = "transaction {0} is decided to be rolled back";

    public static int _3672;
    public static final Level _3672_LEVEL = Level.FINE;
    /**
     * The second value, after the colon, is the prepare result.
     */
    public static final String _3672_MSG = "prepare of transaction {0} : {1}";

    public static int _3673;
    public static final Level _3673_LEVEL = Level.FINE;
    public static final String _3673_MSG = "transaction {0} is prepared with a local XA resource";

    public static int _3674;
    public static final Level _3674_LEVEL = Level.FINE;
    /**
     * As in _3601, {0} supplies the word before coordinator.
     */
    public static final String _3674_MSG = "{0} coordinator of transaction {1} is prepared";

    public static int _3676;
    public static final Level _3676_LEVEL = Level.WARNING;
    /**
     * WARNING; the text records the rollback after the failed prepare.
     */
    public static final String _3676_MSG = "prepare of transaction {0} failed; it is rolled back";

    public static int _3679;
    public static final Level _3679_LEVEL = Level.FINER;
    /**
     * The pattern prints {1} before {0}, so a call passing coordinator C as the first value and
     * response OK as the second yields "prepare response OK from subordinate coordinator C".
     */
    public static final String _3679_MSG = "prepare response {1} from subordinate coordinator {0}";

    public static int _3680;
    public static final Level _3680_LEVEL = Level.FINER;
    public static final String _3680_MSG = "set the prepared timer of transaction {0}";

    public static int _3681;
    public static final Level _3681_LEVEL = Level.FINER;
    /**
     * Timeout in milliseconds is the first value and the transaction the second.
     */
    public static final String _3681_MSG = "prepared timeout of {0} ms is set for transaction {1}";

    public static int _3683;
    public static final Level _3683_LEVEL = Level.FINER;
    public static final String _3683_MSG = "try to disable the prepared timeout of transaction {0}";

    public static int _3685;
    public static final Level _3685_LEVEL = Level.FINE;
    /**
     * _3685 and _3687 report the two outcomes of the attempt logged by _3683.
     */
    public static final String _3685_MSG = "transaction {0} is not prepared; the prepared timeout is not disabled";

    public static int _3687;
    public static final Level _3687_LEVEL = Level.FINER;
    public static final String _3687_MSG = "prepared timeout of transaction {0} is disabled";

    public static int _3688;
    public static final Level _3688_LEVEL = Level.FINER;
    public static final String _3688_MSG = "prepared timeout of transaction {0} expired";

    /**
     * _3689 and _3690 report the two outcomes when the prepared timer fires; only _3690 is
     * WARNING.
     */
    public static int _3689;
    public static final Level _3689_LEVEL = Level.FINE;
    public static final String _3689_MSG = "transaction {0} is no longer prepared; the prepared timeout is ignored";

    public static int _3690;
    public static final Level _3690_LEVEL = Level.WARNING;
    public static final String _3690_MSG = "transaction {0} is still prepared when its prepared timeout expired";

    public static int _3695;
    public static final Level _3695_LEVEL = Level.FINER;
    /**
     * The second value, after the colon, is the completion being replayed.
     */
    public static final String _3695_MSG = "replay completion of transaction {0} : {1}";

    public static int _3696;
    public static final Level _3696_LEVEL = Level.FINER;
    /**
     * Start of the commit group; _3708, _3709 and _3710 report its outcomes.
     */
    public static final String _3696_MSG = "try to commit transaction {0}";

    public static int _3697;
    public static final Level _3697_LEVEL = Level.FINER;
    public static final String _3697_MSG = "commit the subordinate coordinators of transaction {0}";

    public static int _3698;
    public static final Level _3698_LEVEL = Level.FINER;
    public static final String _3698_MSG = "send commit to subordinate coordinator {0} of transaction {1}";

    public static int _3699;
    public static final Level _3699_LEVEL = Level.WARNING;
    /**
     * WARNING pair of _3698 with the same two values.
     */
    public static final String _3699_MSG = "cannot send commit to subordinate coordinator {0} of transaction {1}";

    public static int _3700;
    public static final Level _3700_LEVEL = Level.FINER;
    public static final String _3700_MSG = "commit the local resources of transaction {0}";

    public static int _3701;
    public static final Level _3701_LEVEL = Level.FINEST;
    /**
     * FINEST, logged per resource; _3702 is its WARNING failure line with the same two values.
     */
    public static final String _3701_MSG = "commit resource {0} of transaction {1}";

    public static int _3702;
    public static final Level _3702_LEVEL = Level.WARNING;
    public static final String _3702_MSG = "commit of resource {0} of transaction {1} failed";

    public static int _3703;
    public static final Level _3703_LEVEL = Level.FINER;
    public static final String _3703_MSG = "the local resources of transaction {0} are committed";

    public static int _3704;
    public static final Level _3704_LEVEL = Level.FINER;
    /**
     * Milliseconds first, transaction second.
     */
    public static final String _3704_MSG = "waiting {0} ms for the commit responses of transaction {1}";

    public static int _3705;
    public static final Level _3705_LEVEL = Level.WARNING;
    public static final String _3705_MSG = "a subordinate coordinator of transaction {0} did not commit";

    public static int _3706;
    public static final Level _3706_LEVEL = Level.WARNING;
    public static final String _3706_MSG = "commit responses of transaction {0} timed out";

    public static int _3707;
    public static final Level _3707_LEVEL = Level.FINER;
    public static final String _3707_MSG = "commit of the subordinate coordinators of transaction {0} is done";

    public static int _3708;
    public static final Level _3708_LEVEL = Level.FINE;
    public static final String _3708_MSG = "transaction {0} is committed";

    public static int _3709;
    public static final Level _3709_LEVEL = Level.WARNING;
    /**
     * WARNING; the text keeps the transaction as incomplete rather than reporting it committed.
     */
    public static final String _3709_MSG = "transaction {0} is not completed on every resource; it is kept as incomplete";

    public static int _3710;
    public static final Level _3710_LEVEL = Level.WARNING;
    public static final String _3710_MSG = "commit of transaction {0} failed";

    public static int _3712;
    public static final Level _3712_LEVEL = Level.FINE;
    /**
     * The second value, after the colon, is the commit result.
     */
    public static final String _3712_MSG = "commit of transaction {0} : {1}";

    public static int _3713;
    public static final Level _3713_LEVEL = Level.FINER;
    /**
     * Response first and transaction second, as in _3714, _3735 and _3746.
     */
    public static final String _3713_MSG = "commit response {0} for transaction {1}";

    public static int _3714;
    public static final Level _3714_LEVEL = Level.FINER;
    public static final String _3714_MSG = "beforeCompletion response {0} for transaction {1}";

    public static int _3715;
    public static final Level _3715_LEVEL = Level.FINER;
    public static final String _3715_MSG = "try to roll back transaction {0}";

    public static int _3716;
    public static final Level _3716_LEVEL = Level.FINER;
    /**
     * The count comes first and the transaction second, so a count of 0 reads "roll back 0
     * subordinate coordinators of transaction T".
     */
    public static final String _3716_MSG = "roll back {0} subordinate coordinators of transaction {1}";

    public static int _3717;
    public static final Level _3717_LEVEL = Level.FINER;
    public static final String _3717_MSG = "send rollback to subordinate coordinator {0} of transaction {1}";

    public static int _3718;
    public static final Level _3718_LEVEL = Level.WARNING;
    public static final String _3718_MSG = "cannot send rollback to subordinate coordinator {0} of transaction {1}";

    public static int _3719;
    public static final Level _3719_LEVEL = Level.FINER;
    /**
     * Count first, transaction second, like _3716.
     */
    public static final String _3719_MSG = "roll back {0} local resources of transaction {1}";

    public static int _3720;
    public static final Level _3720_LEVEL = Level.FINEST;
    /**
     * _3720, _3721 and _3723 are the FINEST rollback lines for a prepared resource, a local XA
     * resource and any other resource, each resource first.
     */
    public static final String _3720_MSG = "roll back prepared resource {0} of transaction {1}";

    public static int _3721;
    public static final Level _3721_LEVEL = Level.FINEST;
    public static final String _3721_MSG = "roll back local XA resource {0} of transaction {1}";

    public static int _3723;
    public static final Level _3723_LEVEL = Level.FINEST;
    public static final String _3723_MSG = "roll back resource {0} of transaction {1}";

    public static int _3724;
    public static final Level _3724_LEVEL = Level.WARNING;
    /**
     * WARNING with one value; _3726 is the success line.
     */
    public static final String _3724_MSG = "rollback of transaction {0} failed";

    public static int _3726;
    public static final Level _3726_LEVEL = Level.FINE;
    public static final String _3726_MSG = "transaction {0} is rolled back";

    public static int _3727;
    public static final Level _3727_LEVEL = Level.FINER;
    /**
     * Start of the one-phase group; _3731, _3732, _3733 and _3730 are its outcomes.
     */
    public static final String _3727_MSG = "try to commit transaction {0} in one phase";

    public static int _3730;
    public static final Level _3730_LEVEL = Level.WARNING;
    public static final String _3730_MSG = "one-phase commit of transaction {0} failed";

    public static int _3731;
    public static final Level _3731_LEVEL = Level.FINE;
    public static final String _3731_MSG = "transaction {0} is committed in one phase";

    public static int _3732;
    public static final Level _3732_LEVEL = Level.FINE;
    public static final String _3732_MSG = "transaction {0} is rolled back in one-phase commit";

    public static int _3733;
    public static final Level _3733_LEVEL = Level.WARNING;
    /**
     * WARNING with one value; the heuristic outcome itself is not substituted.
     */
    public static final String _3733_MSG = "one-phase commit of transaction {0} left a heuristic outcome";

    public static int _3734;
    public static final Level _3734_LEVEL = Level.FINER;
    public static final String _3734_MSG = "one-phase commit of transaction {0} is done";

    public static int _3735;
    public static final Level _3735_LEVEL = Level.FINER;
    /**
     * Response first, transaction second.
     */
    public static final String _3735_MSG = "one-phase commit response {0} for transaction {1}";

    public static int _3736;
    public static final Level _3736_LEVEL = Level.FINER;
    /**
     * The second value follows the word "with"; _3737 and _3738 carry that same word-slot as their
     * third value.
     */
    public static final String _3736_MSG = "afterCompletion of transaction {0} with {1}";

    public static int _3737;
    public static final Level _3737_LEVEL = Level.FINEST;
    public static final String _3737_MSG = "call afterCompletion of synchronization {0} of transaction {1} with {2}";

    public static int _3738;
    public static final Level _3738_LEVEL = Level.WARNING;
    /**
     * WARNING with three values: synchronization, transaction, then the value after "with".
     */
    public static final String _3738_MSG = "afterCompletion of synchronization {0} of transaction {1} with {2} failed";

    public static int _3740;
    public static final Level _3740_LEVEL = Level.FINER;
    public static final String _3740_MSG = "afterCompletion of transaction {0} is done";

    public static int _3741;
    public static final Level _3741_LEVEL = Level.FINER;
    public static final String _3741_MSG = "try to commit local XA resource {0} of transaction {1}";

    public static int _3742;
    public static final Level _3742_LEVEL = Level.WARNING;
    /**
     * WARNING with only the transaction; the resource from _3741 is not repeated here.
     */
    public static final String _3742_MSG = "transaction {0} is not prepared; the local XA resource is not committed";

    public static int _3743;
    public static final Level _3743_LEVEL = Level.FINE;
    public static final String _3743_MSG = "local XA resource {0} of transaction {1} is committed";

    public static int _3744;
    public static final Level _3744_LEVEL = Level.WARNING;
    /**
     * Same wording as _3668, kept as its own entry with its own level.
     */
    public static final String _3744_MSG = "local XA resource {0} of transaction {1} is not committed";

    public static int _3745;
    public static final Level _3745_LEVEL = Level.WARNING;
    /**
     * Same wording as _3669, kept as its own entry with its own level.
     */
    public static final String _3745_MSG = "commit of local XA resource {0} of transaction {1} failed";

    public static int _3746;
    public static final Level _3746_LEVEL = Level.FINER;
    /**
     * Resource first, transaction second.
     */
    public static final String _3746_MSG = "local XA resource {0} response for transaction {1}";

    public static int _3747;
    public static final Level _3747_LEVEL = Level.FINEST;
    public static final String _3747_MSG = "transaction {0} has subordinate coordinators";

    public static int _3748;
    public static final Level _3748_LEVEL = Level.FINEST;
    /**
     * Count first, transaction second.
     */
    public static final String _3748_MSG = "{0} resources are registered to transaction {1}";

    public static int _3749;
    public static final Level _3749_LEVEL = Level.FINER;
    /**
     * {0} is joined to "decision" with no space, so the first value must carry its own trailing
     * space: values ("global ", T1, COMMIT) give "global decision of transaction T1 : COMMIT".
     */
    public static final String _3749_MSG = "{0}decision of transaction {1} : {2}";

    public static int _3750;
    public static final Level _3750_LEVEL = Level.FINER;
    public static final String _3750_MSG = "log the commit decision of transaction {0}";

    public static int _3752;
    /**
     * The second of the two SEVERE entries; no values.
     */
    public static final Level _3752_LEVEL = Level.SEVERE;
    public static final String _3752_MSG = "cannot log the commit decision";

    public static int _3754;
    public static final Level _3754_LEVEL = Level.FINER;
    public static final String _3754_MSG = "log the completion of transaction {0}";

    public static int _3756;
    /**
     * WARNING with no values, one level below _3752's SEVERE.
     */
    public static final Level _3756_LEVEL = Level.WARNING;
    public static final String _3756_MSG = "cannot log the completion of the transaction";

    public static int _3757;
    public static final Level _3757_LEVEL = Level.FINEST;
    /**
     * Transaction first, decision second after the colon.
     */
    public static final String _3757_MSG = "global decision of transaction {0} : {1}";

    public static int _3758;
    public static final Level _3758_LEVEL = Level.FINE;
    public static final String _3758_MSG = "transaction {0} is marked for rollback";

    public static int _3759;
    public static final Level _3759_LEVEL = Level.FINEST;
    /**
     * {1} sits directly before "marked", so the caller supplies any space: a second value of "not
     * " gives "transaction T1 is not marked for rollback".
     */
    public static final String _3759_MSG = "transaction {0} is {1}marked for rollback";

    public static int _3761;
    public static final Level _3761_LEVEL = Level.FINEST;
    public static final String _3761_MSG = "get the transaction object of transaction {0}";

    public static int _3762;
    public static final Level _3762_LEVEL = Level.FINEST;
    /**
     * The ltid is the first value and the transaction the second.
     */
    public static final String _3762_MSG = "ltid {0} of transaction {1}";

    public static int _3763;
    public static final Level _3763_LEVEL = Level.FINEST;
    public static final String _3763_MSG = "get the GTID of transaction {0}";

    public static int _3764;
    public static final Level _3764_LEVEL = Level.FINEST;
    /**
     * Branch first, transaction second.
     */
    public static final String _3764_MSG = "branch {0} of transaction {1} is created";

    public static int _3765;
    public static final Level _3765_LEVEL = Level.FINEST;
    /**
     * XA resource first, transaction second.
     */
    public static final String _3765_MSG = "find the local resource of XA resource {0} in transaction {1}";

    public static int _3766;
    public static final Level _3766_LEVEL = Level.FINEST;
    /**
     * Context first, transaction second.
     */
    public static final String _3766_MSG = "propagation context {0} of transaction {1}";

    public static int _3767;
    public static final Level _3767_LEVEL = Level.FINER;
    /**
     * Opens teardown; _3768, _3770 and _3771 take no values, and _3772 closes it for the same
     * transaction.
     */
    public static final String _3767_MSG = "destroy the coordinator of transaction {0}";

    public static int _3768;
    public static final Level _3768_LEVEL = Level.FINEST;
    public static final String _3768_MSG = "release the transaction object";

    public static int _3770;
    public static final Level _3770_LEVEL = Level.FINEST;
    public static final String _3770_MSG = "release the resources and synchronizations";

    public static int _3771;
    public static final Level _3771_LEVEL = Level.FINEST;
    public static final String _3771_MSG = "release the prepared resources";

    public static int _3772;
    public static final Level _3772_LEVEL = Level.FINER;
    public static final String _3772_MSG = "coordinator of transaction {0} is destroyed";

    public static int _3773;
    public static final Level _3773_LEVEL = Level.FINER;
    public static final String _3773_MSG = "try to flush transaction {0}";

    public static int _3774;
    public static final Level _3774_LEVEL = Level.FINER;
    public static final String _3774_MSG = "flush the subordinate coordinators of transaction {0}";

    public static int _3775;
    public static final Level _3775_LEVEL = Level.FINER;
    public static final String _3775_MSG = "send flush to subordinate coordinator {0} of transaction {1}";

    public static int _3776;
    public static final Level _3776_LEVEL = Level.WARNING;
    public static final String _3776_MSG = "cannot send flush to subordinate coordinator {0} of transaction {1}";

    public static int _3777;
    public static final Level _3777_LEVEL = Level.FINER;
    /**
     * Milliseconds first, transaction second.
     */
    public static final String _3777_MSG = "waiting {0} ms for the flush responses of transaction {1}";

    public static int _3778;
    public static final Level _3778_LEVEL = Level.WARNING;
    public static final String _3778_MSG = "flush responses of transaction {0} timed out";

    public static int _3779;
    public static final Level _3779_LEVEL = Level.WARNING;
    public static final String _3779_MSG = "flush of transaction {0} failed at a subordinate coordinator";

    public static int _3780;
    public static final Level _3780_LEVEL = Level.FINER;
    /**
     * Root coordinator first, transaction second; _3782 and _3783 use the same order.
     */
    public static final String _3780_MSG = "ask root coordinator {0} to flush transaction {1}";

    public static int _3781;
    public static final Level _3781_LEVEL = Level.FINER;
    /**
     * Three values: milliseconds, root coordinator, transaction.
     */
    public static final String _3781_MSG = "waiting {0} ms for the flush of root coordinator {1} for transaction {2}";

    public static int _3782;
    public static final Level _3782_LEVEL = Level.WARNING;
    public static final String _3782_MSG = "flush of root coordinator {0} for transaction {1} timed out";

    public static int _3783;
    public static final Level _3783_LEVEL = Level.WARNING;
    public static final String _3783_MSG = "flush of root coordinator {0} for transaction {1} failed";

    public static int _3784;
    public static final Level _3784_LEVEL = Level.FINER;
    /**
     * Opens the EJB synchronization flush; _3787 closes it for the same transaction.
     */
    public static final String _3784_MSG = "flush the EJB synchronizations of transaction {0}";

    public static int _3785;
    public static final Level _3785_LEVEL = Level.FINEST;
    public static final String _3785_MSG = "flush synchronization {0} of transaction {1}";

    public static int _3786;
    public static final Level _3786_LEVEL = Level.WARNING;
    /**
     * WARNING pair of _3785 with the same two values.
     */
    public static final String _3786_MSG = "flush of synchronization {0} of transaction {1} failed";

    public static int _3787;
    public static final Level _3787_LEVEL = Level.FINER;
    public static final String _3787_MSG = "the EJB synchronizations of transaction {0} are flushed";

    public static int _3788;
    public static final Level _3788_LEVEL = Level.FINER;
    /**
     * _3788 and _3789 each take only the response; neither names the transaction.
     */
    public static final String _3788_MSG = "flush response {0}";

    public static int _3789;
    public static final Level _3789_LEVEL = Level.FINER;
    public static final String _3789_MSG = "flush request response {0}";

    public static int _3790;
    public static final Level _3790_LEVEL = Level.FINER;
    /**
     * Transaction first, new Xid second.
     */
    public static final String _3790_MSG = "external Xid of transaction {0} is set to {1}";

    public static int _3791;
    public static final Level _3791_LEVEL = Level.FINEST;
    public static final String _3791_MSG = "external Xid : {0}";

    public static int _3793;
    public static final Level _3793_LEVEL = Level.WARNING;
    /**
     * WARNING with only the transaction; the text states both the reason and the rollback.
     */
    public static final String _3793_MSG = "transaction {0} is imported from an outside transaction manager and cannot use the local XA resource optimization; it is rolled back";

    static {
        // last, so that every _LEVEL field is set when init reads them
        ErrorMsgManager.init(JeusMessage_TM1.class);
    }
}
