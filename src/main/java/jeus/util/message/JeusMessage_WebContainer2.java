/*
 * Holds the web-container log entries numbered 3000 to 4015, in the same three-field form as the
 * 10000-range catalog: an int code filled in when the class is initialized, a java.util.logging
 * Level and a pattern with numbered placeholders. The entries cover worker thread pools, apache,
 * webtob and ajp13 connections, context startup and deployment descriptors, servlet request and
 * response API errors, request parameter limits, log and management setup, tmax workers, filters
 * and the keep-alive worker loop. Several patterns repeat texts from the 10000 range: _4007 to
 * _4011, _4014 and _4015 match _10114, _10108 to _10111, _10112 and _10113, and _3829 matches
 * _10115.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog for the "WEB" module (the web container). Each entry is a triple that shares one
 * number: an int code field assigned by ErrorMsgManager.init, a Level, and a pattern string with {n}
 * placeholders for the values the call passes.
 */
public final class JeusMessage_WebContainer2 extends JeusMessage {
    /**
     * Compile-time constant equal to the module tag of the 10000-range catalog; callers that name
     * it directly get the text copied in when compiled.
     */
    public static final String moduleName = "WEB";

    /**
     * The first value is wrapped in square brackets and the rest of the line is two bare values;
     * for example "app", "started" and "ok" give "[app] started ok". It is logged at INFO.
     */
    public static int _3000;
    public static final Level _3000_LEVEL = Level.INFO;
    public static final String _3000_MSG = "[{0}] {1} {2}";

    /**
     * Pool creation failure is SEVERE with the cause as its only value; on success _3250 and _3251
     * report the new pool at INFO instead.
     */
    public static int _3058;
    public static final Level _3058_LEVEL = Level.SEVERE;
    public static final String _3058_MSG = "fail to create the worker thread pool : {0}";

    public static int _3233;
    public static final Level _3233_LEVEL = Level.SEVERE;
    public static final String _3233_MSG = "fail to create an instance of servlet {0}";

    public static int _3250;
    public static final Level _3250_LEVEL = Level.INFO;
    public static final String _3250_MSG = "({0}) worker thread pool created";

    public static int _3251;
    public static final Level _3251_LEVEL = Level.INFO;
    /**
     * Four values in this order: minimum threads, maximum threads, step, maximum idle time. The
     * text carries no units, so any unit comes from how the caller formats the values.
     */
    public static final String _3251_MSG = "min-thread = {0}, max-thread = {1}, step = {2}, max-idle-time = {3}";

    public static int _3252;
    public static final Level _3252_LEVEL = Level.FINE;
    /**
     * Pool entries from here on put their first value in parentheses ahead of the message and then
     * give counts after "pool info"; this one expects five values, indices 0 to 4.
     */
    public static final String _3252_MSG = "({0}) new thread created ({1}). pool info : total = {2}, idle = {3}, blocked = {4}";

    public static int _3253;
    public static final Level _3253_LEVEL = Level.WARNING;
    /**
     * Six values: {2} is the uri the blocked thread was serving, followed by active, idle and
     * blocked counts as {3} to {5}; it is logged at WARNING.
     */
    public static final String _3253_MSG = "({0}) blocked thread ({1}) - uri : {2}. pool info : active = {3}, idle = {4}, blocked = {5}";

    public static int _3254;
    public static final Level _3254_LEVEL = Level.INFO;
    public static final String _3254_MSG = "({0}) deleting all threads. deleted count = {1}. blocked thread = {2}";

    public static int _3255;
    public static final Level _3255_LEVEL = Level.INFO;
    public static final String _3255_MSG = "({0}) creating new threads. pool info : active = {1}, idle = {2}, blocked = {3}";

    public static int _3256;
    public static final Level _3256_LEVEL = Level.INFO;
    public static final String _3256_MSG = "({0}) deleting long active thread ({1}), active time = {2}, uri = {3}. pool info : active = {4}, idle = {5}, blocked = {6}";

    /**
     * Deleting a long active thread is INFO and takes seven values, while deleting an idle thread
     * in _3257 is FINE with six, so idle trimming is hidden at the default level and long-active
     * removal is not.
     */
    public static int _3257;
    public static final Level _3257_LEVEL = Level.FINE;
    public static final String _3257_MSG = "({0}) deleting idle thread ({1}), idle time = {2}. pool info : active = {3}, idle = {4}, blocked = {5}";

    public static int _3258;
    public static final Level _3258_LEVEL = Level.INFO;
    /**
     * Seven values; {6} follows the blocked count after a single space with no label, so any extra
     * detail appears there as written by the caller.
     */
    public static final String _3258_MSG = "({0}) {1} long active threads deleted, {2} created. pool info : active = {3}, idle = {4}, blocked = {5} {6}";

    /**
     * _3261, _3263 and _3264 trace an incoming request for each connection type at FINE, one value
     * each.
     */
    public static int _3261;
    public static final Level _3261_LEVEL = Level.FINE;
    public static final String _3261_MSG = "apache request : {0}";

