/*
 * Holds the JCA module's log catalog as groups of three static fields per message number NNNN: an
 * int _NNNN, a Level _NNNN_LEVEL and a text _NNNN_MSG. By number they cover handle moves and
 * transaction enlistment (15xx), the connection manager and managed connection pool (16xx to
 * 17xx), dissociation, invalidation and sharing checks (175x), the work executor and work manager
 * (18xx to 19xx), and work submission and context errors (20xx). Callers pick one number and use
 * its three fields together, so a new entry needs all three under the same number. The static
 * block at the end hands the class to ErrorMsgManager.init. By Java's rules, the first read of any
 * non-constant field here runs that block first.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog for the "JCA" module (part 1): the connector connection manager and pool, connection states and the work manager.
 * Each entry is the triple of an int code (set by ErrorMsgManager.init), a Level and a pattern
 * whose {n} take the arguments of the call.
 */
public final class JeusMessage_JCA1 extends JeusMessage {
    /**
     * A String literal in a static final field is a compile-time constant. Java copies "JCA" into
     * every class that reads it when that class is compiled, so changing the value means
     * recompiling those readers as well.
     */
    public static final String moduleName = "JCA";

    /**
     * The int codes are not final because their values come from the init call at the end of the
     * class, not from an initializer here. Until class initialization runs, a static int holds
     * Java's default of zero.
     */
    public static int _1500;
    /**
     * In java.util.logging, FINER ranks below FINE, and both rank below WARNING. A logger set to
     * FINE therefore drops this entry. Across the catalog, per-call tracing uses FINER, setup and
     * timer steps use FINE, and failures use WARNING.
     */
    public static final Level _1500_LEVEL = Level.FINER;
    /**
     * Each _MSG is a literal and so a compile-time constant that Java inlines into callers.
     * Reading it does not start class initialization. Editing the text has no effect on callers
     * until they are recompiled.
     */
    public static final String _1500_MSG = "enlisting the XA resource in the transaction";

    public static int _1501;
    public static final Level _1501_LEVEL = Level.WARNING;
    /**
     * Read with _1500 and _1502, the three texts give the start, failure and success of one
     * enlistment. Only the failure is at WARNING, so a logger set to WARNING shows this entry and
     * drops the two FINER ones.
     */
    public static final String _1501_MSG = "failed to enlist the XA resource in the transaction";

    public static int _1502;
    public static final Level _1502_LEVEL = Level.FINER;
    public static final String _1502_MSG = "the XA resource is enlisted";

    public static int _1503;
    public static final Level _1503_LEVEL = Level.WARNING;
    /**
     * The text is word for word the same as _1512, _1515 and _1519, all at WARNING. The logged
     * line alone cannot show which step met the destroyed connection; only the field chosen at the
     * call site differs.
     */
    public static final String _1503_MSG = "the managed connection {0} is already destroyed";

    public static int _1504;
    public static final Level _1504_LEVEL = Level.FINER;
    /**
     * Here {0} names what the handle is taken from. In _1505, {0} names the handle that came back,
     * so a FINER trace shows both ends of one lookup.
     */
    public static final String _1504_MSG = "getting a connection handle from {0}";

    public static int _1505;
    public static final Level _1505_LEVEL = Level.FINER;
    public static final String _1505_MSG = "got the connection handle {0}";

    public static int _1506;
    public static final Level _1506_LEVEL = Level.FINER;
    public static final String _1506_MSG = "wrapping the connection handle";

    public static int _1507;
    public static final Level _1507_LEVEL = Level.WARNING;
    /**
     * This is the failure text for the wrap that _1506 announces. It takes no arguments, so the
     * log line does not say which handle failed to wrap.
     */
    public static final String _1507_MSG = "failed to wrap the connection handle";

    public static int _1508;
    public static final Level _1508_LEVEL = Level.FINER;
    public static final String _1508_MSG = "enlisting the connection in the current transaction";

    public static int _1509;
    public static final Level _1509_LEVEL = Level.FINER;
    public static final String _1509_MSG = "the handle is checked";

    public static int _1510;
    public static final Level _1510_LEVEL = Level.FINER;
    /**
     * The text has one placeholder, {0}, which should be the handle that was checked. It is the
     * counterpart of _1509, whose text takes no argument.
     */
    public static final String _1510_MSG = "checked the handle {0}";

    public static int _1511;
    public static final Level _1511_LEVEL = Level.FINER;
    /**
     * The first argument is the handle and the second is the target managed connection, in that
     * order. Passing them the other way round would log the move backwards, for example "moving
     * the handle MC1 to the managed connection H1".
     */
    public static final String _1511_MSG = "moving the handle {0} to the managed connection {1}";

