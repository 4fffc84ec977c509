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
		assertNotNull(MIDletBridge.getMIDletContext(Midlet.instance));
		Midlet.screen.keyPressed(FIRE);
		waitFor("the MIDlet destroyed", () -> MIDletBridge.getMIDletContext(Midlet.instance) == null);
	}
}
