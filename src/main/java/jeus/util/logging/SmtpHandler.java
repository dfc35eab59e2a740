package jeus.util.logging;

import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.logging.ErrorManager;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Mails log records through an SMTP server. Properties: "smtpHost" (host or host:port), "from",
 * "to", "cc" and "bcc" (comma-separated addresses). Every record published at or above the
 * handler's level is mailed; JeusLogger.sendEmailNotification mails a message through it directly.
 */
public class SmtpHandler extends AbstractJeusHandler {

	private String smtpHost;
	private String from;
	private String to;
	private String cc;
	private String bcc;

	public SmtpHandler() {
		setFormatter(new SimpleFormatter());
	}

	public void setProperty(Map propertyMap) throws Exception {
		super.setProperty(propertyMap);
		smtpHost = (String) propertyMap.get("smtpHost");
		from = (String) propertyMap.get("from");
		to = (String) propertyMap.get("to");
		cc = (String) propertyMap.get("cc");
		bcc = (String) propertyMap.get("bcc");
	}

	public void publish(LogRecord record) {
		if (isLoggable(record))
			send(record);
	}

	/**
	 * Mails msg as a record of the given level; a null subject gives the default one.
	 */
	public void sendEmailNotification(Level level, String subject, String msg, Throwable t) {
		LogRecord record = new LogRecord(level, msg);
		record.setThrown(t);
		send(record, subject);
	}

	public void send(LogRecord record) {
		send(record, null);
	}

	/**
	 * Mails the formatted record; the default subject is the level and the first line of the
	 * message.
	 */
	public void send(LogRecord record, String subject) {
		if (smtpHost == null || to == null)
			return;
		try {
			Properties props = new Properties();
			int colon = smtpHost.lastIndexOf(':');
			if (colon > 0) {
				props.put("mail.smtp.host", smtpHost.substring(0, colon));
				props.put("mail.smtp.port", smtpHost.substring(colon + 1));
			} else {
				props.put("mail.smtp.host", smtpHost);
			}
			Session session = Session.getInstance(props);
			MimeMessage message = new MimeMessage(session);
			if (from != null)
				message.setFrom(new InternetAddress(from));
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
			if (cc != null)
				message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
			if (bcc != null)
				message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc));
			String text = getFormatter().format(record);
			if (subject == null) {
				String firstLine = record.getMessage() == null ? "" : record.getMessage().split("\n", 2)[0];
				subject = "[" + record.getLevel() + "] " + firstLine;
			}
			message.setSubject(subject, getEncoding());
			message.setText(text, getEncoding());
			message.setSentDate(new Date(record.getMillis()));
			Transport.send(message);
		} catch (Exception e) {
			reportError(null, e, ErrorManager.WRITE_FAILURE);
		}
	}

	public void flush() {
	}

	public void close() throws SecurityException {
	}
}
