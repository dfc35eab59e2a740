/*
 * Holds the message catalogue for the Connector module as groups of three static fields: an int
 * code, a java.util.logging Level and a message text whose {0} and {1} placeholders take caller
 * arguments. The int codes get no value in this class, so they stay 0 until other code writes
 * them. The closing static block looks up this class's Class object and passes it to
 * ErrorMsgManager.init. The _MSG strings and moduleName are compile-time constants that javac
 * copies into the classes that use them, so reading one of them does not load or initialize this
 * class, while touching a code or Level field does.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * JeusMessage_Connector keeps the constants<BR>
 * for CONNECTOR message codes<BR>
 *
 */

public final class JeusMessage_Connector extends JeusMessage {
    /**
     * Module label for this catalogue; every code field below starts its name with the same word.
     */
    public static final String moduleName = "Connector";

    /**
     * Each entry is three fields sharing one name: the int code, name_LEVEL and name_MSG. The code
     * is non-final with no initializer, so it reads 0 until something outside this class writes
     * it.
     */
    public static int Connector_1;
    /**
     * Level.OFF, the highest java.util.logging level value, is used by nearly every entry; only 8,
     * 18, 21 and 41 use FINEST, 28 and 29 use WARNING, and 52 uses SEVERE.
     */
    public static final Level Connector_1_LEVEL = Level.OFF;
    /**
     * This text has no placeholder, so it takes no arguments; the bracketed word at the start is
     * part of the literal text, not a slot to fill.
     */
    public static final String Connector_1_MSG = "[ConnectorDescriptor] exportName must be set";

    public static int Connector_2;
    public static final Level Connector_2_LEVEL = Level.OFF;
    /**
     * Entries that put [{0}] after the leading tag expect at least one argument, which appears in
     * brackets ahead of the rest of the text.
     */
    public static final String Connector_2_MSG = "[ConnectorDescriptor] [{0}] ManagedConnectionFactory Class Name must be set";

    public static int Connector_3;
    public static final Level Connector_3_LEVEL = Level.OFF;
    public static final String Connector_3_MSG = "[ConnectorDescriptor] [{0}] Connection Interface Class Name must be set";

    public static int Connector_4;
    public static final Level Connector_4_LEVEL = Level.OFF;
    /**
     * Needs two arguments: {0} for the bracketed prefix and {1} for the value that broke the
     * greater-than-zero rule. Connector_5 and Connector_6 have the same shape.
     */
    public static final String Connector_4_MSG = "[ConnectorDescriptor] [{0}] max must be greater than 0 [{1}]";

    public static int Connector_5;
    public static final Level Connector_5_LEVEL = Level.OFF;
    public static final String Connector_5_MSG = "[ConnectorDescriptor] [{0}] resizingPeriod must be greater than 0 [{1}]";

    public static int Connector_6;
    public static final Level Connector_6_LEVEL = Level.OFF;
    public static final String Connector_6_MSG = "[ConnectorDescriptor] [{0}] waitingTime must be greater than 0 [{1}]";

    public static int Connector_7;
    public static final Level Connector_7_LEVEL = Level.OFF;
    /**
     * Same wording as Connector_46_MSG under a separate code, so changing the text of one leaves
     * the other as it was.
     */
    public static final String Connector_7_MSG = "[ConnectorDescriptor] [{0}] For ManagedConnectionFactory supporting XATransaction, UserName and Password must be given for recovery process";

    public static int Connector_8;
    public static final Level Connector_8_LEVEL = Level.FINEST;
    /**
     * If this is logged through java.util.logging with its default INFO threshold, a record at
     * FINEST is dropped unless both the logger and the handler are set lower.
     */
    public static final String Connector_8_MSG = "[ConnectionEventListenerImpl] a connection error occurred";

    public static int Connector_9;
    public static final Level Connector_9_LEVEL = Level.OFF;
    public static final String Connector_9_MSG = "[ConnectionEventListenerImpl] Local Transaction begins during doing a global transaction";

