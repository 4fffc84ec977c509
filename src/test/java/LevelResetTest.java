/*
 * Checks the in-game reset dialog: Left soft answers no and keeps the moved board, and Right soft
 * answers yes and restores level 1 with no moves.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelResetTest extends Phone
{
	@Test
	public void noKeepsTheBoardAndYesLaysTheLevelOutAnew() throws Exception
	{
		start();
		press(FIRE, FIRE);
		play(solve(StateTable.levels[1]).subList(0, 1));
		int[] moved = board();
		assertEquals(1, get("moves"));

		press(RIGHT_SOFT);
		assertEquals(4, get("gameState"));
		press(LEFT_SOFT);
		assertEquals(0, get("gameState"));
		assertArrayEquals(moved, board());

		// The first Right soft opens the dialog, and the second confirms it.
		press(RIGHT_SOFT, RIGHT_SOFT);
		assertEquals(0, get("moves"));
		assertArrayEquals(colours(StateTable.levels[1]), board());
	}
}
