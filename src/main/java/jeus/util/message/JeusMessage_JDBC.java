/*
 * Holds the log message catalog of the JDBC module as plain static fields, with nothing to call
 * beyond class loading. Each entry is three fields sharing one underscore number: a mutable int
 * code, a java.util.logging Level and a pattern string. The int fields have no initializer, so
 * they read 0 until something assigns them. The only code that runs is the closing static
 * initializer, which hands the class object to ErrorMsgManager.init after every field initializer
 * above it has run. Reading a code or level from outside first triggers this class's
 * initialization, so callers see the codes only after init has run.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog for the "JDBC" module: connection pools, data sources and their controller.
 * Each entry is the triple of an int code (set by ErrorMsgManager.init), a Level and a pattern
 * whose {n} take the arguments of the call.
 */
public final class JeusMessage_JDBC extends JeusMessage {
    /**
     * A compile-time String constant, so other classes copy its value into their own code;
     * renaming the module means recompiling every class that reads it.
     */
    public static final String moduleName = "JDBC";

    /**
     * Public and not final, so any class can overwrite it. Java also gives no guarantee against
     * two entries ending up with the same value.
     */
    public static int _3;
    /**
     * Level.SEVERE is an object, not a compile-time constant, so this field stays null until its
     * initializer runs in textual order. Reading it from another class triggers class
     * initialization.
     */
    public static final Level _3_LEVEL = Level.SEVERE;
    /**
     * Every _MSG field is a compile-time constant that the compiler copies into calling classes.
     * Reading it does not load this class, and a changed text only reaches callers once they are
     * recompiled. Single-argument example: with the argument "poolA", this reads "failed to create
     * the data source of the connection pool poolA".
     */
    public static final String _3_MSG = "failed to create the data source of the connection pool {0}";

    public static int _4;
    public static final Level _4_LEVEL = Level.SEVERE;
    public static final String _4_MSG = "failed to initialize the connection pool {0}";

    public static int _5;
    public static final Level _5_LEVEL = Level.SEVERE;
    public static final String _5_MSG = "failed to get a control XA connection from the data source";

    public static int _7;
    public static final Level _7_LEVEL = Level.SEVERE;
    public static final String _7_MSG = "failed to get a physical connection for the connection pool {0}";

    public static int _8;
    public static final Level _8_LEVEL = Level.WARNING;
    public static final String _8_MSG = "failed to get a disposable connection";

    public static int _9;
    /**
     * FINE ranks below INFO, so a java.util.logging setup left at its default INFO threshold drops
     * this and every other FINE entry.
     */
    public static final Level _9_LEVEL = Level.FINE;
    /**
     * Takes two arguments in order, pool then transaction. With "poolA" and "tx7" it reads "a
     * connection of the pool poolA is enlisted in the transaction tx7". The delist entry _12 takes
     * the same pair in the same order.
     */
    public static final String _9_MSG = "a connection of the pool {0} is enlisted in the transaction {1}";

    public static int _10;
    public static final Level _10_LEVEL = Level.SEVERE;
    public static final String _10_MSG = "failed to enlist the XA resource of the connection pool {0} in the current transaction";

    public static int _11;
    public static final Level _11_LEVEL = Level.SEVERE;
    public static final String _11_MSG = "failed to enlist the local XA resource of the connection pool {0} in the current transaction";

    public static int _12;
    public static final Level _12_LEVEL = Level.FINE;
    public static final String _12_MSG = "a connection of the pool {0} is delisted from the transaction {1}";

    public static int _13;
    public static final Level _13_LEVEL = Level.WARNING;
    public static final String _13_MSG = "failed to delist the XA resource of the connection pool {0}";

    public static int _14;
    public static final Level _14_LEVEL = Level.WARNING;
    public static final String _14_MSG = "the connection pool {0} is disabled or not working";

    public static int _15;
    public static final Level _15_LEVEL = Level.WARNING;
    public static final String _15_MSG = "failed to get the connection already bound to the current transaction: {0}";

