/*
 * Declares the log message entries of the EJB5 module. It covers two areas: a local and a remote
 * file database that store, load and remove objects by key, and the setup of message-driven beans,
 * from listener information and activation spec properties through the JMS connection, its
 * consumer and server sessions. Failures are WARNING, apart from the SEVERE entry for creating the
 * file database, and the JMS steps are traced at FINE. Codes are set by the static block at the
 * end.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog of the "EJB5" module (EJB engine). Each entry is the triple _N (code, assigned by
 * ErrorMsgManager.init), _N_LEVEL and _N_MSG (a pattern with {n} placeholders for the values the call passes).
 */
public final class JeusMessage_EJB5 extends JeusMessage {
    public static final String moduleName = "EJB5";

    /**
     * The only SEVERE entry here; {0} names the file database that could not be created.
     */
    public static int _3701;
    public static final Level _3701_LEVEL = Level.SEVERE;
    public static final String _3701_MSG = "failed to create the file database {0}";

    /**
     * _3702 gives only the key, while _3703 takes the object in {0} and the key in {1}, so the key
     * moves from index 0 to index 1 between them.
     */
    public static int _3702;
    public static final Level _3702_LEVEL = Level.WARNING;
    public static final String _3702_MSG = "failed to store the object with key {0}";

    public static int _3703;
    public static final Level _3703_LEVEL = Level.WARNING;
    public static final String _3703_MSG = "failed to store the object {0} with key {1}";

    /**
     * _3704 and _3706 report that no object exists for the key, and _3705 and _3707 that the load
     * or removal failed; all four take the key in {0}.
     */
    public static int _3704;
    public static final Level _3704_LEVEL = Level.WARNING;
    public static final String _3704_MSG = "no object is stored with key {0}";

    public static int _3705;
    public static final Level _3705_LEVEL = Level.WARNING;
    public static final String _3705_MSG = "failed to load the object with key {0}";

    public static int _3706;
    public static final Level _3706_LEVEL = Level.WARNING;
    public static final String _3706_MSG = "no object to remove with key {0}";

    public static int _3707;
    public static final Level _3707_LEVEL = Level.WARNING;
    public static final String _3707_MSG = "failed to remove the object with key {0}";

    /**
     * _3752 to _3755 mirror _3703, _3704, _3705 and _3707 for the remote file database with the
     * same indexes, so the store entry takes the object and then the key; no remote version of
     * _3706 exists.
     */
    public static int _3752;
    public static final Level _3752_LEVEL = Level.WARNING;
    public static final String _3752_MSG = "failed to store the object {0} with key {1} in the remote file database";

    public static int _3753;
    public static final Level _3753_LEVEL = Level.WARNING;
    public static final String _3753_MSG = "no object is stored with key {0} in the remote file database";

    public static int _3754;
    public static final Level _3754_LEVEL = Level.WARNING;
    public static final String _3754_MSG = "failed to load the object with key {0} from the remote file database";

    public static int _3755;
    public static final Level _3755_LEVEL = Level.WARNING;
    public static final String _3755_MSG = "failed to remove the object with key {0} from the remote file database";

    public static int _3959;
    public static final Level _3959_LEVEL = Level.FINE;
    public static final String _3959_MSG = "initializing the message listener information";

    public static int _3961;
    public static final Level _3961_LEVEL = Level.WARNING;
    public static final String _3961_MSG = "module {0}: failed to start the message-driven bean service";

    public static int _3962;
    public static final Level _3962_LEVEL = Level.WARNING;
    public static final String _3962_MSG = "module {0}: failed to connect the message-driven bean to its destination";

    /**
     * {0} is the property name and {1} the object on which it could not be set.
     */
    public static int _3965;
    public static final Level _3965_LEVEL = Level.WARNING;
    public static final String _3965_MSG = "failed to set the activation spec property {0} on {1}";

    public static int _3967;
    public static final Level _3967_LEVEL = Level.WARNING;
    public static final String _3967_MSG = "module {0}: failed to create the message endpoint";

    /**
     * _3969 and _3970 are the register and unregister pair for a lazy connection, and _3971 logs
     * the bean connected to its destination; all three name the module in {0}.
     */
    public static int _3969;
    public static final Level _3969_LEVEL = Level.FINE;
    public static final String _3969_MSG = "module {0}: message-driven bean registered for a lazy connection";

    public static int _3970;
    public static final Level _3970_LEVEL = Level.FINE;
    public static final String _3970_MSG = "module {0}: message-driven bean unregistered from the lazy connection";

    public static int _3971;
    public static final Level _3971_LEVEL = Level.FINE;
    public static final String _3971_MSG = "module {0}: message-driven bean connected to its destination";

    /**
     * _3972 and _3977 name the connection factory and the destination being looked up in {0}; the
     * other JMS traces, _3976 to _3985, take no values.
     */
    public static int _3972;
    public static final Level _3972_LEVEL = Level.FINE;
    public static final String _3972_MSG = "looking up the connection factory {0}";

    public static int _3976;
    public static final Level _3976_LEVEL = Level.FINE;
    public static final String _3976_MSG = "initializing the JMS connection";

    public static int _3977;
    public static final Level _3977_LEVEL = Level.FINE;
    public static final String _3977_MSG = "looking up the destination {0}";

    public static int _3981;
    public static final Level _3981_LEVEL = Level.FINE;
    public static final String _3981_MSG = "creating the connection consumer";

    public static int _3983;
    public static final Level _3983_LEVEL = Level.FINE;
    public static final String _3983_MSG = "starting the JMS connection";

    public static int _3985;
    public static final Level _3985_LEVEL = Level.FINE;
    public static final String _3985_MSG = "the JMS connection is initialized";

    /**
     * _3994 covers the server session and _3995 the bean instance created for it; neither takes a
     * value.
     */
    public static int _3994;
    public static final Level _3994_LEVEL = Level.WARNING;
    public static final String _3994_MSG = "failed to create the server session";

    public static int _3995;
    public static final Level _3995_LEVEL = Level.WARNING;
    public static final String _3995_MSG = "failed to create the message-driven bean instance for the server session";

    static {
        // Because this block follows every field, init runs with all _N_LEVEL constants assigned.
        ErrorMsgManager.init(JeusMessage_EJB5.class);
    }
}
