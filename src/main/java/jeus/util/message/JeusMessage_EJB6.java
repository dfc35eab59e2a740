/*
 * Declares the log entries for the message-driven bean container and for the container-managed
 * transaction steps around a call. Each entry pairs a code field that has no initializer with a
 * java.util.logging level and a text pattern. Class initialization runs the field initializers in
 * order and then the static block at the end, which passes the class to ErrorMsgManager.init. The
 * class has no methods and holds no state beyond these fields.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog of the "EJB6" module (EJB engine). Each entry is the triple _N (code, assigned by
 * ErrorMsgManager.init), _N_LEVEL and _N_MSG (a pattern with {n} placeholders for the values the call passes).
 */
public final class JeusMessage_EJB6 extends JeusMessage {
    /**
     * This is a compile-time constant, like every _MSG text below. Classes that read it get the
     * value compiled into them, and reading it does not load this class. A changed text therefore
     * reaches those classes only after they are recompiled.
     */
    public static final String moduleName = "EJB6";

    /**
     * The field is neither final nor initialized, so it reads 0 until the static block at the
     * bottom has run. Its _LEVEL and _MSG companions, by contrast, are fixed at their
     * declarations.
     */
    public static int _4004;
    /**
     * With java.util.logging, an entry is kept only when its level is at least the logger's level.
     * For example, a logger at INFO (800) keeps this WARNING (900) entry but drops the FINE (500)
     * ones.
     */
    public static final Level _4004_LEVEL = Level.WARNING;
    public static final String _4004_MSG = "failed to create the message-driven bean instance";

    public static int _4007;
    public static final Level _4007_LEVEL = Level.FINE;
    public static final String _4007_MSG = "undeploying the message-driven bean container";

    public static int _4012;
    public static final Level _4012_LEVEL = Level.WARNING;
    /**
     * The one value is the module. For example, "app" gives "module app: failed to close the JMS
     * connection".
     */
    public static final String _4012_MSG = "module {0}: failed to close the JMS connection";

    public static int _4017;
    public static final Level _4017_LEVEL = Level.WARNING;
    public static final String _4017_MSG = "failed to undeploy the message-driven bean container";

    public static int _4018;
    /**
     * FINEST (300) is the lowest named level. This entry, _4023 and _4303 therefore appear only
     * when the logger is set to FINEST or ALL.
     */
    public static final Level _4018_LEVEL = Level.FINEST;
    public static final String _4018_MSG = "pre-invoking the message-driven bean";

    public static int _4021;
    public static final Level _4021_LEVEL = Level.WARNING;
    public static final String _4021_MSG = "failed to register the synchronization with the transaction";

    public static int _4022;
    public static final Level _4022_LEVEL = Level.WARNING;
    public static final String _4022_MSG = "failed to begin the transaction of the message-driven bean";

    public static int _4023;
    public static final Level _4023_LEVEL = Level.FINEST;
    public static final String _4023_MSG = "post-invoking the message-driven bean";

    public static int _4027;
    public static final Level _4027_LEVEL = Level.FINE;
    public static final String _4027_MSG = "passivating the message-driven bean instances";

    public static int _4039;
    public static final Level _4039_LEVEL = Level.WARNING;
    public static final String _4039_MSG = "the EJB engine is not running";

    public static int _4040;
    public static final Level _4040_LEVEL = Level.FINE;
    /**
     * The two values come in the order method, then attribute. For example, ("onMessage",
     * "Required") gives "method onMessage uses the transaction attribute Required".
     */
    public static final String _4040_MSG = "method {0} uses the transaction attribute {1}";

    public static int _4041;
    public static final Level _4041_LEVEL = Level.FINE;
    public static final String _4041_MSG = "no transaction is started (NotSupported)";

    public static int _4042;
    public static final Level _4042_LEVEL = Level.FINE;
    public static final String _4042_MSG = "a new transaction is started (Required)";

    public static int _4043;
    public static final Level _4043_LEVEL = Level.FINE;
    public static final String _4043_MSG = "the inflow transaction is used";

