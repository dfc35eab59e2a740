/*
 * Holds the TM log messages numbered in the 4000s. These cover requests to subordinate
 * coordinators (4001–4018), an external Xid note (4101), warnings for operations a local
 * transaction resource rejects (4231–4237), the prepare, commit and rollback steps of each
 * resource (4401–4422), propagation contexts (4701–4702) and recovery requests (4904 and below).
 * The class has no behavior of its own: all its values are set while the class initializes, ending
 * with the static block that passes the class to ErrorMsgManager.init. Each _MSG and moduleName is
 * a final String set from a literal, which makes it a compile-time constant that javac copies into
 * calling classes, so an edited pattern shows up only in callers that are recompiled.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog for the "TM" module. Each entry is a triple that shares one number: an int
 * code field assigned by ErrorMsgManager.init, a Level, and a pattern string with {n} placeholders
 * for the values the call passes.
 */
public final class JeusMessage_TM2 extends JeusMessage {
    /**
     * JeusMessage_TM4 declares the same "TM" value, and the code numbers of the two catalogs do
     * not overlap (4001–4904 here, 6201–7501 there).
     */
    public static final String moduleName = "TM";

    /**
     * Not final and not initialized here, so it holds 0 until the static block runs. Reading a
     * non-constant static field from another class triggers class initialization first, so outside
     * readers see the value init sets, not 0.
     */
    public static int _4001;
    public static final Level _4001_LEVEL = Level.FINEST;
    /**
     * Two placeholders: the coordinator fills {0} and the transaction fills {1}, so arguments (c,
     * t) read "resource of subordinate coordinator c for transaction t is created".
     */
    public static final String _4001_MSG = "resource of subordinate coordinator {0} for transaction {1} is created";

    public static int _4002;
    public static final Level _4002_LEVEL = Level.FINEST;
    public static final String _4002_MSG = "subordinate coordinator : {0}";

    public static int _4003;
    public static final Level _4003_LEVEL = Level.FINER;
    /**
     * Entries 4003 to 4018 come in pairs. The odd number, at FINER, names the request with
     * coordinator {0} and transaction {1}, and the even number after it, at FINEST, records that
     * the request was sent. Under a java.util.logging threshold of FINER the requests appear, and
     * only FINEST or ALL adds the confirmations.
     */
    public static final String _4003_MSG = "send prepare to subordinate coordinator {0} for transaction {1}";

    public static int _4004;
    public static final Level _4004_LEVEL = Level.FINEST;
    /**
     * With no placeholder the text names neither coordinator nor transaction. Those appear only in
     * the odd-numbered entry it pairs with, here 4003.
     */
    public static final String _4004_MSG = "prepare is sent";

    public static int _4005;
    public static final Level _4005_LEVEL = Level.FINER;
    public static final String _4005_MSG = "send commit to subordinate coordinator {0} for transaction {1}";

    public static int _4006;
    public static final Level _4006_LEVEL = Level.FINEST;
    public static final String _4006_MSG = "commit is sent";

    public static int _4007;
    public static final Level _4007_LEVEL = Level.FINER;
    public static final String _4007_MSG = "send rollback to subordinate coordinator {0} for transaction {1}";

    public static int _4008;
    public static final Level _4008_LEVEL = Level.FINEST;
    public static final String _4008_MSG = "rollback is sent";

    public static int _4009;
    public static final Level _4009_LEVEL = Level.FINER;
    public static final String _4009_MSG = "send one-phase commit to subordinate coordinator {0} for transaction {1}";

    public static int _4010;
    public static final Level _4010_LEVEL = Level.FINEST;
    public static final String _4010_MSG = "one-phase commit is sent";

    public static int _4011;
    public static final Level _4011_LEVEL = Level.FINER;
    public static final String _4011_MSG = "send the registration acknowledgement to subordinate coordinator {0} for transaction {1}";

    public static int _4012;
    public static final Level _4012_LEVEL = Level.FINEST;
    public static final String _4012_MSG = "registration acknowledgement is sent";

    public static int _4013;
    public static final Level _4013_LEVEL = Level.FINER;
    public static final String _4013_MSG = "ask subordinate coordinator {0} to commit the local XA resource of transaction {1}";

