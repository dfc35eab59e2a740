/*
 * Catalogs the web container's messages, from boot, shutdown and restart of engines and context
 * groups, through configuration checks and deployment, to the webadmin tool. Until the static
 * block at the end runs, every int code field holds Java's default 0. The patterns are
 * compile-time constants, so callers compile their text in and must be rebuilt to see an edited
 * pattern. Codes here run from 1000 to 1803, below every code in JeusMessage_WebContainer1, which
 * has the same module name, so no number repeats between the two classes.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog for the "WEB" module (the web container). Each entry is a triple that shares one
 * number: an int code field assigned by ErrorMsgManager.init, a Level, and a pattern string with {n}
 * placeholders for the values the call passes.
 */
public final class JeusMessage_WebContainer0 extends JeusMessage {
    public static final String moduleName = "WEB";

    public static int _1000;
    public static final Level _1000_LEVEL = Level.SEVERE;
    public static final String _1000_MSG = "fail to export the web container controller";

    public static int _1002;
    public static final Level _1002_LEVEL = Level.SEVERE;
    /**
     * Same pattern as _1006, and _1003 has the same pattern as _1007; only the code shows which
     * report produced a given line.
     */
    public static final String _1002_MSG = "bad ContextGroup name : {0}";

    public static int _1003;
    public static final Level _1003_LEVEL = Level.SEVERE;
    public static final String _1003_MSG = "bad Context name : {0}";

    public static int _1004;
    public static final Level _1004_LEVEL = Level.SEVERE;
    public static final String _1004_MSG = "the number of arguments must be 3";

    public static int _1005;
    public static final Level _1005_LEVEL = Level.SEVERE;
    public static final String _1005_MSG = "ContextGroup name must be specified";

    public static int _1006;
    public static final Level _1006_LEVEL = Level.SEVERE;
    public static final String _1006_MSG = "bad ContextGroup name : {0}";

    public static int _1007;
    public static final Level _1007_LEVEL = Level.SEVERE;
    public static final String _1007_MSG = "bad Context name : {0}";

    public static int _1008;
    public static final Level _1008_LEVEL = Level.SEVERE;
    public static final String _1008_MSG = "bad jsp or servlet name : {0}";

    public static int _1009;
    public static final Level _1009_LEVEL = Level.WARNING;
    /**
     * A WARNING, not SEVERE: {0} is the connection group name and {1} the failure text.
     */
    public static final String _1009_MSG = "fail to create the management bean of WebT connection group {0} : {1}";

    public static int _1010;
    public static final Level _1010_LEVEL = Level.SEVERE;
    public static final String _1010_MSG = "fail to add the context group {0} of the system web container : {1}";

    public static int _1013;
    public static final Level _1013_LEVEL = Level.SEVERE;
    public static final String _1013_MSG = "duplicate listener-id : {0}";

    public static int _1014;
    public static final Level _1014_LEVEL = Level.SEVERE;
    public static final String _1014_MSG = "can't resolve url : {0} : {1}";

    public static int _1016;
    public static final Level _1016_LEVEL = Level.INFO;
    /**
     * {0} directly follows "WebT-" with no space, so an argument of 1 gives "WebT-1 init
     * successful".
     */
    public static final String _1016_MSG = "WebT-{0} init successful";

    public static int _1018;
    public static final Level _1018_LEVEL = Level.SEVERE;
    public static final String _1018_MSG = "fail to bind the web container to the naming server : port = {0} : {1}";

    public static int _1019;
    public static final Level _1019_LEVEL = Level.INFO;
    /**
     * Success counterpart of _1018, but here the port moves to {1}: arguments ("web1", 9000) give
     * "web1 bound to naming server : port = 9000".
     */
    public static final String _1019_MSG = "{0} bound to naming server : port = {1}";

    public static int _1026;
    public static final Level _1026_LEVEL = Level.SEVERE;
    public static final String _1026_MSG = "fail to restart ContextGroup : {0} : {1}";

    public static int _1027;
    public static final Level _1027_LEVEL = Level.INFO;
    /**
     * {2} comes after "successful" and one space, so an empty third argument leaves the line
     * ending in a space. _1031 takes the same first two arguments without a third.
     */
    public static final String _1027_MSG = "WebContainer(ver {0}) ({1}) boot successful {2}";

    public static int _1030;
    public static final Level _1030_LEVEL = Level.SEVERE;
    public static final String _1030_MSG = "fail to invoke shutdown method : {0}";

    public static int _1031;
    public static final Level _1031_LEVEL = Level.INFO;
    public static final String _1031_MSG = "WebContainer(ver {0}) ({1}) shutdown successful";

    public static int _1032;
    public static final Level _1032_LEVEL = Level.INFO;
    public static final String _1032_MSG = "ContextGroup ({0}) restart successful";