    public static int _3263;
    public static final Level _3263_LEVEL = Level.FINE;
    public static final String _3263_MSG = "http request : {0}";

    public static int _3264;
    public static final Level _3264_LEVEL = Level.FINE;
    public static final String _3264_MSG = "webtob request : {0}";

    public static int _3265;
    public static final Level _3265_LEVEL = Level.FINE;
    public static final String _3265_MSG = "webtob response written";

    public static int _3270;
    public static final Level _3270_LEVEL = Level.FINE;
    public static final String _3270_MSG = "ajp13 response : {0}";

    public static int _3271;
    public static final Level _3271_LEVEL = Level.FINE;
    public static final String _3271_MSG = "response header : {0}";

    /**
     * _3271 and _3273 are identical in text and level; _3272 adds a byte count as {0} and moves
     * the header to {1}.
     */
    public static int _3272;
    public static final Level _3272_LEVEL = Level.FINE;
    public static final String _3272_MSG = "response header ({0} bytes) : {1}";

    public static int _3273;
    public static final Level _3273_LEVEL = Level.FINE;
    public static final String _3273_MSG = "response header : {0}";

    public static int _3274;
    public static final Level _3274_LEVEL = Level.FINE;
    public static final String _3274_MSG = "{0} committed : {1}";

    public static int _3300;
    /**
     * FINEST, the most detailed level used, for each apache notification.
     */
    public static final Level _3300_LEVEL = Level.FINEST;
    public static final String _3300_MSG = "apache notifies : {0}";

    public static int _3301;
    public static final Level _3301_LEVEL = Level.SEVERE;
    public static final String _3301_MSG = "bad apache message marker : {0}";

    public static int _3305;
    public static final Level _3305_LEVEL = Level.WARNING;
    public static final String _3305_MSG = "fail to read the apache request : {0}";

    public static int _3307;
    public static final Level _3307_LEVEL = Level.SEVERE;
    /**
     * Fixed SEVERE text with no values.
     */
    public static final String _3307_MSG = "unknown apache signal";

    public static int _3308;
    public static final Level _3308_LEVEL = Level.FINE;
    public static final String _3308_MSG = "i/o error while reading the apache signal : {0}";

    public static int _3309;
    public static final Level _3309_LEVEL = Level.FINE;
    public static final String _3309_MSG = "apache signal : {0}";

    public static int _3310;
    public static final Level _3310_LEVEL = Level.INFO;
    /**
     * Two values: the maximum queue size, then the busy notify page.
     */
    public static final String _3310_MSG = "apache message queue created : max queue = {0}, busy notify page = {1}";

    /**
     * Placeholders are matched by number, not by where they appear: {3} is written before {1} and
     * {2}. Values "p", 10, 2 and "t" give "(p) new thread created (t). pool info : total = 10,
     * blocked = 2", so the thread argument must be passed fourth.
     */
    public static int _3313;
    public static final Level _3313_LEVEL = Level.FINE;
    public static final String _3313_MSG = "({0}) new thread created ({3}). pool info : total = {1}, blocked = {2}";

    public static int _3314;
    public static final Level _3314_LEVEL = Level.WARNING;
    public static final String _3314_MSG = "({0}) blocked thread. pool info : total = {1}, blocked = {2}, thread = {3} : {4}";

    public static int _3315;
    public static final Level _3315_LEVEL = Level.INFO;
    public static final String _3315_MSG = "({0}) deleting all threads. pool info : total = {1}, blocked = {2}, deleted = {3}";

    public static int _3316;
    public static final Level _3316_LEVEL = Level.INFO;
    public static final String _3316_MSG = "({0}) creating new threads. pool info : total = {1}, blocked = {2}, created = {3}";

    /**
     * _3317 and _3318 also place {3}, the thread, before the pool info counts {1} and {2}; the
     * first expects six values and the second five.
     */
    public static int _3317;
    public static final Level _3317_LEVEL = Level.INFO;
    public static final String _3317_MSG = "({0}) deleting long active thread ({3}), active time = {4}, uri = {5}. pool info : total = {1}, blocked = {2}";

    public static int _3318;
    public static final Level _3318_LEVEL = Level.FINE;
    public static final String _3318_MSG = "({0}) deleting idle thread ({3}), idle time = {4}. pool info : total = {1}, blocked = {2}";

    public static int _3319;
    public static final Level _3319_LEVEL = Level.WARNING;
    public static final String _3319_MSG = "engine {0} : thread pool {1} has blocked threads : {2}";

    public static int _3320;
    public static final Level _3320_LEVEL = Level.WARNING;
    public static final String _3320_MSG = "engine {0} : thread pool {1} is restarted : {2}";

    public static int _3321;
    public static final Level _3321_LEVEL = Level.FINE;
    /**
     * Six values, all in order of appearance: pool, total, blocked, idle, created count, thread.
     */
    public static final String _3321_MSG = "({0}) new thread created. pool info : total = {1}, blocked = {2}, idle = {3}, created = {4}, thread = {5}";