    public static int _1512;
    public static final Level _1512_LEVEL = Level.WARNING;
    /**
     * The text is the same as _1503, but this entry stands between the handle move in _1511 and
     * _1513, so its number is what ties a log line to the move step.
     */
    public static final String _1512_MSG = "the managed connection {0} is already destroyed";

    public static int _1513;
    public static final Level _1513_LEVEL = Level.FINER;
    public static final String _1513_MSG = "the handle is moved";

    public static int _1514;
    public static final Level _1514_LEVEL = Level.FINER;
    public static final String _1514_MSG = "adding the connection event listener to {0}";

    public static int _1515;
    public static final Level _1515_LEVEL = Level.WARNING;
    public static final String _1515_MSG = "the managed connection {0} is already destroyed";

    public static int _1516;
    public static final Level _1516_LEVEL = Level.FINE;
    /**
     * This entry is FINE, not FINER like the surrounding add-listener entries _1514 and _1517. So
     * at a FINE threshold, this note about an existing listener shows up while those two do not.
     */
    public static final String _1516_MSG = "a connection event listener is already set";

    public static int _1517;
    public static final Level _1517_LEVEL = Level.FINER;
    public static final String _1517_MSG = "added the connection event listener to {0}";

    public static int _1518;
    public static final Level _1518_LEVEL = Level.FINER;
    /**
     * This text and _1520 each name {0} as the managed connection being skipped. They read as the
     * two reasons for not enlisting, next to the plain "nothing to enlist" of _1521.
     */
    public static final String _1518_MSG = "the managed connection {0} is not lazily enlistable";

    public static int _1519;
    public static final Level _1519_LEVEL = Level.WARNING;
    public static final String _1519_MSG = "the managed connection {0} is already destroyed";

    public static int _1520;
    public static final Level _1520_LEVEL = Level.FINER;
    public static final String _1520_MSG = "the managed connection {0} supports no transaction";

    public static int _1521;
    public static final Level _1521_LEVEL = Level.FINER;
    public static final String _1521_MSG = "nothing to enlist";

    public static int _1522;
    public static final Level _1522_LEVEL = Level.FINER;
    /**
     * The text is the same as _1602, and both are FINER. The two numbers let the handle-side and
     * manager-side lazy enlistment be told apart in a log.
     */
    public static final String _1522_MSG = "lazily enlisting the managed connection {0}";

    public static int _1523;
    public static final Level _1523_LEVEL = Level.FINER;
    public static final String _1523_MSG = "no current transaction to enlist in";

    public static int _1524;
    public static final Level _1524_LEVEL = Level.FINER;
    /**
     * Read in order, _1524 starts an attempt to share the transaction, and _1525 and _1526 are its
     * two possible outcomes. All three are FINER, so a FINE logger drops the whole exchange.
     */
    public static final String _1524_MSG = "trying to share the transaction";

    public static int _1525;
    public static final Level _1525_LEVEL = Level.FINER;
    public static final String _1525_MSG = "the transaction is shared";

    public static int _1526;
    public static final Level _1526_LEVEL = Level.FINER;
    public static final String _1526_MSG = "the transaction cannot be shared";

    public static int _1527;
    public static final Level _1527_LEVEL = Level.FINER;
    public static final String _1527_MSG = "dissociating the handles of {0}";

    public static int _1528;
    public static final Level _1528_LEVEL = Level.WARNING;
    /**
     * The text takes two arguments: {0} is the connection whose handles were being dissociated,
     * and {1} comes after the colon with the failure detail. A call that passes only one argument
     * leaves the detail slot unfilled.
     */
    public static final String _1528_MSG = "failed to dissociate the handles of {0}: {1}";

    public static int _1529;
    public static final Level _1529_LEVEL = Level.FINER;
    public static final String _1529_MSG = "dissociated the handles of {0}";

    public static int _1601;
    public static final Level _1601_LEVEL = Level.FINE;
    /**
     * {0} is placed inside the parentheses after the word "shareable", so it reads as that flag's
     * value, for example "(shareable true)".
     */
    public static final String _1601_MSG = "created the connection manager (shareable {0})";

    public static int _1602;
    public static final Level _1602_LEVEL = Level.FINER;
    public static final String _1602_MSG = "lazily enlisting the managed connection {0}";

    public static int _1603;
    public static final Level _1603_LEVEL = Level.FINER;
    public static final String _1603_MSG = "associating the connection handle {0}";

    public static int _1604;
    public static final Level _1604_LEVEL = Level.FINER;
    /**
     * {0} is the source the connection is allocated from, and {1} follows "with", so the argument
     * order must match that wording.
     */
    public static final String _1604_MSG = "allocating a connection from {0} with {1}";

