/*
 * Declares the catalog of web-container log entries for JSP and tag file translation. It covers
 * directives used in the wrong place or given twice, tag file and tag library problems, the
 * jsp:root, jsp:invoke and jsp:doBody rules, and page directive attributes repeated with different
 * values. Every entry is SEVERE except two FINE entries (5301, 5320) and three WARNING entries
 * (5340, 5341, 5358). The class declares no methods. Class initialization assigns the Level fields
 * in textual order and then the trailing static block hands the class to ErrorMsgManager.init, so
 * the int codes read 0 until that runs.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog for the "WEB" module (the web container). Each entry is a triple that shares one
 * number: an int code field assigned by ErrorMsgManager.init, a Level, and a pattern string with {n}
 * placeholders for the values the call passes.
 */
public final class JeusMessage_WebContainer5 extends JeusMessage {
    /**
     * A compile-time constant, so its text is copied into each class that reads it at compile
     * time. Changing it needs those classes rebuilt.
     */
    public static final String moduleName = "WEB";

    /**
     * A non-final int with no initializer, so it starts at 0. A read from another class first runs
     * this class's initialization, static block included.
     */
    public static int _5212;
    /**
     * SEVERE (intValue 1000) is published by a logger at any standard level, since all the others
     * are lower.
     */
    public static final Level _5212_LEVEL = Level.SEVERE;
    /**
     * No placeholder, so the call passes no values for this entry.
     */
    public static final String _5212_MSG = "scripting elements are not allowed here (scripting is invalid)";

    public static int _5213;
    public static final Level _5213_LEVEL = Level.SEVERE;
    public static final String _5213_MSG = "the attribute directive can be used only in a tag file";

    public static int _5214;
    public static final Level _5214_LEVEL = Level.SEVERE;
    public static final String _5214_MSG = "tag file not found : {0}";

    public static int _5215;
    public static final Level _5215_LEVEL = Level.SEVERE;
    public static final String _5215_MSG = "tag library jar file not found : {0}";

    public static int _5216;
    public static final Level _5216_LEVEL = Level.SEVERE;
    /**
     * One name fills {0}, and the pattern reports the clash whether the name appears twice as an
     * attribute or once as an attribute and once as a variable.
     */
    public static final String _5216_MSG = "duplicate name among the tag file attributes and variables : {0}";

    public static int _5217;
    public static final Level _5217_LEVEL = Level.SEVERE;
    public static final String _5217_MSG = "the attribute directive has no name attribute";

    public static int _5218;
    public static final Level _5218_LEVEL = Level.SEVERE;
    public static final String _5218_MSG = "duplicate attribute directive : {0}";

    public static int _5219;
    public static final Level _5219_LEVEL = Level.SEVERE;
    public static final String _5219_MSG = "body-content of a tag file must be scriptless, empty or tagdependent : {0}";

    public static int _5220;
    public static final Level _5220_LEVEL = Level.SEVERE;
    /**
     * The pattern states an exactly-one rule, so it covers both the case where both attributes are
     * given and the case where neither is.
     */
    public static final String _5220_MSG = "the variable directive needs exactly one of name-given and name-from-attribute";

    public static int _5221;
    public static final Level _5221_LEVEL = Level.SEVERE;
    public static final String _5221_MSG = "alias of the variable directive needs name-from-attribute";

    public static int _5222;
    public static final Level _5222_LEVEL = Level.SEVERE;
    public static final String _5222_MSG = "the page directive is not allowed in a tag file";

    public static int _5223;
    public static final Level _5223_LEVEL = Level.SEVERE;
    public static final String _5223_MSG = "the variable directive can be used only in a tag file";

    public static int _5224;
    public static final Level _5224_LEVEL = Level.SEVERE;
    public static final String _5224_MSG = "the taglib directive is not allowed here";

    public static int _5225;
    public static final Level _5225_LEVEL = Level.SEVERE;
    public static final String _5225_MSG = "scripting elements are not allowed inside a tag body of this kind";

    public static int _5226;
    public static final Level _5226_LEVEL = Level.SEVERE;
    public static final String _5226_MSG = "the tag directive can be used only in a tag file";

    public static int _5300;
    public static final Level _5300_LEVEL = Level.SEVERE;
    public static final String _5300_MSG = "the fragment attribute of jsp:invoke is missing";

    public static int _5301;
    /**
     * FINE (intValue 500) rather than SEVERE, so this trace of compile arguments shows only when
     * the logger is at FINE or lower.
     */
    public static final Level _5301_LEVEL = Level.FINE;
    /**
     * No space follows the colon, so {1} is printed right against it. Passed ("a", "-g"), it reads
     * "a compile arguments :-g".
     */
    public static final String _5301_MSG = "{0} compile arguments :{1}";

    public static int _5303;
    public static final Level _5303_LEVEL = Level.SEVERE;
    public static final String _5303_MSG = "a jsp:root element is not allowed in a JSP page in J2EE compatible mode";

    public static int _5304;
    public static final Level _5304_LEVEL = Level.SEVERE;
    public static final String _5304_MSG = "the version attribute of jsp:root is missing";

    public static int _5306;
    public static final Level _5306_LEVEL = Level.SEVERE;
    public static final String _5306_MSG = "unknown attribute of jsp:root : {0}";

    public static int _5307;
    public static final Level _5307_LEVEL = Level.SEVERE;
    public static final String _5307_MSG = "jsp:params must contain jsp:param elements";

    public static int _5320;
    /**
     * Another FINE trace. A logger at INFO (800) drops it.
     */
    public static final Level _5320_LEVEL = Level.FINE;
    /**
     * Four placeholders: the file in {0}, then three encodings in {1}, {2} and {3}, so the call
     * must pass four values in that order.
     */
    public static final String _5320_MSG = "jsp file {0} : page encoding = {1}, java encoding = {2}, compile encoding = {3}";