    public static int _3322;
    public static final Level _3322_LEVEL = Level.SEVERE;
    public static final String _3322_MSG = "worker {0} : unexpected error : {1}";

    public static int _3323;
    public static final Level _3323_LEVEL = Level.SEVERE;
    public static final String _3323_MSG = "worker {0} terminated : {1}";

    public static int _3324;
    public static final Level _3324_LEVEL = Level.FINE;
    public static final String _3324_MSG = "worker {0} removed from the thread pool";

    public static int _3325;
    public static final Level _3325_LEVEL = Level.SEVERE;
    /**
     * End of stream while reading is SEVERE, whereas a header line without a ':' in _3326 is only
     * FINE and the line is dropped.
     */
    public static final String _3325_MSG = "end of stream while reading the request";

    public static int _3326;
    public static final Level _3326_LEVEL = Level.FINE;
    public static final String _3326_MSG = "header line without a ':' is ignored";

    public static int _3327;
    public static final Level _3327_LEVEL = Level.FINE;
    public static final String _3327_MSG = "worker {0} : connection from {1}";

    /**
     * _3329 to _3333 list pool info first and then thread details, so their placeholders run in
     * order of appearance, unlike _3313 to _3318. _3331 has exactly the same text and level as
     * _3316.
     */
    public static int _3329;
    public static final Level _3329_LEVEL = Level.WARNING;
    public static final String _3329_MSG = "({0}) blocked thread. pool info : total = {1}, blocked = {2}, thread = {3}, uri = {4}";

    public static int _3330;
    public static final Level _3330_LEVEL = Level.INFO;
    public static final String _3330_MSG = "({0}) blocked thread recovered. pool info : total = {1}, blocked = {2}, thread = {3}";

    public static int _3331;
    public static final Level _3331_LEVEL = Level.INFO;
    public static final String _3331_MSG = "({0}) creating new threads. pool info : total = {1}, blocked = {2}, created = {3}";

    public static int _3332;
    public static final Level _3332_LEVEL = Level.INFO;
    public static final String _3332_MSG = "({0}) deleting long active thread. pool info : total = {1}, blocked = {2}, thread = {3}, active time = {4}, uri = {5}";

    public static int _3333;
    public static final Level _3333_LEVEL = Level.FINE;
    public static final String _3333_MSG = "({0}) deleting idle thread. pool info : total = {1}, blocked = {2}, thread = {3}, idle time = {4}";

    /**
     * _3352 to _3361 report webtob protocol problems; all are SEVERE except _3358 at FINE and
     * _3359 at FINEST, which trace single header fields.
     */
    public static int _3352;
    public static final Level _3352_LEVEL = Level.SEVERE;
    public static final String _3352_MSG = "fail to open the webtob connection stream";

    public static int _3353;
    public static final Level _3353_LEVEL = Level.SEVERE;
    public static final String _3353_MSG = "bad webtob body size : {0}";

    public static int _3354;
    public static final Level _3354_LEVEL = Level.SEVERE;
    /**
     * Two values: bytes actually read as {0}, then bytes expected as {1}; for example 12 and 32
     * give "read 12 of 32 bytes".
     */
    public static final String _3354_MSG = "webtob http header is short : read {0} of {1} bytes";

    public static int _3355;
    public static final Level _3355_LEVEL = Level.SEVERE;
    public static final String _3355_MSG = "bad webtob header field size : {0}";

    public static int _3356;
    public static final Level _3356_LEVEL = Level.SEVERE;
    public static final String _3356_MSG = "unknown webtob header field id : {0}";

    public static int _3357;
    public static final Level _3357_LEVEL = Level.SEVERE;
    public static final String _3357_MSG = "webtob header field is truncated";

    public static int _3358;
    public static final Level _3358_LEVEL = Level.FINE;
    public static final String _3358_MSG = "webtob header field ignored : {0}";

    public static int _3359;
    public static final Level _3359_LEVEL = Level.FINEST;
    public static final String _3359_MSG = "webtob header field : {0}";

    public static int _3360;
    public static final Level _3360_LEVEL = Level.SEVERE;
    public static final String _3360_MSG = "webtob message header is short : {0} bytes";

    public static int _3361;
    public static final Level _3361_LEVEL = Level.SEVERE;
    public static final String _3361_MSG = "bad webtob message magic number : {0}";

    public static int _3368;
    public static final Level _3368_LEVEL = Level.SEVERE;
    /**
     * _3368 to _3370 check the register reply in turn: it must be read, then its magic number and
     * then its message type must match, each failure at SEVERE.
     */
    public static final String _3368_MSG = "fail to read the webtob register reply";

    public static int _3369;
    public static final Level _3369_LEVEL = Level.SEVERE;
    public static final String _3369_MSG = "bad magic number of the webtob register reply : {0}";