    public static int _20;
    public static final Level _20_LEVEL = Level.WARNING;
    public static final String _20_MSG = "the connection store is already destroyed";

    public static int _21;
    public static final Level _21_LEVEL = Level.WARNING;
    public static final String _21_MSG = "timed out waiting for a free connection";

    public static int _22;
    public static final Level _22_LEVEL = Level.WARNING;
    public static final String _22_MSG = "an error occurred on a disposable connection: {0}";

    public static int _23;
    public static final Level _23_LEVEL = Level.WARNING;
    /**
     * Argument {0} is the connection and {1} the transaction. The commit, rollback, prepare and
     * end entries (_24, _32, _37, _102) keep that order, so a caller passing them the wrong way
     * round gets swapped text.
     */
    public static final String _23_MSG = "a local XA resource supports only one-phase commit (connection {0}, transaction {1})";

    public static int _24;
    public static final Level _24_LEVEL = Level.WARNING;
    public static final String _24_MSG = "failed to commit the connection {0} of the transaction {1}";

    public static int _25;
    public static final Level _25_LEVEL = Level.WARNING;
    /**
     * Takes two arguments: {0} is the connection and {1} its pooled connection.
     */
    public static final String _25_MSG = "failed to close the connection {0} (pooled connection {1}) after rollback";

    public static int _32;
    public static final Level _32_LEVEL = Level.WARNING;
    public static final String _32_MSG = "failed to roll back the connection {0} of the transaction {1}";

    public static int _37;
    public static final Level _37_LEVEL = Level.WARNING;
    public static final String _37_MSG = "failed to prepare the connection {0} of the transaction {1}";

    public static int _40;
    public static final Level _40_LEVEL = Level.FINE;
    public static final String _40_MSG = "bound the data source: {0}";

    public static int _41;
    public static final Level _41_LEVEL = Level.WARNING;
    public static final String _41_MSG = "failed to bind the data source: {0}";

    public static int _44;
    public static final Level _44_LEVEL = Level.SEVERE;
    /**
     * From here through _56, plus _100, the configuration-check entries are SEVERE, and all but
     * this one name the data source in {0}. The numeric ones also print the rejected value in {1}.
     */
    public static final String _44_MSG = "the export name of the data source is empty";

    public static int _45;
    public static final Level _45_LEVEL = Level.SEVERE;
    public static final String _45_MSG = "the vendor of the data source {0} is empty";

    public static int _46;
    public static final Level _46_LEVEL = Level.SEVERE;
    public static final String _46_MSG = "the data source {0} has an unknown vendor {1}";

    public static int _47;
    public static final Level _47_LEVEL = Level.SEVERE;
    public static final String _47_MSG = "the data source {0} has an invalid minimum pool size {1}";

    public static int _48;
    public static final Level _48_LEVEL = Level.SEVERE;
    public static final String _48_MSG = "the data source {0} has an invalid maximum pool size {1}";

    public static int _49;
    public static final Level _49_LEVEL = Level.SEVERE;
    public static final String _49_MSG = "the data source {0} has an invalid pool increase step {1}";

    public static int _50;
    public static final Level _50_LEVEL = Level.SEVERE;
    public static final String _50_MSG = "the data source {0} has an invalid resizing period {1}";

    public static int _51;
    public static final Level _51_LEVEL = Level.SEVERE;
    public static final String _51_MSG = "the data source {0} has an invalid waiting time {1}";

    public static int _53;
    public static final Level _53_LEVEL = Level.SEVERE;
    public static final String _53_MSG = "the data source {0} has an invalid maximum use count {1}";

    public static int _56;
    public static final Level _56_LEVEL = Level.SEVERE;
    /**
     * Shares its opening text with _49 and adds the reason. The two are separate entries, so
     * changing one pattern does not change the other.
     */
    public static final String _56_MSG = "the data source {0} has an invalid pool increase step {1}: the minimum and maximum sizes differ";

