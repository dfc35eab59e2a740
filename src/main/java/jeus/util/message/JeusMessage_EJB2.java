/*
 * Declares the log message entries of the EJB2 module. It covers timer handles, individual timers
 * and a bean's timer service: creation, cancellation, queries of remaining time, next timeout and
 * info, and the checks on durations, intervals and expiration dates. The "creating" entries
 * (_2402, _2412, _2413, _2418) log a request with its info, and the "created" entries (_2406 to
 * _2410) log the result with module and bean. The WARNING entries report rejected values or failed
 * steps. Codes are set by the static block at the end.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog of the "EJB2" module (EJB engine). Each entry is the triple _N (code, assigned by
 * ErrorMsgManager.init), _N_LEVEL and _N_MSG (a pattern with {n} placeholders for the values the call passes).
 */
public final class JeusMessage_EJB2 extends JeusMessage {
    public static final String moduleName = "EJB2";

    public static int _2301;
    public static final Level _2301_LEVEL = Level.FINE;
    public static final String _2301_MSG = "timer handle created for timer {0}";

    /**
     * _2303 and _2304 split handle misuse into use outside the container and use in a disallowed
     * bean state; the latter names the state in {0}.
     */
    public static int _2303;
    public static final Level _2303_LEVEL = Level.WARNING;
    public static final String _2303_MSG = "the timer handle cannot be used outside the container";

    public static int _2304;
    public static final Level _2304_LEVEL = Level.WARNING;
    public static final String _2304_MSG = "the timer handle cannot be used in the bean state {0}";

    /**
     * _2306 names the missing timer in {0}, while _2307 reports the same condition for a handle
     * and takes no value.
     */
    public static int _2306;
    public static final Level _2306_LEVEL = Level.WARNING;
    public static final String _2306_MSG = "the timer {0} no longer exists";

    public static int _2307;
    public static final Level _2307_LEVEL = Level.WARNING;
    public static final String _2307_MSG = "the timer of this handle no longer exists";

    public static int _2351;
    public static final Level _2351_LEVEL = Level.FINE;
    public static final String _2351_MSG = "timer {0} created";

    /**
     * _2353, _2354, _2359 and _2362 share one layout: the timer in {0} and the cause after the
     * colon in {1}.
     */
    public static int _2353;
    public static final Level _2353_LEVEL = Level.WARNING;
    public static final String _2353_MSG = "failed to get the time remaining of timer {0}: {1}";

    public static int _2354;
    public static final Level _2354_LEVEL = Level.WARNING;
    public static final String _2354_MSG = "failed to get the next timeout of timer {0}: {1}";

    public static int _2355;
    public static final Level _2355_LEVEL = Level.WARNING;
    public static final String _2355_MSG = "timer {0} has been cancelled or has expired";

    public static int _2359;
    public static final Level _2359_LEVEL = Level.WARNING;
    public static final String _2359_MSG = "failed to get the information of timer {0}: {1}";

    public static int _2362;
    public static final Level _2362_LEVEL = Level.WARNING;
    public static final String _2362_MSG = "failed to cancel timer {0}: {1}";

    /**
     * This is a WARNING for a timer that is not persistent, unlike the FINE traces around it.
     */
    public static int _2365;
    public static final Level _2365_LEVEL = Level.WARNING;
    public static final String _2365_MSG = "timer {0} is not a persistent timer";

    public static int _2366;
    public static final Level _2366_LEVEL = Level.FINE;
    public static final String _2366_MSG = "timer {0} cancelled";

    /**
     * {2} is joined to "durable" with no space, so the value passed must carry any separator it
     * needs; {0} is the module and {1} the bean.
     */
    public static int _2401;
    public static final Level _2401_LEVEL = Level.FINE;
    public static final String _2401_MSG = "timer service of module {0}, bean {1} created with {2}durable timers";

    public static int _2402;
    public static final Level _2402_LEVEL = Level.FINE;
    public static final String _2402_MSG = "creating a single-action timer after {0} ms with info {1}";

    /**
     * Covers only a negative duration; _2420 is the matching check for a negative interval, and
     * _2414 and _2419 cover invalid dates.
     */
    public static int _2403;
    public static final Level _2403_LEVEL = Level.WARNING;
    public static final String _2403_MSG = "the timer duration {0} is negative";

