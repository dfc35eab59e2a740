/*
 * Lists the connector layer's log entries as static fields: for each entry a numeric code, a
 * java.util.logging Level and a pattern whose numbered slots take the caller's arguments in order.
 * They trace connections being handed out, matched, returned and waited for, and pool-wide shrink,
 * dissociate and invalidate sweeps. They also trace connection events and local, XA, CCI, SPI,
 * global and shared local transactions. No entry uses INFO or anything above WARNING, so at an
 * INFO threshold only the WARNING entries reach the log. Codes are set through
 * ErrorMsgManager.init in the closing static block.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog for the "JCA" module (part 0): the connector connection pool, its handlers, listeners and transaction resources.
 * Each entry is the triple of an int code (set by ErrorMsgManager.init), a Level and a pattern
 * whose {n} take the arguments of the call.
 */
public final class JeusMessage_JCA0 extends JeusMessage {
    /**
     * The value is JCA, without the 0 that appears in the class name. The field is final and set
     * by its own initializer.
     */
    public static final String moduleName = "JCA";

    /**
     * Like every code in this class, _1001 is public and not final, so it starts at 0 and changes
     * only when assigned. The only call here that can assign it is the init call at the end of the
     * class. {0} names the pool.
     */
    public static int _1001;
    public static final Level _1001_LEVEL = Level.FINE;
    public static final String _1001_MSG = "created the connector connection pool {0}";

    public static int _1002;
    /**
     * FINER has the int value 400, one step below FINE at 500, so this line appears only when the
     * logger allows FINER. In this block, pool-wide events such as _1001, _1044 and _1047 use
     * FINE, while per-connection steps like this one use FINER.
     */
    public static final Level _1002_LEVEL = Level.FINER;
    public static final String _1002_MSG = "the managed connection {0} is returned to the pool";

    public static int _1003;
    public static final Level _1003_LEVEL = Level.FINER;
    /**
     * Slots in order: wait time in milliseconds, then retry count. The arguments 3000 and 2 give
     * getting a connection (wait time 3000 ms, retry count 2).
     */
    public static final String _1003_MSG = "getting a connection (wait time {0} ms, retry count {1})";

    public static int _1004;
    public static final Level _1004_LEVEL = Level.FINER;
    /**
     * Same slot order as _1003, but with the time and count still remaining. Passing them reversed
     * would put a count where the text says ms.
     */
    public static final String _1004_MSG = "waiting for a connection (remaining time {0} ms, remaining count {1})";

    public static int _1005;
    public static final Level _1005_LEVEL = Level.FINER;
    public static final String _1005_MSG = "registering a connection waiter";

    public static int _1006;
    /**
     * _1006 is FINE while the waiter steps around it are FINER, so a full waiting queue shows up
     * one level sooner than the normal wait trace.
     */
    public static final Level _1006_LEVEL = Level.FINE;
    public static final String _1006_MSG = "the waiting queue is full";

    public static int _1007;
    public static final Level _1007_LEVEL = Level.FINER;
    public static final String _1007_MSG = "no connection is available; the request waits";

    public static int _1008;
    public static final Level _1008_LEVEL = Level.FINER;
    public static final String _1008_MSG = "a connection is available";

    public static int _1009;
    public static final Level _1009_LEVEL = Level.FINER;
    /**
     * _1009 and _1019 carry identical text and level, with the index in {0}. Only their codes tell
     * the two sites apart.
     */
    public static final String _1009_MSG = "checked out the connection at index {0}";

    public static int _1010;
    public static final Level _1010_LEVEL = Level.FINER;
    /**
     * _1010 and _1011 both name the managed connection handed out: the first when no matching was
     * done, the second when a match succeeded. _1012 is the no-match case and has no slot.
     */
    public static final String _1010_MSG = "handing out the managed connection {0} without matching";

    public static int _1011;
    public static final Level _1011_LEVEL = Level.FINER;
    public static final String _1011_MSG = "the managed connection {0} matched the request";