    public static int _4044;
    public static final Level _4044_LEVEL = Level.WARNING;
    /**
     * The indexes are out of textual order, because {3} appears before {2}. The values still go in
     * the order module, bean, method, attribute. For example, ("mod", "b", "f", "Never") gives
     * "module mod, bean b: the transaction attribute Never of method f is not allowed for a
     * message-driven bean".
     */
    public static final String _4044_MSG = "module {0}, bean {1}: the transaction attribute {3} of method {2} is not allowed for a message-driven bean";

    public static int _4045;
    public static final Level _4045_LEVEL = Level.WARNING;
    public static final String _4045_MSG = "failed to complete the transaction of the message-driven bean";

    public static int _4076;
    public static final Level _4076_LEVEL = Level.WARNING;
    public static final String _4076_MSG = "the method {0} is not a message listener method";

    public static int _4083;
    public static final Level _4083_LEVEL = Level.FINE;
    public static final String _4083_MSG = "the message is delivered";

    public static int _4085;
    public static final Level _4085_LEVEL = Level.WARNING;
    /**
     * Module, bean and method fill {0}, {1} and {2}. The module and bean take the same first two
     * positions as in _4044, _4210, _4226 and _4257.
     */
    public static final String _4085_MSG = "module {0}, bean {1}: method {2} failed";

    public static int _4087;
    public static final Level _4087_LEVEL = Level.FINE;
    public static final String _4087_MSG = "message-driven bean instance created with the context {0}";

    public static int _4088;
    public static final Level _4088_LEVEL = Level.FINE;
    public static final String _4088_MSG = "removing the message-driven bean instance {0}";

    public static int _4210;
    public static final Level _4210_LEVEL = Level.WARNING;
    public static final String _4210_MSG = "module {0}, bean {1}: failed to prepare the transaction of the call";

    public static int _4212;
    /**
     * From here on, every entry except _4303 (FINEST) is at FINER (400) or WARNING. The FINER
     * steps stay hidden unless the logger is at FINER or lower.
     */
    public static final Level _4212_LEVEL = Level.FINER;
    public static final String _4212_MSG = "transaction attribute {0}";

    public static int _4213;
    public static final Level _4213_LEVEL = Level.FINER;
    public static final String _4213_MSG = "caller transaction {0}";

    public static int _4214;
    public static final Level _4214_LEVEL = Level.FINER;
    public static final String _4214_MSG = "the caller transaction is suspended (NotSupported)";

    public static int _4215;
    public static final Level _4215_LEVEL = Level.FINER;
    public static final String _4215_MSG = "a new transaction is begun (Required)";

    public static int _4216;
    public static final Level _4216_LEVEL = Level.FINER;
    public static final String _4216_MSG = "the caller transaction {0} is used (Required)";

    public static int _4217;
    public static final Level _4217_LEVEL = Level.FINER;
    public static final String _4217_MSG = "the caller transaction {0} is used (Supports)";

    public static int _4218;
    public static final Level _4218_LEVEL = Level.FINER;
    public static final String _4218_MSG = "the call runs in the caller transaction (Supports)";

    public static int _4219;
    public static final Level _4219_LEVEL = Level.FINER;
    public static final String _4219_MSG = "the call runs without a transaction (NotSupported)";

    public static int _4220;
    public static final Level _4220_LEVEL = Level.FINER;
    public static final String _4220_MSG = "the caller transaction is suspended and a new transaction is begun (RequiresNew)";

    public static int _4221;
    /**
     * _4221 and _4223 are the two WARNING entries among the per-attribute steps. Their texts name
     * the Mandatory and Never cases, where the caller's transaction state does not match the
     * attribute.
     */
    public static final Level _4221_LEVEL = Level.WARNING;
    public static final String _4221_MSG = "a transaction is required for this call (Mandatory)";

    public static int _4222;
    public static final Level _4222_LEVEL = Level.FINER;
    public static final String _4222_MSG = "the caller transaction {0} is used (Mandatory)";

    public static int _4223;
    public static final Level _4223_LEVEL = Level.WARNING;
    public static final String _4223_MSG = "the method may not be called in the transaction {0} (Never)";

    public static int _4225;
    public static final Level _4225_LEVEL = Level.WARNING;
    public static final String _4225_MSG = "failed to begin the transaction of the call";

    public static int _4226;
    public static final Level _4226_LEVEL = Level.WARNING;
    public static final String _4226_MSG = "module {0}, bean {1}: failed to set up the transaction of the call";