    public static int _4014;
    public static final Level _4014_LEVEL = Level.FINEST;
    public static final String _4014_MSG = "local XA resource commit request is sent";

    public static int _4015;
    public static final Level _4015_LEVEL = Level.FINER;
    public static final String _4015_MSG = "send beforeCompletion to subordinate coordinator {0} for transaction {1}";

    public static int _4016;
    public static final Level _4016_LEVEL = Level.FINEST;
    public static final String _4016_MSG = "beforeCompletion is sent";

    public static int _4017;
    public static final Level _4017_LEVEL = Level.FINER;
    public static final String _4017_MSG = "send flush to subordinate coordinator {0} for transaction {1}";

    public static int _4018;
    public static final Level _4018_LEVEL = Level.FINEST;
    public static final String _4018_MSG = "flush is sent";

    public static int _4101;
    public static final Level _4101_LEVEL = Level.FINEST;
    public static final String _4101_MSG = "external Xid {0} is created";

    public static int _4231;
    /**
     * The seven entries 4231 to 4237 are WARNING, so they still show under an INFO threshold. None
     * has a placeholder, so each names only the rejected operation and not the resource or Xid
     * involved.
     */
    public static final Level _4231_LEVEL = Level.WARNING;
    public static final String _4231_MSG = "end is not supported by a local transaction resource";

    public static int _4232;
    public static final Level _4232_LEVEL = Level.WARNING;
    public static final String _4232_MSG = "forget is not supported by a local transaction resource";

    public static int _4233;
    public static final Level _4233_LEVEL = Level.WARNING;
    public static final String _4233_MSG = "getTransactionTimeout is not supported by a local transaction resource";

    public static int _4234;
    public static final Level _4234_LEVEL = Level.WARNING;
    public static final String _4234_MSG = "isSameRM is not supported by a local transaction resource";

    public static int _4235;
    public static final Level _4235_LEVEL = Level.WARNING;
    public static final String _4235_MSG = "prepare is not supported by a local transaction resource";

    public static int _4236;
    public static final Level _4236_LEVEL = Level.WARNING;
    public static final String _4236_MSG = "recover is not supported by a local transaction resource";

    public static int _4237;
    public static final Level _4237_LEVEL = Level.WARNING;
    public static final String _4237_MSG = "start is not supported by a local transaction resource";

    public static int _4401;
    public static final Level _4401_LEVEL = Level.FINEST;
    /**
     * Three placeholders. {2} follows "is created" after a single space, so whatever fills it is
     * appended as a trailing phrase: resource r, Xid x and value v read "resource r with Xid x is
     * created v".
     */
    public static final String _4401_MSG = "resource {0} with Xid {1} is created {2}";

    public static int _4402;
    public static final Level _4402_LEVEL = Level.FINEST;
    public static final String _4402_MSG = "XA resource is replaced with {0}";

    public static int _4403;
    public static final Level _4403_LEVEL = Level.FINEST;
    public static final String _4403_MSG = "XA resource : {0}";

    public static int _4404;
    public static final Level _4404_LEVEL = Level.FINEST;
    public static final String _4404_MSG = "end resource {0}";

    public static int _4405;
    public static final Level _4405_LEVEL = Level.FINER;
    public static final String _4405_MSG = "prepare resource {0} with Xid {1}";

    public static int _4406;
    public static final Level _4406_LEVEL = Level.FINER;
    public static final String _4406_MSG = "the resource is a local transaction resource; it is committed in the last phase";

    public static int _4407;
    public static final Level _4407_LEVEL = Level.WARNING;
    /**
     * Failures come in pairs (4407/4408, 4413/4414, 4417/4418, 4421/4422). The odd entry puts the
     * failure value in {0} and shifts resource and Xid to {1} and {2}, while the even entry takes
     * only resource {0} and Xid {1}. Passing the arguments of one to the other mislabels every
     * value, e.g. (r, x) given to 4407 reads "prepare failed with r on resource x with Xid {2}".
     */
    public static final String _4407_MSG = "prepare failed with {0} on resource {1} with Xid {2}";