    public static int _3370;
    public static final Level _3370_LEVEL = Level.SEVERE;
    public static final String _3370_MSG = "bad message type of the webtob register reply : {0}";

    public static int _3373;
    public static final Level _3373_LEVEL = Level.FINE;
    public static final String _3373_MSG = "({0}) thread deleted. pool info : total = {1}, idle = {2}, blocked = {3}, thread = {4}";

    public static int _3374;
    public static final Level _3374_LEVEL = Level.INFO;
    /**
     * Seven values: pool, total, idle and blocked counts, thread, active time and uri; it is INFO,
     * while the idle deletion in _3383 is FINE.
     */
    public static final String _3374_MSG = "({0}) long active thread deleted. pool info : total = {1}, idle = {2}, blocked = {3}, thread = {4}, active time = {5}, uri = {6}";

    public static int _3375;
    public static final Level _3375_LEVEL = Level.WARNING;
    public static final String _3375_MSG = "({0}) dead thread found. pool info : total = {1}, idle = {2}, blocked = {3}, thread = {4}";

    public static int _3376;
    public static final Level _3376_LEVEL = Level.WARNING;
    /**
     * After the pool in parentheses, four bare values separated by spaces, so the state details
     * are entirely up to the caller.
     */
    public static final String _3376_MSG = "({0}) thread state : {1} {2} {3} {4}";

    public static int _3379;
    public static final Level _3379_LEVEL = Level.FINE;
    public static final String _3379_MSG = "({0}) new thread created. pool info : total = {1}, idle = {2}, blocked = {3}";

    public static int _3380;
    public static final Level _3380_LEVEL = Level.WARNING;
    /**
     * WARNING with the port as {0} and the cause as {1}; a successful connection is traced at FINE
     * by _3384.
     */
    public static final String _3380_MSG = "fail to connect to the webtob port {0} : {1}";

    public static int _3381;
    public static final Level _3381_LEVEL = Level.FINE;
    public static final String _3381_MSG = "({0}) thread pool info : total = {1}, idle = {2}, blocked = {3}, created = {4}, deleted = {5}";

    public static int _3383;
    public static final Level _3383_LEVEL = Level.FINE;
    public static final String _3383_MSG = "({0}) idle thread deleted. pool info : total = {1}, idle = {2}, blocked = {3}, thread = {4}";

    public static int _3384;
    public static final Level _3384_LEVEL = Level.FINE;
    public static final String _3384_MSG = "connected to webtob : {0}";

    public static int _3390;
    public static final Level _3390_LEVEL = Level.SEVERE;
    /**
     * Fixed SEVERE text with no values.
     */
    public static final String _3390_MSG = "context descriptor is not set";

    public static int _3391;
    public static final Level _3391_LEVEL = Level.SEVERE;
    public static final String _3391_MSG = "({0}) bad document base : {1} {2}";

    public static int _3392;
    public static final Level _3392_LEVEL = Level.CONFIG;
    /**
     * CONFIG ranks between INFO and FINE, so under the default INFO threshold this descriptor
     * trace and the CONFIG entry _3467 are not shown.
     */
    public static final String _3392_MSG = "({0}) web application descriptor read : {1}";

    public static int _3395;
    public static final Level _3395_LEVEL = Level.SEVERE;
    public static final String _3395_MSG = "({0}) servlet not found";

    public static int _3396;
    public static final Level _3396_LEVEL = Level.SEVERE;
    public static final String _3396_MSG = "({0}) fail to initialize servlet {1}";

    public static int _3397;
    public static final Level _3397_LEVEL = Level.SEVERE;
    public static final String _3397_MSG = "context path must start with '/' : {0}";

    public static int _3402;
    public static final Level _3402_LEVEL = Level.INFO;
    public static final String _3402_MSG = "({0}) context destroyed";

    public static int _3404;
    public static final Level _3404_LEVEL = Level.SEVERE;
    public static final String _3404_MSG = "fail to create the apache thread pool : {0}";

    public static int _3406;
    public static final Level _3406_LEVEL = Level.INFO;
    /**
     * Same text and level as _3480; only the code number distinguishes the two "context started"
     * lines.
     */
    public static final String _3406_MSG = "({0}) context started";

    public static int _3408;
    public static final Level _3408_LEVEL = Level.SEVERE;
    public static final String _3408_MSG = "fail to load the configuration class {0}";

    public static int _3410;
    public static final Level _3410_LEVEL = Level.SEVERE;
    public static final String _3410_MSG = "({0}) fail to start context {1}";

    public static int _3411;
    public static final Level _3411_LEVEL = Level.SEVERE;
    public static final String _3411_MSG = "({0}) bad context descriptor of {1}";

    public static int _3413;
    public static final Level _3413_LEVEL = Level.INFO;
    public static final String _3413_MSG = "({0}) connectors started";

    public static int _3414;
    public static final Level _3414_LEVEL = Level.SEVERE;
    public static final String _3414_MSG = "({0}) fail to add context {1} : {2}";

