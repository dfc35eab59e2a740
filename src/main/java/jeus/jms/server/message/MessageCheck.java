/*
 * Decides whether a consumer should receive a message and whether timed checks have run out. An
 * instance holds at most one parsed selector, which setMessageSelector replaces and
 * isSelectedMessage consults; with no selector every message passes. The static methods need no
 * instance. One compares a message's expiration against the current clock shifted by
 * GMTCompensated. The other two report whether a redelivery interval has passed since a message
 * was last sent or first started sending.
 */
package jeus.jms.server.message;

import com.sandstone.vparse.SSYaccStackElement;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.jms.InvalidSelectorException;
import javax.jms.JMSException;

import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.server.JMSServer;
import jeus.jms.server.selector.MessageSelector;
import jeus.jms.server.selector.SelectorParser;

public class MessageCheck {
    private MessageSelector selector = null;
    /**
     * Subtracted from the current time in isNotExpiredMessage; set once by the static block below
     * and left at 0 if parsing throws.
     */
    public static long GMTCompensated = 0;

    // Epoch parsed in UTC, used to offset expiration checks
    static {
        // The 'Z' is a literal, so the formatter is set to UTC explicitly and the result is 0 ms
        // in any default time zone.
        DateFormat myformatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        myformatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date _basetime = myformatter.parse("1970-01-01T00:00:00Z");
            GMTCompensated = _basetime.getTime();
        } catch (ParseException ex) { }
    }

    public void setMessageSelector(String messageSelector) throws InvalidSelectorException {
        // Null, "true" in any letter case, or a blank string clears the selector; "true" is
        // compared untrimmed, so " true " is parsed as an expression instead.
        if ((messageSelector == null) || (messageSelector.compareToIgnoreCase("true") == 0) || (messageSelector.trim().equals(""))) {
            selector = null;
        } else {
            // Parsing runs before any assignment, so an InvalidSelectorException leaves the
            // previous selector in place; an existing MessageSelector is reused by swapping its
            // tree root.
            if (selector == null) {
                SelectorParser parser = new SelectorParser();
                SSYaccStackElement treeRoot = parser.parse(messageSelector);
                selector = new MessageSelector(treeRoot);
            } else {
                SelectorParser parser = new SelectorParser();
                SSYaccStackElement treeRoot = parser.parse(messageSelector);
                selector.setTreeRoot(treeRoot);
            }
        }
    }

    public boolean isSelectedMessage(MessageImpl message) throws JMSException {
        if (selector == null)
            return true;
        else
            return selector.isSelectMessage(message);
    }

    public static boolean isNotExpiredMessage(MessageImpl message) throws JMSException {
        long expiration = message.getJMSExpiration();
        // Expiration 0 means the message never expires; otherwise it is live only while strictly
        // greater than the shifted clock, e.g. expiration 1000 with a clock of 1000 counts as
        // expired.
        if ((expiration == 0) || ((expiration) > (System.currentTimeMillis() - GMTCompensated))) {
            return true;
        } else {
            JMSServer.log(4180, new String[]{String.valueOf(expiration + message.getJMSTimestamp()), String.valueOf(System.currentTimeMillis())}, 1);
            return false;
        }

    }

    public static boolean isDeliveredTimeout(MessageImpl message, long AutoRedeliverInterval) {
        long lastSentTime = message.getJMS_JEUS_LastSentTime();
        // A last-sent time of 0 counts as timed out at once; otherwise, e.g. sent at 5000 with
        // interval 3000, it is timed out at 8001 but not at 8000, as the comparison is strict.
        if ((lastSentTime == 0) || ((lastSentTime + AutoRedeliverInterval) < (System.currentTimeMillis())))
            return true;
        else
            return false;
    }

    public static boolean isStartDeliverTimeout(MessageImpl message, long AutoRedeliverInterval) {
        long startSendTime = message.getJMS_JEUS_StartSendTime();
        // Same rule as isDeliveredTimeout, measured from the start-send time instead.
        if ((startSendTime == 0) || ((startSendTime + AutoRedeliverInterval) < (System.currentTimeMillis())))
            return true;
        else
            return false;
    }
}
