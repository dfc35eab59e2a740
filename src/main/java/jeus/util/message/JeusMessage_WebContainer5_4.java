/*
 * Declares the largest of these catalogs. Its web-container log entries cover JSP work beyond
 * parsing directives: jsp:param naming, tag library descriptors and jars, jsp:useBean, bad page
 * directive values, custom tag syntax and attributes, compiling JSP files, batch compile reports
 * per context, and tracking of changed JSP resources. Parse and validation errors are SEVERE. Four
 * failures to close, create, use or copy something (5497, 5617, 5620, 5692) are WARNING. Batch
 * compile progress and reports are INFO, and resource tracking is FINE. As elsewhere, the class
 * declares no methods, and the trailing static block passes it to ErrorMsgManager.init once the
 * Level fields are set.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog for the "WEB" module (the web container). Each entry is a triple that shares one
 * number: an int code field assigned by ErrorMsgManager.init, a Level, and a pattern string with {n}
 * placeholders for the values the call passes.
 */
public final class JeusMessage_WebContainer5_4 extends JeusMessage {
    /**
     * A compile-time constant, so readers get a copy of the text at compile time and must be
     * rebuilt if it changes.
     */
    public static final String moduleName = "WEB";

    /**
     * Holds 0 until assigned. A read from another class first triggers this class's
     * initialization, which runs the static block.
     */
    public static int _5400;
    public static final Level _5400_LEVEL = Level.SEVERE;
    /**
     * This entry and _5401 reject a jsp:param name taken from an EL expression and from a
     * scripting expression respectively. _5375 in JeusMessage_WebContainer5 has the general
     * wording.
     */
    public static final String _5400_MSG = "an EL expression cannot be used as the name of jsp:param";

    public static int _5401;
    public static final Level _5401_LEVEL = Level.SEVERE;
    public static final String _5401_MSG = "a scripting expression cannot be used as the name of jsp:param";

    public static int _5456;
    public static final Level _5456_LEVEL = Level.SEVERE;
    /**
     * Two values: the servlet in {0} and the cause after the colon in {1}.
     */
    public static final String _5456_MSG = "fail to execute the jsp servlet {0} : {1}";

    public static int _5493;
    public static final Level _5493_LEVEL = Level.SEVERE;
    public static final String _5493_MSG = "fail to read the tag library descriptor : {0}";

    public static int _5494;
    public static final Level _5494_LEVEL = Level.SEVERE;
    public static final String _5494_MSG = "tag library descriptor not found : {0}";

    public static int _5495;
    public static final Level _5495_LEVEL = Level.SEVERE;
    public static final String _5495_MSG = "bad tag library descriptor url : {0}";

    public static int _5496;
    public static final Level _5496_LEVEL = Level.SEVERE;
    public static final String _5496_MSG = "fail to create the local copy of a tag library descriptor : {0}";

    public static int _5497;
    /**
     * The only WARNING in the run 5493 to 5498; the others are SEVERE.
     */
    public static final Level _5497_LEVEL = Level.WARNING;
    public static final String _5497_MSG = "fail to close the tag library jar file {0} : {1}";

    public static int _5498;
    public static final Level _5498_LEVEL = Level.SEVERE;
    public static final String _5498_MSG = "fail to read the tag library descriptor from the jar file : {0}";

    public static int _5519;
    public static final Level _5519_LEVEL = Level.SEVERE;
    /**
     * Entries 5519 to 5526 cover jsp:useBean. The three without a placeholder are about structure
     * or the missing id, and the rest put the bean in {0}, with _5526 adding the bad scope as {1}.
     */
    public static final String _5519_MSG = "jsp:useBean is not closed by </jsp:useBean>";

    public static int _5520;
    public static final Level _5520_LEVEL = Level.SEVERE;
    public static final String _5520_MSG = "the body of jsp:useBean is not closed";

    public static int _5521;
    public static final Level _5521_LEVEL = Level.SEVERE;
    public static final String _5521_MSG = "the id attribute of jsp:useBean is missing";

    public static int _5522;
    public static final Level _5522_LEVEL = Level.SEVERE;
    public static final String _5522_MSG = "jsp:useBean {0} needs the class or the type attribute";

