import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends Phone
{
	@Test
	public void fireOnExitDestroysTheMidlet() throws Exception
	{
		start();
		press(FIRE, UP);
		assertEquals("Exit", highlighted());
		assertNotNull(MIDletBridge.getMIDletContext(Midlet.instance));
		exit();
	}
}
