/*
 * Catalogs the web container's log messages about session backup files, session replication
 * connections, the session server and its connection pool, and the central session container. Each
 * _MSG field is a String constant, so javac copies its text into any class that reads it, and a
 * pattern edit only reaches callers that are recompiled. The int code and _LEVEL fields are not
 * constants, so they are read at run time. The first read of either one initializes this class:
 * field initializers run in text order, then the static block calls ErrorMsgManager.init. Reading
 * only a _MSG field or moduleName does not initialize the class.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog for the "WEB" module (the web container). Each entry is a triple that shares one
 * number: an int code field assigned by ErrorMsgManager.init, a Level, and a pattern string with {n}
 * placeholders for the values the call passes.
 */
public final class JeusMessage_WebContainer7 extends JeusMessage {
    /**
     * Compile-time String constant, also "WEB" in JeusMessage_WebContainer8, so both catalogs
     * report under the same module name, and readers get the literal copied in rather than a
     * reference to this class.
     */
    public static final String moduleName = "WEB";

    /**
     * Not final, so unlike the pattern strings this value is never copied into callers; each read
     * goes through this class and sees whatever the static block has left in it.
     */
    public static int _7000;
    public static final Level _7000_LEVEL = Level.WARNING;
    /**
     * Two arguments: {0} fills the file position and {1} follows the colon, so with {0} = "s.bak"
     * and {1} = "denied" the text reads "fail to open the session backup file s.bak : denied".
     */
    public static final String _7000_MSG = "fail to open the session backup file {0} : {1}";

    public static int _7001;
    public static final Level _7001_LEVEL = Level.WARNING;
    public static final String _7001_MSG = "fail to load the session from the backup file : {0}";

    public static int _7003;
    public static final Level _7003_LEVEL = Level.FINE;
    /**
     * FINE, below INFO, so a logger at the common INFO threshold drops it; the three counts are
     * total, removed and passivated, in that order.
     */
    public static final String _7003_MSG = "local sessions checked : total = {0}, removed = {1}, passivated = {2}";

    public static int _7004;
    public static final Level _7004_LEVEL = Level.FINE;
    /**
     * Same three counts and level as _7003; only the words "backup" versus "local" tell the two
     * checks apart in the log.
     */
    public static final String _7004_MSG = "backup sessions checked : total = {0}, removed = {1}, passivated = {2}";

    public static int _7005;
    public static final Level _7005_LEVEL = Level.INFO;
    public static final String _7005_MSG = "backup sessions of the dead server are taken over";

    public static int _7006;
    public static final Level _7006_LEVEL = Level.WARNING;
    public static final String _7006_MSG = "fail to store the sessions to the backup file : {0}";

    public static int _7020;
    public static final Level _7020_LEVEL = Level.WARNING;
    /**
     * Shares its four arguments with _7021 and _7022: {0} first, then opcode {1}, seqno {2}, and
     * cause {3} after the final colon.
     */
    public static final String _7020_MSG = "{0} : no reply to the packet (opcode {1}, seqno {2}) : {3}";

    public static int _7021;
    public static final Level _7021_LEVEL = Level.WARNING;
    public static final String _7021_MSG = "{0} : bad response to the packet (opcode {1}, seqno {2}) : {3}";

    public static int _7022;
    public static final Level _7022_LEVEL = Level.WARNING;
    /**
     * Placeholders appear out of index order: {2} is the reply opcode and {1} the request, so
     * arguments ("c1", "GET", "PUT", "x") read "c1 : unexpected reply opcode PUT to the request
     * GET : x".
     */
    public static final String _7022_MSG = "{0} : unexpected reply opcode {2} to the request {1} : {3}";

    public static int _7080;
    public static final Level _7080_LEVEL = Level.INFO;
    public static final String _7080_MSG = "session server acceptor {0} started";

    public static int _7087;
    public static final Level _7087_LEVEL = Level.FINEST;
    /**
     * FINEST, the lowest named Level, fitting a line written once per backed-up session; five
     * arguments, with {0} the session and {4} the size.
     */
    public static final String _7087_MSG = "session {0} backed up : valid = {1}, start = {2}, end = {3}, size = {4}";

    public static int _7102;
    public static final Level _7102_LEVEL = Level.INFO;
    /**
     * INFO on success, paired with WARNING _7103, which takes the same three arguments; only the
     * level and the word "fail" differ.
     */
    public static final String _7102_MSG = "{0} : sessions sent to the backup server {1}, count = {2}";

    public static int _7103;
    public static final Level _7103_LEVEL = Level.WARNING;
    public static final String _7103_MSG = "{0} : fail to send the sessions to the backup server {1}, count = {2}";

    public static int _7107;
    public static final Level _7107_LEVEL = Level.WARNING;
    public static final String _7107_MSG = "fail to handle the session message : {0}";

    public static int _7111;
    public static final Level _7111_LEVEL = Level.WARNING;
    public static final String _7111_MSG = "fail to connect to the session container {0} : {1}";