    public static int _5523;
    public static final Level _5523_LEVEL = Level.SEVERE;
    public static final String _5523_MSG = "duplicate bean id : {0}";

    public static int _5524;
    public static final Level _5524_LEVEL = Level.SEVERE;
    public static final String _5524_MSG = "bean {0} has session scope but the page does not take part in a session";

    public static int _5525;
    public static final Level _5525_LEVEL = Level.SEVERE;
    public static final String _5525_MSG = "jsp:useBean {0} cannot have both class and beanName";

    public static int _5526;
    public static final Level _5526_LEVEL = Level.SEVERE;
    public static final String _5526_MSG = "bad scope of bean {0} : {1}";

    public static int _5527;
    public static final Level _5527_LEVEL = Level.SEVERE;
    /**
     * A rule from the JSP standard: with buffer="none" no output is held back, so
     * autoFlush="false" has nothing to hold and is rejected.
     */
    public static final String _5527_MSG = "autoFlush cannot be false when the buffer is none";

    public static int _5528;
    public static final Level _5528_LEVEL = Level.SEVERE;
    /**
     * Three values in order: the tagdir in {0}, the prefix in {1} and the cause in {2}.
     */
    public static final String _5528_MSG = "fail to load the tag files of tagdir {0} (prefix {1}) : {2}";

    public static int _5529;
    public static final Level _5529_LEVEL = Level.SEVERE;
    public static final String _5529_MSG = "the file attribute of the include directive is missing";

    public static int _5530;
    public static final Level _5530_LEVEL = Level.SEVERE;
    public static final String _5530_MSG = "file to include not found : {0}";

    /**
     * This entry, those up to _5545 and _5553 each echo the rejected attribute value as {0}. Given
     * session="maybe", _5536 reads "bad session attribute : maybe".
     */
    public static int _5532;
    public static final Level _5532_LEVEL = Level.SEVERE;
    public static final String _5532_MSG = "bad language attribute : {0}";

    public static int _5536;
    public static final Level _5536_LEVEL = Level.SEVERE;
    public static final String _5536_MSG = "bad session attribute : {0}";

    public static int _5538;
    public static final Level _5538_LEVEL = Level.SEVERE;
    public static final String _5538_MSG = "bad buffer attribute : {0}";

    public static int _5542;
    public static final Level _5542_LEVEL = Level.SEVERE;
    public static final String _5542_MSG = "bad autoFlush attribute : {0}";

    public static int _5545;
    public static final Level _5545_LEVEL = Level.SEVERE;
    public static final String _5545_MSG = "bad isThreadSafe attribute : {0}";

    /**
     * Same wording as the _5382 to _5387 entries of JeusMessage_WebContainer5, for errorPage. It
     * takes no value either.
     */
    public static int _5548;
    public static final Level _5548_LEVEL = Level.SEVERE;
    public static final String _5548_MSG = "the errorPage attribute of the page directive is given twice with different values";

    public static int _5549;
    public static final Level _5549_LEVEL = Level.SEVERE;
    /**
     * The pattern limits the rule to one page directive, so import given again in another page
     * directive does not match this message.
     */
    public static final String _5549_MSG = "the import attribute cannot be given twice in one page directive";

    public static int _5550;
    public static final Level _5550_LEVEL = Level.SEVERE;
    /**
     * Unlike _5548, this pattern does not mention different values, so it reads as a rejection of
     * any second contentType.
     */
    public static final String _5550_MSG = "the contentType attribute of the page directive is given twice";

    public static int _5553;
    public static final Level _5553_LEVEL = Level.SEVERE;
    public static final String _5553_MSG = "bad isErrorPage attribute : {0}";

    /**
     * Pairs with _5555 for pageEncoding. _5682 and _5683 repeat the same pair for isELIgnored, and
     * _5684 adds the bad-value case.
     */
    public static int _5554;
    public static final Level _5554_LEVEL = Level.SEVERE;
    public static final String _5554_MSG = "pageEncoding is given more than once";

    public static int _5555;
    public static final Level _5555_LEVEL = Level.SEVERE;
    public static final String _5555_MSG = "the value of pageEncoding is missing";

    public static int _5556;
    public static final Level _5556_LEVEL = Level.SEVERE;
    public static final String _5556_MSG = "comment is not closed";

