/*
 * Checks that a key on the title opens the menu, and that Down and Up rotate through its seven
 * entries, wrapping at both ends.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuTest extends Phone
{
	@Test
	public void anyKeyOpensTheMenuAndArrowsRotateTheSevenEntries() throws Exception
	{
		start();
		press(LEFT_SOFT);
		assertEquals(1, get("menuState"));
		assertEquals("Play", highlighted());

		// Seven Downs come back to Play.
		String[] down = {"Lvl: 1/150", "Vibrate: Off", "Help", "About", "Reset", "Exit", "Play"};
		for (String entry : down)
		{
			press(DOWN);
			assertEquals(entry, highlighted());
		}
		press(UP);
		assertEquals("Exit", highlighted());
		press(UP);
		assertEquals("Reset", highlighted());
	}
}
