/*
 * Runs SendMail.send against a GreenMail SMTP server that the rule starts for each test. One test
 * sends to a comma-separated pair and checks that each recipient gets one message with the given
 * sender, subject and body. The other checks that a malformed entry in the list raises
 * AddressException.
 */
package org.valbelix.sendmail;

import static org.junit.Assert.*;

import javax.mail.internet.AddressException;
import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.user.UserManager;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * Sends through GreenMail on the port that the surefire configuration puts in the environment
 */
public class SendMailTest {

	@Rule
	public GreenMailRule greenMail = new GreenMailRule( ServerSetupTest.SMTP );

	@Test
	public void sendsToEachCommaSeparatedRecipient() throws Throwable {
		new SendMail().send( "ann@localhost, bob@localhost", "sender@localhost", "Hello", "The body" );

		MimeMessage[] received = greenMail.getReceivedMessages();
		// Two, because GreenMail stores one copy per recipient: "ann@localhost, bob@localhost"
		// gives one message in each inbox.
		assertEquals( 2, received.length );
		assertEquals( 1, inboxSize( "ann@localhost" ) );
		assertEquals( 1, inboxSize( "bob@localhost" ) );
		for ( MimeMessage message : received ) {
			assertEquals( "sender@localhost", message.getFrom()[ 0 ].toString() );
			assertEquals( "Hello", message.getSubject() );
			assertEquals( "The body", GreenMailUtil.getBody( message ) );
		}
	}

	/**
	 * Looks up the GreenMail user for the address and counts the messages in that user's inbox.
	 */
	private int inboxSize( String email ) throws Exception {
		UserManager users = greenMail.getUserManager();
		return users.getImapHostManager().getInbox( users.getUserByEmail( email ) ).getMessageCount();
	}

	@Test
	public void invalidRecipientThrowsAndDeliversNothing() throws Throwable {
		try {
			new SendMail().send( "ann@localhost, not an address", "sender@localhost", "Hello", "The body" );
			fail( "AddressException expected" );
		} catch ( AddressException e ) {
		}
		// Zero, not one: the valid ann@localhost got nothing either, so the whole list is rejected
		// before anything is sent.
		assertEquals( 0, greenMail.getReceivedMessages().length );
	}
}