    public static int Connector_10;
    public static final Level Connector_10_LEVEL = Level.OFF;
    public static final String Connector_10_MSG = "[ConnectionHelper] this connection has already bean closed";

    public static int Connector_11;
    public static final Level Connector_11_LEVEL = Level.OFF;
    public static final String Connector_11_MSG = "[ConnectionHelper] at most one Connector supporting Local Transaction only can be included in a global transaction";

    public static int Connector_12;
    public static final Level Connector_12_LEVEL = Level.OFF;
    public static final String Connector_12_MSG = "[ConnectionHelper] a problem during checking the status of connector";

    public static int Connector_13;
    public static final Level Connector_13_LEVEL = Level.OFF;
    public static final String Connector_13_MSG = "[ConnectionManagerImpl] failed to create ConnectionManager ";

    public static int Connector_14;
    public static final Level Connector_14_LEVEL = Level.OFF;
    public static final String Connector_14_MSG = "[ConnectionManagerImpl] failed to create Connection Sesssion";

    public static int Connector_15;
    public static final Level Connector_15_LEVEL = Level.OFF;
    public static final String Connector_15_MSG = "[ConnectionManagerImpl] failed to create Subject";

    public static int Connector_16;
    public static final Level Connector_16_LEVEL = Level.OFF;
    public static final String Connector_16_MSG = "[ConnectionManagerImpl] failed to get ManagedConnectioFactory from Reference";

    public static int Connector_17;
    public static final Level Connector_17_LEVEL = Level.OFF;
    public static final String Connector_17_MSG = "[ConnectionManagerImpl] This connection manager is not working";

    public static int Connector_18;
    public static final Level Connector_18_LEVEL = Level.FINEST;
    /**
     * FINEST, like Connector_8, 21 and 41; the text has no placeholder, so nothing about the
     * failed request is carried in the message itself.
     */
    public static final String Connector_18_MSG = "[ConnectionManagerImpl] a problem during getting a connection";

    public static int Connector_19;
    public static final Level Connector_19_LEVEL = Level.OFF;
    public static final String Connector_19_MSG = "[ConnectionManagerImpl] a problem in innerGetConnection()";

    public static int Connector_20;
    public static final Level Connector_20_LEVEL = Level.OFF;
    public static final String Connector_20_MSG = "[ConnectionManagerImpl] A BasicPassword information must be given for Contained-managed authentication";

    public static int Connector_21;
    public static final Level Connector_21_LEVEL = Level.FINEST;
    public static final String Connector_21_MSG = "[ConnectionManagerImpl] failed to get authentication information";

    public static int Connector_22;
    public static final Level Connector_22_LEVEL = Level.OFF;
    public static final String Connector_22_MSG = "[ConnectionWrapperGenerator] failed to load Connection Interface class";

    public static int Connector_23;
    public static final Level Connector_23_LEVEL = Level.OFF;
    public static final String Connector_23_MSG = "[ConnectionWrapperGenerator] failed to get the method list of Connection Interface";

    public static int Connector_24;
    public static final Level Connector_24_LEVEL = Level.OFF;
    /**
     * Takes one argument, shown in brackets: the file that could not be created.
     */
    public static final String Connector_24_MSG = "[ConnectionWrapperGenerator] failed to create file [{0}]";

    public static int Connector_25;
    public static final Level Connector_25_LEVEL = Level.OFF;
    public static final String Connector_25_MSG = "[ConnectionWrapperGenerator] a problem during generating a wrapper class";

    public static int Connector_26;
    public static final Level Connector_26_LEVEL = Level.OFF;
    public static final String Connector_26_MSG = "[ConnectionWrapperGenerator] a problem during compiling the generated class";

    public static int Connector_27;
    public static final Level Connector_27_LEVEL = Level.OFF;
    public static final String Connector_27_MSG = "[ConnectionWrapperGenerator] failed to delete the generated file";

