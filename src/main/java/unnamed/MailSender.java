package unnamed;

import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends plain-text mail over SMTP with the given account. The server comes from the system
 * properties antianxiety.smtp.host and antianxiety.smtp.port (JavaMail's defaults otherwise).
 */
public class MailSender extends javax.mail.Authenticator {

	private final String user;
	private final String password;
	private final Session session;

	public MailSender(String user, String password) {
		this.user = user;
		this.password = password;
		Properties props = new Properties();
		props.setProperty("mail.transport.protocol", "smtp");
		if (System.getProperty("antianxiety.smtp.host") != null)
			props.setProperty("mail.smtp.host", System.getProperty("antianxiety.smtp.host"));
		if (System.getProperty("antianxiety.smtp.port") != null)
			props.setProperty("mail.smtp.port", System.getProperty("antianxiety.smtp.port"));
		props.setProperty("mail.smtp.auth", "true");
		session = Session.getInstance(props, this);
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}

	/**
	 * recipients may hold several addresses separated by commas.
	 */
	public synchronized void send(String subject, String body, String sender, String recipients) throws Exception {
		MimeMessage message = new MimeMessage(session);
		message.setSender(new InternetAddress(sender));
		message.setFrom(new InternetAddress(sender));
		message.setSubject(subject);
		message.setDataHandler(new DataHandler(new ByteArrayDataSource(this, body.getBytes("UTF-8"), "text/plain")));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		Transport.send(message);
	}
}