    public static int _7112;
    public static final Level _7112_LEVEL = Level.WARNING;
    public static final String _7112_MSG = "fail to send to the session container {0} : {1}";

    public static int _7116;
    public static final Level _7116_LEVEL = Level.WARNING;
    public static final String _7116_MSG = "fail to receive from the session container {0} : {1}";

    public static int _7117;
    public static final Level _7117_LEVEL = Level.FINE;
    public static final String _7117_MSG = "connection {0} refused, the acceptor is destroyed";

    public static int _7118;
    public static final Level _7118_LEVEL = Level.FINE;
    public static final String _7118_MSG = "connection {0} closed {1}";

    public static int _7119;
    public static final Level _7119_LEVEL = Level.FINE;
    public static final String _7119_MSG = "connection {0} accepted";

    public static int _7120;
    public static final Level _7120_LEVEL = Level.FINE;
    public static final String _7120_MSG = "connection {0} allowed";

    public static int _7121;
    public static final Level _7121_LEVEL = Level.FINE;
    public static final String _7121_MSG = "cross connection {0} ignored";

    public static int _7122;
    public static final Level _7122_LEVEL = Level.INFO;
    public static final String _7122_MSG = "{0} : backup sessions received from {1}, count = {2}";

    public static int _7123;
    public static final Level _7123_LEVEL = Level.WARNING;
    /**
     * {0} is the limit and {1} the actual size, so a 2000-byte body against a 1024 limit over 3
     * sessions reads "maximum size 1024 (size 2000, sessions 3)".
     */
    public static final String _7123_MSG = "backup body exceeds the maximum size {0} (size {1}, sessions {2})";

    public static int _7124;
    public static final Level _7124_LEVEL = Level.WARNING;
    public static final String _7124_MSG = "connection {0} dropped : {1}";

    public static int _7650;
    public static final Level _7650_LEVEL = Level.SEVERE;
    /**
     * Same text as _7781, and both are SEVERE; only the code tells the two sources apart.
     */
    public static final String _7650_MSG = "attribute name must not be null";

    public static int _7651;
    public static final Level _7651_LEVEL = Level.SEVERE;
    public static final String _7651_MSG = "this session is not a remote session";

    public static int _7652;
    public static final Level _7652_LEVEL = Level.WARNING;
    public static final String _7652_MSG = "fail to serialize the session attributes : {0}";

    public static int _7653;
    public static final Level _7653_LEVEL = Level.WARNING;
    public static final String _7653_MSG = "fail to deserialize the session attributes : {0}";

    public static int _7731;
    public static final Level _7731_LEVEL = Level.FINE;
    public static final String _7731_MSG = "checking the sessions of the session server";

    public static int _7732;
    public static final Level _7732_LEVEL = Level.FINE;
    public static final String _7732_MSG = "sessions checked : total = {0}, removed = {1}";

    public static int _7733;
    public static final Level _7733_LEVEL = Level.SEVERE;
    /**
     * _7733 through _7741 are all SEVERE with no arguments; the first five name the operation,
     * while _7738 to _7741 share one generic text.
     */
    public static final String _7733_MSG = "global invalid check is not supported by the central session container";

    public static int _7734;
    public static final Level _7734_LEVEL = Level.SEVERE;
    public static final String _7734_MSG = "global invalidation is not supported by the central session container";

    public static int _7735;
    public static final Level _7735_LEVEL = Level.SEVERE;
    public static final String _7735_MSG = "getSessions is not supported by the central session container";

    public static int _7736;
    public static final Level _7736_LEVEL = Level.SEVERE;
    public static final String _7736_MSG = "getBackupSessions is not supported by the central session container";

    public static int _7737;
    public static final Level _7737_LEVEL = Level.SEVERE;
    public static final String _7737_MSG = "getLastAccessTime is not supported by the central session container";

    public static int _7738;
    public static final Level _7738_LEVEL = Level.SEVERE;
    public static final String _7738_MSG = "this operation is not supported by the central session container";

    public static int _7739;
    public static final Level _7739_LEVEL = Level.SEVERE;
    public static final String _7739_MSG = "this operation is not supported by the central session container";

    public static int _7740;
    public static final Level _7740_LEVEL = Level.SEVERE;
    public static final String _7740_MSG = "this operation is not supported by the central session container";

    public static int _7741;
    public static final Level _7741_LEVEL = Level.SEVERE;
    public static final String _7741_MSG = "this operation is not supported by the central session container";

    public static int _7755;
    public static final Level _7755_LEVEL = Level.WARNING;
    public static final String _7755_MSG = "fail to connect to the session server {0} : {1}";

    public static int _7758;
    public static final Level _7758_LEVEL = Level.WARNING;
    public static final String _7758_MSG = "fail to add the session to the session server {0} : {1}";

    public static int _7760;
    public static final Level _7760_LEVEL = Level.WARNING;
    public static final String _7760_MSG = "fail to get the session from the session server {0} : {1}";