    public static int _1605;
    public static final Level _1605_LEVEL = Level.WARNING;
    public static final String _1605_MSG = "the managed connection factory does not belong to this pool";

    public static int _1607;
    public static final Level _1607_LEVEL = Level.WARNING;
    /**
     * {0} is the application that owns the connection factory, and {1} is the other application
     * using it. Swapping them would blame the wrong application.
     */
    public static final String _1607_MSG = "the connection factory of the application {0} is used by the application {1}";

    public static int _1608;
    public static final Level _1608_LEVEL = Level.WARNING;
    public static final String _1608_MSG = "failed to allocate a connection";

    public static int _1609;
    public static final Level _1609_LEVEL = Level.FINER;
    public static final String _1609_MSG = "making the subject of the user {0} (password {1})";

    public static int _1610;
    public static final Level _1610_LEVEL = Level.FINER;
    public static final String _1610_MSG = "made the subject {0}";

    public static int _1611;
    public static final Level _1611_LEVEL = Level.WARNING;
    public static final String _1611_MSG = "failed to make the subject of the user {0} (password {1})";

    public static int _1651;
    public static final Level _1651_LEVEL = Level.FINER;
    /**
     * {2} sits directly against the word "shareable" with no space between. Whatever is passed
     * there must end with its own space. For example, "not " as the third argument makes the text
     * end in "(not shareable)".
     */
    public static final String _1651_MSG = "getting a connection for {0} and {1} ({2}shareable)";

    public static int _1652;
    public static final Level _1652_LEVEL = Level.WARNING;
    /**
     * This WARNING has no placeholder, so the log line does not say which pool was disabled. Only
     * logger context outside this text could identify it.
     */
    public static final String _1652_MSG = "the connection pool is disabled";

    public static int _1653;
    public static final Level _1653_LEVEL = Level.FINER;
    public static final String _1653_MSG = "the current transaction is {0}";

    public static int _1654;
    public static final Level _1654_LEVEL = Level.FINER;
    /**
     * Read in order, _1654 starts the attempt, _1655 reports that sharing is impossible, and _1656
     * or _1657 report whether a connection in the local transaction matched.
     */
    public static final String _1654_MSG = "trying to share the local transaction of the current transaction";

    public static int _1655;
    public static final Level _1655_LEVEL = Level.FINER;
    public static final String _1655_MSG = "the local transaction cannot be shared";

    public static int _1656;
    public static final Level _1656_LEVEL = Level.FINER;
    public static final String _1656_MSG = "a connection in the local transaction matched";

    public static int _1657;
    public static final Level _1657_LEVEL = Level.FINER;
    public static final String _1657_MSG = "no connection in the local transaction matched";

    public static int _1658;
    public static final Level _1658_LEVEL = Level.FINER;
    public static final String _1658_MSG = "got the managed connection {0}";

    public static int _1659;
    public static final Level _1659_LEVEL = Level.WARNING;
    /**
     * The text is the same as _1700, and both are WARNING. Which one was logged shows whether the
     * failure surfaced in the manager's get path or in the pool's handler lookup.
     */
    public static final String _1659_MSG = "failed to get a connection";

    public static int _1660;
    public static final Level _1660_LEVEL = Level.FINER;
    public static final String _1660_MSG = "trying to share a connection of the current transaction";

    public static int _1661;
    public static final Level _1661_LEVEL = Level.FINER;
    public static final String _1661_MSG = "the managed connection {0} is returned";

    public static int _1662;
    public static final Level _1662_LEVEL = Level.FINER;
    public static final String _1662_MSG = "removing the managed connection {0}";

    public static int _1663;
    public static final Level _1663_LEVEL = Level.FINER;
    /**
     * Unlike _1662, this text takes a second argument, {1}, for the pool the connection is removed
     * from. So the two texts need different argument counts.
     */
    public static final String _1663_MSG = "removing the managed connection {0} from the pool {1}";

    public static int _1664;
    public static final Level _1664_LEVEL = Level.FINER;
    public static final String _1664_MSG = "clearing the mapping of the managed connection {0}";

    public static int _1665;
    public static final Level _1665_LEVEL = Level.FINE;
    public static final String _1665_MSG = "destroying the managed connection pool";

    public static int _1666;
    public static final Level _1666_LEVEL = Level.FINER;
    public static final String _1666_MSG = "registering a connection handle";

    public static int _1667;
    public static final Level _1667_LEVEL = Level.FINER;
    public static final String _1667_MSG = "unregistering a connection handle";

    public static int _1668;
    public static final Level _1668_LEVEL = Level.FINER;
    public static final String _1668_MSG = "unregistering connection handles";

