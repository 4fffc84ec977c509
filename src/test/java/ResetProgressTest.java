/*
 * Checks the reset-progress dialog from the menu: Left soft keeps every stored record, and Right
 * soft writes a fresh profile and returns the menu to Play.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResetProgressTest extends Phone
{
	@Test
	public void noKeepsTheProfileAndYesClearsIt() throws Exception
	{
		String[] profile = {"250", "3", "3", "1", "1", progress(1, 'G')};
		start(profile);
		// Two Ups from Play land on Reset.
		press(FIRE, UP, UP, FIRE);
		// the dialog band over the menu
		assertEquals(0xFFC600, pixel(64, 75));
		assertEquals(0, pixel(64, 80));

		press(LEFT_SOFT);
		assertEquals(1, get("menuState"));
		for (int i = 0; i < profile.length; i++)
			assertEquals(profile[i], record(i + 1));

		press(FIRE, RIGHT_SOFT);
		// The same records a first start writes.
		String[] cleared = {"0", "1", "1", "0", "0", progress(0, 'E')};
		for (int i = 0; i < cleared.length; i++)
			assertEquals(cleared[i], record(i + 1));
		assertEquals("Play", highlighted());
	}
}
