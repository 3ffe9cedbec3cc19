/*
 * Checks that SendMail logs in to the server. A GreenMail user with login mailer and password
 * secret first receives one send. Then a password change makes the next send fail with
 * AuthenticationFailedException.
 */
package org.valbelix.sendmail;

import static org.junit.Assert.*;

import javax.mail.AuthenticationFailedException;

import org.junit.Rule;
import org.junit.Test;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * Run by its own surefire execution, which also sets the AUTH environment variables to mailer / secret
 */
public class SendMailAuthTest {

	@Rule
	public GreenMailRule greenMail = new GreenMailRule( ServerSetupTest.SMTP );

	@Test
	public void logsInWithTheCredentialsFromTheEnvironment() throws Throwable {
		GreenMailUser user = greenMail.setUser( "mailer@localhost", "mailer", "secret" );
		new SendMail().send( "ann@localhost", "mailer@localhost", "Hello", "The body" );
		assertEquals( 1, greenMail.getReceivedMessages().length );

		// Only the password changes, so the same login is now rejected and the second send must
		// fail.
		user.setPassword( "another" );
		try {
			new SendMail().send( "ann@localhost", "mailer@localhost", "Hello", "The body" );
			fail( "AuthenticationFailedException expected" );
		} catch ( AuthenticationFailedException e ) {
		}
		// Still one: the rejected send delivered nothing.
		assertEquals( 1, greenMail.getReceivedMessages().length );
	}
}
