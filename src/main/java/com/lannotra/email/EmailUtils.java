package com.lannotra.email;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

/**
 * Sends mail over SMTP. The server and sender come from the system properties mail.smtp.host,
 * mail.smtp.port and mail.from, which Jakarta Mail reads itself.
 */
public class EmailUtils {

	/**
	 * Sends an HTML mail with the given subject to one recipient.
	 */
	public static void sendEmail(String subject, String html, String to) {
		try {
			MimeMessage message = new MimeMessage(Session.getInstance(System.getProperties()));
			message.setFrom();
			message.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
			message.setSubject(subject);
			message.setContent(html, "text/html; charset=utf-8");
			Transport.send(message);
		} catch (MessagingException e) {
			e.printStackTrace();
		}
	}

}