    public static int _3415;
    public static final Level _3415_LEVEL = Level.INFO;
    public static final String _3415_MSG = "({0}) thread pools destroyed";

    public static int _3417;
    public static final Level _3417_LEVEL = Level.FINE;
    /**
     * _3417 to _3419 are FINE traces of unloading JSP servlets and counting the class loaders
     * still in use.
     */
    public static final String _3417_MSG = "unused jsp servlet {0} is unloaded";

    public static int _3418;
    public static final Level _3418_LEVEL = Level.FINE;
    public static final String _3418_MSG = "{0} jsp class loaders in use";

    public static int _3419;
    public static final Level _3419_LEVEL = Level.FINE;
    public static final String _3419_MSG = "{0} jsp servlets unloaded";

    public static int _3422;
    public static final Level _3422_LEVEL = Level.SEVERE;
    /**
     * _3422 to _3431 carry fixed SEVERE texts for servlet API calls made out of order or against
     * missing resources; only the forward and include entries take a value, the target path.
     */
    public static final String _3422_MSG = "getReader has already been called for this request";

    public static int _3424;
    public static final Level _3424_LEVEL = Level.SEVERE;
    public static final String _3424_MSG = "the output stream of the connection is closed";

    public static int _3425;
    public static final Level _3425_LEVEL = Level.SEVERE;
    public static final String _3425_MSG = "the response buffer cannot be resized after content has been written";

    public static int _3426;
    public static final Level _3426_LEVEL = Level.SEVERE;
    public static final String _3426_MSG = "getWriter has already been called for this response";

    public static int _3427;
    public static final Level _3427_LEVEL = Level.SEVERE;
    public static final String _3427_MSG = "getOutputStream has already been called for this response";

    public static int _3428;
    public static final Level _3428_LEVEL = Level.SEVERE;
    public static final String _3428_MSG = "resource to forward to not found : {0}";

    public static int _3429;
    public static final Level _3429_LEVEL = Level.SEVERE;
    public static final String _3429_MSG = "fail to forward to {0}";

    public static int _3430;
    public static final Level _3430_LEVEL = Level.SEVERE;
    public static final String _3430_MSG = "resource to include not found : {0}";

    public static int _3431;
    public static final Level _3431_LEVEL = Level.SEVERE;
    public static final String _3431_MSG = "fail to include {0}";

    public static int _3441;
    public static final Level _3441_LEVEL = Level.SEVERE;
    public static final String _3441_MSG = "the content length of the request is unknown";

    public static int _3442;
    public static final Level _3442_LEVEL = Level.SEVERE;
    /**
     * Two values: bytes read before the stream ended, then the expected total; for example 100 and
     * 250 give "end of stream after 100 of 250 bytes of the request body".
     */
    public static final String _3442_MSG = "end of stream after {0} of {1} bytes of the request body";

    public static int _3447;
    public static final Level _3447_LEVEL = Level.WARNING;
    public static final String _3447_MSG = "jsp file of servlet {0} not found : {1}";

    public static int _3450;
    public static final Level _3450_LEVEL = Level.SEVERE;
    public static final String _3450_MSG = "negative length";

    public static int _3452;
    public static final Level _3452_LEVEL = Level.SEVERE;
    /**
     * Base text for a committed response; _3469 to _3473 add the refused operation. _3469 and
     * _3473 are identical in text and level.
     */
    public static final String _3452_MSG = "the response is already committed";

    public static int _3456;
    public static final Level _3456_LEVEL = Level.SEVERE;
    public static final String _3456_MSG = "fail to execute servlet {0}";

    public static int _3459;
    public static final Level _3459_LEVEL = Level.SEVERE;
    public static final String _3459_MSG = "the request or the response is not an http one";

    public static int _3460;
    public static final Level _3460_LEVEL = Level.WARNING;
    public static final String _3460_MSG = "({0}) no jndi name for the reference {1}, it is skipped";

    /**
     * _3460 to _3464 report reference binding problems at WARNING with the context in parentheses
     * first.
     */
    public static int _3461;
    public static final Level _3461_LEVEL = Level.WARNING;
    public static final String _3461_MSG = "({0}) duplicate reference name : {1}";

    public static int _3462;
    public static final Level _3462_LEVEL = Level.WARNING;
    public static final String _3462_MSG = "({0}) fail to bind {1} : {2}";

    public static int _3463;
    public static final Level _3463_LEVEL = Level.WARNING;
    public static final String _3463_MSG = "({0}) fail to create the naming context : {1}";

    public static int _3464;
    public static final Level _3464_LEVEL = Level.WARNING;
    public static final String _3464_MSG = "({0}) fail to unbind {1} : {2}";

    public static int _3467;
    public static final Level _3467_LEVEL = Level.CONFIG;
    public static final String _3467_MSG = "({0}) no web.xml, an empty web application descriptor is used";

    public static int _3468;
    public static final Level _3468_LEVEL = Level.SEVERE;
    public static final String _3468_MSG = "the response body buffer is not allocated";