    public static int _1669;
    public static final Level _1669_LEVEL = Level.FINER;
    /**
     * {0} is the handle being checked out. The failures that follow are _1670, for a handle that
     * is not registered, and _1671, for a handle that is registered but invalid, which also names
     * its managed connection as {1}.
     */
    public static final String _1669_MSG = "checking out the registered handle {0}";

    public static int _1670;
    public static final Level _1670_LEVEL = Level.WARNING;
    public static final String _1670_MSG = "the connection handle {0} is not registered";

    public static int _1671;
    public static final Level _1671_LEVEL = Level.WARNING;
    public static final String _1671_MSG = "the connection handle {0} of the managed connection {1} is invalid";

    public static int _1672;
    public static final Level _1672_LEVEL = Level.FINER;
    public static final String _1672_MSG = "the handle is wrapped";

    public static int _1673;
    public static final Level _1673_LEVEL = Level.FINE;
    public static final String _1673_MSG = "shrinking the managed connection pool";

    public static int _1674;
    public static final Level _1674_LEVEL = Level.FINE;
    public static final String _1674_MSG = "dissociating idle connection handles";

    public static int _1675;
    public static final Level _1675_LEVEL = Level.FINE;
    public static final String _1675_MSG = "invalidating unused managed connections";

    public static int _1676;
    public static final Level _1676_LEVEL = Level.FINE;
    /**
     * The unit is given in the text as milliseconds. The same holds for _1677 and _1678, so a
     * timeout passed in seconds would read a thousand times too small.
     */
    public static final String _1676_MSG = "pooled timeout is set to {0} ms";

    public static int _1677;
    public static final Level _1677_LEVEL = Level.FINE;
    public static final String _1677_MSG = "dissociation timeout is set to {0} ms";

    public static int _1678;
    public static final Level _1678_LEVEL = Level.FINE;
    public static final String _1678_MSG = "invalidation timeout is set to {0} ms";

    public static int _1679;
    public static final Level _1679_LEVEL = Level.FINE;
    public static final String _1679_MSG = "starting the pool timer";

    public static int _1680;
    public static final Level _1680_LEVEL = Level.FINER;
    /**
     * {0} sits directly before "allowed" with no space, so any word passed there must carry a
     * trailing space. For example, "not " gives "shrinking is not allowed".
     */
    public static final String _1680_MSG = "shrinking is {0}allowed";

    public static int _1682;
    public static final Level _1682_LEVEL = Level.FINER;
    /**
     * {0} sits directly before "managed" with no space, so a word passed there needs a trailing
     * space. {1} and {2} then fill the "for ... and ..." slots in order.
     */
    public static final String _1682_MSG = "creating a {0}managed connection for {1} and {2}";

    public static int _1683;
    public static final Level _1683_LEVEL = Level.FINER;
    public static final String _1683_MSG = "created the managed connection";

    public static int _1684;
    public static final Level _1684_LEVEL = Level.FINER;
    public static final String _1684_MSG = "the request is not computed yet";

    public static int _1685;
    public static final Level _1685_LEVEL = Level.FINER;
    public static final String _1685_MSG = "got a connection handler";

    public static int _1686;
    public static final Level _1686_LEVEL = Level.FINER;
    public static final String _1686_MSG = "computing the request";

    public static int _1687;
    public static final Level _1687_LEVEL = Level.FINER;
    public static final String _1687_MSG = "the pool supports reauthentication";

    public static int _1688;
    public static final Level _1688_LEVEL = Level.FINER;
    /**
     * The pool tries three gets, each with its own trio of entries: non-blocking designated (_1688
     * to _1690), non-blocking non-designated (_1691 to _1693), and blocking designated (_1694 to
     * _1696).
     */
    public static final String _1688_MSG = "trying a non-blocking designated get";

    public static int _1689;
    public static final Level _1689_LEVEL = Level.FINER;
    /**
     * The text is the same as _1685 and _1692, so the "trying" entry just before it in the log
     * shows which get succeeded.
     */
    public static final String _1689_MSG = "got a connection handler";

    public static int _1690;
    public static final Level _1690_LEVEL = Level.FINER;
    public static final String _1690_MSG = "no connection handler is free";

    public static int _1691;
    public static final Level _1691_LEVEL = Level.FINER;
    public static final String _1691_MSG = "trying a non-blocking non-designated get";

    public static int _1692;
    public static final Level _1692_LEVEL = Level.FINER;
    public static final String _1692_MSG = "got a connection handler";

    public static int _1693;
    public static final Level _1693_LEVEL = Level.FINER;
    public static final String _1693_MSG = "no connection handler is free";

    public static int _1694;
    public static final Level _1694_LEVEL = Level.FINER;
    public static final String _1694_MSG = "trying a blocking designated get";

