/*
 * Holds the web-container log entries numbered 10003 to 11002, each made of an int code, a
 * java.util.logging Level and a message pattern whose {n} placeholders take values by number.
 * Nothing here formats or writes a log line; the class only holds data. The code fields get their
 * values only when the class is first initialized, from the static block at the end, which runs
 * after every field initializer above it. The entries cover connection stream handlers, the
 * per-request worker steps, listeners and acceptors, spooled message files, asynchronous requests
 * and plain request and response traces.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog for the "WEB" module (the web container). Each entry is a triple that shares one
 * number: an int code field assigned by ErrorMsgManager.init, a Level, and a pattern string with {n}
 * placeholders for the values the call passes.
 */
public final class JeusMessage_WebContainer10 extends JeusMessage {
    /**
     * Module tag, identical in both web-container catalogs. A static final String with a literal
     * initializer is a compile-time constant, so code that names it directly gets the text copied
     * in when it is compiled and must be rebuilt to see a change.
     */
    public static final String moduleName = "WEB";

    /**
     * The code fields are not final because the static block assigns them after the field
     * initializers run; until then they hold Java's default 0. Reading one from another class
     * first triggers initialization of this class, so outside an initialization cycle the reader
     * already sees the assigned value.
     */
    public static int _10003;
    public static final Level _10003_LEVEL = Level.SEVERE;
    /**
     * Every _MSG field is a compile-time constant, so its text is inlined into callers that name
     * it; editing a pattern here reaches only callers compiled afterwards. The highest placeholder
     * index sets how many values an entry expects: {0} alone means one.
     */
    public static final String _10003_MSG = "bad tcp message : {0}";

    public static int _10101;
    public static final Level _10101_LEVEL = Level.SEVERE;
    /**
     * This pattern has no fixed text at all, so the logged line is just the first value, a space
     * and the second value; for example "GET" and "/index.jsp" give "GET /index.jsp".
     */
    public static final String _10101_MSG = "{0} {1}";

    public static int _10102;
    /**
     * FINE sits below INFO, which is the threshold of the JDK's default logging configuration, so
     * this entry and the other FINE and FINEST entries stay silent unless the logger in use is
     * lowered.
     */
    public static final Level _10102_LEVEL = Level.FINE;
    public static final String _10102_MSG = "stream handler closed : {0}";

    public static int _10103;
    public static final Level _10103_LEVEL = Level.SEVERE;
    public static final String _10103_MSG = "processor task cannot be initialized : context group = {0}, thread pool manager = {1}";

    public static int _10104;
    public static final Level _10104_LEVEL = Level.SEVERE;
    /**
     * Three values in this order: request, response, output stream. _10103 covers the other
     * initialization failure, with context group and thread pool manager as its two values.
     */
    public static final String _10104_MSG = "processor task cannot be initialized : request = {0}, response = {1}, output stream = {2}";

    public static int _10105;
    public static final Level _10105_LEVEL = Level.SEVERE;
    public static final String _10105_MSG = "worker {0} : no stream handler ({1}) or output stream ({2})";

    public static int _10106;
    public static final Level _10106_LEVEL = Level.FINE;
    public static final String _10106_MSG = "worker {0} : request from {1}";

    public static int _10107;
    public static final Level _10107_LEVEL = Level.SEVERE;
    public static final String _10107_MSG = "worker {0} : fail to execute the servlet";

    public static int _10108;
    public static final Level _10108_LEVEL = Level.WARNING;
    /**
     * From here to _10111 each worker step keeps the same shape: worker {0}, a second value in
     * parentheses, the step that failed, and the cause as {2}.
     */
    public static final String _10108_MSG = "worker {0} ({1}) : fail to post-process the session : {2}";

    public static int _10109;
    /**
     * Only the i/o error while finishing the response is logged at FINE; the general failure to
     * finish, _10110, is a WARNING, so an ordinary i/o error here is hidden at the default level.
     */
    public static final Level _10109_LEVEL = Level.FINE;
    public static final String _10109_MSG = "worker {0} ({1}) : i/o error while finishing the response : {2}";

    public static int _10110;
    public static final Level _10110_LEVEL = Level.WARNING;
    public static final String _10110_MSG = "worker {0} ({1}) : fail to finish the response : {2}";

    public static int _10111;
    public static final Level _10111_LEVEL = Level.WARNING;
    public static final String _10111_MSG = "worker {0} ({1}) : fail to write the access log : {2}";

    public static int _10112;
    public static final Level _10112_LEVEL = Level.WARNING;
    public static final String _10112_MSG = "worker {0} : fail to clear the request : {1}";

    public static int _10113;
    public static final Level _10113_LEVEL = Level.WARNING;
    public static final String _10113_MSG = "worker {0} : fail to clear the response : {1}";

    public static int _10114;
    public static final Level _10114_LEVEL = Level.WARNING;
    public static final String _10114_MSG = "worker {0} : fail to clean up the data source connections : {1}";

    public static int _10115;
    public static final Level _10115_LEVEL = Level.SEVERE;
    public static final String _10115_MSG = "fail to send the error response : {0}";