    public static int _1012;
    public static final Level _1012_LEVEL = Level.FINER;
    public static final String _1012_MSG = "no pooled connection matched the request";

    public static int _1015;
    public static final Level _1015_LEVEL = Level.FINER;
    public static final String _1015_MSG = "no valid index in the pool";

    public static int _1016;
    public static final Level _1016_LEVEL = Level.FINER;
    /**
     * _1015 and _1016 are the two results of looking for a valid index: none, or the index in {0}.
     */
    public static final String _1016_MSG = "found a valid index {0}";

    public static int _1017;
    public static final Level _1017_LEVEL = Level.FINER;
    public static final String _1017_MSG = "checking out the connection at index {0}";

    public static int _1018;
    public static final Level _1018_LEVEL = Level.FINER;
    public static final String _1018_MSG = "the managed connection {0} is not available";

    public static int _1019;
    public static final Level _1019_LEVEL = Level.FINER;
    public static final String _1019_MSG = "checked out the connection at index {0}";

    public static int _1020;
    public static final Level _1020_LEVEL = Level.FINER;
    /**
     * _1020 is the case where the index found is already checked out, in contrast to _1019, where
     * the checkout worked.
     */
    public static final String _1020_MSG = "the connection at index {0} is already checked out";

    public static int _1021;
    public static final Level _1021_LEVEL = Level.FINER;
    /**
     * _1021, _1023 and _1024 trace the availability check (checking, none available, waiter
     * registered), all FINER with no slot.
     */
    public static final String _1021_MSG = "checking for an available connection";

    public static int _1023;
    public static final Level _1023_LEVEL = Level.FINER;
    public static final String _1023_MSG = "no available connection";

    public static int _1024;
    public static final Level _1024_LEVEL = Level.FINER;
    public static final String _1024_MSG = "a waiter is registered";

    public static int _1025;
    public static final Level _1025_LEVEL = Level.FINER;
    public static final String _1025_MSG = "returning the connection at index {0}";

    public static int _1026;
    public static final Level _1026_LEVEL = Level.FINER;
    public static final String _1026_MSG = "notifying the waiter {0}";

    public static int _1027;
    public static final Level _1027_LEVEL = Level.FINER;
    /**
     * Two slots in order: {0} for the waiters, {1} for the index. The arguments 2 and 5 give no
     * waiter among 2 took the connection at index 5.
     */
    public static final String _1027_MSG = "no waiter among {0} took the connection at index {1}";

    public static int _1028;
    public static final Level _1028_LEVEL = Level.FINER;
    /**
     * {0} is a sleep time in milliseconds. _1029 and _1031 are the two ends of that wait: getting
     * an index, or timing out.
     */
    public static final String _1028_MSG = "the waiter sleeps for {0} ms";

    public static int _1029;
    public static final Level _1029_LEVEL = Level.FINER;
    public static final String _1029_MSG = "the waiter got the connection at index {0}";

    public static int _1031;
    public static final Level _1031_LEVEL = Level.FINER;
    public static final String _1031_MSG = "the waiter timed out";

    public static int _1032;
    public static final Level _1032_LEVEL = Level.FINER;
    public static final String _1032_MSG = "matching a pooled connection";

    public static int _1033;
    public static final Level _1033_LEVEL = Level.FINER;
    public static final String _1033_MSG = "a pooled connection matched";

    public static int _1034;
    public static final Level _1034_LEVEL = Level.FINER;
    public static final String _1034_MSG = "no pooled connection matched";

    public static int _1035;
    public static final Level _1035_LEVEL = Level.FINER;
    public static final String _1035_MSG = "getting a pooled connection";

    public static int _1036;
    public static final Level _1036_LEVEL = Level.FINER;
    public static final String _1036_MSG = "trying the connection at index {0}";

    public static int _1037;
    public static final Level _1037_LEVEL = Level.FINER;
    public static final String _1037_MSG = "matching the managed connection {0}";