    public static int _1695;
    public static final Level _1695_LEVEL = Level.FINER;
    public static final String _1695_MSG = "got a connection handler after waiting";

    public static int _1696;
    public static final Level _1696_LEVEL = Level.FINER;
    public static final String _1696_MSG = "no connection handler after waiting";

    public static int _1698;
    public static final Level _1698_LEVEL = Level.WARNING;
    /**
     * Both this entry and _1699 are WARNING with no placeholder. The first reports a wait that ran
     * out, the second a wait refused because too many threads were already queued.
     */
    public static final String _1698_MSG = "timed out waiting for a connection";

    public static int _1699;
    public static final Level _1699_LEVEL = Level.WARNING;
    public static final String _1699_MSG = "too many threads are waiting for a connection";

    public static int _1700;
    public static final Level _1700_LEVEL = Level.WARNING;
    public static final String _1700_MSG = "failed to get a connection";

    public static int _1701;
    public static final Level _1701_LEVEL = Level.FINER;
    /**
     * After the put-back in this entry, the next line is either _1702, when the connection is kept
     * in the pool, or _1703, when it is destroyed instead.
     */
    public static final String _1701_MSG = "putting the managed connection {0} back";

    public static int _1702;
    public static final Level _1702_LEVEL = Level.FINER;
    public static final String _1702_MSG = "the managed connection {0} is pooled";

    public static int _1703;
    public static final Level _1703_LEVEL = Level.FINER;
    public static final String _1703_MSG = "the managed connection {0} is not pooled and is destroyed";

    public static int _1704;
    public static final Level _1704_LEVEL = Level.FINE;
    public static final String _1704_MSG = "created the connection pool {0} for {1}";

    public static int _1705;
    public static final Level _1705_LEVEL = Level.FINER;
    public static final String _1705_MSG = "removed the managed connection {0}";

    public static int _1706;
    public static final Level _1706_LEVEL = Level.FINE;
    public static final String _1706_MSG = "destroying the connection pools";

    public static int _1707;
    public static final Level _1707_LEVEL = Level.FINE;
    public static final String _1707_MSG = "the connection pools are destroyed";

    public static int _1708;
    public static final Level _1708_LEVEL = Level.FINE;
    public static final String _1708_MSG = "invalidating every managed connection";

    public static int _1709;
    public static final Level _1709_LEVEL = Level.FINE;
    /**
     * The number comes first with nothing before it. An argument of 3 gives "3 idle connections".
     */
    public static final String _1709_MSG = "{0} idle connections";

    public static int _1714;
    public static final Level _1714_LEVEL = Level.FINE;
    /**
     * Two arguments: {0} names the pool and {1} is the mean size reported for it.
     */
    public static final String _1714_MSG = "the mean size of the connection pool {0} is {1}";

    public static int _1751;
    public static final Level _1751_LEVEL = Level.FINER;
    /**
     * Each check has three entries. _1751 starts it. _1752 reports a blocking transaction. _1753
     * gives the result, where {1} is again a prefix glued to "be" and needs a trailing space.
     */
    public static final String _1751_MSG = "checking whether {0} can be dissociated";

    public static int _1752;
    public static final Level _1752_LEVEL = Level.FINER;
    public static final String _1752_MSG = "{0} is in a transaction and cannot be dissociated";

    public static int _1753;
    public static final Level _1753_LEVEL = Level.FINER;
    public static final String _1753_MSG = "{0} can {1}be dissociated";

    public static int _1754;
    public static final Level _1754_LEVEL = Level.FINER;
    public static final String _1754_MSG = "checking whether {0} can be invalidated";

    public static int _1755;
    public static final Level _1755_LEVEL = Level.FINER;
    public static final String _1755_MSG = "{0} is in a transaction and cannot be invalidated";

    public static int _1756;
    public static final Level _1756_LEVEL = Level.FINER;
    public static final String _1756_MSG = "{0} can {1}be invalidated";

    public static int _1757;
    public static final Level _1757_LEVEL = Level.FINER;
    public static final String _1757_MSG = "checking whether {0} can share the transaction of {1}";

    public static int _1758;
    public static final Level _1758_LEVEL = Level.FINER;
    /**
     * {2} comes before {1} in this text, so the third argument is the prefix. For example,
     * arguments (A, B, "not ") produce "A can not share the transaction of B".
     */
    public static final String _1758_MSG = "{0} can {2}share the transaction of {1}";

    public static int _1759;
    public static final Level _1759_LEVEL = Level.FINER;
    public static final String _1759_MSG = "checking whether {0} can be shared for {1} and {2}";

