/*
 * Checks that Help scrolls 20 pixels per press between 0 and -1020, and that Left soft returns to
 * the menu with Help highlighted.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class HelpTest extends Phone
{
	@Test
	public void helpScrollsWithinItsBoundsAndLeftSoftReturns() throws Exception
	{
		start();
		press(FIRE, DOWN, DOWN, DOWN, FIRE);
		assertEquals(3, get("appState"));
		int[] help = screen();
		assertEquals(LOT, help[150 * 128 + 64]);
		// the text, in the second colour set of the font
		assertTrue(Arrays.stream(help).anyMatch(p -> p == 0xFFC600));

		// Up at the top keeps the offset at 0.
		press(UP);
		assertEquals(0, get("scrollOffset"));
		// The 51st Down reaches -1020, and the 52nd stays there.
		for (int i = 1; i <= 52; i++)
		{
			press(DOWN);
			assertEquals(-Math.min(20 * i, 1020), get("scrollOffset"));
		}
		press(UP);
		// One Up from the lower bound gives -1000.
		assertEquals(-1000, get("scrollOffset"));

		press(LEFT_SOFT);
		assertEquals(1, get("appState"));
		assertEquals(MENU, pixel(64, 20));
		assertEquals("Help", highlighted());
	}
}