    public static int Connector_28;
    public static final Level Connector_28_LEVEL = Level.WARNING;
    /**
     * WARNING is above the default INFO threshold, so both this success notice and the failure in
     * Connector_29 pass that default if they are logged through java.util.logging.
     */
    public static final String Connector_28_MSG = "[ConnectorBinder] ManagedConnectionFactory [{0}] bound";

    public static int Connector_29;
    public static final Level Connector_29_LEVEL = Level.WARNING;
    public static final String Connector_29_MSG = "[ConnectorBinder] failed to bind ManagedConnectionFactory [{0}]";

    public static int Connector_30;
    public static final Level Connector_30_LEVEL = Level.OFF;
    /**
     * The text expects two arguments, written inside the brackets and joined by ::.
     */
    public static final String Connector_30_MSG = "[ConnectorBinder] failed to invoke method [{0}::{1}]";

    public static int Connector_31;
    public static final Level Connector_31_LEVEL = Level.OFF;
    public static final String Connector_31_MSG = "[ConnectorManager] failed to create ConnectionFactory [{0}]";

    public static int Connector_32;
    public static final Level Connector_32_LEVEL = Level.OFF;
    public static final String Connector_32_MSG = "[ConnectorManager] a problem during registering ConnectionFactory to TM [{0}]";

    public static int Connector_33;
    public static final Level Connector_33_LEVEL = Level.OFF;
    /**
     * The bracketed {0} names the ConnectionFactory; Connector_31 to Connector_35 each take this
     * single argument.
     */
    public static final String Connector_33_MSG = "[ConnectorManager] no such ConnectionFactory [{0}] ";

    public static int Connector_34;
    public static final Level Connector_34_LEVEL = Level.OFF;
    public static final String Connector_34_MSG = "[ConnectorManager] ConnectionFactory [{0}] is resynchronized";

    public static int Connector_35;
    public static final Level Connector_35_LEVEL = Level.OFF;
    public static final String Connector_35_MSG = "[ConnectorManager] a problem during resynchronizing [{0}]";

    public static int Connector_36;
    public static final Level Connector_36_LEVEL = Level.OFF;
    public static final String Connector_36_MSG = "[JCALocalXAResourceWrapper] failed to start a branch";

    public static int Connector_37;
    public static final Level Connector_37_LEVEL = Level.OFF;
    public static final String Connector_37_MSG = "[JCALocalXAResourceWrapper] a local xa resource must be committed within 1 phase";

    public static int Connector_38;
    public static final Level Connector_38_LEVEL = Level.OFF;
    public static final String Connector_38_MSG = "[JCALocalXAResourceWrapper] failed to commit a branch";

    public static int Connector_39;
    public static final Level Connector_39_LEVEL = Level.OFF;
    public static final String Connector_39_MSG = "[JCALocalXAResourceWrapper] failed to rollback a branch";

    public static int Connector_40;
    public static final Level Connector_40_LEVEL = Level.OFF;
    public static final String Connector_40_MSG = "[JCAXAResourceWrapper] failed to commit a branch";

    public static int Connector_41;
    public static final Level Connector_41_LEVEL = Level.FINEST;
    public static final String Connector_41_MSG = "[JCAXAResourceWrapper] failed to end a branch";

    public static int Connector_42;
    public static final Level Connector_42_LEVEL = Level.OFF;
    public static final String Connector_42_MSG = "[JCAXAResourceWrapper] failed to prepare a branch";

    public static int Connector_43;
    public static final Level Connector_43_LEVEL = Level.OFF;
    public static final String Connector_43_MSG = "[JCAXAResourceWrapper] failed to rollback a branch";

    public static int Connector_44;
    public static final Level Connector_44_LEVEL = Level.OFF;
    public static final String Connector_44_MSG = "[ManagedConnectionPool] timeout during waiting for a connection";

    public static int Connector_45;
    public static final Level Connector_45_LEVEL = Level.OFF;
    public static final String Connector_45_MSG = "[PoolTable] all connections are busy";