    public static int _1760;
    public static final Level _1760_LEVEL = Level.FINER;
    /**
     * Here the prefix is {1}, not the third argument as in _1758, and {2} and {3} fill the "for
     * ... and ..." slots. So this entry takes four arguments in the order of the placeholder
     * numbers.
     */
    public static final String _1760_MSG = "{0} can {1}be shared for {2} and {3}";

    public static int _1851;
    public static final Level _1851_LEVEL = Level.FINE;
    public static final String _1851_MSG = "started the work manager {0}";

    public static int _1852;
    public static final Level _1852_LEVEL = Level.FINE;
    public static final String _1852_MSG = "the work manager {0} is stopped";

    public static int _1853;
    public static final Level _1853_LEVEL = Level.FINE;
    /**
     * This entry and _1856 mark the two ways the thread pool adds threads. This one covers topping
     * up below the minimum and takes no argument; _1856 takes the work that caused the growth.
     */
    public static final String _1853_MSG = "the pool is below its minimum size; new threads are created";

    public static int _1854;
    public static final Level _1854_LEVEL = Level.FINE;
    public static final String _1854_MSG = "the work {0} is executed by a pooled thread";

    public static int _1855;
    public static final Level _1855_LEVEL = Level.WARNING;
    /**
     * The text is the same as _1958, and both are WARNING. {0} is the work and {1}, after the
     * colon, the failure. The number shows whether it came from the executor or from the work
     * wrapper.
     */
    public static final String _1855_MSG = "the work {0} failed: {1}";

    public static int _1856;
    public static final Level _1856_LEVEL = Level.FINE;
    public static final String _1856_MSG = "the pool grows to run the work {0}";

    public static int _1857;
    public static final Level _1857_LEVEL = Level.WARNING;
    public static final String _1857_MSG = "the work manager is shut down; the work {0} is rejected";

    public static int _1858;
    public static final Level _1858_LEVEL = Level.WARNING;
    public static final String _1858_MSG = "the work is rejected: no thread is free";

    public static int _1859;
    public static final Level _1859_LEVEL = Level.FINE;
    public static final String _1859_MSG = "shutting down the work executor";

    public static int _1860;
    public static final Level _1860_LEVEL = Level.FINE;
    public static final String _1860_MSG = "the work {0} is still running";

    public static int _1861;
    public static final Level _1861_LEVEL = Level.FINE;
    /**
     * {0} sits directly before "shut", so a prefix such as "not " must end with a space to read
     * "is not shut down".
     */
    public static final String _1861_MSG = "the work executor is {0}shut down";

    public static int _1862;
    public static final Level _1862_LEVEL = Level.FINE;
    /**
     * {0} is a thread count here and in _1863, so the two lines show how many threads were asked
     * for and how many were made.
     */
    public static final String _1862_MSG = "creating {0} threads";

    public static int _1863;
    public static final Level _1863_LEVEL = Level.FINE;
    public static final String _1863_MSG = "created {0} threads";

    public static int _1901;
    public static final Level _1901_LEVEL = Level.FINE;
    public static final String _1901_MSG = "creating the work manager";

    public static int _1902;
    public static final Level _1902_LEVEL = Level.FINE;
    public static final String _1902_MSG = "created the work manager {0}";

    public static int _1903;
    public static final Level _1903_LEVEL = Level.FINE;
    public static final String _1903_MSG = "initializing the work manager";

    public static int _1904;
    public static final Level _1904_LEVEL = Level.FINE;
    public static final String _1904_MSG = "registered the work statistics";

    public static int _1905;
    public static final Level _1905_LEVEL = Level.FINE;
    public static final String _1905_MSG = "warming up {0} threads";

    public static int _1906;
    public static final Level _1906_LEVEL = Level.FINE;
    public static final String _1906_MSG = "initialized the work manager {0}";

    public static int _1907;
    public static final Level _1907_LEVEL = Level.FINER;
    /**
     * The entries name the three submission calls of the connector work manager API: doWork,
     * startWork and scheduleWork. Each has a plain entry, an entry with a start timeout as {1},
     * and a closing entry.
     */
    public static final String _1907_MSG = "doWork {0}";

    public static int _1908;
    public static final Level _1908_LEVEL = Level.FINER;
    public static final String _1908_MSG = "doWork is done";

    public static int _1909;
    public static final Level _1909_LEVEL = Level.FINER;
    public static final String _1909_MSG = "doWork {0} with the start timeout {1}";

    public static int _1910;
    public static final Level _1910_LEVEL = Level.FINER;
    public static final String _1910_MSG = "the work is completed";

    public static int _1911;
    public static final Level _1911_LEVEL = Level.FINER;
    public static final String _1911_MSG = "startWork {0}";

    public static int _1912;
    public static final Level _1912_LEVEL = Level.FINER;
    /**
     * {0} is the number of milliseconds between submission and start, as worded. _1914 uses the
     * same text for the timed startWork variant.
     */
    public static final String _1912_MSG = "the work started after {0} ms";