    public static int _64;
    public static final Level _64_LEVEL = Level.SEVERE;
    public static final String _64_MSG = "failed to create the DB2 data source wrapper";

    public static int _66;
    public static final Level _66_LEVEL = Level.INFO;
    /**
     * Only {n} is a placeholder, so the angle and square brackets print literally. The command
     * list here must match _84 and the info syntax in _85, since the three texts repeat it.
     */
    public static final String _66_MSG = "commands: info [-k count] [-i interval], enable <pool>, disable <pool>, shrink <pool>, resync <pool>, reconfig <pool>, coninfo <pool> [-k count] [-i interval], help, exit";

    public static int _69;
    public static final Level _69_LEVEL = Level.INFO;
    public static final String _69_MSG = "JEUS connection pool controller";

    public static int _76;
    public static final Level _76_LEVEL = Level.INFO;
    /**
     * Has no placeholders, so the whole usage line, brackets and bar included, prints as written.
     */
    public static final String _76_MSG = "usage: dbpooladmin [-verbose] <container name> [-U user -P password | -f password file] [command]";

    public static int _78;
    public static final Level _78_LEVEL = Level.WARNING;
    public static final String _78_MSG = "failed to get the connection pool information";

    public static int _79;
    public static final Level _79_LEVEL = Level.WARNING;
    public static final String _79_MSG = "unknown command: {0}";

    public static int _80;
    public static final Level _80_LEVEL = Level.WARNING;
    public static final String _80_MSG = "the command needs a connection pool name";

    public static int _81;
    public static final Level _81_LEVEL = Level.WARNING;
    public static final String _81_MSG = "failed to control the connection pool";

    public static int _84;
    public static final Level _84_LEVEL = Level.INFO;
    /**
     * Names the same seven pool commands as _66, plus help and exit. A command added to one list
     * should be added to the other.
     */
    public static final String _84_MSG = "info, enable, disable, shrink, resync, reconfig and coninfo control the connection pools of a container; help lists the commands, exit leaves";

    public static int _85;
    public static final Level _85_LEVEL = Level.WARNING;
    /**
     * Repeats the info syntax from _66 word for word, so a change to the info options has to be
     * made in both strings.
     */
    public static final String _85_MSG = "wrong arguments: info [-k count] [-i interval]";

    public static int _95;
    public static final Level _95_LEVEL = Level.SEVERE;
    public static final String _95_MSG = "failed to destroy the JDBC data source MBean {0}";

    public static int _96;
    public static final Level _96_LEVEL = Level.WARNING;
    public static final String _96_MSG = "failed to create the socket implementation for a database connection";

    public static int _100;
    public static final Level _100_LEVEL = Level.SEVERE;
    public static final String _100_MSG = "the data source class name of the data source {0} is empty";

    public static int _102;
    public static final Level _102_LEVEL = Level.WARNING;
    public static final String _102_MSG = "failed to end the transaction branch of the connection {0} (transaction {1})";

    public static int _103;
    public static final Level _103_LEVEL = Level.FINE;
    /**
     * The only entry with three arguments in this stretch. {0} is the control connection, {1} the
     * connection whose transaction ends, and {2} the transaction. For example, ("c1", "c2", "tx7")
     * gives "the control connection c1 ends the transaction of the connection c2 (transaction
     * tx7)".
     */
    public static final String _103_MSG = "the control connection {0} ends the transaction of the connection {1} (transaction {2})";

    public static int _207;
    public static final Level _207_LEVEL = Level.SEVERE;
    public static final String _207_MSG = "failed to update the connection pool";

    public static int _208;
    public static final Level _208_LEVEL = Level.INFO;
    /**
     * The quotes are escaped double quotes, which print literally. No pattern in this catalog has
     * an apostrophe; if patterns go through a java.text.MessageFormat-style formatter, a single
     * quote there starts quoted text and must be doubled. The five keys listed here are listed
     * again in _210, so both must stay in step.
     */
    public static final String _208_MSG = "enter \"key value\" lines (user, password, poolmin, poolmax, poolstep) and \".\" to apply";