    public static int _4251;
    public static final Level _4251_LEVEL = Level.FINER;
    public static final String _4251_MSG = "post-invoking the transaction after an exception";

    public static int _4253;
    public static final Level _4253_LEVEL = Level.FINER;
    public static final String _4253_MSG = "no transaction was associated with the failed call";

    public static int _4254;
    public static final Level _4254_LEVEL = Level.FINER;
    public static final String _4254_MSG = "the failed call ran without a transaction";

    public static int _4255;
    public static final Level _4255_LEVEL = Level.FINER;
    public static final String _4255_MSG = "the caller transaction is marked for rollback";

    public static int _4256;
    public static final Level _4256_LEVEL = Level.FINER;
    public static final String _4256_MSG = "the container transaction is rolled back";

    public static int _4257;
    public static final Level _4257_LEVEL = Level.WARNING;
    public static final String _4257_MSG = "module {0}, bean {1}: failed to complete the transaction";

    public static int _4262;
    public static final Level _4262_LEVEL = Level.FINER;
    public static final String _4262_MSG = "completing the transaction of the call";

    /**
     * _4264 and _4265 carry only a transaction value, so their texts do not say which step logged
     * them; only their codes tell them apart.
     */
    public static int _4264;
    public static final Level _4264_LEVEL = Level.FINER;
    public static final String _4264_MSG = "transaction {0}";

    public static int _4265;
    public static final Level _4265_LEVEL = Level.FINER;
    public static final String _4265_MSG = "current transaction {0}";

    public static int _4266;
    public static final Level _4266_LEVEL = Level.FINER;
    public static final String _4266_MSG = "the caller transaction {0} is resumed";

    public static int _4267;
    public static final Level _4267_LEVEL = Level.FINER;
    public static final String _4267_MSG = "the caller transaction is resumed";

    public static int _4268;
    public static final Level _4268_LEVEL = Level.FINER;
    public static final String _4268_MSG = "no transaction ran for the call";

    public static int _4269;
    public static final Level _4269_LEVEL = Level.FINER;
    public static final String _4269_MSG = "the suspended caller transaction is resumed";

    public static int _4272;
    public static final Level _4272_LEVEL = Level.FINER;
    public static final String _4272_MSG = "the caller transaction {0} is kept";

    public static int _4274;
    public static final Level _4274_LEVEL = Level.FINER;
    public static final String _4274_MSG = "the caller transaction is resumed after the call";

    /**
     * _4275, _4277, _4279 and _4281 differ only in the outcome they name. Each takes the
     * transaction as its single value in {0}.
     */
    public static int _4275;
    public static final Level _4275_LEVEL = Level.FINER;
    public static final String _4275_MSG = "transaction {0} is committed";

    public static int _4277;
    public static final Level _4277_LEVEL = Level.FINER;
    public static final String _4277_MSG = "transaction {0} is rolled back";

    public static int _4279;
    public static final Level _4279_LEVEL = Level.FINER;
    public static final String _4279_MSG = "transaction {0} is marked for rollback";

    public static int _4281;
    public static final Level _4281_LEVEL = Level.FINER;
    public static final String _4281_MSG = "transaction {0} has completed";

    public static int _4284;
    public static final Level _4284_LEVEL = Level.FINER;
    public static final String _4284_MSG = "the call ended without an exception";

    public static int _4288;
    public static final Level _4288_LEVEL = Level.FINER;
    public static final String _4288_MSG = "the transaction attribute {0} is handled";

    /**
     * _4302 and _4045 share the WARNING level and nearly the same text. They differ only in naming
     * a call versus the message-driven bean, so the code is what separates the two in a log.
     */
    public static int _4302;
    public static final Level _4302_LEVEL = Level.WARNING;
    public static final String _4302_MSG = "failed to complete the transaction of the call";

    public static int _4303;
    public static final Level _4303_LEVEL = Level.FINEST;
    public static final String _4303_MSG = "finished the transaction handling after the call";

    static {
        // Static initializers run in textual order, so this call comes after every field above is
        // set. If this block were placed above the fields, the Level fields would still be null
        // while init runs. The String constants would not be null, because constant variables are
        // set first.
        ErrorMsgManager.init(JeusMessage_EJB6.class);
    }
}