    public static int _5340;
    /**
     * WARNING (900) still shows under a logger at INFO (800). Of this class's entries, only the
     * two FINE ones need a lower logger level.
     */
    public static final Level _5340_LEVEL = Level.WARNING;
    public static final String _5340_MSG = "fail to load the tag file {0} : {1}";

    public static int _5341;
    public static final Level _5341_LEVEL = Level.WARNING;
    public static final String _5341_MSG = "fail to read the jar file {0} for tag libraries : {1}";

    public static int _5358;
    public static final Level _5358_LEVEL = Level.WARNING;
    /**
     * Two values. {1} follows the second colon, after the directory in {0}.
     */
    public static final String _5358_MSG = "bad tag compile output directory : {0} : {1}";

    public static int _5359;
    public static final Level _5359_LEVEL = Level.SEVERE;
    public static final String _5359_MSG = "tagdir must start with /WEB-INF/tags : {0}";

    public static int _5360;
    public static final Level _5360_LEVEL = Level.SEVERE;
    /**
     * No placeholder, so the rejected language value does not appear in the message.
     */
    public static final String _5360_MSG = "the language attribute must be java";

    public static int _5361;
    public static final Level _5361_LEVEL = Level.SEVERE;
    public static final String _5361_MSG = "bad function signature";

    public static int _5362;
    public static final Level _5362_LEVEL = Level.SEVERE;
    public static final String _5362_MSG = "a jsp: standard action is not allowed here";

    public static int _5365;
    public static final Level _5365_LEVEL = Level.SEVERE;
    public static final String _5365_MSG = "duplicate attribute : {0}";

    public static int _5367;
    public static final Level _5367_LEVEL = Level.SEVERE;
    public static final String _5367_MSG = "attribute prefix of {0} does not match the tag prefix";

    public static int _5368;
    public static final Level _5368_LEVEL = Level.SEVERE;
    public static final String _5368_MSG = "no tag name after the prefix {0}";

    public static int _5369;
    public static final Level _5369_LEVEL = Level.SEVERE;
    public static final String _5369_MSG = "EL expressions are not allowed in this attribute";

    public static int _5370;
    public static final Level _5370_LEVEL = Level.SEVERE;
    public static final String _5370_MSG = "bad character constant";

    public static int _5372;
    public static final Level _5372_LEVEL = Level.SEVERE;
    /**
     * This entry and _5377 share the var/varReader wording; this one is for jsp:doBody and _5377
     * is for jsp:invoke.
     */
    public static final String _5372_MSG = "jsp:doBody cannot have both var and varReader";

    public static int _5373;
    public static final Level _5373_LEVEL = Level.SEVERE;
    public static final String _5373_MSG = "the name attribute of jsp:element is missing";

    public static int _5375;
    public static final Level _5375_LEVEL = Level.SEVERE;
    public static final String _5375_MSG = "an expression is not allowed as a parameter name";

    public static int _5376;
    public static final Level _5376_LEVEL = Level.SEVERE;
    /**
     * Reports scope given without either var or varReader. _5377 covers the opposite case, where
     * both are given.
     */
    public static final String _5376_MSG = "scope of jsp:invoke needs var or varReader";

    public static int _5377;
    public static final Level _5377_LEVEL = Level.SEVERE;
    /**
     * Same wording as _5372, but for jsp:invoke; each keeps its own code.
     */
    public static final String _5377_MSG = "jsp:invoke cannot have both var and varReader";

    public static int _5378;
    public static final Level _5378_LEVEL = Level.SEVERE;
    public static final String _5378_MSG = "jsp:attribute is not allowed here";

    public static int _5379;
    public static final Level _5379_LEVEL = Level.SEVERE;
    public static final String _5379_MSG = "the name attribute of jsp:attribute is missing";

    /**
     * This entry and the five after it (session, buffer, autoFlush, isThreadSafe, info,
     * isErrorPage) share one pattern shape. None takes a value, so the two conflicting values are
     * not printed.
     */
    public static int _5382;
    public static final Level _5382_LEVEL = Level.SEVERE;
    public static final String _5382_MSG = "the session attribute of the page directive is given twice with different values";

    public static int _5383;
    public static final Level _5383_LEVEL = Level.SEVERE;
    public static final String _5383_MSG = "the buffer attribute of the page directive is given twice with different values";

    public static int _5384;
    public static final Level _5384_LEVEL = Level.SEVERE;
    public static final String _5384_MSG = "the autoFlush attribute of the page directive is given twice with different values";

    public static int _5385;
    public static final Level _5385_LEVEL = Level.SEVERE;
    public static final String _5385_MSG = "the isThreadSafe attribute of the page directive is given twice with different values";

    public static int _5386;
    public static final Level _5386_LEVEL = Level.SEVERE;
    public static final String _5386_MSG = "the info attribute of the page directive is given twice with different values";

    public static int _5387;
    public static final Level _5387_LEVEL = Level.SEVERE;
    public static final String _5387_MSG = "the isErrorPage attribute of the page directive is given twice with different values";

    public static int _5389;
    public static final Level _5389_LEVEL = Level.SEVERE;
    /**
     * The pattern names the two versions it accepts, 1.2 and 2.0, and takes no value, so the
     * version that was given is not shown.
     */
    public static final String _5389_MSG = "the version of jsp:root must be 1.2 or 2.0";

    static {
        // last, so that every _LEVEL field is set when init reads them
        ErrorMsgManager.init(JeusMessage_WebContainer5.class);
    }
}