    public static int _1033;
    public static final Level _1033_LEVEL = Level.INFO;
    public static final String _1033_MSG = "engine ({0}) restart successful";

    public static int _1034;
    public static final Level _1034_LEVEL = Level.SEVERE;
    public static final String _1034_MSG = "fail to restart engine ({0}) : {1}";

    public static int _1035;
    public static final Level _1035_LEVEL = Level.WARNING;
    public static final String _1035_MSG = "fail to load SuspendServlet : {0}";

    public static int _1036;
    public static final Level _1036_LEVEL = Level.SEVERE;
    /**
     * SEVERE and carries only the engine name; nothing in the pattern says how long the wait was.
     */
    public static final String _1036_MSG = "engine ({0}) did not shut down in time, the process is halted";

    public static int _1037;
    public static final Level _1037_LEVEL = Level.WARNING;
    public static final String _1037_MSG = "fail to redirect {0} : {1}";

    public static int _1038;
    public static final Level _1038_LEVEL = Level.WARNING;
    public static final String _1038_MSG = "exception at shutdown process : {0}";

    public static int _1043;
    public static final Level _1043_LEVEL = Level.WARNING;
    public static final String _1043_MSG = "fail to destroy the management beans of the web engine : {0}";

    public static int _1120;
    public static final Level _1120_LEVEL = Level.SEVERE;
    public static final String _1120_MSG = "bad engine name : {0}";

    public static int _1202;
    public static final Level _1202_LEVEL = Level.SEVERE;
    public static final String _1202_MSG = "bad context name : {0} : {1}";

    public static int _1208;
    public static final Level _1208_LEVEL = Level.WARNING;
    /**
     * These two are WARNINGs because the entry is skipped and loading goes on; {0} is the servlet
     * or filter name.
     */
    public static final String _1208_MSG = "servlet {0} has neither servlet-class nor jsp-file, it is ignored";

    public static int _1209;
    public static final Level _1209_LEVEL = Level.WARNING;
    public static final String _1209_MSG = "filter {0} has no filter-class, it is ignored";

    public static int _1210;
    public static final Level _1210_LEVEL = Level.SEVERE;
    public static final String _1210_MSG = "JEUS_HOME (jeus.home) is not defined";

    public static int _1211;
    public static final Level _1211_LEVEL = Level.SEVERE;
    public static final String _1211_MSG = "no valid license for the web container";

    public static int _1212;
    public static final Level _1212_LEVEL = Level.SEVERE;
    /**
     * Lists the command-line options whose errors _1217, _1219 and _1221 report; it is SEVERE even
     * though it is help text, while the webadmin usage in _1800 is INFO.
     */
    public static final String _1212_MSG = "usage : WebContainer <engine name> [-xml] [-p admin_port] [-m true|false] [-v] [-h]";

    public static int _1215;
    public static final Level _1215_LEVEL = Level.SEVERE;
    public static final String _1215_MSG = "configuration file does not exist : {0}";

    public static int _1216;
    public static final Level _1216_LEVEL = Level.SEVERE;
    public static final String _1216_MSG = "configuration file is a directory : {0}";

    public static int _1217;
    public static final Level _1217_LEVEL = Level.SEVERE;
    public static final String _1217_MSG = "admin port must follow -p";

    public static int _1219;
    public static final Level _1219_LEVEL = Level.SEVERE;
    public static final String _1219_MSG = "true or false must follow -m";

    public static int _1221;
    public static final Level _1221_LEVEL = Level.SEVERE;
    /**
     * Takes the text that followed -p, for example "abc"; _1217 is the variant with no value and
     * no placeholder.
     */
    public static final String _1221_MSG = "bad admin port : {0}";

    public static int _1222;
    public static final Level _1222_LEVEL = Level.SEVERE;
    public static final String _1222_MSG = "fail to start the web container : {0}";

    public static int _1223;
    public static final Level _1223_LEVEL = Level.SEVERE;
    public static final String _1223_MSG = "bad context path of context {0} : {1}";

    public static int _1224;
    public static final Level _1224_LEVEL = Level.SEVERE;
    public static final String _1224_MSG = "fail to read WEBMain.xml : {0}";

    public static int _1250;
    public static final Level _1250_LEVEL = Level.SEVERE;
    public static final String _1250_MSG = "unknown listener type : {0}";

    public static int _1251;
    public static final Level _1251_LEVEL = Level.SEVERE;
    public static final String _1251_MSG = "listener type is not specified";

    public static int _1252;
    public static final Level _1252_LEVEL = Level.SEVERE;
    public static final String _1252_MSG = "port is not a number : {0}";

    /**
     * Takes the rejected value, for example 0 or -5; _1252 covers text that is not a number at
     * all, such as "80a", and _1254 a port that is absent.
     */
    public static int _1253;
    public static final Level _1253_LEVEL = Level.SEVERE;
    public static final String _1253_MSG = "port must be greater than 0 : {0}";

