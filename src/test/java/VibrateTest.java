/*
 * Checks that Fire toggles the vibrate entry and that Play then saves the setting.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VibrateTest extends Phone
{
	@Test
	public void fireTogglesVibrateAndTheNextSaveKeepsIt() throws Exception
	{
		start();
		press(FIRE, DOWN, DOWN, FIRE);
		assertEquals("Vibrate: On", highlighted());
		press(FIRE);
		assertEquals("Vibrate: Off", highlighted());
		press(FIRE);
		assertEquals("Vibrate: On", highlighted());
		// Toggling alone leaves record 4 as it was.
		assertEquals("0", record(4));

		// Play saves the profile
		press(UP, UP, FIRE);
		assertEquals("1", record(4));
	}
}
