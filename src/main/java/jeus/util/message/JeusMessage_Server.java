/*
 * Holds the log messages of the Server module: engine shutdown, the class FTP and file transfer
 * services, deployment plan transfer and synchronization, the naming and JMX export services, mail
 * session checks, and the memory and CPU monitors. Two name prefixes share the class: three
 * entries use MGR_ and the rest use a bare underscore and number, with each triple keeping its own
 * prefix on all three fields. The Level and text fields are initialized in the order written, and
 * the int codes stay 0 until the static block at the end runs ErrorMsgManager.init.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog for the "Server" module. Each entry is a triple that shares one number: an int
 * code field assigned by ErrorMsgManager.init, a Level, and a pattern string with {n} placeholders
 * for the values the call passes.
 */
public final class JeusMessage_Server extends JeusMessage {
    /**
     * A compile-time constant, so callers hold a copy made when they were compiled and see a
     * change only after they are recompiled.
     */
    public static final String moduleName = "Server";

    /**
     * The MGR_ prefix is part of the field name, so MGR_53 and a bare _53 would be two distinct
     * fields. Keep a new entry's three fields on one prefix.
     */
    public static int MGR_53;
    public static final Level MGR_53_LEVEL = Level.SEVERE;
    public static final String MGR_53_MSG = "failed to initialize the RMI socket factory";

    /**
     * MGR_63 covers the server log directory under the domain log home; MGR_64 covers a directory
     * given explicitly. Neither takes a value.
     */
    public static int MGR_63;
    public static final Level MGR_63_LEVEL = Level.WARNING;
    public static final String MGR_63_MSG = "cannot write to the server log directory under the domain log home";

    public static int MGR_64;
    public static final Level MGR_64_LEVEL = Level.WARNING;
    public static final String MGR_64_MSG = "cannot write to the given server log directory";

    public static int _89;
    /**
     * _89, _91, _92 and _94 all name the engine as {0}. _92 is a WARNING for an error during
     * shutdown, while _94 is SEVERE because the shutdown itself failed.
     */
    public static final Level _89_LEVEL = Level.INFO;
    public static final String _89_MSG = "shutting down the engine {0}";

    public static int _91;
    public static final Level _91_LEVEL = Level.INFO;
    public static final String _91_MSG = "the engine {0} is shut down";

    public static int _92;
    public static final Level _92_LEVEL = Level.WARNING;
    public static final String _92_MSG = "an error occurred while shutting down the engine {0}";

    public static int _94;
    public static final Level _94_LEVEL = Level.SEVERE;
    public static final String _94_MSG = "failed to shut down the engine {0}";

    public static int _114;
    /**
     * _114 to _116 cover the class FTP service: an INFO on start, a WARNING for an error while it
     * runs, and a SEVERE when it cannot start.
     */
    public static final Level _114_LEVEL = Level.INFO;
    public static final String _114_MSG = "the class FTP service is started";

    public static int _115;
    public static final Level _115_LEVEL = Level.WARNING;
    public static final String _115_MSG = "an error occurred in the class FTP service";

    public static int _116;
    public static final Level _116_LEVEL = Level.SEVERE;
    public static final String _116_MSG = "failed to start the class FTP service";

    public static int _166;
    public static final Level _166_LEVEL = Level.SEVERE;
    public static final String _166_MSG = "failed to start the external resource service";

    public static int _167;
    public static final Level _167_LEVEL = Level.SEVERE;
    public static final String _167_MSG = "failed to bind the resources of the service";

    public static int _171;
    public static final Level _171_LEVEL = Level.SEVERE;
    public static final String _171_MSG = "failed to start the JMX export service";

    public static int _172;
    public static final Level _172_LEVEL = Level.SEVERE;
    public static final String _172_MSG = "failed to stop the JMX export service";

    public static int _173;
    /**
     * _173 to _177 cover the naming server and the remote context factory: INFO when they start,
     * WARNING when unexport, stop or rollback fails.
     */
    public static final Level _173_LEVEL = Level.INFO;
    public static final String _173_MSG = "the naming server is started";

    public static int _174;
    public static final Level _174_LEVEL = Level.INFO;
    public static final String _174_MSG = "the remote context factory is started";

    public static int _175;
    public static final Level _175_LEVEL = Level.WARNING;
    public static final String _175_MSG = "failed to unexport the remote context factory";

    public static int _176;
    public static final Level _176_LEVEL = Level.WARNING;
    public static final String _176_MSG = "failed to stop the naming server";

    public static int _177;
    public static final Level _177_LEVEL = Level.WARNING;
    public static final String _177_MSG = "failed to roll back the naming server";

    public static int _178;
    public static final Level _178_LEVEL = Level.SEVERE;
    public static final String _178_MSG = "failed to start the file transfer service";