    public static int _10116;
    public static final Level _10116_LEVEL = Level.SEVERE;
    public static final String _10116_MSG = "worker {0} : fail to reload the context";

    public static int _10117;
    public static final Level _10117_LEVEL = Level.SEVERE;
    public static final String _10117_MSG = "worker {0} : fail to prepare the data source connections";

    public static int _10118;
    public static final Level _10118_LEVEL = Level.WARNING;
    /**
     * The failing step is passed in as {1}, so the pattern can report any stage of request
     * handling without an entry per step.
     */
    public static final String _10118_MSG = "worker {0} : request failed at step {1} : {2}";

    public static int _10119;
    public static final Level _10119_LEVEL = Level.WARNING;
    public static final String _10119_MSG = "worker {0} : fail to clean up the asynchronous request : {1}";

    public static int _10122;
    public static final Level _10122_LEVEL = Level.SEVERE;
    public static final String _10122_MSG = "worker {0} : bad http message : {1}";

    public static int _10123;
    public static final Level _10123_LEVEL = Level.WARNING;
    /**
     * _10123 and _10124 begin with the same "stream handler {0} :" prefix but expect three and two
     * values respectively; which one to use depends on how many values the caller has.
     */
    public static final String _10123_MSG = "stream handler {0} : {1} : {2}";

    public static int _10124;
    public static final Level _10124_LEVEL = Level.WARNING;
    public static final String _10124_MSG = "stream handler {0} : {1}";

    public static int _10200;
    public static final Level _10200_LEVEL = Level.FINE;
    public static final String _10200_MSG = "listener {0} has no dispatcher config class";

    public static int _10201;
    public static final Level _10201_LEVEL = Level.SEVERE;
    public static final String _10201_MSG = "listener {0} : fail to create the dispatcher config {1} : {2}";

    public static int _10202;
    public static final Level _10202_LEVEL = Level.SEVERE;
    public static final String _10202_MSG = "listener {0} : fail to start : {1}";

    public static int _10203;
    public static final Level _10203_LEVEL = Level.WARNING;
    /**
     * _10203 to _10205 share the shape "{0} : bad ... {1} : {2}" for the header length, body
     * length and read state of an incoming message, each at WARNING.
     */
    public static final String _10203_MSG = "{0} : bad message header length {1} : {2}";

    public static int _10204;
    public static final Level _10204_LEVEL = Level.WARNING;
    public static final String _10204_MSG = "{0} : bad message body length {1} : {2}";

    public static int _10205;
    public static final Level _10205_LEVEL = Level.WARNING;
    public static final String _10205_MSG = "{0} : bad read state {1} : {2}";

    public static int _10206;
    public static final Level _10206_LEVEL = Level.WARNING;
    public static final String _10206_MSG = "fail to write to {0} : {1}";

    public static int _10207;
    public static final Level _10207_LEVEL = Level.SEVERE;
    public static final String _10207_MSG = "listener {0} : bad port {1}";

    public static int _10208;
    /**
     * Listener startup and shutdown messages such as this one, _10216, _10222, _10224 and _10225
     * are INFO and therefore show at the default level.
     */
    public static final Level _10208_LEVEL = Level.INFO;
    public static final String _10208_MSG = "listener {0} accepts on port {1}";

    public static int _10209;
    public static final Level _10209_LEVEL = Level.FINE;
    public static final String _10209_MSG = "acceptor is destroyed, socket {0} is closed";

    public static int _10210;
    /**
     * The FINEST entries _10210 to _10212 and _10214 trace each accepted socket through handler
     * creation and selector registration; they are the most detailed level in the catalog.
     */
    public static final Level _10210_LEVEL = Level.FINEST;
    public static final String _10210_MSG = "socket accepted : {0}";

    public static int _10211;
    public static final Level _10211_LEVEL = Level.FINEST;
    public static final String _10211_MSG = "creating the stream handler of {0}";

    public static int _10212;
    public static final Level _10212_LEVEL = Level.FINEST;
    public static final String _10212_MSG = "stream handler of {0} created";

    public static int _10213;
    public static final Level _10213_LEVEL = Level.SEVERE;
    public static final String _10213_MSG = "socket {0} : {1}";

    public static int _10214;
    public static final Level _10214_LEVEL = Level.FINEST;
    public static final String _10214_MSG = "stream handler {0} registered to selector {1}";

    public static int _10215;
    public static final Level _10215_LEVEL = Level.WARNING;
    public static final String _10215_MSG = "fail to handle the accepted socket {0} : {1}";

    public static int _10216;
    public static final Level _10216_LEVEL = Level.INFO;
    public static final String _10216_MSG = "acceptor on port {0} destroyed";

    public static int _10217;
    public static final Level _10217_LEVEL = Level.FINE;
    public static final String _10217_MSG = "acceptor created : connector = {0}, selector = {1}, ssl = {2}";

    public static int _10220;
    public static final Level _10220_LEVEL = Level.SEVERE;
    /**
     * No placeholders, so the entry is logged as fixed text with no values.
     */
    public static final String _10220_MSG = "web connector has no connection descriptor";

