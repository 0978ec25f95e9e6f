package com.i2.ui.utils;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends plain text mail through an SMTP host.
 */
public class MailHelper
{
	/**
	 * Sends the message; answers false (and logs) if it could not be sent.
	 */
	public static boolean sendMail(String to, String from, String subject, String message, String smtphost)
	{
		try
		{
			Properties props = new Properties();
			props.put("mail.smtp.host", smtphost);
			Session session = Session.getInstance(props, null);
			MimeMessage mail = new MimeMessage(session);
			mail.setFrom(new InternetAddress(from));
			mail.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
			mail.setSubject(subject);
			mail.setSentDate(new Date());
			mail.setText(message);
			Transport.send(mail);
			return true;
		}
		catch (Exception e)
		{
			Output.write("com.i2.ui.utils.MailHelper.sendMail()", e.toString(), 3);
			return false;
		}
	}
}