    public static int _3469;
    public static final Level _3469_LEVEL = Level.SEVERE;
    public static final String _3469_MSG = "the response is already committed, it cannot be reset";

    public static int _3470;
    public static final Level _3470_LEVEL = Level.SEVERE;
    public static final String _3470_MSG = "the response is already committed, an error cannot be sent";

    public static int _3471;
    public static final Level _3471_LEVEL = Level.SEVERE;
    public static final String _3471_MSG = "the response is already committed, the request cannot be forwarded";

    public static int _3472;
    public static final Level _3472_LEVEL = Level.SEVERE;
    public static final String _3472_MSG = "the response is already committed, the buffer size cannot be changed";

    public static int _3473;
    public static final Level _3473_LEVEL = Level.SEVERE;
    public static final String _3473_MSG = "the response is already committed, it cannot be reset";

    public static int _3480;
    public static final Level _3480_LEVEL = Level.INFO;
    public static final String _3480_MSG = "({0}) context started";

    public static int _3481;
    public static final Level _3481_LEVEL = Level.SEVERE;
    public static final String _3481_MSG = "({0}) fail to start the context : {1}";

    public static int _3482;
    public static final Level _3482_LEVEL = Level.INFO;
    public static final String _3482_MSG = "({0}) context reloaded";

    public static int _3483;
    public static final Level _3483_LEVEL = Level.WARNING;
    public static final String _3483_MSG = "({0}) fail to reload the context";

    public static int _3487;
    public static final Level _3487_LEVEL = Level.WARNING;
    /**
     * WARNING with one value, the address the connections came from; the text itself states that
     * the connection is closed.
     */
    public static final String _3487_MSG = "too many connections from {0}, the connection is closed";

    public static int _3510;
    public static final Level _3510_LEVEL = Level.SEVERE;
    public static final String _3510_MSG = "an unbuffered writer cannot be cleared";

    public static int _3512;
    public static final Level _3512_LEVEL = Level.SEVERE;
    public static final String _3512_MSG = "response buffer overflow";

    public static int _3609;
    public static final Level _3609_LEVEL = Level.FINE;
    public static final String _3609_MSG = "response writer encoding : {0}";

    public static int _3610;
    public static final Level _3610_LEVEL = Level.FINE;
    /**
     * Two values at FINE: the negative length, then one more value after a space with no label.
     */
    public static final String _3610_MSG = "negative content length : {0} {1}";

    public static int _3612;
    public static final Level _3612_LEVEL = Level.FINE;
    public static final String _3612_MSG = "no output adaptor is selected yet, selecting one";

    public static int _3621;
    public static final Level _3621_LEVEL = Level.FINE;
    /**
     * _3621 and _3622 take the loader as {0} and the count after the change as {1}.
     */
    public static final String _3621_MSG = "context class loader {0} added, count = {1}";

    public static int _3622;
    public static final Level _3622_LEVEL = Level.FINE;
    public static final String _3622_MSG = "context class loader {0} removed, count = {1}";

    public static int _3700;
    public static final Level _3700_LEVEL = Level.WARNING;
    public static final String _3700_MSG = "fail to read jeus-web-dd.xml : {0}";

    public static int _3703;
    public static final Level _3703_LEVEL = Level.SEVERE;
    /**
     * _3703, _3708 and _3715 each reject a second copy of one web.xml element at SEVERE, with no
     * values.
     */
    public static final String _3703_MSG = "web.xml has more than one login-config";

    public static int _3704;
    public static final Level _3704_LEVEL = Level.WARNING;
    public static final String _3704_MSG = "fail to destroy the web module mbean : {0}";

    public static int _3705;
    public static final Level _3705_LEVEL = Level.WARNING;
    public static final String _3705_MSG = "fail to load servlet {0} on startup : {1}";

    public static int _3706;
    public static final Level _3706_LEVEL = Level.WARNING;
    /**
     * The count of threads still running goes into {0}; it is logged at WARNING.
     */
    public static final String _3706_MSG = "{0} threads are not suspended within the timeout";

    public static int _3708;
    public static final Level _3708_LEVEL = Level.SEVERE;
    public static final String _3708_MSG = "web.xml has more than one session-config";

    public static int _3709;
    public static final Level _3709_LEVEL = Level.SEVERE;
    public static final String _3709_MSG = "a url-pattern must not contain a new line";

    public static int _3710;
    public static final Level _3710_LEVEL = Level.SEVERE;
    public static final String _3710_MSG = "({0}) context is not started : {1}";

    public static int _3711;
    public static final Level _3711_LEVEL = Level.SEVERE;
    public static final String _3711_MSG = "resource path must start with '/'";

    public static int _3712;
    public static final Level _3712_LEVEL = Level.WARNING;
    public static final String _3712_MSG = "fail to add the servlet security policy {0}";

    public static int _3713;
    public static final Level _3713_LEVEL = Level.FINE;
    public static final String _3713_MSG = "servlet security policy {0} added";