    public static int _1038;
    public static final Level _1038_LEVEL = Level.FINER;
    public static final String _1038_MSG = "the managed connection {0} is accepted";

    public static int _1039;
    public static final Level _1039_LEVEL = Level.FINER;
    /**
     * _1038 and _1039 are the two outcomes of matching the connection named by _1037. Each carries
     * the same managed connection in {0}.
     */
    public static final String _1039_MSG = "the managed connection {0} is refused";

    public static int _1040;
    public static final Level _1040_LEVEL = Level.FINER;
    public static final String _1040_MSG = "removed the managed connection {0} from the pool";

    public static int _1041;
    public static final Level _1041_LEVEL = Level.FINER;
    public static final String _1041_MSG = "adding the managed connection {0} to the pool";

    public static int _1042;
    public static final Level _1042_LEVEL = Level.FINE;
    /**
     * This is the one FINE step among the FINER add entries _1041 and _1043. It records that a
     * connection was left out because the pool had no room.
     */
    public static final String _1042_MSG = "the pool is full; the managed connection {0} is not pooled";

    public static int _1043;
    public static final Level _1043_LEVEL = Level.FINER;
    public static final String _1043_MSG = "added the managed connection {0} to the pool";

    public static int _1044;
    public static final Level _1044_LEVEL = Level.FINE;
    public static final String _1044_MSG = "destroying the connection pool";

    public static int _1045;
    public static final Level _1045_LEVEL = Level.FINER;
    /**
     * _1045 shares its text with _1469 further down, but this one is FINER and that one is FINE.
     */
    public static final String _1045_MSG = "destroying the managed connection {0}";

    public static int _1046;
    public static final Level _1046_LEVEL = Level.FINE;
    public static final String _1046_MSG = "the connection pool is destroyed";

    public static int _1047;
    public static final Level _1047_LEVEL = Level.FINE;
    public static final String _1047_MSG = "shrinking the connection pool";

    public static int _1048;
    public static final Level _1048_LEVEL = Level.FINER;
    /**
     * _1047 to _1049, _1050 to _1052 and _1053 to _1055 each frame a pool-wide sweep. Each has
     * FINE begin and end lines and a FINER line for each managed connection touched, named in {0}.
     */
    public static final String _1048_MSG = "the managed connection {0} is idle too long and is destroyed";

    public static int _1049;
    public static final Level _1049_LEVEL = Level.FINE;
    public static final String _1049_MSG = "the connection pool is shrunk";

    public static int _1050;
    public static final Level _1050_LEVEL = Level.FINE;
    public static final String _1050_MSG = "dissociating idle connection handles";

    public static int _1051;
    public static final Level _1051_LEVEL = Level.FINER;
    public static final String _1051_MSG = "dissociating the managed connection {0}";

    public static int _1052;
    public static final Level _1052_LEVEL = Level.FINE;
    public static final String _1052_MSG = "idle connection handles are dissociated";

    public static int _1053;
    public static final Level _1053_LEVEL = Level.FINE;
    public static final String _1053_MSG = "invalidating unused connections";

    public static int _1054;
    public static final Level _1054_LEVEL = Level.FINER;
    public static final String _1054_MSG = "invalidating the managed connection {0}";

    public static int _1055;
    public static final Level _1055_LEVEL = Level.FINE;
    public static final String _1055_MSG = "unused connections are invalidated";

    /**
     * _1101 to _1104 are all FINE with no slot, so they do not say which managed connection pool
     * they refer to.
     */
    public static int _1101;
    public static final Level _1101_LEVEL = Level.FINE;
    public static final String _1101_MSG = "created the managed connection pool";

    public static int _1102;
    public static final Level _1102_LEVEL = Level.FINE;
    public static final String _1102_MSG = "initialized the managed connection pool";

    public static int _1103;
    public static final Level _1103_LEVEL = Level.FINE;
    public static final String _1103_MSG = "the managed connection pool is enabled";

    public static int _1104;
    public static final Level _1104_LEVEL = Level.FINE;
    public static final String _1104_MSG = "the managed connection pool is disabled";

