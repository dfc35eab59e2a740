/*
 * Declares the JMS module's messages as public static fields, grouped by a shared numeric suffix
 * into one entry each: an int code field with no initializer, a Level and a pattern String. A
 * caller picks one entry and reads its three fields together, filling the {n} placeholders of the
 * pattern with its own arguments in order. The static block at the end passes the class to
 * ErrorMsgManager.init. Java runs static initializers top to bottom, so every Level field is
 * already set when that call runs. Reading an int code or a Level starts class initialization, but
 * reading a _MSG or moduleName constant does not.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Message catalog of the JMS engine, its client and the JMS resource wrappers (module "JMS").
 * Each entry is a triple that shares one number: an int code (assigned by ErrorMsgManager.init),
 * a Level, and a pattern with {n} placeholders for what the caller passes.
 */
public final class JeusMessage_JMS extends JeusMessage {
    /**
     * A constant String: Java copies its value into each class that reads it, so reading it never
     * runs the static block below. If the value changes, every class that uses it has to be
     * rebuilt.
     */
    public static final String moduleName = "JMS";

    /**
     * This field is not final and has no initializer, so it holds 0 until something assigns it; no
     * statement in this class writes it directly. The same holds for every int code field below,
     * so a caller that reads one before the static block has run sees 0.
     */
    public static int _3100;
    public static final Level _3100_LEVEL = Level.WARNING;
    /**
     * {0} takes the caller's first argument. For example, the argument 7 gives "invalid operation
     * ID 7 for the message target". Patterns with no placeholder, such as the next one, take no
     * arguments.
     */
    public static final String _3100_MSG = "invalid operation ID {0} for the message target";

    public static int _3101;
    public static final Level _3101_LEVEL = Level.WARNING;
    public static final String _3101_MSG = "the destination is not a destination of this JMS provider";

    public static int _3104;
    public static final Level _3104_LEVEL = Level.WARNING;
    public static final String _3104_MSG = "recover is not allowed in a session that takes part in a transaction";

    public static int _3105;
    public static final Level _3105_LEVEL = Level.WARNING;
    public static final String _3105_MSG = "the session is not a locally transacted session";

    public static int _3120;
    public static final Level _3120_LEVEL = Level.WARNING;
    public static final String _3120_MSG = "invalid connection factory type {0}";

    public static int _3121;
    /**
     * One of only two INFO entries in this module; the other is _13019. With the java.util.logging
     * default configuration, whose root level is INFO, both are published without lowering any
     * level.
     */
    public static final Level _3121_LEVEL = Level.INFO;
    /**
     * {0} to {4} take five arguments by position. For example, a, b, c, d, e give "adding a
     * connection factory: type=a, name=b, export name=c, max threads=d, client ID=e". Reordering
     * the arguments at a call site moves the values under the wrong labels.
     */
    public static final String _3121_MSG = "adding a connection factory: type={0}, name={1}, export name={2}, max threads={3}, client ID={4}";

    public static int _3122;
    public static final Level _3122_LEVEL = Level.WARNING;
    public static final String _3122_MSG = "the queue browser is already closed";

    public static int _3126;
    public static final Level _3126_LEVEL = Level.WARNING;
    public static final String _3126_MSG = "invalid acknowledge mode {0}";

    public static int _3127;
    public static final Level _3127_LEVEL = Level.WARNING;
    public static final String _3127_MSG = "the destination of a consumer is not a destination of this JMS provider";

    public static int _3130;
    public static final Level _3130_LEVEL = Level.WARNING;
    public static final String _3130_MSG = "the name must not be null or empty";

    public static int _3131;
    public static final Level _3131_LEVEL = Level.WARNING;
    public static final String _3131_MSG = "the message body is write-only";

    public static int _3132;
    public static final Level _3132_LEVEL = Level.WARNING;
    public static final String _3132_MSG = "the message body is read-only";

    public static int _3133;
    public static final Level _3133_LEVEL = Level.WARNING;
    public static final String _3133_MSG = "the temporary destination {0} is in use by a consumer";

    public static int _3134;
    public static final Level _3134_LEVEL = Level.WARNING;
    public static final String _3134_MSG = "a destination is given to a producer that already has one";

    public static int _4006;
    /**
     * SEVERE, the highest standard java.util.logging level, as are _4009, _4040, _4200, _4201,
     * _4701 and _13016 to _13020. Every other entry here is WARNING, INFO or FINE.
     */
    public static final Level _4006_LEVEL = Level.SEVERE;
    public static final String _4006_MSG = "the license does not allow the JMS engine to start";

    public static int _4008;
    public static final Level _4008_LEVEL = Level.WARNING;
    public static final String _4008_MSG = "no map entry named {0}";

    public static int _4009;
    public static final Level _4009_LEVEL = Level.SEVERE;
    public static final String _4009_MSG = "failed to create the server socket on port {0}";

    public static int _4040;
    public static final Level _4040_LEVEL = Level.SEVERE;
    public static final String _4040_MSG = "jeus.home must be set";

    public static int _4064;
    public static final Level _4064_LEVEL = Level.WARNING;
    public static final String _4064_MSG = "the durable subscription has an active subscriber";

    public static int _4074;
    public static final Level _4074_LEVEL = Level.WARNING;
    /**
     * {0} and {1} take two arguments in order, separated only by a space. For example, "c1" and
     * "(conn 2)" give "the client ID c1 is already in use (conn 2)".
     */
    public static final String _4074_MSG = "the client ID {0} is already in use {1}";

    public static int _4167;
    public static final Level _4167_LEVEL = Level.WARNING;
    public static final String _4167_MSG = "the subscriber of the durable subscription is still active";

    public static int _4200;
    public static final Level _4200_LEVEL = Level.SEVERE;
    public static final String _4200_MSG = "failed to connect to the JMS provider";

