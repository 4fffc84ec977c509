/*
 * Checks that About scrolls its text 20 pixels per key press within its bounds, and that Left soft
 * returns to the menu with About highlighted.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AboutTest extends Phone
{
	@Test
	public void aboutScrollsTwentyEachWayWithinItsBoundsAndLeftSoftReturns() throws Exception
	{
		start();
		press(FIRE, DOWN, DOWN, DOWN, DOWN, FIRE);
		assertEquals(3, get("appState"));
		assertEquals(LOT, pixel(64, 150));

		for (int i = 1; i <= 9; i++)
		{
			press(DOWN);
			// The ninth Down would reach -180, so the offset stays at the lower bound of -160.
			assertEquals(-Math.min(20 * i, 160), get("scrollOffset"));
		}
		for (int i = 1; i <= 9; i++)
		{
			press(UP);
			assertEquals(-Math.max(160 - 20 * i, 0), get("scrollOffset"));
		}

		press(LEFT_SOFT);
		assertEquals(1, get("appState"));
		assertEquals(MENU, pixel(64, 20));
		assertEquals("About", highlighted());
	}
}