    public static int _1913;
    public static final Level _1913_LEVEL = Level.FINER;
    public static final String _1913_MSG = "startWork {0} with the start timeout {1}";

    public static int _1914;
    public static final Level _1914_LEVEL = Level.FINER;
    public static final String _1914_MSG = "the work started after {0} ms";

    public static int _1915;
    public static final Level _1915_LEVEL = Level.FINER;
    public static final String _1915_MSG = "scheduleWork {0}";

    public static int _1916;
    public static final Level _1916_LEVEL = Level.FINER;
    public static final String _1916_MSG = "the work is scheduled";

    public static int _1917;
    public static final Level _1917_LEVEL = Level.FINER;
    public static final String _1917_MSG = "scheduleWork {0} with the start timeout {1}";

    public static int _1918;
    public static final Level _1918_LEVEL = Level.FINER;
    public static final String _1918_MSG = "the work is accepted";

    public static int _1919;
    public static final Level _1919_LEVEL = Level.WARNING;
    /**
     * This WARNING has no argument and no submission name, so it does not say which of doWork,
     * startWork or scheduleWork met the stopped manager.
     */
    public static final String _1919_MSG = "the work manager is not running";

    public static int _1920;
    public static final Level _1920_LEVEL = Level.FINER;
    public static final String _1920_MSG = "getting the XA terminator";

    public static int _1921;
    public static final Level _1921_LEVEL = Level.FINE;
    /**
     * {0} is the shutdown timeout in milliseconds. _1922 to _1924 then read as waiting for the
     * works, giving up late, or finishing.
     */
    public static final String _1921_MSG = "shutting down the work manager (timeout {0} ms)";

    public static int _1922;
    public static final Level _1922_LEVEL = Level.FINE;
    public static final String _1922_MSG = "waiting for the works to finish";

    public static int _1923;
    public static final Level _1923_LEVEL = Level.WARNING;
    public static final String _1923_MSG = "the work manager did not shut down in time";

    public static int _1924;
    public static final Level _1924_LEVEL = Level.FINE;
    public static final String _1924_MSG = "the work manager is shut down";

    public static int _1951;
    public static final Level _1951_LEVEL = Level.FINER;
    public static final String _1951_MSG = "created the work wrapper";

    public static int _1952;
    public static final Level _1952_LEVEL = Level.FINER;
    public static final String _1952_MSG = "the work starts";

    public static int _1953;
    public static final Level _1953_LEVEL = Level.FINER;
    public static final String _1953_MSG = "importing the transaction of the work";

    public static int _1954;
    public static final Level _1954_LEVEL = Level.FINER;
    public static final String _1954_MSG = "running the work";

    public static int _1955;
    public static final Level _1955_LEVEL = Level.FINER;
    public static final String _1955_MSG = "the work is done";

    public static int _1956;
    public static final Level _1956_LEVEL = Level.WARNING;
    /**
     * {0} follows the colon and carries the transaction that was already imported. _1957 uses the
     * same layout for a failed import.
     */
    public static final String _1956_MSG = "the transaction of the work is already imported: {0}";

    public static int _1957;
    public static final Level _1957_LEVEL = Level.WARNING;
    public static final String _1957_MSG = "failed to import the transaction of the work: {0}";

    public static int _1958;
    public static final Level _1958_LEVEL = Level.WARNING;
    public static final String _1958_MSG = "the work {0} failed: {1}";

    public static int _1959;
    public static final Level _1959_LEVEL = Level.FINER;
    public static final String _1959_MSG = "ending the imported transaction {0}";

    public static int _1960;
    public static final Level _1960_LEVEL = Level.FINER;
    public static final String _1960_MSG = "waiting for the work state";

    public static int _1961;
    public static final Level _1961_LEVEL = Level.FINER;
    /**
     * _1960 and _1961 both report waiting for the work state. Only this entry gives a bound, with
     * {0} as milliseconds.
     */
    public static final String _1961_MSG = "waiting {0} ms for the work state";

    public static int _1962;
    public static final Level _1962_LEVEL = Level.FINER;
    public static final String _1962_MSG = "the work has started";

    public static int _1963;
    public static final Level _1963_LEVEL = Level.FINER;
    public static final String _1963_MSG = "the work has not started yet";

    public static int _1964;
    public static final Level _1964_LEVEL = Level.FINER;
    public static final String _1964_MSG = "checking the work state {0}";

    public static int _1965;
    public static final Level _1965_LEVEL = Level.WARNING;
    public static final String _1965_MSG = "the work failed: {0}";

