/*
 * Checks a first launch: the splash, then the title with the menu closed, and a fresh profile
 * written to the record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class StartTest extends Phone
{
	@Test
	public void splashThenTitleWithAFreshProfile() throws Exception
	{
		launch();
		waitFor("the splash", () -> pixel(64, 80) == SPLASH);
		waitFor("the title screen", () -> get("appState") == 1);

		int[] title = screen();
		assertEquals(MENU, title[20 * 128 + 64]);
		assertEquals(0, get("menuState"));
		// "Press Any Key" in the first colour set of the font
		assertTrue(Arrays.stream(title, 146 * 128, 158 * 128).anyMatch(p -> p == 0xFFFFFF));

		// Records 1 to 6 hold score 0, level 1, max level 1, vibrate off, not started, and no
		// medals.
		assertEquals("0", record(1));
		assertEquals("1", record(2));
		assertEquals("1", record(3));
		assertEquals("0", record(4));
		assertEquals("0", record(5));
		assertEquals(progress(0, 'E'), record(6));
	}
}