    /**
     * Start, commit, rollback and forced rollback of the local transaction each have three lines.
     * A FINER begin line names the owner in {0}, a WARNING failure line names it again, and a
     * FINER done line has no slot. _1256 is a separate WARNING, with no slot, about one-phase
     * commit.
     */
    public static int _1251;
    public static final Level _1251_LEVEL = Level.FINER;
    public static final String _1251_MSG = "created the local transaction demarcator of {0}";

    public static int _1252;
    public static final Level _1252_LEVEL = Level.FINER;
    public static final String _1252_MSG = "starting the local transaction of {0}";

    public static int _1253;
    public static final Level _1253_LEVEL = Level.WARNING;
    public static final String _1253_MSG = "failed to start the local transaction of {0}";

    public static int _1254;
    public static final Level _1254_LEVEL = Level.FINER;
    public static final String _1254_MSG = "the local transaction is started";

    public static int _1255;
    public static final Level _1255_LEVEL = Level.FINER;
    public static final String _1255_MSG = "committing the local transaction of {0}";

    public static int _1256;
    public static final Level _1256_LEVEL = Level.WARNING;
    public static final String _1256_MSG = "a local transaction supports only one-phase commit";

    public static int _1257;
    public static final Level _1257_LEVEL = Level.WARNING;
    public static final String _1257_MSG = "failed to commit the local transaction of {0}";

    public static int _1258;
    public static final Level _1258_LEVEL = Level.FINER;
    public static final String _1258_MSG = "the local transaction is committed";

    public static int _1259;
    public static final Level _1259_LEVEL = Level.FINER;
    public static final String _1259_MSG = "rolling back the local transaction of {0}";

    public static int _1260;
    public static final Level _1260_LEVEL = Level.WARNING;
    public static final String _1260_MSG = "failed to roll back the local transaction of {0}";

    public static int _1261;
    public static final Level _1261_LEVEL = Level.FINER;
    public static final String _1261_MSG = "the local transaction is rolled back";

    public static int _1262;
    public static final Level _1262_LEVEL = Level.FINER;
    public static final String _1262_MSG = "forcibly rolling back the local transaction of {0}";

    public static int _1263;
    public static final Level _1263_LEVEL = Level.WARNING;
    public static final String _1263_MSG = "failed to forcibly roll back the local transaction of {0}";

    public static int _1264;
    public static final Level _1264_LEVEL = Level.FINER;
    public static final String _1264_MSG = "the local transaction is forcibly rolled back";

    public static int _1301;
    public static final Level _1301_LEVEL = Level.FINE;
    public static final String _1301_MSG = "created the connector timer";

    public static int _1302;
    public static final Level _1302_LEVEL = Level.FINE;
    /**
     * _1302 to _1304 each carry one duration in milliseconds. For example, 60000 gives shrink
     * timeout: 60000 ms.
     */
    public static final String _1302_MSG = "shrink timeout: {0} ms";

    public static int _1303;
    public static final Level _1303_LEVEL = Level.FINE;
    public static final String _1303_MSG = "dissociate timeout: {0} ms";

    public static int _1304;
    public static final Level _1304_LEVEL = Level.FINE;
    public static final String _1304_MSG = "invalidate timeout: {0} ms";

    public static int _1305;
    public static final Level _1305_LEVEL = Level.FINER;
    /**
     * _1305 has no slot and is FINER, so each timer run logs the same fixed text, and only when
     * FINER is allowed.
     */
    public static final String _1305_MSG = "the connector timer runs";

    public static int _1351;
    public static final Level _1351_LEVEL = Level.FINER;
    /**
     * For the XA branch, start, commit, end, prepare and rollback each have a FINER begin line
     * naming the owner in {0} and a FINER done line with no slot. Failures go to the separate
     * entries _1362 to _1365.
     */
    public static final String _1351_MSG = "created the XA resource of {0}";

