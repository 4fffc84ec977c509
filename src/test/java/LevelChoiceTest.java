/*
 * Checks that Left and Right step the level entry through the levels reached so far, wrapping at
 * both ends, that each level's medal is drawn, and that Fire starts the chosen level.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelChoiceTest extends Phone
{
	/**
	 * Colours of the medal drawn at (96, 58).
	 */
	static final int SILVER = 0xC0C0C0, NO_MEDAL = 0x404040;

	@Test
	public void leftAndRightCycleTheReachedLevelsWithTheirMedalsAndFireStartsOne() throws Exception
	{
		// Max level 3, with a silver medal on level 2 only.
		start("0", "1", "3", "0", "1", progress(2, 'S'));
		press(FIRE, DOWN);
		assertEquals("Lvl: 1/150", highlighted());

		int[] cycle = {2, 3, 1};
		for (int level : cycle)
		{
			press(RIGHT);
			assertEquals("Lvl: " + level + "/150", highlighted());
		}
		press(LEFT);
		assertEquals("Lvl: 3/150", highlighted());
		assertEquals(NO_MEDAL, pixel(96, 58));
		press(LEFT);
		assertEquals("Lvl: 2/150", highlighted());
		assertEquals(SILVER, pixel(96, 58));

		press(FIRE);
		assertEquals(2, get("appState"));
		assertArrayEquals(colours(StateTable.levels[2]), board());
	}
}
