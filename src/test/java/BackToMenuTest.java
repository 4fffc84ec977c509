/*
 * Checks that Left soft in a game goes back to the menu and reads the stored profile again on the
 * way.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BackToMenuTest extends Phone
{
	@Test
	public void leftSoftInTheGameRereadsTheProfileAndShowsTheMenuWithResume() throws Exception
	{
		start();
		press(FIRE, FIRE);
		assertEquals(2, get("appState"));
		// Score 42 and started 1, written to the store while the game is running.
		save("42", "1", "1", "0", "1", progress(0, 'E'));

		press(LEFT_SOFT);
		assertEquals(1, get("appState"));
		assertEquals(MENU, pixel(64, 20));
		assertEquals("Resume", highlighted());
		assertEquals(42, get("score"));
	}
}