    public static int _10221;
    public static final Level _10221_LEVEL = Level.SEVERE;
    public static final String _10221_MSG = "listener {0} : fail to initialize : {1}";

    public static int _10222;
    public static final Level _10222_LEVEL = Level.INFO;
    public static final String _10222_MSG = "listener {0} initialized";

    public static int _10223;
    public static final Level _10223_LEVEL = Level.SEVERE;
    /**
     * Same text and level as _10202, so in the output only the code number tells these two apart.
     */
    public static final String _10223_MSG = "listener {0} : fail to start : {1}";

    public static int _10224;
    public static final Level _10224_LEVEL = Level.INFO;
    public static final String _10224_MSG = "listener {0} exported on port {1}";

    public static int _10225;
    public static final Level _10225_LEVEL = Level.INFO;
    public static final String _10225_MSG = "listener {0} on port {1} unexported";

    public static int _10226;
    public static final Level _10226_LEVEL = Level.INFO;
    public static final String _10226_MSG = "listener {0} : pipeline {1} created";

    public static int _10227;
    public static final Level _10227_LEVEL = Level.WARNING;
    public static final String _10227_MSG = "listener {0} : fail to create the pipeline {1}, the default pipeline is used";

    public static int _10228;
    public static final Level _10228_LEVEL = Level.INFO;
    public static final String _10228_MSG = "listener {0} (port {1}) uses pipeline {2}";

    public static int _10229;
    public static final Level _10229_LEVEL = Level.INFO;
    public static final String _10229_MSG = "thread {0} is interrupted";

    public static int _10231;
    public static final Level _10231_LEVEL = Level.WARNING;
    public static final String _10231_MSG = "handshake with {0} failed, the socket is closed";

    public static int _10232;
    public static final Level _10232_LEVEL = Level.FINE;
    public static final String _10232_MSG = "fail to close socket {0} : {1}";

    public static int _10234;
    public static final Level _10234_LEVEL = Level.FINEST;
    public static final String _10234_MSG = "connection listener {0} notified";

    public static int _10235;
    public static final Level _10235_LEVEL = Level.FINEST;
    public static final String _10235_MSG = "connection context {0} created by {1}";

    public static int _10300;
    public static final Level _10300_LEVEL = Level.WARNING;
    /**
     * The recorded and calculated lengths are {0} and {1}; {2} follows the calculated value after
     * a single space with no label.
     */
    public static final String _10300_MSG = "message length mismatch : recorded = {0}, calculated = {1} {2}";

    public static int _10301;
    public static final Level _10301_LEVEL = Level.FINE;
    public static final String _10301_MSG = "message file {0} created for {1} bytes";

    public static int _10303;
    public static final Level _10303_LEVEL = Level.WARNING;
    public static final String _10303_MSG = "{0} : fail to close the message stream : {1}";

    public static int _10305;
    public static final Level _10305_LEVEL = Level.WARNING;
    /**
     * _10305 and _10306 carry identical text and level, as do _10308 and _10309; each pair differs
     * only by code.
     */
    public static final String _10305_MSG = "{0} : fail to close the message file {1} : {2}";

    public static int _10306;
    public static final Level _10306_LEVEL = Level.WARNING;
    public static final String _10306_MSG = "{0} : fail to close the message file {1} : {2}";

    public static int _10307;
    public static final Level _10307_LEVEL = Level.WARNING;
    public static final String _10307_MSG = "{0} : fail to read the message file {1} : {2}";

    public static int _10308;
    public static final Level _10308_LEVEL = Level.WARNING;
    public static final String _10308_MSG = "{0} : fail to write the message file {1} : {2}";

    public static int _10309;
    public static final Level _10309_LEVEL = Level.WARNING;
    public static final String _10309_MSG = "{0} : fail to write the message file {1} : {2}";

    public static int _10400;
    public static final Level _10400_LEVEL = Level.WARNING;
    public static final String _10400_MSG = "asynchronous servlet failure";

    public static int _10401;
    public static final Level _10401_LEVEL = Level.FINE;
    public static final String _10401_MSG = "tmax request : {0}";

    public static int _10402;
    public static final Level _10402_LEVEL = Level.FINE;
    public static final String _10402_MSG = "asynchronous response : {0}";

    public static int _10601;
    public static final Level _10601_LEVEL = Level.SEVERE;
    /**
     * Fixed SEVERE text with no values; the caller adds no detail about the rejected location.
     */
    public static final String _10601_MSG = "the redirect location must not contain CR or LF";

    public static int _11000;
    public static final Level _11000_LEVEL = Level.SEVERE;
    public static final String _11000_MSG = "request processing failure";

    public static int _11001;
    public static final Level _11001_LEVEL = Level.FINE;
    /**
     * _11001 and _11002 trace one request and one response at FINE, one value each.
     */
    public static final String _11001_MSG = "request : {0}";

    public static int _11002;
    public static final Level _11002_LEVEL = Level.FINE;
    public static final String _11002_MSG = "response : {0}";

    static {
        // last, so that every _LEVEL field is set when init reads them
        ErrorMsgManager.init(JeusMessage_WebContainer10.class);
    }
}