    public static int _200;
    /**
     * _200 to _202 name the peer as {0}: the start, the end and the failure of one deployment plan
     * synchronization.
     */
    public static final Level _200_LEVEL = Level.FINE;
    public static final String _200_MSG = "synchronizing the deployment plans with {0}";

    public static int _201;
    public static final Level _201_LEVEL = Level.FINE;
    public static final String _201_MSG = "the deployment plans are synchronized with {0}";

    public static int _202;
    public static final Level _202_LEVEL = Level.WARNING;
    public static final String _202_MSG = "failed to synchronize the deployment plans with {0}";

    public static int _208;
    public static final Level _208_LEVEL = Level.FINE;
    public static final String _208_MSG = "file transfer operation {0} is requested";

    public static int _209;
    public static final Level _209_LEVEL = Level.FINE;
    public static final String _209_MSG = "receiving the file {0}";

    public static int _210;
    public static final Level _210_LEVEL = Level.WARNING;
    public static final String _210_MSG = "an error occurred while receiving a file";

    public static int _211;
    public static final Level _211_LEVEL = Level.FINE;
    public static final String _211_MSG = "the file transfer is done";

    public static int _212;
    public static final Level _212_LEVEL = Level.WARNING;
    public static final String _212_MSG = "the file {0} is not found";

    public static int _215;
    public static final Level _215_LEVEL = Level.WARNING;
    public static final String _215_MSG = "an error occurred while sending a file";

    public static int _217;
    public static final Level _217_LEVEL = Level.WARNING;
    public static final String _217_MSG = "the file {0} cannot be transferred";

    public static int _219;
    /**
     * {0} is the file and {1} where it goes. _239 uses the same order for a deployment plan.
     */
    public static final Level _219_LEVEL = Level.INFO;
    public static final String _219_MSG = "transferring the file {0} to {1}";

    public static int _220;
    public static final Level _220_LEVEL = Level.FINE;
    public static final String _220_MSG = "the file {0} is written";

    public static int _222;
    public static final Level _222_LEVEL = Level.FINE;
    public static final String _222_MSG = "the uploaded file is received";

    public static int _223;
    public static final Level _223_LEVEL = Level.FINE;
    public static final String _223_MSG = "the requested file is sent";

    public static int _224;
    public static final Level _224_LEVEL = Level.WARNING;
    public static final String _224_MSG = "the requested file {0} does not exist";

    public static int _239;
    public static final Level _239_LEVEL = Level.INFO;
    public static final String _239_MSG = "transferring the deployment plan {0} to {1}";

    public static int _240;
    public static final Level _240_LEVEL = Level.INFO;
    public static final String _240_MSG = "the deployment plan {0} is received";

    public static int _248;
    public static final Level _248_LEVEL = Level.INFO;
    public static final String _248_MSG = "the server state changed to {0}";

    public static int _278;
    public static final Level _278_LEVEL = Level.FINE;
    public static final String _278_MSG = "sending the deployment plan {0}";

    public static int _279;
    /**
     * {1} comes before {0} in this text. The first value passed is the target and the second is
     * the plan, the reverse of _239. For example, the values S and p produce "failed to transfer
     * the deployment plan p to S".
     */
    public static final Level _279_LEVEL = Level.WARNING;
    public static final String _279_MSG = "failed to transfer the deployment plan {1} to {0}";

    public static int _280;
    public static final Level _280_LEVEL = Level.WARNING;
    public static final String _280_MSG = "the deployment plan {0} does not exist";

    public static int _282;
    public static final Level _282_LEVEL = Level.WARNING;
    public static final String _282_MSG = "an error occurred while synchronizing the deployment plans";

    public static int _290;
    /**
     * The FINE counterpart to _200 when there is nothing to synchronize; it takes no value.
     */
    public static final Level _290_LEVEL = Level.FINE;
    public static final String _290_MSG = "no deployment plan to synchronize";

    public static int _291;
    public static final Level _291_LEVEL = Level.FINE;
    public static final String _291_MSG = "the deployment plan {0} is downloaded";

    public static int _333;
    /**
     * _333 and _334 are SEVERE checks on a mail session's settings: a missing export name and
     * missing properties.
     */
    public static final Level _333_LEVEL = Level.SEVERE;
    public static final String _333_MSG = "the mail session needs an export name";

    public static int _334;
    public static final Level _334_LEVEL = Level.SEVERE;
    public static final String _334_MSG = "the mail session needs properties";

    public static int _504;
    /**
     * {0} is a time in milliseconds, the longest wait before shutdown. _511 reports the forced
     * exit when a normal shutdown has not finished within its own {0} milliseconds.
     */
    public static final Level _504_LEVEL = Level.SEVERE;
    public static final String _504_MSG = "the memory use has stayed over the limit: the server shuts down, at most in {0} ms";

