/*
 * Holds the email notification settings read from a deployment descriptor: a numeric log level, a
 * notifier id, the SMTP host, the sender address and three recipient lists. Each recipient list is
 * kept in two forms, a Vector of single addresses and one comma-joined string, and both are
 * updated together by the same add method. The to-list Vector is created in the constructor, but
 * the cc and bcc Vectors are only created on their first non-null add. printDescriptor writes all
 * settings as readable text.
 */
package jeus.servlet.deployment.descriptor;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Vector;

/**
 * <pre>
 * Class Name   : EmailNotifyDescriptor
 * Description  : describe deployment information about emailnotify Tag
 *
 * DTD Tags     :
 *
 *    >[PCDATA]
 *    > [notify-loglevel]
 *    > <notifier-id>
 *    > <smtp-host-address>
 *    > <from-email-address>
 *    > [to-recipients]
 *    > [cc-recipients]
 *    > [bcc-recipients]
 * </pre>
 */
public class EmailNotifyDescriptor implements Serializable {
    /**
     * Stays 0 when the setter is never called or is passed null.
     */
    private int notifyLogLevel = 0;

    /**
     * This element emails are sent address for notifying messages that event occurred.
     */
    private Vector toRecipients;
    /**
     * This element emails are sent address for notifying messages that event occurred.
     */
    private Vector ccRecipients;
    /**
     * This element emails are sent address for notifying messages that event occurred.
     */
    private Vector bccRecipients;


    private String notifierId;
    private String smtpHostAddress;
    private String fromEmailAddress;

    /**
     * Comma-joined copy of the matching list, built up by the add methods; null until the first
     * address is added.
     */
    private String toRecipients2;
    private String ccRecipients2;
    private String bccRecipients2;

    public EmailNotifyDescriptor()
    {
        toRecipients = new Vector();
    }

    /**
     * Accepts an integer string, which is stored as is with no range check (e.g. "5" gives 5), or
     * else a level name matched ignoring case: debug gives 3, info or information gives 2, notice
     * and error give 1, and emergent or any other word gives 0. A null argument leaves the current
     * value unchanged.
     */
    public void setNotifyLogLevel( String level )
    {
        if( level != null )
        {
            try
            {
                notifyLogLevel = Integer.parseInt( level );
            }
            catch( NumberFormatException nfe )
            {
                if( level.equalsIgnoreCase( "debug" ) )
                {
                    notifyLogLevel = 3;
                }
                else if( level.equalsIgnoreCase( "information" ) ||
                         level.equalsIgnoreCase( "info" ) )
                {
                    notifyLogLevel = 2;
                }
                else if( level.equalsIgnoreCase( "notice" ) )
                {
                    notifyLogLevel = 1;
                }
                else if( level.equalsIgnoreCase( "error" ) )
                {
                    notifyLogLevel = 1;
                }
                else if( level.equalsIgnoreCase( "emergent" ) )
                {
                    notifyLogLevel = 0;
                }
                else
                {
                    notifyLogLevel = 0;
                }
            }
        }
    }

    public void setNotifierId( String id )
    {
        notifierId = id;
    }

    /**
     * The host is required, so a null argument is refused with DescriptorException code 2172 and
     * the earlier value is kept.
     */
    public void setSMTPHostAddress( String address ) throws DescriptorException
    {
        if( address != null )
        {
            smtpHostAddress = address;
        }
        else
        {
            throw new DescriptorException( 2172 );
        }
    }

    /**
     * A null argument is refused with DescriptorException code 2173, like the SMTP host.
     */
    public void setFromEmailAddress( String email ) throws DescriptorException
    {
        if( email != null )
        {
            fromEmailAddress = email;
        }
        else
        {
            throw new DescriptorException( 2173 );
        }
    }

    /**
     * A null argument is ignored, and duplicates are not filtered. For example, adding "a@x" and
     * then "b@x" gives the Vector [a@x, b@x] and the string "a@x,b@x".
     */
    public void addToRecipients( String email )
    {
        if( email != null )
        {
            toRecipients.addElement( email );
            if( toRecipients2 == null )
            {
                toRecipients2 = email;
            }
            else
            {
                toRecipients2 = toRecipients2 + "," + email;
            }
        }
    }

    public void addCcRecipients( String email )
    {
        if( email != null )
        {
            // Created lazily, so getCcRecipients returns null until the first non-null address is
            // added.
            if( ccRecipients == null )
            {
                ccRecipients = new Vector();
            }
            ccRecipients.addElement( email );
            if( ccRecipients2 == null )
            {
                ccRecipients2 = email;
            }
            else
            {
                ccRecipients2 = ccRecipients2 + "," + email;
            }
        }
    }

    public void addBccRecipients( String email )
    {
        if( email != null )
        {
            // Created lazily in the same way as the cc list.
            if( bccRecipients == null )
            {
                bccRecipients = new Vector();
            }
            bccRecipients.addElement( email );
            if( bccRecipients2 == null )
            {
                bccRecipients2 = email;
            }
            else
            {
                bccRecipients2 = bccRecipients2 + "," + email;
            }
        }
    }

    public int getNotifyLogLevel()
    {
        return notifyLogLevel;
    }

    public String getNotifierId()
    {
        return notifierId;
    }

    public String getSMTPHostAddress()
    {
        return smtpHostAddress;
    }

    public String getFromEmailAddress()
    {
        return fromEmailAddress;
    }

    /**
     * Returns the field itself. Elements that a caller adds to this Vector do not appear in the
     * comma-joined string.
     */
    public Vector getToRecipients()
    {
        return toRecipients;
    }

    public Vector getCcRecipients()
    {
        return ccRecipients;
    }

    public Vector getBccRecipients()
    {
        return bccRecipients;
    }

    /**
     * Null when no address has been added, rather than an empty string.
     */
    public String getToRecipients2()
    {
        return toRecipients2;
    }

    public String getCcRecipients2()
    {
        return ccRecipients2;
    }

    public String getBccRecipients2()
    {
        return bccRecipients2;
    }

    /**
     * print EmailNotifyDescriptor
     *
     * @param out output stream
     */
    public void printDescriptor( PrintWriter out )
    {
        out.println( "<<< Email Notification Information >>>" );

        out.println( "  - email notifier id  : " + notifierId );
        out.println( "  - notify log level   : " + notifyLogLevel );
        out.println( "  - smtp host address  : " + smtpHostAddress );
        out.println( "  - from email address : " + fromEmailAddress );

        // The to list is set in the constructor and never reset to null, so this header is printed
        // even when the list is empty. The cc and bcc sections below are skipped until an address
        // is added to them.
        if( toRecipients != null )
        {
            out.println( "    ++ to recipients email address ++" );
            for( int i = 0; i < toRecipients.size(); i++ )
            {
                out.println( "    - " + toRecipients.elementAt( i ) );
            }
        }

        if( ccRecipients != null )
        {
            out.println( "    ++ cc recipients email address ++" );
            for( int i = 0; i < ccRecipients.size(); i++ )
            {
                out.println( "    - " + ccRecipients.elementAt( i ) );
            }
        }

        if( bccRecipients != null )
        {
            out.println( "    ++ bcc recipients email address ++" );
            for( int i = 0; i < bccRecipients.size(); i++ )
            {
                out.println( "    - " + bccRecipients.elementAt( i ) );
            }
        }
    }
}
