/*
 * Declares log message entries for the module named in moduleName, each made of a mutable int
 * code, a fixed java.util.logging Level and a pattern text that share one number in their names.
 * The static block at the end hands the class to ErrorMsgManager.init after all field initializers
 * have run, because Java runs static initializers in textual order. Any outside read of an int
 * code field starts class initialization, so that call has already happened before the reader sees
 * the value. The _MSG strings are compile-time constants, so Java copies them into the classes
 * that use them, and a changed text needs those classes rebuilt.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog for the "Server" module. Each entry is a triple that shares one number: an int
 * code field assigned by ErrorMsgManager.init, a Level, and a pattern string with {n} placeholders
 * for the values the call passes.
 */
public final class JeusMessage_Server1 extends JeusMessage {
    /**
     * Compile-time constant like the _MSG texts, so a class that reads it gets the value copied in
     * when that class is compiled.
     */
    public static final String moduleName = "Server";

    /**
     * Has no initializer, so it holds 0 until something assigns it. It is not final because its
     * value is set during class initialization rather than here.
     */
    public static int _441;
    /**
     * Not a compile-time constant, since Level.SEVERE is an object reference. Readers therefore
     * fetch it at run time, and a change here takes effect without rebuilding them.
     */
    public static final Level _441_LEVEL = Level.SEVERE;
    public static final String _441_MSG = "failed to start the naming service";

    public static int _506;
    public static final Level _506_LEVEL = Level.WARNING;
    /**
     * The limit of 2 is written into the text rather than passed as a placeholder value, so
     * changing it means editing this string.
     */
    public static final String _506_MSG = "this licence allows at most 2 servers in a domain";

    public static int _511;
    public static final Level _511_LEVEL = Level.SEVERE;
    /**
     * One placeholder: a call supplies the repository as its first value. With the value "/apps"
     * the text reads "the application repository /apps does not exist".
     */
    public static final String _511_MSG = "the application repository {0} does not exist";

    public static int _512;
    public static final Level _512_LEVEL = Level.SEVERE;
    public static final String _512_MSG = "the application repository {0} is not an absolute path";

    public static int _513;
    public static final Level _513_LEVEL = Level.SEVERE;
    public static final String _513_MSG = "the application repository {0} is not a directory";

    public static int _514;
    public static final Level _514_LEVEL = Level.SEVERE;
    public static final String _514_MSG = "the application repository {0} is given twice";

    public static int _515;
    public static final Level _515_LEVEL = Level.SEVERE;
    public static final String _515_MSG = "the application repository {0} is the same as another one";

    public static int _517;
    public static final Level _517_LEVEL = Level.WARNING;
    public static final String _517_MSG = "an error occurred in the CPU monitor";

    public static int _561;
    public static final Level _561_LEVEL = Level.INFO;
    /**
     * {0} takes the port and {1} the address, in that order. Swapping the values at a call site
     * swaps them in the logged text.
     */
    public static final String _561_MSG = "the RMI socket factory is set: port {0}, address {1}";

    public static int _565;
    public static final Level _565_LEVEL = Level.INFO;
    public static final String _565_MSG = "the server process is shutting down";

    public static int _566;
    public static final Level _566_LEVEL = Level.INFO;
    public static final String _566_MSG = "the server process is shut down";

    public static int _568;
    public static final Level _568_LEVEL = Level.INFO;
    /**
     * Three placeholders are filled in index order: the listen address, the host name and then the
     * host address.
     */
    public static final String _568_MSG = "listen address {0}, host name {1}, host address {2}";

    public static int _570;
    public static final Level _570_LEVEL = Level.WARNING;
    public static final String _570_MSG = "the system property {0} is missing";

    public static int _571;
    /**
     * FINE ranks below INFO in java.util.logging, so a logger whose level is INFO drops this
     * record.
     */
    public static final Level _571_LEVEL = Level.FINE;
    public static final String _571_MSG = "all system properties are set";

    public static int _601;
    public static final Level _601_LEVEL = Level.WARNING;
    public static final String _601_MSG = "the group management service is not initialized";

    public static int _603;
    public static final Level _603_LEVEL = Level.SEVERE;
    public static final String _603_MSG = "failed to start the group {0} of member {1}";

    public static int _700;
    public static final Level _700_LEVEL = Level.FINE;
    public static final String _700_MSG = "stopping the group management service";

    public static int _701;
    public static final Level _701_LEVEL = Level.WARNING;
    /**
     * The placeholder follows the text with no separator, so the passed value is printed directly
     * after "service ".
     */
    public static final String _701_MSG = "failed to stop the group management service {0}";

    public static int _703;
    public static final Level _703_LEVEL = Level.FINE;
    public static final String _703_MSG = "the group management service is stopped";

    public static int _800;
    public static final Level _800_LEVEL = Level.SEVERE;
    public static final String _800_MSG = "no domain is set for this process";

    public static int _802;
    public static final Level _802_LEVEL = Level.FINE;
    public static final String _802_MSG = "loading the configuration {0}";

    public static int _804;
    public static final Level _804_LEVEL = Level.FINE;
    public static final String _804_MSG = "the configuration is not changed";

    public static int _805;
    public static final Level _805_LEVEL = Level.FINE;
    public static final String _805_MSG = "the runtime configuration is loaded: {0}";

    public static int _806;
    public static final Level _806_LEVEL = Level.FINE;
    /**
     * Needs two values: {0} for the configuration and {1} for what was loaded.
     */
    public static final String _806_MSG = "the configuration {0} is loaded: {1}";

    public static int _807;
    public static final Level _807_LEVEL = Level.SEVERE;
    public static final String _807_MSG = "unknown descriptor type {0}";

    public static int _808;
    public static final Level _808_LEVEL = Level.FINE;
    public static final String _808_MSG = "saving the configuration {0}";

    public static int _809;
    public static final Level _809_LEVEL = Level.FINE;
    public static final String _809_MSG = "the configuration {0} is saved";

    public static int _810;
    public static final Level _810_LEVEL = Level.FINE;
    public static final String _810_MSG = "the server {0} is added to the configuration";

    public static int _811;
    public static final Level _811_LEVEL = Level.FINE;
    public static final String _811_MSG = "the server {0} is removed from the configuration";

    public static int _813;
    public static final Level _813_LEVEL = Level.FINE;
    public static final String _813_MSG = "the descriptor of server {0} is not found";

    public static int _814;
    public static final Level _814_LEVEL = Level.FINE;
    public static final String _814_MSG = "the runtime descriptor of server {0} is not found";

    public static int _823;
    public static final Level _823_LEVEL = Level.SEVERE;
    public static final String _823_MSG = "the distributed session manager configuration is invalid";

    public static int _824;
    public static final Level _824_LEVEL = Level.SEVERE;
    public static final String _824_MSG = "the descriptor of this server is not found";

    public static int _829;
    public static final Level _829_LEVEL = Level.SEVERE;
    /**
     * Needs three values: the server name for {0}, then the two cluster names for {1} and {2}.
     */
    public static final String _829_MSG = "the server {0} is in two clusters: {1} and {2}";

    static {
        // last, so that every _LEVEL field is set when init reads them
        ErrorMsgManager.init(JeusMessage_Server1.class);
    }
}