    public static int _505;
    public static final Level _505_LEVEL = Level.SEVERE;
    public static final String _505_MSG = "failed to shut down the server normally";

    public static int _511;
    public static final Level _511_LEVEL = Level.SEVERE;
    public static final String _511_MSG = "the server did not shut down normally in {0} ms: it exits";

    public static int _512;
    /**
     * Five values, with the percent signs as literal text. For example, the values 900, 90, 85,
     * 300 and 600 produce "memory in use 900 MB (90% of the maximum, limit 85%), over the limit
     * for 300 of 600 ms".
     */
    public static final Level _512_LEVEL = Level.WARNING;
    public static final String _512_MSG = "memory in use {0} MB ({1}% of the maximum, limit {2}%), over the limit for {3} of {4} ms";

    public static int _513;
    public static final Level _513_LEVEL = Level.SEVERE;
    public static final String _513_MSG = "cannot log in to shut down the server";

    public static int _514;
    /**
     * Four values: {0} the check interval and {1} the delay before the first check, both in
     * milliseconds, then {2} the limit and {3} the duration in milliseconds.
     */
    public static final Level _514_LEVEL = Level.INFO;
    public static final String _514_MSG = "the memory monitor is started: every {0} ms (first check after {1} ms), limit {2}, duration {3} ms";

    public static int _601;
    /**
     * _601 and _602 are for the CPU monitor, _622 and _623 for the process CPU monitor. Each pair
     * reports the interval on stop as well as on start.
     */
    public static final Level _601_LEVEL = Level.INFO;
    public static final String _601_MSG = "the CPU monitor is started: every {0} ms";

    public static int _602;
    public static final Level _602_LEVEL = Level.INFO;
    public static final String _602_MSG = "the CPU monitor is stopped (interval {0} ms)";

    public static int _610;
    public static final Level _610_LEVEL = Level.WARNING;
    public static final String _610_MSG = "the CPU usage cannot be measured on this system";

    public static int _611;
    public static final Level _611_LEVEL = Level.INFO;
    public static final String _611_MSG = "CPU usage: {0}";

    public static int _612;
    public static final Level _612_LEVEL = Level.WARNING;
    public static final String _612_MSG = "an error occurred while measuring the CPU usage";

    public static int _620;
    /**
     * {0} is the reason the native library could not be loaded; in _621, {0} names the library
     * that failed.
     */
    public static final Level _620_LEVEL = Level.WARNING;
    public static final String _620_MSG = "the native library for the system information cannot be loaded: {0}";

    public static int _621;
    public static final Level _621_LEVEL = Level.WARNING;
    public static final String _621_MSG = "the native library {0} failed";

    public static int _622;
    public static final Level _622_LEVEL = Level.INFO;
    public static final String _622_MSG = "the process CPU monitor is started: every {0} ms";

    public static int _623;
    public static final Level _623_LEVEL = Level.INFO;
    public static final String _623_MSG = "the process CPU monitor is stopped (interval {0} ms)";

    public static int _624;
    public static final Level _624_LEVEL = Level.INFO;
    public static final String _624_MSG = "process CPU usage: {0}";

    public static int _625;
    /**
     * {0} is the native library and {1} the result it returned. _629 reports only a result, for
     * the native CPU monitor.
     */
    public static final Level _625_LEVEL = Level.SEVERE;
    public static final String _625_MSG = "the native library {0} failed with result {1}";

    public static int _626;
    public static final Level _626_LEVEL = Level.FINE;
    public static final String _626_MSG = "the native CPU monitor is stopped";

    public static int _627;
    /**
     * {0} and {1} report the two conditions named in the text, whether the library is loaded and
     * whether the monitor is started.
     */
    public static final Level _627_LEVEL = Level.SEVERE;
    public static final String _627_MSG = "the native CPU monitor is not ready (library loaded: {0}, started: {1})";

    public static int _628;
    public static final Level _628_LEVEL = Level.SEVERE;
    public static final String _628_MSG = "invalid number of processors: {0}";

    public static int _629;
    public static final Level _629_LEVEL = Level.SEVERE;
    public static final String _629_MSG = "the native CPU monitor failed with result {0}";

    public static int _630;
    /**
     * {0} is the number of values the native CPU monitor returned and {1} is the size of the
     * buffer.
     */
    public static final Level _630_LEVEL = Level.SEVERE;
    public static final String _630_MSG = "the native CPU monitor returned {0} values for a buffer of {1}";

    public static int _904;
    /**
     * Shares its shape with _208: a FINE line naming the requested operation as {0}, here for
     * deployment plans instead of file transfer.
     */
    public static final Level _904_LEVEL = Level.FINE;
    public static final String _904_MSG = "deployment plan operation {0} is requested";

    static {
        // last, so that every _LEVEL field is set when init reads them
        ErrorMsgManager.init(JeusMessage_Server.class);
    }
}
