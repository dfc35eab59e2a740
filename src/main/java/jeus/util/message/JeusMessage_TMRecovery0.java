/*
 * Holds the messages of transaction recovery. These cover writing and reading the transaction log
 * (1001–1103), scanning XA resources for in-doubt branches and completing them (1201–1233),
 * handling subordinate transactions kept for a root coordinator (1301–1309), and tracing the
 * recovery table (1401–1406). Levels rise with importance: FINEST for table bookkeeping, FINE and
 * FINER for per-item steps, INFO for counts and outcomes, WARNING for failures, and SEVERE for the
 * single entry 1006. Several patterns use their placeholders out of order, so callers must pass
 * arguments by index, not by where they appear in the sentence.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog for the "TMRecovery" module. Each entry is a triple that shares one number: an int
 * code field assigned by ErrorMsgManager.init, a Level, and a pattern string with {n} placeholders
 * for the values the call passes.
 */
public final class JeusMessage_TMRecovery0 extends JeusMessage {
    /**
     * A compile-time constant inlined into readers, distinct from the "TM" value of the other two
     * catalogs.
     */
    public static final String moduleName = "TMRecovery";

    public static int _1001;
    public static final Level _1001_LEVEL = Level.FINE;
    public static final String _1001_MSG = "opening transaction log {0}";

    public static int _1004;
    /**
     * INFO. The external transaction fills {0} and the value that completed it fills {1}.
     */
    public static final Level _1004_LEVEL = Level.INFO;
    public static final String _1004_MSG = "in-doubt external transaction {0} is completed by {1}";

    public static int _1005;
    public static final Level _1005_LEVEL = Level.FINE;
    public static final String _1005_MSG = "XA resource {0} is logged for recovery";

    public static int _1006;
    /**
     * The only SEVERE entry in this catalog. It has no placeholder, so unlike the success entry
     * 1005 it does not name the resource.
     */
    public static final Level _1006_LEVEL = Level.SEVERE;
    public static final String _1006_MSG = "cannot log the XA resource for recovery";

    public static int _1007;
    public static final Level _1007_LEVEL = Level.FINER;
    /**
     * The transaction fills {0} and its external Xid fills {1}, which is printed inside the
     * parentheses.
     */
    public static final String _1007_MSG = "commit decision of transaction {0} (external Xid {1}) is logged";

    public static int _1008;
    public static final Level _1008_LEVEL = Level.FINER;
    public static final String _1008_MSG = "completion of transaction {0} is logged";

    public static int _1101;
    public static final Level _1101_LEVEL = Level.FINE;
    public static final String _1101_MSG = "XA resource {0} is read from the transaction log";

    public static int _1102;
    public static final Level _1102_LEVEL = Level.INFO;
    public static final String _1102_MSG = "incomplete transaction {0} is read from the transaction log";

    public static int _1103;
    public static final Level _1103_LEVEL = Level.INFO;
    public static final String _1103_MSG = "incomplete external transaction {0} (Xid {1}) is read from the transaction log";

    public static int _1201;
    public static final Level _1201_LEVEL = Level.FINE;
    public static final String _1201_MSG = "open the recovery connection of {0}";

    public static int _1202;
    public static final Level _1202_LEVEL = Level.FINE;
    public static final String _1202_MSG = "XA resource {0} is the same resource manager as one already recovered; it is skipped";

    public static int _1203;
    public static final Level _1203_LEVEL = Level.INFO;
    /**
     * The placeholders run backwards in the sentence: the count {1} comes first and the resource
     * {0} last, so arguments (r, 4) read "4 in-doubt branches are found in XA resource r".
     */
    public static final String _1203_MSG = "{1} in-doubt branches are found in XA resource {0}";

    public static int _1204;
    public static final Level _1204_LEVEL = Level.INFO;
    /**
     * Four placeholders, with {3} placed before {2}: arguments (b, k, s, t) read "in-doubt branch
     * b of k transaction t : s", so the fourth argument lands in the middle and the third at the
     * end.
     */
    public static final String _1204_MSG = "in-doubt branch {0} of {1} transaction {3} : {2}";

    public static int _1205;
    public static final Level _1205_LEVEL = Level.INFO;
    public static final String _1205_MSG = "in-doubt branch {0} is committed on {1}";

    public static int _1206;
    public static final Level _1206_LEVEL = Level.INFO;
    public static final String _1206_MSG = "in-doubt branch {0} is rolled back on {1}";