    public static int _1352;
    public static final Level _1352_LEVEL = Level.FINER;
    public static final String _1352_MSG = "starting the transaction branch of {0}";

    public static int _1353;
    public static final Level _1353_LEVEL = Level.FINER;
    public static final String _1353_MSG = "the transaction branch is started";

    public static int _1354;
    public static final Level _1354_LEVEL = Level.FINER;
    public static final String _1354_MSG = "committing the transaction branch of {0}";

    public static int _1355;
    public static final Level _1355_LEVEL = Level.FINER;
    public static final String _1355_MSG = "the transaction branch is committed";

    public static int _1356;
    public static final Level _1356_LEVEL = Level.FINER;
    public static final String _1356_MSG = "ending the transaction branch of {0}";

    public static int _1357;
    public static final Level _1357_LEVEL = Level.FINER;
    public static final String _1357_MSG = "the transaction branch is ended";

    public static int _1358;
    public static final Level _1358_LEVEL = Level.FINER;
    public static final String _1358_MSG = "preparing the transaction branch of {0}";

    public static int _1359;
    public static final Level _1359_LEVEL = Level.FINER;
    public static final String _1359_MSG = "the transaction branch is prepared";

    public static int _1360;
    public static final Level _1360_LEVEL = Level.FINER;
    public static final String _1360_MSG = "rolling back the transaction branch of {0}";

    public static int _1361;
    public static final Level _1361_LEVEL = Level.FINER;
    public static final String _1361_MSG = "the transaction branch is rolled back";

    public static int _1362;
    public static final Level _1362_LEVEL = Level.FINE;
    /**
     * Unlike the WARNING failures _1363 to _1365, this end failure is FINE. Its text states that
     * the branch is taken as ended anyway.
     */
    public static final String _1362_MSG = "failed to end the transaction branch of {0}; it is taken as ended";

    public static int _1363;
    public static final Level _1363_LEVEL = Level.WARNING;
    public static final String _1363_MSG = "failed to prepare the transaction branch of {0}";

    public static int _1364;
    public static final Level _1364_LEVEL = Level.WARNING;
    public static final String _1364_MSG = "failed to roll back the transaction branch of {0}";

    public static int _1365;
    public static final Level _1365_LEVEL = Level.WARNING;
    public static final String _1365_MSG = "failed to commit the transaction branch of {0}";

    public static int _1401;
    public static final Level _1401_LEVEL = Level.FINER;
    /**
     * {0} names what the listener was created for. None of the event entries that follow, up to
     * _1421, takes a slot.
     */
    public static final String _1401_MSG = "created the connection event listener of {0}";

    public static int _1402;
    public static final Level _1402_LEVEL = Level.FINER;
    /**
     * The closed, local transaction started, committed and rolled back events each have a FINER
     * notice followed by three FINE rejections: no handle, no managed connection, or another
     * managed connection's event. The error event _1406 differs because its notice is FINE too.
     */
    public static final String _1402_MSG = "a connection is closed";

    public static int _1403;
    public static final Level _1403_LEVEL = Level.FINE;
    public static final String _1403_MSG = "the closed event carries no connection handle";

    public static int _1404;
    public static final Level _1404_LEVEL = Level.FINE;
    public static final String _1404_MSG = "the closed event carries no managed connection";

    public static int _1405;
    public static final Level _1405_LEVEL = Level.FINE;
    public static final String _1405_MSG = "the closed event is of another managed connection";

    public static int _1406;
    public static final Level _1406_LEVEL = Level.FINE;
    public static final String _1406_MSG = "a connection error occurred";

    public static int _1407;
    public static final Level _1407_LEVEL = Level.FINE;
    public static final String _1407_MSG = "the error event carries no connection handle";

    public static int _1408;
    public static final Level _1408_LEVEL = Level.FINE;
    public static final String _1408_MSG = "the error event carries no managed connection";

    public static int _1409;
    public static final Level _1409_LEVEL = Level.FINE;
    public static final String _1409_MSG = "the error event is of another managed connection";

