/*
 * Gives the Converter module's messages as static field triples and passes the class to
 * ErrorMsgManager.init once the fields above it are set. The _N codes are non-final ints that stay
 * 0 until then. The value checks and conversion errors are all SEVERE. The descriptor initializer
 * mixes FINE progress traces, INFO notices and WARNING entries for class loading. The command-line
 * texts name the options -source, -property, -level, -webcontext and -filearchive; -source may
 * come from the command line or from the "source" key of the property file.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Message catalog of the "Converter" module: the descriptor value checks of the XML converters
 * (6001-6002), the module conversion (6101-6109) and the deployment descriptor initializer
 * (6510-6612). Each entry is the triple _N (assigned by ErrorMsgManager), _N_LEVEL and _N_MSG.
 * The 6603-6612 texts are also printed as they are by the command-line parser.
 */
public final class JeusMessage_Converter extends JeusMessage {
    public static final String moduleName = "Converter";

    // value checks of the converters
    public static int _6001;
    public static final Level _6001_LEVEL = Level.SEVERE;
    /**
     * {0} names the setting and sits in brackets: "port" gives "[port] setting required".
     */
    public static final String _6001_MSG = "[{0}] setting required";

    public static int _6002;
    public static final Level _6002_LEVEL = Level.SEVERE;
    /**
     * Setting first, then the expected type: ("port", "int") gives "[port] wrong type of value:
     * int expected".
     */
    public static final String _6002_MSG = "[{0}] wrong type of value: {1} expected";

    // module conversion
    public static int _6101;
    public static final Level _6101_LEVEL = Level.SEVERE;
    public static final String _6101_MSG = "failed to open the module {0}";

    public static int _6102;
    public static final Level _6102_LEVEL = Level.SEVERE;
    public static final String _6102_MSG = "failed to make the working directory for {0}";

    public static int _6103;
    public static final Level _6103_LEVEL = Level.SEVERE;
    public static final String _6103_MSG = "failed to write the converted module {0}";

    public static int _6104;
    public static final Level _6104_LEVEL = Level.SEVERE;
    /**
     * Same SEVERE level as the open and write failures around it, so an existing target is
     * reported as an error.
     */
    public static final String _6104_MSG = "the target file {0} already exists";

    public static int _6108;
    public static final Level _6108_LEVEL = Level.SEVERE;
    public static final String _6108_MSG = "failed to make the directory of {0}";

    public static int _6109;
    public static final Level _6109_LEVEL = Level.SEVERE;
    public static final String _6109_MSG = "the source {0} does not exist";

    // deployment descriptor initializer
    public static int _6510;
    public static final Level _6510_LEVEL = Level.FINE;
    public static final String _6510_MSG = "initializing the deployment descriptors";

    public static int _6511;
    public static final Level _6511_LEVEL = Level.INFO;
    /**
     * _6511 and _6512 are INFO, not WARNING: keeping the existing descriptors is reported as a
     * normal outcome.
     */
    public static final String _6511_MSG = "the standard deployment descriptors exist already; they are kept";

    public static int _6512;
    public static final Level _6512_LEVEL = Level.INFO;
    public static final String _6512_MSG = "the JEUS deployment descriptors exist already; they are kept";

    public static int _6513;
    public static final Level _6513_LEVEL = Level.FINE;
    public static final String _6513_MSG = "the deployment descriptors are initialized";

    public static int _6514;
    public static final Level _6514_LEVEL = Level.FINE;
    public static final String _6514_MSG = "loading the classes of the module";

    public static int _6515;
    public static final Level _6515_LEVEL = Level.WARNING;
    /**
     * {0} is the place searched; _6517 and _6518 have no placeholder, so the class concerned does
     * not appear in their text.
     */
    public static final String _6515_MSG = "no class found in {0}";

    public static int _6516;
    public static final Level _6516_LEVEL = Level.INFO;
    public static final String _6516_MSG = "loading the classes in {0}";

    public static int _6517;
    public static final Level _6517_LEVEL = Level.WARNING;
    public static final String _6517_MSG = "a class of the module could not be found";

    public static int _6518;
    public static final Level _6518_LEVEL = Level.WARNING;
    public static final String _6518_MSG = "a class of the module could not be loaded: a class it uses is missing";

    public static int _6520;
    public static final Level _6520_LEVEL = Level.INFO;
    /**
     * The two literals are joined at compile time into one constant, so the usage line is a single
     * message with no placeholder.
     */
    public static final String _6520_MSG = "usage: -source <module file or directory> [-property <property file>]"
            + " [-level <logging level>] [-webcontext <context name>] [-filearchive]";

    public static int _6521;
    public static final Level _6521_LEVEL = Level.FINE;
    public static final String _6521_MSG = "the source module is opened";

    // command-line parsing
    public static int _6603;
    public static final Level _6603_LEVEL = Level.SEVERE;
    /**
     * _6603 to _6605 each name the option whose value is absent and take no argument.
     */
    public static final String _6603_MSG = "-property needs the name of a property file";

    public static int _6604;
    public static final Level _6604_LEVEL = Level.SEVERE;
    public static final String _6604_MSG = "-level needs a logging level";

    public static int _6605;
    public static final Level _6605_LEVEL = Level.SEVERE;
    public static final String _6605_MSG = "-source needs the path of a module";

    public static int _6606;
    public static final Level _6606_LEVEL = Level.SEVERE;
    /**
     * Lists the same five options as the usage text of _6520.
     */
    public static final String _6606_MSG = "unknown option; the options are -source, -property, -level, -webcontext and -filearchive";

    public static int _6607;
    public static final Level _6607_LEVEL = Level.FINE;
    public static final String _6607_MSG = "loaded the class {0}";

    public static int _6608;
    public static final Level _6608_LEVEL = Level.INFO;
    public static final String _6608_MSG = "no property file given; only the command-line options are used";

    public static int _6609;
    public static final Level _6609_LEVEL = Level.INFO;
    /**
     * Ends with a space and has no {0}, so a file name can only be appended after the text; _6610
     * ends the same way, with ": ".
     */
    public static final String _6609_MSG = "reading the property file ";

    public static int _6610;
    public static final Level _6610_LEVEL = Level.WARNING;
    public static final String _6610_MSG = "the property file does not exist: ";

    public static int _6611;
    public static final Level _6611_LEVEL = Level.INFO;
    public static final String _6611_MSG = "source module: {0}";

    public static int _6612;
    public static final Level _6612_LEVEL = Level.SEVERE;
    /**
     * The inner quotes are escaped in the literal, so the message shows source in double quotes.
     */
    public static final String _6612_MSG = "no source module given: use -source <path> or the \"source\" key of the property file";

    static {
        // Static initializers run in textual order, so because this block comes after every
        // declaration, each _LEVEL field already holds its Level, not null, when init is called.
        ErrorMsgManager.init(JeusMessage_Converter.class);
    }
}