    public static int _7762;
    public static final Level _7762_LEVEL = Level.WARNING;
    public static final String _7762_MSG = "fail to remove the session from the session server {0} : {1}";

    public static int _7763;
    public static final Level _7763_LEVEL = Level.FINE;
    public static final String _7763_MSG = "current session server = {0}, alive = {1}";

    public static int _7765;
    public static final Level _7765_LEVEL = Level.INFO;
    public static final String _7765_MSG = "session server changed to {0}";

    public static int _7766;
    public static final Level _7766_LEVEL = Level.INFO;
    public static final String _7766_MSG = "session server {0} is ready";

    public static int _7767;
    public static final Level _7767_LEVEL = Level.INFO;
    public static final String _7767_MSG = "the primary session server is not available";

    public static int _7768;
    public static final Level _7768_LEVEL = Level.INFO;
    public static final String _7768_MSG = "the primary session server is back";

    public static int _7769;
    public static final Level _7769_LEVEL = Level.INFO;
    public static final String _7769_MSG = "fail to communicate with the session server";

    public static int _7770;
    public static final Level _7770_LEVEL = Level.INFO;
    public static final String _7770_MSG = "the session server is not ready";

    public static int _7771;
    public static final Level _7771_LEVEL = Level.INFO;
    public static final String _7771_MSG = "the session server is not alive";

    public static int _7772;
    public static final Level _7772_LEVEL = Level.WARNING;
    /**
     * {2} is the new pool size when it grows, while in _7773 {2} is the limit that could not be
     * passed, although both put the value in the same slot.
     */
    public static final String _7772_MSG = "connection pool {0} of the session server {1} grows to {2}";

    public static int _7773;
    public static final Level _7773_LEVEL = Level.WARNING;
    public static final String _7773_MSG = "fail to grow the connection pool {0} of the session server {1} beyond {2}";

    public static int _7777;
    public static final Level _7777_LEVEL = Level.WARNING;
    /**
     * Unlike INFO _7765, which takes only the new server, this WARNING form also takes the old
     * server {1} and a cause {2}.
     */
    public static final String _7777_MSG = "session server changed to {0} from {1} : {2}";

    public static int _7779;
    public static final Level _7779_LEVEL = Level.WARNING;
    public static final String _7779_MSG = "fail to check the recovery of the session server {0} : {1}";

    public static int _7780;
    public static final Level _7780_LEVEL = Level.INFO;
    public static final String _7780_MSG = "connection pool to the session server {0} destroyed";

    public static int _7781;
    public static final Level _7781_LEVEL = Level.SEVERE;
    public static final String _7781_MSG = "attribute name must not be null";

    public static int _7787;
    public static final Level _7787_LEVEL = Level.SEVERE;
    public static final String _7787_MSG = "session is already invalidated";

    /**
     * Same text as _7787 and also SEVERE; _7909 and _7910 below are another such pair at FINE.
     */
    public static int _7800;
    public static final Level _7800_LEVEL = Level.SEVERE;
    public static final String _7800_MSG = "session is already invalidated";

    public static int _7804;
    public static final Level _7804_LEVEL = Level.WARNING;
    public static final String _7804_MSG = "fail to create the session container mbean {0} : {1}";

    public static int _7805;
    public static final Level _7805_LEVEL = Level.FINE;
    public static final String _7805_MSG = "connector to the session server {0} destroyed";

    public static int _7806;
    public static final Level _7806_LEVEL = Level.WARNING;
    public static final String _7806_MSG = "fail to connect to the alternative session server {0} : {1}";

    public static int _7807;
    public static final Level _7807_LEVEL = Level.FINE;
    public static final String _7807_MSG = "session manager is destroyed or has no connector";

    public static int _7808;
    public static final Level _7808_LEVEL = Level.SEVERE;
    public static final String _7808_MSG = "not connected to the session server {0}";

    public static int _7903;
    public static final Level _7903_LEVEL = Level.WARNING;
    public static final String _7903_MSG = "backup data size mismatch : read {0}, expected {1}";

    public static int _7909;
    public static final Level _7909_LEVEL = Level.FINE;
    public static final String _7909_MSG = "session {0} is invalidated";

    public static int _7910;
    public static final Level _7910_LEVEL = Level.FINE;
    public static final String _7910_MSG = "session {0} is invalidated";

    public static int _8000;
    public static final Level _8000_LEVEL = Level.FINEST;
    /**
     * Numbered from 8000 yet declared here, while JeusMessage_WebContainer8 starts at 8200, so a
     * code's leading digit does not fix which catalog class holds it.
     */
    public static final String _8000_MSG = "session {0} ({1}) serialized : buffer = {2}, buffer length = {3}, count = {4}";

    public static int _8001;
    public static final Level _8001_LEVEL = Level.FINEST;
    public static final String _8001_MSG = "session {0} sent : buffer = {1}, buffer length = {2}, count = {3}";

    static {
        // last, so that every _LEVEL field is set when init reads them
        ErrorMsgManager.init(JeusMessage_WebContainer7.class);
    }
}