    public static int _1410;
    public static final Level _1410_LEVEL = Level.FINER;
    public static final String _1410_MSG = "a local transaction started";

    public static int _1411;
    public static final Level _1411_LEVEL = Level.FINE;
    public static final String _1411_MSG = "the local transaction event carries no connection handle";

    public static int _1412;
    public static final Level _1412_LEVEL = Level.FINE;
    public static final String _1412_MSG = "the local transaction event carries no managed connection";

    public static int _1413;
    public static final Level _1413_LEVEL = Level.FINE;
    public static final String _1413_MSG = "the local transaction event is of another managed connection";

    public static int _1414;
    public static final Level _1414_LEVEL = Level.FINER;
    public static final String _1414_MSG = "a local transaction committed";

    public static int _1415;
    public static final Level _1415_LEVEL = Level.FINE;
    public static final String _1415_MSG = "the commit event carries no connection handle";

    public static int _1416;
    public static final Level _1416_LEVEL = Level.FINE;
    public static final String _1416_MSG = "the commit event carries no managed connection";

    public static int _1417;
    public static final Level _1417_LEVEL = Level.FINE;
    public static final String _1417_MSG = "the commit event is of another managed connection";

    public static int _1418;
    public static final Level _1418_LEVEL = Level.FINER;
    public static final String _1418_MSG = "a local transaction rolled back";

    public static int _1419;
    public static final Level _1419_LEVEL = Level.FINE;
    public static final String _1419_MSG = "the rollback event carries no connection handle";

    public static int _1420;
    public static final Level _1420_LEVEL = Level.FINE;
    public static final String _1420_MSG = "the rollback event carries no managed connection";

    public static int _1421;
    public static final Level _1421_LEVEL = Level.FINE;
    public static final String _1421_MSG = "the rollback event is of another managed connection";

    public static int _1422;
    public static final Level _1422_LEVEL = Level.WARNING;
    /**
     * {0} follows a colon and carries whatever failure detail the caller passes.
     */
    public static final String _1422_MSG = "failed to clear the transaction state: {0}";

    public static int _1451;
    public static final Level _1451_LEVEL = Level.FINER;
    public static final String _1451_MSG = "created the managed connection handler {0}";

    public static int _1453;
    public static final Level _1453_LEVEL = Level.FINER;
    /**
     * _1453 names in {0} the target whose resources are being set.
     */
    public static final String _1453_MSG = "setting the resources of {0}";

    public static int _1454;
    public static final Level _1454_LEVEL = Level.FINER;
    public static final String _1454_MSG = "rolling back the local transaction";

    public static int _1455;
    public static final Level _1455_LEVEL = Level.WARNING;
    /**
     * _1454 and _1455 pair a FINER rollback line with a WARNING failure whose detail comes after a
     * colon in {0}.
     */
    public static final String _1455_MSG = "failed to roll back the local transaction: {0}";

    public static int _1456;
    public static final Level _1456_LEVEL = Level.FINER;
    /**
     * Three transaction kinds are traced: CCI local (_1456 to _1459, including a WARNING start
     * failure and a register step), SPI local (_1460, _1461) and global (_1462, _1463). Each start
     * and completed line is FINER with no slot.
     */
    public static final String _1456_MSG = "a CCI local transaction started";

    public static int _1457;
    public static final Level _1457_LEVEL = Level.WARNING;
    public static final String _1457_MSG = "failed to start the CCI local transaction: {0}";

    public static int _1458;
    public static final Level _1458_LEVEL = Level.FINER;
    public static final String _1458_MSG = "the CCI local transaction is registered";

    public static int _1459;
    public static final Level _1459_LEVEL = Level.FINER;
    public static final String _1459_MSG = "the CCI local transaction is completed";

    public static int _1460;
    public static final Level _1460_LEVEL = Level.FINER;
    public static final String _1460_MSG = "an SPI local transaction started";

