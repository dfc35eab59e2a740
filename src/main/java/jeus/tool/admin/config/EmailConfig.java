/*
 * Plain holder of mail settings: the SMTP host, the sender, and the to, cc and bcc recipient
 * strings, all as public fields.
 */
package jeus.tool.admin.config;

import java.io.Serializable;

public class EmailConfig implements Serializable
{
    public String smtpHostAddress = new String();
    public String fromEmailAddress = new String();
    public String toRecipients = new String();
    public String ccRecipients = new String();
    public String bccRecipients = new String();

    /**
     * Leaves every field an empty string; the full constructor stores whatever it is given, null
     * included.
     */
    public EmailConfig()
    {
    }

    public EmailConfig(
        String smtpHostAddress,
        String fromEmailAddress,
        String toRecipients,
        String ccRecipients,
        String bccRecipients)
    {
    	this.smtpHostAddress = smtpHostAddress;
    	this.fromEmailAddress = fromEmailAddress;
    	this.toRecipients = toRecipients;
    	this.ccRecipients = ccRecipients;
    	this.bccRecipients = bccRecipients;
    }
    
}