    public static int _1254;
    public static final Level _1254_LEVEL = Level.SEVERE;
    public static final String _1254_MSG = "port is not specified";

    public static int _1255;
    public static final Level _1255_LEVEL = Level.SEVERE;
    public static final String _1255_MSG = "connection port number must be a positive number : {0}";

    public static int _1256;
    public static final Level _1256_LEVEL = Level.SEVERE;
    public static final String _1256_MSG = "context name is not specified";

    public static int _1257;
    public static final Level _1257_LEVEL = Level.SEVERE;
    public static final String _1257_MSG = "context has neither context name nor context root";

    public static int _1259;
    public static final Level _1259_LEVEL = Level.SEVERE;
    public static final String _1259_MSG = "document base of context {0} must be an absolute path : {1}";

    public static int _1261;
    public static final Level _1261_LEVEL = Level.SEVERE;
    public static final String _1261_MSG = "context group name is not specified";

    public static int _1274;
    public static final Level _1274_LEVEL = Level.SEVERE;
    public static final String _1274_MSG = "thread pool port is not specified";

    public static int _1275;
    public static final Level _1275_LEVEL = Level.SEVERE;
    public static final String _1275_MSG = "max use count per application is not specified";

    public static int _1276;
    public static final Level _1276_LEVEL = Level.SEVERE;
    /**
     * Has no placeholder, so the rejected version, for example 2, does not appear in the line.
     */
    public static final String _1276_MSG = "cookie version must be 0 or 1";

    public static int _1277;
    public static final Level _1277_LEVEL = Level.SEVERE;
    public static final String _1277_MSG = "cookie path must start with '/'";

    public static int _1278;
    public static final Level _1278_LEVEL = Level.SEVERE;
    public static final String _1278_MSG = "cookie max age is not a number";

    public static int _1286;
    public static final Level _1286_LEVEL = Level.SEVERE;
    public static final String _1286_MSG = "bad minimum thread number : {0}";

    public static int _1287;
    public static final Level _1287_LEVEL = Level.SEVERE;
    public static final String _1287_MSG = "minimum thread number is not specified";

    /**
     * With _1297 this states two domain rules: ".com" starts with a dot but has no embedded dot,
     * while "example.com" has an embedded dot but no leading one.
     */
    public static int _1296;
    public static final Level _1296_LEVEL = Level.SEVERE;
    public static final String _1296_MSG = "cookie domain must start with '.' : {0}";

    public static int _1297;
    public static final Level _1297_LEVEL = Level.SEVERE;
    public static final String _1297_MSG = "cookie domain must contain an embedded '.' : {0}";

    public static int _1300;
    public static final Level _1300_LEVEL = Level.SEVERE;
    /**
     * A path of "app" fills {0} and breaks the rule, while "/app" keeps it.
     */
    public static final String _1300_MSG = "context path must start with '/' : {0}";

    public static int _1301;
    public static final Level _1301_LEVEL = Level.SEVERE;
    public static final String _1301_MSG = "context root or context name must be specified";

    public static int _1340;
    public static final Level _1340_LEVEL = Level.SEVERE;
    public static final String _1340_MSG = "virtual host name is not valid : {0}";

    public static int _1341;
    public static final Level _1341_LEVEL = Level.SEVERE;
    public static final String _1341_MSG = "duplicate context name in virtual host : {0}";

    public static int _1342;
    public static final Level _1342_LEVEL = Level.SEVERE;
    /**
     * Same text as _1345, and _1341 differs from _1344 only by "in virtual host"; the code tells
     * the reporting sites apart.
     */
    public static final String _1342_MSG = "duplicate virtual host name : {0}";

    public static int _1343;
    public static final Level _1343_LEVEL = Level.SEVERE;
    /**
     * Two arguments: the virtual host name first, then the repeated context path.
     */
    public static final String _1343_MSG = "duplicate context path in virtual host {0} : {1}";

    public static int _1344;
    public static final Level _1344_LEVEL = Level.SEVERE;
    public static final String _1344_MSG = "duplicate context name : {0}";

    public static int _1345;
    public static final Level _1345_LEVEL = Level.SEVERE;
    public static final String _1345_MSG = "duplicate virtual host name : {0}";

    /**
     * CONFIG is below INFO in java.util.logging, so a logger set to INFO drops these per-property
     * lines. Arguments ("a", "b") give "engine property a = b".
     */
    public static int _1350;
    public static final Level _1350_LEVEL = Level.CONFIG;
    public static final String _1350_MSG = "engine property {0} = {1}";

    public static int _1351;
    public static final Level _1351_LEVEL = Level.WARNING;
    public static final String _1351_MSG = "fail to configure the access log : {0}";