    public static int _5557;
    public static final Level _5557_LEVEL = Level.SEVERE;
    public static final String _5557_MSG = "custom tag has no name after the prefix";

    public static int _5558;
    public static final Level _5558_LEVEL = Level.SEVERE;
    /**
     * The unknown tag name fills {0}. _5557 covers the case where nothing follows the prefix.
     */
    public static final String _5558_MSG = "unknown tag : {0}";

    public static int _5559;
    public static final Level _5559_LEVEL = Level.SEVERE;
    public static final String _5559_MSG = "tag {0} is not closed by '>'";

    public static int _5560;
    public static final Level _5560_LEVEL = Level.SEVERE;
    /**
     * Two values: the tag in {0} and its declared body-content in {1}.
     */
    public static final String _5560_MSG = "tag {0} must be empty, its body-content is {1}";

    public static int _5561;
    public static final Level _5561_LEVEL = Level.SEVERE;
    public static final String _5561_MSG = "end tag of {0} is not closed by '>'";

    public static int _5562;
    public static final Level _5562_LEVEL = Level.SEVERE;
    public static final String _5562_MSG = "fail to load the tag handler class of {0} : {1}";

    public static int _5563;
    public static final Level _5563_LEVEL = Level.SEVERE;
    public static final String _5563_MSG = "tag {0} : required attribute {1} is missing";

    public static int _5564;
    public static final Level _5564_LEVEL = Level.SEVERE;
    /**
     * Two values: the tag in {0} and the attribute it does not declare in {1}.
     */
    public static final String _5564_MSG = "tag {0} : unknown attribute {1}";

    public static int _5565;
    public static final Level _5565_LEVEL = Level.SEVERE;
    public static final String _5565_MSG = "tag {0} : bad attributes : {1}";

    public static int _5567;
    public static final Level _5567_LEVEL = Level.SEVERE;
    /**
     * The placeholders appear out of order, {1} before {0}. Passed ("lib", "foo"), the line reads
     * "tag foo of lib has both a TagExtraInfo and variable declarations".
     */
    public static final String _5567_MSG = "tag {1} of {0} has both a TagExtraInfo and variable declarations";

    public static int _5570;
    public static final Level _5570_LEVEL = Level.SEVERE;
    public static final String _5570_MSG = "the tag directive is not closed by %>";

    public static int _5571;
    public static final Level _5571_LEVEL = Level.SEVERE;
    /**
     * The element name comes from the call, so this entry, _5572 and _5681 each serve any element
     * rather than one fixed tag.
     */
    public static final String _5571_MSG = "{0} is not closed";

    public static int _5572;
    public static final Level _5572_LEVEL = Level.SEVERE;
    public static final String _5572_MSG = "{0} can be used only in a tag file";

    public static int _5573;
    public static final Level _5573_LEVEL = Level.SEVERE;
    public static final String _5573_MSG = "only jsp:param may appear in the body of jsp:include";

    public static int _5576;
    public static final Level _5576_LEVEL = Level.SEVERE;
    /**
     * No placeholder, so the extra attribute that was given is not named.
     */
    public static final String _5576_MSG = "jsp:forward takes only the page attribute";

    public static int _5577;
    public static final Level _5577_LEVEL = Level.SEVERE;
    public static final String _5577_MSG = "the page attribute of jsp:include is missing";

    public static int _5580;
    public static final Level _5580_LEVEL = Level.SEVERE;
    public static final String _5580_MSG = "jsp:root is allowed only in a JSP document";

    public static int _5585;
    public static final Level _5585_LEVEL = Level.SEVERE;
    public static final String _5585_MSG = "fail to read the source file to compile";

    public static int _5586;
    public static final Level _5586_LEVEL = Level.SEVERE;
    /**
     * Two values: the file in {0} and the cause in {1}.
     */
    public static final String _5586_MSG = "fail to compile {0} : {1}";

    public static int _5592;
    public static final Level _5592_LEVEL = Level.SEVERE;
    public static final String _5592_MSG = "CDATA section is not closed";

    public static int _5593;
    public static final Level _5593_LEVEL = Level.SEVERE;
    public static final String _5593_MSG = "the name attribute of jsp:param is missing";

    public static int _5594;
    public static final Level _5594_LEVEL = Level.SEVERE;
    public static final String _5594_MSG = "the value attribute of jsp:param is missing";