    public static int Connector_46;
    /**
     * From Connector_46 to Connector_55 the modifiers are written final static; Java treats this
     * exactly like static final, so these fields are still constants.
     */
    public final static Level Connector_46_LEVEL = Level.OFF;
    public final static String Connector_46_MSG = "[ConnectorDescriptor] [{0}] For ManagedConnectionFactory supporting XATransaction, UserName and Password must be given for recovery process";

    public static int Connector_47;
    public final static Level Connector_47_LEVEL = Level.OFF;
    public final static String Connector_47_MSG = "[ConnectionWrapperGenerator] generating wrapper class for [{0}]";

    public static int Connector_48;
    public final static Level Connector_48_LEVEL = Level.OFF;
    public final static String Connector_48_MSG = "[ConnectionHelper] failed to create a ConnectionHelper";

    public static int Connector_49;
    public final static Level Connector_49_LEVEL = Level.OFF;
    /**
     * Everything after the tag is one placeholder, so the caller supplies the whole message body
     * as {0}.
     */
    public final static String Connector_49_MSG = "[ConnectionWrapperGenerator] {0}";

    public static int Connector_50;
    public final static Level Connector_50_LEVEL = Level.OFF;
    public final static String Connector_50_MSG = "[ConnectionWrapperGenerator] compiling the generated files ...";

    public static int Connector_51;
    public final static Level Connector_51_LEVEL = Level.OFF;
    public final static String Connector_51_MSG = "[ConnectionWrapperGenerator] deleting the generated .java files ...";

    public static int Connector_52;
    public final static Level Connector_52_LEVEL = Level.SEVERE;
    /**
     * The only SEVERE entry in this class, ranking above the WARNING pair 28 and 29 and above the
     * default INFO threshold of java.util.logging.
     */
    public final static String Connector_52_MSG = "[ConnectionHelper] a problem in committing a uncompleted local transaction forcibly";

    public static int Connector_53;
    public final static Level Connector_53_LEVEL = Level.OFF;
    public final static String Connector_53_MSG = "[ConnectorProperty] each property has name, type, and value";

    public static int Connector_54;
    public final static Level Connector_54_LEVEL = Level.OFF;
    /**
     * The + joins two literals at compile time, so this field is still a compile-time constant
     * String and is inlined into its users like the others.
     */
    public final static String Connector_54_MSG = "[ConnectorProperty] type value must be one of java.lang.Boolean, java.lang.String, java.lang.Integer,"
            + "java.lang.Double, java.lang.Byte, java.lang.Short, java.lang.Long, java.lang.Float, and java.lang.Character";

    public static int Connector_55;
    public final static Level Connector_55_LEVEL = Level.OFF;
    /**
     * Last entry of the first block. The numbering then jumps to 101 and later skips 128 to 130
     * and 133 to 136, so a new entry must use a suffix that no field has taken yet.
     */
    public final static String Connector_55_MSG = "[ManagedConnectionHandler] Error occurred during destroy managed connection";

    //-------  connectoradmin command -----------
    public static int Connector_101;
    /**
     * Every entry from 101 to 143 uses Level.OFF and holds console text for the connectoradmin
     * tool: errors, login prompts, help lines and pool info labels.
     */
    public static final Level Connector_101_LEVEL = Level.OFF;
    public static final String Connector_101_MSG = "[ConnectorPoolController] fail to initailize Logger";

    public static int Connector_102;
    public static final Level Connector_102_LEVEL = Level.OFF;
    /**
     * A usage line rather than an error: each [ | x] group reads as a choice between leaving the
     * argument out and giving x.
     */
    public static final String Connector_102_MSG = "[ConnectorPoolController] connectoradmin [ | -verbose] [engine container name] [ | node name]";

    public static int Connector_103;
    public static final Level Connector_103_LEVEL = Level.OFF;
    /**
     * Takes one argument for the target named after the words fail to connect to.
     */
    public static final String Connector_103_MSG = "[ConnectorPoolController] fail to connect to {0}";