    public static int _2404;
    public static final Level _2404_LEVEL = Level.WARNING;
    public static final String _2404_MSG = "failed to create the timer";

    public static int _2405;
    public static final Level _2405_LEVEL = Level.WARNING;
    public static final String _2405_MSG = "failed to create the calendar timer for the schedule {0}";

    /**
     * In _2406 to _2410, {2} sits directly before the timer kind, as in _2401, and the last index
     * follows "created:". For _2407, values (m, b, prefix, 1000, 500, t) print "module m, bean b:
     * <prefix>interval timer after 1000 ms every 500 ms created: t".
     */
    public static int _2406;
    public static final Level _2406_LEVEL = Level.FINE;
    public static final String _2406_MSG = "module {0}, bean {1}: {2}single-action timer after {3} ms created: {4}";

    public static int _2407;
    public static final Level _2407_LEVEL = Level.FINE;
    public static final String _2407_MSG = "module {0}, bean {1}: {2}interval timer after {3} ms every {4} ms created: {5}";

    public static int _2408;
    public static final Level _2408_LEVEL = Level.FINE;
    public static final String _2408_MSG = "module {0}, bean {1}: {2}calendar timer for {3} created: {4}";

    public static int _2409;
    public static final Level _2409_LEVEL = Level.FINE;
    public static final String _2409_MSG = "module {0}, bean {1}: {2}single-action timer at {3} created: {4}";

    public static int _2410;
    public static final Level _2410_LEVEL = Level.FINE;
    public static final String _2410_MSG = "module {0}, bean {1}: {2}interval timer from {3} every {4} ms created: {5}";

    public static int _2411;
    public static final Level _2411_LEVEL = Level.WARNING;
    public static final String _2411_MSG = "failed to create the single-action timer";

    /**
     * _2412 takes the same delay and interval as _2407 but at indexes 0 and 1, with the info in
     * {2} instead of the module and bean.
     */
    public static int _2412;
    public static final Level _2412_LEVEL = Level.FINE;
    public static final String _2412_MSG = "creating an interval timer after {0} ms every {1} ms with info {2}";

    public static int _2413;
    public static final Level _2413_LEVEL = Level.FINE;
    public static final String _2413_MSG = "creating a single-action timer at {0} with info {1}";

    public static int _2414;
    public static final Level _2414_LEVEL = Level.WARNING;
    public static final String _2414_MSG = "the timer expiration {0} is invalid";

    public static int _2417;
    public static final Level _2417_LEVEL = Level.WARNING;
    public static final String _2417_MSG = "failed to create the timer at the given date";

    /**
     * _2418 takes a start date in {0} rather than a delay, which parallels how _2410 differs from
     * _2407.
     */
    public static int _2418;
    public static final Level _2418_LEVEL = Level.FINE;
    public static final String _2418_MSG = "creating an interval timer from {0} every {1} ms with info {2}";

    public static int _2419;
    public static final Level _2419_LEVEL = Level.WARNING;
    public static final String _2419_MSG = "the initial expiration {0} is invalid";

    public static int _2420;
    public static final Level _2420_LEVEL = Level.WARNING;
    public static final String _2420_MSG = "the timer interval {0} is negative";

    public static int _2422;
    public static final Level _2422_LEVEL = Level.WARNING;
    public static final String _2422_MSG = "failed to create the interval timer";

    /**
     * Bean comes before module here ({0}, {1}), with the cause in {2}; _2428 keeps bean then
     * module, and _2429 shifts both up one place to put the key in {0}.
     */
    public static int _2425;
    public static final Level _2425_LEVEL = Level.WARNING;
    public static final String _2425_MSG = "failed to get the timers of bean {0} in module {1}: {2}";

    public static int _2428;
    public static final Level _2428_LEVEL = Level.FINE;
    public static final String _2428_MSG = "getting the primary key of bean {0} in module {1}";

    public static int _2429;
    public static final Level _2429_LEVEL = Level.FINE;
    public static final String _2429_MSG = "primary key {0} of bean {1} in module {2}";

    static {
        // Kept after all fields so init sees every _N_LEVEL already assigned.
        ErrorMsgManager.init(JeusMessage_EJB2.class);
    }
}
