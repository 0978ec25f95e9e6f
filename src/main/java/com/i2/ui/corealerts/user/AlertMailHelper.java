package com.i2.ui.corealerts.user;

import com.i2.ui.utils.MailHelper;
import com.i2.ui.utils.Output;

import java.io.File;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class AlertMailHelper extends MailHelper
{
    /**
     * Send an email message.
     * 
     * @param to E-mail address of the recipient.
     * @param from E-mail address of the sender.
     * @param replyTo E-mail addresses of the recipient when the message is replied.
     * @param subject Subject of the message.
     * @param message Content of the message.
     * @param attachFiles this is the multiple attachements.
     * @param smtphost SMTP host details
     * @return true if successfully sent. Else false.
     */
    public static boolean sendMail(String[] to, String from, String[] replyTo,
                                   String subject, String message, Vector attachFiles, String smtphost)
    {

        // Every exception from building or sending is caught and logged, so this method never
        // throws. Any failure only shows up as a false return.
        boolean success = true;

        try
        {
            MimeMessage mail = constructMail(to, from, replyTo, subject, message, attachFiles, smtphost);
            Output.write("Before sending the mail....");
            Transport.send(mail);
            Output.write("Mail Sent!!!!");

        } catch (Exception e)
        {
            Output.write("com.i2.ui.utils.MailHelper.sendMail()", e.getLocalizedMessage(), 3);
            e.printStackTrace();
            success = false;
        }

        return success;

    }

    /**
     * Constructs a Mime message from the given parameters
     * 
     * @param to E-mail address of the recipient.
     * @param from E-mail address of the sender.
     * @param replyTo E-mail addresses of the recipient when the message is replied.
     * @param subject Subject of the message.
     * @param message Content of the message.
     * @param attachFiles this is the multiple attachements.
     * @param smtphost SMTP host details
     * @return mail the MimeMessage that would be sent
     */
    private static MimeMessage constructMail(String[] to, String from, String[] replyTo,
                                             String subject, String message, Vector attachFiles, String smtphost)
                                             throws Exception
    {

        // set up the message
        Properties props = new Properties();

        Output.write("Setting the SMTP host...." + smtphost, 1);
        props.put("mail.smtp.host", smtphost);

        // Each message gets a new session configured with nothing but the SMTP host. Debug mode
        // makes JavaMail print the protocol exchange to standard output.
        Session session = Session.getInstance(props, null);
        session.setDebug(true);
        MimeMessage mail = new MimeMessage(session);

        // set the sender and receiver
        Output.write("Setting the FROM...." + from, 1);
        mail.setFrom(new InternetAddress(from));

        // to must not be null. Each address is parsed here, and a malformed one throws, which
        // makes sendMail return false.
        InternetAddress[] toAddress = new InternetAddress[to.length];

        // To get the array of addresses
        for ( int i = 0; i < to.length; i++ ) {
             toAddress[i] = new InternetAddress(to[i]);
        }
        mail.setRecipients(Message.RecipientType.TO, toAddress);

        Output.write("Setting the TO...." + to, 1);

        // add the subject and sent date
        mail.setSubject(subject);
        mail.setSentDate(new Date());

        // set up the message
        MimeBodyPart mbp1 = new MimeBodyPart();
        // The text body is always the first part. The attachments follow in vector order.
        mbp1.setText(message);

        // Create Multipart object and set content
        MimeMultipart mp = new MimeMultipart();
        mp.addBodyPart(mbp1);

        // attachFiles must not be null, and each element must be a File. Only the file's name,
        // without its path, is sent as the attachment name.
        for (int i = 0; i < attachFiles.size(); i++)
        {
            MimeBodyPart mbp2 = new MimeBodyPart();
            File file = (File)attachFiles.elementAt(i);
            FileDataSource fds = new FileDataSource(file);
            mbp2.setDataHandler(new DataHandler(fds));
            mbp2.setFileName(file.getName());

            // add the attachment to the Multipart
            mp.addBodyPart(mbp2);

        }

        // Set Multipart object to the message
        mail.setContent(mp);

        // Reply-to is optional. When it is null, no Reply-To header is set.
        if (replyTo != null)
        {

            InternetAddress[] replyToAddress = new InternetAddress[replyTo.length];

            // To get the array of addresses
            for ( int i = 0; i < replyTo.length; i++ ) {
                replyToAddress[i] = new InternetAddress(replyTo[i]);
            }

            mail.setReplyTo(replyToAddress);
        }

        return mail;

    }

    /**
     * sends a message as defined by a standard java command line usage
     * 
     * @param args command line args
     */
    public static void main(String[] args)
    {

        // Exactly five arguments are required. They are passed on in the order the usage line
        // shows.
        if (args.length != 5)
        {
            System.out.println("usage: java MailHelper <to> <from> <subject> <message> <smtphost>");
            return;
        }

        sendMail(args[0], args[1], args[2], args[3], args[4]);

    }
}