    public static int _4408;
    public static final Level _4408_LEVEL = Level.WARNING;
    public static final String _4408_MSG = "prepare failed on resource {0} with Xid {1}";

    public static int _4409;
    /**
     * FINE is one step above FINER, so the outcome entries 4409, 4410, 4412, 4416 and 4420 show
     * under a FINE threshold, while the FINER request entries beside them do not.
     */
    public static final Level _4409_LEVEL = Level.FINE;
    public static final String _4409_MSG = "resource {0} is prepared";

    public static int _4410;
    public static final Level _4410_LEVEL = Level.FINE;
    public static final String _4410_MSG = "resource {0} is read-only";

    public static int _4411;
    public static final Level _4411_LEVEL = Level.FINER;
    public static final String _4411_MSG = "commit resource {0} with Xid {1}";

    public static int _4412;
    public static final Level _4412_LEVEL = Level.FINE;
    public static final String _4412_MSG = "resource {0} is committed";

    public static int _4413;
    public static final Level _4413_LEVEL = Level.WARNING;
    public static final String _4413_MSG = "commit failed with {0} on resource {1} with Xid {2}";

    public static int _4414;
    public static final Level _4414_LEVEL = Level.WARNING;
    public static final String _4414_MSG = "commit failed on resource {0} with Xid {1}";

    public static int _4415;
    public static final Level _4415_LEVEL = Level.FINER;
    public static final String _4415_MSG = "roll back resource {0} with Xid {1}";

    public static int _4416;
    public static final Level _4416_LEVEL = Level.FINE;
    public static final String _4416_MSG = "resource {0} is rolled back";

    public static int _4417;
    public static final Level _4417_LEVEL = Level.WARNING;
    public static final String _4417_MSG = "rollback failed with {0} on resource {1} with Xid {2}";

    public static int _4418;
    public static final Level _4418_LEVEL = Level.WARNING;
    public static final String _4418_MSG = "rollback failed on resource {0} with Xid {1}";

    public static int _4419;
    public static final Level _4419_LEVEL = Level.FINER;
    /**
     * One-phase commit has its own codes, 4419 to 4422, which mirror 4411 to 4414 with "in one
     * phase" or "one-phase" added, so the text shows which commit path a resource took.
     */
    public static final String _4419_MSG = "commit resource {0} with Xid {1} in one phase";

    public static int _4420;
    public static final Level _4420_LEVEL = Level.FINE;
    public static final String _4420_MSG = "resource {0} is committed in one phase";

    public static int _4421;
    public static final Level _4421_LEVEL = Level.WARNING;
    public static final String _4421_MSG = "one-phase commit failed with {0} on resource {1} with Xid {2}";

    public static int _4422;
    public static final Level _4422_LEVEL = Level.WARNING;
    public static final String _4422_MSG = "one-phase commit failed on resource {0} with Xid {1}";

    public static int _4701;
    public static final Level _4701_LEVEL = Level.FINEST;
    public static final String _4701_MSG = "propagation context is created from {0}";

    public static int _4702;
    public static final Level _4702_LEVEL = Level.FINEST;
    /**
     * {1} is labeled in milliseconds, so the value passed must already be in ms for the text to be
     * right: 30000 reads "with timeout 30000 ms", whereas a value of 30 in seconds would misstate
     * the timeout by a factor of 1000.
     */
    public static final String _4702_MSG = "propagation context of transaction {0} with timeout {1} ms is created";

    public static int _4901;
    public static final Level _4901_LEVEL = Level.FINE;
    public static final String _4901_MSG = "recovery of resource {0} is requested";

    public static int _4903;
    public static final Level _4903_LEVEL = Level.FINE;
    /**
     * FINE rather than WARNING like 4904, so a recovery request made before the manager starts
     * leaves no trace under an INFO or WARNING threshold.
     */
    public static final String _4903_MSG = "the transaction manager is not started; no recovery";

    public static int _4904;
    public static final Level _4904_LEVEL = Level.WARNING;
    public static final String _4904_MSG = "recovery of the resource failed";

    static {
        // last, so that every _LEVEL field is set when init reads them
        ErrorMsgManager.init(JeusMessage_TM2.class);
    }
}