    public static int _4201;
    public static final Level _4201_LEVEL = Level.SEVERE;
    public static final String _4201_MSG = "internal failure while creating the session";

    public static int _4204;
    public static final Level _4204_LEVEL = Level.WARNING;
    public static final String _4204_MSG = "the client ID cannot be set: it is already set or the connection has already been used";

    public static int _4206;
    public static final Level _4206_LEVEL = Level.WARNING;
    public static final String _4206_MSG = "invalid argument (null)";

    public static int _4220;
    public static final Level _4220_LEVEL = Level.WARNING;
    public static final String _4220_MSG = "end of message stream";

    public static int _4221;
    public static final Level _4221_LEVEL = Level.WARNING;
    public static final String _4221_MSG = "a problem in the message stream, or the requested type differs from the one in the stream";

    public static int _4222;
    public static final Level _4222_LEVEL = Level.WARNING;
    public static final String _4222_MSG = "a problem in the message stream";

    public static int _4223;
    public static final Level _4223_LEVEL = Level.WARNING;
    public static final String _4223_MSG = "the value must be a primitive wrapper object, a String or a byte array";

    public static int _4225;
    public static final Level _4225_LEVEL = Level.WARNING;
    public static final String _4225_MSG = "the message is read-only: it cannot be written";

    public static int _4228;
    public static final Level _4228_LEVEL = Level.WARNING;
    public static final String _4228_MSG = "the property cannot be converted to the requested type";

    public static int _4230;
    public static final Level _4230_LEVEL = Level.WARNING;
    public static final String _4230_MSG = "the object is not serializable";

    /**
     * The text and Level are the same as _4222, so a log line from either entry can only be told
     * apart by its code. Editing one text leaves the other unchanged.
     */
    public static int _4231;
    public static final Level _4231_LEVEL = Level.WARNING;
    public static final String _4231_MSG = "a problem in the message stream";

    public static int _4240;
    public static final Level _4240_LEVEL = Level.WARNING;
    public static final String _4240_MSG = "invalid type conversion of the message field";

    public static int _4271;
    public static final Level _4271_LEVEL = Level.WARNING;
    public static final String _4271_MSG = "the object is already closed";

    public static int _4272;
    public static final Level _4272_LEVEL = Level.WARNING;
    public static final String _4272_MSG = "the connection is already closed";

    public static int _4292;
    public static final Level _4292_LEVEL = Level.WARNING;
    public static final String _4292_MSG = "the connection has no client ID";

    /**
     * _4553, _4702 and _4704 follow one pattern, for a numeric, a String and a boolean header
     * value, and each takes the identifier as {0}. A caller checking one value type picks the
     * entry that matches it.
     */
    public static int _4553;
    public static final Level _4553_LEVEL = Level.WARNING;
    public static final String _4553_MSG = "the identifier {0} is not a header field of a JMS message that has a numeric value";

    public static int _4701;
    public static final Level _4701_LEVEL = Level.SEVERE;
    public static final String _4701_MSG = "unexpected node in the selector tree";

    public static int _4702;
    public static final Level _4702_LEVEL = Level.WARNING;
    public static final String _4702_MSG = "the identifier {0} is not a header field of a JMS message that has a String value";

    public static int _4704;
    public static final Level _4704_LEVEL = Level.WARNING;
    public static final String _4704_MSG = "the identifier {0} is not a header field of a JMS message that has a boolean value";

    public static int _4705;
    public static final Level _4705_LEVEL = Level.WARNING;
    public static final String _4705_MSG = "the escape string is not a single character";

    public static int _4706;
    public static final Level _4706_LEVEL = Level.WARNING;
    public static final String _4706_MSG = "the message selector {0} is not valid";

    public static int _4901;
    public static final Level _4901_LEVEL = Level.WARNING;
    public static final String _4901_MSG = "failed to enlist the XA resource of the JMS session";

    public static int _4903;
    /**
     * The only FINE entry in this module. With the default java.util.logging root level of INFO,
     * it is not published unless the level is lowered to FINE or below.
     */
    public static final Level _4903_LEVEL = Level.FINE;
    public static final String _4903_MSG = "the JMS session is enlisted in transaction {0}";

    public static int _4906;
    public static final Level _4906_LEVEL = Level.WARNING;
    public static final String _4906_MSG = "failed to end the XA resource of the JMS session";

    public static int _13016;
    public static final Level _13016_LEVEL = Level.SEVERE;
    /**
     * XAQCF, XATCF, LOCALQCF and LOCALTCF are plain text in the pattern, not placeholders, so {0}
     * is the only argument. For example, "f1" gives "the resource type of f1 must be XAQCF, XATCF,
     * LOCALQCF or LOCALTCF".
     */
    public static final String _13016_MSG = "the resource type of {0} must be XAQCF, XATCF, LOCALQCF or LOCALTCF";

    public static int _13017;
    public static final Level _13017_LEVEL = Level.SEVERE;
    public static final String _13017_MSG = "failed to create the connection factory {0}";

    public static int _13018;
    public static final Level _13018_LEVEL = Level.SEVERE;
    public static final String _13018_MSG = "failed to register the XA connection factory {0}";

    public static int _13019;
    public static final Level _13019_LEVEL = Level.INFO;
    public static final String _13019_MSG = "recovery of {0} is started";

    public static int _13020;
    public static final Level _13020_LEVEL = Level.SEVERE;
    public static final String _13020_MSG = "failed to start the recovery of {0}";

    static {
        // This block is the last static initializer, so every _LEVEL field above already holds its
        // Level when init runs. An entry declared below this block would get its Level only after
        // this call.
        ErrorMsgManager.init(JeusMessage_JMS.class);
    }
}
