import org.apache.log4j.BasicConfigurator;
import org.valbelix.sendmail.SendMail;

/**
 * Sends one mail: java ... SendMailExample.java to from subject body
 */
public class SendMailExample {

	public static void main( String[] args ) throws Throwable {
		BasicConfigurator.configure();
		new SendMail().send( args[ 0 ], args[ 1 ], args[ 2 ], args[ 3 ] );
		System.out.println( "Sent to " + args[ 0 ] );
	}
}