    public static int _1461;
    public static final Level _1461_LEVEL = Level.FINER;
    public static final String _1461_MSG = "the SPI local transaction is completed";

    public static int _1462;
    public static final Level _1462_LEVEL = Level.FINER;
    public static final String _1462_MSG = "a global transaction started";

    public static int _1463;
    public static final Level _1463_LEVEL = Level.FINER;
    public static final String _1463_MSG = "the global transaction is completed";

    public static int _1464;
    public static final Level _1464_LEVEL = Level.FINER;
    /**
     * Two slots in order: the handle, then its owner. The arguments h1 and m1 give the application
     * closed the handle h1 of m1.
     */
    public static final String _1464_MSG = "the application closed the handle {0} of {1}";

    public static int _1465;
    public static final Level _1465_LEVEL = Level.FINE;
    /**
     * _1465 and _1485 share this text, but _1465 is FINE and _1485 is WARNING, so only _1485 shows
     * at an INFO threshold.
     */
    public static final String _1465_MSG = "the managed connection {0} is already destroyed";

    public static int _1466;
    public static final Level _1466_LEVEL = Level.FINER;
    public static final String _1466_MSG = "releasing the managed connection";

    public static int _1467;
    public static final Level _1467_LEVEL = Level.FINER;
    public static final String _1467_MSG = "the managed connection is released";

    public static int _1468;
    public static final Level _1468_LEVEL = Level.WARNING;
    /**
     * _1466 to _1468 pair FINER release begin and done lines with a WARNING failure, all without a
     * slot.
     */
    public static final String _1468_MSG = "failed to release the managed connection";

    public static int _1469;
    public static final Level _1469_LEVEL = Level.FINE;
    public static final String _1469_MSG = "destroying the managed connection {0}";

    public static int _1470;
    public static final Level _1470_LEVEL = Level.FINE;
    public static final String _1470_MSG = "the managed connection is destroyed";

    public static int _1471;
    public static final Level _1471_LEVEL = Level.FINE;
    /**
     * Destroy (_1469, _1470), shrink (_1471, _1472) and invalidate (_1473, _1474) each pair a FINE
     * begin line naming the managed connection with a FINE done line that has no slot.
     */
    public static final String _1471_MSG = "shrinking the managed connection {0}";

    public static int _1472;
    public static final Level _1472_LEVEL = Level.FINE;
    public static final String _1472_MSG = "the managed connection is shrunk";

    public static int _1473;
    public static final Level _1473_LEVEL = Level.FINE;
    public static final String _1473_MSG = "invalidating the managed connection {0}";

    public static int _1474;
    public static final Level _1474_LEVEL = Level.FINE;
    public static final String _1474_MSG = "the managed connection is invalidated";

    public static int _1475;
    public static final Level _1475_LEVEL = Level.FINE;
    /**
     * _1475 to _1477 frame a forced clear at FINE, with a WARNING failure between them whose {0}
     * follows a colon.
     */
    public static final String _1475_MSG = "forcibly clearing the managed connection {0}";

    public static int _1476;
    public static final Level _1476_LEVEL = Level.WARNING;
    public static final String _1476_MSG = "failed to clean up the managed connection: {0}";

    public static int _1477;
    public static final Level _1477_LEVEL = Level.FINE;
    public static final String _1477_MSG = "the managed connection is forcibly cleared";

    public static int _1478;
    public static final Level _1478_LEVEL = Level.FINER;
    public static final String _1478_MSG = "clearing the managed connection {0}";

    public static int _1479;
    public static final Level _1479_LEVEL = Level.FINER;
    /**
     * _1479 and _1480 have no slot, so neither names the managed connection that was kept out of
     * the pool or destroyed.
     */
    public static final String _1479_MSG = "the managed connection is not returned to the pool";

    public static int _1480;
    public static final Level _1480_LEVEL = Level.FINER;
    public static final String _1480_MSG = "the disposable managed connection is destroyed";

    public static int _1481;
    public static final Level _1481_LEVEL = Level.FINER;
    public static final String _1481_MSG = "cleaning up the managed connection";