    public static int Connector_104;
    public static final Level Connector_104_LEVEL = Level.OFF;
    public static final String Connector_104_MSG = "[ConnectorPoolController] fail to get stdin";

    public static int Connector_105;
    public static final Level Connector_105_LEVEL = Level.OFF;
    /**
     * {0} comes before the words Connector Pool Controller, so the argument becomes a leading
     * label in this banner text.
     */
    public static final String Connector_105_MSG = "[ConnectorPoolController] {0} Connector Pool Controller";

    public static int Connector_106;
    public static final Level Connector_106_LEVEL = Level.OFF;
    /**
     * Prompt text ending in a colon and a space; the trailing space separates the prompt from what
     * the user types, and Connector_109 ends the same way.
     */
    public static final String Connector_106_MSG = "[ConnectorPoolController] Login : ";

    public static int Connector_107;
    public static final Level Connector_107_LEVEL = Level.OFF;
    public static final String Connector_107_MSG = "[ConnectorPoolController] a problem in login name";

    public static int Connector_108;
    public static final Level Connector_108_LEVEL = Level.OFF;
    public static final String Connector_108_MSG = "[ConnectorPoolController] Invalid Login Name";

    public static int Connector_109;
    public static final Level Connector_109_LEVEL = Level.OFF;
    public static final String Connector_109_MSG = "[ConnectorPoolController] Password : ";

    public static int Connector_110;
    public static final Level Connector_110_LEVEL = Level.OFF;
    /**
     * {0} names the refused login; Connector_111 takes the same kind of argument for the security
     * check that failed.
     */
    public static final String Connector_110_MSG = "[ConnectorPoolController] {0} is not authorized to use dbpooladmin";

    public static int Connector_111;
    public static final Level Connector_111_LEVEL = Level.OFF;
    public static final String Connector_111_MSG = "[ConnectorPoolController] a problem in checking security for {0}";

    public static int Connector_112;
    public static final Level Connector_112_LEVEL = Level.OFF;
    public static final String Connector_112_MSG = "[ConnectorPoolController] Invalid Engine Container Name";

    public static int Connector_113;
    public static final Level Connector_113_LEVEL = Level.OFF;
    public static final String Connector_113_MSG = "[ConnectorPoolController] Improper command";

    public static int Connector_114;
    public static final Level Connector_114_LEVEL = Level.OFF;
    public static final String Connector_114_MSG = "[ConnectorPoolController] fail to get connector pool info";

    public static int Connector_115;
    public static final Level Connector_115_LEVEL = Level.OFF;
    public static final String Connector_115_MSG = "[ConnectorPoolController] Invalid command : {0}";

    public static int Connector_116;
    public static final Level Connector_116_LEVEL = Level.OFF;
    /**
     * The \n breaks the line, so {0} starts on its own line below the tag; Connector_117 uses the
     * same layout.
     */
    public static final String Connector_116_MSG = "[ConnectorPoolController] syntex error \n{0}";

    public static int Connector_117;
    public static final Level Connector_117_LEVEL = Level.OFF;
    public static final String Connector_117_MSG = "[ConnectorPoolController] A problem in handling request \n{0}";

    public static int Connector_118;
    public static final Level Connector_118_LEVEL = Level.OFF;
    public static final String Connector_118_MSG = "[ConnectorPoolController] fail to get a command : [{0}]";

    public static int Connector_119;
    public static final Level Connector_119_LEVEL = Level.OFF;
    public static final String Connector_119_MSG = "[ConnectorPoolController] {0} is not in a proper form";

    public static int Connector_120;
    public static final Level Connector_120_LEVEL = Level.OFF;
    /**
     * Entries 120 to 132 form a help listing: a title, then for each command a line starting with
     * a dash and an example line starting with ex> after four spaces.
     */
    public static final String Connector_120_MSG = "connectoradmin command";

