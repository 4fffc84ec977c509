/*
 * Checks that Fire on Exit destroys the MIDlet, and that the game thread then ends within five
 * seconds without printing to standard error.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends Phone
{
	@Test
	public void fireOnExitDestroysTheMidletAndEndsTheGameThreadCleanly() throws Exception
	{
		start();
		press(FIRE, UP);
		assertEquals("Exit", highlighted());
		assertNotNull(MIDletBridge.getMIDletContext(Midlet.instance));
		Thread thread = (Thread)field("thread");
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		// Captures standard error, so any stack trace printed as the thread stops makes the last
		// assertion fail.
		System.setErr(new PrintStream(err, true));
		exit();
		thread.join(5000);
		assertFalse(thread.isAlive());
		assertEquals("", err.toString());
	}
}