    public static int _1966;
    public static final Level _1966_LEVEL = Level.WARNING;
    public static final String _1966_MSG = "the work is rejected";

    public static int _1967;
    public static final Level _1967_LEVEL = Level.FINER;
    /**
     * {0} sits directly before "in", so a prefix such as "not " needs a trailing space to give
     * "the work is not in the state".
     */
    public static final String _1967_MSG = "the work is {0}in the state";

    public static int _1968;
    public static final Level _1968_LEVEL = Level.FINER;
    public static final String _1968_MSG = "setting the work state {0}";

    public static int _1969;
    public static final Level _1969_LEVEL = Level.FINER;
    public static final String _1969_MSG = "the work has already failed";

    public static int _1970;
    public static final Level _1970_LEVEL = Level.FINER;
    public static final String _1970_MSG = "the work is no longer valid";

    public static int _1971;
    public static final Level _1971_LEVEL = Level.FINER;
    /**
     * {0} is the state the work changed from, and {1} follows the colon. The entry takes two
     * arguments in that order.
     */
    public static final String _1971_MSG = "the work state changed from {0}: {1}";

    public static int _1972;
    public static final Level _1972_LEVEL = Level.FINER;
    public static final String _1972_MSG = "handling the work state";

    public static int _1973;
    public static final Level _1973_LEVEL = Level.FINER;
    /**
     * The five entries _1973 to _1977 are accepted, rejected, started, start timed out and
     * completed. In each, {0} is the time of that event.
     */
    public static final String _1973_MSG = "the work is accepted at {0}";

    public static int _1974;
    public static final Level _1974_LEVEL = Level.FINER;
    public static final String _1974_MSG = "the work is rejected at {0}";

    public static int _1975;
    public static final Level _1975_LEVEL = Level.FINER;
    public static final String _1975_MSG = "the work started at {0}";

    public static int _1976;
    public static final Level _1976_LEVEL = Level.FINER;
    public static final String _1976_MSG = "the work start timed out at {0}";

    public static int _1977;
    public static final Level _1977_LEVEL = Level.FINER;
    public static final String _1977_MSG = "the work completed at {0}";

    public static int _1986;
    public static final Level _1986_LEVEL = Level.FINE;
    /**
     * {0} is the work and {1} what it runs as. This is one of the few per-work entries at FINE
     * rather than FINER.
     */
    public static final String _1986_MSG = "the work {0} runs as {1}";

    public static int _2003;
    public static final Level _2003_LEVEL = Level.WARNING;
    public static final String _2003_MSG = "the work is rejected by the thread pool";

    public static int _2004;
    public static final Level _2004_LEVEL = Level.WARNING;
    public static final String _2004_MSG = "the work failed";

    public static int _2005;
    public static final Level _2005_LEVEL = Level.WARNING;
    /**
     * This text rules out a work that carries both an execution context and a transaction context
     * at once. _2009 to _2011 reject a second context of one kind.
     */
    public static final String _2005_MSG = "a work may carry either an execution context or a transaction context, not both";

    public static int _2006;
    public static final Level _2006_LEVEL = Level.WARNING;
    /**
     * The text is the same as _2003 and _2007, and all are WARNING with no argument. Only the
     * number used tells the three rejection sites apart.
     */
    public static final String _2006_MSG = "the work is rejected by the thread pool";

    public static int _2007;
    public static final Level _2007_LEVEL = Level.WARNING;
    public static final String _2007_MSG = "the work is rejected by the thread pool";

    public static int _2008;
    public static final Level _2008_LEVEL = Level.WARNING;
    public static final String _2008_MSG = " is shut down";

    public static int _2009;
    public static final Level _2009_LEVEL = Level.WARNING;
    public static final String _2009_MSG = "a work may carry only one transaction context";

    public static int _2010;
    public static final Level _2010_LEVEL = Level.WARNING;
    public static final String _2010_MSG = "a work may carry only one security context";

    public static int _2011;
    public static final Level _2011_LEVEL = Level.WARNING;
    /**
     * This entry closes the trio of "only one" rules for transaction, security and hints contexts.
     * _2012 covers a context kind that is not supported at all.
     */
    public static final String _2011_MSG = "a work may carry only one hints context";

    public static int _2012;
    public static final Level _2012_LEVEL = Level.WARNING;
    public static final String _2012_MSG = "the work context is not supported";

    public static int _2013;
    public static final Level _2013_LEVEL = Level.WARNING;
    /**
     * This is the last catalog entry before the static block. A new entry added above that block
     * has its Level set before init runs.
     */
    public static final String _2013_MSG = "the work could not start";

    static {
        // Last, so that every _LEVEL above is set when init reads them.
        ErrorMsgManager.init(JeusMessage_JCA1.class);
    }
}