    public static int _1482;
    public static final Level _1482_LEVEL = Level.FINER;
    public static final String _1482_MSG = "the managed connection is cleaned up";

    public static int _1483;
    public static final Level _1483_LEVEL = Level.WARNING;
    /**
     * _1481 to _1483 frame a clean-up with FINER begin and done lines and a WARNING failure, none
     * of them with a slot. _1476 uses the same words plus a detail slot.
     */
    public static final String _1483_MSG = "failed to clean up the managed connection";

    public static int _1484;
    public static final Level _1484_LEVEL = Level.FINER;
    public static final String _1484_MSG = "checking the status of the handle {0}";

    public static int _1485;
    public static final Level _1485_LEVEL = Level.WARNING;
    /**
     * _1484 to _1486 trace a handle check. The {0} in _1484 is the handle, while {0} here is the
     * managed connection, and _1486 closes the check with no slot.
     */
    public static final String _1485_MSG = "the managed connection {0} is already destroyed";

    public static int _1486;
    public static final Level _1486_LEVEL = Level.FINER;
    public static final String _1486_MSG = "the handle is in a valid state";

    public static int _1487;
    public static final Level _1487_LEVEL = Level.FINER;
    public static final String _1487_MSG = "checking the transaction state of {0}";

    public static int _1488;
    public static final Level _1488_LEVEL = Level.FINER;
    /**
     * _1487 names in {0} what is being checked. _1488 is the FINER case where the thread has no
     * transaction.
     */
    public static final String _1488_MSG = "no transaction is associated with the thread";

    public static int _1489;
    public static final Level _1489_LEVEL = Level.FINER;
    public static final String _1489_MSG = "trying to share the local transaction";

    public static int _1490;
    public static final Level _1490_LEVEL = Level.FINER;
    public static final String _1490_MSG = "this managed connection already holds the local transaction";

    public static int _1491;
    public static final Level _1491_LEVEL = Level.FINER;
    public static final String _1491_MSG = "the local transaction is shared";

    public static int _1492;
    public static final Level _1492_LEVEL = Level.FINER;
    /**
     * Sharing a local transaction has several outcomes: _1490, the connection already holds it;
     * _1491, shared; _1492, cannot be shared; and _1493, the only FINE one, where the local
     * resource belongs to another kind of connection.
     */
    public static final String _1492_MSG = "the local transaction cannot be shared with this connection";

    public static int _1493;
    public static final Level _1493_LEVEL = Level.FINE;
    public static final String _1493_MSG = "the local resource of the transaction belongs to another kind of connection";

    public static int _1494;
    public static final Level _1494_LEVEL = Level.FINER;
    public static final String _1494_MSG = "sharing the local transaction";

    public static int _1495;
    public static final Level _1495_LEVEL = Level.FINER;
    public static final String _1495_MSG = "the connection joined the shared local transaction";

    public static int _1496;
    public static final Level _1496_LEVEL = Level.WARNING;
    /**
     * _1494 to _1496 and _1497 to _1499 each pair FINER progress lines with one WARNING failure,
     * all with no slot.
     */
    public static final String _1496_MSG = "failed to share the local transaction";

    public static int _1497;
    public static final Level _1497_LEVEL = Level.FINER;
    public static final String _1497_MSG = "enlisting the local transaction";

    public static int _1498;
    public static final Level _1498_LEVEL = Level.WARNING;
    public static final String _1498_MSG = "failed to enlist the local transaction";

    public static int _1499;
    public static final Level _1499_LEVEL = Level.FINER;
    /**
     * Level.FINER and the other Level values used here are not compile-time constants. An entry
     * added after the static block would therefore still have a null Level at the moment init
     * receives the class.
     */
    public static final String _1499_MSG = "the local transaction is enlisted";

    static {
        // Last, so that every _LEVEL above is set when init reads them.
        ErrorMsgManager.init(JeusMessage_JCA0.class);
    }
}