    public static int _1352;
    public static final Level _1352_LEVEL = Level.WARNING;
    public static final String _1352_MSG = "fail to configure the user log : {0}";

    /**
     * _1500 to _1502 are FINE trace lines; _1502 takes five arguments in order: source,
     * descriptor, context group, web uri and context root.
     */
    public static int _1500;
    public static final Level _1500_LEVEL = Level.FINE;
    public static final String _1500_MSG = "create web module mbean : parent = {0}, registered = {1}";

    public static int _1501;
    public static final Level _1501_LEVEL = Level.FINE;
    public static final String _1501_MSG = "undeploy web module : context group = {0}, context = {1}";

    public static int _1502;
    public static final Level _1502_LEVEL = Level.FINE;
    public static final String _1502_MSG = "deploy web module : source = {0}, jeus-web-dd = {1}, context group = {2}, web uri = {3}, context root = {4}";

    public static int _1503;
    public static final Level _1503_LEVEL = Level.SEVERE;
    public static final String _1503_MSG = "no context group to deploy the web module to";

    public static int _1504;
    public static final Level _1504_LEVEL = Level.INFO;
    /**
     * The indices run against reading order: the caller passes the context group first, so ("g1",
     * "ctx") gives "context ctx deployed to context group g1".
     */
    public static final String _1504_MSG = "context {1} deployed to context group {0}";

    public static int _1505;
    public static final Level _1505_LEVEL = Level.SEVERE;
    public static final String _1505_MSG = "fail to read the jeus-web-dd : {0} : {1}";

    public static int _1506;
    public static final Level _1506_LEVEL = Level.INFO;
    /**
     * Three arguments: the module, the context group and the name it was deployed under.
     */
    public static final String _1506_MSG = "web module {0} deployed to context group {1} as {2}";

    public static int _1507;
    public static final Level _1507_LEVEL = Level.SEVERE;
    /**
     * _1507 to _1510 share one shape, with {0} as the verb: ("start", "hello", "timeout") gives
     * "fail to start servlet hello : timeout".
     */
    public static final String _1507_MSG = "fail to {0} servlet {1} : {2}";

    public static int _1508;
    public static final Level _1508_LEVEL = Level.SEVERE;
    public static final String _1508_MSG = "fail to {0} context {1} : {2}";

    public static int _1509;
    public static final Level _1509_LEVEL = Level.SEVERE;
    public static final String _1509_MSG = "fail to {0} listener {1} : {2}";

    public static int _1510;
    public static final Level _1510_LEVEL = Level.SEVERE;
    public static final String _1510_MSG = "fail to {0} context group {1} : {2}";

    public static int _1511;
    public static final Level _1511_LEVEL = Level.SEVERE;
    public static final String _1511_MSG = "fail to make a war archive of {0} : {1}";

    public static int _1513;
    public static final Level _1513_LEVEL = Level.SEVERE;
    public static final String _1513_MSG = "fail to register context group {0} : {1}";

    public static int _1514;
    public static final Level _1514_LEVEL = Level.WARNING;
    /**
     * A WARNING, so a missing policy is reported without the SEVERE level of the other deployment
     * failures here.
     */
    public static final String _1514_MSG = "application policy {0} does not exist : {1}";

    public static int _1550;
    public static final Level _1550_LEVEL = Level.SEVERE;
    /**
     * Same text as _2235 in JeusMessage_WebContainer1, which is only a WARNING; choose by the
     * level that is wanted.
     */
    public static final String _1550_MSG = "fail to reload context {0} : {1}";

    public static int _1551;
    public static final Level _1551_LEVEL = Level.SEVERE;
    public static final String _1551_MSG = "fail to resume context {0}";

    public static int _1552;
    public static final Level _1552_LEVEL = Level.SEVERE;
    public static final String _1552_MSG = "fail to suspend context {0}";

    public static int _1800;
    public static final Level _1800_LEVEL = Level.INFO;
    /**
     * Shows two ways to give credentials: -U with -P, or -f with a password file.
     */
    public static final String _1800_MSG = "usage : webadmin [-verbose] <node name>[_<container name>] [-U<user> -P<password> | -f<password file>] [command]";

    public static int _1801;
    public static final Level _1801_LEVEL = Level.INFO;
    /**
     * The whole pattern is one placeholder, so the line is exactly the text of the single
     * argument.
     */
    public static final String _1801_MSG = "{0}";

    public static int _1802;
    public static final Level _1802_LEVEL = Level.INFO;
    public static final String _1802_MSG = "the target servlet engine is not specified";

    public static int _1803;
    public static final Level _1803_LEVEL = Level.INFO;
    public static final String _1803_MSG = "WebAdmin for {0}";

    static {
        // last, so that every _LEVEL field is set when init reads them
        ErrorMsgManager.init(JeusMessage_WebContainer0.class);
    }
}
