/*
 * Holds the SMTP host, the sender and the to, cc and bcc recipient strings of a notification mail.
 * validate checks that each required part is present before the settings are used.
 */
package jeus.descriptor.jeusserver;

import java.io.Serializable;
import jeus.descriptor.DomainDescriptorException;

/**
 * The mail notification settings: the SMTP host and the addresses of a notification mail.
 */
public class EmailDescriptor implements Serializable {
	private String SMTPHostAddress;
	private String fromEmailAddress;
	/**
	 * Each recipient field is a single string. This class neither splits nor checks the addresses
	 * inside it.
	 */
	private String toRecipients;
	private String ccRecipients;
	private String bccRecipients;

	public EmailDescriptor() {
	}

	public String getSMTPHostAddress() {
		return SMTPHostAddress;
	}

	public void setSMTPHostAddress(String SMTPHostAddress) {
		this.SMTPHostAddress = SMTPHostAddress;
	}

	public String getFromEmailAddress() {
		return fromEmailAddress;
	}

	public void setFromEmailAddress(String fromEmailAddress) {
		this.fromEmailAddress = fromEmailAddress;
	}

	public String getToRecipients() {
		return toRecipients;
	}

	public void setToRecipients(String toRecipients) {
		this.toRecipients = toRecipients;
	}

	public String getCcRecipients() {
		return ccRecipients;
	}

	public void setCcRecipients(String ccRecipients) {
		this.ccRecipients = ccRecipients;
	}

	public String getBccRecipients() {
		return bccRecipients;
	}

	public void setBccRecipients(String bccRecipients) {
		this.bccRecipients = bccRecipients;
	}

	/**
	 * A notification needs an SMTP host, a sender and at least one recipient.
	 */
	public void validate() throws DomainDescriptorException {
		// The checks run in the order host, then sender, then recipients, and the first one
		// missing is the one reported. Only null and "" count as missing.
		if (SMTPHostAddress == null || SMTPHostAddress.equals(""))
			throw new DomainDescriptorException("The SMTP host of the mail notification is missing");
		if (fromEmailAddress == null || fromEmailAddress.equals(""))
			throw new DomainDescriptorException("The sender of the mail notification is missing");
		// The check fails only when all three recipient fields are missing. For example, to null,
		// cc "" and bcc set passes.
		if ((toRecipients == null || toRecipients.equals("")) && (ccRecipients == null || ccRecipients.equals(""))
				&& (bccRecipients == null || bccRecipients.equals("")))
			throw new DomainDescriptorException("The mail notification has no recipient");
	}

}