    public static int _209;
    public static final Level _209_LEVEL = Level.WARNING;
    public static final String _209_MSG = "wrong reconfig line: give a key and a value";

    public static int _210;
    public static final Level _210_LEVEL = Level.WARNING;
    /**
     * Lists the same five keys as _208, and has no placeholder for the rejected key, so the key
     * itself is not shown.
     */
    public static final String _210_MSG = "unknown reconfig key: use user, password, poolmin, poolmax or poolstep";

    public static int _215;
    public static final Level _215_LEVEL = Level.WARNING;
    public static final String _215_MSG = "failed to close the statement cache of the pooled connection: {0}";

    public static int _216;
    public static final Level _216_LEVEL = Level.WARNING;
    public static final String _216_MSG = "failed to handle the error of the pooled connection: {0}";

    public static int _218;
    public static final Level _218_LEVEL = Level.WARNING;
    public static final String _218_MSG = "failed to get a connection: {0}";

    public static int _219;
    public static final Level _219_LEVEL = Level.WARNING;
    /**
     * Has no arguments, so the text alone names the two operations, close and isClosed.
     */
    public static final String _219_MSG = "this connection handle supports only close and isClosed";

    public static int _220;
    public static final Level _220_LEVEL = Level.WARNING;
    public static final String _220_MSG = "the connection is broken and will be discarded";

    public static int _221;
    public static final Level _221_LEVEL = Level.FINE;
    public static final String _221_MSG = "forcibly closed the database session {0}";

    public static int _223;
    public static final Level _223_LEVEL = Level.WARNING;
    public static final String _223_MSG = "the connection is already closed";

    public static int _300;
    public static final Level _300_LEVEL = Level.WARNING;
    public static final String _300_MSG = "failed to prepare the cluster data source: {0}";

    public static int _301;
    public static final Level _301_LEVEL = Level.WARNING;
    public static final String _301_MSG = "failed to get a connection from the data source {0} of the cluster";

    public static int _302;
    public static final Level _302_LEVEL = Level.WARNING;
    public static final String _302_MSG = "the data source {0} of the cluster is not available";

    public static int _303;
    public static final Level _303_LEVEL = Level.WARNING;
    public static final String _303_MSG = "the data source {0} of the cluster failed; trying the next one";

    public static int _304;
    public static final Level _304_LEVEL = Level.WARNING;
    public static final String _304_MSG = "the MBean of the connection pool is already registered: {0}";

    public static int _305;
    public static final Level _305_LEVEL = Level.WARNING;
    public static final String _305_MSG = "failed to get a pooled connection of {0}";

    public static int _307;
    public static final Level _307_LEVEL = Level.WARNING;
    public static final String _307_MSG = "failed to check the connection of the connection timer: {0}";

    public static int _310;
    public static final Level _310_LEVEL = Level.FINE;
    public static final String _310_MSG = "created the physical connection {0}";

    public static int _311;
    public static final Level _311_LEVEL = Level.FINE;
    public static final String _311_MSG = "reusing the connection {0} bound to the current transaction";

    public static int _312;
    public static final Level _312_LEVEL = Level.FINE;
    public static final String _312_MSG = "checking the connection with the query {0}";

    public static int _321;
    public static final Level _321_LEVEL = Level.SEVERE;
    /**
     * Differs from _322: this one says no data source was available, while _322 says every one was
     * tried and failed. _302 and _303 report a single data source in {0}.
     */
    public static final String _321_MSG = "no data source of the cluster data source {0} is available";

    public static int _322;
    public static final Level _322_LEVEL = Level.SEVERE;
    public static final String _322_MSG = "every data source of the cluster {0} failed";

    public static int _323;
    public static final Level _323_LEVEL = Level.SEVERE;
    public static final String _323_MSG = "failed to create the cluster data source {0}";