    public static int _3714;
    public static final Level _3714_LEVEL = Level.WARNING;
    public static final String _3714_MSG = "fail to remove the servlet security policy {0} : {1}";

    public static int _3715;
    public static final Level _3715_LEVEL = Level.SEVERE;
    public static final String _3715_MSG = "web.xml has more than one jsp-config";

    public static int _3730;
    public static final Level _3730_LEVEL = Level.SEVERE;
    /**
     * _3730 to _3733 report ajp13 framing errors, each SEVERE with the offending value as {0}.
     */
    public static final String _3730_MSG = "unexpected ajp13 opcode : {0}";

    public static int _3732;
    public static final Level _3732_LEVEL = Level.SEVERE;
    public static final String _3732_MSG = "bad ajp13 magic number : {0}";

    public static int _3733;
    public static final Level _3733_LEVEL = Level.SEVERE;
    public static final String _3733_MSG = "bad ajp13 payload length : {0}";

    public static int _3734;
    public static final Level _3734_LEVEL = Level.SEVERE;
    public static final String _3734_MSG = "character conversion made no progress";

    public static int _3735;
    public static final Level _3735_LEVEL = Level.SEVERE;
    public static final String _3735_MSG = "output stream is null";

    public static int _3736;
    public static final Level _3736_LEVEL = Level.SEVERE;
    public static final String _3736_MSG = "stream closed";

    public static int _3811;
    public static final Level _3811_LEVEL = Level.SEVERE;
    /**
     * _3811 and _3812 share one text but differ in level, SEVERE against WARNING. _3815 puts the
     * actual count in {0} and moves the limit to {1}, so a caller switching between these entries
     * must reorder its values.
     */
    public static final String _3811_MSG = "the number of request parameters exceeds the limit {0}";

    public static int _3812;
    public static final Level _3812_LEVEL = Level.WARNING;
    public static final String _3812_MSG = "the number of request parameters exceeds the limit {0}";

    public static int _3815;
    public static final Level _3815_LEVEL = Level.WARNING;
    public static final String _3815_MSG = "the number of request parameters ({0}) exceeds the limit {1}";

    public static int _3829;
    public static final Level _3829_LEVEL = Level.SEVERE;
    public static final String _3829_MSG = "fail to send the error response : {0}";

    public static int _3850;
    public static final Level _3850_LEVEL = Level.FINE;
    public static final String _3850_MSG = "udp request : {0}";

    public static int _3851;
    public static final Level _3851_LEVEL = Level.WARNING;
    /**
     * _3851 to _3856 report log and management setup failures at WARNING, each with the context in
     * parentheses and the cause as the last value.
     */
    public static final String _3851_MSG = "({0}) fail to configure the access log : {1}";

    public static int _3852;
    public static final Level _3852_LEVEL = Level.WARNING;
    public static final String _3852_MSG = "({0}) fail to configure the user log : {1}";

    public static int _3853;
    public static final Level _3853_LEVEL = Level.WARNING;
    public static final String _3853_MSG = "({0}) fail to configure the user log of the context : {1}";

    public static int _3854;
    public static final Level _3854_LEVEL = Level.WARNING;
    public static final String _3854_MSG = "({0}) fail to create the context group mbean : {1}";

    public static int _3855;
    public static final Level _3855_LEVEL = Level.WARNING;
    public static final String _3855_MSG = "({0}) fail to start the context group mbean : {1}";

    public static int _3856;
    public static final Level _3856_LEVEL = Level.WARNING;
    public static final String _3856_MSG = "({0}) fail to stop the context group mbean : {1}";

    public static int _3900;
    public static final Level _3900_LEVEL = Level.SEVERE;
    /**
     * _3900 and _3901 share the same bare "{0} : {1}" SEVERE pattern; all readable text comes from
     * the caller.
     */
    public static final String _3900_MSG = "{0} : {1}";

    public static int _3901;
    public static final Level _3901_LEVEL = Level.SEVERE;
    public static final String _3901_MSG = "{0} : {1}";

    public static int _3902;
    public static final Level _3902_LEVEL = Level.INFO;
    /**
     * Three values: worker, remote port, local port. _3903 to _3905 trace reconnection and
     * disconnection at INFO, while registration in _3906 is FINE.
     */
    public static final String _3902_MSG = "worker {0} connected to the tmax clh port {1} (local port {2})";

    public static int _3903;
    public static final Level _3903_LEVEL = Level.INFO;
    public static final String _3903_MSG = "worker {0} reconnecting to {1}";

    public static int _3904;
    public static final Level _3904_LEVEL = Level.INFO;
    public static final String _3904_MSG = "worker {0} reconnected to {1}";

    public static int _3905;
    public static final Level _3905_LEVEL = Level.INFO;
    public static final String _3905_MSG = "worker {0} disconnected from {1}";

    public static int _3906;
    public static final Level _3906_LEVEL = Level.FINE;
    public static final String _3906_MSG = "worker {0} registered to the tmax clh";