    public static int _5606;
    public static final Level _5606_LEVEL = Level.SEVERE;
    public static final String _5606_MSG = "bean {0} is not declared";

    public static int _5609;
    public static final Level _5609_LEVEL = Level.SEVERE;
    public static final String _5609_MSG = "fail to introspect the tag handler {0} : {1}";

    public static int _5616;
    public static final Level _5616_LEVEL = Level.SEVERE;
    public static final String _5616_MSG = "tag library {0} is not valid : {1}";

    public static int _5617;
    public static final Level _5617_LEVEL = Level.WARNING;
    public static final String _5617_MSG = "fail to create the tag library validator {0} : {1}";

    public static int _5620;
    public static final Level _5620_LEVEL = Level.WARNING;
    /**
     * Three values: the context in {0}, the reason after the colon in {1}, and the directory used
     * in its place in {2}.
     */
    public static final String _5620_MSG = "jsp work directory of context {0} is not usable : {1}, {2} is used instead";

    public static int _5651;
    public static final Level _5651_LEVEL = Level.SEVERE;
    public static final String _5651_MSG = "no tag files in tagdir {0} (prefix {1})";

    public static int _5660;
    public static final Level _5660_LEVEL = Level.INFO;
    /**
     * The INFO entries 5660 to 5670 report a batch compile. {0} in brackets comes first, before
     * the file in {1}.
     */
    public static final String _5660_MSG = "[{0}] compiling {1}";

    public static int _5661;
    public static final Level _5661_LEVEL = Level.INFO;
    public static final String _5661_MSG = "context not found : {0}";

    public static int _5662;
    public static final Level _5662_LEVEL = Level.INFO;
    public static final String _5662_MSG = "compile finished";

    public static int _5663;
    public static final Level _5663_LEVEL = Level.INFO;
    public static final String _5663_MSG = "context name is not given : {0}";

    public static int _5664;
    public static final Level _5664_LEVEL = Level.INFO;
    /**
     * Read in turn, 5664 to 5667 form a per-context report: a heading naming the context, the
     * "compiled :" and "failed :" lists, then the counts.
     */
    public static final String _5664_MSG = "result of context {0}";

    public static int _5665;
    public static final Level _5665_LEVEL = Level.INFO;
    public static final String _5665_MSG = "compiled :";

    public static int _5666;
    public static final Level _5666_LEVEL = Level.INFO;
    public static final String _5666_MSG = "failed :";

    public static int _5667;
    public static final Level _5667_LEVEL = Level.INFO;
    /**
     * Three counts in order. Passed (10, 8, 2), it reads "total 10, success 8, fail 2".
     */
    public static final String _5667_MSG = "total {0}, success {1}, fail {2}";

    public static int _5668;
    public static final Level _5668_LEVEL = Level.INFO;
    public static final String _5668_MSG = "context group name is not given : {0}";

    public static int _5669;
    public static final Level _5669_LEVEL = Level.INFO;
    public static final String _5669_MSG = "context group not found : {0}";

    public static int _5670;
    public static final Level _5670_LEVEL = Level.INFO;
    /**
     * INFO even though it reports a failure, so a logger at WARNING (900) drops it.
     */
    public static final String _5670_MSG = "fail to read the compile list {0} : {1}";

    public static int _5671;
    /**
     * SEVERE, unlike the INFO entries around it, so this entry and _5672 show under any standard
     * logger level.
     */
    public static final Level _5671_LEVEL = Level.SEVERE;
    public static final String _5671_MSG = "context root not found : {0}";

    public static int _5672;
    public static final Level _5672_LEVEL = Level.SEVERE;
    public static final String _5672_MSG = "fail to prepare the context root {0} : {1}";

    public static int _5673;
    public static final Level _5673_LEVEL = Level.INFO;
    public static final String _5673_MSG = "not a jsp file : {0}";

    public static int _5674;
    /**
     * FINE (500), so this entry and _5676 appear only when the logger is lowered to FINE or below.
     */
    public static final Level _5674_LEVEL = Level.FINE;
    public static final String _5674_MSG = "tag : {0}";

    public static int _5676;
    public static final Level _5676_LEVEL = Level.FINE;
    public static final String _5676_MSG = "EL function map : {0}";