    public static int _324;
    public static final Level _324_LEVEL = Level.FINE;
    public static final String _324_MSG = "the cluster data source switched to {0}";

    public static int _325;
    public static final Level _325_LEVEL = Level.FINE;
    public static final String _325_MSG = "the database session id of the connection is {0}";

    public static int _326;
    public static final Level _326_LEVEL = Level.FINE;
    public static final String _326_MSG = "could not find the database session id of the connection {0}";

    public static int _327;
    public static final Level _327_LEVEL = Level.FINE;
    public static final String _327_MSG = "query for the session serial number: {0}";

    public static int _328;
    public static final Level _328_LEVEL = Level.FINE;
    public static final String _328_MSG = "query to kill the session: {0}";

    public static int _329;
    public static final Level _329_LEVEL = Level.WARNING;
    public static final String _329_MSG = "the database session {0} is not found";

    public static int _330;
    public static final Level _330_LEVEL = Level.SEVERE;
    public static final String _330_MSG = "the cluster data source has no data source list";

    public static int _331;
    public static final Level _331_LEVEL = Level.SEVERE;
    public static final String _331_MSG = "unknown data source type {0}";

    public static int _334;
    public static final Level _334_LEVEL = Level.INFO;
    /**
     * The three arguments must come in the order minimum, maximum, step. For example (5, 20, 2)
     * gives "the connection pool is resized: min 5, max 20, step 2".
     */
    public static final String _334_MSG = "the connection pool is resized: min {0}, max {1}, step {2}";

    public static int _337;
    public static final Level _337_LEVEL = Level.WARNING;
    public static final String _337_MSG = "the broken connection: {0}";

    public static int _338;
    public static final Level _338_LEVEL = Level.WARNING;
    public static final String _338_MSG = "failed to get a working connection: {0}";

    public static int _339;
    public static final Level _339_LEVEL = Level.FINE;
    public static final String _339_MSG = "checking every idle connection of the pool";

    public static int _340;
    public static final Level _340_LEVEL = Level.WARNING;
    public static final String _340_MSG = "an idle connection failed the check and is replaced";

    public static int _341;
    public static final Level _341_LEVEL = Level.WARNING;
    public static final String _341_MSG = "failed to create a replacement for a broken idle connection";

    public static int _346;
    public static final Level _346_LEVEL = Level.FINE;
    public static final String _346_MSG = "looking up the connection pool {0}";

    public static int _347;
    public static final Level _347_LEVEL = Level.FINE;
    public static final String _347_MSG = "found the connection pool {0}";

    public static int _382;
    public static final Level _382_LEVEL = Level.SEVERE;
    public static final String _382_MSG = "the data source id {0} is defined twice";

    public static int _386;
    public static final Level _386_LEVEL = Level.SEVERE;
    public static final String _386_MSG = "the data source {0} has no data source id and type";

    public static int _394;
    public static final Level _394_LEVEL = Level.FINE;
    public static final String _394_MSG = "recording the statistics of the connection pool {0}";

    public static int _406;
    public static final Level _406_LEVEL = Level.SEVERE;
    public static final String _406_MSG = "the object {0} is not a property reference";

    public static int _409;
    public static final Level _409_LEVEL = Level.SEVERE;
    public static final String _409_MSG = "unknown data source type";

    public static int _426;
    public static final Level _426_LEVEL = Level.SEVERE;
    public static final String _426_MSG = "no connection pool information for the data source";

    public static int _441;
    public static final Level _441_LEVEL = Level.WARNING;
    /**
     * {0} is the required prefix, which the caller supplies, so the pattern names no prefix of its
     * own.
     */
    public static final String _441_MSG = "the URL must start with {0}";

    public static int _442;
    public static final Level _442_LEVEL = Level.WARNING;
    public static final String _442_MSG = "no connection pool name is given";

    static {
        // Last, so that every _LEVEL above is set when init reads them.
        ErrorMsgManager.init(JeusMessage_JDBC.class);
    }
}