    public static int Connector_121;
    public static final Level Connector_121_LEVEL = Level.OFF;
    /**
     * The leading space and dash are part of the literal, so these command lines share one indent
     * when shown one below another.
     */
    public static final String Connector_121_MSG = " - info : gather informations for connecotr pools in the engine container";

    public static int Connector_122;
    public static final Level Connector_122_LEVEL = Level.OFF;
    public static final String Connector_122_MSG = " - enable [connecotr pool name] : enable the connecotr pool";

    public static int Connector_123;
    public static final Level Connector_123_LEVEL = Level.OFF;
    public static final String Connector_123_MSG = "    ex> enable mydbpool -> enable mydbpool";

    public static int Connector_124;
    public static final Level Connector_124_LEVEL = Level.OFF;
    public static final String Connector_124_MSG = " - disable [connecotr pool name] : disable the connecotr pool";

    public static int Connector_125;
    public static final Level Connector_125_LEVEL = Level.OFF;
    public static final String Connector_125_MSG = "    ex> disable mydbpool -> disable mydbpool";

    public static int Connector_126;
    public static final Level Connector_126_LEVEL = Level.OFF;
    public static final String Connector_126_MSG = " - shrink [connecotr pool name] : shrink the size of the connecotr pool by closing idle connections";

    public static int Connector_127;
    public static final Level Connector_127_LEVEL = Level.OFF;
    public static final String Connector_127_MSG = "    ex> shrink mydbpool -> shrink mydbpool";

    public static int Connector_131;
    public static final Level Connector_131_LEVEL = Level.OFF;
    public static final String Connector_131_MSG = " - resync [connecotr pool name] : resync global transaction statue for the connection pool";

    public static int Connector_132;
    public static final Level Connector_132_LEVEL = Level.OFF;
    public static final String Connector_132_MSG = "    ex> resync mydbpool -> recover the status of the global transaction done with mydbpool";

    public static int Connector_137;
    public static final Level Connector_137_LEVEL = Level.OFF;
    /**
     * Entries 137 to 143 are label lines for one pool's details, each with a single {0} for the
     * value after the colon.
     */
    public static final String Connector_137_MSG = "connecotr pool name : {0}";

    public static int Connector_138;
    public static final Level Connector_138_LEVEL = Level.OFF;
    public static final String Connector_138_MSG = "min size : {0}";

    public static int Connector_139;
    public static final Level Connector_139_LEVEL = Level.OFF;
    public static final String Connector_139_MSG = "max size : {0}";

    public static int Connector_140;
    public static final Level Connector_140_LEVEL = Level.OFF;
    public static final String Connector_140_MSG = "current size : {0}";

    public static int Connector_141;
    public static final Level Connector_141_LEVEL = Level.OFF;
    public static final String Connector_141_MSG = "idle size : {0}";

    public static int Connector_142;
    public static final Level Connector_142_LEVEL = Level.OFF;
    public static final String Connector_142_MSG = "wating : {0}";

    public static int Connector_143;
    public static final Level Connector_143_LEVEL = Level.OFF;
    public static final String Connector_143_MSG = "working : {0}";

    /**
     * Holds this class's Class object after the static block looks it up. It is package-private
     * and non-final, so code in this package can read or replace it.
     */
    static Class connectorClass;

    // registers this class with ErrorMsgManager once all fields above are initialized
    static {
        // connectorClass is still null here, so the first branch runs. Class.forName on this
        // class's own name returns at once, because the current thread is already initializing the
        // class, and the result is stored in connectorClass before init receives it.
        ErrorMsgManager.init(connectorClass == null
                ? (connectorClass = classForName("jeus.util.message.JeusMessage_Connector"))
                : connectorClass);
    }

    /**
     * Turns a failed lookup into an unchecked error, so the static block, which cannot throw
     * checked exceptions, can call this without a try/catch.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            // initCause returns Throwable, so the cast back to NoClassDefFoundError is needed.
            // initCause succeeds because the error was built with no cause, and the original
            // ClassNotFoundException stays reachable through getCause.
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(ex);
        }
    }
}