    public static int _3907;
    public static final Level _3907_LEVEL = Level.FINE;
    public static final String _3907_MSG = "transaction {0} : {1}";

    public static int _3908;
    public static final Level _3908_LEVEL = Level.WARNING;
    /**
     * _3908 and _3909 are identical in text and level; only the code tells them apart.
     */
    public static final String _3908_MSG = "worker {0} : unknown transaction {1}";

    public static int _3909;
    public static final Level _3909_LEVEL = Level.WARNING;
    public static final String _3909_MSG = "worker {0} : unknown transaction {1}";

    public static int _3950;
    public static final Level _3950_LEVEL = Level.SEVERE;
    /**
     * _3950 to _3952 reject bad filter mappings at SEVERE. Starting and stopping filters is traced
     * at FINE, except for a failed start in _3954, which is SEVERE.
     */
    public static final String _3950_MSG = "filter map of {0} has neither url-pattern nor servlet-name : {1}";

    public static int _3951;
    public static final Level _3951_LEVEL = Level.SEVERE;
    public static final String _3951_MSG = "filter map without a filter name : {0}";

    public static int _3952;
    public static final Level _3952_LEVEL = Level.SEVERE;
    public static final String _3952_MSG = "bad url pattern of the filter map : {0} : {1}";

    public static int _3953;
    public static final Level _3953_LEVEL = Level.FINE;
    public static final String _3953_MSG = "starting filter {0}";

    public static int _3954;
    public static final Level _3954_LEVEL = Level.SEVERE;
    public static final String _3954_MSG = "fail to start filter {0} : {1}";

    public static int _3955;
    public static final Level _3955_LEVEL = Level.FINE;
    public static final String _3955_MSG = "stopping filters";

    public static int _3956;
    public static final Level _3956_LEVEL = Level.FINE;
    public static final String _3956_MSG = "stopping filter {0}";

    public static int _3957;
    public static final Level _3957_LEVEL = Level.FINE;
    public static final String _3957_MSG = "starting filters";

    public static int _4000;
    public static final Level _4000_LEVEL = Level.FINE;
    /**
     * _4000 to _4015 cover the keep-alive worker loop: read timeouts and the request cap are FINE,
     * resource problems are WARNING, and protocol violations are SEVERE.
     */
    public static final String _4000_MSG = "worker {0} : keep-alive connection read timeout : {1}";

    public static int _4001;
    public static final Level _4001_LEVEL = Level.FINE;
    public static final String _4001_MSG = "worker {0} : max keep-alive requests reached, the connection is closed";

    public static int _4002;
    public static final Level _4002_LEVEL = Level.WARNING;
    /**
     * Three values: worker, then the busy count and the total; for example "w1", 20 and 20 give
     * "worker w1 : all threads are busy (20 of 20)".
     */
    public static final String _4002_MSG = "worker {0} : all threads are busy ({1} of {2})";

    public static int _4005;
    public static final Level _4005_LEVEL = Level.WARNING;
    public static final String _4005_MSG = "worker {0} : fail to read the request : {1}";

    public static int _4007;
    public static final Level _4007_LEVEL = Level.WARNING;
    public static final String _4007_MSG = "worker {0} : fail to clean up the data source connections : {1}";

    public static int _4008;
    public static final Level _4008_LEVEL = Level.WARNING;
    public static final String _4008_MSG = "worker {0} ({1}) : fail to post-process the session : {2}";

    public static int _4009;
    public static final Level _4009_LEVEL = Level.FINE;
    public static final String _4009_MSG = "worker {0} ({1}) : i/o error while finishing the response : {2}";

    public static int _4010;
    public static final Level _4010_LEVEL = Level.WARNING;
    public static final String _4010_MSG = "worker {0} ({1}) : fail to finish the response : {2}";

    public static int _4011;
    public static final Level _4011_LEVEL = Level.WARNING;
    public static final String _4011_MSG = "worker {0} ({1}) : fail to write the access log : {2}";

    public static int _4012;
    public static final Level _4012_LEVEL = Level.SEVERE;
    /**
     * _4012 and _4013 take only the worker as a value; the text itself says which HTTP rule was
     * broken.
     */
    public static final String _4012_MSG = "worker {0} : HTTP/1.1 request without a Host header";

    public static int _4013;
    public static final Level _4013_LEVEL = Level.SEVERE;
    public static final String _4013_MSG = "worker {0} : HTTP version not supported";

    public static int _4014;
    public static final Level _4014_LEVEL = Level.WARNING;
    public static final String _4014_MSG = "worker {0} : fail to clear the request : {1}";

    public static int _4015;
    public static final Level _4015_LEVEL = Level.WARNING;
    public static final String _4015_MSG = "worker {0} : fail to clear the response : {1}";

    static {
        // last, so that every _LEVEL field is set when init reads them
        ErrorMsgManager.init(JeusMessage_WebContainer2.class);
    }
}