    public static int _5677;
    public static final Level _5677_LEVEL = Level.SEVERE;
    public static final String _5677_MSG = "attribute {0} must be a string";

    public static int _5678;
    public static final Level _5678_LEVEL = Level.SEVERE;
    public static final String _5678_MSG = "jsp:fallback is allowed only in jsp:plugin";

    public static int _5679;
    public static final Level _5679_LEVEL = Level.SEVERE;
    public static final String _5679_MSG = "jsp:param is allowed only in jsp:include, jsp:forward or jsp:params";

    public static int _5681;
    public static final Level _5681_LEVEL = Level.SEVERE;
    public static final String _5681_MSG = "{0} is not allowed here";

    public static int _5682;
    public static final Level _5682_LEVEL = Level.SEVERE;
    public static final String _5682_MSG = "isELIgnored is given more than once";

    public static int _5683;
    public static final Level _5683_LEVEL = Level.SEVERE;
    public static final String _5683_MSG = "the value of isELIgnored is missing";

    public static int _5684;
    public static final Level _5684_LEVEL = Level.SEVERE;
    public static final String _5684_MSG = "bad isELIgnored attribute : {0}";

    public static int _5685;
    public static final Level _5685_LEVEL = Level.FINE;
    /**
     * Two values: the tag in {0} and the reason after the colon in {1}.
     */
    public static final String _5685_MSG = "tag {0} is not a custom tag : {1}";

    public static int _5686;
    public static final Level _5686_LEVEL = Level.FINE;
    public static final String _5686_MSG = "resource {0} changed, {1} removed";

    public static int _5687;
    public static final Level _5687_LEVEL = Level.FINE;
    public static final String _5687_MSG = "resource {0} copied to {1}";

    public static int _5688;
    public static final Level _5688_LEVEL = Level.FINE;
    /**
     * Same pattern as _5687, so log lines from the two differ only in their code.
     */
    public static final String _5688_MSG = "resource {0} copied to {1}";

    public static int _5689;
    public static final Level _5689_LEVEL = Level.FINE;
    public static final String _5689_MSG = "jsp resource {0} changed";

    public static int _5690;
    public static final Level _5690_LEVEL = Level.FINE;
    public static final String _5690_MSG = "included resource {0} copied to {1}";

    public static int _5691;
    public static final Level _5691_LEVEL = Level.FINE;
    /**
     * Same pattern as _5690; only the code tells the two lines apart.
     */
    public static final String _5691_MSG = "included resource {0} copied to {1}";

    public static int _5692;
    /**
     * WARNING, so a failed copy shows under an INFO logger, while the FINE copy traces just above
     * do not.
     */
    public static final Level _5692_LEVEL = Level.WARNING;
    public static final String _5692_MSG = "fail to copy the included resource {0} : {1}";

    public static int _5693;
    public static final Level _5693_LEVEL = Level.INFO;
    public static final String _5693_MSG = "jsp resource provider {0} registered";

    public static int _5694;
    /**
     * SEVERE, unlike the INFO registration entry _5693 just above.
     */
    public static final Level _5694_LEVEL = Level.SEVERE;
    public static final String _5694_MSG = "fail to create the jsp resource provider {0} : {1}";

    public static int _5696;
    public static final Level _5696_LEVEL = Level.INFO;
    /**
     * The patterns of 5697, 5698 and 5696 read as found, translated, then compiled, which is not
     * their numeric order.
     */
    public static final String _5696_MSG = "{0} jsp files compiled";

    public static int _5697;
    public static final Level _5697_LEVEL = Level.INFO;
    public static final String _5697_MSG = "{0} jsp files found";

    public static int _5698;
    public static final Level _5698_LEVEL = Level.INFO;
    public static final String _5698_MSG = "{0} jsp files translated, compiling";

    public static int _5699;
    /**
     * SEVERE, while the counts around it are INFO. The single value after the colon carries the
     * cause.
     */
    public static final Level _5699_LEVEL = Level.SEVERE;
    public static final String _5699_MSG = "fail to compile the jsp files : {0}";

    static {
        // last, so that every _LEVEL field is set when init reads them
        ErrorMsgManager.init(JeusMessage_WebContainer5_4.class);
    }
}
