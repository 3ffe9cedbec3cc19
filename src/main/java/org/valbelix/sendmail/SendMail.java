/*
 * Sends one plain-text email over SMTP, reading the server host, an optional port and optional
 * login credentials from environment variables on each call. The `send` method builds a
 * `MimeMessage` on a `Session` made from the JVM system properties and connects an SMTP transport,
 * logging in only when both credentials are present. It sends to every parsed recipient and closes
 * the transport in a finally block. Failures are logged by exception type and rethrown to the
 * caller.
 */
package org.valbelix.sendmail;

import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

/**
 * Does mail sending
 */
public class SendMail {
	
	private static Logger log = Logger.getLogger( SendMail.class );
	
	/**
	 * @param to
	 * @param from
	 * @param subject
	 * @param body
	 * @throws Throwable
	 */
	public void send( String to, String from, String subject, String body ) throws Throwable {
		
		String smtpServerHost_EnvironmentVariable = "SEND_MAIL__SMTP_SERVER_HOST";
		
		String smtpServerHost = System.getenv(smtpServerHost_EnvironmentVariable);
		String smtpServerPort = System.getenv("SEND_MAIL__SMTP_SERVER_PORT");
		
		// A missing host only logs a warning and does not return; the later put of a null host
		// value into Properties then throws NullPointerException, which the generic catch logs and
		// rethrows.
		if ( smtpServerHost == null || smtpServerHost.length() == 0 ) {
			String msg = "YRC Code: Cannot send email: No environment variable 'SEND_MAIL__SMTP_SERVER_HOST'.";
			log.warn( msg );
		}
		
		String smtpAuthUsername = System.getenv("SEND_MAIL__SMTP_SERVER_AUTH_USERNAME");
		String smtpAuthPassword = System.getenv("SEND_MAIL__SMTP_SERVER_AUTH_PASSWORD");
		
		try {


			// This is the live JVM-wide Properties object, so the puts below change mail settings
			// for the whole process, not just this call.
			Properties properties = System.getProperties();
			
			
			// Value is in milliseconds and is used for both socket read and connect timeouts.
			final String SMTP_TIMEOUT = "3000";  // 3 seconds
			
			//  Set the timeout
			properties.put("mail.smtp.timeout", SMTP_TIMEOUT);
			properties.put("mail.smtp.connectiontimeout", SMTP_TIMEOUT);
			
			properties.put("mail.smtp.host", smtpServerHost);
			if ( smtpServerPort != null && smtpServerPort.length() > 0 ) {
				properties.put("mail.smtp.port", smtpServerPort);
			}

			Session mailSession = Session.getInstance( properties, null );

			//  Creating Message
			MimeMessage message = new MimeMessage( mailSession );

			//  Setting from address where message is coming from
			Address fromAddress = new InternetAddress( from );

			//  Saving the from address to the message
			message.setFrom( fromAddress );


			//  Creating recipient's address list array from delimited string
			Address[] toAddress = InternetAddress.parse( to );


			//  Saving the to address to the message
			message.setRecipients( Message.RecipientType.TO, toAddress );	 

			//  Sending subject to message
			message.setSubject( subject );

			//  Sending the content to the message
			message.setText( body );

			Transport mailTransport = null;



			try {
				mailTransport = mailSession.getTransport("smtp");

				// Logs in only when both username and password are non-empty; otherwise it
				// connects without credentials, using the host and port set on the session.
				if ( smtpAuthUsername != null && smtpAuthUsername.length() > 0 && smtpAuthPassword != null && smtpAuthPassword.length() > 0 ) {

					mailTransport.connect( smtpAuthUsername, smtpAuthPassword );

				} else {

					mailTransport.connect();
				}

				message.saveChanges();  // implicit with send()
				mailTransport.sendMessage(message, message.getAllRecipients());



			} finally {
				if ( mailTransport != null ) {
					mailTransport.close();
				}
			}
		} catch (AddressException e) {
			// Address problems are logged at warn, other failures at error. Both AddressException
			// and SendFailedException extend MessagingException, so they must be caught before it.
			log.warn( "Error sending email to Smtp Server.  AddressException: to email address: " + to, e );
			throw e;
		} catch (SendFailedException e) {
			log.error( "Error sending email to Smtp Server.  SendFailedException: to email address: " + to + ", Smtp Server Host: " + smtpServerHost, e );
			throw e;
		} catch (MessagingException e) {
			log.error( "Error sending email to Smtp Server.  MessagingException: to email address: " + to + ", Smtp Server Host: " + smtpServerHost, e );
			throw e;
		} catch (Exception e) {
			log.error( "Error sending email to Smtp Server.  Exception: to email address: " + to + ", Smtp Server Host: " + smtpServerHost, e );
			throw e;
		}

		return;
	}
}