    public static int _1207;
    public static final Level _1207_LEVEL = Level.INFO;
    public static final String _1207_MSG = "in-doubt branch {0} waits for the decision of the outside transaction manager";

    public static int _1208;
    public static final Level _1208_LEVEL = Level.WARNING;
    public static final String _1208_MSG = "cannot complete in-doubt branch {0} with {1}";

    public static int _1209;
    public static final Level _1209_LEVEL = Level.FINE;
    /**
     * 1209 and 1210 differ in scope. 1209 covers a branch not made by any JEUS transaction
     * manager, and 1210 covers one made by a different manager than this one. Both take only the
     * branch as {0}.
     */
    public static final String _1209_MSG = "branch {0} was not made by a JEUS transaction manager; it is skipped";

    public static int _1210;
    public static final Level _1210_LEVEL = Level.FINE;
    public static final String _1210_MSG = "branch {0} was not made by this transaction manager; it is skipped";

    public static int _1211;
    public static final Level _1211_LEVEL = Level.WARNING;
    public static final String _1211_MSG = "cannot open the recovery connection of {0}";

    public static int _1212;
    public static final Level _1212_LEVEL = Level.WARNING;
    public static final String _1212_MSG = "cannot recover the in-doubt branches of XA resource {0}";

    public static int _1213;
    public static final Level _1213_LEVEL = Level.INFO;
    /**
     * The placeholders are in sentence order: the outcome applied {0}, the child branch {1}, the
     * external transaction {2}, and where it was applied {3}.
     */
    public static final String _1213_MSG = "{0} is applied to child branch {1} of external transaction {2} on {3}";

    public static int _1214;
    public static final Level _1214_LEVEL = Level.FINE;
    public static final String _1214_MSG = "waiting for the end of the transaction recovery";

    public static int _1215;
    public static final Level _1215_LEVEL = Level.FINE;
    public static final String _1215_MSG = "incomplete transaction of external Xid {0} : {1}";

    public static int _1216;
    public static final Level _1216_LEVEL = Level.FINE;
    public static final String _1216_MSG = "recover the in-doubt branches of XA resource {0}";

    public static int _1217;
    public static final Level _1217_LEVEL = Level.WARNING;
    public static final String _1217_MSG = "recover of the XA resource failed with {0}";

    public static int _1218;
    public static final Level _1218_LEVEL = Level.WARNING;
    public static final String _1218_MSG = "recovery of failed resources is retried; {0} retries so far";

    public static int _1219;
    public static final Level _1219_LEVEL = Level.INFO;
    /**
     * 1219 to 1223, with 1229 and 1232, are the INFO summary of a recovery run: start, the
     * resource count, the counts of transactions left and of failed resources, and done. Each
     * count fills {0}, and the plural wording is fixed, so 1 still reads as a plural.
     */
    public static final String _1219_MSG = "transaction recovery starts";

    public static int _1220;
    public static final Level _1220_LEVEL = Level.INFO;
    public static final String _1220_MSG = "{0} XA resources are to be recovered";

    public static int _1221;
    public static final Level _1221_LEVEL = Level.INFO;
    public static final String _1221_MSG = "{0} incomplete transactions are left";

    public static int _1222;
    public static final Level _1222_LEVEL = Level.INFO;
    public static final String _1222_MSG = "{0} incomplete external transactions are left";

    public static int _1223;
    public static final Level _1223_LEVEL = Level.INFO;
    public static final String _1223_MSG = "transaction recovery is done";

    public static int _1224;
    public static final Level _1224_LEVEL = Level.INFO;
    /**
     * 1224 to 1228 form an indented report. The four leading spaces of 1225–1227 and the eight of
     * 1228 belong to the patterns, so when these entries are logged one after another each child
     * branch sits under the "child branches :" header. Trimming the spaces flattens the report.
     */
    public static final String _1224_MSG = "incomplete transaction : ltid {0}";

    public static int _1225;
    public static final Level _1225_LEVEL = Level.INFO;
    public static final String _1225_MSG = "    start time : {0}";

    public static int _1226;
    public static final Level _1226_LEVEL = Level.INFO;
    public static final String _1226_MSG = "    external Xid : {0}";

    public static int _1227;
    public static final Level _1227_LEVEL = Level.INFO;
    public static final String _1227_MSG = "    child branches :";

    public static int _1228;
    public static final Level _1228_LEVEL = Level.INFO;
    public static final String _1228_MSG = "        {0}";

    public static int _1229;
    public static final Level _1229_LEVEL = Level.INFO;
    public static final String _1229_MSG = "{0} XA resources failed in recovery";

    public static int _1230;
    public static final Level _1230_LEVEL = Level.INFO;
    public static final String _1230_MSG = "in-doubt subordinate transactions : {0}";

    public static int _1231;
    public static final Level _1231_LEVEL = Level.WARNING;
    /**
     * Again out of order: {1} comes before {0}, which sits in parentheses, so arguments (a, b)
     * read "cannot compare the resource manager of XA resource b (a)".
     */
    public static final String _1231_MSG = "cannot compare the resource manager of XA resource {1} ({0})";

    public static int _1232;
    public static final Level _1232_LEVEL = Level.INFO;
    public static final String _1232_MSG = "{0} incomplete OTS transactions are left";

    public static int _1233;
    public static final Level _1233_LEVEL = Level.WARNING;
    public static final String _1233_MSG = "completion of an in-doubt branch failed with {0}";

    public static int _1301;
    public static final Level _1301_LEVEL = Level.FINE;
    public static final String _1301_MSG = "in-doubt subordinate branch {0} of root coordinator {1} is kept";

    public static int _1302;
    public static final Level _1302_LEVEL = Level.FINE;
    public static final String _1302_MSG = "prepared subordinate transaction {0} of root coordinator {1} is kept";

    public static int _1303;
    public static final Level _1303_LEVEL = Level.FINE;
    public static final String _1303_MSG = "subordinate transaction {0} of root coordinator {1} is completed";

    public static int _1304;
    public static final Level _1304_LEVEL = Level.INFO;
    public static final String _1304_MSG = "{0} is applied to in-doubt subordinate branch {1} of transaction {2}";

    public static int _1305;
    public static final Level _1305_LEVEL = Level.INFO;
    /**
     * {2} comes before {1}: arguments (c, x, t) read "c is applied to prepared subordinate
     * transaction t (Xid x)".
     */
    public static final String _1305_MSG = "{0} is applied to prepared subordinate transaction {2} (Xid {1})";

    public static int _1306;
    public static final Level _1306_LEVEL = Level.FINE;
    public static final String _1306_MSG = "no in-doubt subordinate transaction is kept for the root coordinator of transaction {0}";

    public static int _1307;
    public static final Level _1307_LEVEL = Level.INFO;
    public static final String _1307_MSG = "{0} is applied to the in-doubt subordinate transactions of transaction {1}";

    public static int _1308;
    public static final Level _1308_LEVEL = Level.INFO;
    /**
     * 1308 at INFO and 1309 at WARNING pair a replay request to a root coordinator with its
     * failure. Each takes only the coordinator as {0}.
     */
    public static final String _1308_MSG = "ask root coordinator {0} to replay the completion of the in-doubt subordinate transactions";

    public static int _1309;
    public static final Level _1309_LEVEL = Level.WARNING;
    public static final String _1309_MSG = "cannot ask root coordinator {0} to replay completion";

    public static int _1401;
    public static final Level _1401_LEVEL = Level.FINEST;
    /**
     * 1401 to 1406 are FINEST and trace the recovery table. 1403/1404 and 1405/1406 are empty and
     * non-empty pairs: the non-empty entry takes the count as {0} and moves the owner to {1}, e.g.
     * (3, c) reads "3 in-doubt branches of root coordinator c".
     */
    public static final String _1401_MSG = "root coordinator {0} is added to the recovery table";

    public static int _1402;
    public static final Level _1402_LEVEL = Level.FINEST;
    /**
     * The branch fills {0} and the root coordinator it was filed under fills {1}.
     */
    public static final String _1402_MSG = "branch {0} of root coordinator {1} is removed from the recovery table";

    public static int _1403;
    public static final Level _1403_LEVEL = Level.FINEST;
    public static final String _1403_MSG = "no in-doubt branch of root coordinator {0}";

    public static int _1404;
    public static final Level _1404_LEVEL = Level.FINEST;
    public static final String _1404_MSG = "{0} in-doubt branches of root coordinator {1}";

    public static int _1405;
    public static final Level _1405_LEVEL = Level.FINEST;
    public static final String _1405_MSG = "no in-doubt branch of transaction {0}";

    public static int _1406;
    public static final Level _1406_LEVEL = Level.FINEST;
    public static final String _1406_MSG = "{0} in-doubt branches of transaction {1}";

    static {
        // last, so that every _LEVEL field is set when init reads them
        ErrorMsgManager.init(JeusMessage_TMRecovery0.class);
    }
}
